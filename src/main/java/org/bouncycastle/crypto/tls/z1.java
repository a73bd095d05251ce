package org.bouncycastle.crypto.tls;

import org.bouncycastle.util.Arrays;

class z1
        implements y1
{
    final byte[] a;
    final g0_2 b;
    boolean c;

    /**
     * Holds a copied session ID of at most 32 bytes and reports resumability through a flag that
     * can only be cleared, never set again.
     */
    z1(byte[] sessionId, g0_2 session)
    {
        if (sessionId == null)
        {
            throw new IllegalArgumentException("'sessionID' cannot be null");
        }
        if (sessionId.length > 32)
        {
            throw new IllegalArgumentException("'sessionID' cannot be longer than 32 bytes");
        }
        // Copied so that later writes to the caller's array cannot change the stored ID.
        this.a = Arrays.clone(sessionId);
        this.b = session;
        // An empty ID or a null session is never resumable, whatever f() returns.
        this.c = sessionId.length > 0 && session != null && session.f();
    }

    @Override
    public synchronized boolean a()
    {
        return c;
    }

    @Override
    public synchronized void b()
    {
        this.c = false;
    }

    @Override
    public synchronized byte[] c()
    {
        return a;
    }

    @Override
    public synchronized g0_2 d()
    {
        // Returns null when the object was built without a session.
        return b == null ? null : b.b();
    }
}
