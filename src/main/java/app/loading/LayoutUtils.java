package app.loading;

import android.content.Context;
import android.widget.FrameLayout;

public class LayoutUtils {

    private static int dpToPx(Context context, float dp) {
        return app.backup.UnitConverter.dpToPx(context, dp);
    }


    /**
     * @return If the {@param value} is lesser than zero will be returned itself
     * and else will be returned converted from DPs to pixels.
     */
    private static int toPixelsOrRaw(Context context, float value) {
        return (int) (value < 0 ? value : dpToPx(context, value));
    }

    public static FrameLayout.LayoutParams createLayoutParams(Context context, int width, float height) {
        return new FrameLayout.LayoutParams(toPixelsOrRaw(context, width), toPixelsOrRaw(context, height));
    }
}
