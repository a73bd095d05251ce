package app.auth.transport;

import com.briredex.cloudpay.async.Callback;

/**
 * Carries sealed request bytes to the server and hands back the reply bytes.
 */
public interface Transport {
    void send(byte[] sealed, Callback<byte[]> callback);
}
