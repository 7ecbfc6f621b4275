/*
 * Factory that hands Glide a new HttpUrlGlideUrlLoader on each build call, all sharing one cache
 * of up to 500 URL entries held by this factory.
 */
package com.zj.lib.zoe.image;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;

import java.io.InputStream;

public class ZoeModelLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
    /**
     * Shared by every loader this factory builds, so repeated equal URLs can reuse a cached model
     * instead of a new one.
     */
    private final ModelCache<GlideUrl, GlideUrl> cache = new ModelCache<GlideUrl, GlideUrl>(500);

    @Override
    public ModelLoader<GlideUrl, InputStream> build(Context context,
                                                    GenericLoaderFactory factories) {
        return new HttpUrlGlideUrlLoader(cache);
    }

    @Override
    public void teardown() {
        // Do nothing.
    }
}
