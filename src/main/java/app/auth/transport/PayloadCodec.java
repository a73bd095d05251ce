/*
 * Runs one encrypted request/response exchange. execute converts the request into a Payload
 * through a PayloadTransform, seals it with a SealedPayload using the Packet as key context, sends
 * the ciphertext over a Transport and, when the reply arrives, opens it with that same
 * SealedPayload and converts it back. Packets are classified by a visitor into a type code that
 * selects the sealing mode. Buffers and resources from one exchange go into a single CloseableList
 * that the completion callback closes.
 */
package app.auth.transport;

import com.briredex.cloudpay.async.Async;
import com.briredex.cloudpay.async.Callback;
import com.briredex.cloudpay.async.Compressor;
import com.briredex.cloudpay.async.FutureTask;
import com.briredex.cloudpay.async.SafeFunction;

import java.util.Arrays;

import crypto.BlockCodec;
import crypto.CloseableList;
import crypto.CloseableResource;
import crypto.CodecException;
import crypto.EntropyInputStream;
import crypto.SecureWipe;

public class PayloadCodec {
    /**
     * Double dispatch over the three concrete packet kinds; typeCodeOf uses it to turn a packet
     * into a sealing mode.
     */
    public interface TypeVisitor {
        void visit(EmptyPayloadCase t);

        void visit(CryptoSession t);

        void visit(EnrollmentChannel t);
    }

    public abstract static class Packet implements CloseableResource {
        Packet() {
        }

        public abstract void accept(TypeVisitor visitor);

        /**
         * SealedPayload.encryptWith passes this value as packetFlags, and bit 0 decides whether a
         * wrapped key is written into the frame.
         */
        abstract int count();
    }

    public static final class RequestHeader extends BaseHeader {
        @Override
        public RequestHeader clone() {
            return (RequestHeader) super.clone();
        }
    }

    public interface PayloadResult<T> {
        RequestHeader header();

        T body();
    }

    public interface Codec<Request, Response> extends PayloadTransform<Request, Response> {
    }

    static {
        new Compressor() {
            @Override
            public byte[] compress(byte[] bytes) {
                return crypto.BlockCodec.compress(bytes);
            }

            @Override
            public byte[] uncompress(byte[] bytes) {
                return crypto.BlockCodec.decompress(bytes);
            }
        };
        // Pass-through codec built on copies: both directions clone the header and copy the body,
        // so closing the tracked copy after the exchange leaves the caller's Payload untouched.
        codec = new Codec<Payload, Payload>() {
            @Override
            public PayloadResult<Payload> fromPayload(Payload payload) {
                return keyed(copy(payload));
            }

            Payload copy(Payload payload) {
                RequestHeader header = payload.header;
                byte[] body = payload.body;
                return new Payload(header == null ? null : header.clone(),
                        body == null ? null : Arrays.copyOf(body, body.length));
            }

            @Override
            public Payload toPayload(Payload ds) {
                return copy(ds);
            }

            KeyedValue<Payload> keyed(Payload payload) {
                // Pairs a second header clone with the copy; execute compares that header with the
                // received one and closes it afterwards.
                return new KeyedValue<>(payload.header().clone(), payload);
            }
        };
    }

    /**
     * Maps a packet to a sealing mode: 0 for empty, 1 for an enrollment channel without data, 2
     * for one with data, 3 for a crypto session.
     */
    public static int typeCodeOf(Packet packet) {
        class V implements TypeVisitor {
            public int kind;

            @Override
            public void visit(EmptyPayloadCase emptyPayloadCase) {
                kind = 0;
            }

            @Override
            public void visit(EnrollmentChannel enrollmentChannel) {
                kind = enrollmentChannel.isEncrypted() ? 2 : 1;
            }

            @Override
            public void visit(CryptoSession cryptoSession) {
                kind = 3;
            }
        }
        V v = new V();
        packet.accept(v);
        return v.kind;
    }

    public static final Codec<Payload, Payload> codec;

    /**
     * The same reference counts as equal, and exactly one null does not; otherwise clones of both
     * headers get flags 13, 14 and 15 set before equals, and the clones are closed even if equals
     * throws.
     */
    private static boolean headersEqual(RequestHeader a, RequestHeader b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        RequestHeader strippedA = null, strippedB = null;
        try {
            strippedA = withFlags(a);
            strippedB = withFlags(b);
            return strippedA.equals(strippedB);
        } finally {
            SecureWipe.closeQuietly(strippedA);
            SecureWipe.closeQuietly(strippedB);
        }
    }

    private static RequestHeader withFlags(RequestHeader h) {
        RequestHeader copy = h.clone();
        copy.setFlag(13);
        copy.setFlag(14);
        copy.setFlag(15);
        return copy;
    }

    /**
     * Entry point using the copying codec, so both the request and the response are plain
     * Payloads.
     */
    public static void sendRequest(final EntropyInputStream entropyInputStream, Transport transport, Packet metadata, Payload payload, Callback<Payload> callback) {
        execute(entropyInputStream, codec, transport, metadata, payload, callback);
    }

    public static <Request, Response> void execute(final EntropyInputStream entropyInputStream, final PayloadTransform<Request, Response> transform, Transport transport, final Packet metadata, Request request, Callback<Response> callback) {
        // Tracks the payload copy, the sealed wrapper, the ciphertext and the opened reply bytes
        // of this exchange; the completion callback closes them whether it gets a result or an
        // error.
        final CloseableList closeables = new CloseableList();
        FutureTask task = Async.wrap(callback).addCallback(new Callback<Response>() {
            @Override
            public void onDone(Response r, Throwable t) {
                closeables.close();
            }
        });
        try {
            // The order matters: SealedPayload reads mode and flags from the payload header when
            // it is built, and encryptWith then replaces the mode with the packet's type code.
            Payload payload = closeables.track(transform.toPayload(request));
            final SealedPayload sealed = closeables.track(new SealedPayload(payload));
            byte[] encrypted = closeables.trackBytes(sealed.encryptWith(entropyInputStream, metadata));
            // The reply handler reuses the same sealed instance, whose header and mode were set
            // while sealing, so one instance serves only one exchange.
            transport.send(encrypted, task.successHandler(new SafeFunction<byte[], Response>() {
                @Override
                public Response apply(byte[] bytes) {
                    // A null reply becomes a null response and nothing is opened.
                    if (bytes == null) return null;
                    Payload payload = Payload.parse(bytes);
                    RequestHeader rh = null;
                    try {
                        // Despite its name, sealMessage opens the reply body using the packet's
                        // store.
                        byte[] messageBytes = closeables.trackBytes(sealed.sealMessage(metadata, payload));
                        Payload payload2 = new Payload(payload.header, messageBytes);
                        PayloadResult<Response> result = transform.fromPayload(payload2);
                        if (result == null) {
                            return null;
                        }
                        RequestHeader rh2 = payload.header;
                        rh = result.header();
                        // Rejects the reply with CodecException 773 when the transform's header
                        // differs from the received header.
                        if (!headersEqual(rh2, rh)) throw new CodecException(773);
                        return result.body();
                    } finally {
                        SecureWipe.closeQuietly(payload);
                        SecureWipe.closeQuietly(rh);
                    }
                }
            }));
        } catch (Exception e) {
            // Failures while preparing or sending are reported through the task rather than thrown
            // to the caller.
            task.setException(e);
        }
    }
}
