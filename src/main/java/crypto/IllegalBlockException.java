/*
 * Unchecked IllegalArgumentException subtype with no state of its own, for rejected blocks.
 */
package crypto;

public class IllegalBlockException extends IllegalArgumentException {}
