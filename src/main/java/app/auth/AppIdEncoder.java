package app.auth;

import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;

import java.security.SecureRandom;

/**
 * Text form of the binary ids the SDK keeps in settings and sends to the server: base64url
 * without padding.
 */
public final class AppIdEncoder {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encode(byte[] id) {
        return JsonOutput.base64url(id);
    }

    public static byte[] decode(String text) {
        return JsonSource.decode64(text);
    }

    /** The id bytes of an encoded id; the same as decode. */
    public static byte[] encode(String text) {
        return decode(text);
    }

    /** A new application instance id. */
    public static byte[] newRandomId() {
        return newId();
    }

    /** A new random 16-byte id. */
    public static byte[] newId() {
        byte[] id = new byte[16];
        RANDOM.nextBytes(id);
        return id;
    }
}
