package app.loading;

import java.util.Random;

public class RandomUtils {
    private static final Random random = new Random();

    /**
     * Generates a random float.
     *
     * @param max the max range.
     * @return the random float.
     */
    public float randomFloat(float max) {
        return random.nextFloat() * max;
    }

    /**
     * Generates a random float between two range values.
     *
     * @param min the min range.
     * @param max the max range.
     * @return the random float.
     */
    public float randomFloatInRange(float min, float max) {
        float lower = Math.min(min, max);
        float upper = Math.max(min, max);

        float delta = upper - lower;
        return lower + randomFloat(delta);
    }

    /**
     * Generates a random int value.
     */
    public int randomInt(int max) {
        return random.nextInt(max);
    }

}
