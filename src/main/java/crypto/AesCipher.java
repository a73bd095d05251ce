/*
 * Implements AES on a single 16-byte block in place, with S-boxes and round constants built at
 * class load from GaloisField arithmetic. expandKey produces the round-key schedule; encryptBlocks
 * walks it forward and decryptBlocks walks it backward. State bytes are column-major, so index 4c
 * + r is row r of column c.
 */
package crypto;

import java.util.Arrays;

public class AesCipher {
	// Source indices for ShiftRows, (5 * i) mod 16
	// 0: 0  5 10 15
	// 1: 4  9 14  3
	// 2: 8 13  2  7
	// 3:12  1  6 11
	public static final byte[] SHIFT_FORWARD = new byte[16];
	// Source indices for inverse ShiftRows, (-3 * i) mod 16
	// 0: 0 13 10  7
	// 1: 4  1 14 11
	// 2: 8  5  2 15
	// 3:12  9  6  3
	public static final byte[] SHIFT_INVERSE = new byte[16];

	static {
		// Adding 5 or subtracting 3 and then masking with 0xf reduces modulo 16, negatives
		// included: SHIFT_INVERSE[1] is -3 & 0xf = 13.
		for (int i = 0, forward = 0, inverse = 0; i<16; i++, forward += 5, inverse -= 3) {
			SHIFT_FORWARD[i] = (byte) (forward&0xf);
			SHIFT_INVERSE[i] = (byte) (inverse&0xf);
		}
	}

	public static final byte[] SBOX;
	public static final byte[] INV_SBOX;
	public static final byte[] RCON;
	static {
		byte[] sBox = new byte[256];
		byte[] invSBox = new byte[256];
		byte[] rcon = new byte[15];
		for (int i = 0; i<256; i++) {
			sBox[i] = (byte) computeSBox(i);
			// The inverse can be filled at the forward output because the S-box is a permutation;
			// &0xFF turns the signed byte into an index.
			invSBox[sBox[i]&0xFF] = (byte) i;
		}
		rcon[0] = 1;
		rcon[1] = 2;
		byte rc = 2;
		for (int i = 2; i<15; i++) rcon[i] = rc = GaloisField.gfMultiply(rc, 2);
		SBOX = sBox;
		INV_SBOX = invSBox;
		RCON = rcon;
	}

	static int computeSBox(int a) {
		// Start with multiplicative inverse
		int b = GaloisField.gfInverse(a);
		// Rotations by 1 to 4 bits, folded from the nibble-swapped value
		int c = (b&0xFF)<<4 | (b&0xFF)>>4;
		c ^= c>>2;
		c ^= c>>1;
		// Add 0b01100011
		return (b ^ c ^ 0b01100011) & 0xFF;
	}

	/**
	 * Each column is copied to locals before it is overwritten, so the update works in place;
	 * xtime(x)^x supplies the factor 3.
	 */
	public static void mixColumns(byte[] block) {
		for (int i = 0, position = 0; i<16; ) {
			byte a = block[position++],
					b = block[position++],
					c = block[position++],
					d = block[position++];
			block[i++] = (byte) (b^c^d^GaloisField.xtime(a)^GaloisField.xtime(b));
			block[i++] = (byte) (a^c^d^GaloisField.xtime(b)^GaloisField.xtime(c));
			block[i++] = (byte) (a^b^d^GaloisField.xtime(c)^GaloisField.xtime(d));
			block[i++] = (byte) (a^b^c^GaloisField.xtime(d)^GaloisField.xtime(a));
		}
	}

	public static void invMixColumns(byte[] block) {
		for (int i = 0, position = 0; i<16; ) {
			byte a = block[position++], b = block[position++], c = block[position++], d = block[position++];
			block[i++] = (byte) (GaloisField.mulBy14(a)^GaloisField.mulBy11(b)^GaloisField.mulBy13(c)^GaloisField.mulBy9(d));
			block[i++] = (byte) (GaloisField.mulBy9(a)^GaloisField.mulBy14(b)^GaloisField.mulBy11(c)^GaloisField.mulBy13(d));
			block[i++] = (byte) (GaloisField.mulBy13(a)^GaloisField.mulBy9(b)^GaloisField.mulBy14(c)^GaloisField.mulBy11(d));
			block[i++] = (byte) (GaloisField.mulBy11(a)^GaloisField.mulBy13(b)^GaloisField.mulBy9(c)^GaloisField.mulBy14(d));
		}
	}

