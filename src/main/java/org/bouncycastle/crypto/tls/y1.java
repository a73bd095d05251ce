package org.bouncycastle.crypto.tls;

/**
 * A TLS session as z1 holds it.
 */
interface y1
{
    /** Whether the session can still be resumed. */
    boolean a();

    /** Makes the session no longer resumable. */
    void b();

    /** The session ID. */
    byte[] c();

    /** A copy of the session's parameters. */
    g0_2 d();
}
