package keystore;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.eac.EACObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.TBSCertificate;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.bouncycastle.crypto.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.crypto.signers.RSADigestSigner;
import org.bouncycastle.crypto.tls.TlsUtils;
import org.bouncycastle.crypto.util.PublicKeyFactory;

public
class CertificateVerifier
{
private static final Map<String, SignatureAndHashAlgorithm> signatureAlgorithms;

private static final SignatureAndHashAlgorithm defaultSignatureAlgorithm;

static
{
	// Pairs are (hash, signature) in TLS terms: signature 1 is RSA; hash 2 to 6 is SHA-1, SHA-224,
	// SHA-256, SHA-384 and SHA-512. Several OIDs share one pair.
	Map<String, SignatureAndHashAlgorithm> map = new HashMap<String, SignatureAndHashAlgorithm>();
	map.put(OIWObjectIdentifiers.sha1WithRSA.getId(), new SignatureAndHashAlgorithm((short)2, (short)1));
	map.put(PKCSObjectIdentifiers.sha1WithRSAEncryption.getId(), new SignatureAndHashAlgorithm((short)2, (short)1));
	map.put(PKCSObjectIdentifiers.sha224WithRSAEncryption.getId(), new SignatureAndHashAlgorithm((short)3, (short)1));
	map.put(PKCSObjectIdentifiers.sha256WithRSAEncryption.getId(), new SignatureAndHashAlgorithm((short)4, (short)1));
	map.put(PKCSObjectIdentifiers.sha384WithRSAEncryption.getId(), new SignatureAndHashAlgorithm((short)5, (short)1));
	map.put(PKCSObjectIdentifiers.sha512WithRSAEncryption.getId(), new SignatureAndHashAlgorithm((short)6, (short)1));
	map.put(EACObjectIdentifiers.id_TA_RSA_v1_5_SHA_1.getId(), new SignatureAndHashAlgorithm((short)2, (short)1));
	map.put(EACObjectIdentifiers.id_TA_RSA_v1_5_SHA_256.getId(), new SignatureAndHashAlgorithm((short)4, (short)1));
	signatureAlgorithms = Collections.unmodifiableMap(map);
	// SHA-256 with RSA, returned when the peer sends no list at all.
	defaultSignatureAlgorithm = (SignatureAndHashAlgorithm)map.get(PKCSObjectIdentifiers.sha256WithRSAEncryption.getId());
}

/*
 * Chooses an RSA signature algorithm from {@code signatureAlgs}: among hashes of id 4 and above
 * the smallest one is preferred, otherwise the largest one of at least id 2 is taken.
 *
 * @param signatureAlgs The {@link Vector} of {@link SignatureAndHashAlgorithm} of signature algorithms.
 * @return The chosen {@link SignatureAndHashAlgorithm}, {@code null} if none fits, or
 *         {@link CertificateVerifier#defaultSignatureAlgorithm} if {@code signatureAlgs} is {@code null}.
 */
public static SignatureAndHashAlgorithm selectSignatureAlgorithm(Vector signatureAlgs)
{
	if(signatureAlgs == null)
		return defaultSignatureAlgorithm;

	SignatureAndHashAlgorithm selectedSignatureAlg = null;

	for(int i = 0; i < signatureAlgs.size(); ++i)
	{
		SignatureAndHashAlgorithm sigAlg = (SignatureAndHashAlgorithm)signatureAlgs.elementAt(i);
		// Only RSA signatures are considered.
		if(sigAlg.getSignature() != 1)
			continue;

		short hash = sigAlg.getHash();
		// Skips hash ids 0 and 1, which stand for none and MD5.
		if(hash < 2)
			continue;

		// Offered in the order SHA-1, SHA-512, SHA-256, the choice moves SHA-1 -> SHA-512 ->
		// SHA-256. Offered as SHA-256 then SHA-1, SHA-256 stays.
		if(selectedSignatureAlg != null)
		{
			short selectedHash = selectedSignatureAlg.getHash();
			if(selectedHash < 4)
			{
				// below 4 only a larger hash replaces the selection
				if(hash <= selectedHash)
					continue;
			}
			else
			{
				// from 4 on only a smaller hash that is still at least 4 replaces it
				if(hash < 4)
					continue;

				if(hash >= selectedHash)
					continue;
			}
		}

		selectedSignatureAlg = sigAlg;
	}

	// An empty list gives null, unlike a null list.
	return selectedSignatureAlg;
}

private static boolean signatureParametersMatch(AlgorithmIdentifier left, AlgorithmIdentifier right)
{
	if(!left.getAlgorithm().equals(right.getAlgorithm()))
		return false;

	if(left.getParameters() == null)
	{
		// missing parameters match missing or null parameters
		return (right.getParameters() == null || right.getParameters().equals(DERNull.INSTANCE));
	}

	if(right.getParameters() == null)
	{
		return (left.getParameters() == null || left.getParameters().equals(DERNull.INSTANCE));
	}

	return left.getParameters().equals(right.getParameters());
}

/**
 * Checks whether the current time lies within the validity period of {@code child}.
 */
public static boolean isValidAt(Certificate child)
{
	Date now = new Date();
	// Both bounds are inclusive: a certificate is valid at exactly notBefore and at exactly
	// notAfter.
	return !now.before(child.getStartDate().getDate())
		&& !now.after(child.getEndDate().getDate());
}

/**
 * Verifies the signature of {@code child} with the public key of {@code parent}.
 */
public static boolean verifySignature(Certificate parent, Certificate child)
{
	try
	{
		TBSCertificate csr = child.getTBSCertificate();
		// The algorithm inside the signed part must match the outer signature algorithm of the
		// child.
		if(!signatureParametersMatch(csr.getSignature(), child.getSignatureAlgorithm()))
			return false;

		// The hash is looked up from the child's signature algorithm; an OID missing from the
		// map gives false.
		SignatureAndHashAlgorithm sigAlg = (SignatureAndHashAlgorithm)signatureAlgorithms.get(child.getSignatureAlgorithm().getAlgorithm().getId());
		if(sigAlg == null)
			return false;

		RSADigestSigner tlsHmac = new RSADigestSigner(TlsUtils.createHash(sigAlg.getHash()), TlsUtils.getOIDForHashAlgorithm(sigAlg.getHash()));
		tlsHmac.init(false, PublicKeyFactory.createKey(parent.getSubjectPublicKeyInfo()));

		byte[] encoding = csr.getEncoded();
		tlsHmac.update(encoding, 0, encoding.length);
		return tlsHmac.verifySignature(child.getSignature().getBytes());
	}
	catch(IOException x)
	{
		// An IOException becomes an AssertionError rather than a false result.
		throw new AssertionError(x);
	}
}
}
