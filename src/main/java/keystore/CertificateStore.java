package keystore;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.util.Arrays;

/**
 * Holds certificates keyed by subject and checks their signatures against each other.
 */
public
class CertificateStore
{
/**
 * Keyed by subject, so one certificate is stored per subject.
 */
private final Map<X500Name, Certificate> entries = new HashMap<X500Name, Certificate>();

/**
 * Tries to add an X.509 certificate, checking its signature against a stored issuer and the
 * signatures of stored certificates it issued.
 * @throws IllegalArgumentException if a signature does not verify
 */
public void addEntry(Certificate entry)
{
	// An issuer is found by looking up the child's issuer key among stored subjects.
	Certificate parent = this.entries.get(entry.getIssuer());
	X500Name key = entry.getSubject();

	/* check for potential: issuer & subject match */
	if(parent != null)
		if(!CertificateVerifier.verifySignature(parent, entry))
			throw new IllegalArgumentException("I/S of " + key);

	/* check for potential: issuer key only match */
	for(Iterator<Certificate> i = this.entries.values().iterator(); i.hasNext();)
	{
		Certificate child = i.next();
		// Any stored certificate issued by the new one must verify under it; a failure throws
		// before insertion, so the store stays unchanged.
		if(child.getIssuer().equals(key))
			if(!CertificateVerifier.verifySignature(entry, child))
				throw new IllegalArgumentException("I/K in " + key);
	}
	// A certificate with an already stored subject replaces the earlier one.
	entries.put(key, entry);
}

/**
 * Validates an X.509 certificate
 */
public boolean isValid(Certificate entry)
{
	Certificate current = this.entries.get(entry.getSubject()); // same subject already stored
	if(current != null)
		try
		{
			// With the same subject stored, only byte equality counts; no signature or validity
			// period is checked.
			return Arrays.areEqual(current.getEncoded(), entry.getEncoded());
		}
		catch(IOException x)
		{
			throw new AssertionError();
		}

	current = this.entries.get(entry.getIssuer()); // stored issuer
	// An unknown issuer makes the certificate invalid.
	return (current != null
			&& CertificateVerifier.verifySignature(current, entry));
}
}
