/*
 * Resource drawables tinted to a colour, and scaled bitmaps.
 */
package tips.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    /** The drawable of a resource, tinted with a colour (not a colour resource). */
    public static Drawable tintDrawable(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) {
            return null;
        }
        // mutate() makes the tint apply only to this drawable, not to others loaded from the same
        // resource.
        drawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // The true flag turns on filtering, which smooths the scaled image.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
