package lanbevo.getpregnant.getbaby.flo.view.anmi.clickanimation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round option button of the entry screens: a background shape and an icon, each with an on and
 * an off look, and a check badge in the "on" colour while checked. A disabled item is faded; a
 * tapped one pops.
 */
public class EntryItemView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int onColor;
    private Drawable background;
    private Drawable image;
    private Drawable check;
    private boolean checked;

    public EntryItemView(Context context) {
        super(context);
    }

    public EntryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EntryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the item: bgOn/imgOn while checked, bgOff/imgOff otherwise (0 draws nothing), the
     * check badge checkRes while checked; faded unless enabled; animate plays the pop.
     */
    public void setState(int onColor, int bgOn, int bgOff, int imgOn, int imgOff, int checkRes,
                         boolean checked, boolean enabled, boolean animate) {
        this.onColor = onColor;
        this.checked = checked;
        background = load(checked ? bgOn : bgOff);
        image = load(checked ? imgOn : imgOff);
        check = checked ? load(checkRes) : null;
        setAlpha(enabled ? 1f : 0.5f);
        if (animate) {
            setScaleX(0.8f);
            setScaleY(0.8f);
            animate().scaleX(1f).scaleY(1f).setDuration(200).start();
        }
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    private Drawable load(int resId) {
        return resId == 0 ? null : getContext().getResources().getDrawable(resId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        int side = Math.min(w, h);
        int left = (w - side) / 2;
        int top = (h - side) / 2;
        if (background != null) {
            background.setBounds(left, top, left + side, top + side);
            background.draw(canvas);
        }
        if (image != null) {
            int inset = side / 5;
            image.setBounds(left + inset, top + inset, left + side - inset, top + side - inset);
            image.draw(canvas);
        }
        if (check != null) {
            int badge = side / 3;
            int bl = left + side - badge;
            int bt = top + side - badge;
            paint.setColor(onColor);
            canvas.drawCircle(bl + badge / 2f, bt + badge / 2f, badge / 2f, paint);
            check.setBounds(bl, bt, bl + badge, bt + badge);
            check.draw(canvas);
        }
    }
}
