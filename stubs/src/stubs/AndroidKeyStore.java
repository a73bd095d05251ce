package stubs;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.ShortBufferException;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for the device's "AndroidKeyStore" JCA provider, which Robolectric does not have: an
 * in-memory key store, an AES KeyGenerator and an RSA KeyPairGenerator that take the alias and size
 * from a KeyGenParameterSpec or KeyPairGeneratorSpec and keep the key under that alias (RSA keys
 * with a self-signed certificate). User-authentication requirements are not enforced. Like the
 * device, it also installs "AndroidKeyStoreBCWorkaround" first in line for the RSA OAEP cipher that
 * keystore keys are used with, whose MGF1 digest is SHA-1 unless parameters say otherwise. Tests and
 * the host example register both with install(); nothing in src/main knows them.
 */
public final class AndroidKeyStore extends Provider {
    private static final String NAME = "AndroidKeyStore";
    private static KeyStore backing;

    private AndroidKeyStore() {
        super(NAME, "1.0", "in-memory stand-in for AndroidKeyStore");
        putService(new Service(this, "KeyStore", NAME, Spi.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new Spi();
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new AesGenerator();
            }
        });
        putService(new Service(this, "KeyPairGenerator", "RSA", RsaGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object parameter) {
                return new RsaGenerator();
            }
        });
    }

    /** Registers a fresh, empty key store. */
    public static synchronized void install() {
        try {
            backing = KeyStore.getInstance("PKCS12");
            backing.load(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStore());
        Security.removeProvider(WORKAROUND);
        Provider workaround = new Provider(WORKAROUND, "1.0", "OAEP cipher for keystore keys") {
            {
                putService(new Service(this, "Cipher", OAEP, OaepCipher.class.getName(), null, null) {
                    @Override
                    public Object newInstance(Object parameter) {
                        return new OaepCipher();
                    }
                });
            }
        };
        Security.insertProviderAt(workaround, 1);
    }

    private static final String WORKAROUND = "AndroidKeyStoreBCWorkaround";
    private static final String OAEP = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    /** The OAEP cipher as the device's keystore provider runs it (SunJCE's defaults). */
    static final class OaepCipher extends CipherSpi {
        private Cipher cipher;

        private Cipher cipher() throws GeneralSecurityException {
            if (cipher == null) {
                cipher = Cipher.getInstance(OAEP, "SunJCE");
            }
            return cipher;
        }

        @Override protected void engineSetMode(String mode) { }
        @Override protected void engineSetPadding(String padding) { }
        @Override protected int engineGetBlockSize() { return 0; }
        @Override protected int engineGetOutputSize(int inputLen) { return cipher.getOutputSize(inputLen); }
        @Override protected byte[] engineGetIV() { return null; }
        @Override protected AlgorithmParameters engineGetParameters() { return cipher.getParameters(); }

        @Override protected void engineInit(int mode, Key key, SecureRandom random) throws InvalidKeyException {
            try {
                cipher().init(mode, key, random);
            } catch (GeneralSecurityException e) {
                throw new InvalidKeyException(e);
            }
        }

        @Override protected void engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            try {
                cipher().init(mode, key, params, random);
            } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                throw e;
            } catch (GeneralSecurityException e) {
                throw new InvalidKeyException(e);
            }
        }

        @Override protected void engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            try {
                cipher().init(mode, key, params, random);
            } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
                throw e;
            } catch (GeneralSecurityException e) {
                throw new InvalidKeyException(e);
            }
        }

        @Override protected byte[] engineUpdate(byte[] input, int offset, int len) {
            return cipher.update(input, offset, len);
        }

        @Override protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outputOffset) throws ShortBufferException {
            return cipher.update(input, offset, len, output, outputOffset);
        }

        @Override protected byte[] engineDoFinal(byte[] input, int offset, int len) throws IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(input, offset, len);
        }

        @Override protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outputOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(input, offset, len, output, outputOffset);
        }
    }

    private static void store(String alias, Key key, Certificate certificate) {
        try {
            backing.setKeyEntry(alias, key, new char[0], certificate == null ? null : new Certificate[] {certificate});
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static final class Spi extends KeyStoreSpi {
        private static RuntimeException wrap(Exception e) {
            return new IllegalStateException(e);
        }

        @Override public Key engineGetKey(String alias, char[] password) {
            try { return backing.getKey(alias, new char[0]); } catch (Exception e) { throw wrap(e); } }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            try { return backing.getCertificateChain(alias); } catch (Exception e) { throw wrap(e); } }
        @Override public Certificate engineGetCertificate(String alias) {
            try { return backing.getCertificate(alias); } catch (Exception e) { throw wrap(e); } }
        @Override public Date engineGetCreationDate(String alias) {
            try { return backing.getCreationDate(alias); } catch (Exception e) { throw wrap(e); } }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            try { backing.setKeyEntry(alias, key, new char[0], chain); } catch (Exception e) { throw wrap(e); } }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate certificate) {
            try { backing.setCertificateEntry(alias, certificate); } catch (Exception e) { throw wrap(e); } }
        @Override public void engineDeleteEntry(String alias) {
            try { backing.deleteEntry(alias); } catch (Exception e) { throw wrap(e); } }
        @Override public Enumeration<String> engineAliases() {
            try { return backing.aliases(); } catch (Exception e) { throw wrap(e); } }
        @Override public boolean engineContainsAlias(String alias) {
            try { return backing.containsAlias(alias); } catch (Exception e) { throw wrap(e); } }
        @Override public int engineSize() {
            try { return backing.size(); } catch (Exception e) { throw wrap(e); } }
        @Override public boolean engineIsKeyEntry(String alias) {
            try { return backing.isKeyEntry(alias); } catch (Exception e) { throw wrap(e); } }
        @Override public boolean engineIsCertificateEntry(String alias) {
            try { return backing.isCertificateEntry(alias); } catch (Exception e) { throw wrap(e); } }
        @Override public String engineGetCertificateAlias(Certificate certificate) {
            try { return backing.getCertificateAlias(certificate); } catch (Exception e) { throw wrap(e); } }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec");
        }

        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
        }

        @Override protected void engineInit(int keySize, SecureRandom random) {
            engineInit(random);
        }

        @Override protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                generator.init(spec.getKeySize() > 0 ? spec.getKeySize() : 256);
                SecretKey key = generator.generateKey();
                store(spec.getKeystoreAlias(), key, null);
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static final class RsaGenerator extends KeyPairGeneratorSpi {
        private String alias;
        private int size = 2048;

        @Override public void initialize(int keySize, SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec");
        }

        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            int keySize;
            if (params instanceof KeyGenParameterSpec) {
                alias = ((KeyGenParameterSpec) params).getKeystoreAlias();
                keySize = ((KeyGenParameterSpec) params).getKeySize();
            } else {
                alias = ((KeyPairGeneratorSpec) params).getKeystoreAlias();
                keySize = ((KeyPairGeneratorSpec) params).getKeySize();
            }
            size = keySize > 0 ? keySize : 2048;
        }

        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(size);
                KeyPair pair = generator.generateKeyPair();
                long now = System.currentTimeMillis();
                Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                        new X500Name("CN=" + alias), BigInteger.ONE, new Date(now - 60_000), new Date(now + 365L * 86_400_000),
                        new X500Name("CN=" + alias), pair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
                store(alias, pair.getPrivate(), certificate);
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
