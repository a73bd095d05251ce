/*
 * Compresses byte arrays into a stream of literal and back-reference elements, and expands that
 * stream back. compress writes the input length as a seven-bit varint. It then scans with a hash
 * table of recent four-byte positions, passing literals to emitLiteral and matches to emitCopy.
 * decompress reads the same prefix, allocates exactly that many bytes and replays the elements.
 * Any malformed, truncated or wrong-sized input makes it return null rather than throw. The two
 * low tag bits of each element are the contract shared by both emitters and the decoder.
 */
package crypto;

import java.util.Arrays;

public final class BlockCodec {

    /**
     * Multiplier for the four-byte hash, computed once at class load from one RoundCipher block.
     * Only compress uses it, so changing it changes which matches are found but not the decodable
     * format.
     */
    private static final int hashMultiplier = (int) new RoundCipher(9067861694171945385L).encryptBlock(7674609051712851517L);

    /**
     * Little-endian read of four bytes; the top byte needs no mask because shifting by 24 pushes
     * its sign bits out of the int. Callers keep pos + 3 in range.
     */
    private static int readInt32(byte[] b, int pos) {
        return (b[pos] & 255) | ((b[pos + 1] & 255) << 8) | ((b[pos + 2] & 255) << 16) | (b[pos + 3] << 24);
    }

    public static byte[] compress(byte[] data) {
        if (data == null) return null;
        try (GrowableBuffer.WipingBuffer out = new GrowableBuffer.WipingBuffer(maxCompressedLength(data.length))) {
            byte[] out_buf = out.buffer;
            int inputLength = data.length;
            int remaining = inputLength;
            // uncompressed length as a varint prefix
            while (remaining >= (1 << 7)) {
                // Low seven bits go first with the high bit as a continuation flag, so 300 is
                // written as 0xAC then 0x02.
                out.writeByte(remaining | (1 << 7));
                remaining >>= 7;
            }
            out.writeByte(remaining);
            int op = out.position;
            // Four bytes or fewer cannot hold a four-byte match, so the input becomes a single
            // literal, or nothing after the zero length byte when it is empty.
            if (inputLength <= 4) {
                if (inputLength > 0) {
                    op = emitLiteral(data, 0, out_buf, op, data.length);
                }
                if (op != out_buf.length) {
                    return Arrays.copyOf(out_buf, op);
                }
                return out_buf;
            }
            // hash table grows with the input, up to 2048 entries
            int shift = 32 - 8;
            int hashSize = 256;
            // The table doubles from 256 until it reaches min(inputLength, 2048), and shift drops
            // by one each time so hashed >>> shift yields exactly log2(hashSize) bits. For 1000
            // input bytes the table ends at 1024 entries with shift 22.
            for (int inputMax = Math.min(inputLength, 1 << 11); hashSize < inputMax; hashSize <<= 1) {
                shift--;
            }
            int[] setMap = new int[hashSize];
            Arrays.fill(setMap, -1);
            int inputEnd = 0 + inputLength;
            // Stopping three short of the end keeps readInt32(data, ip) inside the array, and -1
            // in setMap marks an empty slot because 0 is a valid position.
            int ip_limit = inputEnd - 3;
            int ip = 0;
            int next_to_emit = 0;
            while (ip < ip_limit) {
                int hashed = (int) ((readInt32(data, ip) * hashMultiplier) & 4294967295L);
                int setIndex = hashed >>> shift;
                int copyIndex = setMap[setIndex];
                // Each slot keeps only the latest position with that hash, so the candidate may be
                // a collision; fourBytesDiffer confirms a real match. The distance limit keeps
                // offsets within the two bytes emitCopy writes.
                setMap[setIndex] = ip;
                if (copyIndex >= 0 && ip - copyIndex < (1 << 15) && !fourBytesDiffer(data, ip, copyIndex)) {
                    if (next_to_emit != ip) op = emitLiteral(data, next_to_emit, out_buf, op, ip - next_to_emit);
                    int matchLength = 4;
                    int ip_end = inputEnd;
                    int base_ip = ip;
                    ip += matchLength;
                    copyIndex += matchLength;
                    // Extends the match past the four verified bytes; source and current position
                    // may overlap.
                    while (ip < ip_end && data[ip] == data[copyIndex]) {
                        ip++;
                        copyIndex++;
                    }
                    matchLength = ip - base_ip;
                    int distance = ip - copyIndex;
                    op = emitCopy(out_buf, op, distance, matchLength);
                    next_to_emit = ip;
                } else ip++;

            }
            // Trailing bytes, including the last three that were never hashed, go out as a final
            // literal.
            if (next_to_emit != inputEnd) op = emitLiteral(data, next_to_emit, out_buf, op, inputEnd - next_to_emit);
            SecureWipe.wipe(setMap);
            out.position = op;
            return out.takeArray();
        }
    }

