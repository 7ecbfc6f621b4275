/*
 * Holds the layout figures a horizontal single-value picker needs: the display density, the first
 * value and how many values there are, and a tick spacing chosen so that eleven ticks span the
 * full screen width.
 */
package lanbevo.getpregnant.getbaby.flo.view.picker.SinglePicker;

import android.content.Context;
import android.util.DisplayMetrics;

public class PickerMetrics {
    private float density;
    private int itemCount;
    private float itemSpacing;
    private int minValue;
    private int visibleItems = 11;

    public PickerMetrics(Context context, int minValue, int itemCount) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Dividing by visibleItems - 1 leaves ten gaps between eleven ticks across the screen; on
        // a 1080-pixel-wide display each spacing is 108 pixels.
        this.itemSpacing = (1.0f * ((float) displayMetrics.widthPixels)) / ((float) (this.visibleItems - 1));
        this.density = displayMetrics.density;
        this.itemCount = itemCount;
        this.minValue = minValue;
    }

    public float getDensity() {
        return this.density;
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public float getItemSpacing() {
        return this.itemSpacing;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public int getVisibleItems() {
        return this.visibleItems;
    }
}
