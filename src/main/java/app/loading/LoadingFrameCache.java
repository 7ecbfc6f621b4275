/*
 * Loads a fixed sequence of drawable frames into bitmaps through BitmapCache, which decodes them
 * all when the object is built; callers then read frames by index.
 */
package app.loading;

import android.content.Context;

import app.drawables.DrawableIds;

public class LoadingFrameCache extends BitmapCache {

    /**
     * Array order becomes frame index order; there are 22 ids, but any resource that fails to
     * decode is skipped, so getCount can be lower.
     */
    private static final int[] frameIds = new int[]{
            DrawableIds.frameDrawable4, DrawableIds.frameDrawable5, DrawableIds.frameDrawable6, DrawableIds.frameDrawable7, DrawableIds.frameDrawable8, DrawableIds.frameDrawable9, DrawableIds.frameDrawableA, DrawableIds.frameDrawableB, DrawableIds.frameDrawableC, DrawableIds.frameDrawableD, DrawableIds.frameDrawableE, DrawableIds.frameDrawableF, DrawableIds.frameDrawableG, DrawableIds.frameDrawableH, DrawableIds.frameDrawableI, DrawableIds.frameDrawableJ, DrawableIds.frameDrawableK, DrawableIds.frameDrawableL, DrawableIds.frameDrawableM, DrawableIds.frameDrawableN, DrawableIds.frameDrawableO, DrawableIds.frameDrawableP,
    };

    public LoadingFrameCache(Context context) {
        super(context, frameIds);
    }
}
