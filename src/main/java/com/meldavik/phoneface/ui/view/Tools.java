/*
 * Converts dp to pixels using the display density.
 */
package com.meldavik.phoneface.ui.view;

import android.content.Context;

public class Tools {

    /**
     * dp转px，四舍五入
     */
    public static int dipToPx(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which
        // becomes 5.
        return (int) (dip * density + 0.5f);
    }
}
