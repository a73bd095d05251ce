/*
 * Unchecked argument exception that adds no members to IllegalArgumentException.
 */
package crypto;

public class BadParameterException extends IllegalArgumentException {
}
