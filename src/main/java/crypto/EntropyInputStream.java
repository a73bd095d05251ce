/*
 * Supplies random bytes through the InputStream contract. Subclasses implement readRange and
 * readFully, and every other read method funnels into those two, so reads never return -1 or a
 * short count. The default stream hashes a seed once into a digest-sized state. Each block of
 * output is the digest of that state, and the block is then folded back into the state by a
 * carried addition. All reads are synchronized on the instance, so the state, the block buffer and
 * its position move together.
 */
package crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 熵字节流：以输入流的形式提供随机字节。
 */
public abstract class EntropyInputStream extends InputStream {
    public abstract static class AbstractEntropyStream extends EntropyInputStream {}

    /** 熵监听者：监听熵的流动情况。 */
    public interface EntropyListener {
        /**
         * 在单次取出熵字节后通知。
         * @param entropyStream 被访问的熵字节流实例
         * @param length 目标缓存的长度
         */
        void onBytesRead (EntropyInputStream entropyStream, int length);
    }

    /** 创建默认的熵字节流（线程安全）。 */
    public static EntropyInputStream createDefault () {
        // Each call builds a new stream with its own state and listener slot; instances share no
        // fields.
        return new SeededEntropyStream();
    }

    /**
     * 读取若干字节。
     * @param buffer 字节缓存
     * @param offset 起始写入位置的偏移量
     * @param length 要取出的字节量
     */
    public abstract void readRange (byte[] buffer, int offset, int length);

    /** 快捷取出若干字节。 */
    public byte[] readBytes (int length) {
        // A length of zero gives an empty array and leaves the state untouched, because readRange
        // returns early on zero.
        byte[] bytes = new byte[length];
        readFully(bytes);
        return bytes;
    }

    /** 读取一个整数。 */
    public int readInt () {
        byte[] buffer = new byte[4];
        readFully(buffer);
        return ByteUtils.readInt(buffer, 0);
    }

    @Override
    public int read () {
        // Masking with 0xff maps the signed byte to 0..255, so a byte of -1 comes back as 255 and
        // the stream never signals an end.
        return readBytes(1)[0] & 0xff;
    }

    /** 填满整个缓存。 */
    public abstract void readFully (byte[] buffer);

    @Override
    public int read (byte[] buffer) {
        // Always fills the whole array and reports its full length.
        readFully(buffer);
        return buffer.length;
    }

    @Override
    public int read (byte[] buffer, int offset, int length) {
        // Returns the requested length as it is, because readRange fills the whole range.
        readRange(buffer, offset, length);
        return length;
    }

    /** 种子熵字节流（线程安全）。 */
    private static class SeededEntropyStream extends EntropyInputStream {
        /**
         * Input for decodeString; loadSeed splits the decoded text on spaces and uses its first
         * three words as a class name, a method name and a file path.
         */
        private static final int[] SEED_WORDS = {1422344239, -1387480357, 1963352960, -175640934, -481452293, 418193274,
                -1471600829, 750903686, -484981599, -1004502865, 1261328631, 49320319, -1678468864};

        /**
         * state is the running hash input. buffer holds the last digest block, and bufferPos
         * indexes into that block.
         */
        private SHA1Digest digest;
        private byte[] state;
        private byte[] buffer;
        private int bufferPos;

        private final AtomicReference<EntropyListener> listener;

