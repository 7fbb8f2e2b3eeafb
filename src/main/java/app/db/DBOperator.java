/*
 * Stores registered users in the SQLite table registerinfolist and reads them back through one
 * shared instance made by getInstance. saveRegisterInfo replaces any row with the same uni_id.
 * loadRegisterInfo returns every row as UserInfo objects, and clearRegisterInfo empties the table.
 * Each method works on the database field and does nothing, returns false or returns an empty list
 * when that database is not open. The inner DatabaseHelper creates the table and an index on
 * uni_id.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import app.transfer.data.UserInfo;
import app.transfer.log.TransferLog;

import java.util.ArrayList;
import java.util.List;

public class DBOperator {
    public final Context context;
    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built object.
     */
    public static volatile DBOperator instance;

    /**
     * Returns true only when the insert gives a row id other than -1.
     */
    public boolean saveRegisterInfo(UserInfo info){
        boolean isOk = false;
        if(!this.database.isOpen()){
            return false;
        }
        long userId = info.userId;
        if(this.database.isOpen()){
            String[] whereArgs = new String[] { String.valueOf(userId) };
            // Rows with the same uni_id are deleted first, so saving a user again replaces the old
            // entry and this method leaves at most one row per user.
            this.database.delete("registerinfolist", "uni_id = ?", whereArgs);
        }
        // loadRegisterInfo reads each of these columns back into the field it was written from,
        // except headimg, which holds level and is not read back.
        ContentValues values = new ContentValues();
        values.put("uni_id", Long.valueOf(info.userId));
        values.put("account", info.nickname);
        values.put("nickname", info.avatarUrl);
        values.put("headimg", Integer.valueOf(info.level));
        values.put("ip", info.account);
        values.put("port", Integer.valueOf(info.flags));
        if(-1L != database.insert("registerinfolist", null, values)) {
            isOk = true;
        }
        return isOk;
    }

    public void clearRegisterInfo(){
        if(this.database.isOpen()) {
            try {
                // A null where clause and null args delete every row; any error is logged, not
                // thrown.
                this.database.delete("registerinfolist", null, null);
            } catch (Throwable e) {
                TransferLog.logError(Log.getStackTraceString(e));
            }

        }
    }

    public List<UserInfo> loadRegisterInfo(){
        ArrayList<UserInfo> list = new ArrayList<>();
        if(!this.database.isOpen()) {
            return list;
        } else {
            // Null selection, grouping and order read all rows, and the cursor indexes below
            // follow this projection's order.
            Cursor cursor = this.database.query("registerinfolist", new String[]{"uni_id", "account", "nickname", "ip", "port"}, (String)null, (String[])null, (String)null, (String)null, (String)null);
            if(cursor != null) {
                if(cursor.moveToFirst()) {
                    do {
                        UserInfo userInfo = new UserInfo();
                        userInfo.userId = (cursor.getLong(0));
                        userInfo.nickname =(cursor.getString(1));
                        userInfo.avatarUrl =(cursor.getString(2));
                        userInfo.account =(cursor.getString(3));
                        userInfo.flags = cursor.getInt(4);
                        list.add(userInfo);
                    } while(cursor.moveToNext());
                }

                cursor.close();
            }

            return list;
        }
    }


    public DBOperator(Context context) {
        this.context = context;
    }
    /**
     * The context from the first call is kept; later calls return the same instance and ignore
     * their argument.
     */
    public static DBOperator getInstance(Context context) {
        if (instance == null) {
            synchronized (DBOperator.class) {
                if (instance == null) {
                    instance = new DBOperator(context);
                }
            }
        }
        return instance;
    }

    public class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        /**
         * Runs once, when the database file is first created; the index on uni_id supports the
         * delete by uni_id in saveRegisterInfo.
         */
        public void onCreate(SQLiteDatabase db) {
            Log.d("DBOperator", "DatabaseHelper - onCreate - Begin to init db...");
            db.execSQL("create table registerinfolist (_id integer primary key autoincrement, uni_id integer not null, account text not null, nickname text not null, headimg blob, ip integer not null, port integer not null);");
            db.execSQL("create index index_registerinfo on registerinfolist (uni_id);");
        }

        /**
         * Only logs, so a version change leaves the existing table as it was.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("DBOperator", "DatabaseHelper - onUpgrade - Begin to upgrade db...");
        }
    }


}
