package keystore;

import cert.X509Certificate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import names.CertificateKey;

import util.ArrayUtil;

/**
 * Holds certificates keyed by subject and checks their signatures against each other.
 */
public
class CertificateStore
{
/**
 * Keyed by subject, so one certificate is stored per subject.
 */
private final Map<CertificateKey, X509Certificate> entries = new HashMap<CertificateKey, X509Certificate>();

/**
 * Tries to add an X.509 certificate, checking its signature against a stored issuer and the
 * signatures of stored certificates it issued.
 * @throws IllegalArgumentException if a signature does not verify
 */
public void addEntry(X509Certificate entry)
{
	// An issuer is found by looking up the child's issuer key among stored subjects.
	X509Certificate parent = this.entries.get(entry.getIssuerKey());
	CertificateKey key = entry.getSubjectKey();

	/* check for potential: issuer & subject match */
	if(parent != null)
		if(!CertificateVerifier.verifySignature(parent, entry))
			throw new IllegalArgumentException("I/S of " + key);

	/* check for potential: issuer key only match */
	for(Iterator<X509Certificate> i = this.entries.values().iterator(); i.hasNext();)
	{
		X509Certificate child = i.next();
		// Any stored certificate issued by the new one must verify under it; a failure throws
		// before insertion, so the store stays unchanged.
		if(child.getIssuerKey().equals(key))
			if(!CertificateVerifier.verifySignature(entry, child))
				throw new IllegalArgumentException("I/K in " + key);
	}
	// A certificate with an already stored subject replaces the earlier one.
	entries.put(key, entry);
}

/**
 * Validates an X.509 certificate
 */
public boolean isValid(X509Certificate entry)
{
	X509Certificate current = this.entries.get(entry.getSubjectKey()); // same subject already stored
	if(current != null)
		try
		{
			// With the same subject stored, only byte equality counts; no signature or validity
			// period is checked.
			return ArrayUtil.areEqual(current.getEncoded(), entry.getEncoded());
		}
		catch(IOException x)
		{
			throw new AssertionError();
		}

	current = this.entries.get(entry.getIssuerKey()); // stored issuer
	// An unknown issuer makes the certificate invalid.
	return (current != null
			&& CertificateVerifier.verifySignature(current, entry));
}
}
