/*
 * Gives each entity DAO an ORMLite Dao for its class. The constructor registers the class with
 * DatabaseHelper, gets the helper and the Dao from it, then asks it to create the table.
 */
package com.jalsarex.music.entity.dao;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.jalsarex.music.base.BaseEntity;
import com.jalsarex.music.utils.db.DatabaseHelper;

import java.sql.SQLException;

/**
 * Base DAO类
 */
public abstract class TBaseDao<T extends BaseEntity, TID> {
  
    protected final String TAG = this.getClass().getSimpleName();
    protected DatabaseHelper helper;
    protected Dao<T, TID> baseDao;

    protected TBaseDao(Context context, Class<T> entityClass) {
        try {
            DatabaseHelper.registerTables(entityClass);

            helper = DatabaseHelper.getInstance(context);
            baseDao = helper.getDao(entityClass);
            //创建数据库表
            helper.createTable(entityClass);
        } catch (SQLException e) {
            // A SQLException is only printed, so helper and baseDao may be left null.
            e.printStackTrace();
        }
    }

    public Dao<T, TID> getBaseDao() {
        return baseDao;
    }

    public DatabaseHelper getHelper() {
        return helper;
    }

}
