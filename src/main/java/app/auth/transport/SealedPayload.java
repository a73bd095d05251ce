/*
 * Seals a Payload body into a compressed, transformed frame and opens such frames again, using a
 * RecordStore for keys. The constructor reads the compression flag and the mode from header fields
 * 1 and 2. seal rewrites those fields and passes the encoded header into the transform setup. It
 * then writes the header, a nonce marker and nonce, an optional wrapped key and the body. open
 * reads a mode-1 IV and wrapped value, a nonce length byte, an optional wrapped key and the body,
 * and undoes compression when field 1 is 1. Temporary buffers and the temporary key record are
 * cleared in finally blocks on both paths.
 */
package app.auth.transport;

import java.util.Arrays;

import crypto.ByteUtils;
import crypto.CloseableResource;
import crypto.CodecException;
import crypto.CryptoBlock;
import crypto.EntropyInputStream;
import crypto.ExtendableDigest;
import crypto.BlockCodec;
import crypto.GrowableBuffer;
import crypto.RecordStore;
import crypto.SHA256Digest;
import crypto.SecureWipe;

public class SealedPayload extends KeyedValue<byte[]> implements CloseableResource {
    private static final byte[] EMPTY = new byte[0];
    byte[] cachedKey;
    int flags;
    MessageBase message;
    /**
     * Sealing mode 0 to 3: read from header field 2 at construction (-1 when absent), replaced by
     * encryptWith, and read by open to parse the frame.
     */
    int mode;

    public SealedPayload(Payload raw) {
        super(raw);
        this.mode = header.getInt(2, -1);
        int flags = header.getInt(1, 0);
        this.flags = flags;
        // Field 1 may only be 0 or 1; any other value, for example 2, fails with CodecException
        // 772 before any key work.
        switch (flags) {
            case 0:
            case 1:
                return;
            default:
                throw new CodecException(772);
        }
    }

    /**
     * Hashes the input with SHA-256, has ByteUtils.xorBytes work on bytes 16 to 31 in place and
     * returns a copy of them, so the result is 16 bytes for any input length; the full hash buffer
     * is wiped even if copying fails.
     */
    public static byte[] deriveKey(byte[] key) {
        byte[] encrypt = SHA256Digest.hashOf(key);
        try {
            ByteUtils.xorBytes(encrypt, 16, 16, encrypt);
            return Arrays.copyOfRange(encrypt, 16, 32);
        } finally {
            SecureWipe.wipe(encrypt);
        }
    }

    /**
     * Without keySource the view is keyed straight from record keyKind. With one, keySource is
     * encrypted under keyKind into a fresh block stored under a temporary record id, and the view
     * is built on that record; seal and open delete it in their finally blocks.
     */
    private static ExtendableDigest transformFor(int keyKind, RecordStore store, byte[] keySource, byte[] rawKey) {
        if (keySource == null) {
            return store.createViewWithKey(keyKind, rawKey);
        }
        CryptoBlock wrapped = store.createView(0, 0);
        byte[] nonce = RecordStore.EMPTY;
        store.apply(new RecordStore.EncryptOp(keyKind, keySource), new RecordStore.FlushOp(), new RecordStore.EncryptOp(wrapped, nonce), new RecordStore.PutOp(-1154869082, nonce, wrapped));
        return store.createViewWithKey(-1154869082, rawKey);
    }

    /**
     * Short reads throw CodecException 769, so a truncated frame shows up as a codec error.
     */
    private static GrowableBuffer wrapInput(byte[] body) {
        return new GrowableBuffer.FixedBuffer(body) {
            @Override
            public void checkRemaining(int required) {
                if (remaining() < required) {
                    throw new crypto.CodecException(769);
                }
            }
        };
    }

