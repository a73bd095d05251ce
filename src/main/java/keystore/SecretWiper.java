/*
 * Zeroes byte and char buffers in place and ignores null buffers.
 */
package keystore;

import java.util.Arrays;

public
class SecretWiper
{
public static void wipe(byte[] buffer)
{
	if(buffer != null)
		Arrays.fill(buffer, (byte)0);
}

public static void wipe(char[] buffer)
{
	if(buffer != null)
		Arrays.fill(buffer, (char)0);
}
}
