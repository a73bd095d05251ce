package app.auth.transport;

import crypto.EntropyInputStream;
import crypto.RecordStore;

/**
 * A packet sealed with keys from a record store; its flags go into header field 15.
 */
public abstract class FlaggedPayload extends PayloadCodec.Packet {
    int flags;

    FlaggedPayload(int flags) {
        this.flags = flags;
    }

    abstract RecordStore buildStore(EntropyInputStream entropySource);

    @Override
    int count() {
        return flags;
    }
}
