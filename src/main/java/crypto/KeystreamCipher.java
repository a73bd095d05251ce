package crypto;

import java.util.Arrays;

class KeystreamCipher {

	private byte[] buffer;

	private final MacEngine prf;

	KeystreamCipher(MacEngine prf) {
		this.prf = prf;
	}

	/**
	 * XORs {@code len} bytes of {@code arr} from {@code pos} with a keystream made by
	 * digesting {@code keyLen} bytes of {@code src} followed by a block counter.
	 */
	public void xorKeystream(byte[] src, int papos, int keyLen, byte[] arr, int pos, int len) {
		int inputLen = keyLen + 4;
		if (buffer == null || buffer.length < inputLen)
			buffer = new byte[inputLen];
		else
			Arrays.fill(buffer, (byte) 0);
		int bpos = 0;
		byte[] keyBuf = null;
		System.arraycopy(src, papos, buffer, bpos, keyLen);

		while (len > 0) {
			ByteUtils.writeInt(buffer, keyLen, bpos++);
			keyBuf = prf.digest(buffer, 0, inputLen, keyBuf);
			for (int i = 0; i < keyBuf.length && len > 0; i++, len--)
				arr[pos++] ^= keyBuf[i];
		}

		SecureWipe.wipe(buffer);
	}

}
