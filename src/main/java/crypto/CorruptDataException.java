/*
 * Unchecked IllegalArgumentException subtype declaring no fields or constructors.
 */
package crypto;

public class CorruptDataException extends IllegalArgumentException {
}
