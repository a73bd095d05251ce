/*
 * Pairs a request header with a body of any type and serves both through PayloadResult; the copy
 * constructor shares the other's header and body objects rather than copying them.
 */
package app.auth.transport;

/**
 * A header with the body it belongs to.
 */
public class KeyedValue<T> implements PayloadCodec.PayloadResult<T> {
    PayloadCodec.RequestHeader header;
    T body;

    public KeyedValue(PayloadCodec.RequestHeader header, T body) {
        this.header = header;
        this.body = body;
    }

    public KeyedValue(KeyedValue<? extends T> other) {
        this(other.header, other.body);
    }

    @Override
    public PayloadCodec.RequestHeader header() {
        return header;
    }

    @Override
    public T body() {
        return body;
    }
}
