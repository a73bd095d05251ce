/*
 * Runs block modes over an abstract 16-byte block cipher. Subclasses supply encryptBlock and
 * decryptBlock, and the factory methods wrap the cipher in an Engine for ECB, CBC, a
 * counter-driven mode named cfb, or GCM. An Engine holds only mode parameters such as IV, nonce
 * and AAD. Each operation builds a fresh BlockWorker that owns the chaining state and two scratch
 * blocks. update runs processBlock, which is the decrypting direction for ECB, CBC and GCM, and
 * finish runs finishBlock, the encrypting direction; Padding decides how input is cut into blocks
 * and how the last block is completed.
 */
package crypto;

import java.security.MessageDigest;
import java.util.Arrays;

public abstract class BlockCipher implements Crypter, CloseableResource {
  public abstract void encryptBlock(byte[] in, byte[] out);

  @Override
  public final byte[] encrypt(byte[] in) {
    var out = new byte[16];
    encryptBlock(in, out);
    return out;
  }

  public abstract void decryptBlock(byte[] in, byte[] out);

  @Override
  public final byte[] decrypt(byte[] in) {
    var out = new byte[16];
    decryptBlock(in, out);
    return out;
  }

  /* ---------------------------------------------------------------- */
  // Predefined streaming modes

  public Engine forMode(int mode) {
    // Only bits 4–7 of mode pick the engine, so 0x21 & 0xf0 = 32 gives cfb(). The low nibble is
    // left for Padding.forCode, and any other high nibble throws.
    return switch (mode & 0xf0) {
      case 0 -> ecb();
      case 16 -> cbc();
      case 32 -> cfb();
      case 48 -> ctr();
      default -> throw new IllegalArgumentException();
    };
  }

  public final Engine ctr() {
    // This resolves to GCM: ctrWithIv(null) reaches gcm(0, null), so the stream has a derived
    // counter block, no AAD and a 16-byte tag.
    return ctrWithIv(null);
  }

  public final Engine ctrWithIv(byte[] iv) {
    return gcmWithNonce(iv, null);
  }

  public final Engine ecb() {
    return new EcbEngine(this, this);
  }

  public final Engine cbc() {
    return cbcWithIv(null);
  }

  public final Engine cbcWithIv(byte[] iv) {
    // A null IV is accepted and becomes all zeros when each worker is created; any length other
    // than 16 throws.
    if (iv == null || iv.length == 16) {
      return new CbcEngine(this, iv, this);
    }
    throw new IllegalLengthException();
  }

  public final Engine cfb() {
    return cfbWithIv(null);
  }

  public final Engine cfbWithIv(byte[] iv) {
    if (iv == null || iv.length == 16) {
      return new CfbEngine(this, iv, this);
    }
    throw new IllegalLengthException();
  }

  public final Engine gcm(int nonceLength, byte[] aad) {
    // No nonce bytes are taken here, because CounterBlockSource derives the initial counter block
    // as if the nonce were nonceLength zero bytes.
    return new GcmEngine(new CounterBlockSource(nonceLength), aad);
  }

  public final Engine gcmWithNonce(byte[] nonce, byte[] aad) {
    return nonce == null ? gcm(0, aad) : new GcmEngine(new IvSource(nonce), aad);
  }

  public abstract class Engine implements CloseableResource {
    abstract Engine withIv(byte[] iv);

    abstract BlockWorker newWorker(Padding padding);

    public ExtendableDigest stream() {
      return newStream(Padding.NONE);
    }

    public ExtendableDigest newStream(Padding padding) {
      // Each method below opens its own worker and closes it afterwards, so no chaining state
      // carries between calls. Every call restarts from the engine's IV, and a GCM tag covers only
      // that call's data.
      return new ExtendableDigest() {
        @Override
        public byte[] digestWith(byte[] in) {
          try (var crypter = newWorker(padding)) {
            return crypter.finish(in, 0, in.length);
          }
        }

        @Override
        public byte[] output(byte[] in) {
          try (var crypter = newWorker(padding)) {
            // This is the updating (decrypting) direction; under a padding other than NONE the
            // input must be whole blocks, and padding is stripped from the last one.
            return crypter.update(in, 0, in.length);
          }
        }

        @Override
        public ExtendableDigest absorb(byte[] salt) {
          return Engine.this.withIv(salt).newStream(padding);
        }

        @Override
        public void close() {
          Engine.this.close();
        }
      };
    }

    @Override
    public void close() {
      BlockCipher.this.close();
    }
  }

  static abstract class BlockWorker implements CloseableResource {
    final byte[] inBlock = new byte[16], outBlock = new byte[16];
    final Padding padding;

