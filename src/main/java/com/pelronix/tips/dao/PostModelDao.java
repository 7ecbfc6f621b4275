/*
 * Maps PostModel to a greenDAO table: each Property pairs an entity field with its ordinal, Java
 * type and SQL column, and the constructor hands the session's config to AbstractDao. Queries
 * elsewhere filter rows by the server-side id through idProperty; every property is kept in a
 * static field, which DaoConfig reads by reflection.
 */
package com.pelronix.tips.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for {@link PostModel} entities.
 */
public class PostModelDao extends AbstractDao<PostModel, Long> {

    public static final String TABLENAME = "POST_MODEL";

    public static class Properties {
        public final static Property DaoId;
        public final static Property idProperty;
        public final static Property Md5sign;
        public final static Property Title;
        public final static Property Excerpt;
        public final static Property Link;
        public final static Property ImageUrl;
        public final static Property ImageLargeUrl;
        public final static Property VideoImageUrl;
        public final static Property Liked;
        public final static Property Msg1;
        public final static Property Msg2;
        public final static Property Msg3;
        public final static Property Msg4;
        public final static Property Msg5;

        static {
            // Ordinal 0 is the primary key: a Long field stored in the _id column, matching the
            // Long key type AbstractDao is parameterised with.
            DaoId = new Property(0, Long.class, "daoId", true, "_id");
            // Column ID holds the post's server id, not the row key, so lookups by post go through
            // this property rather than by key.
            idProperty = new Property(1, int.class, "id", false, "ID");
            Md5sign = new Property(2, String.class, "md5sign", false, "MD5SIGN");
            Title = new Property(3, String.class, "title", false, "TITLE");
            Excerpt = new Property(4, String.class, "excerpt", false, "EXCERPT");
            Link = new Property(5, String.class, "link", false, "LINK");
            ImageUrl = new Property(6, String.class, "image_url", false, "IMAGE_URL");
            ImageLargeUrl = new Property(7, String.class, "image_large_url", false, "IMAGE_LARGE_URL");
            VideoImageUrl = new Property(8, String.class, "video_image_url", false, "VIDEO_IMAGE_URL");
            Liked = new Property(9, int.class, "liked", false, "LIKED");
            Msg1 = new Property(10, String.class, "msg1", false, "MSG1");
            Msg2 = new Property(11, String.class, "msg2", false, "MSG2");
            Msg3 = new Property(12, String.class, "msg3", false, "MSG3");
            Msg4 = new Property(13, String.class, "msg4", false, "MSG4");
            Msg5 = new Property(14, String.class, "msg5", false, "MSG5");
        }
    }

    public PostModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the post table; the column list follows the properties above. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + TABLENAME + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"ID\" INTEGER NOT NULL ," +
                "\"MD5SIGN\" TEXT," +
                "\"TITLE\" TEXT," +
                "\"EXCERPT\" TEXT," +
                "\"LINK\" TEXT," +
                "\"IMAGE_URL\" TEXT," +
                "\"IMAGE_LARGE_URL\" TEXT," +
                "\"VIDEO_IMAGE_URL\" TEXT," +
                "\"LIKED\" INTEGER NOT NULL ," +
                "\"MSG1\" TEXT," +
                "\"MSG2\" TEXT," +
                "\"MSG3\" TEXT," +
                "\"MSG4\" TEXT," +
                "\"MSG5\" TEXT);");
    }

    /** Drops the post table. */
    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + TABLENAME + "\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PostModel entity) {
        stmt.clearBindings();
        Long daoId = entity.getDaoId();
        if (daoId != null) {
            stmt.bindLong(1, daoId);
        }
        stmt.bindLong(2, entity.id);
        bindString(stmt, 3, entity.md5sign);
        bindString(stmt, 4, entity.title);
        bindString(stmt, 5, entity.excerpt);
        bindString(stmt, 6, entity.link);
        bindString(stmt, 7, entity.imageUrl);
        bindString(stmt, 8, entity.imageLargeUrl);
        bindString(stmt, 9, entity.videoImageUrl);
        stmt.bindLong(10, entity.liked);
        bindString(stmt, 11, entity.msg1);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PostModel entity) {
        stmt.clearBindings();
        Long daoId = entity.getDaoId();
        if (daoId != null) {
            stmt.bindLong(1, daoId);
        }
        stmt.bindLong(2, entity.id);
        if (entity.md5sign != null) stmt.bindString(3, entity.md5sign);
        if (entity.title != null) stmt.bindString(4, entity.title);
        if (entity.excerpt != null) stmt.bindString(5, entity.excerpt);
        if (entity.link != null) stmt.bindString(6, entity.link);
        if (entity.imageUrl != null) stmt.bindString(7, entity.imageUrl);
        if (entity.imageLargeUrl != null) stmt.bindString(8, entity.imageLargeUrl);
        if (entity.videoImageUrl != null) stmt.bindString(9, entity.videoImageUrl);
        stmt.bindLong(10, entity.liked);
        if (entity.msg1 != null) stmt.bindString(11, entity.msg1);
    }

    private static void bindString(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public PostModel readEntity(Cursor cursor, int offset) {
        PostModel entity = new PostModel();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PostModel entity, int offset) {
        entity.setDaoId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.id = cursor.getInt(offset + 1);
        entity.md5sign = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.title = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.excerpt = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.link = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.imageUrl = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.imageLargeUrl = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.videoImageUrl = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.liked = cursor.getInt(offset + 9);
        entity.msg1 = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
    }

    @Override
    protected final Long updateKeyAfterInsert(PostModel entity, long rowId) {
        entity.setDaoId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PostModel entity) {
        return entity != null ? entity.getDaoId() : null;
    }

    @Override
    public boolean hasKey(PostModel entity) {
        return entity.getDaoId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