    public byte[] seal(int mode, int packetFlags, RecordStore store) {
        byte[] metaSlice = null;
        byte[] hdrBytes = null;
        byte[] nonce = EMPTY;
        byte[] wrapper = null;
        byte[] key = null;
        ExtendableDigest digest = null;
        byte[] body = null;
        byte[] out = null;
        try {
            // Field 1 is set to 1 because the body is always compressed below; open decompresses
            // only when it sees this value.
            header.setInt(1, 1);
            header.setInt(2, this.mode = mode);
            // A positive field 14 stamps the current time into field 13 and makes the whole
            // encoded header the frame prefix; otherwise only the encoded tail is written, and
            // open re-encodes this instance's own header.
            int timestampFlag = header.getInt(14, 0);
            if (timestampFlag > 0) {
                header.setLong(13, System.currentTimeMillis());
            }
            if (packetFlags != 0) {
                header.setInt(15, packetFlags);
            }
            hdrBytes = header.encode();
            if (timestampFlag > 0) {
                if (hdrBytes == null) throw new AssertionError();
                metaSlice = hdrBytes;
            } else {
                if (hdrBytes == null) {
                    hdrBytes = new byte[8];
                }
                metaSlice = header.encodeTail();
            }

            switch (mode) {
                case 0:
                    digest = IDENTITY_TRANSFORM;
                    break;
                case 1:
                    CryptoBlock wrapKey = store.createView(0, 0);
                    byte[] iv = new byte[16];
                    boolean hasSessionRecord = store.getRecordBytes(-1408952976) != null;
                    // Mode 1 writes a fresh 16-byte IV, encrypts into a new wrap-key block stored
                    // under its own record, and encrypts with the cipher session record; option
                    // 1282 is used only when that record exists.
                    wrapper = store.runOperations(new RecordStore.WriteRawOp(iv), new RecordStore.FlushOp(), new RecordStore.EncryptOp(wrapKey, iv), new RecordStore.PutOp(-2043517350, RecordStore.EMPTY, wrapKey), new RecordStore.EncryptOp(-1408952976, hasSessionRecord ? 1282 : 0, iv));
                    digest = store.createViewWithKey(-2043517350, hdrBytes);
                    break;
                case 2:
                case 3:
                    // Bit 0 of the packet flags decides whether a wrapped backend key is carried;
                    // open reads the same bit from field 15, which is written here only when the
                    // flags are nonzero.
                    if ((packetFlags & 1) == 0) {
                        key = null;
                    } else {
                        key = KeyWrapper.wrap(store.getBackend());
                    }
                    digest = transformFor(mode == 2 ? -1963706364 : -1229803959, store, key, hdrBytes);
                    break;
                default:
                    throw new IllegalStateException();
            }
            // The body is compressed before it is transformed; open reverses this only after the
            // transform.
            body = BlockCodec.compress(this.body);
            // Without a store the nonce stays empty; the identity transform of mode 0 accepts only
            // an empty salt.
            if (store != null) {
                nonce = store.getBackend().readBytes(16);
            }
            body = digest.absorb(nonce).digestWith(body);
            // Layout: header, nonce marker and nonce, wrapped key (mode 1), key, encrypted body
            GrowableBuffer builder = new GrowableBuffer.FixedBuffer(metaSlice.length + 1 + nonce.length + (mode == 1 ? wrapper.length + 2 : 0) + (key == null ? 0 : key.length) + body.length);
            builder.writeAll(metaSlice);
            if (nonce.length > 0) {
                builder.writeByte(1);
                builder.writeAll(nonce);
            } else {
                builder.writeByte(0);
            }
            if (mode == 1) {
                builder.writeShort(wrapper.length);
                builder.writeAll(wrapper);
            }
            if (key != null) {
                builder.writeAll(key);
            }
            builder.writeAll(body);
            out = builder.buffer;
            return out;
        } finally {
            // These run even on failure, and the temporary record created by transformFor is
            // removed so it does not outlive the call.
            SecureWipe.closeQuietly(digest);
            SecureWipe.wipe(nonce);
            SecureWipe.wipe(wrapper);
            SecureWipe.wipe(metaSlice);
            SecureWipe.wipe(hdrBytes);
            SecureWipe.wipe(body);
            if (store != null) {
                store.deleteRecord(-1154869082);
            }
        }
    }

