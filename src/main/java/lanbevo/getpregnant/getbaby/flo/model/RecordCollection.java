/*
 * Groups a main list and an extra list of reminders with a separate total count.
 */
package lanbevo.getpregnant.getbaby.flo.model;

import java.util.ArrayList;

public class RecordCollection {
    private ArrayList<Reminder> extraItems = new ArrayList<>();
    private ArrayList<Reminder> items = new ArrayList<>();
    /**
     * Stored on its own, so it need not match either list's size.
     */
    private int total;

    /**
     * Keeps the given list reference, so later changes by the caller show through here.
     */
    public void setItems(ArrayList<Reminder> arrayList) {
        this.items = arrayList;
    }

    public ArrayList<Reminder> getItems() {
        return this.items;
    }

    public ArrayList<Reminder> getExtraItems() {
        return this.extraItems;
    }

    public int getTotal() {
        return this.total;
    }

    public void setExtraItems(ArrayList<Reminder> arrayList) {
        this.extraItems = arrayList;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
