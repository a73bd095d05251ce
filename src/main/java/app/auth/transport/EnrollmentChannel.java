/*
 * Wraps either an RSA cipher or a raw byte array as a packet and turns it into a RecordStore when
 * the sealing code asks for one. Every constructor creates a BufferStore, and all the delegating
 * methods go through that single store. The RecordStore made on the first build call is cached, so
 * later calls, including the null-entropy call made while opening a reply, get the same instance.
 * isEncrypted drives both the type code this packet gets (2 versus 1) and the label chosen by
 * toString.
 */
package app.auth.transport;

import java.util.Objects;

import crypto.CloseableResource;
import crypto.CryptoUtils;
import crypto.EntropyInputStream;
import crypto.ExtendableDigest;
import crypto.RecordStore;
import crypto.RsaCipher;
import crypto.SecureWipe;

public final class EnrollmentChannel extends FlaggedPayload {
    private static final String LABEL_WITHOUT_DATA = CryptoUtils.StringDecoder.decodeText(new byte[]{});
    private static final String LABEL_WITH_DATA = CryptoUtils.StringDecoder.decodeText(new byte[]{});
    /**
     * Set once by the constructor, so buildStore, isEncrypted, getPlaintext and close all see the
     * same cached RecordStore.
     */
    final Store store;

    /**
     * Holds payload material and exposes it as a RecordStore; build is expected to cache its
     * result so repeated calls share one store.
     */
    interface Store extends CloseableResource {
        RecordStore build(EntropyInputStream entropySource);

        boolean hasData();

        byte[] copyBytes();
    }

    static class BufferStore implements Store {
        /**
         * Set by the first build and returned by every later one; copyBytes and hasData prefer it
         * over the raw fields once present.
         */
        RecordStore built;
        final RsaCipher cipher;
        byte[] bytes;

        /**
         * Cipher-only store: bytes stays null, so hasData depends only on what the built store
         * holds under the data record id.
         */
        private BufferStore(RsaCipher cipher) {
            this.cipher = (RsaCipher) Objects.requireNonNull(cipher);
        }

        private BufferStore(byte[] bytes) {
            this.bytes = (byte[]) Objects.requireNonNull(bytes);
            this.cipher = null;
        }

        @Override
        public RecordStore build(EntropyInputStream entropySource) {
            // The cached store wins over the argument, so a null entropy source is accepted only
            // after a first successful build; that is what lets the open path pass null.
            RecordStore store = this.built;
            if (store != null) {
                return store;
            }
            if (entropySource == null) {
                throw new UnsupportedOperationException();
            }
            RecordStore store2 = new RecordStore(entropySource);
            store2.fetchValue(0, 16, null);
            byte[] bytes = this.bytes;
            if (bytes != null) {
                store2.put(-1963706364, bytes, null);
            }
            RsaCipher rsaCipher = this.cipher;
            if (rsaCipher != null) {
                // The cipher goes in as a session under its own record id; seal mode 1 checks
                // whether this record exists to choose its encrypt option.
                store2.put(-1408952976, null, rsaCipher.createSession(entropySource, 2));
            }
            this.built = store2;
            return store2;
        }

        @Override
        public boolean hasData() {
            // True when raw bytes were supplied or the built store has a cipher on the data
            // record; for example, the cipher constructor with nothing built yet gives false.
            return (this.bytes == null && (this.built == null || this.built.getCipher(-1963706364) == null)) ? false : true;
        }

        @Override
        public byte[] copyBytes() {
            RecordStore recordStore = this.built;
            if (recordStore != null) {
                ExtendableDigest decrypt = recordStore.getCipher(-1963706364);
                byte[] bytes = recordStore.getRecordBytes(-1963706364);
                // When the data record has a cipher, the stored bytes go through it; otherwise a
                // clone is returned, so callers cannot change the record.
                return decrypt == null ? (byte[]) bytes.clone() : decrypt.output(bytes);
            }
            byte[] bytes2 = this.bytes;
            if (bytes2 == null) {
                return null;
            }
            // Null only when there are neither built records nor raw bytes; otherwise the caller
            // gets a clone to wipe or change freely.
            return (byte[]) bytes2.clone();
        }

        @Override
        public void close() {
            // Wipes the raw bytes and the built store's record 0 but leaves built set, so a later
            // build returns the same store object.
            SecureWipe.wipe(this.bytes);
            if (this.built != null) {
                SecureWipe.wipe(this.built.getRecordBytes(0));
            }
        }
    }

    @Deprecated
    public EnrollmentChannel(RsaCipher cipher) {
        this(cipher, 0);
    }

    @Deprecated
    public EnrollmentChannel(RsaCipher cipher, int flags) {
        super(flags);
        this.store = new BufferStore(cipher);
    }

    @Deprecated
    public EnrollmentChannel(byte[] data) {
        this(data, 0);
    }

    @Deprecated
    public EnrollmentChannel(byte[] data, int flags) {
        super(flags);
        this.store = new BufferStore(data);
    }

    @Override
    public void accept(PayloadCodec.TypeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    RecordStore buildStore(EntropyInputStream entropySource) {
        return this.store.build(entropySource);
    }

    public boolean isEncrypted() {
        return this.store.hasData();
    }

    @Override
    @Deprecated
    public void close() {
        this.store.close();
    }

    public byte[] getPlaintext() {
        return this.store.copyBytes();
    }

    @Override
    public String toString() {
        // Picks one of two fixed labels from isEncrypted; the payload bytes never appear in the
        // string.
        return isEncrypted() ? LABEL_WITH_DATA : LABEL_WITHOUT_DATA;
    }
}
