/*
 * Describes one page of an article: a heading, a header text item, a caption, image size and
 * scale, a source credit, and the body as a list of lines. Each line is a list of styled TextItem
 * runs. It is a plain serializable bean that travels inside an Article.
 */
package com.zaldadex.insight.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Page implements Serializable {
    private int pageId;
    private String heading;
    private TextItem header;
    private int width;
    private int height;
    private float scale;
    private String imageUrl;
    /**
     * The outer list holds the rows of text in order; each inner list holds the TextItem runs
     * shown side by side on that row.
     */
    private ArrayList<ArrayList<TextItem>> lines;
    private Source source;
    private int index;
    private String caption;
    public String getCaption() {
        return caption;
    }

    public ArrayList<ArrayList<TextItem>> getLines() {
        return lines;
    }

    public int getPageId() {
        return pageId;
    }

    public String getHeading() {
        return heading;
    }

    public float getScale() {
        return scale;
    }

    public int getWidth() {
        return width;
    }

    public int getIndex() {
        return index;
    }

    public Source getSource() {
        return source;
    }

    public TextItem getHeader() {
        return header;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLines(ArrayList<ArrayList<TextItem>> lines) {
        this.lines = lines;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public void setHeader(TextItem header) {
        this.header = header;
    }

    /**
     * Heading, caption and source start non-null so readers can use them directly; lines and
     * header stay null until set.
     */
    public Page() {
        heading = "";
        caption = "";
        source = new Source();
    }

}
