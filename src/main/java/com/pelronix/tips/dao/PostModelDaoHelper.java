/*
 * Keeps one static DaoSession over post.db and wraps PostModelDao operations on it. init must run
 * first; if it was never called or opening failed, the session stays null and every method quietly
 * does nothing, with getAllPosts returning null. Rows are matched by the post's server id, and the
 * row key found is copied onto the model before updating.
 */
package com.pelronix.tips.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pelronix.tips.tip.Post;

import tips.util.Logger;
import tips.util.TipsTracker;

import java.util.List;

public class PostModelDaoHelper {
    private static DaoSession daoSession;

    public static void init(Context context){
        setupDatabase(context);
    }

    private static void setupDatabase(Context context) {
        try {
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "post.db",
                    null);
            SQLiteDatabase db = helper.getWritableDatabase();
            daoSession = new DaoMaster(db).newSession();
        } catch (Exception e) {
            Logger.logLong("Exception = " + e.toString());
            TipsTracker.trackException(context, "PostModelDaoHelper.setupDatabase Exception " + e.toString());
        } catch (Error e) {
            Logger.logLong("Error = " + e.toString());
            TipsTracker.trackException(context, "PostModelDaoHelper.setupDatabase Error " + e.toString());

        }
    }

    public static List<PostModel> getAllPosts() {
        if(getDaoSession() != null) {
            return getDaoSession().getPostModelDao().loadAll();
        }
        return null;
    }

    public static void saveOrUpdate(PostModel postModel) {
        if(getDaoSession() == null) {
            return;
        }

        // Example: post 42 already stored under row key 7 gets key 7 set and that row overwritten;
        // an unknown id falls through to insert, where the null key adds a new row. If several
        // rows share the id, only the first is updated.
        List<PostModel> list = getDaoSession().getPostModelDao().queryBuilder()
                .where(PostModelDao.Properties.idProperty.eq(postModel.id)).list();
        if (list.size() > 0) {
            postModel.setDaoId(list.get(0).getDaoId());
            getDaoSession().getPostModelDao().update(postModel);
        } else {
            insert(postModel);
        }
    }

    /**
     * Same lookup as saveOrUpdate but never inserts: a post with no stored row is left out.
     */
    public static void updateExisting(PostModel postModel) {
        if(getDaoSession() == null) {
            return;
        }
        List<PostModel> list = getDaoSession().getPostModelDao().queryBuilder()
                .where(PostModelDao.Properties.idProperty.eq(postModel.id)).list();
        if (list.size() > 0) {
            postModel.setDaoId(list.get(0).getDaoId());
            getDaoSession().getPostModelDao().update(postModel);
        }
    }

    public static void deletePosts(List<Post> posts) {
        if(getDaoSession() == null) {
            return;
        }

        // Runs one query per post; ids with no stored row are skipped, and only the first matching
        // row of each is deleted.
        for (int i = 0; i < posts.size(); i++) {
            List<PostModel> list = getDaoSession().getPostModelDao().queryBuilder()
                    .where(PostModelDao.Properties.idProperty.eq(posts.get(i).id)).list();
            if (list.size() > 0) {
                getDaoSession().getPostModelDao().deleteByKey(list.get(0).getDaoId());
            }
        }
    }

    private static DaoSession getDaoSession(){
        return daoSession;
    }
    public static void insert(PostModel certificateEntity){
        if(getDaoSession() != null){
            // insertOrReplace replaces the row whose key matches and inserts a new row when the
            // key is null.
            getDaoSession().getPostModelDao().insertOrReplace(certificateEntity);
        }
    }
    public static void clearAll(){
        if(getDaoSession() == null) {
            return;
        }
        getDaoSession().getPostModelDao().deleteAll();
    }
}
