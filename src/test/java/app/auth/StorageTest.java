package app.auth;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import app.auth.config.KeystoreCipherManager;
import app.auth.keystore.KeyDatabaseHelper;
import app.auth.keystore.KeyRepository;
import app.auth.keystore.TerminalPreferences;
import com.briredex.authentication.sdk.facade.model.SecurityKey;
import com.briredex.authentication.sdk.facade.model.SecurityKeyType;
import crypto.EntropyInputStream;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device storage the SDK keeps its keys and settings in. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keystoreCipherManagerWrapsAndUnwraps() {
        stubs.AndroidKeyStore.install();
        KeystoreCipherManager manager = new KeystoreCipherManager(EntropyInputStream.createDefault(), context);
        byte[] secret = "session key 1234".getBytes();
        byte[] wrapped = manager.encrypt("props", secret);
        assertFalse(new String(wrapped).contains("session key"));
        assertArrayEquals(secret, manager.decrypt(wrapped));
        assertArrayEquals(secret, new KeystoreCipherManager(EntropyInputStream.createDefault(), context).decrypt(wrapped));
        wrapped[wrapped.length - 1] ^= 1;
        try {
            manager.decrypt(wrapped);
            fail();
        } catch (errors.KeyHolderException expected) {
        }
    }

    @Test
    public void keyRepositoryKeepsOneKeyPerTypeWithItsDates() {
        KeyRepository keys = new KeyRepository(new KeyDatabaseHelper(context));
        assertNull(keys.loadKey(SecurityKeyType.SMP));
        Calendar replenish = Calendar.getInstance();
        keys.saveKey(SecurityKey.builder().type(SecurityKeyType.SMP).data(new byte[] {1}).lmk(new byte[] {2}).iv(new byte[] {3})
                .replenishDate(replenish).build());
        keys.saveKey(SecurityKey.builder().type(SecurityKeyType.SMP).data(new byte[] {4}).build());
        SecurityKey smp = keys.loadKey(SecurityKeyType.SMP);
        assertArrayEquals(new byte[] {4}, smp.getData());
        assertNull(smp.getLmk());
        assertNull(smp.getReplenishDate());
        keys.saveKey(SecurityKey.builder().type(SecurityKeyType.WB).data(new byte[] {5}).replenishDate(replenish).build());
        assertEquals(replenish.getTimeInMillis(), keys.loadKey(SecurityKeyType.WB).getReplenishDate().getTimeInMillis());
        keys.recreateTable();
        assertNull(keys.loadKey(SecurityKeyType.WB));
    }

    @Test
    public void terminalPreferencesMigrateFromTheDefaultFile() {
        SharedPreferences plain = context.getSharedPreferences("plain", Context.MODE_PRIVATE);
        SharedPreferences secure = context.getSharedPreferences("secure", Context.MODE_PRIVATE);
        assertFalse(TerminalPreferences.isProvisioned(plain));
        plain.edit().putString("instId", "AQID").putString("deviceId", "dev").putString("packageId", "pkg").putString("salt", "s").commit();
        assertTrue(TerminalPreferences.isProvisioned(plain));
        TerminalPreferences migrated = TerminalPreferences.migrate(plain, secure);
        assertEquals("AQID", migrated.getInstId());
        assertEquals("s", migrated.getSalt());
        assertEquals("", migrated.getCards());
        assertFalse(TerminalPreferences.isProvisioned(plain));
        migrated.clear();
        assertEquals("", migrated.getInstId());
    }
}
