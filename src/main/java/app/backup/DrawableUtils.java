/*
 * Draws a calendar-page icon in one colour that shows the day of the month of a given time, and
 * puts it into a menu as an always-visible toolbar action. getDateIcon renders the bitmap with one
 * Paint that switches from outline to fill to text. setTodayMenuIcon creates the menu item and
 * hands it that bitmap.
 */
package app.backup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Calendar;

import lanbevo.getpregnant.getbaby.flo.R;

// The "today" icon: a calendar page in one colour that shows the day of the month.
public class DrawableUtils {
    public static Drawable getDateIcon(Context context, long time, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        // The icon is 24 dp rounded to whole pixels; at density 2.75 that is 66 + 0.5 = 66.5, cast
        // to 66.
        int size = (int) (24 * density + 0.5f);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        // The page outline is inset 3 dp on the left, top and right, and 2 dp at the bottom.
        RectF page = new RectF(3 * density, 3 * density, size - 3 * density, size - 2 * density);
        canvas.drawRoundRect(page, 2 * density, 2 * density, paint);
        paint.setStyle(Paint.Style.FILL);
        float top = page.top + 4 * density;
        // A solid band 4 dp tall across the top of the page; its lower edge is where the day
        // number's area begins.
        canvas.drawRect(page.left, page.top, page.right, top, paint);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(10 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centres the digits between the band and the page bottom. The ascent is negative, so
        // subtracting half of ascent plus descent moves the baseline down from the midpoint to
        // where the glyphs' middle lands.
        float baseline = (top + page.bottom) / 2 - (metrics.ascent + metrics.descent) / 2;
        canvas.drawText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), page.centerX(), baseline, paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    // Adds the toolbar action R.id.menu_today, which the screens answer by going back to today.
    public static void setTodayMenuIcon(Context context, Menu menu, long time, int color) {
        // Each call adds another item with group and order 0; a second call on the same menu gives
        // two items.
        MenuItem today = menu.add(0, R.id.menu_today, 0, R.string.today);
        today.setIcon(getDateIcon(context, time, color));
        today.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
}
