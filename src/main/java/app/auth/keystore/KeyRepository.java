/*
 * Stores and reads security keys in the key table, one row per key type. saveKey encodes key bytes
 * with AppIdEncoder and writes absent dates as -1. loadKey reverses both steps, so the two methods
 * must agree on that sentinel. Writes close the database after each call, and the helper reopens
 * it on the next access.
 */
package app.auth.keystore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briredex.authentication.sdk.facade.model.SecurityKey;
import com.briredex.authentication.sdk.facade.model.SecurityKeyType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.auth.AppIdEncoder;

public class KeyRepository {

    private final KeyDatabaseHelper dbHelper;

    public KeyRepository(KeyDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Builds a Calendar in the default time zone set to the stored epoch milliseconds.
     */
    private Calendar toCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * Returns the key stored for the given type, or null when no row matches. The type column is
     * unique, so at most one row comes back, and only the first list entry is used.
     */
    public SecurityKey loadKey(SecurityKeyType type) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.query("key", new String[]{"_id", "DATA", "EXPIRE_DATE", "REPLENISH_DATE", "type", "LMK", "IV"}, "type = ?", new String[]{type.getValue()}, null, null, null);
        List<SecurityKey> keys = new ArrayList<>();
        while (cursor.moveToNext()) {
            String data = cursor.getString(cursor.getColumnIndexOrThrow("DATA"));
            String lmk = cursor.getString(cursor.getColumnIndexOrThrow("LMK"));
            String iv = cursor.getString(cursor.getColumnIndexOrThrow("IV"));
            long expire = cursor.getLong(cursor.getColumnIndexOrThrow("EXPIRE_DATE"));
            long replenish = cursor.getLong(cursor.getColumnIndexOrThrow("REPLENISH_DATE"));
            SecurityKey.SecurityKeyBuilder builder = SecurityKey.builder()
                            .data(AppIdEncoder.decode(data))
                            .type(type);
            // The LMK and IV columns are NULL when saveKey had no value for them, so they stay
            // unset on the builder.
            if (lmk != null) {
                builder.lmk(AppIdEncoder.decode(lmk));
            }
            if (iv != null) {
                builder.iv(AppIdEncoder.decode(iv));
            }
            // -1 is the marker saveKey writes for a missing date.
            if (expire != -1) {
                builder.expireDate(toCalendar(expire));
            }
            if (replenish != -1) {
                builder.replenishDate(toCalendar(replenish));
            }
            keys.add(builder.build());
        }
        cursor.close();
        return keys.isEmpty() ? null : keys.get(0);
    }

    /**
     * Drops all stored keys. The CREATE statement must match KeyDatabaseHelper.onCreate, or later
     * reads and writes would see a different schema.
     */
    public void recreateTable() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS key");
        db.execSQL("CREATE TABLE key (_id INTEGER PRIMARY KEY,type TEXT unique,REPLENISH_DATE INTEGER,EXPIRE_DATE INTEGER,LMK TEXT,IV TEXT,DATA TEXT)");
        db.close();
    }

    public void saveKey(SecurityKey key) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("type", key.getType().getValue());
        values.put("DATA", AppIdEncoder.encode(key.getData()));
        Integer other = -1;
        if (key.getExpireDate() != null) {
            values.put("EXPIRE_DATE", key.getExpireDate().getTimeInMillis());
        } else {
            values.put("EXPIRE_DATE", other);
        }
        if (key.getReplenishDate() != null) {
            values.put("REPLENISH_DATE", key.getReplenishDate().getTimeInMillis());
        } else {
            values.put("REPLENISH_DATE", other);
        }
        if (key.getLmk() != null) {
            values.put("LMK", AppIdEncoder.encode(key.getLmk()));
        }
        if (key.getIv() != null) {
            values.put("IV", AppIdEncoder.encode(key.getIv()));
        }
        // Conflict mode 5 is CONFLICT_REPLACE, so an existing row with the same type is replaced.
        // Columns not put here, such as a missing LMK or IV, end up NULL rather than keeping their
        // old values.
        db.insertWithOnConflict("key", null, values, 5);
        db.close();
    }
}
