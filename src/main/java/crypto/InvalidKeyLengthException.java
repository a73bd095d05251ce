/*
 * Unchecked exception that TripleKeyCipher throws for keys not 8, 16 or 24 bytes long.
 */
package crypto;

public class InvalidKeyLengthException extends IllegalArgumentException {
}