        /**
         * The seed is sized to the digest length and then hashed once, so the state starts as a
         * digest of the seed. When the seed has exactly that length, the seed array itself is
         * passed as the output target; otherwise null is passed.
         */
        private SeededEntropyStream () {
            int hashSize;
            digest = new SHA1Digest();
            state = loadSeed(hashSize = digest.getDigestLength());
            state = digest.digest(state, 0, state.length, state.length == hashSize ? state : null);
            listener = new AtomicReference<>();
        }
        /** 解码混淆字符串：首个整数的低 14 位为长度，其后每个整数写出 4 个字节，再逐字节与前一个原字节异或。 */
        public static String decodeString (int key, int[] hexValues) {
            // The low 14 bits of the first word give the output length, so a first word of 0x4005
            // gives 5 bytes. Each byte is then XORed with the previous raw byte, with the key
            // seeding the first, and masked to 7 bits.
            int l;
            byte[] array = new byte[l = hexValues[0] & 0b0011_1111_1111_1111];
            for (int i = 1, j; i < hexValues.length; i++) {
                ByteUtils.writeIntTruncated(array, j = (i - 1) << 2, hexValues[i]);
            }
            for (int i = 0, k; i < l; i++) {
                k = array[i];
                array[i] = (byte) ((key ^ k) & 0b0111_1111);
                key = k;
            }
            return new String(array);
        }
        /** 进位加法：a += b + 1；若 a 未发生变化，则再将首字节加一。 */
        private static void addWithCarry (byte[] a, byte[] b) {
            // Bytes are added as signed values, with x starting at 1 for the extra one. For
            // example, a={5,0} and b={3,0} give {9,0}, while a={-1,0} and b={0,0} give {0,0} with
            // no carry into the second byte. b must be at least as long as a.
            boolean same = true;
            for (int i = 0, x = 1; i < a.length; i++) {
                x += a[i] + b[i];
                same &= (a[i] == (byte) x);
                a[i] = (byte) x;
                x >>= 8;
            }
            if (same) {
                a[0]++;
            }
        }
        /** 读取种子：先读外部文件，再尝试反射调用，都失败则从 {@link System#nanoTime()} 取得。 */
        private static byte[] loadSeed (int hashSize) {
            // The file named by word 2 is tried first. If it yields nothing, the static int-taking
            // method named by words 0 and 1 is invoked, and the last resort writes
            // System.nanoTime() via writeLongBE into a zeroed array.
            String[] dict = (decodeString(0b1_1100_0111, SEED_WORDS)).split(" ");
            byte[] buffer = null;
            File file;
            if ((file = new File(dict[2])).exists()) {
                try (InputStream in = new FileInputStream(file)) {
                    buffer = new byte[hashSize];
                    // If the file ends early, the loop stops and the unread tail stays zero; the
                    // array is still used as the seed.
                    for (int off = 0, len; off < hashSize; off += len) {
                        if ((len = in.read(buffer, off, hashSize - off)) < 0) {
                            break;
                        }
                    }
                } catch (IOException e) {
                    // 读取文件失败，改用反射调用。
                    buffer = null;
                }
            }
            if (buffer == null) {
                try {
                    // invoke gets a null target, so the method must be static. Any failure,
                    // including a result that is not a byte array, drops to the nanoTime fallback.
                    buffer = (byte[]) Class.forName(dict[0]).getMethod(dict[1], new Class[] {
                            int.class
                    }).invoke(null, new Object[] {
                            hashSize
                    });
                } catch (Exception e) {
                    // 反射调用失败，改用 System.nanoTime()。
                    buffer = null;
                }
            }
            if (buffer == null) {
                ByteUtils.writeLongBE(buffer = new byte[hashSize], 0, System.nanoTime());
            }
            return buffer;
        }

        @Override
        public synchronized void readRange (byte[] buffer, int offset, int length) {
            // A zero length returns without touching the state or notifying the listener.
            if (length == 0) {
                return;
            }
            int len = 0;
            byte[] extra = this.buffer;
            int pos = this.bufferPos;
            // 若存在缓存数据，则优先取走。
            if (pos > 0) {
                // A nonzero bufferPos means part of the last block is still unserved. Bytes are
                // copied from that point and zeroed in the block as they leave it.
                int cacheLen = Math.min(length - len, digest.getDigestLength() - pos);
                for (int i = 0; i < cacheLen; i++) {
                    buffer[offset + len + i] = extra[pos + i];
                    extra[pos + i] = 0;
                }
                len += cacheLen;
                bufferPos += cacheLen;
            }
            // 只要还有剩余空间，就需要填满它。
            while (len < length) {
                // Each new block is the digest of the current state, written into the reused block
                // array. The block is then added into the state so that the next digest sees a
                // different input.
                extra = digest.digest(state, 0, state.length, extra);
                addWithCarry(state, extra);
                int cacheLen = Math.min(length - len, digest.getDigestLength());
                for (int i = 0; i < cacheLen; i++) {
                    buffer[offset + len++] = extra[i];
                    extra[i] = 0;
                }
                bufferPos += cacheLen;
            }
            this.buffer = extra;
            // 缓存位置回绕到摘要长度以内。
            bufferPos %= digest.getDigestLength();
            // The listener is read once into a local variable. It is passed buffer.length, the
            // size of the whole target array, which can exceed length.
            EntropyListener eventListener = listener.get();
            if (eventListener != null) {
                eventListener.onBytesRead(this, buffer.length);
            }
        }

        @Override
        public synchronized void readFully (byte[] buffer) {
            // The nested synchronized call re-enters the same monitor.
            readRange(buffer, 0, buffer.length);
        }
    }
}
