/*
 * Adapts the Tencent ad SDK to the AdsAdapter interface. showAd reads an AdBean and uses its
 * numeric ad type to load a native express ad (types 2 to 4), a banner (9) or a splash (8) into
 * the bean's container; types 5 to 7 only read IDs or set a placeholder object. Each SDK listener
 * turns SDK events into AdListener calls tagged with the same type number, so one listener can
 * serve several ad kinds. The last banner, native view and splash are kept in fields so a later
 * load can release the previous one and destoryAd can free them. Any exception during setup is
 * reported as a load failure.
 */
package com.cysano.tencentad;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cysano.adadapter.AdBean;
import com.cysano.adadapter.AdListener;
import com.cysano.adadapter.AdType;
import com.cysano.adadapter.AdsAdapter;
import com.cysano.adadapter.utils.ViewUtil;
import com.lixiangdong.baidumta.MtaUtils;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 集成腾讯广点通广告
 */

public class TencentAdManager implements AdsAdapter {

    private final static String TAG = TencentAdManager.class.getName();

    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView nativeExpressADView;
    /**
     * Holds the container from the most recent showAd or native load; each call overwrites it.
     */
    private ViewGroup mContainer;
    /**
     * Only one banner is kept; a new type-9 request destroys and detaches the old one first.
     */
    private UnifiedBannerView bannerAD;
    private Object interstitialAD;
    private SplashAD splashAD;

    private boolean isInterstialReady = false;
    private int retryDelayForFailed = 0;
    private boolean isClickAdBack = false;
    private int adWidth;
    private int adHeight;

    @Override
    public void initAdSdk(Application context, String appKey, boolean isDebug) {

    }

