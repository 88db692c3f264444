/*
 * Stores and reads lxIpc.Cloud.MsgItem records in the DevMsg table of a SQLite file named after
 * DbName, matching rows by the MsgId column. The constructor opens one writable connection that
 * later calls reuse until Close. When the context or name is missing, that connection stays null
 * and the record methods do nothing and return an empty list, null or false. Both Insert overloads
 * call IsExist first and skip a MsgId that already has a row. Updata and Delete match on MsgId,
 * and the two queries rebuild items column by column and pass the stored attachment JSON to
 * initFlist.
 */
package com.mivoDex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lgProLib.lxIpc;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class lgDbUtils {
    /**
     * Stays null when the constructor rejects its arguments; each data method checks it before
     * using mDb.
     */
    private mivoDexDbHelper mDbHelper = null;
    private SQLiteDatabase mDb = null;
    /**
     * Schema version passed to the helper together with the file name DbName + ".db".
     */
    private static final int CurSqliteVersion = 2;
    private static final String TAG = "lgDbUtils";
    private static SimpleDateFormat ymdhmsFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);

    public lgDbUtils(Context ctx, String DbName) {
        // A null context, or a null or empty name, leaves both fields null, so isOpen reports
        // false and the data methods become no-ops instead of throwing.
        if (ctx == null || DbName == null || DbName.length() < 1) return;
        mDbHelper = new mivoDexDbHelper(ctx, DbName + ".db", null, CurSqliteVersion);
        // The connection is opened once here and shared by every later call on this instance.
        mDb = getDataBase();
    }

    public boolean isOpen() {
        return mDb != null && mDb.isOpen();
    }

    /**
     * Closes the shared connection but keeps the reference, so afterwards isOpen returns false
     * even though mDb is not null.
     */
    public void Close() {
        if (mDb != null)
            mDb.close();
    }


    /**
     * Adds the same ".db" suffix the constructor uses, so passing the constructor's DbName removes
     * that file; this instance's connection is left as it is.
     */
    public boolean DeleteDatabase(Context ctx, String DbName) {
        return ctx.deleteDatabase(DbName + ".db");
    }

    private SQLiteDatabase getDataBase() {
        return mDbHelper == null ? null : mDbHelper.getWritableDatabase();
    }

    /**
     * Each non-null item whose MsgId has no row gets one, always stamped IsNew=1 and IsDel=0
     * whatever flags the item carries; a null list inserts nothing. Being synchronized with the
     * single-item Insert keeps another Insert on this instance from running between the IsExist
     * check and the insert.
     */
    public synchronized void Insert(List<lxIpc.Cloud.MsgItem> InData) {

        if (mDbHelper != null && InData != null)
            if (mDb != null) {

                // Commits only after setTransactionSuccessful below. Until then, the rows inserted
                // by this loop are pending but visible to IsExist on this connection. If an item
                // throws, the batch is rolled back and the transaction still ends.
                mDb.beginTransaction();
                try {
                    for (lxIpc.Cloud.MsgItem item : InData) {
                        if (item != null) {
                            if (!IsExist(item.MsgId)) {
                                ContentValues cv = new ContentValues();
                                cv.put("IsNew", 1);
                                cv.put("IsDel", 0);
                                // Each column is put in its own try, so if one field fails only
                                // that column is left unset and the rest of the row is still
                                // written.
                                try {
                                    cv.put("Did", item.Did);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    cv.put("Ctime", item.Ctime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    cv.put("Utime", item.Utime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    cv.put("lat", item.lat);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    cv.put("lon", item.lon);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                                try {
                                    cv.put("MsgId", item.MsgId);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                                try {
                                    cv.put("Name", item.name);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    cv.put("FList", item.FlJson);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // insert reports a failed row by returning -1 rather than
                                // throwing; the result is ignored, so the loop goes on and the
                                // batch still commits.
                                mDb.insert("DevMsg", null, cv);
                            }
                        }
                    }
                    mDb.setTransactionSuccessful();
                } finally {
                    mDb.endTransaction();
                }
            }

    }

    /**
     * Unlike the batch overload, this copies the item's own IsNew and IsDel flags and runs without
     * an explicit transaction, so the row is committed as soon as insert returns.
     */
    public synchronized void Insert(lxIpc.Cloud.MsgItem item) {

        if (mDbHelper != null && item != null)
            if (mDb != null) {
                if (!IsExist(item.MsgId)) {
                    ContentValues cv = new ContentValues();
                    // The boolean flags are bound as 1 or 0, which both queries turn back into
                    // booleans with != 0.
                    cv.put("IsNew", item.IsNew);
                    cv.put("IsDel", item.IsDel);
                    try {
                        cv.put("Did", item.Did);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cv.put("Ctime", item.Ctime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cv.put("Utime", item.Utime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cv.put("lat", item.lat);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cv.put("lon", item.lon);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cv.put("MsgId", item.MsgId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cv.put("Name", item.name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        cv.put("FList", item.FlJson);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mDb.insert("DevMsg", null, cv);
                }

            }

    }

    /**
     * Returns every row not flagged IsDel, in whatever order SQLite yields them since no ORDER BY
     * is given. The result is never null: it is an empty list when the connection is missing or
     * the table is empty.
     */
    public List<lxIpc.Cloud.MsgItem> QueryAll() {

        List<lxIpc.Cloud.MsgItem> msgItems = new ArrayList<lxIpc.Cloud.MsgItem>();
        if (mDbHelper != null)
            if (mDb != null) {

                Cursor cursor = mDb.query("DevMsg", null, null, null, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {

                        lxIpc.Cloud.MsgItem msgItem = new lxIpc.Cloud.MsgItem();
                        long id = cursor.getLong(cursor.getColumnIndex("ID"));

                        int isDel = cursor.getInt(cursor.getColumnIndex("IsDel"));
                        msgItem.IsDel = isDel != 0;

                        int isNew = cursor.getInt(cursor.getColumnIndex("IsNew"));
                        msgItem.IsNew = isNew != 0;
                        // getColumnIndex returns -1 for a column the table lacks, and getString
                        // then throws; reading each field in its own try leaves such a field at
                        // the item's default and keeps the row.
                        try {
                            msgItem.Did = cursor.getString(cursor.getColumnIndex("Did"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            msgItem.Ctime = cursor.getString(cursor.getColumnIndex("Ctime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            msgItem.Utime = cursor.getString(cursor.getColumnIndex("Utime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            msgItem.lat = cursor.getString(cursor.getColumnIndex("lat"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            msgItem.lon = cursor.getString(cursor.getColumnIndex("lon"));
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        try {
                            msgItem.name = cursor.getString(cursor.getColumnIndex("Name"));
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                        try {
                            msgItem.MsgId = cursor.getString(cursor.getColumnIndex("MsgId"));
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                        try {
                            msgItem.FlJson = cursor.getString(cursor.getColumnIndex("FList"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Cuts Utime to 19 characters, the length of the pattern string, which
                        // keeps the date and time to the second. For example, a 23-character value
                        // ending in ".123" keeps its first 19 characters.
                        if (msgItem.Utime != null && msgItem.Utime.length() > "yyyy-mm-dd HH:mm:ss".length()) {
                            msgItem.Utime = msgItem.Utime.substring(0, "yyyy-mm-dd HH:mm:ss".length());
                        }

                        // Runs before the IsDel check, so attachments are parsed even for rows
                        // that are then dropped.
                        msgItem.initFlist(msgItem.FlJson);//更新附件内容

                        // Rows flagged IsDel stay in the table but are left out of this list;
                        // QueryMsgId still returns them.
                        if (msgItem.IsDel) //无效的录象
                            continue;
                        try {

                            Log.d(TAG, "QueryAll: " + msgItem.toString());
                            msgItems.add(msgItem);

                        } catch (Exception e) {

                        }
                    }
                    cursor.close();
                }

            }
        return msgItems;
    }

    /**
     * Returns the first row whose MsgId matches, or null when none does or the connection is
     * missing. The long is turned into decimal text for the String selection argument, so 42
     * becomes "42". Unlike QueryAll, rows flagged IsDel are returned and Utime is not shortened.
     */
    public lxIpc.Cloud.MsgItem QueryMsgId(long MsgId) {
        lxIpc.Cloud.MsgItem msgItem = null;
        if (mDbHelper != null)
            if (mDb != null) {
                Cursor cursor = mDb.query("DevMsg", null, "MsgId=?", new String[]{MsgId + ""}, null, null, null);

                if (cursor.moveToNext()) {

                    msgItem = new lxIpc.Cloud.MsgItem();
                    long id = cursor.getLong(cursor.getColumnIndex("ID"));

                    int isDel = cursor.getInt(cursor.getColumnIndex("IsDel"));
                    msgItem.IsDel = isDel != 0;

                    int isNew = cursor.getInt(cursor.getColumnIndex("IsNew"));
                    msgItem.IsNew = isNew != 0;
                    try {
                        msgItem.Did = cursor.getString(cursor.getColumnIndex("Did"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        msgItem.Ctime = cursor.getString(cursor.getColumnIndex("Ctime"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        msgItem.Utime = cursor.getString(cursor.getColumnIndex("Utime"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        msgItem.lat = cursor.getString(cursor.getColumnIndex("lat"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        msgItem.lon = cursor.getString(cursor.getColumnIndex("lon"));
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    try {
                        msgItem.name = cursor.getString(cursor.getColumnIndex("Name"));
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    try {
                        msgItem.MsgId = cursor.getString(cursor.getColumnIndex("MsgId"));
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    try {
                        msgItem.FlJson = cursor.getString(cursor.getColumnIndex("FList"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    msgItem.initFlist(msgItem.FlJson);//更新附件内容

                    Log.d(TAG, "QueryAll: " + msgItem.toString());
                }
                cursor.close();
            }
        return msgItem;
    }

    /**
     * Matches on MsgId and removes the rows outright. The IsDel flag is not used here.
     */
    public void Delete(String msgId) {

        if (mDbHelper != null)
            if (mDb != null) {

                // Removes all rows with this MsgId at once; an id with no rows deletes nothing.
                mDb.delete("DevMsg", "MsgId=?", new String[]{msgId});
            }
    }

    /**
     * Overwrites every column, both flags included, of all rows whose MsgId equals msgItem.MsgId
     * with the item's values. No row is created when none matches, so an item must have been
     * inserted first for this to have any effect.
     */
    public void Updata(lxIpc.Cloud.MsgItem msgItem) {

        if (mDbHelper != null)
            if (mDb != null && msgItem != null) {

                ContentValues cv = new ContentValues();
                cv.put("IsNew", msgItem.IsNew);
                cv.put("IsDel", msgItem.IsDel);
                try {
                    cv.put("Did", msgItem.Did);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cv.put("Ctime", msgItem.Ctime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cv.put("Utime", msgItem.Utime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cv.put("lat", msgItem.lat);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cv.put("lon", msgItem.lon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cv.put("MsgId", msgItem.MsgId);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                try {
                    cv.put("Name", msgItem.name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    cv.put("FList", msgItem.FlJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The MsgId column is rewritten with the same value it is matched on, so this call
                // never changes a row's id.
                mDb.update("DevMsg", cv, "MsgId=?", new String[]{msgItem.MsgId});

            }

    }

    /**
     * Reports whether at least one DevMsg row has this MsgId, and false when the connection is
     * missing; both Insert overloads use it to skip ids that are already stored.
     */
    public boolean IsExist(String msgId) {

        if (mDbHelper != null)
            if (mDb != null) {

                // Fetches all columns only to test for a row; moveToNext is true only when the
                // cursor holds at least one.
                Cursor cursor = mDb.query("DevMsg", null, "MsgId=?", new String[]{msgId}, null, null, null);
                if (cursor == null)
                    return false;
                boolean res = cursor.moveToNext(); //存在
                cursor.close();
                return res;
            }
        return false;
    }

}
