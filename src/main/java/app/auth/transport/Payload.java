/*
 * Splits wire bytes into a decoded RequestHeader and the bytes after it; close wipes the body and
 * closes the header quietly.
 */
package app.auth.transport;

import java.util.Arrays;

import crypto.CloseableResource;
import crypto.SecureWipe;

/**
 * A message as it crosses the wire: the encoded header, then the body.
 */
public class Payload extends KeyedValue<byte[]> implements CloseableResource {

    public Payload(PayloadCodec.RequestHeader header, byte[] body) {
        super(header, body);
    }

    public static Payload parse(byte[] wire) {
        PayloadCodec.RequestHeader header = new PayloadCodec.RequestHeader();
        // decode returns where the header ends, so the rest of the array, possibly empty, becomes
        // the body.
        int end = header.decode(wire);
        return new Payload(header, Arrays.copyOfRange(wire, end, wire.length));
    }

    @Override
    public void close() {
        SecureWipe.wipe(body);
        SecureWipe.closeQuietly(header);
    }
}
