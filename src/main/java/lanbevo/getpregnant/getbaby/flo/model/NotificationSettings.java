/*
 * Carries a set of notification flags plus an int mode as plain getters and setters, with no logic
 * tying one field to another.
 */
package lanbevo.getpregnant.getbaby.flo.model;

public class NotificationSettings {
    /**
     * Starts true, as does visible, while pending, dirty, alarm and sync start false and mode
     * starts at 0.
     */
    private boolean active = true;
    private boolean alarmEnabled;
    /**
     * Changed only through its own setter; nothing in this class clears it.
     */
    private boolean dirty;
    private int mode;
    private boolean pending = false;
    private boolean syncEnabled;
    private boolean visible = true;

    public boolean isAlarmEnabled() {
        return this.alarmEnabled;
    }

    public void setAlarmEnabled(boolean alarmEnabled) {
        this.alarmEnabled = alarmEnabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSyncEnabled() {
        return this.syncEnabled;
    }

    public void setSyncEnabled(boolean syncEnabled) {
        this.syncEnabled = syncEnabled;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isPending() {
        return this.pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }
}
