/*
 * String handling for X.500 names. escapeValue turns an attribute value into escaped text, and
 * canonicalize reduces that text to a lowercase, trimmed, space-collapsed form used for comparison
 * and hashing. appendRdn and appendAttribute write RDNs as type=value pairs. rdnEquals compares
 * RDNs attribute by attribute through the canonical form.
 */
package x500;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.DERUniversalString;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import codec.hex.Hex;
import java.io.IOException;
import java.util.Hashtable;
import org.bouncycastle.util.Strings;

public class X500Names {
  public static String canonicalize(String s) {
    String v = Strings.toLowerCase(s);
    // A value written as '#' plus hex is decoded as DER. If it is a string type, its text replaces
    // the hex, so an encoded string and its plain form compare equal.
    if (v.length() > 0 && v.charAt(0) == '#') {
      ASN1Primitive o = parseEncodedValue(v);
      if (o instanceof ASN1String) v = Strings.toLowerCase(((ASN1String) o).getString());
    }
    if (v.length() > 1) { // strip escaped spaces at both ends
      // Example: "\ ab  c\ " (escaped space, text, escaped space): begin becomes 2 and end becomes
      // 6. The substring is "ab  c", which collapseSpaces turns into "ab c".
      int begin = 0, end = v.length() - 1;
      while (begin + 1 < v.length() && v.charAt(begin) == '\\' && v.charAt(begin + 1) == ' ') {
        begin += 2;
      }
      while (end - 1 > 0 && v.charAt(end - 1) == '\\' && v.charAt(end) == ' ') {
        end -= 2;
      }
      if (begin > 0 || end < v.length() - 1) v = v.substring(begin, end + 1);
    }

    return collapseSpaces(v);
  }

  // string form of a value with special characters and leading/trailing spaces escaped;
  // non-string values are written as '#' followed by their hex-encoded DER form
  public static String escapeValue(ASN1Encodable value) {
    StringBuffer vBuf = new StringBuffer();
    // Universal strings take the hex route along with non-string values.
    if (value instanceof ASN1String && !(value instanceof DERUniversalString)) {
      String v = ((ASN1String) value).getString();
      if (v.length() > 0 && v.charAt(0) == '#')
        v = "\\" + v;
      vBuf.append(v);
    } else try {
      vBuf.append(
          "#"
              + bytesToString(Hex.encode(value.toASN1Primitive().getEncoded("DER"))));
    } catch (IOException e) {
      throw new IllegalArgumentException("Other value has no encoded form");
    }
    int end = vBuf.length();
    int index = 0;
    // Skips the backslash added above so it is not escaped a second time.
    if (vBuf.length() >= 2 && vBuf.charAt(0) == '\\' && vBuf.charAt(1) == '#') index += 2;
    while (index != end) {
      if (vBuf.charAt(index) == ','
          || vBuf.charAt(index) == '"'
          || vBuf.charAt(index) == '\\'
          || vBuf.charAt(index) == '+'
          || vBuf.charAt(index) == '='
          || vBuf.charAt(index) == '<'
          || vBuf.charAt(index) == '>'
          || vBuf.charAt(index) == ';') {
        // Inserting shifts the rest right, so index and end both advance to stay on the same
        // character. Example: "a,b" becomes "a\,b".
        vBuf.insert(index, "\\");
        index++;
        end++;
      }
      index++;
    }
    if (vBuf.length() > 0) {
      int escapeStart = 0;
      // Each leading space gets its own backslash; escapeStart jumps two to pass the inserted
      // pair.
      while (vBuf.length() > escapeStart && vBuf.charAt(escapeStart) == ' ') {
        vBuf.insert(escapeStart, "\\");
        escapeStart += 2;
      }
    }
    // Walking back from the end, each trailing space gets a backslash before it. The insert shifts
    // the space right, so endIndex-- lands on the next space to check. Example: "a  " becomes "a\
    // \ ".
    for (int endIndex = vBuf.length() - 1; endIndex >= 0 && vBuf.charAt(endIndex) == ' '; endIndex--)
      vBuf.insert(endIndex, '\\');
    return vBuf.toString();
  }

  private static String bytesToString(byte[] data) {
    char[] cs = new char[data.length];
    // Each byte maps to the char with the same unsigned value, 0 to 255.
    for (int cond = 0; cond != cs.length; cond++) cs[cond] = (char) (data[cond] & 255);
    return new String(cs);
  }

  public static void appendAttribute(StringBuffer buf, AttributeTypeAndValue input, Hashtable mews) {
    String sym = (String) mews.get(input.getType());
    // A type missing from the table is written as its dotted OID.
    if (sym != null) buf.append(sym);
    else buf.append((input.getType()).getId());
    buf.append('=');
    buf.append(escapeValue(input.getValue()));
  }

  public static void appendRdn(StringBuffer nff, RDN stringInput, Hashtable mews) {
    if (stringInput.isMultiValued()) {
      AttributeTypeAndValue[] code = stringInput.getTypesAndValues();
      boolean match = true;
      for (int perChar = 0; perChar != code.length; perChar++) {
        // match only suppresses the '+' before the first attribute.
        if (match) match = false;
        else nff.append('+');
        appendAttribute(nff, code[perChar], mews);
      }
    } else if (stringInput.getFirst() != null) appendAttribute(nff, stringInput.getFirst(), mews);
  }

  private static boolean attributeEquals(AttributeTypeAndValue a, AttributeTypeAndValue b) {
    if (a == b) return true;
    if (a == null) return false;
    if (b == null) return false;
    // Types must match exactly, while values compare in canonical form, so case and repeated
    // spaces do not matter.
    if (!a.getType().equals(b.getType())) return false;
    if (!canonicalize(escapeValue(a.getValue()))
        .equals(canonicalize(escapeValue(b.getValue())))) return false;
    return true;
  }

  public static boolean rdnEquals(RDN a, RDN b) {
    if (a.isMultiValued()) {
      if (!b.isMultiValued()) return false;
      else {
        AttributeTypeAndValue[] mode = a.getTypesAndValues();
        AttributeTypeAndValue[] flags = b.getTypesAndValues();
        if (mode.length != flags.length) return false;
        // Multi-valued RDNs compare attribute by attribute in position order, so the same
        // attributes in another order are unequal.
        for (int i = 0; i != mode.length; i++) if (!attributeEquals(mode[i], flags[i])) return false;
        return true;
      }
    } else {
      if (b.isMultiValued()) return false;
      else return attributeEquals(a.getFirst(), b.getFirst());
    }
  }

  private static ASN1Primitive parseEncodedValue(String s) {
    try {
      // Drops the leading '#' before hex-decoding; an IOException from DER parsing becomes an
      // unchecked IllegalStateException.
      return ASN1Primitive.fromByteArray(Hex.decode(s.substring(1)));
    } catch (IOException ex) {
      throw new IllegalStateException("unknown encoding in name: " + ex);
    }
  }

  public static String collapseSpaces(String buf) {
    StringBuffer noSpaces = new StringBuffer();
    if (buf.length() != 0) {
      char previous = buf.charAt(0);
      noSpaces.append(previous);
      for (int i = 1; i < buf.length(); i++) {
        char c = buf.charAt(i);
        // A space is dropped only when the previous char was also a space, so runs shrink to one
        // space while single leading and trailing spaces stay.
        if (previous != ' ' || c != ' ') noSpaces.append(c);
        previous = c;
      }
    }
    return noSpaces.toString();
  }
}
