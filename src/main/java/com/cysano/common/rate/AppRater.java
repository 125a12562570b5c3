package com.cysano.common.rate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the app's page in the store so that the user can rate it.
 */
public class AppRater {

    public static final AppRater defaultAppRater = new AppRater();

    public void goRating(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