    /**
     * A null padding counts as NONE, which is how the GCM worker gets unpadded handling.
     */
    BlockWorker(Padding padding) {
      if (padding == null) {
        padding = Padding.NONE;
      }
      this.padding = padding;
    }

    /**
     * paddingStart is the count of real bytes in inBlock: 16, or fewer for a short last block
     * under NONE, with zero fill after them.
     */
    abstract void processBlock(int paddingStart);

    int updateInto(byte[] in, int inOfs, int inLen, byte[] out, int outOfs) {
      if (padding != Padding.NONE && (inLen & 15) != 0) {
        throw new BadParameterException();
      }
      try {
        var outLen0 = out.length - outOfs;
        var done = 0;
        for (var blockLen = 16; done < inLen; ) {
          var remLen = inLen - done;
          padding.fill(in, inOfs + done, remLen, inBlock);
          processBlock(Math.min(16, remLen));
          // A block that ends before the end of the output space is copied whole. The block that
          // reaches or passes that end takes the else branch and returns.
          if (blockLen < outLen0) {
            System.arraycopy(outBlock, 0, out, done + outOfs, 16);
            done = blockLen;
            blockLen += 16;
          } else {
            var outRem = outLen0 - done;
            // the final block of the input is cut back to its unpadded length
            if (blockLen == inLen) {
              // With PKCS7, 32 bytes in and 32 bytes of space, the second block ends at 32 =
              // inLen; its last four bytes are 0x04, so unpaddedLength gives 12 and 16 + 12 = 28
              // is returned. If out has more room than inLen, the loop ends instead and returns
              // inLen.
              var padLen = padding.unpaddedLength(outBlock);
              if (padLen < outRem) {
                outRem = padLen;
              }
            }
            System.arraycopy(outBlock, 0, out, outOfs + done, outRem);
            return done + outRem;
          }
        }
      } finally {
        wipe();
      }
      return inLen;
    }

    byte[] update(byte[] in, int inOfs, int inLen) {
      // The buffer is sized to inLen, the most updateInto can return. A shorter result, with
      // padding stripped or a GCM tag removed, is copied out and the full buffer wiped.
      var out1 = new byte[inLen];
      var len = updateInto(in, inOfs, inLen, out1, 0);
      if (inLen == len) {
        return out1;
      }
      try {
        return Arrays.copyOf(out1, len);
      } finally {
        SecureWipe.wipe(out1);
      }
    }

    abstract void finishBlock(int paddingStart);

    int finishInto(byte[] in, int inOfs, int inLen, byte[] out, int outOfs) {
      int done = 0, outLen = 0;
      try {
        for (; ; ) {
          // pad returns the bytes to emit for this step, or 0 to stop. NONE stops once no input
          // remains, while PKCS7 and ISO7816 return 16 until remLen goes negative. For example,
          // PKCS7 with 20 bytes emits 16 bytes, then 4 data bytes plus twelve 0x0C bytes, then
          // remLen -12 stops the loop, for 32 in all.
          var remLen = padding.pad(in, inOfs + done, inLen - done, inBlock);
          if (remLen == 0) {
            return outLen;
          }
          finishBlock(remLen);
          // Output offsets follow input offsets because each step advances done by 16.
          padding.padTail(outBlock, out, outOfs + done);
          outLen += remLen;
          done += 16;
        }
      } finally {
        wipe();
      }
    }

    byte[] finish(byte[] in, int inOfs, int inLen) {
      var out = new byte[paddedLength(inLen)];
      finishInto(in, inOfs, inLen, out, 0);
      return out;
    }

    int paddedLength(int inLen) {
      return inLen + padding.blockPadCount(inLen);
    }

    void wipe() {
      SecureWipe.wipe(inBlock);
      SecureWipe.wipe(outBlock);
    }
  }

  /* ---------------------------------------------------------------- */

  private class CbcEngine extends Engine {
    final BlockCipher outer;
    final byte[] iv;
    final BlockCipher cipher;

    private CbcEngine(BlockCipher outer, byte[] iv, BlockCipher cipher) {
      this.outer = outer;
      this.iv = iv;
      this.cipher = cipher;
    }

    @Override
    BlockWorker newWorker(Padding padding) {
      return new CbcWorker(this, padding);
    }

    @Override
    public Engine withIv(byte[] iv) {
      return outer.cbcWithIv(iv);
    }
  }

  static class CbcWorker extends BlockWorker {
    final CbcEngine engine;
    /**
     * Per-worker chaining value: it starts as a copy of the engine's IV, or zeros, so the engine's
     * array is never modified.
     */
    byte[] iv;

