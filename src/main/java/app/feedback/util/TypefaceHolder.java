/*
 * Loads the regular Roboto font from the system fonts folder on the first getTypeface call,
 * falling back to the default typeface if loading throws, then reuses it through one shared
 * instance.
 */
package app.feedback.util;

import android.graphics.Typeface;

public class TypefaceHolder {
    private Typeface typeface;
    private static TypefaceHolder instance;

    public synchronized static TypefaceHolder getInstance(){
        if(instance == null){
            instance = new TypefaceHolder();
        }
        return instance;
    }

    public Typeface getTypeface() {
        if(typeface == null){
            try{
                typeface = Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf");
            }catch (Exception ex){
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }
}
