/*
 * Computes an MD5 hash on top of BlockDigest's word buffering. processBlock turns each 4-byte
 * group into a little-endian int in words, and at 16 words compress runs 64 steps and folds the
 * result into stateA to stateD. doFinal calls finish, which pads, lets processLength put the
 * 64-bit bit count in the last two words and compresses; it then writes the four state words out
 * little-endian and resets for reuse.
 */
package digest;

import common.Digest;

public class Md5Digest extends BlockDigest {
    /**
     * Number of words filled in the current 16-word block; compress sets it back to 0.
     */
    private int wordIndex;
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;
    /**
     * The block being assembled; slots not yet written stay zero because compress and reset clear
     * the array.
     */
    private int[] words;

    public Md5Digest() {
        this.words = new int[16];
        // words is allocated before reset, which clears it element by element.
        this.reset();
    }

    public Md5Digest(Md5Digest digest) {
        // super(digest) copies only BlockDigest's fields, since nothing here overrides its
        // copyFrom; words is still null at that point and is filled by the copyFrom below.
        super(digest);
        this.words = new int[16];
        this.copyFrom(digest);
    }

    public String getAlgorithmName() {
        return "MD5";
    }

    public int getDigestLength() {
        return 16;
    }

    protected void processBlock(byte[] input, int inOff) {
        // Little-endian: bytes 0x61, 0x62, 0x63, 0x80 at inOff give the word 0x80636261.
        this.words[this.wordIndex++] = input[inOff] & 255 | (input[inOff + 1] & 255) << 8 | (input[inOff + 2] & 255) << 16 | (input[inOff + 3] & 255) << 24;
        if (this.wordIndex == 16) {
            this.compress();
        }

    }

    protected void processLength(long length) {
        // With 15 words already filled, words 14 and 15 are not both free, so the current block is
        // compressed first and the length goes into a fresh, zeroed block.
        if (this.wordIndex > 14) {
            this.compress();
        }

        // Low 32 bits of the bit count go in word 14 and high 32 bits in word 15; a count of 24
        // bits gives 24 and 0.
        this.words[14] = (int) (length & -1L);
        this.words[15] = (int) (length >>> 32);
    }

    private void writeIntLE(int intValue, byte[] output, int outOff) {
        output[outOff] = (byte) intValue;
        output[outOff + 1] = (byte) (intValue >>> 8);
        output[outOff + 2] = (byte) (intValue >>> 16);
        output[outOff + 3] = (byte) (intValue >>> 24);
    }

    public int doFinal(byte[] output, int outOff) {
        // finish compresses the last block, so the state words hold the final hash before they are
        // written.
        this.finish();
        this.writeIntLE(this.stateA, output, outOff);
        this.writeIntLE(this.stateB, output, outOff + 4);
        this.writeIntLE(this.stateC, output, outOff + 8);
        this.writeIntLE(this.stateD, output, outOff + 12);
        // Reset after writing so the same instance can hash a new message; output must have 16
        // bytes free from outOff.
        this.reset();
        return 16;
    }

    public void reset() {
        super.reset();
        // Fixed starting values of the four state words; reset also clears the word buffer and
        // index.
        this.stateA = 1732584193;
        this.stateB = -271733879;
        this.stateC = -1732584194;
        this.stateD = 271733878;
        this.wordIndex = 0;

        for (int i = 0; i != this.words.length; ++i) {
            this.words[i] = 0;
        }

    }

    private int funcF(int word2, int word3, int word4) {
        // Bitwise select: each bit comes from word3 where word2 is 1 and from word4 where it is 0.
        return word2 & word3 | ~word2 & word4;
    }

    private int funcG(int word2, int word3, int word4) {
        // Bitwise select driven by word4: bits of word2 where word4 is 1, bits of word3 where it
        // is 0.
        return word2 & word4 | word3 & ~word4;
    }

    private int rotateLeft(int x, int n) {
        // Rotates x left by n bits, with the unsigned shift bringing the high bits round to the
        // bottom; compress uses n between 4 and 23.
        return x << n | x >>> 32 - n;
    }

    private int funcH(int word2, int word3, int word4) {
        return word2 ^ word3 ^ word4;
    }

    private int funcI(int word2, int word3, int word4) {
        return word3 ^ (word2 | ~word4);
    }

