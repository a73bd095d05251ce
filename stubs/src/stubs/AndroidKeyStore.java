package stubs;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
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

import javax.crypto.KeyGenerator;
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
 * with a self-signed certificate). User-authentication requirements are not enforced. Tests and the
 * host example register it with install(); nothing in src/main knows it.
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