    public byte[] open(RecordStore store, Payload cipher) {
        byte[] sealedBody = cipher.body;
        // Null or empty bodies come back as they are, without touching the store.
        if (sealedBody == null || sealedBody.length == 0) {
            return sealedBody;
        }
        GrowableBuffer buf = wrapInput(sealedBody);
        byte[] iv = null;
        byte[] wrapped = null;
        byte[] nonce = null;
        byte[] plain = null;
        byte[] hdrBytes = null;
        ExtendableDigest raw = null;
        byte[] wrapKey = null;
        try {
            // If field 14 is unset, this instance's header as set by seal is re-encoded for the
            // key view; otherwise the header that came with the reply is used, matching seal's
            // choice of prefix.
            PayloadCodec.RequestHeader packetHeader = header.getInt(14, 0) == 0 ? header : cipher.header;
            hdrBytes = packetHeader.encode();
            // The flags come from the received header, so bit 0 there decides whether a wrapped
            // key is read.
            int packetFlags = cipher.header.getInt(15, 0);
            // Mode 1 carries an IV and a wrapped key ahead of the nonce
            switch (mode) {
                case 1:
                    // Reads a 16-byte IV and a 32-byte wrapped value, decrypts the value with the
                    // wrap-key record, and stores the 16-byte derived key under the data record
                    // that the mode-1 transform below reads.
                    iv = buf.read(16);
                    wrapped = buf.read(32);
                    wrapped = store.decryptValue(-2043517350, 16, iv, wrapped);
                    byte[] key = deriveKey(wrapped);
                    CryptoBlock derive = store.createView(0, 0);
                    store.apply(new RecordStore.EncryptOp(derive, key), new RecordStore.PutOp(-1963706364, RecordStore.EMPTY, derive));
                    break;
            }
            // Read as unsigned, so from 0 to 255 nonce bytes; 0 means no nonce.
            int nonceLen = buf.readUnsignedByte();
            nonce = (nonceLen == 0) ? EMPTY : buf.read(nonceLen);
            if ((packetFlags & 1) == 0) {
                wrapKey = null;
            } else {
                wrapKey = buf.read(KeyWrapper.LENGTH);
            }
            switch (mode) {
                case 0:
                    raw = IDENTITY_TRANSFORM;
                    break;
                case 1:
                    raw = transformFor(-1963706364, store, wrapKey, hdrBytes);
                    break;
                case 2:
                    raw = transformFor(-1963706364, store, wrapKey, hdrBytes);
                    break;
                case 3:
                    raw = transformFor(-1229803959, store, wrapKey, hdrBytes);
                    break;
                default:
                    throw new IllegalStateException();
            }
            // Everything left in the buffer is the body; the transform takes the nonce as salt
            // before producing output.
            byte[] decrypted = raw.absorb(nonce).output(buf.readRemaining());
            // Depends on this instance's field 1, which seal sets to 1; a new instance whose field
            // 1 is 0 returns the transformed bytes without decompressing them.
            if (header.getInt(1, 0) == 1) {
                plain = decrypted;
                decrypted = BlockCodec.decompress(plain);
            }
            return decrypted;
        } finally {
            SecureWipe.wipe(iv);
            SecureWipe.wipe(wrapped);
            SecureWipe.wipe(nonce);
            SecureWipe.wipe(plain);
            SecureWipe.wipe(hdrBytes);
            SecureWipe.closeQuietly(raw);
            SecureWipe.wipe(wrapKey);
            if (store != null) {
                store.deleteRecord(-1154869082);
            }
        }
    }

    public byte[] encryptWith(EntropyInputStream entropySource, PayloadCodec.Packet context) {
        this.mode = PayloadCodec.typeCodeOf(context);
        // The packet's count becomes the packet flags, and only FlaggedPayload packets provide a
        // store, built from the entropy source.
        return seal(this.mode, context.count(), context instanceof FlaggedPayload ? ((FlaggedPayload) context).buildStore(entropySource) : null);
    }

    public byte[] sealMessage(PayloadCodec.Packet context, Payload envelope) {
        // Copies the reply's field 15 into the enrollment channel's flags before opening.
        if (context instanceof EnrollmentChannel) {
            ((EnrollmentChannel) context).flags = envelope.header.getInt(15, 0);
        }
        // The null entropy source works only because build returns the store already cached while
        // sealing.
        return open(context instanceof FlaggedPayload ? ((FlaggedPayload) context).buildStore((EntropyInputStream) null) : null, envelope);
    }

    /**
     * Mode-0 transform: hands back the input arrays themselves and throws
     * UnsupportedOperationException for any non-empty salt.
     */
    static final ExtendableDigest IDENTITY_TRANSFORM = new ExtendableDigest() {
        @Override
        public byte[] digestWith(byte[] input) {
            return input;
        }

        @Override
        public byte[] output(byte[] input) {
            return input;
        }

        @Override
        public ExtendableDigest absorb(byte[] salt) {
            if (salt != null && salt.length > 0) {
                throw new UnsupportedOperationException();
            }
            return this;
        }

        @Override
        public void close() {
        }
    };

    @Override 
    public PayloadCodec.RequestHeader header() {
        return this.header;
    }

    @Override 
    public void close() {
        SecureWipe.wipe(this.cachedKey);
        SecureWipe.closeQuietly(this.message);
    }

    @Override 
    public byte[] body() {
        return this.body;
    }
}
