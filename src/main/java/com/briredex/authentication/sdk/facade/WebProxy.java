/*
 * Sends one HTTP POST over a TLS socket to a configured base URL and reports either the response
 * body or an error through a callback. setUrl stores the base address. configureTrust loads
 * trusted certificates and an optional client key from a BKS container. The timeout and host-check
 * setters change how later requests behave. post copies the client credentials and timeouts into
 * locals when it starts, then checks the server chain during the handshake: it walks from the leaf
 * through issuers found in the presented chain until it reaches a certificate held in the trust
 * store. The trust store is shared, so both configureTrust and the certificate callback lock on
 * it.
 */
package com.briredex.authentication.sdk.facade;

import android.util.Log;

import com.briredex.authentication.sdk.facade.core.error.ReasonCode;
import com.briredex.authentication.sdk.facade.core.exception.AuthenticationException;
import com.briredex.cloudpay.async.Async;
import com.briredex.cloudpay.async.Callback;
import com.briredex.cloudpay.async.FutureTask;

import crypto.EntropyInputStream;

import http.ByteBuffer2;
import http.Http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import keystore.CertificateStore;
import keystore.CertificateVerifier;
import keystore.EncryptedKeyStore;
import keystore.SecretWiper;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.prng.EntropySource;
import org.bouncycastle.crypto.prng.SP800SecureRandomBuilder;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.tls.AlertDescription;
import org.bouncycastle.crypto.tls.Certificate;
import org.bouncycastle.crypto.tls.CertificateRequest;
import org.bouncycastle.crypto.tls.DefaultTlsClient;
import org.bouncycastle.crypto.tls.DefaultTlsSignerCredentials;
import org.bouncycastle.crypto.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.crypto.tls.TlsAuthentication;
import org.bouncycastle.crypto.tls.TlsClientProtocol;
import org.bouncycastle.crypto.tls.TlsCredentials;
import org.bouncycastle.crypto.tls.TlsFatalAlert;

/**
 * Simple server proxy implementation for one endpoint.
 * This implementation posts requests over a raw TLS socket.
 */
public class WebProxy implements ServerProxy
{
    /**
     * Holds the client private key together with its certificate chain, which are offered when the
     * server asks for a client certificate; the auth field stays null when the container held no
     * private key.
     */
    private static class ClientAuth
    {
        ClientAuth(AsymmetricKeyParameter prvKey, Certificate cert)
        {
            this.prvKey = prvKey;
            this.cert = cert;
        }
        final AsymmetricKeyParameter prvKey;
        final Certificate cert;
    }

    /**
     * Holds the accepted certificates and also serves as the lock for adding entries and for
     * checking chains.
     */
    private final CertificateStore trustManager = new CertificateStore();

    /**
     * Connection timeout in milliseconds; post clamps negative values to 0, which Socket treats as
     * waiting without limit.
     */
    private int connTimeout = 10000;

    private ClientAuth auth;

    /**
     * Base address checked by setUrl; post appends "/" and the request path to it. Before setUrl
     * is called it is null, so the concatenation starts with "null/", URL parsing fails, and the
     * callback receives an IllegalArgumentException.
     */
    private String url;

    /**
     * Read timeout in milliseconds, applied to every blocking socket read; a value of 0 means
     * reads wait without limit.
     */
    private int readTimeout = 30000;

    /**
     * When false, verifyHost accepts a certificate regardless of its name.
     */
    private boolean hostVerify = true;

    /**
     * Resolves a name to a numeric IP.
     *
     * @param name hostname or address.
     * @return hostname mapped to ip or unchanged name
     */
    private static String resolve(String name)
    {
        try
        {
            return InetAddress.getByName(name).getHostAddress();
        } catch (UnknownHostException e)
        {
            HLog.d("HCE", "[Web proxy] Cannot resolve hostname " + name, e);
            return name;
        }
    }

    private boolean useTls()
    {
        // Returns true unconditionally, so post always runs the TLS handshake and reads and writes
        // through the TLS streams.
        return true;
    }

