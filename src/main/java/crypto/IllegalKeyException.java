/*
 * Unchecked IllegalArgumentException subtype with no state of its own, for rejected keys.
 */
package crypto;

public class IllegalKeyException extends IllegalArgumentException {

}
