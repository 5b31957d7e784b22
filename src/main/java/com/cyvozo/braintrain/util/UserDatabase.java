/*
 * Keeps one user's profile in the user_info table of user.db through a lazily created,
 * process-wide instance. saveUser replaces the table's contents with a single row inside a
 * transaction, encrypting userId, mobile and childId with AesCipher. loadUser reads the first row
 * back, decrypting the same three columns and copying the rest as stored. Both methods close the
 * database in finally, and both print and swallow any exception. Callers therefore see only a null
 * or partly filled result, or an unchanged table.
 */
package com.cyvozo.braintrain.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvozo.braintrain.BTApplication;
import com.cyvozo.braintrain.bean.UserInfo;
import com.cyvozo.braintrain.token.AesCipher;

public class UserDatabase extends SQLiteOpenHelper {
    private SQLiteDatabase database;
    private static UserDatabase instance;

    private UserDatabase(Context context) {
        super(context, "user.db", null, 1);
    }


    /**
     * Built on the first call from the application context, which must be available by then.
     */
    public static UserDatabase getInstance() {
        if (instance == null) {
            synchronized (UserDatabase.class) {
                if (instance == null) {
                    instance = new UserDatabase(BTApplication.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Runs when the database file is first created. These column names, including the spelling
     * moblie, must match the ones loadUser and saveUser use.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder builder  = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append("user_info").append(" (");
        builder.append("userId TEXT,");
        builder.append("pub_key TEXT,");
        builder.append("first_login TEXT,");
        builder.append("name TEXT,");
        builder.append("avatar TEXT,");
        builder.append("sex INTEGER,");
        builder.append("birthday TEXT,");
        builder.append("birthday_format TEXT,");
        builder.append("moblie TEXT,");
        builder.append("childId TEXT,");
        builder.append("requestId TEXT,");
        builder.append("access_token TEXT");
        builder.append(")");
        db.execSQL(builder.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opening with a lower version than the stored one drops user_info and recreates it empty, so
     * the saved user is lost.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTable(db);
    }

    private void dropTable(SQLiteDatabase db) {
        db.execSQL("drop table if exists user_info");
        onCreate(db);
    }

    public UserInfo loadUser() {
        UserInfo info = null;
        Cursor c = null;
        try {
            // The database field holds the handle only for the length of this call.
            database = getWritableDatabase();
            c = database.query("user_info", null, null, null, null, null, null);
            // Only the first row is read; break stops after it, and an empty table leaves info
            // null.
            while (c.moveToNext()) {
                info = new UserInfo();
                info.setUserId(AesCipher.decrypt(c.getString(c.getColumnIndex("userId"))));
                info.setMobile(AesCipher.decrypt(c.getString(c.getColumnIndex("moblie"))));
                info.setChildId(AesCipher.decrypt(c.getString(c.getColumnIndex("childId"))));
                info.setPub_key(c.getString(c.getColumnIndex("pub_key")));
                info.setFirstLogin(c.getString(c.getColumnIndex("first_login")));
                info.setAvatar(c.getString(c.getColumnIndex("avatar")));
                info.setName(c.getString(c.getColumnIndex("name")));
                info.setSex(c.getInt(c.getColumnIndex("sex")));
                info.setBirthday(c.getString(c.getColumnIndex("birthday")));
                info.setBirthdayFormat(c.getString(c.getColumnIndex("birthday_format")));
                info.setRequestId(c.getString(c.getColumnIndex("requestId")));
                info.setAccessToken(c.getString(c.getColumnIndex("access_token")));
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            if (null != database) {
                database.close();
            }
        }
        return info;
    }

    public void saveUser(UserInfo info) {
        if (info == null) {
            return;
        }
        try {
            database = getWritableDatabase();
            database.beginTransaction();
            // Deleting every row before the insert keeps the table to one user, and the
            // transaction applies the delete and the insert together.
            database.delete("user_info", null, null);
            ContentValues values = new ContentValues();
            values.put("userId", AesCipher.encrypt(info.getUserId()));
            values.put("moblie", AesCipher.encrypt(info.getMobile()));
            values.put("childId", AesCipher.encrypt(info.getChildId()));
            values.put("pub_key", info.getPub_key());
            values.put("requestId", info.getRequestId());
            values.put("first_login", info.getFirstLogin());
            values.put("avatar", info.getAvatar());
            values.put("name", info.getName());
            values.put("sex", info.getSex());
            values.put("birthday", info.getBirthday());
            values.put("birthday_format", info.getBirthdayFormat());
            values.put("access_token", info.getAccessToken());
            database.insert("user_info", null, values);
            // Without this call, endTransaction would roll back both the delete and the insert.
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }
}
