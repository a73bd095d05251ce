package crypto;

public class BlockCipherMac implements CloseableResource {

	private RoundCipher key1, key2, key3;

	/**
	 * @param key an 8, 16 or 24 byte key; with 16 bytes the first half is reused as the third key
	 */
	public BlockCipherMac(byte[] key) {
		if (key.length == 8) {
			key1 = new RoundCipher(ByteUtils.readLong(key, 0));
			key3 = key2 = null;
		} else if (key.length == 16 || key.length == 24) {
			key1 = new RoundCipher(ByteUtils.readLong(key, 0));
			key2 = new RoundCipher(ByteUtils.readLong(key, 8));
			key3 = new RoundCipher(ByteUtils.readLong(key, key.length == 16 ? 0 : 16));
		} else throw new InvalidKeyLengthException();
	}

	/**
	 * CBC-MAC over 8-byte blocks with the first key; with more keys the result is
	 * then decrypted with the second and encrypted with the third. In the 64-bit family
	 * decryptBlock runs DES encryption and encryptBlock DES decryption.
	 */
	public long computeMac(byte[] message, Padding padding) {
		if (padding == null) padding = Padding.NONE;
		long digest = 0;
		int i = 0, L = message.length, L0 = L & ~7;

		while (i < L0) {
			digest ^= ByteUtils.readLong(message, i);
			digest = key1.decryptBlock(digest);
			i += 8;
		}

		int length = L & 7;
		int padLength = padding.bytePadCount(length) + length;
		if (padLength > 0) {
			long lastEntry = ByteUtils.readLongFixed(message, i);
			lastEntry = padding.maskTail(lastEntry, length);
			digest = key1.decryptBlock(digest ^ lastEntry);
		}

		if (key2 != null) {
			digest = key2.encryptBlock(digest);
			digest = key3.decryptBlock(digest);
		}

		return digest;
	}

	public ExtendableDigest asCipher(Padding padding) {
		return new  CryptoBlock() {
			@Override
			public byte[] encrypt(byte[] input) {
				long mac = computeMac(input, padding);
				return ByteUtils.longToBytes(mac);
			}

			@Override
			public byte[] decrypt(byte[] input) {
				throw new UnsupportedOperationException();
			}

			@Override
			public CryptoBlock withIv(byte[] resource) {
				if (resource != null) throw new UnsupportedOperationException();
				return this;
			}

			@Override
			public void close() {
				BlockCipherMac.this.close();
			}
		};
	}

	@Override
	public void close() {
		SecureWipe.closeQuietly(key1);
		SecureWipe.closeQuietly(key2);
		SecureWipe.closeQuietly(key3);
	}
}
