package ecpoint;

import static org.junit.Assert.*;

import crypto.ecdh.EcdhAgreement;
import java.math.BigInteger;
import java.security.SecureRandom;
import org.bouncycastle.asn1.ua.DSTU4145NamedCurves;
import org.bouncycastle.asn1.ua.DSTU4145PointEncoder;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.junit.Test;

public class PointDecompressionTest {

    private final SecureRandom random = new SecureRandom();

    @Test
    public void decompressesAsBouncyCastleDoes() {
        ECDomainParameters curve = DSTU4145NamedCurves.getByOID(org.bouncycastle.asn1.ua.UAObjectIdentifiers.dstu4145le.branch("2.2"));
        for (int i = 0; i < 8; i++) {
            ECPoint p = curve.getG().multiply(new BigInteger(160, random)).normalize();
            byte[] encoded = DSTU4145PointEncoder.encodePoint(p);
            assertEquals(p, PointDecompression.decodePoint(curve.getCurve(), encoded));
        }
    }

    @Test
    public void ecdhAgreesWithBouncyCastle() {
        X9ECParameters x9 = CustomNamedCurves.getByName("secp256r1");
        ECDomainParameters params = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
        ECPrivateKeyParameters a = new ECPrivateKeyParameters(new BigInteger(250, random), params);
        BigInteger b = new BigInteger(250, random);
        ECPublicKeyParameters bPub = new ECPublicKeyParameters(params.getG().multiply(b), params);
        EcdhAgreement ours = new EcdhAgreement();
        ours.init(a);
        ECDHBasicAgreement theirs = new ECDHBasicAgreement();
        theirs.init(new ECPrivateKeyParameters(b, params));
        assertEquals(theirs.calculateAgreement(new ECPublicKeyParameters(params.getG().multiply(a.getD()), params)), ours.calculateAgreement(bPub));
        assertEquals(32, ours.getAgreementSize());
    }
}
