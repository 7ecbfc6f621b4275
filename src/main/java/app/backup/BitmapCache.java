/*
 * Keeps decoded resource bitmaps in a static map keyed by resource id, and decodes again when the
 * cached bitmap is missing or recycled.
 */
package app.backup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;

public class BitmapCache {
	
	private static HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();
	
	public static Bitmap getBitmap(Context context, int id) {
		Bitmap result = bitmapCache.get(id);
		if (result ==null || result.isRecycled()) {
			result = BitmapFactory.decodeResource(context.getResources(), id);
			// Retries once when decoding returns null. A null result is still stored, and the next
			// call decodes again.
			if (result == null) {
				result = BitmapFactory.decodeResource(context.getResources(), id);
			}
			bitmapCache.put(id, result);
		}
		return result;
	}

}
