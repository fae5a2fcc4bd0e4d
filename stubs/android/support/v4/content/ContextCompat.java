package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's ContextCompat (not served): hands on to the framework's own
 * Context calls.
 */
public class ContextCompat {

    public static int getColor(Context context, int id) {
        // Unlike the support library, this has no fallback for platforms that predate
        // Context.getColor.
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
