package stubs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.auth.AppIdEncoder;
import app.auth.transport.Payload;
import app.auth.transport.PayloadCodec;
import app.auth.transport.SealedPayload;
import crypto.BlockCodec;
import crypto.CryptoUtils;
import crypto.EntropyInputStream;
import crypto.GrowableBuffer;
import crypto.KeyedCipher;
import crypto.RsaCipher;
import crypto.VarintBuffer;

/**
 * The server's end of the SDK's message sealing, for the stand-in backend: it opens requests of
 * the four packet kinds (0 plain, 1 NOP handshake under the SMP key, 2 session key, 3 SMP working
 * key) and seals replies the way SealedPayload.open reads them, with the project's own classes.
 * Session keys and SMP working keys are kept per application instance (header field 9).
 */
public class ServerCodec {
    private final RsaCipher smpPrivateKey;
    private final EntropyInputStream entropy = EntropyInputStream.createDefault();
    private final Map<String, byte[]> sessionKeys = new HashMap<>();
    private final Map<String, byte[]> workingKeys = new HashMap<>();

    public ServerCodec(byte[] smpPrivateKeyPkcs8) {
        this.smpPrivateKey = new RsaCipher(smpPrivateKeyPkcs8);
    }

    /** An opened request: its header, packet kind and JSON body, and what the reply is sealed with. */
    public static final class Request {
        public final PayloadCodec.RequestHeader header;
        public final int mode;
        public final byte[] body;
        final byte[] headerBytes;
        final byte[] handshakeKey;

        Request(PayloadCodec.RequestHeader header, int mode, byte[] body, byte[] headerBytes, byte[] handshakeKey) {
            this.header = header;
            this.mode = mode;
            this.body = body;
            this.headerBytes = headerBytes;
            this.handshakeKey = handshakeKey;
        }
    }

    /** The working key a mode-3 request from this instance is sealed with. */
    public void setWorkingKey(String instance, byte[] key) {
        workingKeys.put(instance, key);
    }

    public Request open(byte[] wire) {
        Payload payload = Payload.parse(wire);
        PayloadCodec.RequestHeader header = payload.header();
        int mode = header.getInt(2, 0);
        byte[] headerBytes = header.encode();
        GrowableBuffer in = new GrowableBuffer.FixedBuffer(payload.body());
        byte[] nonce = in.readUnsignedByte() == 1 ? in.read(16) : new byte[0];
        byte[] handshakeKey = mode == 1 ? smpPrivateKey.createPkcs1Cipher(entropy).decrypt(in.read(in.readShort())) : null;
        byte[] key = mode == 1 ? handshakeKey : storedKey(mode, header);
        byte[] body = in.readRemaining();
        if (key != null) {
            body = CryptoUtils.decrypt(new KeyedCipher(key).gcmWithNonce(nonce, headerBytes), body);
        }
        if (header.getInt(1, 0) == 1) {
            body = BlockCodec.decompress(body);
        }
        return new Request(header, mode, body, headerBytes, handshakeKey);
    }

    /** Seals a reply to request; a NOP handshake also sets up the instance's session key. */
    public byte[] seal(Request request, byte[] json) {
        PayloadCodec.RequestHeader header = new PayloadCodec.RequestHeader();
        header.setVersion(5);
        GrowableBuffer out = new GrowableBuffer(json.length + 128);
        out.writeAll(header.encode());
        byte[] body = BlockCodec.compress(json);
        if (request.mode == 1) {
            byte[] iv = entropy.readBytes(16);
            byte[] secret = entropy.readBytes(32);
            out.writeAll(iv);
            out.writeAll(CryptoUtils.newCipher(0x10, request.handshakeKey, null).absorb(iv).digestWith(secret));
            sessionKeys.put(instance(request.header), SealedPayload.deriveKey(secret));
        }
        byte[] key = storedKey(request.mode, request.header);
        if (key == null) {
            out.writeByte(0);
        } else {
            byte[] nonce = entropy.readBytes(16);
            out.writeByte(nonce.length);
            out.writeAll(nonce);
            body = CryptoUtils.encrypt(new KeyedCipher(key).gcmWithNonce(nonce, request.headerBytes), body);
        }
        out.writeAll(body);
        return Arrays.copyOf(out.buffer, out.position);
    }

    /** The key kept for the instance that packets of this kind are sealed with (mode 1 replies: the new session key). */
    private byte[] storedKey(int mode, PayloadCodec.RequestHeader header) {
        return mode == 1 || mode == 2 ? sessionKeys.get(instance(header)) : mode == 3 ? workingKeys.get(instance(header)) : null;
    }

    /** The instance id (header field 9) a request came from, in AppIdEncoder's text form. */
    public static String instance(PayloadCodec.RequestHeader header) {
        VarintBuffer in = new VarintBuffer(header.encode());
        int end = in.readVarint32() + in.position;
        in.readVarint32();
        while (in.position < end) {
            int id = in.readByte();
            byte[] value = in.readByteArray();
            if (id == 9) {
                return AppIdEncoder.encode(value);
            }
        }
        return "";
    }
}
