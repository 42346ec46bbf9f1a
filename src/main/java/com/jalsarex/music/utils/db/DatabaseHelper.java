/*
 * ORMLite-backed SQLite helper for the app's local tables. A static, insertion-ordered set lists
 * the entity classes; onCreate creates each missing table in that order, and onUpgrade drops them
 * all and recreates them. One helper is shared per application context through getInstance.
 */
package com.jalsarex.music.utils.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.jalsarex.music.entity.data.TContact;
import com.jalsarex.music.entity.data.TLogins;
import com.jalsarex.music.entity.data.TMusic;
import com.jalsarex.music.entity.data.TMusicList;
import com.jalsarex.music.entity.data.TRehearsalHistory;
import com.jalsarex.music.entity.data.TSearchHistory;

import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 本地数据库：登录历史、播放队列、搜索历史等表
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    private static final String DATABASE_NAME = "jalsarex_music.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
     * deletes every row in every listed table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * 数据库中的表；TMusicList 在 TMusic 之前，后者引用前者
     */
    private static final Set<Class<?>> tables = new LinkedHashSet<Class<?>>();

    static {
        // LinkedHashSet keeps this insertion order for creation and ignores a class added twice.
        tables.add(TLogins.class);
        tables.add(TContact.class);
        tables.add(TMusicList.class);
        tables.add(TMusic.class);
        tables.add(TSearchHistory.class);
        tables.add(TRehearsalHistory.class);
    }

    private static DatabaseHelper instance;
    /** 单例所属的应用；应用重建后（如每个测试一个应用）换新的单例 */
    private static Context instanceContext;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /** 单例 */
    public static synchronized DatabaseHelper getInstance(Context context) {
        // The comparison is by identity, so a different Application object replaces the helper
        // while repeat calls from one application reuse it.
        if (instance == null || instanceContext != context.getApplicationContext()) {
            instanceContext = context.getApplicationContext();
            instance = new DatabaseHelper(instanceContext);
        }
        return instance;
    }

    /** 登记一张表，建库和升级时一并处理 */
    public static synchronized void registerTables(Class<?> table) {
        // Only classes registered before the database file is first created are included by
        // onCreate; a table needed after that must go through createTable.
        tables.add(table);
    }

    /** 表不存在时创建 */
    public <T> void createTable(Class<T> table) throws SQLException {
        TableUtils.createTableIfNotExists(getConnectionSource(), table);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : tables) {
                // If one table fails, the exception ends the loop, so the tables after it in the
                // set are not created; the failure is only logged.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            Log.e(TAG, "create tables failed", e);
        }
    }

    /**
     * 升级：删除所有表再重建
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : tables) {
                // The third argument asks ORMLite to ignore errors, so a table that does not exist
                // yet does not stop the drop loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            Log.e(TAG, "drop tables failed", e);
        }
        // Recreation runs even if a drop failed, and createTableIfNotExists leaves any surviving
        // table as it is.
        onCreate(database, connectionSource);
    }
}
