/*
 * Serializable article model passed between screens. It holds an id, name, status, visibility
 * flag, title, cover page and an ordered list of pages. Values are stored and returned as given,
 * apart from getName, which derives a fallback name.
 */
package app.lp.insight.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Article implements Serializable {

    /**
     * These defaults keep getName's fallback usable on a fresh article: id 0 and an empty name
     * give "insight_0".
     */
    private int id = 0;
    private String name = "";

    private int status;
    private boolean visible = true;

    /**
     * Starts as an empty list. getPages returns this same list, so changes made through it change
     * the article.
     */
    private ArrayList<Page> pages = new ArrayList<>();

    private Page cover;

    private String title;

    public Article() {
        new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    /**
     * An empty name falls back to "insight_" plus the id; for example, id 42 with no name gives
     * "insight_42".
     */
    public String getName() {
        if (name.equals("")) {
            return "insight_" + id;
        }
        return name;
    }

    public ArrayList<Page> getPages() {
        return pages;
    }

    public int getStatus() {
        return status;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Page getCover() {
        return cover;
    }

    public void setCover(Page cover) {
        this.cover = cover;
    }

    public void setPages(ArrayList<Page> pages) {
        this.pages = pages;
    }

    public void setIndex(int i) {

    }

    public void setTags(ArrayList<Tag> tags) {

    }

    public void setFeatured(boolean featured) {

    }
}
