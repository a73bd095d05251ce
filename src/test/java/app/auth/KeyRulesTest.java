package app.auth;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;

public class KeyRulesTest {

    @Test
    public void combinedPinKeyGivesTheServerKeyBackOnlyForTheRightPasscode() {
        byte[] serverKey = AppIdEncoder.newId();
        serverKey = Arrays.copyOf(serverKey, 32);
        char[] pin = "2468".toCharArray();
        byte[] stored = KeyCombiner.combine(KeyCombiner.combine(pin, "salt"), serverKey);
        assertFalse(Arrays.equals(serverKey, stored));
        assertArrayEquals(serverKey, KeyCombiner.derive(pin, "salt", stored));
        assertFalse(Arrays.equals(serverKey, KeyCombiner.derive("2469".toCharArray(), "salt", stored)));
        assertFalse(Arrays.equals(serverKey, KeyCombiner.derive(pin, "other", stored)));
    }
}
