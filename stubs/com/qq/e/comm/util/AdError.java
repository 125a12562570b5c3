/*
 * Stand-in for the splash-ad SDK's AdError: the stand-in SplashAD hands one to onNoAD.
 */
package com.qq.e.comm.util;

public class AdError {
}
