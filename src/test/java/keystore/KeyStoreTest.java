package keystore;

import static keystore.TestPki.*;
import static org.junit.Assert.*;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import org.bouncycastle.asn1.x509.Certificate;
import org.junit.BeforeClass;
import org.junit.Test;

public class KeyStoreTest {

    private static KeyPair caKey, clientKey, otherKey;
    private static X509Certificate ca, client, forged, expired;

    @BeforeClass
    public static void pki() throws Exception {
        long now = System.currentTimeMillis();
        caKey = rsa();
        clientKey = rsa();
        otherKey = rsa();
        ca = cert("CN=Test CA", caKey, "CN=Test CA", caKey.getPrivate(), now - DAY, now + DAY);
        client = cert("CN=client", clientKey, "CN=Test CA", caKey.getPrivate(), now - DAY, now + DAY);
        forged = cert("CN=forged", clientKey, "CN=Test CA", otherKey.getPrivate(), now - DAY, now + DAY);
        expired = cert("CN=old", clientKey, "CN=Test CA", caKey.getPrivate(), now - 3 * DAY, now - DAY);
    }

    @Test
    public void readsCertificatesChainAndFirstPrivateKey() throws Exception {
        byte[] bks = bks("store".toCharArray(), "key".toCharArray(), clientKey.getPrivate(), new X509Certificate[] {client, ca}, ca);
        EncryptedKeyStore store = new EncryptedKeyStore(bks, "store".toCharArray());
        assertEquals("client", store.getFirstPrivateKeyAlias());
        Certificate[] chain = store.getCertificateChain("client");
        assertEquals(2, chain.length);
        assertArrayEquals(client.getEncoded(), chain[0].getEncoded());
        assertEquals(3, store.getCertificates().size());
        assertArrayEquals(clientKey.getPrivate().getEncoded(), store.getKey(null, "key".toCharArray()));
        try {
            new EncryptedKeyStore(bks, "wrong".toCharArray());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            store.getKey("client", "wrong".toCharArray());
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void checksChainsAndValidityDates() throws Exception {
        CertificateStore trust = new CertificateStore();
        trust.addEntry(bc(ca));
        assertTrue(trust.isValid(bc(client)));
        assertTrue(CertificateVerifier.verifySignature(bc(ca), bc(client)));
        assertFalse(trust.isValid(bc(forged)));
        assertFalse(CertificateVerifier.verifySignature(bc(ca), bc(forged)));
        assertTrue(CertificateVerifier.isValidAt(bc(client)));
        assertFalse(CertificateVerifier.isValidAt(bc(expired)));
        try {
            trust.addEntry(bc(forged));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void leafSignedWithAnotherHashThanItsRootIsValid() throws Exception {
        long now = System.currentTimeMillis();
        X509Certificate leaf = cert("SHA384withRSA", "CN=leaf", clientKey, "CN=Test CA", caKey.getPrivate(), now - DAY, now + DAY);
        CertificateStore trust = new CertificateStore();
        trust.addEntry(bc(ca));
        assertTrue(trust.isValid(bc(leaf)));
    }
}
