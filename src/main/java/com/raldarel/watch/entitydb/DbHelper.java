/*
 * Reads and writes one table of the local SQLite database watch.db through an ORMLite Dao. All
 * instances share one OpenHelper built on the application context. That helper creates every table
 * in TABLES when the database file is first created. Queries return null on SQLException and
 * writes only log the error, so callers must handle null and cannot tell a failed write from a
 * successful one.
 */
package com.raldarel.watch.entitydb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.raldarel.watch.utils.L;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * 本地数据库中一张表的读写
 */
public class DbHelper<T> {
    /**
     * Every entity class that needs a table must be listed here. Tables are created only in
     * OpenHelper.onCreate, which runs when the database file does not yet exist.
     */
    private static final Class<?>[] TABLES = {Watch.class, User.class, Child.class, Message.class,
            FamilyMember.class, NotDisturb.class, Clock.class};
    private static OpenHelper openHelper;

    private Dao<T, ?> dao;

    /**
     * A getDao failure is wrapped in IllegalStateException, so construction either yields a usable
     * dao or throws.
     */
    public DbHelper(Context context, Class<T> clazz) {
        try {
            dao = getOpenHelper(context).getDao(clazz);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Synchronized so two threads do not build separate helpers. A new helper is made only when
     * none exists or when the application context differs from the stored one.
     */
    private static synchronized OpenHelper getOpenHelper(Context context) {
        Context app = context.getApplicationContext();
        if (openHelper == null || openHelper.context != app) {
            openHelper = new OpenHelper(app);
        }
        return openHelper;
    }

    /**
     * Returns rows where every column named in the map equals its value.
     */
    public List<T> queryForEq(Map<String, Object> fieldValues) {
        try {
            return dao.queryForFieldValuesArgs(fieldValues);
        } catch (SQLException e) {
            L.log("queryForEq " + e);
            return null;
        }
    }

    public List<T> queryForEq(String field, Object value) {
        try {
            // SelectArg binds the value as a query parameter instead of pasting it into the SQL
            // text.
            return dao.queryBuilder().where().eq(field, new SelectArg(value)).query();
        } catch (SQLException e) {
            L.log("queryForEq " + e);
            return null;
        }
    }

    public List<T> queryForAll() {
        try {
            return dao.queryForAll();
        } catch (SQLException e) {
            L.log("queryForAll " + e);
            return null;
        }
    }

    public void createOrUpdate(T data) {
        try {
            dao.createOrUpdate(data);
        } catch (SQLException e) {
            L.log("createOrUpdate " + e);
        }
    }

    public void create(T data) {
        try {
            dao.create(data);
        } catch (SQLException e) {
            L.log("create " + e);
        }
    }

    public void deleteByEq(String field, Object value) {
        try {
            DeleteBuilder<T, ?> builder = dao.deleteBuilder();
            // When no row matches, nothing is deleted and no error is raised.
            builder.where().eq(field, new SelectArg(value));
            builder.delete();
        } catch (SQLException e) {
            L.log("deleteByEq " + e);
        }
    }

    private static class OpenHelper extends OrmLiteSqliteOpenHelper {
        final Context context;

        OpenHelper(Context context) {
            // Uses the database file watch.db, the default cursor factory and schema version 1.
            super(context, "watch.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                for (Class<?> table : TABLES) {
                    TableUtils.createTable(connectionSource, table);
                }
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        }
    }
}
