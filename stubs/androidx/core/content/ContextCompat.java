// Stand-in for androidx.core.content.ContextCompat: reads colours and drawables from the context.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

    private ContextCompat() {
    }

    public static int getColor(Context context, int colorId) {
        // Calls Context.getColor on every API level; androidx uses Resources.getColor below API
        // 23.
        return context.getColor(colorId);
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        return context.getDrawable(drawableId);
    }
}