    /**
     * Host verification hook.
     * @param name hostname of server.
     * @param cert server certificate.
     */
    private boolean verifyHost(String name, org.bouncycastle.asn1.x509.Certificate cert)
    {
        if (hostVerify)
        {
            HLog.d("SCA", "[Web proxy] Host: " + name);
            // Only the first value of the first CN in the subject is compared; a subject with no
            // CN gives null, and the host is rejected.
            RDN[] cn = cert.getSubject().getRDNs(BCStyle.CN);
            String value = cn.length == 0 ? null : cn[0].getFirst().getValue().toString();
            HLog.d("SCA", "[Web proxy] Cert cn: " + value);
            if (value == null || value.length() == 0)
            {
                return false;
            }
            HLog.d("SCA", "[Web proxy] Check hostname...");
            return matchesHost(name, value);
        }
        return true;
    }

    /**
     * Matches a hostname against a certificate name, allowing a single leading wildcard label.
     */
    private static boolean matchesHost(String host, String pattern)
    {
        if (host == null)
        {
            return false;
        }
        // Lowercasing with Locale.ROOT makes the comparison independent of the device language;
        // under a Turkish locale, for example, "I" would otherwise lowercase to a dotless i.
        String h = host.toLowerCase(Locale.ROOT);
        String p = pattern.toLowerCase(Locale.ROOT);
        // The wildcard covers exactly one label. Take "*.example.com", whose suffix is
        // ".example.com" (12 chars). "api.example.com" (15 chars) matches because its first dot is
        // at index 3, and 15-12 is 3. "a.b.example.com" fails because its first dot is at index 1.
        // The bare "example.com" fails the length test.
        if (p.startsWith("*."))
        {
            String suffix = p.substring(1);
            return h.length() > suffix.length() && h.endsWith(suffix)
                    && h.indexOf('.') == h.length() - suffix.length();
        }
        return h.equals(p);
    }

    /**
     * Configure the trusted root certificate(s) and client authentication for the connection.
     * All certificates in the bks are trusted; the first private key entry is used for client authentication.
     *
     * @param bks         key store container as bks.
     * @param keyStorePwd the bks keystore password
     * @param keyPwd      key password to obtain private key in bks
     */
    public void configureTrust(byte[] bks, char[] keyStorePwd, char[] keyPwd)
    {
        // Holding the lock means a handshake running concurrently never checks against a partly
        // filled store.
        synchronized (trustManager)
        {
            EncryptedKeyStore keyStore = new EncryptedKeyStore(bks, keyStorePwd);
            // Every certificate in the container is trusted, including the client's own chain;
            // repeated calls add to the existing entries, and this method removes none.
            for (org.bouncycastle.asn1.x509.Certificate c : keyStore.getCertificates())
            {
                trustManager.addEntry(c);
            }
            byte[] prvBytes = null;
            try
            {
                String alias = keyStore.getFirstPrivateKeyAlias();
                prvBytes = keyStore.getKey(alias, keyPwd);
                // If the first private key cannot be retrieved, client authentication is turned
                // off rather than left over from an earlier call.
                if (prvBytes != null)
                {
                    // load client auth
                    AsymmetricKeyParameter prvKey = PrivateKeyFactory.createKey(prvBytes);
                    org.bouncycastle.asn1.x509.Certificate[] clientCerts = keyStore.getCertificateChain(alias);
                    Certificate bcCerts = new Certificate(clientCerts);
                    this.auth = new ClientAuth(prvKey, bcCerts);
                } else
                {
                    this.auth = null;
                }
            } catch (IOException e)
            {
                Log.e(AuthenticationSDKImpl.TAG, "Failed to load bks", e);
                // Certificates added before the failure stay in the trust store, and the
                // IOException is reported as INTERNAL_ERROR.
                throw new AuthenticationException(ReasonCode.INTERNAL_ERROR, "Failed to load bks");
            }
            finally
            {
                // The raw key bytes are wiped whether parsing succeeded or threw.
                SecretWiper.wipe(prvBytes);
            }
        }
    }

    public boolean isHostVerify()
    {
        return hostVerify;
    }

