package app.effects.spawner;

import android.graphics.Rect;

import app.effects.sprite.Sprite;

/**
 * Strategy interface responsible for creating effect sprites.
 */
public interface Spawner {

    /**
     * Produce a collection of sprites ready to participate in the effect
     * animation.
     *
     * @param bounds drawing surface dimensions.
     * @return the spawned sprites.
     */
    Sprite[] spawn(Rect bounds);
}
