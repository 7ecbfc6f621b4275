/*
 * Holds a page's credit: a title, an author and a link. All three start as empty strings, so none
 * is null until a setter stores null.
 */
package com.zaldadex.insight.model;

import java.io.Serializable;

public class Source implements Serializable {
    private String title;
    private String author;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Source() {
        title = "";
        author = "";
        url = "";
    }

}
