package http;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class HttpTest {

    private static byte[] readBody(String response) throws Exception {
        ByteBuffer2 buf = new ByteBuffer2();
        Http.MessageReader reader = new Http.MessageReader(buf);
        ByteArrayInputStream in = new ByteArrayInputStream(response.getBytes(StandardCharsets.ISO_8859_1));
        Http.HttpResponse r = reader.readResponse(in);
        assertEquals(200, r.statusCode);
        buf.compact();
        reader.readBody(in, r.getContentLengthOr(-1), r.isChunked());
        return buf.toByteArray();
    }

    @Test
    public void requestHeadersParseBack() throws Exception {
        Http.HttpRequest request = new Http.HttpRequest("POST", "/auth/enroll");
        request.setContentLength(5);
        request.setContentType("application/octet-stream");
        request.setHost("localhost");
        ByteBuffer2 buf = new ByteBuffer2();
        request.writeHeaders(buf);
        Http.HttpRequest parsed = Http.HttpRequest.parse(buf);
        assertEquals("POST", parsed.method);
        assertEquals("/auth/enroll", parsed.uri);
        assertEquals(Integer.valueOf(5), parsed.getContentLength());
        assertEquals("localhost", parsed.getHeader("Host"));
    }

    @Test
    public void contentLengthAndChunkedBodies() throws Exception {
        assertEquals("hello", new String(readBody("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nhello"), StandardCharsets.US_ASCII));
        assertEquals("hello world", new String(readBody(
                "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n6\r\n world\r\n0\r\n\r\n"), StandardCharsets.US_ASCII));
        assertEquals("hello", new String(readBody("HTTP/1.1 200 OK\r\ntransfer-encoding:chunked\r\n\r\n5\r\nhello\r\n0\r\n\r\n"), StandardCharsets.US_ASCII));
    }
}
