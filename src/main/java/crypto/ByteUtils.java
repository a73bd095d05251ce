/*
 * Big- and little-endian helpers that pack integers into byte arrays and read them back, plus
 * counter increments and XOR. A second set writes bytes into int arrays that treat each int as
 * four big-endian bytes, so byte n sits in word n>>2 at shift (3 - (n&3)) * 8.
 */
package crypto;

public class ByteUtils {
	/**
	 * For n from 0 to 99, TENS[n] holds n / 10 and UNITS[n] holds n % 10.
	 */
	private static final byte[] TENS = new byte[100], UNITS = new byte[100];

	static {
		for (int i = 0; i<10; i++) {
			int j = i*10;
			for (int k = 0; k<10; k++) {
				TENS[j+k] = (byte) i;
				UNITS[j+k] = (byte) k;
			}
		}
	}

	public static int readBigEndian(byte[] buffer, int off, int c) {
		int v = 0;
		for (int i = 0; i<c; i++, off++) v = (v<<8) | (buffer[off]&0xff);
		return v;
	}

	public static void incrementCounter(byte[] iv) {
		incrementLast(iv, iv.length);
	}

	/**
	 * Treats the last size bytes as a big-endian counter. Bytes are incremented from the end,
	 * stopping at the first one that does not wrap to 0, so {0x01, 0xFF} becomes {0x02, 0x00}. An
	 * all-0xFF range wraps to zeros without touching earlier bytes.
	 */
	private static void incrementLast(byte[] iv, int size) {
		int p = iv.length-1, limit = iv.length-size;
		while (p >= limit) if (++iv[p--] != 0) return;
	}

	public static void writeIntBE(byte[] my, int pos, int data, int len) {
		for (int i = pos+len-1; i >= pos; i--) {
			my[i] = (byte) data;
			data >>>= 8;
		}
	}

	public static void xorBytes(byte[] block, int start, int end, byte[] other) {xorBytesOffset(block, start, end, other, 0);}

	/**
	 * end is used as a byte count, not an end index: end bytes from block[start] are XORed with
	 * other from offset onward.
	 */
	public static void xorBytesOffset(byte[] block, int start, int end, byte[] other, int offset) {
		for (; end-- > 0; offset++) {
			byte b = block[start];
			block[start] = (byte) (other[offset]^b);
			start++;
		}
	}

	public static void writeLongBE(byte[] my, int pos, long data) {
		my[pos++] = (byte) (data>>>56);
		my[pos++] = (byte) (data>>>48);
		my[pos++] = (byte) (data>>>40);
		my[pos++] = (byte) (data>>>32);
		my[pos++] = (byte) (data>>>24);
		my[pos++] = (byte) (data>>>16);
		my[pos++] = (byte) (data>>>8);
		my[pos] = (byte) data;
	}

	public static void writeChars(byte[] my, int pos, char... chars) {
		if (chars == null) return;
		for (char c : chars) {
			my[pos++] = (byte) c;
		}
	}

	/**
	 * Copies len bytes into the word view starting at byte wOff and keeps neighbouring bytes. A
	 * head shorter than a word can hold only 1 or 2 bytes, hence the two masks: wOff 5 and len 1
	 * give skip 3 and shift 16, replacing bits 16 to 23 of w[1]. The tail step keeps the word's
	 * low bytes and places the remaining bytes at the top.
	 */
	static void copyBytesToWords(byte[] b, int bOff, int[] w, int wOff, int len) {
		if (len == 0) return;

		int i = wOff>>2;
		int skip = 4-(wOff&3);
		if (skip<4) {
			if (len<skip) {
				int data = readBigEndian(b, bOff, len);
				int shift = (skip-len)<<3;
				w[i] &= ~((len == 1 ? 0xFF : 0xFFFF)<<shift);
				w[i] |= data<<shift;
				return;
			}
			w[i] &= 0xFFFFFFFF<<(skip<<3);
			w[i] |= readBigEndian(b, bOff, skip);
			bOff += skip;
			len -= skip;
			i++;
		}

		while (len > 0) {
			if (len<4) {
				w[i] &= 0xFFFFFFFF>>>(len<<3);
				w[i] |= readBigEndian(b, bOff, len)<<((4-len)<<3);
				break;
			}
			w[i] = readInt(b, bOff);
			bOff += 4;
			len -= 4;
			i++;
		}
	}

	/**
	 * Zeroes byte positions p up to end, exclusive, in the same word view, following the head,
	 * full-word and tail steps of copyBytesToWords.
	 */
	static void clearBits(int[] v, int p, int end) {
		int len = end-p;
		if (len == 0) return;

		int i = p>>2;
		int l = 4-(p&3);
		if (l<4) {
			if (len<l) {
				v[i] &= ~((len == 1 ? 0xFF : 0xFFFF)<<((l-len)<<3));
				return;
			}
			v[i] &= 0xFFFFFFFF<<(l<<3);
			len -= l;
			i++;
		}

		while (len >= 4) {
			v[i] = 0;
			len -= 4;
			i++;
		}
		if (len > 0) v[i] &= 0xFFFFFFFF>>>(len<<3);
	}

	/**
	 * Keeps the low len bytes of res in big-endian order; for len above 4 the leading bytes stay
	 * zero. With len 2 and 0x12345678 the result is {0x56, 0x78}.
	 */
	public static byte[] intToBytesLen(int res, int len) {
		byte[] out = new byte[len];
		int bi = Math.max(0, out.length-4);
		switch (out.length) {
			default:
			case 4:
				out[bi++] = (byte) (res>>24);
			case 3:
				out[bi++] = (byte) (res>>16);
			case 2:
				out[bi++] = (byte) (res>>8);
			case 1:
				out[bi++] = (byte) res;
			case 0:
				break;
		}
		return out;
	}

