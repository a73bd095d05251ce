/*
 * Stores a TLS session's ID and parameters together with a resumable flag that can only change
 * from true to false. The constructor accepts IDs of 0 to 32 bytes and copies the array. The
 * session starts resumable only with a non-empty ID, non-null parameters and an extended master
 * secret. Every accessor and invalidate is synchronized on the instance.
 */
package org.bouncycastle.crypto.tls;

import org.bouncycastle.util.Arrays;

class z1
        implements TlsSession
{
    final byte[] sessionID;
    final SessionParameters sessionParameters;
    boolean resumable;

    z1(byte[] sessionId, SessionParameters sessionParameters)
    {
        if (sessionId == null)
        {
            throw new IllegalArgumentException("'sessionID' cannot be null");
        }
        if (sessionId.length > 32)
        {
            throw new IllegalArgumentException("'sessionID' cannot be longer than 32 bytes");
        }
        this.sessionID = Arrays.clone(sessionId);
        this.sessionParameters = sessionParameters;
        // An empty ID or null parameters are never resumable, whatever isExtendedMasterSecret()
        // returns.
        this.resumable = sessionId.length > 0 && sessionParameters != null && sessionParameters.isExtendedMasterSecret();
    }

    @Override
    public synchronized boolean isResumable()
    {
        return resumable;
    }

    @Override
    public synchronized void invalidate()
    {
        // Nothing in this class sets the flag back to true once it is cleared.
        this.resumable = false;
    }

    @Override
    public synchronized byte[] getSessionID()
    {
        // Returns the stored array itself, so a caller that writes to it changes this session's
        // ID.
        return sessionID;
    }

    @Override
    public synchronized SessionParameters exportSessionParameters()
    {
        // Returns null when the object was built without parameters.
        return sessionParameters == null ? null : sessionParameters.copy();
    }
}