	/**
	 * Round keys are taken from the end of the schedule backward: for 176 bytes end is 10, the
	 * first XOR reads offset 160, and the loop reads 144 down to 0.
	 */
	public static void decryptBlocks(byte[] expandedKey, byte[] data) {
		int keySize = expandedKey.length;
		if ((keySize&15) != 0) throw new IllegalArgumentException();
		if (data.length != 16) throw new IllegalArgumentException();
		int end = (keySize>>4)-1;
		keySize -= 16;
		ByteUtils.xorBytesOffset(data, 0, 16, expandedKey, keySize);
		for (int r = 1; r<=end; r++) {
			shiftRows(data, SHIFT_INVERSE);
			for (int i = 0; i<16; i++) data[i] = INV_SBOX[data[i]&0xff];
			keySize -= 16;
			ByteUtils.xorBytesOffset(data, 0, 16, expandedKey, keySize);
			if (r != end) invMixColumns(data);
		}
	}

	public static void encryptBlocks(byte[] expandedKey, byte[] data) {
		int keySize = expandedKey.length;
		if ((keySize&15) != 0) throw new IllegalArgumentException();
		if (data.length != 16) throw new IllegalArgumentException();
		int end = (keySize>>4)-1, p = 0;
		for (int r = 1; r<=end; r++) {
			ByteUtils.xorBytesOffset(data, 0, 16, expandedKey, p);
			p += 16;
			for (int i = 0; i<16; i++) data[i] = SBOX[data[i]&0xff];
			shiftRows(data, SHIFT_FORWARD);
			if (r != end) mixColumns(data);
		}
		ByteUtils.xorBytesOffset(data, 0, 16, expandedKey, p);
	}

	/**
	 * Only rows 1 to 3 move, since both tables map 0, 4, 8 and 12 to themselves. A row's four
	 * bytes are all read before any is written because their sources lie in that same row.
	 */
	public static void shiftRows(byte[] data, byte[] shift) {
		for (int i = 1, j = 5, k = 9, l = 13; i<4; ) {
			byte a = data[shift[i]], b = data[shift[j]], c = data[shift[k]], d = data[shift[l]];
			data[i++] = a;
			data[j++] = b;
			data[k++] = c;
			data[l++] = d;
		}
	}

	/**
	 * Yields (Nk + 7) * 16 bytes for Nk key words, so a 16-byte key gives 176. The key length must
	 * be a multiple of 4 bytes.
	 */
	public static byte[] expandKey(byte[] key) {
		int keySize = key.length;
		if ((keySize&3) != 0) throw new IllegalArgumentException();
		keySize >>= 2; // key word count
		int totalKeySize = ((keySize+6+1)<<4);
		byte[] res = Arrays.copyOf(key, totalKeySize);
		int p = key.length;
		while (p<totalKeySize) {
			int k = p >> 2;

			int position = p-4;
			byte t0 = res[position++], t1 = res[position++], t2 = res[position++], t3 = res[position];

			// The first word of each Nk-word group is rotated, substituted and XORed with
			// RCON[k/Nk - 1]. With more than 6 key words, the word at group offset 4 is only
			// substituted. Either way the result is then XORed with the word Nk places back.
			int t = k%keySize;
			if (t == 0) {
				byte t4 = SBOX[t1&0xff];
				t1 = SBOX[t2&0xff];
				t2 = SBOX[t3&0xff];
				t3 = SBOX[t0&0xff];
				t0 = (byte) (t4^RCON[k/keySize-1]);
			} else if (keySize>6 && t == 4) {
				t0 = SBOX[t0&0xff];
				t1 = SBOX[t1&0xff];
				t2 = SBOX[t2&0xff];
				t3 = SBOX[t3&0xff];
			}
			position = p - (keySize<<2);
			res[p++] = (byte) (res[position++]^t0);
			res[p++] = (byte) (res[position++]^t1);
			res[p++] = (byte) (res[position++]^t2);
			res[p++] = (byte) (res[position]^t3);
		}
		return res;
	}
}
