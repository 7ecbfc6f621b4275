/*
 * Row entity for the post table, filled field by field from a Post so the post can be stored and
 * read back.
 */
package com.pelronix.tips.dao;

import com.pelronix.tips.tip.Post;

public class PostModel {
    /**
     * Row key assigned by the database; null until inserted, and copied from an existing row
     * before updates.
     */
    private Long daoId;
    public int id;
    public String md5sign;
    public String title;
    public String excerpt;
    public String link;
    public String imageUrl;
    public String imageLargeUrl;
    public String videoImageUrl;
    public int liked;
    public String msg1;


    public PostModel() {
    }

    public Long getDaoId() {
        return daoId;
    }

    public PostModel(Post post) {
        this.id = post.id;
        this.md5sign = post.md5sign;
        this.title = post.title;
        this.excerpt = post.excerpt;
        this.link = post.link;
        this.imageUrl = post.imageUrl;
        this.imageLargeUrl = post.imageLargeUrl;
        this.videoImageUrl = post.videoImageUrl;
        this.liked = post.liked;
        // msg1 carries the post's full raw JSON text, the only msg column this class fills.
        this.msg1 = post.rawJson;
    }

    public void setDaoId(Long daoId) {
        this.daoId = daoId;
    }
}
