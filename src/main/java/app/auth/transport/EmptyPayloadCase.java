package app.auth.transport;

/**
 * A packet sent in the clear (mode 0).
 */
public final class EmptyPayloadCase extends PayloadCodec.Packet {

    @Override
    public void accept(PayloadCodec.TypeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    int count() {
        return 0;
    }

    @Override
    public void close() {
    }
}
