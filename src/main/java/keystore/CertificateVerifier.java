package keystore;

import algorithms.AlgorithmOids;

import asn1.CryptoConstants;

import cert.CertificateIdentity;
import cert.CertificateSigner;
import cert.X509Certificate;

import extensions.ExtensionOids;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import keys.CertificateUtil;

import org.bouncycastle.crypto.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.crypto.tls.d2;

import signatures.SignatureOids;

import signers.TlsHmac;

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
	map.put(SignatureOids.sha1WithRsa.getId(), new SignatureAndHashAlgorithm((short)2, (short)1));
	map.put(AlgorithmOids.sha1WithRsa.getId(), new SignatureAndHashAlgorithm((short)2, (short)1));
	map.put(AlgorithmOids.sha224WithRsa.getId(), new SignatureAndHashAlgorithm((short)3, (short)1));
	map.put(AlgorithmOids.sha256WithRsa.getId(), new SignatureAndHashAlgorithm((short)4, (short)1));
	map.put(AlgorithmOids.sha384WithRsa.getId(), new SignatureAndHashAlgorithm((short)5, (short)1));
	map.put(AlgorithmOids.sha512WithRsa.getId(), new SignatureAndHashAlgorithm((short)6, (short)1));
	map.put(ExtensionOids.sha1WithRsa.getId(), new SignatureAndHashAlgorithm((short)2, (short)1));
	map.put(ExtensionOids.sha256WithRsa.getId(), new SignatureAndHashAlgorithm((short)4, (short)1));
	signatureAlgorithms = Collections.unmodifiableMap(map);
	// SHA-256 with RSA, returned when the peer sends no list at all.
	defaultSignatureAlgorithm = (SignatureAndHashAlgorithm)map.get(AlgorithmOids.sha256WithRsa.getId());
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

private static boolean signatureParametersMatch(CertificateIdentity left, CertificateIdentity right)
{
	if(!left.getAlgorithm().equals(right.getAlgorithm()))
		return false;

	if(left.getParameters() == null)
	{
		// missing parameters match missing or null parameters
		return (right.getParameters() == null || right.getParameters().equals(CryptoConstants.DER_NULL));
	}

	if(right.getParameters() == null)
	{
		return (left.getParameters() == null || left.getParameters().equals(CryptoConstants.DER_NULL));
	}

	return left.getParameters().equals(right.getParameters());
}

/**
 * Checks whether the current time lies within the validity period of {@code child}.
 */
public static boolean isValidAt(X509Certificate child)
{
	Date now = new Date();
	// Both bounds are inclusive: a certificate is valid at exactly notBefore and at exactly
	// notAfter.
	return !now.before(child.getNotBefore().getDate())
		&& !now.after(child.getNotAfter().getDate());
}

/**
 * Verifies the signature of {@code child} with the public key of {@code parent}.
 */
public static boolean verifySignature(X509Certificate parent, X509Certificate child)
{
	try
	{
		CertificateSigner csr = child.getSigner();
		// The algorithm inside the signed part must match the outer signature algorithm of the
		// child.
		if(!signatureParametersMatch(csr.getIdentity(), child.getSignatureIdentity()))
			return false;

		// The hash is looked up from the parent's own signature algorithm; an OID missing from the
		// map gives false.
		SignatureAndHashAlgorithm sigAlg = (SignatureAndHashAlgorithm)signatureAlgorithms.get(parent.getSignatureIdentity().getAlgorithm().getId());
		if(sigAlg == null)
			return false;

		TlsHmac tlsHmac = new TlsHmac(d2.a(sigAlg.getHash()), d2.b(sigAlg.getHash()));
		tlsHmac.init(false, CertificateUtil.toKeyParameters(parent.getPublicKeyInfo()));

		byte[] encoding = csr.getEncoded();
		tlsHmac.update(encoding, 0, encoding.length);
		return tlsHmac.verify(child.getSignatureOid().getId());
	}
	catch(IOException x)
	{
		// An IOException becomes an AssertionError rather than a false result.
		throw new AssertionError(x);
	}
}
}
