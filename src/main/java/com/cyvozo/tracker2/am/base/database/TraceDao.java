/*
 * Maps TrackEvent objects to rows of one SQLite table through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, bindValues writes an entity into a statement, and readKey and
 * the readEntity methods read a row back from a cursor. Columns are addressed by position in three
 * places that must agree: the Properties ordinals, the CREATE TABLE column order and the cursor
 * offsets. Statement indexes are one higher, because SQL bindings start at 1. RECORD_ID is the
 * key, and after an insert the new row id is written back into the entity.
 */
package com.cyvozo.tracker2.am.base.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.cyvozo.tracker2.am.base.net.TrackEvent;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TRACE": one row per TrackEvent waiting for upload.
 */
public class TraceDao extends AbstractDao<TrackEvent, Long> {

    /**
     * The table name also appears literally in createTable and dropTable, so renaming the table
     * means changing all three.
     */
    public static final String TABLENAME = "TRACE";

    /**
     * Properties of entity TrackEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The only primary-key property. Its Long type lets an entity carry no id until it is
         * inserted.
         */
        public final static Property RecordId = new Property(0, Long.class, "recordId", true, "RECORD_ID");
        public final static Property LibVersion = new Property(1, String.class, "libVersion", false, "LIB_VERSION");
        /**
         * int rather than a wrapper, matching the NOT NULL column, so a null is never written or
         * read for it.
         */
        public final static Property TrackerType = new Property(2, int.class, "trackerType", false, "TRACKER_TYPE");
        public final static Property UserId = new Property(3, String.class, "userId", false, "USER_ID");
        public final static Property DeviceId = new Property(4, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property AppId = new Property(5, String.class, "appId", false, "APP_ID");
        public final static Property SessionId = new Property(6, String.class, "sessionId", false, "SESSION_ID");
        public final static Property EventTimeStart = new Property(7, String.class, "eventTimeStart", false, "EVENT_TIME_START");
        public final static Property EventId = new Property(8, String.class, "eventId", false, "EVENT_ID");
        public final static Property EventType = new Property(9, String.class, "eventType", false, "EVENT_TYPE");
        public final static Property EventValue = new Property(10, String.class, "eventValue", false, "EVENT_VALUE");
        public final static Property EventPara = new Property(11, String.class, "eventPara", false, "EVENT_PARA");
        public final static Property Platform = new Property(12, String.class, "platform", false, "PLATFORM");
        public final static Property ChannelId = new Property(13, String.class, "channelId", false, "CHANNEL_ID");
        public final static Property TimeStart = new Property(14, String.class, "timeStart", false, "TIME_START");
        public final static Property TimeEnd = new Property(15, String.class, "timeEnd", false, "TIME_END");
        public final static Property Os = new Property(16, String.class, "os", false, "OS");
        public final static Property OsVersion = new Property(17, String.class, "osVersion", false, "OS_VERSION");
        public final static Property OsLanguage = new Property(18, String.class, "osLanguage", false, "OS_LANGUAGE");
        public final static Property ScreenWidth = new Property(19, String.class, "screenWidth", false, "SCREEN_WIDTH");
        public final static Property ScreenHeight = new Property(20, String.class, "screenHeight", false, "SCREEN_HEIGHT");
        public final static Property NetworkType = new Property(21, String.class, "networkType", false, "NETWORK_TYPE");
        public final static Property NetworkIp = new Property(22, String.class, "networkIp", false, "NETWORK_IP");
        public final static Property AppVersion = new Property(23, String.class, "appVersion", false, "APP_VERSION");
        public final static Property DeviceManufacturer = new Property(24, String.class, "deviceManufacturer", false, "DEVICE_MANUFACTURER");
        public final static Property DeviceModel = new Property(25, String.class, "deviceModel", false, "DEVICE_MODEL");
        public final static Property ScreenView = new Property(26, String.class, "screenView", false, "SCREEN_VIEW");
        public final static Property PageId = new Property(27, String.class, "pageId", false, "PAGE_ID");
        public final static Property PageName = new Property(28, String.class, "pageName", false, "PAGE_NAME");
        public final static Property ReferPageId = new Property(29, String.class, "referPageId", false, "REFER_PAGE_ID");
        public final static Property ReferPageName = new Property(30, String.class, "referPageName", false, "REFER_PAGE_NAME");
        public final static Property Duration = new Property(31, String.class, "duration", false, "DURATION");
        public final static Property Content = new Property(32, String.class, "content", false, "CONTENT");
        public final static Property LinkUrl = new Property(33, String.class, "linkUrl", false, "LINK_URL");
        public final static Property Expand = new Property(34, String.class, "expand", false, "EXPAND");
        /**
         * Ordinal 35 is the last, so a row has 36 columns and the last bind index is 36.
         */
        public final static Property SdkVersion = new Property(35, String.class, "sdkVersion", false, "SDK_VERSION");
    }


