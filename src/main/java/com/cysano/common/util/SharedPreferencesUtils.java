/*
 * Stores and reads booleans in a preferences file separate from the one Preferences uses.
 */
package com.cysano.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept under their own key, such as a permission's "don't ask again" choice.
 */
public class SharedPreferencesUtils {

    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        // object must be a Boolean: any other type throws ClassCastException, and null throws
        // NullPointerException on unboxing.
        getPreferences(context).edit().putBoolean(key, (Boolean) object).apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        // Returns a Boolean; defaultObject must be a non-null Boolean.
        return getPreferences(context).getBoolean(key, (Boolean) defaultObject);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
