/*
 * Picks the key-wrapping cipher at construction and routes encrypt and decrypt through it. The SDK
 * level from the previous run is stored under "ver". On API level M or later, a stored level below
 * M triggers migration of wrapped keys from RsaKeyWrapper to AesGcmKeyStoreCipher; below M,
 * RsaKeyWrapper is used directly. Cipher errors are mapped to StorageUnusableException or
 * KeyHolderException, and clear() runs after every call.
 */
package app.auth.config;

import android.content.Context;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;

import java.util.Arrays;
import java.util.Collection;

import crypto.EntropyInputStream;
import errors.KeyHolderException;
import errors.StorageUnusableException;
import com.briredex.authentication.sdk.facade.HLog;

public class KeystoreCipherManager {
    private static final String storageTag = "STORAGE";
    private static final String versionKey = "ver";
    private final EntropyInputStream random;
    private final StorageApi storage;
    private final CipherApi cipher;

    public KeystoreCipherManager(EntropyInputStream random, Context context) {
        this.random = random;
        storage = new SharedPrefsStorage(context);

        if (VERSION.SDK_INT >= VERSION_CODES.M) {
            CipherApi current;
            // -1 means there is no stored version, or it could not be read.
            int savedVersion = readSavedVersion();
            if (needsMigration(savedVersion)) {
                if (!migrate(context)) {
                    cipher = new RsaKeyWrapper(random, storage, context);
                    // Returning here skips saveVersion, so the old level stays stored and the next
                    // construction attempts migration again.
                    return;
                }
                current = new AesGcmKeyStoreCipher(random, storage);
            } else {
                current = new AesGcmKeyStoreCipher(random, storage);
            }

            cipher = current;
        } else {
            cipher = new RsaKeyWrapper(random, storage, context);
        }

        saveVersion();
    }


    private static boolean needsMigration(int currentVersion) {
        // A stored -1 never triggers migration. Example: stored 22 with current level 23 gives
        // true, while stored 23 or -1 gives false.
        boolean result = currentVersion < VERSION_CODES.M && currentVersion != -1;
        HLog.d(storageTag, " Migration needed? ", result);
        return result;
    }

    private boolean migrate(Context context) {
        HLog.d(storageTag, "Migration in progress..");
        // Any exception, including one from a single key, aborts the whole pass. Keys already
        // migrated keep their new entries and are skipped on the next attempt.
        try {
            new Migrator(storage,
                    new RsaKeyWrapper(random, storage, context),
                    new AesGcmKeyStoreCipher(random, storage)).migrateAll();
        } catch (Exception e) {
            HLog.d(KeystoreCipherManager.storageTag, " Migration interrupted with ", e);
            return false;
        }

        HLog.d(storageTag, "Migration completed");
        return true;
    }

    private int readSavedVersion() {
        try {
            return storage.getInt(versionKey, -1);
        } catch (Exception e) {
            HLog.d(storageTag, " version code checking: ", e);
            return -1;
        }
    }

    private void saveVersion() {
        HLog.d(storageTag, " saved version code: ", VERSION.SDK_INT);
        storage.putInt(versionKey, VERSION.SDK_INT);
    }

    /**
     * Copies each wrapped key from the old cipher's prefix to the new cipher's prefix, leaving the
     * old entries in storage.
     */
    private static class Migrator {
        private final StorageApi storage;
        private final CipherApi oldCipher;
        private final CipherApi newCipher;
        private final String oldPrefix;
        private final String newPrefix;

        Migrator(StorageApi storage, CipherApi oldCipher, CipherApi newCipher) {
            this.storage = storage;
            this.oldCipher = oldCipher;
            this.newCipher = newCipher;
            this.oldPrefix = oldCipher.getPrefix();
            this.newPrefix = newCipher.getPrefix();
        }

        void migrateAll() {
            Collection<String> aliases = storage.getAliases();
            for (String alias : aliases) {
                if (shouldMigrate(alias)) {
                    migrateKey(alias);
                }
            }
        }

        boolean shouldMigrate(String key) {
            // Storage keys are split on "|", and entries without a separator, such as "ver", are
            // skipped. Example: for "aes|client1", the segment "client1" is checked under both
            // prefixes.
            String aliasBytes[] = key.split("\\|");
            if (aliasBytes.length < 2) {
                return false;
            }
            boolean hasOld = key.startsWith(oldPrefix) ||
                    storage.containsKey(oldPrefix + aliasBytes[1]);
            boolean hasNew = storage.containsKey(newPrefix + aliasBytes[1]);
            // Only an alias with an old copy and no new copy is migrated, so a rerun does not redo
            // finished keys.
            return hasOld && !hasNew;
        }

        void migrateKey(String alias) {
            HLog.d(storageTag, " >> migrating key: ", alias);
            byte key[] = new byte[0];
            try {
                String keyId[] = alias.split("\\|");
                key = oldCipher.decryptWithAlias(keyId[1]);
                // Only the second segment names the key, and anything after a second separator is
                // dropped.
                storage.putBytes(newPrefix + keyId[1], newCipher.encrypt(key));
            } catch (Exception e) {
                HLog.d(storageTag, " >>   migrating key stopped: ", e);
                throw e;
            } finally {
                // Zeroes the unwrapped key whether or not saving succeeded.
                Arrays.fill(key, (byte)0);
            }
            HLog.d(storageTag, ">> migration of ", alias, "ended");
        }
    }

    public byte[] encrypt(String clientId, byte[] value) {
        HLog.d(storageTag, "Encode with key-alias: ", clientId);
        try {
            return cipher.encrypt(clientId, value);
        } catch (errors.StorageUnusableException e) {
            // A fresh exception is thrown, so the original cause is kept only in the log.
            HLog.d(storageTag, "Exception happened on key creation, " +
                    "storage is not usable: ", e);
            throw new StorageUnusableException();
        } catch (Exception e) {
            HLog.d(storageTag, " encoding with key: ", clientId, ", exception: ", e);
            // Any other failure surfaces as a bare KeyHolderException with no cause attached.
            throw new KeyHolderException();
        } finally {
            HLog.d(storageTag, "Encoding with key ", clientId, " is completed");
            cipher.clear();
        }
    }

    public byte[] decrypt(byte[] data) {
        HLog.d(storageTag, "Decode data: ", data);
        try {
            return cipher.decrypt(data);
        } catch (errors.StorageUnusableException e) {
            HLog.d(storageTag, "Exception happened on key creation, " +
                    "storage is not usable: ", e);
            throw new StorageUnusableException();
        } catch (Exception e) {
            HLog.d(storageTag, " decoding : ", data, ", exception: ", e);
            throw new KeyHolderException();
        } finally {
            HLog.d(storageTag, "Encoding data is completed");
            cipher.clear();
        }
    }
}
