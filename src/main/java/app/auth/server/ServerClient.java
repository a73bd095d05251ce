/*
 * Serialises a JSON request model, wraps it with a copy of the header in a Payload, and passes it
 * to PayloadCodec.sendRequest along with an AuthFlowSpec for the flow. The reply body is parsed
 * into the caller's response object, which is handed back filled.
 */
package app.auth.server;

import com.briredex.authentication.sdk.facade.ServerProxy;
import com.briredex.cloudpay.async.Callback;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;

import app.auth.transport.Payload;
import app.auth.transport.PayloadCodec;
import crypto.EntropyInputStream;

/**
 * Sends a JSON request model sealed as the packet says and merges the reply into the response
 * model.
 */
public class ServerClient {
    private final ServerProxy proxy;
    private final EntropyInputStream entropy;

    public ServerClient(ServerProxy proxy, EntropyInputStream entropy) {
        this.proxy = proxy;
        this.entropy = entropy;
    }

    /**
     * The callback gets the filled response, the failure, or (null, null) when no reply came.
     */
    public <Req extends JsonIoMessage, Resp extends JsonIoMessage> void send(PayloadCodec.Packet packet,
                                                                           PayloadCodec.RequestHeader header,
                                                                           AuthFlow flow,
                                                                           Req request,
                                                                           Resp response,
                                                                           Callback<Resp> callback) {
        // Each send gets its own clone of header, so one header object can be reused across calls.
        Payload payload = new Payload(header.clone(), JsonOutput.toBytes(request));
        PayloadCodec.sendRequest(entropy, new AuthFlowSpec(flow, proxy), packet, payload, (reply, error) -> {
            // An error and a missing reply take the same path, so callers tell them apart only by
            // whether error is null.
            if (error != null || reply == null) {
                callback.onDone(null, error);
                return;
            }
            try {
                // mergeFrom fills the passed-in response in place; a RuntimeException from a
                // malformed body goes to the callback as the failure instead of escaping the reply
                // handler.
                response.mergeFrom(new JsonSource(reply.body()));
            } catch (RuntimeException e) {
                callback.onDone(null, e);
                return;
            }
            callback.onDone(response, null);
        });
    }
}
