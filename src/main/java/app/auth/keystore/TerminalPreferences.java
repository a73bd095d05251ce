/*
 * Wraps a SharedPreferences store of terminal identity values, a salt, a counter, and card and
 * biometric strings. migrate moves a fixed set of these entries from a plain store into a secure
 * one and returns a wrapper over the secure store. isProvisioned checks the identity keys without
 * needing an instance. String getters return an empty string for absent keys, and every write is
 * applied asynchronously.
 */
package app.auth.keystore;

import android.content.SharedPreferences;

import java.util.Map;

public class TerminalPreferences {

    private final SharedPreferences prefs;

    public TerminalPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    private String getString(String str) {
        return this.prefs.getString(str, "");
    }

    /**
     * Clears the secure store first, so it ends up holding only the listed keys. A key absent from
     * the plain store yields null, and putString with null removes that key. A value that is
     * neither Integer nor String throws ClassCastException, but the finally block still applies
     * the edits made up to that point.
     */
    public static TerminalPreferences migrate(SharedPreferences plainPrefs, SharedPreferences securePrefs) {
        String[] prefKeys = {"instId", "deviceId", "packageId", "salt", "counter", "pubBio", "cards"};
        SharedPreferences.Editor plainEditor = plainPrefs.edit();
        SharedPreferences.Editor secureEditor = securePrefs.edit();
        try {
            secureEditor.clear();
            Map<String, ?> plainValues = plainPrefs.getAll();
            for (String key : prefKeys) {
                Object value = plainValues.get(key);
                if (value instanceof Integer) {
                    secureEditor.putInt(key, (Integer) value);
                } else {
                    secureEditor.putString(key, (String) value);
                }
                plainEditor.remove(key);
            }
        } finally {
            secureEditor.apply();
            plainEditor.apply();
        }
        return new TerminalPreferences(securePrefs);
    }

    private void putString(String key, String value) {
        this.prefs.edit().putString(key, value).apply();
    }

    public static boolean isProvisioned(SharedPreferences prefs) {
        return prefs.contains("instId") && prefs.contains("deviceId") && prefs.contains("packageId");
    }

    /**
     * Returns 1 on the first call, when no counter is stored. It is synchronized so two callers on
     * one instance never get the same value.
     */
    public synchronized int nextCounter() {
        int counter;
        counter = prefs.getInt("counter", 0) + 1;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("counter", counter).apply();
        return counter;
    }

    public String getPubBio() {
        return getString("pubBio");
    }

    public void setPubBio(String str) {
        putString("pubBio", str);
    }

    public String getCards() {
        return getString("cards");
    }

    public void setCards(String str) {
        putString("cards", str);
    }

    public String getDeviceId() {
        return getString("deviceId");
    }

    public void setDeviceId(String str) {
        putString("deviceId", str);
    }

    public String getInstId() {
        return getString("instId");
    }

    public void setInstId(String str) {
        putString("instId", str);
    }

    public String getPackageId() {
        return getString("packageId");
    }

    public void setPackageId(String str) {
        putString("packageId", str);
    }

    public String getSalt() {
        return getString("salt");
    }

    public void setSalt(String str) {
        putString("salt", str);
    }

    /**
     * phoneNumber is neither migrated nor set by this class.
     */
    public String getPhoneNumber() {
        return getString("phoneNumber");
    }

    public void clear() {
        this.prefs.edit().clear().apply();
    }
}
