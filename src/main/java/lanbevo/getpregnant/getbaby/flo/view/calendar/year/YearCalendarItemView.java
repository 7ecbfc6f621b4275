/*
 * Draws one month of a year calendar as a 7-column grid of day numbers, styled from the Cell found
 * at each grid slot. Only slots startOffset-1 through startOffset+dayCount-2 are painted, and each
 * shows its day number unless a pregnancy icon replaces it. Period, bleeding and ovulation days
 * get their own colours, period days are underlined and ovulation days get a dot. Past years and
 * today use the lighter variants. onMeasure must run before onDraw because it derives the square
 * cell size from the width.
 */
package lanbevo.getpregnant.getbaby.flo.view.calendar.year;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.backup.BitmapCache;
import app.backup.LocalizedTimeText;
import app.backup.TypefaceCache;

import java.util.ArrayList;

import lanbevo.getpregnant.getbaby.flo.R;
import lanbevo.getpregnant.getbaby.flo.base.BaseActivity;
import lanbevo.getpregnant.getbaby.flo.model.Cell;

public class YearCalendarItemView extends View {
    private int measuredWidth, measuredHeight;
    private float cellWidth, cellHeight;

    private float density;
    private Paint textPaint = new Paint();
    private BaseActivity activity;

    private ArrayList<Cell> cells;
    private int startOffset;
    private int dayCount;
    private boolean isPastYear;

    private int normalTextColor;
    private int dimTextColor;

    private int periodColorStrong;
    private int periodColorLight;

    private int menstrualColorStrong;
    private int menstrualColorLight;

    private int pregnancyColor;

    private Bitmap pregnancyIcon, birthIcon;

    private boolean isRtl;

    /**
     * cells is indexed by grid slot (row*7 + column), and offset is the 1-based slot of day 1.
     * With offset 3, slots 0 and 1 stay blank and slot 2 shows "1".
     */
    public YearCalendarItemView(BaseActivity activity, ArrayList<Cell> cells, int offset, int dayCount, boolean isPastYear,
                                boolean isRtl) {
        super(activity);
        this.activity = activity;

        this.cells = cells;
        this.startOffset = offset;
        this.dayCount = dayCount;
        this.isPastYear = isPastYear;

        // Every size below is scaled by this density factor, so 12*density gives the 12 dp text
        // size.
        this.density = activity.getResources().getDisplayMetrics().density;

        this.textPaint.setTextSize(12 * this.density);
        this.textPaint.setTypeface(TypefaceCache.getInstance().getRegularTypeface());

        this.normalTextColor = activity.getResources().getColor(R.color.black_70);
        this.dimTextColor = activity.getResources().getColor(R.color.black_34);

        this.periodColorStrong = activity.getResources().getColor(R.color.npc_white_red_70);
        this.periodColorLight = activity.getResources().getColor(R.color.npc_white_red_34);

        this.menstrualColorStrong = activity.getResources().getColor(R.color.menses_color_f);
        this.menstrualColorLight = activity.getResources().getColor(R.color.menses_color_f_34);

        this.pregnancyColor = activity.getResources().getColor(R.color.menses_color_p);

        this.pregnancyIcon = BitmapCache.getBitmap(this.activity, R.drawable.ic_year_calendar_pregnancy);
        this.birthIcon = BitmapCache.getBitmap(this.activity, R.drawable.ic_year_calendar_born);

        this.isRtl = isRtl;
    }

