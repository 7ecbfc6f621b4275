/*
 * Opens the post database schema and builds sessions over it. A raw SQLiteDatabase is wrapped in
 * StandardDatabase, the constructor registers PostModelDao so its config lands in daoConfigMap,
 * and newSession passes that map on to DaoSession. The helper classes open the file under the same
 * schema version.
 */
package com.pelronix.tips.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Entry point of the post database; registers the DAOs and creates sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the master and OpenHelper, so the opened database and the registered DAOs
     * agree on one version.
     */
    public static final int SCHEMA_VERSION = 22;

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(PostModelDao.class);
    }

    /** Creates the tables of all registered DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        PostModelDao.createTable(db, ifNotExists);
    }

    /** Drops the tables of all registered DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        PostModelDao.dropTable(db, ifExists);
    }

    public DaoSession newSession() {
        // Session identity scope: within one session, loading the same key returns the same cached
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /** On a schema change the post table is dropped and made again; the tips are fetched anew. */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
