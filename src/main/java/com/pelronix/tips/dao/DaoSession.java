/*
 * Holds the per-session PostModelDao, built from a copy of the master's registered config.
 */
package com.pelronix.tips.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/** 数据表入口类，通过它对数据表进行“增删改查”等操作 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig daoConfig;
    private final PostModelDao postModelDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope is set on its own copy rather than
        // shared between sessions; a missing registration makes get return null and this line
        // throw.
        daoConfig = daoConfigMap.get(PostModelDao.class).clone();
        daoConfig.initIdentityScope(type);

        postModelDao = new PostModelDao(daoConfig, this);

        // Registering by entity class lets generic session calls route PostModel to this DAO.
        registerDao(PostModel.class, postModelDao);
    }

    public PostModelDao getPostModelDao() {
        return postModelDao;
    }
}
