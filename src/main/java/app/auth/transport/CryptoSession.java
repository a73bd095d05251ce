/*
 * Seals with a record store given at construction: buildStore ignores its entropy argument and
 * returns that store, the flags are zero, and close leaves the store alone.
 */
package app.auth.transport;

import crypto.EntropyInputStream;
import crypto.RecordStore;

/**
 * A packet sealed with the stored SMP working key (mode 3).
 */
public final class CryptoSession extends FlaggedPayload {
    private final RecordStore store;

    public CryptoSession(RecordStore store) {
        super(0);
        this.store = store;
    }

    @Override
    RecordStore buildStore(EntropyInputStream entropySource) {
        return store;
    }

    @Override
    public void accept(PayloadCodec.TypeVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public void close() {
    }
}