    /**
     * The two constructors differ only in whether a TrackerDaoSession is handed to AbstractDao.
     */
    public TraceDao(DaoConfig config) {
        super(config);
    }

    public TraceDao(DaoConfig config, TrackerDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling createTable on an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes RECORD_ID SQLite's rowid, so a row inserted with it unbound
        // gets the next id. Every column except TRACKER_TYPE accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"TRACE\" (" + //
                "\"RECORD_ID\" INTEGER PRIMARY KEY ," + // 0: recordId
                "\"LIB_VERSION\" TEXT," + // 1: libVersion
                "\"TRACKER_TYPE\" INTEGER NOT NULL," + // 2: trackerType
                "\"USER_ID\" TEXT," + // 3: userId
                "\"DEVICE_ID\" TEXT," + // 4: deviceId
                "\"APP_ID\" TEXT," + // 5: appId
                "\"SESSION_ID\" TEXT," + // 6: sessionId
                "\"EVENT_TIME_START\" TEXT," + // 7: eventTimeStart
                "\"EVENT_ID\" TEXT," + // 8: eventId
                "\"EVENT_TYPE\" TEXT," + // 9: eventType
                "\"EVENT_VALUE\" TEXT," + // 10: eventValue
                "\"EVENT_PARA\" TEXT," + // 11: eventPara
                "\"PLATFORM\" TEXT," + // 12: platform
                "\"CHANNEL_ID\" TEXT," + // 13: channelId
                "\"TIME_START\" TEXT," + // 14: timeStart
                "\"TIME_END\" TEXT," + // 15: timeEnd
                "\"OS\" TEXT," + // 16: os
                "\"OS_VERSION\" TEXT," + // 17: osVersion
                "\"OS_LANGUAGE\" TEXT," + // 18: osLanguage
                "\"SCREEN_WIDTH\" TEXT," + // 19: screenWidth
                "\"SCREEN_HEIGHT\" TEXT," + // 20: screenHeight
                "\"NETWORK_TYPE\" TEXT," + // 21: networkType
                "\"NETWORK_IP\" TEXT," + // 22: networkIp
                "\"APP_VERSION\" TEXT," + // 23: appVersion
                "\"DEVICE_MANUFACTURER\" TEXT," + // 24: deviceManufacturer
                "\"DEVICE_MODEL\" TEXT," + // 25: deviceModel
                "\"SCREEN_VIEW\" TEXT," + // 26: screenView
                "\"PAGE_ID\" TEXT," + // 27: pageId
                "\"PAGE_NAME\" TEXT," + // 28: pageName
                "\"REFER_PAGE_ID\" TEXT," + // 29: referPageId
                "\"REFER_PAGE_NAME\" TEXT," + // 30: referPageName
                "\"DURATION\" TEXT," + // 31: duration
                "\"CONTENT\" TEXT," + // 32: content
                "\"LINK_URL\" TEXT," + // 33: linkUrl
                "\"EXPAND\" TEXT," + // 34: expand
                "\"SDK_VERSION\" TEXT);"); // 35: sdkVersion
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists avoids an error when the table is already gone.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRACE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TrackEvent entity) {
        // Statements are reused, and null fields below are skipped rather than bound. Without this
        // call, a previous entity's value would stay bound where this entity has null; cleared
        // parameters bind as NULL.
        stmt.clearBindings();

        Long recordId = entity.getRecordId();
        if (recordId != null) {
            // An entity without an id leaves parameter 1 unbound, which is NULL, and SQLite
            // assigns the row id.
            stmt.bindLong(1, recordId);
        }
        // Bind indexes are property ordinals plus one; for example, libVersion has ordinal 1 and
        // binds at 2.
        bindString(stmt, 2, entity.getLibVersion());
        // Always bound, since an int can never be null.
        stmt.bindLong(3, entity.getTrackerType());
        bindString(stmt, 4, entity.getUserId());
        bindString(stmt, 5, entity.getDeviceId());
        bindString(stmt, 6, entity.getAppId());
        bindString(stmt, 7, entity.getSessionId());
        bindString(stmt, 8, entity.getEventTimeStart());
        bindString(stmt, 9, entity.getEventId());
        bindString(stmt, 10, entity.getEventType());
        bindString(stmt, 11, entity.getEventValue());
        bindString(stmt, 12, entity.getEventPara());
        bindString(stmt, 13, entity.getPlatform());
        bindString(stmt, 14, entity.getChannelId());
        bindString(stmt, 15, entity.getTimeStart());
        bindString(stmt, 16, entity.getTimeEnd());
        bindString(stmt, 17, entity.getOs());
        bindString(stmt, 18, entity.getOsVersion());
        bindString(stmt, 19, entity.getOsLanguage());
        bindString(stmt, 20, entity.getScreenWidth());
        bindString(stmt, 21, entity.getScreenHeight());
        bindString(stmt, 22, entity.getNetworkType());
        bindString(stmt, 23, entity.getNetworkIp());
        bindString(stmt, 24, entity.getAppVersion());
        bindString(stmt, 25, entity.getDeviceManufacturer());
        bindString(stmt, 26, entity.getDeviceModel());
        bindString(stmt, 27, entity.getScreenView());
        bindString(stmt, 28, entity.getPageId());
        bindString(stmt, 29, entity.getPageName());
        bindString(stmt, 30, entity.getReferPageId());
        bindString(stmt, 31, entity.getReferPageName());
        bindString(stmt, 32, entity.getDuration());
        bindString(stmt, 33, entity.getContent());
        bindString(stmt, 34, entity.getLinkUrl());
        bindString(stmt, 35, entity.getExpand());
        // sdkVersion, ordinal 35, binds at the last index, 36.
        bindString(stmt, 36, entity.getSdkVersion());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TrackEvent entity) {
        // Wraps the platform statement so both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Skipping null values relies on clearBindings having run first.
     */
    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    private static String getString(Cursor cursor, int index) {
        // Checks isNull first, so a NULL column maps to a Java null without depending on how
        // getString handles NULL.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and the key is the first
        // of them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TrackEvent readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 36 consecutive columns starting at offset. For example, with
        // offset 5, sdkVersion is read from column 40.
        TrackEvent entity = new TrackEvent( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // recordId
                getString(cursor, offset + 1), // libVersion
                cursor.getInt(offset + 2), // trackerType
                getString(cursor, offset + 3), // userId
                getString(cursor, offset + 4), // deviceId
                getString(cursor, offset + 5), // appId
                getString(cursor, offset + 6), // sessionId
                getString(cursor, offset + 7), // eventTimeStart
                getString(cursor, offset + 8), // eventId
                getString(cursor, offset + 9), // eventType
                getString(cursor, offset + 10), // eventValue
                getString(cursor, offset + 11), // eventPara
                getString(cursor, offset + 12), // platform
                getString(cursor, offset + 13), // channelId
                getString(cursor, offset + 14), // timeStart
                getString(cursor, offset + 15), // timeEnd
                getString(cursor, offset + 16), // os
                getString(cursor, offset + 17), // osVersion
                getString(cursor, offset + 18), // osLanguage
                getString(cursor, offset + 19), // screenWidth
                getString(cursor, offset + 20), // screenHeight
                getString(cursor, offset + 21), // networkType
                getString(cursor, offset + 22), // networkIp
                getString(cursor, offset + 23), // appVersion
                getString(cursor, offset + 24), // deviceManufacturer
                getString(cursor, offset + 25), // deviceModel
                getString(cursor, offset + 26), // screenView
                getString(cursor, offset + 27), // pageId
                getString(cursor, offset + 28), // pageName
                getString(cursor, offset + 29), // referPageId
                getString(cursor, offset + 30), // referPageName
                getString(cursor, offset + 31), // duration
                getString(cursor, offset + 32), // content
                getString(cursor, offset + 33), // linkUrl
                getString(cursor, offset + 34), // expand
                getString(cursor, offset + 35) // sdkVersion
        );
        return entity;
    }

    /**
     * libVersion, content, linkUrl and expand have no setters: only readEntity(Cursor, int) fills them.
     */
    @Override
    public void readEntity(Cursor cursor, TrackEvent entity, int offset) {
        // The same column layout as above is read at offset plus each ordinal. recordId is
        // overwritten too, so afterwards the entity holds the id of the row that was read.
        entity.setRecordId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTrackerType(cursor.getInt(offset + 2));
        entity.setUserId(getString(cursor, offset + 3));
        entity.setDeviceId(getString(cursor, offset + 4));
        entity.setAppId(getString(cursor, offset + 5));
        entity.setSessionId(getString(cursor, offset + 6));
        entity.setEventTimeStart(getString(cursor, offset + 7));
        entity.setEventId(getString(cursor, offset + 8));
        entity.setEventType(getString(cursor, offset + 9));
        entity.setEventValue(getString(cursor, offset + 10));
        entity.setEventPara(getString(cursor, offset + 11));
        entity.setPlatform(getString(cursor, offset + 12));
        entity.setChannelId(getString(cursor, offset + 13));
        entity.setTimeStart(getString(cursor, offset + 14));
        entity.setTimeEnd(getString(cursor, offset + 15));
        entity.setOs(getString(cursor, offset + 16));
        entity.setOsVersion(getString(cursor, offset + 17));
        entity.setOsLanguage(getString(cursor, offset + 18));
        entity.setScreenWidth(getString(cursor, offset + 19));
        entity.setScreenHeight(getString(cursor, offset + 20));
        entity.setNetworkType(getString(cursor, offset + 21));
        entity.setNetworkIp(getString(cursor, offset + 22));
        entity.setAppVersion(getString(cursor, offset + 23));
        entity.setDeviceManufacturer(getString(cursor, offset + 24));
        entity.setDeviceModel(getString(cursor, offset + 25));
        entity.setScreenView(getString(cursor, offset + 26));
        entity.setPageId(getString(cursor, offset + 27));
        entity.setPageName(getString(cursor, offset + 28));
        entity.setReferPageId(getString(cursor, offset + 29));
        entity.setReferPageName(getString(cursor, offset + 30));
        entity.setDuration(getString(cursor, offset + 31));
        entity.setSdkVersion(getString(cursor, offset + 35));
    }

    @Override
    protected final Long updateKeyAfterInsert(TrackEvent entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so a later update or delete of
        // the same object finds its row.
        entity.setRecordId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TrackEvent entity) {
        // Null-safe, unlike hasKey, which needs a non-null entity.
        if (entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TrackEvent entity) {
        // An entity counts as keyed as soon as recordId is set, whether or not that row exists.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO update existing rows of this table rather than only insert new ones.
        return true;
    }

}
