/*
 * Holds the phone number and page address that ActionDialog dials or opens.
 */
package com.cysano.adadapter;

public class Constans {

    /**
     * 联系电话
     */
    public static String AdLinkNum = "400-000-0000";

    /**
     * h5的链接
     */
    public static String AdLinkUrl = "http://life.example/mall/LifeCoupons?app_key=YOUR_APP_KEY";
}
