/*
 * Minimal HTTP/1.x message parsing and writing over a ByteBuffer2. MessageReader reads from an
 * InputStream into the shared buffer until findHeaderEnd sees the blank line. HttpRequest or
 * HttpResponse then consumes the start line and headers with readLine, leaving readPos at the
 * first body byte. readBody waits for the body to arrive in the same buffer and decodes chunked
 * framing in place. Message holds the headers and writes them back out, and each subclass prefixes
 * its own start line.
 */
package http;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Http {

  private static final Pattern REQUEST_LINE =
          Pattern.compile("\\s*([A-Z]+)\\s+(.+)\\s+HTTP/1.[01]\\s*");
  private static final Pattern STATUS_LINE =
          Pattern.compile("HTTP/1.[01]\\s+([0-9]+)(?:\\s+(.+))?\\s*");
  private static final Pattern HEADER_LINE = Pattern.compile("(.+?):\\s*(.+)");

  // returns the offset of the first "\r\n\r\n" in the given range, or -1
  private static int findHeaderEnd(byte[] data, int off, int len) {
    int i = off;
    int state = 0;
    // The loop bound shifts with state. With no partial match it stops once fewer than four bytes
    // remain, and each matched byte lets it go one byte further, so in state 3 it can still read
    // the last byte of the range but never past it. Example: off 0, len 4, bytes \r\n\r\n: c is 1,
    // i - state stays 0, and the match returns 0.
    for (int c = i + len - 3; i - state < c; i++) {
      switch (state) {
        case 0:
          state = data[i] == '\r' ? 1 : 0;
          continue;
        case 1:
          state = data[i] == '\n' ? 2 : 0;
          continue;
        case 2:
          state = data[i] == '\r' ? 3 : 0;
          continue;
        case 3:
          if (data[i] == '\n') return i - 3;
          state = 0;
      }
    }

    return -1;
  }
  // message

  public static class Message {
    /**
     * Keys keep the case they were set with; lookups fall back to a case-insensitive scan.
     */
    private final Map<String, String> headers;

    private Message() {
      headers = new HashMap<>();
    }

    public int getContentLengthOr(int fallbackValue) {
      Integer contentLength = getContentLength();
      return contentLength != null ? contentLength : fallbackValue;
    }

    public Integer getContentLength() {
      String length = getHeader("Content-Length");
      if (length == null) return null;
      try {
        // A non-numeric value is treated as absent rather than as an error.
        return Integer.parseInt(length);
      } catch (NumberFormatException ignored) {
        return null;
      }
    }

    public String getHeader(String header) {
      String value = headers.get(header);
      // An exact-case hit returns at once. Otherwise the first key equal ignoring case wins, and
      // with several such keys which one is found depends on HashMap order.
      if (value != null || header == null) return value;
      for (Map.Entry<String, String> entry : headers.entrySet()) {
        if (entry.getKey().equalsIgnoreCase(header)) return entry.getValue();
      }
      return null;
    }

    public void setContentLength(Integer length) {
      setHeader("Content-Length", length == null ? null : length.toString());
    }

    public void setHeader(String header, String value) {
      if (header == null) return;
      if (value == null) {
        // Removal uses the exact key, so a header stored under a different case is left in place.
        headers.remove(header);
        return;
      }
      headers.put(header, value);
    }

    void writeHeaders(ByteBuffer2 out) {
      // Header lines come out in HashMap iteration order, not insertion order.
      for (Map.Entry<String, String> header : headers.entrySet()) {
        String key = header.getKey();
        String value = header.getValue();
        out.appendString(key);
        out.appendString(": ");
        out.appendString(value);
        out.appendString("\r\n");
      }
    }

    public void setContentType(String contentType) {
      setHeader("Content-Type", contentType);
    }

    public boolean isChunked() {
      String encoding = getHeader("Transfer-Encoding");
      // This is a substring test, so a value listing several codings such as "gzip, chunked" also
      // counts as chunked.
      return encoding != null && encoding.contains("chunked");
    }

    public void setHost(String host) {
      setHeader("Host", host);
    }

    @Override
    public String toString() {
      ByteBuffer2 tmp = new ByteBuffer2();
      writeHeaders(tmp);
      // Reads straight from the array: a new buffer starts with readPos 0, so bytes 0 to writePos
      // are exactly what was written. Because subclasses override writeHeaders, the result also
      // includes their start line and trailing blank line.
      return new String(tmp.data, 0, tmp.writePos, StandardCharsets.US_ASCII);
    }
  }

  // response
  public static final class HttpResponse extends Message {
    public final int statusCode;
    public final String reason;

    private HttpResponse(ByteBuffer2 buffer) throws IOException {
      String line;
      String reason = null;
      int statusCode = -1;
      // parse calls this only after the blank line is in the buffer, so readLine finds every
      // header line and stops at the empty one, leaving readPos at the body.
      while ((line = buffer.readLine()) != null) {
        if (line.length() == 0) break;

        if (statusCode == -1) {
          Matcher match = STATUS_LINE.matcher(line);
          // The first non-empty line must be the status line. Example: "HTTP/1.1 404 Not Found"
          // gives 404 and "Not Found", while "HTTP/1.1 204" leaves reason null.
          if (!match.matches()) throw new IOException("Status line missing");
          statusCode = Integer.parseInt(match.group(1));
          reason = match.group(2);
        } else {
          Matcher headers = HEADER_LINE.matcher(line);
          // Lines without a colon-separated name and a non-empty value are skipped silently.
          if (!headers.matches()) continue;
          setHeader(headers.group(1), headers.group(2));
        }
      }
      this.statusCode = statusCode;
      this.reason = reason;
    }

    public static HttpResponse parse(ByteBuffer2 buffer) throws IOException {
      ByteBuffer2 out = buffer;
      int headerEnd = findHeaderEnd(out.data, out.readPos, out.readableBytes());
      // Null means the header block is not complete yet. Nothing has been consumed, so the caller
      // can read more and retry.
      if (headerEnd < 0) return null;
      return new HttpResponse(out);
    }

    @Override
    public void writeHeaders(ByteBuffer2 out) {
      out.appendString("HTTP/1.1 ");
      out.appendInt(statusCode);
      if (reason != null) {
        out.appendString(" ");
        out.appendString(reason);
      }
      out.appendString("\r\n");
      super.writeHeaders(out);
      out.appendString("\r\n");
    }
  }

  // request
  public static final class HttpRequest extends Message {
    public String method;
    public String uri;

    public HttpRequest(String method, String uri) {
      this.method = method;
      this.uri = uri;
    }

    private HttpRequest(ByteBuffer2 buffer) throws IOException {
      String line;
      String method = null;
      String prolog = null;
      while ((line = buffer.readLine()) != null) {
        if (line.length() == 0) break;

        if (method == null) {
          Matcher match = REQUEST_LINE.matcher(line);
          if (!match.matches()) throw new IOException("Request line missing");
          method = match.group(1);
          // The target is everything between the method and the protocol token, so it may contain
          // spaces.
          prolog = match.group(2);
        } else {
          Matcher headers = HEADER_LINE.matcher(line);
          if (!headers.matches()) continue;
          setHeader(headers.group(1), headers.group(2));
        }
      }
      this.method = method;
      this.uri = prolog;
    }

    public static HttpRequest parse(ByteBuffer2 buffer) throws IOException {
      ByteBuffer2 out = buffer;
      int headerEnd = findHeaderEnd(out.data, out.readPos, out.readableBytes());
      if (headerEnd < 0) return null;
      return new HttpRequest(out);
    }

    @Override
    public void writeHeaders(ByteBuffer2 out) {
      out.appendString(method);
      out.appendString(" ");
      out.appendString(uri);
      out.appendString(" HTTP/1.1");
      out.appendString("\r\n");
      super.writeHeaders(out);
      out.appendString("\r\n");
    }
  }

  // reader
  public static class MessageReader {
    ByteBuffer2 buffer;

    public MessageReader(ByteBuffer2 buffer) {
      this.buffer = buffer;
    }

    private String readLine(InputStream in) throws IOException {
      String line;
      // More input is pulled only when no complete line is buffered; end of stream before a line
      // ending is an error.
      while ((line = buffer.readLine()) == null) {
        if (!fill(in)) throw new IOException("Invalid input");
      }
      return line;
    }

    private Message readMessage(boolean requestMode, InputStream in) throws IOException {
      Message msg;
      ByteBuffer2 buffer = this.buffer;
      // Each pass parses from the same readPos, because parse consumes nothing until the header
      // block is complete.
      while ((msg = requestMode ? HttpRequest.parse(buffer) : HttpResponse.parse(buffer)) == null) {
        // Guarantees at least one free byte after writePos, so read is asked for a positive
        // length. This may compact the buffer, which resets readPos to 0 but keeps the unread
        // bytes.
        buffer.ensureCapacity(1);
        int read = in.read(buffer.data, buffer.writePos, buffer.spaceLeft());
        if (read < 0) throw new IOException("Invalid input");
        buffer.writePos += read;
      }

      return msg;
    }

    // reads more data into the buffer, keeping already consumed bytes in place
    private boolean fill(InputStream in) throws IOException {
      ByteBuffer2 buffer = this.buffer;
      int tmp = buffer.readPos;
      // readPos is zeroed first so that compaction or growth copies from offset 0. Bytes the chunk
      // decoder has already placed before readPos therefore keep their offsets, and readPos is
      // restored afterwards.
      buffer.readPos = 0;
      buffer.ensureCapacity(1);
      int n = in.read(buffer.data, buffer.writePos, buffer.spaceLeft());
      buffer.readPos = tmp;
      if (n < 0) return false;
      buffer.writePos += n;
      return true;
    }

    public void readBody(InputStream in, int contentLength, boolean chunked) throws IOException {
      ByteBuffer2 buffer = this.buffer;
      if (contentLength == -1) {
        if (chunked) {
          // strips the chunk size lines so that the chunk data ends up contiguous
          int tmp = buffer.readPos;
          // Example: unread bytes "5\r\nhello\r\n0\r\n\r\n" starting at offset 0. The first pass
          // moves "hello" to offset 0 and leaves readPos at 5. The second pass removes the
          // zero-size line and the final CRLF. Restoring readPos then leaves the five readable
          // bytes "hello".
          while (true) {
            int startPos = buffer.readPos;
            // The size line is parsed as hexadecimal; a line that is not a plain hex number throws
            // NumberFormatException.
            int len = Integer.parseInt(readLine(in), 16);
            if (len < 0) throw new IOException("Invalid chunk format");
            // Shifts the remaining bytes back over the size line just read, so the chunk data
            // starts where that line started.
            buffer.relocate(startPos);
            while (buffer.readableBytes() < len) {
              if (!fill(in)) throw new IOException("Invalid input");
            }
            // s marks the end of this chunk's data. The CRLF that follows is read and then
            // overwritten by the next relocate.
            int s = buffer.readPos += len;
            String line = readLine(in);
            if (!line.isEmpty()) throw new IOException("Invalid chunk format");
            buffer.relocate(s);
            // A zero-size chunk ends the body after its terminating empty line has been consumed.
            if (len == 0) break;
          }
          // readPos goes back to the body start, so readableBytes now covers the joined chunk
          // data.
          buffer.readPos = tmp;
        } else { // read as much as possible
          while (in.available() > 0) if (!fill(in)) break;
        }
      } else if (buffer.readableBytes() < contentLength) {
        // Reads until at least contentLength bytes are buffered; extra bytes already read stay
        // after them.
        while (buffer.readableBytes() < contentLength) {
          if (!fill(in)) throw new IOException("Invalid input");
        }
      }
    }

    public HttpResponse readResponse(InputStream in) throws IOException {
      return (HttpResponse) readMessage(false, in);
    }
  }
}
