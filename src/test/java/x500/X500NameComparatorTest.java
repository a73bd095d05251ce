package x500;

import static org.junit.Assert.*;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.junit.Test;

public class X500NameComparatorTest {

    /** The comparator with BouncyCastle's parsing and printing. */
    private final X500NameComparator style = new X500NameComparator() {
        public ASN1Encodable stringToValue(ASN1ObjectIdentifier oid, String value) { return BCStyle.INSTANCE.stringToValue(oid, value); }
        public ASN1ObjectIdentifier attrNameToOID(String name) { return BCStyle.INSTANCE.attrNameToOID(name); }
        public RDN[] fromString(String name) { return BCStyle.INSTANCE.fromString(name); }
        public String toString(X500Name name) { return BCStyle.INSTANCE.toString(name); }
        public String oidToDisplayName(ASN1ObjectIdentifier oid) { return BCStyle.INSTANCE.oidToDisplayName(oid); }
        public String[] oidToAttrNames(ASN1ObjectIdentifier oid) { return BCStyle.INSTANCE.oidToAttrNames(oid); }
    };

    @Test
    public void namesCompareCanonically() {
        X500Name a = new X500Name("CN=Test  Server,O=Example,C=BG");
        X500Name b = new X500Name("cn=test server, o=EXAMPLE, c=bg");
        X500Name reversed = new X500Name("C=BG,O=Example,CN=Test Server");
        assertTrue(style.areEqual(a, b));
        assertTrue(style.areEqual(a, reversed));
        assertEquals(style.calculateHashCode(a), style.calculateHashCode(b));
        assertFalse(style.areEqual(a, new X500Name("CN=Other,O=Example,C=BG")));
        assertEquals("test server", X500Names.canonicalize("Test   Server"));
    }
}