    @Override
    public void showAd(AdBean adBean) {
        try {
            // A null bean does nothing and triggers no callback.
            if (adBean != null) {
                Activity mContext = adBean.getContext();
                int adType = adBean.getAdType();
                AdListener adListener = adBean.getAdListener();
                adBean.getTargetClass();
                String appId = adBean.getTencentAppId();
                mContainer = adBean.getViewGroup();
                switch (adType) {
                    case 2:
                        getNativeExpressAD(adBean, 2);
                        break;
                    case 3:
                        getNativeExpressAD(adBean, 3);
                        break;
                    case 4:
                        getNativeExpressAD(adBean, 4);
                        break;
                    case 5:
                        adBean.getInterstitialId();
                        // Only a placeholder object is stored here; destoryAd just clears it.
                        interstitialAD = new Object();
                        break;
                    case 9:
                        mContainer = adBean.getViewGroup();
                        String bannerAdId = adBean.getBannerId();
                        // Destroying and detaching the previous banner keeps two banners out of
                        // the container and stops the old one from refreshing.
                        if (bannerAD != null) {
                            bannerAD.destroy();
                            if (bannerAD.getParent() != null) {
                                ((ViewGroup) bannerAD.getParent()).removeView(bannerAD);
                            }
                        }
                        bannerAD = new UnifiedBannerView(mContext, appId, bannerAdId, new UnifiedBannerADListener() {

                            @Override
                            public void onNoAD(AdError adError) {
                                adListener.onLoadFailed(9);
                            }

                            @Override
                            public void onADReceive() {
                                adListener.onLoaded(9);
                                // A received or exposed banner clears the shared
                                // AdType.BANNERCLOSE flag, which marks the banner as open again.
                                AdType.BANNERCLOSE = false;
                            }

                            @Override
                            public void onADExposure() {
                                adListener.onAdExposure(9);
                                AdType.BANNERCLOSE = false;
                            }

                            @Override
                            public void onADClosed() {
                                adListener.onCloseClick(9);
                            }

                            @Override
                            public void onADClicked() {
                                adListener.onAdClick(9);
                            }

                            @Override
                            public void onADLeftApplication() {
                                // Leaving the app through the ad is reported to the listener as a
                                // dismissal.
                                adListener.onDismiss(9);
                            }

                            @Override
                            public void onADOpenOverlay() {

                            }

                            @Override
                            public void onADCloseOverlay() {

                            }
                        });

                        // Sets the SDK's banner rotation interval in seconds.
                        bannerAD.setRefresh(120);
                        mContainer.addView(bannerAD);
                        bannerAD.loadAD();
                        break;
                    case 6:
                        adBean.getFloatId();
                        break;
                    case 7:
                        adBean.getVideoId();
                        break;
                    case 8:
                        mContainer = adBean.getViewGroup();
                        String splashAdId = adBean.getSplashId();
                        Log.d(TAG, "appId:" + appId + "\t\tadId:" + splashAdId);
                        adListener.onTimeOut(8);
                        // The last argument is the fetch delay in milliseconds, so the SDK waits
                        // up to 3500 ms for an ad before reporting none.
                        splashAD = new SplashAD(mContext, appId, splashAdId, new SplashADListener() {
                            @Override
                            public void onADDismissed() {
                                adListener.onDismiss(8);
                                Log.d(TAG, "onAdDismissed");
                            }

                            @Override
                            public void onNoAD(AdError adError) {
                                adListener.onLoadFailed(8);
                                // Only error code 6000 is tracked; the full-width comma and colon
                                // are stripped from the message before it is sent as the event
                                // value.
                                if (adError.getErrorCode() == 6000) {
                                    MtaUtils.toTrackData(mContext, "tcsplashad_onNoAD", adError.getErrorMsg().replace("，", "").replace("：", ""), null);
                                }
                                Log.d(TAG, "onNoAD " + adError.getErrorMsg());
                                Log.d(TAG, "onNoAD " + adError.getErrorCode());
                            }

                            @Override
                            public void onADPresent() {
                                Log.d(TAG, "onADPresent");
                                // The SDK's present event is reported as exposure, while its
                                // exposure event below is reported as loaded.
                                adListener.onAdExposure(8);
                            }

                            @Override
                            public void onADClicked() {
                                adListener.onAdClick(8);
                                Log.d(TAG, "onADClicked");
                                isClickAdBack = true;
                            }

                            @Override
                            public void onADTick(long l) {
                                Log.d(TAG, "onADTick-》" + l);
                            }

                            @Override
                            public void onADExposure() {
                                Log.d(TAG, "onADExposure");
                                adListener.onLoaded(8);
                            }
                        }, 3500);
                        // Fetches the splash and shows it in the container in one step.
                        splashAD.fetchAndShowIn(mContainer);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // adBean is non-null here because nothing can throw when it is null; setup errors such
            // as a null container on addView become a load failure for the bean's type.
            if (adBean.getAdListener() != null) {
                adBean.getAdListener().onLoadFailed(adBean.getAdType());
            }
        }
    }

    /**
     * Sizes a banner to the full screen width with a 6.4:1 aspect ratio; for example, a width of
     * 1080 px gives 1080 / 6.4 = 168.75, rounded to 169 px high.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams(Activity mContext) {
        Point screenSize = new Point();
        mContext.getWindowManager().getDefaultDisplay().getSize(screenSize);
        return new FrameLayout.LayoutParams(screenSize.x, Math.round(screenSize.x / 6.4f));
    }

    @Override
    public void disPlayInterstitialAd() {

    }

    /**
     * 原生模板广告
     */
    public void getNativeExpressAD(AdBean adBean, final int adt) {
        // adt is the caller's ad type, passed back in every listener callback, so types 2, 3 and 4
        // share this code.
        Activity mContext = adBean.getContext();
        final ViewGroup container = adBean.getViewGroup();
        mContainer = container;
        String nativeAdId = adBean.getNativeLId();
        final AdListener adListener = adBean.getAdListener();
        // Requests an ad 320 wide; the callbacks arrive later, so this method returns before
        // anything is shown.
        nativeExpressAD = new NativeExpressAD(mContext, new ADSize(320, -2), adBean.getTencentAppId(), nativeAdId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                adListener.onLoadFailed(adt);
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                // An empty list adds nothing but still reports onLoaded below.
                if (adList.size() > 0) {
                    Log.d(TAG, "onADLoaded");
                    // 释放前一个展示的NativeExpressADView的资源
                    if (nativeExpressADView != null) {
                        // The previous view must be destroyed before the field is overwritten,
                        // because after that it can no longer be released.
                        nativeExpressADView.destroy();
                    }
                    nativeExpressADView = adList.get(0);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    // The view is attached before render, which lays it out and then triggers
                    // onRenderSuccess or onRenderFail.
                    ViewUtil.addView(container, nativeExpressADView, params);
                    nativeExpressADView.render();
                }
                adListener.onLoaded(adt);
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                // A render failure after onLoaded gives the listener both a loaded call and a
                // failed call for the same type.
                adListener.onLoadFailed(adt);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                adListener.onAdExposure(adt);
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                adListener.onAdClick(adt);
            }


            @Override
            public void onADClosed(NativeExpressADView adView) {
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

            }
        });

        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayPolicy(0)// WIFI 网络下自动播放
                .setAutoPlayMuted(true) // 自动播放时静音
                .build();
        nativeExpressAD.setVideoOption(videoOption);
        // Asks for exactly one ad; only the first view in the returned list is shown.
        nativeExpressAD.loadAD(1);
    }


    @Override
    public void destoryAd() {
        // Releases the banner and the native view; the splash is left alone, and the fields keep
        // their references after destruction.
        if (bannerAD != null) {
            bannerAD.destroy();
        }

        if (interstitialAD != null) {
            interstitialAD = null;
        }

        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
    }
}
