/*
 * Converts dp to pixels rounded to the nearest whole number: 3 dp at density 1.5 is 4.5, plus 0.5
 * gives 5.
 */
package com.cysano.adadapter.utils;

import android.content.Context;

public class SizeUtils {

    public static int dp2px(float dpValue, Context context) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
