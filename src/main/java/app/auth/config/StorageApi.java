/*
 * Key-value persistence of byte arrays and ints, plus a listing of all keys, used for wrapped
 * client keys and the stored version level.
 */
package app.auth.config;

import java.util.Set;

interface StorageApi {
    int getInt(String versionKey, int defaultValue);

    Set<String> getAliases();

    void putBytes(String alias, byte[] data);

    byte[] getBytes(String alias);

    void putInt(String versionKey, int value);

    boolean containsKey(String key);
}
