/*
 * Adapts one server flow to the Transport interface: every sealed request is posted by the proxy
 * to that flow's uri, and the reply goes to the callback.
 */
package app.auth.server;

import com.briredex.authentication.sdk.facade.ServerProxy;
import com.briredex.cloudpay.async.Callback;

import app.auth.transport.Transport;

/**
 * Posts a flow's sealed requests through the server proxy.
 */
public class AuthFlowSpec implements Transport {
    private final AuthFlow flow;
    private final ServerProxy proxy;

    public AuthFlowSpec(AuthFlow flow, ServerProxy proxy) {
        this.flow = flow;
        this.proxy = proxy;
    }

    @Override
    public void send(byte[] sealed, Callback<byte[]> callback) {
        proxy.post(flow.uri(), sealed, callback);
    }
}
