/*
 * Tells whether a hash algorithm code lies in the inclusive range 1 to 4.
 */
package org.bouncycastle.crypto.tls;

public class z_2
{
    public static boolean a(short hashAlgorithm)
    {
        return hashAlgorithm >= 1 && hashAlgorithm <= 4;
    }
}
