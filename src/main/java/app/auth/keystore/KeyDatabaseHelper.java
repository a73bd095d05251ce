/*
 * Opens the SQLite file that holds one row per security key type, with full disk sync on each
 * commit. Any schema version change, up or down, drops the key table and recreates it empty.
 */
package app.auth.keystore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeyDatabaseHelper extends SQLiteOpenHelper {
    public KeyDatabaseHelper(Context context) {
        // Schema version 1. Changing it triggers onUpgrade or onDowngrade, and both discard all
        // stored keys.
        super(context, "KeysReaderDB.db", null, 1);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.execSQL("PRAGMA synchronous = 2");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE key (_id INTEGER PRIMARY KEY,type TEXT unique,REPLENISH_DATE INTEGER,EXPIRE_DATE INTEGER,LMK TEXT,IV TEXT,DATA TEXT)");
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS key");
        onCreate(db);
    }
}
