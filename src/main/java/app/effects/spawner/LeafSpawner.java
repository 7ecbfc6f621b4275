/*
 * Builds a fixed batch of 15 leaf sprites for a drawing area, each created independently by
 * LeafSprite.create with the stored context and bitmap cache, so every call returns a fresh array
 * of new sprites.
 */
package app.effects.spawner;

import android.content.Context;
import android.graphics.Rect;

import app.loading.BitmapCache;
import app.effects.sprite.LeafSprite;
import app.effects.sprite.Sprite;

/**
 * Spawns {@link LeafSprite} instances.
 */
public class LeafSpawner implements Spawner {

    private BitmapCache pool;
    private Context context;

    public LeafSpawner(Context context, BitmapCache pool) {
        this.pool = pool;
        this.context = context;
    }

    @Override
    public Sprite[] spawn(Rect dimension) {
        Sprite[] sprites = new Sprite[15];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = LeafSprite.create(context, pool, dimension);
        }
        return sprites;
    }
}