    protected void compress() {
        int a = this.stateA;
        int b = this.stateB;
        int c = this.stateC;
        int d = this.stateD;
        // Round 1: sixteen steps with funcF, reading words 0 to 15 in order and rotating by 7, 12,
        // 17, 22; each step adds one word and a fixed constant, rotates, and adds the neighbouring
        // register.
        a = this.rotateLeft(a + this.funcF(b, c, d) + this.words[0] + -680876936, 7) + b;
        d = this.rotateLeft(d + this.funcF(a, b, c) + this.words[1] + -389564586, 12) + a;
        c = this.rotateLeft(c + this.funcF(d, a, b) + this.words[2] + 606105819, 17) + d;
        b = this.rotateLeft(b + this.funcF(c, d, a) + this.words[3] + -1044525330, 22) + c;
        a = this.rotateLeft(a + this.funcF(b, c, d) + this.words[4] + -176418897, 7) + b;
        d = this.rotateLeft(d + this.funcF(a, b, c) + this.words[5] + 1200080426, 12) + a;
        c = this.rotateLeft(c + this.funcF(d, a, b) + this.words[6] + -1473231341, 17) + d;
        b = this.rotateLeft(b + this.funcF(c, d, a) + this.words[7] + -45705983, 22) + c;
        a = this.rotateLeft(a + this.funcF(b, c, d) + this.words[8] + 1770035416, 7) + b;
        d = this.rotateLeft(d + this.funcF(a, b, c) + this.words[9] + -1958414417, 12) + a;
        c = this.rotateLeft(c + this.funcF(d, a, b) + this.words[10] + -42063, 17) + d;
        b = this.rotateLeft(b + this.funcF(c, d, a) + this.words[11] + -1990404162, 22) + c;
        a = this.rotateLeft(a + this.funcF(b, c, d) + this.words[12] + 1804603682, 7) + b;
        d = this.rotateLeft(d + this.funcF(a, b, c) + this.words[13] + -40341101, 12) + a;
        c = this.rotateLeft(c + this.funcF(d, a, b) + this.words[14] + -1502002290, 17) + d;
        b = this.rotateLeft(b + this.funcF(c, d, a) + this.words[15] + 1236535329, 22) + c;
        // Round 2 uses funcG and rotations 5, 9, 14, 20, starting at word 1 and stepping by 5 mod
        // 16.
        a = this.rotateLeft(a + this.funcG(b, c, d) + this.words[1] + -165796510, 5) + b;
        d = this.rotateLeft(d + this.funcG(a, b, c) + this.words[6] + -1069501632, 9) + a;
        c = this.rotateLeft(c + this.funcG(d, a, b) + this.words[11] + 643717713, 14) + d;
        b = this.rotateLeft(b + this.funcG(c, d, a) + this.words[0] + -373897302, 20) + c;
        a = this.rotateLeft(a + this.funcG(b, c, d) + this.words[5] + -701558691, 5) + b;
        d = this.rotateLeft(d + this.funcG(a, b, c) + this.words[10] + 38016083, 9) + a;
        c = this.rotateLeft(c + this.funcG(d, a, b) + this.words[15] + -660478335, 14) + d;
        b = this.rotateLeft(b + this.funcG(c, d, a) + this.words[4] + -405537848, 20) + c;
        a = this.rotateLeft(a + this.funcG(b, c, d) + this.words[9] + 568446438, 5) + b;
        d = this.rotateLeft(d + this.funcG(a, b, c) + this.words[14] + -1019803690, 9) + a;
        c = this.rotateLeft(c + this.funcG(d, a, b) + this.words[3] + -187363961, 14) + d;
        b = this.rotateLeft(b + this.funcG(c, d, a) + this.words[8] + 1163531501, 20) + c;
        a = this.rotateLeft(a + this.funcG(b, c, d) + this.words[13] + -1444681467, 5) + b;
        d = this.rotateLeft(d + this.funcG(a, b, c) + this.words[2] + -51403784, 9) + a;
        c = this.rotateLeft(c + this.funcG(d, a, b) + this.words[7] + 1735328473, 14) + d;
        b = this.rotateLeft(b + this.funcG(c, d, a) + this.words[12] + -1926607734, 20) + c;
        // Round 3 uses funcH and rotations 4, 11, 16, 23, starting at word 5 and stepping by 3 mod
        // 16.
        a = this.rotateLeft(a + this.funcH(b, c, d) + this.words[5] + -378558, 4) + b;
        d = this.rotateLeft(d + this.funcH(a, b, c) + this.words[8] + -2022574463, 11) + a;
        c = this.rotateLeft(c + this.funcH(d, a, b) + this.words[11] + 1839030562, 16) + d;
        b = this.rotateLeft(b + this.funcH(c, d, a) + this.words[14] + -35309556, 23) + c;
        a = this.rotateLeft(a + this.funcH(b, c, d) + this.words[1] + -1530992060, 4) + b;
        d = this.rotateLeft(d + this.funcH(a, b, c) + this.words[4] + 1272893353, 11) + a;
        c = this.rotateLeft(c + this.funcH(d, a, b) + this.words[7] + -155497632, 16) + d;
        b = this.rotateLeft(b + this.funcH(c, d, a) + this.words[10] + -1094730640, 23) + c;
        a = this.rotateLeft(a + this.funcH(b, c, d) + this.words[13] + 681279174, 4) + b;
        d = this.rotateLeft(d + this.funcH(a, b, c) + this.words[0] + -358537222, 11) + a;
        c = this.rotateLeft(c + this.funcH(d, a, b) + this.words[3] + -722521979, 16) + d;
        b = this.rotateLeft(b + this.funcH(c, d, a) + this.words[6] + 76029189, 23) + c;
        a = this.rotateLeft(a + this.funcH(b, c, d) + this.words[9] + -640364487, 4) + b;
        d = this.rotateLeft(d + this.funcH(a, b, c) + this.words[12] + -421815835, 11) + a;
        c = this.rotateLeft(c + this.funcH(d, a, b) + this.words[15] + 530742520, 16) + d;
        b = this.rotateLeft(b + this.funcH(c, d, a) + this.words[2] + -995338651, 23) + c;
        // Round 4 uses funcI and rotations 6, 10, 15, 21, starting at word 0 and stepping by 7 mod
        // 16.
        a = this.rotateLeft(a + this.funcI(b, c, d) + this.words[0] + -198630844, 6) + b;
        d = this.rotateLeft(d + this.funcI(a, b, c) + this.words[7] + 1126891415, 10) + a;
        c = this.rotateLeft(c + this.funcI(d, a, b) + this.words[14] + -1416354905, 15) + d;
        b = this.rotateLeft(b + this.funcI(c, d, a) + this.words[5] + -57434055, 21) + c;
        a = this.rotateLeft(a + this.funcI(b, c, d) + this.words[12] + 1700485571, 6) + b;
        d = this.rotateLeft(d + this.funcI(a, b, c) + this.words[3] + -1894986606, 10) + a;
        c = this.rotateLeft(c + this.funcI(d, a, b) + this.words[10] + -1051523, 15) + d;
        b = this.rotateLeft(b + this.funcI(c, d, a) + this.words[1] + -2054922799, 21) + c;
        a = this.rotateLeft(a + this.funcI(b, c, d) + this.words[8] + 1873313359, 6) + b;
        d = this.rotateLeft(d + this.funcI(a, b, c) + this.words[15] + -30611744, 10) + a;
        c = this.rotateLeft(c + this.funcI(d, a, b) + this.words[6] + -1560198380, 15) + d;
        b = this.rotateLeft(b + this.funcI(c, d, a) + this.words[13] + 1309151649, 21) + c;
        a = this.rotateLeft(a + this.funcI(b, c, d) + this.words[4] + -145523070, 6) + b;
        d = this.rotateLeft(d + this.funcI(a, b, c) + this.words[11] + -1120210379, 10) + a;
        c = this.rotateLeft(c + this.funcI(d, a, b) + this.words[2] + 718787259, 15) + d;
        b = this.rotateLeft(b + this.funcI(c, d, a) + this.words[9] + -343485551, 21) + c;
        // The block's result is added to the running state, wrapping modulo 2^32 as int addition
        // does.
        this.stateA += a;
        this.stateB += b;
        this.stateC += c;
        this.stateD += d;
        // Clearing words keeps unused slots zero for the padding block that processLength builds.
        this.wordIndex = 0;

        for (int i = 0; i != this.words.length; ++i) {
            this.words[i] = 0;
        }

    }

    public void copyFrom(Digest digest) {
        // Throws ClassCastException if digest is not an Md5Digest.
        this.copyFrom((Md5Digest) digest);
    }

    private void copyFrom(Md5Digest md5Digest) {
        super.copyFrom(md5Digest);
        this.stateA = md5Digest.stateA;
        this.stateB = md5Digest.stateB;
        this.stateC = md5Digest.stateC;
        this.stateD = md5Digest.stateD;
        System.arraycopy(md5Digest.words, 0, this.words, 0, md5Digest.words.length);
        this.wordIndex = md5Digest.wordIndex;
    }

    /**
     * Returns an independent copy that continues from the current buffered input and state.
     */
    public Digest copy() {
        return new Md5Digest(this);
    }
}
