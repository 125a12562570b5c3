/*
 * Wraps an ad SDK behind one shared instance that loads splash, reward video and banner ads into
 * caller views and forwards the SDK's callbacks to the app's own listener interfaces. initAdSdk
 * must run first: it stores the SDK manager, and each load method uses that manager to lazily
 * create the single TTAdNative that every later request shares. Results arrive later on SDK
 * callbacks, which add views to the given containers, save the loaded reward ad for showAd, and
 * set download-log flags that several listeners share. destoryAd drops the manager, native loader
 * and stored reward ad, so loading works again only after another initAdSdk.
 */
package com.cysano.ttad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.List;

/**
 * Implements WeakHandler.IHandler so that a handler can deliver messages to handleMsg. All other
 * state is instance fields that every load method and callback on this object shares.
 */
public class TtAdManager implements WeakHandler.IHandler {

    /**
     * The fully qualified class name, used as the log tag for most messages.
     */
    private static final String TAG = TtAdManager.class.getName();

    //开屏广告加载超时时间(ms)
    private static final int AD_TIME_OUT = 3000;
    /**
     * The message what value that handleMsg tests for.
     */
    private static final int MSG_GO_MAIN = 1;

    /**
     * The SDK manager taken in initAdSdk. While it is null, no load method can create mTTAdNative.
     */
    private TTAdManager ttAdManager;
    /**
     * Created once from the first context passed to a load method, then reused for every ad type
     * until destoryAd clears it.
     */
    private TTAdNative mTTAdNative;
    /**
     * Holds the first express banner from the latest successful toLoadExpressBannerAd, which that
     * load then renders.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * The loaded reward ad that is waiting to be shown. showAd consumes it and sets it to null, so
     * each loaded ad is shown at most once.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    //是否已输出过“下载中”提示
    private boolean mHasShowDownloadActive = false;

    /**
     * Throttles the banner download log in bindDownloadListener. Nothing shown in this class
     * resets it, so the log appears once for the life of the manager.
     */
    private boolean mHasShowDownloadNActive = false;

    //记录开始时间，仅用于trace广告耗时
    private long startTime = 0;

    /**
     * Set to true by each splash callback (error, timeout or load) and read in handleMsg.
     */
    private boolean mHasLoaded;

    /**
     * The shared instance that callers are meant to use. The constructor is still the implicit
     * public one, so nothing stops other instances from being created.
     */
    public static final TtAdManager ttManager = new TtAdManager();

    /**
     * 必须要在应用入口进行调用，保证TT广告组件能够在初始化完成前拿到正确的全局Context
     * @param application
     * @param appId appid
     * @param appName appname
     */
    public void initAdSdk(Application application, String appId, String appName, boolean isDebug) {
        // The match ignores case. The two builders differ only in the arguments to
        // directDownloadNetworkType: this branch passes none and the other passes (4, 3).
        if (TtConfig.TtFlavor.equalsIgnoreCase("huawei")) {
            TTAdSdk.init(application, new TTAdConfig.Builder()
                    .appId(appId)
                    .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                    .appName(appName)
                    .titleBarTheme(1)
                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                    .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                    .debug(isDebug) //测试阶段打开，可以通过日志排查集成问题，上线前关闭
                    .directDownloadNetworkType()
                    .supportMultiProcess(false)
                    .build());
        } else {
            TTAdSdk.init(application, new TTAdConfig.Builder()
                    .appId(appId)
                    .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                    .appName(appName)
                    .titleBarTheme(1)
                    .allowShowNotify(true) //是否允许sdk展示通知栏提示
                    .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                    .debug(isDebug) //测试阶段打开，可以通过日志排查集成问题，上线前关闭
                    .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                    .supportMultiProcess(false)//是否支持多进程
                    .build());
        }

        // The manager is fetched only on the first call. A repeated call still runs TTAdSdk.init
        // again, and after destoryAd the manager is fetched again.
        if (null == ttAdManager) {
            ttAdManager = TTAdSdk.getAdManager();
        }
    }

