package com.briredex.cloudpay.async;

/**
 * An engine that does compression and decompression of byte arrays
 */
public interface Compressor {

    /**
     * Compress data
     */
    byte[] compress(byte[] input);

    /**
     * Uncompress data
     */
    byte[] uncompress(byte[] compressed);
}
