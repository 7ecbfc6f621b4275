/*
 * Holds one article as a serializable bean: a cover page, an ordered list of pages, tags and
 * display flags, filled through setters and read through getters. Being Serializable lets a list
 * of articles travel as an Intent extra, so every object it holds must be serializable too.
 */
package com.zaldadex.insight.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Article implements Serializable {
    private Page coverPage;
    private String title;
    private int articleId;
    private String name;
    private int type;
    private boolean visible;
    private boolean locked;
    private int position;
    private ArrayList<Page> pages;
    private ArrayList<Tag> tags;

    public Page getCoverPage() {
        return coverPage;
    }

    public String getTitle() {
        return title;
    }

    public int getArticleId() {
        return articleId;
    }

    /**
     * With the default empty name this falls back to "insight_" plus the id, so an article with id
     * 12 and no name set yields "insight_12". The name must not be null, since equals is called on
     * it.
     */
    public String getName() {
        if (name.equals(""))
            return "insight_" + articleId;
        else
            return name;
    }

    public ArrayList<Page> getPages() {
        return pages;
    }

    public int getType() {
        return type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setCoverPage(Page coverPage) {
        this.coverPage = coverPage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPages(ArrayList<Page> pages) {
        this.pages = pages;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTags(ArrayList<Tag> tags) {
        this.tags = tags;
    }

    /**
     * Starts visible, with an empty name and empty page and tag lists, so getName and callers that
     * walk the pages never meet null by default.
     */
    public Article() {
        name = "";
        visible = true;
        pages = new ArrayList<>();
        tags = new ArrayList<>();
    }
}
