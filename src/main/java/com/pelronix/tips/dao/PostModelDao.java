/*
 * Maps PostModel to a greenDAO table: each Property pairs an entity field with its ordinal, Java
 * type and SQL column, and the constructor hands the session's config to AbstractDao. Queries
 * elsewhere filter rows by the server-side id through the one property kept in a field.
 */
package com.pelronix.tips.dao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for {@link PostModel} entities.
 */
public class PostModelDao extends AbstractDao<PostModel, Long> {

    public static class Properties {
        public final static Property idProperty;

        static {
            // Ordinal 0 is the primary key: a Long field stored in the _id column, matching the
            // Long key type AbstractDao is parameterised with.
            new Property(0, Long.class, "daoId", true, "_id");
            // Column ID holds the post's server id, not the row key, so lookups by post go through
            // this property rather than by key.
            idProperty = new Property(1, int.class, "id", false, "ID");
            new Property(2, String.class, "md5sign", false, "MD5SIGN");
            new Property(3, String.class, "title", false, "TITLE");
            new Property(4, String.class, "excerpt", false, "EXCERPT");
            new Property(5, String.class, "link", false, "LINK");
            new Property(6, String.class, "image_url", false, "IMAGE_URL");
            new Property(7, String.class, "image_large_url", false, "IMAGE_LARGE_URL");
            new Property(8, String.class, "video_image_url", false, "VIDEO_IMAGE_URL");
            new Property(9, int.class, "liked", false, "LIKED");
            new Property(10, String.class, "msg1", false, "MSG1");
            new Property(11, String.class, "msg2", false, "MSG2");
            new Property(12, String.class, "msg3", false, "MSG3");
            new Property(13, String.class, "msg4", false, "MSG4");
            new Property(14, String.class, "msg5", false, "MSG5");
        }
    }

    public PostModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
}
