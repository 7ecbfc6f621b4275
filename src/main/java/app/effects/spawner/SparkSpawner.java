/*
 * Builds a batch of 25 spark sprites for the given bounds; each slot gets its own SparkSprite from
 * SparkSprite.create, so every call yields an array of new sprites, each with its own random
 * source but all sharing one bitmap cache.
 */
package app.effects.spawner;

import android.content.Context;
import android.graphics.Rect;

import app.loading.BitmapCache;
import app.effects.sprite.Sprite;
import app.effects.sprite.SparkSprite;

/**
 * Spawns {@link SparkSprite} instances.
 */
public class SparkSpawner implements Spawner {

    private BitmapCache pool;
    private Context context;

    public SparkSpawner(Context context, BitmapCache pool) {
        this.pool = pool;
        this.context = context;
    }

    @Override
    public Sprite[] spawn(Rect bounds) {
        Sprite[] sprites = new Sprite[25];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = SparkSprite.create(pool, bounds, context);
        }
        return sprites;
    }
}
