package app.loading;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

/**
 * A Bitmap control, recycle them when necessary.
 *
 */
public class BitmapCache {

    private Context context;
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Create the bitmaps automatically.
     */
    public BitmapCache(Context context, int[] frames) {
        this.context = context;
        loadBitmaps(frames);
    }

    /**
     * Get a bitmap from this animation frames with a specified index.
     *
     * @param index the specified index.
     */
    public Bitmap getBitmap(int index) {
        return bitmaps.get(index);
    }

    public int getCount() {
        return bitmaps.size();
    }

    /**
     * Load the given resources into bitmaps.
     */
    public void loadBitmaps(int[] resources) {
        if (resources == null || resources.length == 0) {
            throw new IllegalStateException("You must declare the resources");
        }

        // Clear all old bitmaps.
        recycleBitmaps();

        for (int resource : resources) {
            try {
                // Decode the resource.
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource);

                // Add bitmap to cache.
                bitmaps.add(bitmap);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Recycle all bitmaps.
     */
    public void recycleBitmaps() {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
    }
}
