/*
 * Keeps the current RsaCipher in an AtomicReference so threads read and replace it atomically;
 * setKey builds a cipher from raw key bytes and closes the one it displaces.
 */
package app.auth.config;

import com.briredex.authentication.sdk.facade.model.InvalidKeyException;

import java.util.concurrent.atomic.AtomicReference;

import crypto.IllegalBlockException;
import crypto.RsaCipher;

public class KeyHolder {

    private final AtomicReference<RsaCipher> key = new AtomicReference<>();

    public RsaCipher getKey() {
        return key.get();
    }

    public void setKey(byte[] private_key) {
        try {
            // If the RsaCipher constructor throws, nothing is swapped and the old cipher stays
            // open; a null array just empties the holder.
            RsaCipher oldKey = key.getAndSet(
                    (private_key != null) ? new RsaCipher(private_key) : null);
            if (oldKey != null) {
                oldKey.close();
            }
        } catch (IllegalBlockException e) {
            throw new InvalidKeyException(e);
        }
    }

}