    /**
     * 按广告类型加载广告，目前仅创建TTAdNative
     * @param context 上下文
     * @param adType 广告类型
     * @param codeId 广告id
     * @param orientation 竖版/横版(应用在激励广告)
     * @param ttAdListener tt广告回调函数
     */
    public void loadAd(Context context, int adType, String codeId, int orientation,
                       TtAdListener ttAdListener) {

        // Only creates the shared native loader when it is missing and the SDK is initialised. If
        // initAdSdk has not run, mTTAdNative stays null.
        if (null == mTTAdNative && null != ttAdManager) {
            mTTAdNative = ttAdManager.createAdNative(context);
        }

        switch(adType) {
            default:
                break;
        }

    }

    /**
     * 广告请求 开屏广告
     * @param context 上下文
     * @param codeId 广告的codeId
     * @param mSplashContainer 开屏广告容器控件
     * @param ttSplashAdListener 开屏广告回调函数
     */
    public void toLoadSplashAd(Context context, String codeId, final ViewGroup mSplashContainer,
                               TtSplashAdListener ttSplashAdListener) {
        // Lazy creation here also fails if initAdSdk never ran or destoryAd has cleared the
        // manager, and that case is handled just below.
        if (null == mTTAdNative && null != ttAdManager) {
            mTTAdNative = ttAdManager.createAdNative(context);
        }
        // Unlike the express banner path, a missing loader is reported to the caller here through
        // onAdError before returning.
        if (null == mTTAdNative) {
            ttSplashAdListener.onAdError();
            return;
        }
        // Asks for a 1080x1920 image, the size of a full portrait splash screen, with deep links
        // allowed.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        // AD_TIME_OUT (3000 ms) is passed as the load timeout. If the SDK does not answer within
        // that time, it calls onTimeout instead of onSplashAdLoad.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                // Reports the SDK's numeric code to the caller and keeps the message only in the
                // log. mHasLoaded is set after the listener call here, while the other two
                // callbacks set it first.
                Log.d(TAG, message);
                ttSplashAdListener.onError(code);
                mHasLoaded = true;
            }

            @MainThread
            @Override
            public void onTimeout() {
                Log.d(TAG, "\u5f00\u5c4f\u5e7f\u544a\u52a0\u8f7d\u8d85\u65f6");
                mHasLoaded = true;
                ttSplashAdListener.onTimeout();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "\u5f00\u5c4f\u5e7f\u544a\u8bf7\u6c42\u6210\u529f");
                // The flag is set before the null checks, so a load that arrives with no ad or no
                // view still counts as loaded.
                mHasLoaded = true;
                // A null ad or a null splash view both end in onAdError. When the view is null,
                // the interaction and download listeners below are still attached to the ad.
                if (ad == null) {
                    ttSplashAdListener.onAdError();
                } else {
                    //获取SplashView
                    View view = ad.getSplashView();
                    if (view != null) {
                        // Clears whatever the container held before, so repeated loads do not
                        // stack splash views.
                        mSplashContainer.removeAllViews();
                        //把SplashView 添加到ViewGroup中,注意开屏广告view：width >=70%屏幕宽；height >=50%屏幕高
                        mSplashContainer.addView(view);
                        ttSplashAdListener.onSplashAdLoad();
                    } else {
                        ttSplashAdListener.onAdError();
                    }
                    //设置广告交互监听回调
                    ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            Log.d(TAG, "onAdClicked");
                            ttSplashAdListener.onAdClicked();
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            Log.d(TAG, "onAdShow");
                            ttSplashAdListener.onAdShow();
                        }

                        @Override
                        public void onAdSkip() {
                            Log.d(TAG, "onAdSkip");
                            ttSplashAdListener.onAdSkip();
                        }

