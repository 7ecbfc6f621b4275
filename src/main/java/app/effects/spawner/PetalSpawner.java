/*
 * Builds a batch of 8 petal sprites for the given bounds; every spawn call creates new PetalSprite
 * instances through PetalSprite.create, passing the shared bitmap cache, the bounds and the stored
 * context, and returns them in a new array.
 */
package app.effects.spawner;

import android.content.Context;
import android.graphics.Rect;

import app.loading.BitmapCache;
import app.effects.sprite.PetalSprite;
import app.effects.sprite.Sprite;

/**
 * Spawns {@link PetalSprite} instances.
 */
public class PetalSpawner implements Spawner {

    private Context context;
    private BitmapCache pool;

    public PetalSpawner(Context context, BitmapCache pool) {
        this.pool = pool;
        this.context = context;
    }

    @Override
    public Sprite[] spawn(Rect dimension) {
        Sprite[] sprites = new Sprite[8];
        for (int i = 0; i < sprites.length; i++) {
            sprites[i] = PetalSprite.create(pool, dimension, context);
        }
        return sprites;
    }

}
