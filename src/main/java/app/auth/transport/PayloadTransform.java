/*
 * Converts caller types to and from the raw Payloads that PayloadCodec.execute seals.
 */
package app.auth.transport;

public interface PayloadTransform<Request, Response> {
    Payload toPayload(Request request);

    PayloadCodec.PayloadResult<Response> fromPayload(Payload payload);
}
