/*
 * Loads typefaces from the app's assets by path and keeps them in a static Hashtable, so later
 * calls for the same path reuse the loaded instance.
 */
package app.mail.audio;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {
    public static Hashtable<String, Typeface> cache = new Hashtable<>();

    public static Typeface loadTypeface(String str, Context context) {
        Typeface typeface = cache.get(str);
        if (typeface != null) {
            return typeface;
        }
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), str);
            cache.put(str, typeface);
            return typeface;
        } catch (Exception e) {
            return null;
        }
    }
}
