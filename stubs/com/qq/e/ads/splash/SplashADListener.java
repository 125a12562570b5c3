/*
 * Stand-in for the splash-ad SDK's listener: the callbacks that TunXunSplashActivity implements.
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {

    void onADClicked();

    void onADPresent();

    void onADDismissed();

    void onADTick(long millisUntilFinished);

    void onNoAD(AdError adError);
}