    CbcWorker(CbcEngine engine, Padding padding) {
      super(padding);
      this.engine = engine;
      var iv = engine.iv;
      this.iv = iv == null ? new byte[16] : Arrays.copyOf(iv, 16);
    }

    @Override
    public void processBlock(int paddingStart) {
      // The decrypted block is XORed with the previous ciphertext. The current ciphertext is saved
      // into iv only afterwards, because iv is still needed for this block.
      engine.cipher.decryptBlock(inBlock, outBlock);
      ByteUtils.xorBytes(outBlock, 0, paddingStart, iv);
      System.arraycopy(inBlock, 0, iv, 0, paddingStart);
    }

    @Override
    public void finishBlock(int paddingStart) {
      // The plaintext XORed with iv is encrypted straight into iv, so iv already holds the next
      // chaining value before outBlock gets its copy.
      ByteUtils.xorBytes(inBlock, 0, paddingStart, iv);
      engine.cipher.encryptBlock(inBlock, iv);
      System.arraycopy(iv, 0, outBlock, 0, paddingStart);
    }

    public void close() {
      SecureWipe.wipe(iv);
    }
  }

  /* ---------------------------------------------------------------- */

  private class CfbEngine extends Engine {
    final BlockCipher outer;
    final byte[] iv;
    final BlockCipher cipher;

    CfbEngine(BlockCipher outer, byte[] iv, BlockCipher cipher) {
      this.outer = outer;
      this.iv = iv;
      this.cipher = cipher;
    }

    @Override
    BlockWorker newWorker(Padding padding) {
      return new CfbWorker(this, padding);
    }

    @Override
    Engine withIv(byte[] iv) {
      return outer.cfbWithIv(iv);
    }
  }

  static class CfbWorker extends BlockWorker {
    final CfbEngine engine;
    /**
     * Counter register: each block encrypts iv into a keystream block and then increments iv, so
     * data never feeds back and both directions match.
     */
    byte[] iv;

    CfbWorker(CfbEngine engine, Padding padding) {
      super(padding);
      this.engine = engine;
      var iv = engine.iv;
      this.iv = iv == null ? new byte[16] : Arrays.copyOf(iv, 16);
    }

    @Override
    public void processBlock(int paddingStart) {
      finishBlock(paddingStart);
    }

    @Override
    public void finishBlock(int paddingStart) {
      engine.cipher.encryptBlock(iv, outBlock);
      ByteUtils.incrementCounter(iv);
      ByteUtils.xorBytes(outBlock, 0, paddingStart, inBlock);
    }

    public void close() {
      SecureWipe.wipe(iv);
    }
  }

  /* ---------------------------------------------------------------- */

  private class GcmEngine extends Engine {
    final CounterSource source;
    final byte[] aad;

    public GcmEngine(CounterSource source, byte[] aad) {
      this.source = source;
      this.aad = aad;
    }

    @Override
    Engine withIv(byte[] iv) {
      return gcmWithNonce(iv, aad);
    }

