/*
 * Stand-in for the splash-ad SDK's SplashAD. The ad service is not rebuilt here: a SplashAD
 * answers at once that there is no ad.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, SplashADListener listener) {
        listener.onNoAD(new AdError());
    }
}
