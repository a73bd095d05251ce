/*
 * Abstract subtype of EntropyInputStream.AbstractEntropyStream that adds no members.
 */
package crypto;

abstract class FinalMac extends EntropyInputStream.AbstractEntropyStream {}
