/*
 * Stores byte arrays and ints in the private SharedPreferences file "storage". Byte entries go
 * under the Base642.encodePadded form of the UTF-8 alias, with the value encoded the same way and
 * saved as a string; getBytes and containsKey re-encode the alias to find them, while ints use the
 * raw alias. Temporary byte arrays are wiped in finally blocks.
 */
package app.auth.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

import com.briredex.authentication.sdk.facade.HLog;
import crypto.Base642;
import crypto.SecureWipe;

class SharedPrefsStorage implements StorageApi {

    private final static String TAG = "PUBLIC STORAGE";
    private static final String PREFS_NAME = "storage";
    private final Charset charset = StandardCharsets.UTF_8;

    private SharedPreferences prefs;

    SharedPrefsStorage(Context context) {
        HLog.d(TAG, "Using sharedPreferences storage: ", PREFS_NAME);
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public int getInt(String alias, int defValue) {
        HLog.d(TAG, "Searching for data: ", alias);
        // Reads the value twice; a stored value equal to defValue is logged as not found.
        HLog.d(TAG, "Data ", alias, " is found: ", prefs.getInt(alias, defValue) != defValue);
        return prefs.getInt(alias, defValue);
    }

    /**
     * Fetches all aliases (keys) known to this storage.
     */
    @Override
    public Set<String> getAliases() {
        // Returns the stored keys as they are: encoded names for byte entries and raw aliases for
        // int entries, so byte aliases do not come back in the form given to putBytes.
        Set<String> keys = getAll().keySet();
        final int size = keys.size();
        HLog.d(TAG, "Getting all aliases, got ", size, " entries");
        return keys;
    }

    @Override
    public void putBytes(String alias, byte[] bytes) {
        // A null bytes or alias throws NullPointerException before anything is written.
        byte[] bytes2 = Base642.encodePadded(bytes, 0, bytes.length);
        byte[] bytes3 = alias.getBytes(charset);
        byte[] bytes4 = Base642.encodePadded(bytes3, 0, bytes3.length);
        try {
            String data = new String(bytes2, charset);
            String name = new String(bytes4, charset);

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a following getBytes already sees the new value.
            prefs.edit().putString(name, data).apply();
            HLog.d(TAG, "Data: ", alias, " (", name, ") saved");
        } finally {
            SecureWipe.wipe(bytes4);
            SecureWipe.wipe(bytes3);
            SecureWipe.wipe(bytes2);
        }
    }

    @Override
    public byte[] getBytes(String alias) {
        HLog.d(TAG, "Searching for data: ", alias);
        byte[] bytes = alias.getBytes(charset);
        byte[] encoded = Base642.encodePadded(bytes, 0, bytes.length);
        try {
            String name = new String(encoded, charset);
            String item = prefs.getString(name, null);
            // An absent entry returns null rather than throwing.
            if (item == null) {
                HLog.d(TAG, "Data ", alias, "(", name, ") not found");
                return null;
            } else {
                HLog.d(TAG, "Data ", alias, " is found");
                return Base642.decode(item.getBytes(charset));
            }
        } finally {
            SecureWipe.wipe(bytes);
            SecureWipe.wipe(encoded);
        }
    }

    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    @Override
    public void putInt(String alias, int kVal) {
        // Stored under the raw alias, not encoded, so containsKey() and getBytes() do not see this
        // entry.
        prefs.edit().putInt(alias, kVal).apply();
        HLog.d(TAG, "Data: ", alias, ", saved: ", kVal);
    }

    @Override
    public boolean containsKey(String alias) {
        byte[] bytes = alias.getBytes(charset);
        byte[] encoded = Base642.encodePadded(bytes, 0, bytes.length);
        try {
            String name = new String(encoded, charset);
            boolean b = prefs.contains(name);
            HLog.d(TAG, "Check ", alias, ", contains: ", b);
            return b;
        } finally {
            SecureWipe.wipe(encoded);
            SecureWipe.wipe(bytes);
        }
    }
}
