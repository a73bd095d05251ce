/*
 * An InputStream that copies every byte it reads from input into output, so output receives
 * exactly the bytes the caller consumed. close closes both streams.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TeeInputStream extends InputStream {

	private final InputStream input;
	private final OutputStream output;

	public TeeInputStream(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;
	}

	@Override
	public void close() throws IOException {
		// If input.close throws, output is left open.
		input.close();
		output.close();
	}

	@Override
	public int read() throws IOException {
		int b = input.read();
		if(b >= 0)
			output.write(b);
		return b;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int bytesRead = input.read(buffer, offset, length);
		// End of stream (-1) or a zero-byte read writes nothing to output.
		if(bytesRead > 0)
			output.write(buffer, offset, bytesRead);
		return bytesRead;
	}
}
