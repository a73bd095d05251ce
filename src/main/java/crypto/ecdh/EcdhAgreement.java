/*
 * Computes an ECDH shared secret from the private key set by init and a peer's public key: the
 * x-coordinate of d·Q. The peer key must use the same domain parameters, and neither it nor the
 * result may be the point at infinity. init must run before the other two methods, since both read
 * the stored key.
 */
package crypto.ecdh;

import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECConstants;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

import org.bouncycastle.crypto.CipherParameters;

import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

public class EcdhAgreement {
    private ECPrivateKeyParameters key;

    public int getAgreementSize() {
        // The number of bytes that holds one field element, rounded up. A 256-bit field gives
        // (256+7)/8 = 32, and a 521-bit field gives 66.
        return (key.getParameters().getCurve().getFieldSize() + 7) / 8;
    }

    public BigInteger calculateAgreement(CipherParameters otherKey) {
        ECPublicKeyParameters pub = (ECPublicKeyParameters) otherKey;

        ECDomainParameters dp = key.getParameters();
        if (!dp.equals(pub.getParameters())) {
            throw new IllegalStateException("ECDH public key has wrong domain parameters");
        }

        BigInteger d = key.getD();
        // Imports the peer point onto this key's curve instance, so the arithmetic below works on
        // a single curve.
        ECPoint Q = ECAlgorithms.importPoint(dp.getCurve(), pub.getQ());

        if (Q.isInfinity()) {
            throw new IllegalStateException("Infinity is not a valid public key for ECDH");
        }

        BigInteger h = dp.getH();
        if (!h.equals(ECConstants.ONE))
        {
            // move the cofactor from the private scalar onto the public point
            d = dp.getHInv().multiply(d).mod(dp.getN());

            // Because h·(h⁻¹·d) ≡ d mod n, the product is still d·Q for points of order n.
            // Multiplying by h clears any component whose order divides h, so a small-order Q ends
            // at infinity and is rejected below.
            Q = ECAlgorithms.referenceMultiply(Q, h);
        }

        ECPoint P = Q.multiply(d).normalize();
        if (P.isInfinity()) {
            throw new IllegalStateException("Infinity is not a valid agreement value for ECDH");
        }

        return P.getXCoord().toBigInteger();
    }

    public void init(CipherParameters key) {
        // The cast throws ClassCastException for anything other than an EC private key.
        this.key = (ECPrivateKeyParameters) key;
    }
}
