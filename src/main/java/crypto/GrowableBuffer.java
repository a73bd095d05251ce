/*
 * Reads and writes share one cursor, position, over a byte array that writes enlarge to the next
 * power of two. FixedBuffer refuses to grow. WipingBuffer passes each replaced array, and on close
 * the current one, to SecureWipe.wipe.
 */
package crypto;

import java.util.Arrays;

/**
 * In-memory buffer whose capacity grows to powers of two.
 */
public class GrowableBuffer {
	public byte[] buffer;
	/**
	 * Next byte to read or write; there is no separate marker for the end of written data.
	 */
	public int position;

	public GrowableBuffer(int initialCapacity) {
		this(new byte[initialCapacity]);
	}

	public GrowableBuffer(byte[] backingBuffer) {
		buffer = backingBuffer;
	}

	private int nextPowerOfTwo(int x) {
		int res = Integer.highestOneBit(x);
		return res == x ? res : res<<1;
	}

	public void write(byte[] out, int offset, int len) {
		ensureCapacity(len);

		System.arraycopy(out, offset, buffer, position, len);
		position += len;
	}

	public byte[] read(int count) {
		checkRemaining(count);

		byte[] res = new byte[count];
		System.arraycopy(buffer, position, res, 0, count);
		position += count;
		return res;
	}

	public int readUnsignedByte() {
		return buffer[position++] & 0xff;
	}

	/**
	 * A null buffer gets at least 16 bytes. Otherwise the buffer grows only when position + count
	 * exceeds its length, so min 20 gives 32.
	 */
	public void ensureCapacity(int count) {
		int min = position + count;
		if (buffer == null) buffer = new byte[min > 16 ? nextPowerOfTwo(min) : 16];
		else if (buffer.length < min) buffer = Arrays.copyOf(buffer, nextPowerOfTwo(min));
	}

	public void checkRemaining(int count) {
		if (remaining() < count) throw new IndexOutOfBoundsException();
	}

	public void writeAll(byte[] res) {write(res, 0, res.length);}

	public byte[] readRemaining() {return read(remaining());}

	public void writeByte(int b) {
		ensureCapacity(1);
		buffer[position++] = (byte) b;
	}

	public int readShort() {
		checkRemaining(Short.BYTES);
		int res = ByteUtils.readShort(buffer, position);
		position += Short.BYTES;
		return res;
	}

	public void writeShort(int res) {
		ensureCapacity(Short.BYTES);
		ByteUtils.writeShort(buffer, position, res);
		position += Short.BYTES;
	}

	/**
	 * Counts up to the array length, so reads may return bytes that were never written.
	 */
	public int remaining() {
		return buffer.length-position;
	}

	public static class FixedBuffer extends GrowableBuffer {
		public FixedBuffer(int count) {
			super(count);
		}

		public FixedBuffer(byte[] my) {
			super(my);
		}

		/**
		 * Writes past the end throw IndexOutOfBoundsException instead of growing the buffer.
		 */
		@Override
		public final void ensureCapacity(int count) {checkRemaining(count);}
	}

	public static class WipingBuffer extends GrowableBuffer implements CloseableResource {
		public WipingBuffer(int initialCapacity) {
			super(initialCapacity);
		}

		@Override
		public void ensureCapacity(int count) {
			int min = position + count;
			byte[] old = buffer;
			if (old == null) super.ensureCapacity(count);
			else if (old.length < min) {
				super.ensureCapacity(count);
				// the old array was replaced, so clear it
				if (buffer != old) SecureWipe.wipe(old);
			}
		}

		@Override public void close() {if (buffer != null) SecureWipe.wipe(buffer);}

		/**
		 * Resets position to 0. A fully used array is handed over and dropped, so close will not
		 * wipe it. Otherwise a copy of the first position bytes is returned and the array stays
		 * owned here.
		 */
		public byte[] takeArray() {
			int count = position;
			position = 0;
			if (buffer == null) return null;
			if (buffer.length == count) {
				byte[] value = buffer;
				buffer = null;
				return value;
			}
			byte[] value = Arrays.copyOf(buffer, count);
			return value;
		}
	}
}
