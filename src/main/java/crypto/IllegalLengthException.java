/*
 * Unchecked IllegalArgumentException subtype with no state of its own, for rejected lengths.
 */
package crypto;

public class IllegalLengthException extends IllegalArgumentException {

}