    /**
     * Returns null for null input, a length prefix longer than four continuation bytes, tag mode
     * 3, any element overrunning the input or the declared output, or a total that falls short of
     * the declared length.
     */
    public static byte[] decompress(byte[] data) {
        if (data == null) {
            return null;
        }
        // varint-encoded output length; if it never terminates, decoding starts at 0
        int sp = 0;
        int olen = 0;
        int shift = 0;
        int sp2 = 0;
        while (sp < data.length) {
            if (shift == 28) return null;
            int b = (int) (data[sp++]) & 255;
            if ((b & 128) == 0) {
                olen |= (b << shift);
                sp2 = sp;
                break;
            }
            olen |= ((b & 127) << shift);
            shift += 7;
        }
        byte[] out_buf = new byte[olen];
        int s_limit = data.length;
        int olen_max = olen;
        int op = 0;
        try {
            while (sp2 < s_limit) {
                int mode = data[sp2] & 3;
                if (mode == 0) {
                    // Mode 0 is a literal whose upper six bits hold length minus one below 60; tag
                    // values 240, 244, 248 and 252 mean one to four little-endian length bytes
                    // follow.
                    int length = (data[sp2++] & 252);
                    switch (length) {
                        case 240: {
                            length = (int) (data[sp2++]) & 255;
                            break;
                        }
                        case 248: {
                            length = ((data[sp2++] & 255) + ((data[sp2++] & 255) << 8) + ((data[sp2++] & 255) << 16));
                            break;
                        }
                        case 244: {
                            length = ((data[sp2++] & 255) + ((data[sp2++] & 255) << 8));
                            break;
                        }
                        case 252: {
                            length = ((data[sp2++] & 255) + ((data[sp2++] & 255) << 8) + ((data[sp2++] & 255) << 16) + ((data[sp2++] << 24)));
                            break;
                        }
                        default: {
                            if (length < 240) length = (length >> 2);
                        }
                    }
                    length++;
                    // A four-byte length can come out negative, which only the length > 0 test
                    // rejects; the other two bounds keep the copy inside both arrays.
                    if (length <= olen_max - op && length <= s_limit - sp2 && length > 0) {
                        System.arraycopy(data, sp2, out_buf, op, length);
                        op += length;
                        sp2 += length;
                    } else return null;

                } else {
                    int length;
                    int offset;
                    if (mode == 1) {
                        // Mode 1 holds length 4 to 11 in bits 2-4 and the top three offset bits in
                        // bits 5-7, followed by the low offset byte; mode 2 holds length 1 to 64
                        // and a two-byte little-endian offset.
                        length = 4 + ((data[sp2] & 28) >> 2);
                        offset = ((data[sp2++] & 224) << 3) | (data[sp2++] & 255);
                    } else if (mode == 2) {
                        length = 1 + ((data[sp2++] & 255) >> 2);
                        offset = (data[sp2++] & 255) | ((data[sp2++] & 255) << 8);
                    } else return null;
                    int expand_end = op + length;
                    byte[] expand_buf = out_buf;
                    if (offset <= op && expand_end <= olen_max) {
                        // Copying forward one byte at a time lets an offset shorter than the
                        // length repeat data; offset 1 with length 5 repeats the previous byte
                        // five times.
                        for (int i = op; i < expand_end; i++) expand_buf[i] = expand_buf[i - offset];
                    } else return null;
                    op = expand_end;
                }
            }
        } catch (ArrayIndexOutOfBoundsException ignore) {
            return null;
        }
        if (op != olen_max) return null;
        return out_buf;
    }

    private static boolean fourBytesDiffer(byte[] data, int p1, int p2) {
        return data[p1] != data[p2] || data[p1 + 1] != data[p2 + 1] || data[p1 + 2] != data[p2 + 2] || data[p1 + 3] != data[p2 + 3];
    }

    /**
     * Writes the tag, any length bytes, then len bytes from src at ip, and returns the new output
     * position. For len 100, n is 99, so the tag is 240 followed by one length byte of 99.
     */
    private static int emitLiteral(byte[] src, int ip, byte[] dst, int op, int len) {
        {
            int n = len - 1;
            if (n < 60) {
                dst[op++] = (byte) ((0) | (n << 2));
            } else if (n < 256) {
                dst[op++] = (byte) ((60 + 0) << 2);
                dst[op++] = (byte) n;
            } else if (n < 65536) {
                dst[op++] = (byte) ((60 + 1) << 2);
                dst[op++] = (byte) n;
                dst[op++] = (byte) (n >> 8);
            } else if (n < 16777216) {
                dst[op++] = (byte) ((60 + 2) << 2);
                dst[op++] = (byte) n;
                dst[op++] = (byte) (n >> 8);
                dst[op++] = (byte) (n >> 16);
            } else {
                dst[op++] = (byte) ((60 + 3) << 2);
                dst[op++] = (byte) n;
                dst[op++] = (byte) (n >> 8);
                dst[op++] = (byte) (n >> 16);
                dst[op++] = (byte) (n >> 24);
            }
            System.arraycopy(src, ip, dst, op, len);
            op += len;
            return op;
        }
    }

    /**
     * Uses two-byte mode 1 when the offset is below 2048 and the length is 4 to 11, otherwise
     * three-byte mode 2 chunks of up to 64 bytes. Length 70 at offset 300 becomes a 64-byte mode 2
     * element plus a six-byte mode 1 element.
     */
    private static int emitCopy(byte[] dst, int op, int offset, int len) {
        byte[] dst_buf = dst;
        int out = op;
        {
            byte offset_lo = (byte) offset;
            byte offset_hi = (byte) (offset >> 8);
            while (len > 0) {
                if (offset < (1 << 11) && len < 12 && len >= 4) {
                    dst_buf[out++] = (byte) ((1) | ((len - 4) << 2) | ((offset_hi & 7) << 5));
                    dst_buf[out++] = offset_lo;
                    break;
                } else {
                    int n;
                    if (len < 64) {
                        n = len;
                        len = 0;
                    } else {
                        n = 64;
                        len -= 64;
                    }
                    dst_buf[out++] = (byte) ((2) | ((n - 1) << 2));
                    dst_buf[out++] = offset_lo;
                    dst_buf[out++] = offset_hi;
                }
            }
        }
        return out;
    }

    /**
     * Worst-case output size: for 600 input bytes it is 32 + 600 + 100 = 732.
     */
    private static int maxCompressedLength(int source_bytes) {
        return 32 + source_bytes + source_bytes / 6;
    }
}
