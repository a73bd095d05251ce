package crypto;

import java.util.Arrays;

class HmacEngine implements MacEngine {
    private final int blockSize;
    private final MacEngine engine;
    private final byte[] ipadKey, opadKey;
    private byte[] scratch; // reusable buffer, grown lazily

    HmacEngine(MacEngine eng, byte[] key) {
        byte[] d = null;
        int bs = eng.getBlockSize();
        // Keys longer than a block are hashed first
        if(key.length > bs) {
            byte[] temp = eng.digest(key, 0, key.length, null);
            // Only a derived hash is wiped later, never the caller's key.
            if(temp != key) {
                d = temp;
                key = d;
            }
        }
        this.engine = eng;
        this.blockSize = bs;
        this.opadKey = new byte[this.blockSize];
        this.ipadKey = new byte[this.blockSize];

        Arrays.fill(ipadKey, (byte) 0x36);
        Arrays.fill(opadKey, (byte) 0x5C);
        // A key shorter than a block XORs only its own bytes, leaving the rest of each pad as if
        // the key were padded with zeros.
        ByteUtils.xorBytes(ipadKey, 0, key.length, key);
        ByteUtils.xorBytes(opadKey, 0, key.length, key);
        SecureWipe.wipe(d);
    }

    /**
     * scratch is shared, so an instance handles one digest at a time.
     */
    private byte[] hashWithKey(byte[] pad, byte[] data, int off, int len, byte[] dst) {
        // HMAC inner/outer hash with padded key ^ pad
        if(scratch == null || scratch.length < blockSize + len) scratch = new byte[blockSize + len];
        else Arrays.fill(scratch, (byte) 0); // zero before reuse
        // Copy padded key
        System.arraycopy(pad, 0, scratch, 0, blockSize);
        // Copy data block
        System.arraycopy(data, off, scratch, blockSize, len);
        return engine.digest(scratch, 0, blockSize + len, dst);
    }

    /**
     * The outer pass copies inner into scratch before hashing, so inner can also be its
     * destination.
     */
    @Override
    public byte[] digest(byte[] data, int off, int len, byte[] dst) {
        // Inner hash
        byte[] inner = hashWithKey(ipadKey, data, off, len, dst);
        // Outer hash (final result)
        return hashWithKey(opadKey, inner, 0, inner.length, inner);
    }

    @Override
    public int getBlockSize() {
        return blockSize;
    }

    @Override
    public void close() {
        // Wipe padded keys
        SecureWipe.wipe(ipadKey);
        SecureWipe.wipe(opadKey);
        // Close the inner engine
        SecureWipe.closeQuietly(engine);
    }
}