    @Override
    BlockWorker newWorker(Padding padding) {
      if (padding != null && padding != Padding.NONE) {
        throw new UnsupportedOperationException();
      }
      var cipher = BlockCipher.this;
      var hKey = new byte[16];
      cipher.encryptBlock(hKey, hKey);
      var gmac = new GhashMac(hKey);
      var ghash = gmac.new GhashState();
      // zeroBlock is the initial counter block, kept for masking the tag. Data blocks use counter
      // values from zeroBlock advanced by incrementCounter32.
      var zeroBlock = source.derive(gmac);
      var counter = zeroBlock.clone();
      ByteUtils.incrementCounter32(counter);
      if (aad != null) {
        ghash.absorb(aad, 0, aad.length);
      }

      return new BlockWorker(null) {
        @Override
        public void processBlock(int paddingStart) {
          cipher.encryptBlock(counter, outBlock);
          ByteUtils.incrementCounter32(counter);
          ByteUtils.xorBytes(outBlock, 0, paddingStart, inBlock);
          // The decrypting direction hashes inBlock, the ciphertext, just as finishBlock hashes
          // the fresh ciphertext in outBlock.
          ghash.absorb(inBlock, 0, paddingStart);
        }

        @Override
        public void finishBlock(int paddingStart) {
          cipher.encryptBlock(counter, outBlock);
          ByteUtils.incrementCounter32(counter);
          ByteUtils.xorBytes(outBlock, 0, paddingStart, inBlock);
          ghash.absorb(outBlock, 0, paddingStart);
        }

        @Override
        public int updateInto(byte[] in, int inOfs, int inLen, byte[] out, int outOfs) {
          // the last 16 bytes of the input are the authentication tag
          var tagOfs = inLen - 16;
          inLen = super.updateInto(in, inOfs, tagOfs, out, outOfs);
          System.arraycopy(in, inOfs + tagOfs, inBlock, 0, 16);
          appendTag(tagOfs, outBlock, 0);
          // Compares the received tag (inBlock) with the tag computed over AAD and ciphertext
          // (outBlock). On mismatch the plaintext already written is zeroed before throwing.
          if (!MessageDigest.isEqual(inBlock, outBlock)) {
            Arrays.fill(out, outOfs, outOfs + tagOfs, (byte) 0);
            throw new CodecException(257);
          }
          return inLen;
        }

        @Override
        public int finishInto(byte[] in, int inOfs, int inLen, byte[] out, int outOfs) {
          var len = super.finishInto(in, inOfs, inLen, out, outOfs);
          appendTag(inLen, out, outOfs + len);
          return len + 16;
        }

        @Override
        int paddedLength(int inLen) {
          return super.paddedLength(inLen) + 16;
        }

        void appendTag(int dataLen, byte[] tag, int tagOfs) {
          // The final GHASH block carries the AAD and data lengths in bits, so 20 AAD bytes and 32
          // data bytes give 160 and 256.
          ghash.absorbWords(aad == null ? 0L : aad.length << 3, dataLen << 3);
          ghash.writeBlock(tag, tagOfs);
          // The tag mask is the encryption of the initial counter block. A clone is encrypted so
          // zeroBlock stays intact, and the clone is wiped afterwards.
          var rndMask = zeroBlock.clone();
          try {
            cipher.encryptBlock(rndMask, rndMask);
            ByteUtils.xorBytes(tag, tagOfs, 16, rndMask);
          } finally {
            SecureWipe.wipe(rndMask);
          }
        }

        @Override
        public void close() {
          ghash.close();
          gmac.close();
          SecureWipe.wipe(zeroBlock);
          SecureWipe.wipe(counter);
        }
      };
    }
  }

  private static class CounterBlockSource implements CounterSource {
    final int length;

    CounterBlockSource(int length) {
      this.length = length;
    }

    @Override
    public byte[] derive(GhashMac gmac) {
      // A 12-byte length uses twelve zero bytes followed by the 32-bit counter 1.
      if (length == 12) {
        var zeros = new byte[16];
        zeros[15] = 1;
        return zeros;
      }
      try (var ghash = gmac.new GhashState()) {
        // One zero block is hashed per started 16 bytes, so length 20 gives two, followed by the
        // bit length 160.
        for (var rem = length; rem > 0; rem -= 16) {
          ghash.absorbWords(0, 0);
        }
        ghash.absorbWords(0, length << 3);
        return ghash.finish();
      }
    }
  }

  private static class IvSource implements CounterSource {
    final byte[] iv;

    IvSource(byte[] iv) {
      this.iv = iv;
    }

    @Override
    public byte[] derive(GhashMac ghash) {
      if (iv.length == 12) {
        var block = Arrays.copyOf(iv, 16);
        block[15] = 1;
        return block;
      }
      try (var state = ghash.new GhashState()) {
        state.absorb(iv, 0, iv.length);
        state.absorbWords(0, iv.length << 3);
        return state.finish();
      }
    }
  }

  private interface CounterSource {
    byte[] derive(GhashMac mac);
  }

  /* ---------------------------------------------------------------- */

  private class EcbEngine extends Engine {
    final BlockCipher source;

    EcbEngine(BlockCipher outer, BlockCipher source) {
      this.source = source;
    }

    @Override
    BlockWorker newWorker(Padding padding) {
      return new EcbWorker(this, padding);
    }

    @Override
    public Engine withIv(byte[] iv) {
      // ECB has no IV: null keeps this engine and anything else throws, so stream absorb fails for
      // a non-null salt.
      if (iv == null) {
        return this;
      }
      throw new UnsupportedOperationException();
    }
  }

  static class EcbWorker extends BlockWorker {
    final EcbEngine engine;

    EcbWorker(EcbEngine engine, Padding padding) {
      super(padding);
      this.engine = engine;
    }

    @Override
    public void processBlock(int paddingStart) {
      engine.source.decryptBlock(inBlock, outBlock);
    }

    @Override
    public void finishBlock(int paddingStart) {
      engine.source.encryptBlock(inBlock, outBlock);
    }

    public void close() {
    }
  }
}
