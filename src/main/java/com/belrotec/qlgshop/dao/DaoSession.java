/*
 * Builds one greenDAO session: clones the shared CartBean and SearchBean DAO configs, gives each
 * an identity scope of the requested type, then creates and registers the two DAOs.
 */
package com.belrotec.qlgshop.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cartBeanDaoConfig;
    private final DaoConfig searchBeanDaoConfig;

    private final CartBeanDao cartBeanDao;
    private final SearchBeanDao searchBeanDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // daoConfigMap must hold both DAO classes, or get returns null and clone throws; cloning
        // keeps this session's identity scope apart from other sessions.
        cartBeanDaoConfig = daoConfigMap.get(CartBeanDao.class).clone();
        cartBeanDaoConfig.initIdentityScope(type);

        searchBeanDaoConfig = daoConfigMap.get(SearchBeanDao.class).clone();
        searchBeanDaoConfig.initIdentityScope(type);

        cartBeanDao = new CartBeanDao(cartBeanDaoConfig, this);
        searchBeanDao = new SearchBeanDao(searchBeanDaoConfig, this);

        // Registration lets the base session's entity-level methods find the matching DAO by
        // entity class.
        registerDao(CartBean.class, cartBeanDao);
        registerDao(SearchBean.class, searchBeanDao);
    }
    
    /**
     * Empties both identity caches, so later queries build fresh entity objects rather than
     * returning cached ones.
     */
    public void clear() {
        cartBeanDaoConfig.getIdentityScope().clear();
        searchBeanDaoConfig.getIdentityScope().clear();
    }

    public CartBeanDao getCartBeanDao() {
        return cartBeanDao;
    }

    public SearchBeanDao getSearchBeanDao() {
        return searchBeanDao;
    }

}
