/*
 * Sets up the greenDAO schema at version 1, holding the single TraceDao table, and creates
 * sessions over it. OpenHelper creates the table when the database is first made. DevOpenHelper
 * handles any version change by dropping and recreating the table, which discards stored rows. The
 * constructor registers TraceDao so each session can find its configuration.
 */
package com.cyvozo.tracker2.am.base.database;

import android.content.Context;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class TrackerDaoMaster extends AbstractDaoMaster {
    public static void createAllTables(Database db, boolean ifNotExists) {
        TraceDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        TraceDao.dropTable(db, ifExists);
    }

    public abstract static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // Schema version 1 is passed here; a database opened with a different stored version
            // goes through onUpgrade.
            super(context, name, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            TrackerDaoMaster.createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            TrackerDaoMaster.dropAllTables(db, true);
            onCreate(db);
        }
    }

    public TrackerDaoMaster(Database db) {
        super(db, 1);
        registerDaoClass(TraceDao.class);
    }

    @Override
    public TrackerDaoSession newSession() {
        // Default sessions use session-scoped identity caching.
        return new TrackerDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public TrackerDaoSession newSession(IdentityScopeType type) {
        return new TrackerDaoSession(db, type, daoConfigMap);
    }

}
