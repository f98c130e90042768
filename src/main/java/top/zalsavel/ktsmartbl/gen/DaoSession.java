/*
 * For one session, builds a BLDeviceDao from DaoMaster's config map with that session's
 * identity-scope type, and registers it under BLDevice so that session-level calls for that entity
 * reach it.
 */
package top.zalsavel.ktsmartbl.gen;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

import top.zalsavel.ktsmartbl.bean.BLDevice;

/**
 * Holds the DAOs of one session, sharing its identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final BLDeviceDao bLDeviceDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so that this session's identity scope is set on its own copy and
        // not on the map that DaoMaster hands to every session.
        DaoConfig bLDeviceDaoConfig = daoConfigMap.get(BLDeviceDao.class).clone();
        bLDeviceDaoConfig.initIdentityScope(type);
        bLDeviceDao = new BLDeviceDao(bLDeviceDaoConfig, this);
        registerDao(BLDevice.class, bLDeviceDao);
    }

    public BLDeviceDao getBLDeviceDao() {
        return bLDeviceDao;
    }
}
