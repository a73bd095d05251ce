/*
 * Declares object identifier constants under a fixed root arc, with two branches derived from it.
 * Interface fields initialize in textual order when the interface first initializes, so the call
 * that fills `registered` runs after `rootOid` exists and branches further identifiers whose
 * results are discarded.
 */
package ecpoint;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Object identifiers under the <tt>1.2.804.2.1.1.1</tt> arc.
 */
public interface EcObjectIds
{
	/** Root of all identifiers below */
	ASN1ObjectIdentifier rootOid = new ASN1ObjectIdentifier("1.2.804.2.1.1.1");

	/**
	 * Branching appends the suffix to the root, giving 1.2.804.2.1.1.1.1.3.1.1.
	 */
	ASN1ObjectIdentifier subOid = rootOid.branch("1.3.1.1");

	/**
	 * Extends the `subOid` path by two more arcs, ".1.1".
	 */
	ASN1ObjectIdentifier curveOid = rootOid.branch("1.3.1.1.1.1");

	/**
	 * Must stay below `rootOid`; declared earlier, `registerOids` would see a null root and throw.
	 */
	boolean registered = registerOids();

	/**
	 * Branches the remaining identifiers off the root; the results are not kept.
	 */
	static boolean registerOids()
	{
		rootOid.branch("1.2.2.1");
		rootOid.branch("1.2.2.2");
		rootOid.branch("1.2.2.3");
		rootOid.branch("1.2.2.4");
		rootOid.branch("1.2.2.5");
		rootOid.branch("1.2.2.6");

		rootOid.branch("1.1.3.1.1");
		rootOid.branch("1.1.3.1.2");
		rootOid.branch("1.1.3.1.3");
		rootOid.branch("1.1.3.2.1");
		rootOid.branch("1.1.3.2.2");
		rootOid.branch("1.1.3.2.3");
		rootOid.branch("1.1.3.3.1");
		rootOid.branch("1.1.3.3.2");
		rootOid.branch("1.1.3.3.3");
		rootOid.branch("1.1.3.4.1");
		rootOid.branch("1.1.3.4.2");
		rootOid.branch("1.1.3.4.3");
		rootOid.branch("1.1.3.5.1");
		rootOid.branch("1.1.3.5.2");
		rootOid.branch("1.1.3.5.3");
		rootOid.branch("1.1.3.6.1");
		rootOid.branch("1.1.3.6.2");
		rootOid.branch("1.1.3.6.3");
		rootOid.branch("1.1.3.7.1");
		rootOid.branch("1.1.3.7.2");
		rootOid.branch("1.1.3.7.3");
		rootOid.branch("1.1.3.8.1");
		rootOid.branch("1.1.3.8.2");
		rootOid.branch("1.1.3.8.3");
		rootOid.branch("1.1.3.9.1");
		rootOid.branch("1.1.3.9.2");
		rootOid.branch("1.1.3.9.3");
		rootOid.branch("1.1.3.10.1");
		rootOid.branch("1.1.3.10.2");
		rootOid.branch("1.1.3.10.3");

		return true;
	}
}
