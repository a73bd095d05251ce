package app.auth.passcode;

import crypto.SecureWipe;

/**
 * Holds a secret typed by the user (passcode, OTP, card number) until clear wipes it.
 */
public final class Passcode {
    public final char[] chars;

    public Passcode(char[] chars) {
        this.chars = chars;
    }

    public void clear() {
        SecureWipe.wipe(chars);
    }
}
