package crypto;

/**
 * An ExtendableDigest named by what it does: encrypt seals (digestWith), decrypt opens (output)
 * and withIv re-keys the nonce (absorb).
 */
public interface CryptoBlock extends ExtendableDigest {
    byte[] encrypt(byte[] in);

    byte[] decrypt(byte[] in);

    CryptoBlock withIv(byte[] iv);

    @Override
    default byte[] digestWith(byte[] in) {
        return encrypt(in);
    }

    @Override
    default byte[] output(byte[] in) {
        return decrypt(in);
    }

    @Override
    default ExtendableDigest absorb(byte[] iv) {
        return withIv(iv);
    }
}
