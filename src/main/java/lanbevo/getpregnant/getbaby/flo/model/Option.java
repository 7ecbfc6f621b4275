/*
 * A titled option with an index and an enabled flag that starts true.
 */
package lanbevo.getpregnant.getbaby.flo.model;

public class Option {
    /**
     * Static, so count and defaultLevel are shared by every instance rather than kept per option.
     */
    public static int count = 0;
    public static int defaultLevel = 1;
    private int index;
    private boolean enabled = true;
    private String title;

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