    /**
     * The network work runs inside this call, on the caller's thread, so each blocking read can
     * wait up to the read timeout.
     */
    @Override
    public void post(String path, final byte[] body, final Callback<byte[]> callback)
    {
        // The wrapped task reports every result and error after URL parsing; a bad URL is reported
        // straight to the callback.
        FutureTask<byte[]> task = Async.wrap(callback);
        URL u;
        try
        {
            u = new URL(url + "/" + path);
        } catch (MalformedURLException e)
        {
            callback.onDone(null, new IllegalArgumentException(e));
            return;
        }
        // These copies fix the credentials and timeouts for this request; setter calls made during
        // the exchange affect only later requests.
        final ClientAuth clientAuth = auth;
        final int ct = connTimeout;
        final int rt = readTimeout;
        Socket socket = null;
        TlsClientProtocol tls = null;
        final String host = u.getHost();
        int port = u.getPort();
        HLog.d("Web Proxy", "URL " + u.getHost() + " PATH " + u.getPath());
        // getPort returns -1 when the URL names no port, and in that case 443 is used whatever the
        // scheme.
        if (port < 0)
        {
            port = 443;
        }
        try
        {
            socket = new Socket();
            // Negative timeouts would make connect and setSoTimeout throw
            // IllegalArgumentException, so they are clamped to 0.
            socket.connect(new InetSocketAddress(host, port), Math.max(ct, 0));
            socket.setSoTimeout(Math.max(rt, 0));
            // random generator for the TLS handshake, seeded from the entropy stream
            final EntropyInputStream rng = EntropyInputStream.createDefault();
            SP800SecureRandomBuilder sec = new SP800SecureRandomBuilder((bitsRequired) -> new EntropySource()
            {
                @Override
                public byte[] getEntropy()
                {
                    // Converts the requested bits to whole bytes, rounding up: 256 bits read 32
                    // bytes and 257 bits read 33.
                    return rng.readBytes((bitsRequired + 7) >> 3);
                }

                @Override
                public int entropySize()
                {
                    return bitsRequired;
                }

                public boolean isPredictionResistant()
                {
                    return true;
                }
            });
            if (useTls())
            {
                tls = new TlsClientProtocol(socket.getInputStream(),
                        socket.getOutputStream(),
                        sec.buildHash(new SHA256Digest(), null, true));
                // connect blocks until the handshake finishes; a rejected server certificate or
                // any I/O failure throws into the catch below.
                tls.connect(new DefaultTlsClient()
                {
                    @Override
                    public TlsAuthentication getAuthentication()
                    {
                        return new TlsAuthentication()
                        {
                            @Override
                            public TlsCredentials getClientCredentials(CertificateRequest certificateRequest)
                            {
                                // Returning null sends no client certificate, and the server then
                                // decides whether to continue.
                                if (clientAuth == null)
                                {
                                    return null;
                                }
                                // The signature algorithm is chosen from the list the server sent
                                // in its certificate request.
                                SignatureAndHashAlgorithm sigAlg = CertificateVerifier.selectSignatureAlgorithm(
                                        certificateRequest.getSupportedSignatureAlgorithms());
                                return new DefaultTlsSignerCredentials(context, clientAuth.cert, clientAuth.prvKey, sigAlg);
                            }

                            @Override
                            public void notifyServerCertificate(Certificate serverCertificate) throws IOException
                            {
                                if (serverCertificate == null || serverCertificate.isEmpty())
                                {
                                    // The alert aborts the connection.
                                    throw new TlsFatalAlert(AlertDescription.handshake_failure);
                                }
                                // Maps subject names to certificates so that each issuer can be
                                // found by its name; if two certificates share a subject, the
                                // later one wins.
                                Map<Object, org.bouncycastle.asn1.x509.Certificate> index = new HashMap<>(serverCertificate.getLength());
                                for (org.bouncycastle.asn1.x509.Certificate c : serverCertificate.getCertificateList())
                                {
                                    index.put(c.getSubject(), c);
                                }
                                synchronized (trustManager)
                                {
                                    // The leaf certificate is the candidate if it is currently
                                    // valid and matches the host. The loop walks up its issuers
                                    // until one is trusted.
                                    org.bouncycastle.asn1.x509.Certificate c = serverCertificate.getCertificateAt(0);
                                    // The first certificate in the chain is the leaf; if it is
                                    // outside its validity period or fails the host check, no
                                    // chain walk happens and the handshake is aborted.
                                    if (CertificateVerifier.isValidAt(c) && verifyHost(host, c))
                                    {
                                        while (true)
                                        {
                                            // The walk stops at the first certificate found in the
                                            // trust store, which may be the leaf itself.
                                            if (trustManager.isValid(c))
                                            {
                                                return;
                                            }
                                            org.bouncycastle.asn1.x509.Certificate issuer = index.get(c.getIssuer());
                                            // An issuer missing from the presented chain, or a
                                            // self-issued certificate that is not trusted, ends
                                            // the walk without success.
                                            if (issuer == null || issuer.getSubject().equals(c.getSubject()))
                                            {
                                                break;
                                            }
                                            if (!CertificateVerifier.verifySignature(issuer, c))
                                            {
                                                break;
                                            }
                                            // continue with the issuer, whose signature on this
                                            // certificate has been verified
                                            c = issuer;
                                        }
                                    }
                                }
                                // The leaf did not lead to a trusted certificate.
                                throw new TlsFatalAlert(AlertDescription.handshake_failure);
                            }
                        };
                    }

                });
            }
            // The headers and body are collected in one buffer and sent with a single write.
            Http.HttpRequest request = new Http.HttpRequest("POST", u.getPath());
            request.setContentLength(body.length);
            request.setContentType("application/octet-stream");
            request.setHost(host);
            ByteBuffer2 buf = new ByteBuffer2();
            request.writeHeaders(buf);
            buf.appendBytes(body);
            OutputStream os = useTls() ? tls.getOutputStream() : socket.getOutputStream();
            os.write(buf.data, 0, buf.writePos);
            os.flush();
            buf.clear();
            InputStream is = useTls() ? tls.getInputStream() : socket.getInputStream();
            // The reader works on the same buffer, which was cleared after sending, so the
            // response headers and then the body are collected there.
            Http.MessageReader reader = new Http.MessageReader(buf);
            Http.HttpResponse response = reader.readResponse(is);
            int code = response.statusCode;
            // Any status other than 200, including other 2xx codes, is reported as an IOException
            // that carries the code and the X-Error-Message header value.
            if (code != HttpURLConnection.HTTP_OK)
            {

                String err = response.getHeader("X-Error-Message");
                HLog.d("HCE", "[Web proxy] HTTP response code: ", code, " ", err);
                task.setException(new IOException(code + " " + err));
                return;
            }
            // A value of -1 means no Content-Length header; it is passed to readBody together with
            // the chunked flag.
            int contentLength = response.getContentLengthOr(-1);
            buf.compact();
            reader.readBody(is, contentLength, response.isChunked());
            task.set(buf.toByteArray());
        } catch (Exception e)
        {
            task.setException(e);
        }
        finally
        {
            // The socket is closed after both success and failure, and errors from closing are
            // ignored.
            if (socket != null)
            {
                try
                {
                    socket.close();
                } catch (Exception ignore)
                {
                }
            }
        }
    }

    /**
     * Value in milliseconds, applied to connections opened by later post calls.
     */
    public void setConnectionTimeout(int connectionTimeout)
    {
        this.connTimeout = connectionTimeout;
    }

    /**
     * Passing false makes verifyHost accept any certificate name.
     */
    public void setHostVerify(boolean hostVerify)
    {
        this.hostVerify = hostVerify;
    }

    /**
     * Value in milliseconds, applied to socket reads in later post calls.
     */
    public void setReadTimeout(int r)
    {
        readTimeout = r;
    }

    public void setUrl(String url)
    {
        // A null argument throws NullPointerException and a malformed one throws
        // IllegalArgumentException; in both cases the stored URL is left unchanged.
        Objects.requireNonNull(url);
        try
        {
            new URL(url);
        } catch (MalformedURLException e)
        {
            throw new IllegalArgumentException(e);
        }
        this.url = url;
        HLog.d("HCE", "[Web proxy] URL ", url);
    }
}
