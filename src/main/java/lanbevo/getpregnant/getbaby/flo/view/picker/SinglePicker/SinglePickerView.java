/*
 * Draws a horizontal ruler with one tick and number per value, from minValue up to minValue +
 * itemCount - 1, spaced itemSpacing apart. Only the window of ticks around the current position is
 * painted, and the selected tick is taller, thicker and in a different colour. setPosition stores
 * the selection and triggers a redraw, and onDraw reads it back. When nothing is selected
 * (position zero or negative), a label is drawn at the tick slot given by the absolute position
 * instead of a highlight. The width is fixed from the metrics, and the height comes from the
 * parent's measure spec.
 */
package lanbevo.getpregnant.getbaby.flo.view.picker.SinglePicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import app.backup.UnitConverter;

import app.backup.VibratorHelper;
import app.backup.TypefaceCache;

import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;

public class SinglePickerView extends View {
    private Context context;
    private float density;
    private int itemCount;
    private float itemSpacing;
    private int minValue;
    private int normalColor;
    private Paint paint = new Paint();
    private int position;
    private int selectedColor;
    private String label;

    private int viewHeight;
    private int viewWidth;
    private int visibleItems;

    public SinglePickerView(BaseActivity baseActivity, PickerMetrics pickerMetrics, String label) {
        super(baseActivity);
        this.context = baseActivity;
        this.density = pickerMetrics.getDensity();
        this.minValue = pickerMetrics.getMinValue();
        this.itemCount = pickerMetrics.getItemCount();
        this.itemSpacing = pickerMetrics.getItemSpacing();
        this.visibleItems = pickerMetrics.getVisibleItems();
        this.label = label;
        // The extra visibleItems - 1 spacings add five spacings of margin on each side; with 40
        // values and a 108-pixel spacing the width is 50 * 108 = 5400 pixels.
        this.viewWidth = (int) (((float) (itemCount + visibleItems - 1)) * itemSpacing);
        this.selectedColor = Color.parseColor("#FE51B1");
        this.normalColor = Color.parseColor("#6B619F");
        this.paint.setTypeface(TypefaceCache.getInstance().getMediumTypeface());
    }

    public void setPosition(int index, boolean vibrate) {
        // Compares against the form the index would be stored in, so passing the current index
        // again does not vibrate a second time.
        if (this.position != (index >= 0 ? index + 1 : index)) {
            // Non-negative indices are stored shifted by one, negative ones as they are
            this.position = index;
            if (index >= 0) {
                this.position = index + 1;
            }
            // The 2 ms vibration happens only when the stored position actually changes.
            if (vibrate) {
                try {
                    VibratorHelper.getInstance().getVibrator(this.context).vibrate(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The redraw is requested even when the position is unchanged.
        try {
            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDraw(Canvas canvas) {
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setPathEffect(null);
        // With eleven visible items, (11 - 1) / 2 is 5, so item i is drawn at x = (i + 5) *
        // itemSpacing.
        float startOffset = ((this.visibleItems - 1) / 2) * this.itemSpacing;
        for (int i = 0; i < this.itemCount; i++) {
            float x;
            // A stored position p > 0 gives centerIndex p - 1, which is the index passed to
            // setPosition. A negative p gives centerIndex -p, so the window still centres on slot
            // |p|. Zero gives centerIndex -1.
            int shiftedPosition = this.position < 0 ? (-this.position) + 1 : this.position;
            int centerIndex = shiftedPosition - 1;
            // Limits drawing to centerIndex - 5 through centerIndex + 5. For example, index 10
            // (stored position 11) draws items 5 to 15.
            if (i >= centerIndex - ((this.visibleItems - 1) / 2) && i <= (shiftedPosition + ((this.visibleItems - 1) / 2)) - 1) {
                x = (((float) i) * this.itemSpacing) + startOffset;
                // No item matches when the position is zero or negative, so every tick is drawn
                // unselected in that case.
                if (i != this.position - 1) {
                    this.paint.setColor(normalColor);
                    this.paint.setTextSize(UnitConverter.dpToPx(context, 14.0f));
                    this.paint.setStrokeWidth(1.0f * density);
                    // Items fade out towards the edges of the visible range
                    if (i <= centerIndex - ((this.visibleItems - 1) / 2) + 1 || i >= ((this.visibleItems - 1) / 2) + centerIndex - 1) {
                        this.paint.setAlpha(20);
                    } else if (i <= (centerIndex - ((this.visibleItems - 1) / 2)) + 2 || i >= ((this.visibleItems - 1) / 2) + centerIndex - 2) {
                        this.paint.setAlpha(100);
                    } else {
                        this.paint.setAlpha(255);
                    }
                    canvas.drawLine(x, (float) viewHeight * 0.5f, x, (float) viewHeight * 0.9f, this.paint);
                    this.paint.setStrokeWidth(0.0f);
                    // The text is centred on the tick by subtracting half its measured width, and
                    // its baseline sits above the tick, which starts at half the height.
                    canvas.drawText(String.valueOf(i + minValue), x - (this.paint.measureText(String.valueOf(i + minValue)) / 2.0f), ((float) viewHeight * 0.45f) - (8.0f * density), this.paint);
                } else {
                    this.paint.setAlpha(255);
                    this.paint.setColor(selectedColor);
                    this.paint.setStrokeWidth(4 * density);
                    // The selected tick runs from 35% of the height to the bottom, so it is longer
                    // than the unselected ticks, which span 50% to 90%.
                    canvas.drawLine(x, (float) viewHeight * 0.35f, x, (float) viewHeight, this.paint);
                    this.paint.setStrokeWidth(0.0f);
                    this.paint.setTextSize(UnitConverter.dpToPx(context, 30f));
                    // Here i equals centerIndex, so this is the same value an unselected tick at i
                    // would show, drawn at 30 dp instead of 14 dp.
                    canvas.drawText(String.valueOf(centerIndex + minValue), x - (this.paint.measureText(String.valueOf(centerIndex + minValue)) / 2.0f), ((float) viewHeight * 0.35f) - (12.0f * density), this.paint);
                }
            }
        }
        // setPosition with a non-negative index always stores at least 1, so position 0 only
        // appears before the first setPosition call.
        if (this.position <= 0 && !this.label.equals("")) {
            this.paint.setAlpha(255);
            this.paint.setColor(normalColor);
            this.paint.setStrokeWidth(0.0f);
            this.paint.setTextSize(UnitConverter.dpToPx(context, 14.0f));
            // The label takes the slot a highlighted tick would use; for position -3 it is centred
            // on the tick for index 3.
            float labelX = (((float) Math.abs(this.position)) * this.itemSpacing) + startOffset;
            canvas.drawText(this.label, labelX - (this.paint.measureText(this.label) / 2.0f), ((float) viewHeight * 0.35f) - (density * 20.0f), this.paint);
        }
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height follows the measure spec; the width is always the precomputed viewWidth.
        this.viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(this.viewWidth, this.viewHeight);
    }
}