    @Override
    public void onDraw(Canvas canvas) {
        this.textPaint.setAntiAlias(true);

        int itemCount = this.cells.size();
        for (int i = 0; i < itemCount; i++) {
            // Skips slots outside the month. With startOffset 3 and dayCount 30, only slots 2
            // through 31 are drawn.
            if (i < this.startOffset - 1 || i >= this.startOffset + this.dayCount - 1) {
                continue;
            }

            // Right-to-left mirrors the column, so slot i%7 == 0 lands in column 6. The 8*density
            // left margin is half of the 16*density taken off the width in onMeasure.
            float itemLeft = 8*this.density + this.cellWidth * (this.isRtl ? 6 - i % 7 : i % 7);
            // Rows are i/7. The measured height holds 6 rows, so slots from 42 upward would fall
            // below the view.
            float itemTop = this.cellHeight * (i / 7);

            float itemRight = itemLeft + this.cellWidth;

            float textCenterX = 8*this.density + this.cellWidth * ((this.isRtl ? 6 - i % 7 : i % 7) + 0.5f);
            float textCenterY = itemTop + this.cellHeight * 0.5f;
            Cell obj = this.cells.get(i);
            // Day number is i - startOffset + 2. For example, slot 2 with startOffset 3 gives day
            // 1.
            String str = LocalizedTimeText.formatNumber(activity.locale, (i - this.startOffset) + 2);

            if (obj != null) {
                boolean isToday = obj.isToday();

                // On a pregnancy start or birth day the icon replaces the number. The icon is
                // centred horizontally in the cell and aligned to the row's top.
                if (obj.isPregnancy()) {
                    if (obj.isPregnancyStart()) {
                        canvas.drawBitmap(this.pregnancyIcon, itemRight - this.cellWidth / 2 - this.pregnancyIcon.getWidth() / 2.0f, itemTop, this.textPaint);
                    } else if (obj.isBorn()) {
                        canvas.drawBitmap(this.birthIcon, itemRight - this.cellWidth / 2 - this.birthIcon.getWidth() / 2.0f, itemTop, this.textPaint);
                    } else {
                        this.textPaint.setColor(this.pregnancyColor);
                        canvas.drawText(str, textCenterX - this.textPaint.measureText(str) / 2, textCenterY, this.textPaint);
                    }
                } else {
                    // Period takes priority over bleeding and ovulation for the number colour.
                    // Today uses the light variant, as past years do.
                    if (obj.isPeriod()) {
                        this.textPaint.setColor((isPastYear || isToday) ? this.periodColorLight : this.periodColorStrong);
                    } else if (obj.isBleeding() || obj.isOvulation()) {
                        this.textPaint.setColor((isPastYear || isToday) ? this.menstrualColorLight : this.menstrualColorStrong);
                    } else {
                        this.textPaint.setColor(isPastYear ? this.dimTextColor : this.normalTextColor);
                    }

                    canvas.drawText(str, textCenterX - this.textPaint.measureText(str) / 2, textCenterY, this.textPaint);

                    // textCenterY is the text baseline, so the markers sit 6 density-scaled pixels
                    // below the number.
                    float markerY = textCenterY + 6 * this.density;

                    if (obj.isPeriod()) {
                        this.textPaint.setColor((isPastYear || isToday) ? this.periodColorLight : this.periodColorStrong);
                        this.textPaint.setStrokeWidth(1.5f * this.density);

                        // The underline spans the full cell width, from itemLeft to itemRight.
                        canvas.drawLine(itemLeft, markerY, itemRight, markerY, this.textPaint);
                    }

                    // An ovulation dot can appear together with a period underline; the colour is
                    // reset because the period branch may have changed it.
                    if (obj.isOvulation()) {
                        this.textPaint.setColor((isPastYear || isToday) ? this.menstrualColorLight : this.menstrualColorStrong);

                        canvas.drawCircle(textCenterX, markerY, 2 * this.density, this.textPaint);
                    }
                }
            } else {
                // A slot with no Cell still shows a plain day number, dimmed for past years.
                this.textPaint.setColor(isPastYear ? this.dimTextColor : this.normalTextColor);
                canvas.drawText(str, textCenterX - this.textPaint.measureText(str) / 2, textCenterY, this.textPaint);
            }
        }
    }

    @Override
    public void onMeasure(int i, int i2) {
        // Only the width spec is used. The height is always six square rows. For example, width
        // 376 at density 2 gives cellWidth (376-32)/7 ≈ 49.1 and a height of 294.
        this.measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), i);

        this.cellWidth = (this.measuredWidth - 16 * this.density) / 7f;
        this.cellHeight = this.cellWidth;
        this.measuredHeight = (int)(6 * this.cellHeight);

        setMeasuredDimension(this.measuredWidth, this.measuredHeight);
    }
}
