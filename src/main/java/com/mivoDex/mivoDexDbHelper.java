package com.mivoDex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens a device's message store with its table DevMsg (cloud alarm messages). */
public class mivoDexDbHelper extends SQLiteOpenHelper {
    private static final String CreateDevMsg = "CREATE TABLE IF NOT EXISTS DevMsg (ID INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "IsNew INTEGER, IsDel INTEGER, Did TEXT, Ctime TEXT, Utime TEXT, lat TEXT, lon TEXT, MsgId TEXT, Name TEXT, FList TEXT)";

    public mivoDexDbHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(ctx, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CreateDevMsg);
    }

    /** The table only caches what the cloud holds, so an older layout is dropped and made anew. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS DevMsg");
        onCreate(db);
    }
}
