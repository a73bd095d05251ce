package org.bouncycastle.crypto.tls;

/**
 * The parameters of a TLS session, as z1 reads them.
 */
class g0_2
{
    private final boolean extendedMasterSecret;

    g0_2(boolean extendedMasterSecret)
    {
        this.extendedMasterSecret = extendedMasterSecret;
    }

    /** A copy of these parameters. */
    g0_2 b()
    {
        return new g0_2(extendedMasterSecret);
    }

    /** Whether the session used the extended master secret, which resumption needs. */
    boolean f()
    {
        return extendedMasterSecret;
    }
}
