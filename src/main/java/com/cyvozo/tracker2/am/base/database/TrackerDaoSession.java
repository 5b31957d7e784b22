/*
 * Builds a greenDAO session that exposes the TraceDao for TrackEvent rows.
 */
package com.cyvozo.tracker2.am.base.database;

import com.cyvozo.tracker2.am.base.net.TrackEvent;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class TrackerDaoSession extends AbstractDaoSession {

    private final DaoConfig daoConfig;
    private final TraceDao traceDao;

    public TrackerDaoSession(Database db, IdentityScopeType type,
                             Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // Cloned so this session's identity scope is its own; TraceDao must already be in the map,
        // as the master's constructor ensures.
        daoConfig = daoConfigMap.get(TraceDao.class).clone();
        daoConfig.initIdentityScope(type);
        traceDao = new TraceDao(daoConfig, this);
        registerDao(TrackEvent.class, traceDao);
    }

    public TraceDao getTraceDao() {
        return traceDao;
    }

}
