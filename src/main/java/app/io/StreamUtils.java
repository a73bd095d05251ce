/*
 * Blocking byte-stream helpers: filling a buffer range, copying one stream into another until end
 * of stream, and collecting a whole stream into a byte array. None of them closes the streams they
 * are given.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

	/**
	 * Size of the temporary buffer used by copy, in bytes.
	 */
	private static int bufferSize = 4096;

	/**
	 * Blocking read, tries to fill the whole buffer and stops early at end of stream
	 * @return number of bytes read
	 */
	public static int readFully(InputStream stream, byte[] buffer) throws IOException {
		return readFully(stream, buffer, 0, buffer.length);
	}

	public static int readFully(InputStream stream, byte[] buffer, int offset, int length) throws IOException {
		int total=0;
		// Keeps reading until length bytes are in or read returns -1. For example, asking for 10
		// bytes from a stream holding 6 returns 6. A length of 0 returns 0 without calling read.
		for(int part; total < length && (part = stream.read(buffer, offset+total, length - total)) >= 0; total+= part);
		return total;
	}

	public static void copy(InputStream is, OutputStream os) throws IOException {
		int len;
		byte[] buffer = new byte[bufferSize];

		// Stops only at end of stream (-1); a zero-byte read writes nothing and loops again.
		while ((len = is.read(buffer, 0, buffer.length)) >= 0) {
			os.write(buffer, 0, len);
		}
	}

	public static byte[] readAllBytes(InputStream stream) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		copy(stream, output);
		return output.toByteArray();
	}
}
