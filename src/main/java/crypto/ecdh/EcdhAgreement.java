package crypto.ecdh;

import ec.EcConstants;
import ec.EcMath;
import ec.EcPoint;

import java.math.BigInteger;

import params.AgreementKey;

import keys.DomainParams;
import keys.EcPrivateKey;
import keys.EcPublicKey;

/**
 * init must be called before calculateAgreement, since key is null until then.
 */
public class EcdhAgreement {
    private EcPrivateKey key;

    public int getAgreementSize() {
        // Rounds the field size up to whole bytes, e.g. a 521-bit field gives (521 + 7) / 8 = 66.
        return (key.getParameters().getCurve().getFieldSize() + 7) / 8;
    }

    public BigInteger calculateAgreement(AgreementKey otherKey) {
        EcPublicKey pub = (EcPublicKey) otherKey;

        DomainParams dp = key.getParameters();
        // The peer key must use the same domain parameters as our private key; otherwise no
        // agreement is computed.
        if (!dp.equals(pub.getParameters())) {
            throw new IllegalStateException("ECDH public key has wrong domain parameters");
        }

        BigInteger d = key.getD();
        EcPoint Q = EcMath.importPoint(dp.getCurve(), pub.getQ());

        if (Q.isInfinity()) {
            throw new IllegalStateException("Infinity is not a valid public key for ECDH");
        }

        BigInteger h = dp.getH();
        // With h ≠ 1 the result is (d·h⁻¹ mod n)·(h·Q), which equals d·Q for a point of order n.
        if (!h.equals(EcConstants.ONE))
        {
            // move the cofactor from the private scalar onto the public point
            d = dp.getHInv().multiply(d).mod(dp.getN());

            Q = EcMath.multiply(Q, h);
        }

        EcPoint P = Q.multiply(d).normalize();
        if (P.isInfinity()) {
            throw new IllegalStateException("Infinity is not a valid agreement value for ECDH");
        }

        // Only the x-coordinate of the shared point is returned.
        return P.getXCoord().toBigInteger();
    }

    public void init(AgreementKey key) {
        this.key = (EcPrivateKey) key;
    }
}
