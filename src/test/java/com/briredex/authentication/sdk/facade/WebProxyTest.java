/*
 * Checks WebProxy's TLS client against a one-shot server on the loopback address that requires a
 * client certificate. pki builds, once per class, a test CA, server and client certificates it
 * signs, and a separate self-signed CA. Each post starts a fresh server thread through serve and
 * points the proxy at its port. It then loads a BKS store holding the client key and the given
 * trusted certificates, and waits for the callback. The server thread completes received with the
 * request URI and body, so tests can check what arrived.
 */
package com.briredex.authentication.sdk.facade;

import static keystore.TestPki.*;
import static org.junit.Assert.*;

import http.ByteBuffer2;
import http.Http;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** WebProxy posting over TLS with a client certificate to a TLS server the test starts on 127.0.0.1. */
public class WebProxyTest {

    private static KeyPair caKey, serverKey, clientKey, otherKey;
    private static X509Certificate ca, server, client, other;
    private SSLServerSocket socket;
    private final CompletableFuture<String> received = new CompletableFuture<>();

    @BeforeClass
    public static void pki() throws Exception {
        // Every certificate is valid from one day before now to one day after.
        long now = System.currentTimeMillis();
        caKey = rsa();
        serverKey = rsa();
        clientKey = rsa();
        otherKey = rsa();
        ca = cert("CN=Test CA", caKey, "CN=Test CA", caKey.getPrivate(), now - DAY, now + DAY);
        other = cert("CN=Other CA", otherKey, "CN=Other CA", otherKey.getPrivate(), now - DAY, now + DAY);
        server = cert("CN=localhost", serverKey, "CN=Test CA", caKey.getPrivate(), now - DAY, now + DAY);
        client = cert("CN=client", clientKey, "CN=Test CA", caKey.getPrivate(), now - DAY, now + DAY);
    }

    private int serve() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        // The server presents its certificate followed by the CA. The store and key both use an
        // empty password.
        keys.setKeyEntry("server", serverKey.getPrivate(), new char[0], new X509Certificate[] {server, ca});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, new char[0]);
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ca", ca);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(trust);
        SSLContext tls = SSLContext.getInstance("TLSv1.2");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Port 0 picks a free port. The backlog is 1 and only loopback is bound, since exactly one
        // connection is expected.
        socket = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        // The handshake fails unless the client presents a certificate chaining to the test CA.
        socket.setNeedClientAuth(true);
        new Thread(() -> {
            try (SSLSocket s = (SSLSocket) socket.accept()) {
                InputStream in = s.getInputStream();
                ByteBuffer2 buf = new ByteBuffer2();
                Http.HttpRequest request = null;
                // Reads until the headers parse. The loop relies on parse returning null while
                // they are incomplete.
                while (request == null) {
                    buf.ensureCapacity(1);
                    buf.writePos += in.read(buf.data, buf.writePos, buf.spaceLeft());
                    request = Http.HttpRequest.parse(buf);
                }
                // Keeps reading until the whole body named by Content-Length is buffered.
                while (buf.readableBytes() < request.getContentLength()) {
                    buf.ensureCapacity(1);
                    buf.writePos += in.read(buf.data, buf.writePos, buf.spaceLeft());
                }
                // For a good post this yields "/api/enroll hello".
                received.complete(request.uri + " " + new String(buf.data, buf.readPos, request.getContentLength(), StandardCharsets.UTF_8));
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nreply".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (Exception e) {
                // A refused handshake or a read error ends here and completes received
                // exceptionally.
                received.completeExceptionally(e);
            }
        }).start();
        return socket.getLocalPort();
    }

    @After
    public void stop() throws Exception {
        socket.close();
    }

    private Object post(String host, X509Certificate... trusted) throws Exception {
        WebProxy proxy = new WebProxy();
        // serve runs on each post, so each post gets its own server and port.
        proxy.setUrl("https://" + host + ":" + serve() + "/api");
        proxy.configureTrust(bks("store".toCharArray(), "key".toCharArray(), clientKey.getPrivate(), new X509Certificate[] {client}, trusted),
                "store".toCharArray(), "key".toCharArray());
        CompletableFuture<Object> result = new CompletableFuture<>();
        // The callback receives either reply bytes or an error. The future holds the error object
        // itself or the reply as a string.
        proxy.post("enroll", "hello".getBytes(StandardCharsets.UTF_8), (reply, error) -> result.complete(error != null ? error : new String(reply, StandardCharsets.UTF_8)));
        return result.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void postsOverTlsWithTheClientCertificate() throws Exception {
        assertEquals("reply", post("localhost", ca));
        assertEquals("/api/enroll hello", received.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void anUntrustedServerIsRefused() throws Exception {
        // The trust store holds only the other CA, which did not sign the server certificate, so
        // the callback receives an error.
        assertTrue(post("localhost", other) instanceof Exception);
    }

    @Test
    public void aHostNameMismatchIsRefused() throws Exception {
        assertTrue(post("127.0.0.1", ca) instanceof Exception);
    }
}
