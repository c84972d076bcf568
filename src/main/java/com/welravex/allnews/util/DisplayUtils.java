/*
 * Converts dp to pixels by the display density and reports the screen width in pixels, both read
 * from the context's display metrics.
 */
package com.welravex.allnews.util;

import android.content.Context;

public class DisplayUtils {

    /**
     * Worked example: 62 dp is 186 px at density 3.
     */
    public static float dpToPixels(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