	public static byte[] longToBytes(long v) {
		byte[] out = new byte[Long.BYTES];
		writeLongBE(out, 0, v);
		return out;
	}

	public static byte[] longToBytesLen(long v, int s) {
		byte[] out = new byte[s];
		int bi = Math.max(0, out.length-8);
		switch (out.length) {
			default:
			case 8:
				out[bi++] = (byte) (v>>56);
			case 7:
				out[bi++] = (byte) (v>>48);
			case 6:
				out[bi++] = (byte) (v>>40);
			case 5:
				out[bi++] = (byte) (v>>32);
			case 4:
				out[bi++] = (byte) (v>>24);
			case 3:
				out[bi++] = (byte) (v>>16);
			case 2:
				out[bi++] = (byte) (v>>8);
			case 1:
				out[bi] = (byte) v;
			case 0:
				break;
		}
		return out;
	}

	public static byte[] charsToBytes(char... chars) {
		if (chars == null) return null;
		byte[] passwordBytes = new byte[chars.length];
		writeChars(passwordBytes, 0, chars);
		return passwordBytes;
	}

	public static int readInt(byte[] iv, int p) {
		return (iv[p]&0xff)<<24 | (iv[p+1]&0xff)<<16 | (iv[p+2]&0xff)<<8 | (iv[p+3]&0xff);
	}

	/**
	 * Reads bits starting at bit pos, most significant bit first, and returns them right-aligned.
	 * For byte 0b10110100, pos 2 and bits 3: mask 0x3F gives 0b110100, over is 3, so the result is
	 * 0b110, or 6.
	 */
	public static int readBits(byte[] bytes, int pos, int bits) {
		int blen = pos&7;
		int b = 8-blen;
		int mask = 0xff>>blen;
		int out = 0;
		while (true) {
			int v = bytes[pos>>3]&mask;
			int over = b-bits;
			if (over>=0) return out<<bits | v>>over;
			pos += b;
			bits -= b;
			out = out<<b | v;
			b = 8;
			mask = 0xff;
		}
	}

	public static void incrementCounter32(byte[] iv) {
		incrementLast(iv, 4);
	}

	public static void writeLongLE(byte[] my, int pos, long data) {
		my[pos++] = (byte) data;
		my[pos++] = (byte) (data>>>8);
		my[pos++] = (byte) (data>>>16);
		my[pos++] = (byte) (data>>>24);
		my[pos++] = (byte) (data>>>32);
		my[pos++] = (byte) (data>>>40);
		my[pos++] = (byte) (data>>>48);
		my[pos] = (byte) (data>>>56);
	}

	static void writeByteToWord(int[] w, int i, int b) {
		int bi = i>>2;
		int shift = ((~i)&3)<<3;
		w[bi] &= ~(0xFF<<shift);
		w[bi] |= (b&0xFF)<<shift;
	}

	public static String bytesToString(byte[] in) {return in == null ? null : HexCodec.bytesToHex(in, 0, in.length);}

	/**
	 * Bytes past the array end, or a null array, read as zero low bytes: {0x12, 0x34} read at 0
	 * gives 0x12340000.
	 */
	public static int readIntPadded(byte[] bufferNonce, int p) {
		int nextValue = 0;
		if (bufferNonce != null) {
			for (int i = 0, j = 24; i<4 && p<bufferNonce.length; i++, j -= 8) {
				int v = bufferNonce[p++]&0xff;
				nextValue |= v<<j;
			}
		}
		return nextValue;
	}

	/**
	 * The first byte always lands in the top byte, so reading fewer than 8 bytes leaves the value
	 * left-aligned: s 2 over {0x01, 0x02} gives 0x0102000000000000.
	 */
	public static long readLongBE(byte[] iv, int p, int s) {
		long nextValue = 0;
		if (iv != null) {
			for (int i = 0, j = 56; i<s && i<8 && p<iv.length; i++, j -= 8) {
				long v = iv[p++]&0xffL;
				nextValue |= v<<j;
			}
		}
		return nextValue;
	}

	public static long readLong(byte[] iv, int p) {
		return (iv[p++]&0xffL)<<56 | (iv[p++]&0xffL)<<48 | (iv[p++]&0xffL)<<40 | (iv[p++]&0xffL)<<32 | (iv[p++]&0xffL)<<24 | (iv[p++]&0xffL)<<16 | (iv[p++]&0xffL)<<8 | (iv[p]&0xffL);
	}

	public static void writeInt(byte[] my, int pos, int data) {
		my[pos++] = (byte) (data>>24);
		my[pos++] = (byte) (data>>16);
		my[pos++] = (byte) (data>>8);
		my[pos] = (byte) data;
	}

	public static long readLongFixed(byte[] temp, int off) {
		return readLongBE(temp, off, 8);
	}

	/**
	 * Stops at the array end, dropping the low-order bytes that do not fit.
	 */
	public static void writeIntTruncated(byte[] my, int p, int res) {
		int i = 0, j = 24;
		for (; i<4 && p<my.length; i++, j -= 8, p++) my[p] = (byte) (res>>j);
	}

	public static int readShort(byte[] header, int p) {
		return (header[p++]&0xff)<<8 | (header[p]&0xff);
	}

	public static void writeShort(byte[] a, int p, int v) {
		a[p++] = (byte) (v>>8);
		a[p] = (byte) v;
	}
}
