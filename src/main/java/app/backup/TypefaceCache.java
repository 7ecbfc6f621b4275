/*
 * Lazily loads three Roboto weights from the system fonts directory and keeps them in one shared
 * instance, so each font is created at most once per process.
 */
package app.backup;

import android.graphics.Typeface;

public class TypefaceCache {

    private Typeface lightTypeface;
    private Typeface mediumTypeface;
    private Typeface regularTypeface;

    private static TypefaceCache instance;

    /**
     * Creates the shared instance on the first call; synchronized so that concurrent first calls
     * get the same object.
     */
    public static synchronized TypefaceCache getInstance() {
        if (instance == null) {
            instance = new TypefaceCache();
        }
        return instance;
    }


    /**
     * Loads on the first call only. If createFromFile throws, Typeface.DEFAULT is stored instead,
     * so later calls return the fallback without trying the file again.
     */
    public Typeface getLightTypeface() {
        if (lightTypeface == null) {
            try {
                lightTypeface = Typeface.createFromFile("/system/fonts/Roboto-Light.ttf");
            } catch (Exception e) {
                lightTypeface = Typeface.DEFAULT;
            }
        }

        return lightTypeface;
    }


    public Typeface getMediumTypeface() {
        if (mediumTypeface == null) {
            try {
                mediumTypeface = Typeface.createFromFile("/system/fonts/Roboto-Medium.ttf");
            } catch (Exception e) {
                mediumTypeface = Typeface.DEFAULT;
            }
        }

        return mediumTypeface;
    }

    public Typeface getRegularTypeface() {
        if (regularTypeface == null) {
            try {
                regularTypeface = Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf");
            } catch (Exception e) {
                regularTypeface = Typeface.DEFAULT;
            }

        }

        return regularTypeface;
    }



}
