package com.cysano.common.config.ads;

/**
 * Ad ids; placeholders until the app is registered with the ad service.
 */
public class AdIds {

    public static String tencentAppId = "1000000000";

    public static String tencentSplashPosId = "1000000000000000";
}
