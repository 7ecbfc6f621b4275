/*
 * A reminder entry with id, title, description, sort order, repeat count and three flags, all as
 * plain accessors with no logic between them.
 */
package lanbevo.getpregnant.getbaby.flo.model;

public class Reminder {
    /**
     * Text fields start as empty strings rather than null, so a fresh reminder can be read without
     * null checks.
     */
    private String description = "";
    private boolean done = false;
    private boolean hidden = false;
    private int id;
    private boolean important = false;
    /**
     * Defaults to 1, while id and sortOrder default to 0 and every flag starts false.
     */
    private int repeatCount = 1;
    private int sortOrder;
    private String title = "";

    public int getSortOrder() {
        return this.sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRepeatCount() {
        return this.repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isImportant() {
        return this.important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public boolean isDone() {
        return this.done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
