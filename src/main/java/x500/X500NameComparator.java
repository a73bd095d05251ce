/*
 * Base for an X500NameStyle that compares names by RDN content regardless of RDN order. areEqual
 * pairs each RDN of one name with a not-yet-used equal RDN of the other. calculateHashCode
 * combines per-attribute hashes with XOR, so names with the same RDNs in another order hash alike.
 * Comparison and hashing both use the X500Names escape-then-canonicalize form of each value.
 */
package x500;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameStyle;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class X500NameComparator implements X500NameStyle {

  private int hashValue(ASN1Encodable v) {
    return X500Names.canonicalize(X500Names.escapeValue(v)).hashCode();
  }

  /**
   * Shallow copy: keys and values are shared with the source table.
   */
  public static Hashtable copyTable(Hashtable in) {
    Hashtable out = new Hashtable();
    Enumeration e = in.keys();
    while (e.hasMoreElements()) {
      Object key = e.nextElement();
      out.put(key, in.get(key));
    }
    return out;
  }

  // finds a matching entry (searching from the end if requested) and clears it
  private boolean matchAndRemove(boolean logVeryFirst, RDN name, RDN[] oids) {
    // Searching from the end finds the match sooner when the names are in reverse order; either
    // direction finds an equal unused entry if one exists.
    if (logVeryFirst) {
      for (int i = oids.length - 1; i >= 0; i--)
        if (oids[i] != null && rdnEquals(name, oids[i])) {
          // Clearing the slot stops one RDN from matching two RDNs of the other name.
          oids[i] = null;
          return true;
        }
    } else {
      for (int i = 0; i != oids.length; i++)
        if (oids[i] != null && rdnEquals(name, oids[i])) {
          oids[i] = null;
          return true;
        }
    }
    return false;
  }

  @Override
  public int calculateHashCode(X500Name name) {
    RDN[] names = name.getRDNs();
    int hash = 0;
    // XOR makes the result independent of RDN and attribute order; two identical attributes cancel
    // each other out.
    for (int i = 0; i != names.length; i++)
      if (names[i].isMultiValued()) {
        AttributeTypeAndValue[] atvs = names[i].getTypesAndValues();
        for (int j = 0; j != atvs.length; j++)
          hash ^= atvs[j].getType().hashCode() ^ hashValue(atvs[j].getValue());
      } else hash ^= names[i].getFirst().getType().hashCode() ^ hashValue(names[i].getFirst().getValue());
    return hash;
  }

  protected boolean rdnEquals(RDN cs, RDN name) {
    return X500Names.rdnEquals(cs, name);
  }

  @Override
  public boolean areEqual(X500Name cs, X500Name name) {
    RDN[] names = cs.getRDNs(), oids = name.getRDNs();
    if (names.length != oids.length) return false;
    // when the first attribute types differ, the names may be in reverse order
    boolean logVeryFirst =
        names[0].getFirst() == null || oids[0].getFirst() == null
            ? false
            : !names[0].getFirst().getType().equals(oids[0].getFirst().getType());
    // Each RDN of cs must consume a distinct equal RDN of name. Since the counts match, success
    // pairs them one to one.
    for (int i = 0; i != names.length; i++)
      if (!matchAndRemove(logVeryFirst, names[i], oids)) return false;
    return true;
  }
}