                        @Override
                        public void onAdTimeOver() {
                            Log.d(TAG, "onAdTimeOver");
                            ttSplashAdListener.onAdTimeOver();
                        }
                    });
                    //下载类广告
                    if(ad.getInteractionType() == 4) {
                        // Only ads with interaction type 4, the download type, get this listener.
                        // Other types get no download callbacks at all.
                        ad.setDownloadListener(new TTAppDownloadListener() {
                            // This flag belongs to this one listener object, so the in-progress
                            // log fires once per splash ad. The reward and express listeners use a
                            // shared instance field for the same job.
                            boolean hasShow = false;
                            @Override
                            public void onIdle() {

                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                // Called repeatedly while the download progresses. The flag limits
                                // the log to the first call.
                                if (!hasShow) {
                                    Log.d(TAG, "\u4e0b\u8f7d\u4e2d...");
                                    hasShow = true;
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                Log.d(TAG, "\u4e0b\u8f7d\u6682\u505c...");

                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                Log.d(TAG, "\u4e0b\u8f7d\u5931\u8d25...");
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {

                            }
                        });
                    }
                }

            }
        }, AD_TIME_OUT);
    }

    /**
     * 广告请求 激励广告
     * @param context 上下文
     * @param codeId 广告的codeId
     * @param orientation 竖屏 or 横屏
     * @param ttAdListener 常用广告回调函数
     */
    public void toLoadRewardVideoAd(Context context, String codeId, int orientation,
                                    TtAdListener ttAdListener) {

        // The catch covers only exceptions thrown while the slot is built and the request is sent.
        // Callbacks that run later are outside this try.
        try {
            if (null == mTTAdNative && null != ttAdManager) {
                mTTAdNative = ttAdManager.createAdNative(context);
            }

            // The reward name is a fixed prefix joined with codeId, and the user id is "wm" plus
            // codeId. For example, codeId "945" gives user id "wm945". The amount is fixed at 10.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setRewardName("\u91d1\u5e01" + codeId) //奖励的名称
                    .setRewardAmount(10)  //奖励的数量
                    .setUserID("wm" + codeId)//用户id,必传参数
                    .setOrientation(orientation)//设置横竖屏
                    .build();
            // If no loader could be created, the method returns without calling any listener
            // method.
            if (null != mTTAdNative) {
                mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Log.i(TAG, message);
                        ttAdListener.onError(message);
                    }

                    @Override
                    public void onRewardVideoCached() {
                        Log.i(TAG, "rewardVideoAd video cached");
                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                        Log.i(TAG, "rewardVideoAd loaded");
                        // Replaces any ad loaded earlier that was never shown. Only the newest
                        // loaded ad can be played by showAd.
                        mttRewardVideoAd = ad;
                        // Only close, complete, video error and reward verification reach the
                        // caller. Show, bar click and skip are only logged.
                        mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                            @Override
                            public void onAdShow() {
                                Log.i(TAG, "rewardVideoAd show");
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                Log.i(TAG, "rewardVideoAd bar click");
                            }

                            @Override

                            public void onAdClose() {
                                Log.i(TAG, "rewardVideoAd close");
                                ttAdListener.onAdClose();
                            }

                            /**
                             * 视频播放完成了，回调这个方法
                             */
                            @Override
                            public void onVideoComplete() {
                                // The caller hears about completion before the log line is
                                // written.
                                ttAdListener.onAdComplete();
                                Log.i(TAG, "rewardVideoAd complete");
                            }

                            @Override
                            public void onVideoError() {
                                Log.i(TAG, "rewardVideoAd error");
                                ttAdListener.onAdError();
                            }

                            /**
                             * 如果返回true，表示给奖励了，如果是false，就是没发放奖励
                             * @param rewardVerify
                             * @param rewardAmount
                             * @param rewardName
                             */
                            @Override
                            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                                Log.i(TAG, "verify:" + rewardVerify + " amount:" + rewardAmount +
                                        " name:" + rewardName);
                                // Passes the SDK's verify flag, amount and name through unchanged.
                                // Whether a reward is given is left to the caller.
                                ttAdListener.onAdVerify(rewardVerify, rewardAmount, rewardName);
                            }

                            @Override
                            public void onSkippedVideo() {
                                Log.i(TAG, "rewardVideoAd has onSkippedVideo");
                            }
                        });
                        // This listener shares mHasShowDownloadActive with the express banner
                        // download listener, so a download log from either ad type silences the
                        // other.
                        mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {
                                // The only place that clears the shared flag, so the next active
                                // download logs again.
                                mHasShowDownloadActive = false;
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                                         String appName) {
                                // Logs the first progress callback only, until onIdle resets the
                                // flag.
                                if (!mHasShowDownloadActive) {
                                    mHasShowDownloadActive = true;
                                    Log.i(TAG, "\u4e0b\u8f7d\u4e2d\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u6682\u505c");
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                                         String appName) {
                                Log.i(TAG, "\u4e0b\u8f7d\u6682\u505c\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u7ee7\u7eed");
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                                         String appName) {
                                Log.i(TAG, "\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u91cd\u65b0\u4e0b\u8f7d");
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName,
                                                           String appName) {
                                Log.i(TAG, "\u4e0b\u8f7d\u5b8c\u6210\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u91cd\u65b0\u4e0b\u8f7d");
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                Log.i(TAG, "\u5b89\u88c5\u5b8c\u6210\uff0c\u70b9\u51fb\u4e0b\u8f7d\u533a\u57df\u6253\u5f00");
                            }
                        });
                        // The ad is stored and its listeners are set before onAdLoad, so a showAd
                        // call made inside onAdLoad shows this ad.
                        ttAdListener.onAdLoad();
                    }
                });
            }
        } catch (Exception e) {
            // Failures are shown to the user as a short toast and are not passed to ttAdListener.
            Toast.makeText(context, "\u89c6\u9891\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * 广告请求 模板横幅
     * @param context 上下文
     * @param codeId 广告的codeId
     * @param mBannerContainer 横幅广告容器控件
     * @param ttBannerExpressAdListener 模板横幅广告回调函数
     */
    public void toLoadExpressBannerAd(Context context, String codeId, final ViewGroup mBannerContainer,
                                      TtBannerExpressAdListener ttBannerExpressAdListener) {
        // The container is cleared before anything else, even when the method then returns because
        // no loader exists.
        mBannerContainer.removeAllViews();
        // Lazy creation also fails if initAdSdk never ran or destoryAd has cleared the manager.
        if(null == mTTAdNative && null != ttAdManager) {
            mTTAdNative = ttAdManager.createAdNative(context);
        }
        // A missing loader returns quietly, and ttBannerExpressAdListener gets no callback.
        if (null == mTTAdNative) {
            return;
        }
        // The accepted width is the screen width in dp. For example, 1080 px at density 3.0 gives
        // 360 dp. A height of 0 leaves the height to the SDK.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量为1到3条
                .setExpressViewAcceptedSize(context.getResources().getDisplayMetrics().widthPixels
                        / context.getResources().getDisplayMetrics().density, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(600, 320)
                .build();

        // Loading only fetches the ad. It appears in the container later, through onRenderSuccess
        // in bindAdListener, after render is called.
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "load error : " + code + ", " + message);
                ttBannerExpressAdListener.onError(code);
                // Clears the container so that no earlier banner stays on screen after a failed
                // request.
                mBannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty or null result returns without telling the listener, so the caller
                // receives neither an error nor a render callback.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used, which fits the single ad requested in the slot.
                mTTAd = ads.get(0);
                // 30 * 1000 = 30000 ms, so the banner rotates every 30 seconds.
                mTTAd.setSlideIntervalTime(30 * 1000);
                bindAdListener(context, mTTAd, mBannerContainer, ttBannerExpressAdListener);
                // The start time is taken just before render, so both render callbacks can log the
                // elapsed time. For example, a start at 1000 and a success at 1250 logs 250 ms.
                startTime = System.currentTimeMillis();
                // Listeners are bound before render so that the render result callbacks can reach
                // them.
                mTTAd.render();
            }
        });

    }

    /**
     * 广告请求 模板横幅广告的状态监听
     * @param context 上下文
     * @param ad 模板横幅广告对象
     * @param mBannerContainer 模板横幅广告容器控件
     */
    private void bindAdListener(Context context, TTNativeExpressAd ad, ViewGroup mBannerContainer,
                                TtBannerExpressAdListener ttBannerExpressAdListener) {
        // Click, show and render failure are passed to the caller. Render success is handled here
        // by placing the rendered view into the container.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i(TAG, "\u5e7f\u544a\u88ab\u70b9\u51fb");
                ttBannerExpressAdListener.onAdClicked();
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i(TAG, "\u5e7f\u544a\u5c55\u793a");
                ttBannerExpressAdListener.onAdShow();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // startTime is an instance field, so with overlapping banner loads this elapsed
                // time is measured from the latest render call.
                Log.e("ExpressView", "render fail:" + (System.currentTimeMillis() - startTime));
                Log.i(TAG, msg + " code:" + code);
                ttBannerExpressAdListener.onRenderFail(code);
            }
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                //返回view的宽高 单位 dp
                Log.e("ExpressView","render suc:"+(System.currentTimeMillis() - startTime));
                Log.i(TAG, "\u6e32\u67d3\u6210\u529f");
                // Clearing first means a fresh render replaces the previous banner and its close
                // overlay.
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(view);

                // 给当前视图添加自定义关闭按钮
                final RelativeLayout closeView = new RelativeLayout(context);
                closeView.setBackgroundColor(Color.TRANSPARENT);
                // The overlay is 80 by 40 pixels, not dp, so its physical size changes with screen
                // density.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(80, 40);
                // These alignment rules only take effect when the container is a RelativeLayout.
                // In other ViewGroups they are ignored.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // The overlay is added after the ad view, so it sits on top of the ad's top-right
                // corner and takes touches there.
                mBannerContainer.addView(closeView, layoutParams);
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the container as well as emptying it. Nothing in this class makes
                        // it visible again, so a later banner load stays hidden unless the caller
                        // resets the visibility.
                        mBannerContainer.removeAllViews();
                        mBannerContainer.setVisibility(View.GONE);
                    }
                });
            }
        });

        //仅下载类广告需要监听下载状态
        if (ad.getInteractionType() != 4) {
            // Ads of types other than 4 return here without a download listener.
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.i(TAG, "\u70b9\u51fb\u5f00\u59cb\u4e0b\u8f7d");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Shares this flag with the reward video listener, and only that listener's onIdle
                // clears it.
                if (!mHasShowDownloadActive) {
                    mHasShowDownloadActive = true;
                    Log.i(TAG, "\u4e0b\u8f7d\u4e2d\uff0c\u70b9\u51fb\u6682\u505c");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(TAG, "\u4e0b\u8f7d\u6682\u505c\uff0c\u70b9\u51fb\u7ee7\u7eed");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i(TAG, "\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u65b0\u4e0b\u8f7d");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.i(TAG, "\u5b89\u88c5\u5b8c\u6210\uff0c\u70b9\u51fb\u56fe\u7247\u6253\u5f00");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i(TAG, "\u70b9\u51fb\u5b89\u88c5");
            }
        });
    }

    /**
     * 广告请求 横幅
     *
     * @param context 上下文
     * @param codeId  广告的codeId
     * @param mBannerContainer 横幅广告容器控件
     * @param ttAdListener 常用广告回调函数
     */
    private void toLoadBannerAd(Context context, String codeId, final ViewGroup mBannerContainer,
                               TtAdListener ttAdListener) {
        // This path creates the loader the same way as the public load methods and shares the same
        // mTTAdNative.
        if(null == mTTAdNative && null != ttAdManager) {
            mTTAdNative = ttAdManager.createAdNative(context);
        }
        // Reports the missing loader through onAdError, as the splash path does.
        if (null == mTTAdNative) {
            ttAdListener.onAdError();
            return;
        }
        // Requests a 600x257 image for the classic banner.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600,257)
                .build();

        // On success the banner view is added at once. Unlike the express banner, there is no
        // separate render step.
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                // Passes only the message text to the caller, then empties the container.
                ttAdListener.onError(message);
                mBannerContainer.removeAllViews();
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ttBannerAd) {
                // A null ad and a null banner view both end in onAdError, and no view is added.
                if (ttBannerAd == null) {
                    ttAdListener.onAdError();
                } else {
                    View bannerView = ttBannerAd.getBannerView();
                    if (bannerView == null) {
                        ttAdListener.onAdError();
                    } else {
                        //设置轮播的时间间隔  间隔在30s到120秒之间的值，不设置默认不轮播
                        ttBannerAd.setSlideIntervalTime(30 * 1000);
                        // The order is clear, add, then notify, so onAdLoad runs with the new
                        // banner already in the container.
                        mBannerContainer.removeAllViews();
                        mBannerContainer.addView(bannerView);
                        ttAdListener.onAdLoad();
                        //设置广告互动监听回调
                        ttBannerAd.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                            @Override
                            public void onAdClicked(View view, int type) {
                                Log.d(TAG, "\u5e7f\u544a\u88ab\u70b9\u51fb");
                            }

                            @Override
                            public void onAdShow(View view, int type) {
                                Log.d(TAG, "\u5e7f\u544a\u5c55\u793a");
                            }
                        });
                        // The download listener is attached to every banner here, with no check on
                        // interaction type.
                        bindDownloadListener(ttBannerAd);
                        // Choosing a dislike reason removes the banner, but the container stays
                        // visible. Cancelling only logs.
                        ttBannerAd.setShowDislikeIcon(new TTAdDislike.DislikeInteractionCallback() {
                            @Override
                            public void onSelected(int position, String value) {
                                Log.d(TAG,"\u70b9\u51fb " + value);
                                //用户选择不喜欢原因后，移除广告展示
                                mBannerContainer.removeAllViews();
                            }

                            @Override
                            public void onCancel() {
                                Log.d(TAG,"\u70b9\u51fb\u53d6\u6d88 ");
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * 广告请求 横幅广告的下载状态监听
     *
     * @param ad 横幅广告对象
     */
    private void bindDownloadListener(TTBannerAd ad) {
        // This listener uses mHasShowDownloadNActive, its own flag, separate from the one the
        // reward and express banner listeners share.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.d(TAG, "\u70b9\u51fb\u56fe\u7247\u5f00\u59cb\u4e0b\u8f7d");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Because the flag is never cleared, only the first progress callback seen by any
                // banner listener on this manager is logged.
                if (!mHasShowDownloadNActive) {
                    mHasShowDownloadNActive = true;
                    Log.d(TAG, "\u4e0b\u8f7d\u4e2d\uff0c\u70b9\u51fb\u56fe\u7247\u6682\u505c");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(TAG, "\u4e0b\u8f7d\u6682\u505c\uff0c\u70b9\u51fb\u56fe\u7247\u7ee7\u7eed");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.d(TAG, "\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u56fe\u7247\u91cd\u65b0\u4e0b\u8f7d");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.d(TAG, "\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u56fe\u7247\u91cd\u65b0\u4e0b\u8f7d");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.d(TAG, "\u70b9\u51fb\u56fe\u7247\u5b89\u88c5");
            }
        });
    }

    /**
     * 播放广告
     *
     * @param context 上下文
     */
    public void showAd(Activity context) {
        // Needs a reward ad stored by onRewardVideoAdLoad. A call made before that callback, or a
        // second call without reloading, shows the toast instead.
        if (null != mttRewardVideoAd) {
            mttRewardVideoAd.showRewardVideoAd(context);
            // Clearing the reference after showing makes each loaded ad playable once and forces a
            // new load before the next show.
            mttRewardVideoAd = null;
        } else {
            // The user sees a short toast, and the listener is not notified.
            Toast.makeText(context, "\u89c6\u9891\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 销毁广告
     */
    public void destoryAd() {
        // Only drops references. mTTAd and the download flags keep their values.
        if (null != mTTAdNative) {
            mTTAdNative = null;
        }
        if (null != mttRewardVideoAd) {
            mttRewardVideoAd = null;
        }
        // With the manager gone, load methods cannot recreate mTTAdNative, so initAdSdk must run
        // again before any further load.
        if (null != ttAdManager) {
            ttAdManager = null;
        }
    }

    /**
     * Called by the handler this class is registered with, on that handler's thread.
     */
    @Override
    public void handleMsg(Message message) {
        // Dispatches on message.what. Only MSG_GO_MAIN gets a case, and it reads the mHasLoaded
        // flag that the splash callbacks set. Every other value falls to the default case.
        switch (message.what) {
            case MSG_GO_MAIN:
                if (!mHasLoaded) {

                }
                break;
            default:
                break;
        }
    }
}
