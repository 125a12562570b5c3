/*
 * Shows one banner ad as a static image or a GIF, with an optional close button and ad badge.
 * `loadAd` builds an `AdRequest` once and hands it to an `AdLoader`. On a `TmResponse`, the loader
 * callback picks the GIF or image child by URL suffix and sets the badges from the response flags.
 * When the chosen child finishes loading, its callback copies the response's tracking fields,
 * sends an exposure report and notifies the listener. A click on the image opens the click URL and
 * reports the click. `destroy` cancels the loader and tracker and drops the children, and the next
 * `loadAd` rebuilds them.
 */
package com.db.ta.sdk;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.db.ta.sdk.util.ErrorLogger;
import com.db.ta.sdk.util.UrlUtils;
import com.db.ta.sdk.http.AdRequest;
import com.db.ta.sdk.http.ClickRequest;
import com.db.ta.sdk.http.Response;
import com.db.ta.sdk.http.TmResponse;
import com.db.ta.sdk.imageloader.GifView;
import com.db.ta.sdk.imageloader.LoadCallback;
import com.db.ta.sdk.imageloader.WebImageView;

/**
 * TM 标准Ad：显示静态图片或 GIF 广告，带关闭按钮和广告标识。
 */
public class TMAwView extends RelativeLayout implements View.OnClickListener,
        TmViewControll {

    /**
     * Application context passed to the request builders, the loader and the click tracker in
     * place of the constructor's context.
     */
    private Context appContext;

    private WebImageView imageView;
    private GifView gifView;
    private ImageView closeButton;
    private ImageView adIconView;
    /**
     * Value of the shape XML attribute, or 0 when the attribute is absent.
     */
    private int shape = 0;

    private AdRequest adRequest;
    private AdLoader adLoader;
    private TmListener adListener;
    private ClickTracker clickTracker;

    /**
     * Latest ad response, written by the loader callback and read by the load callbacks and
     * `onClick`; null before the first response and after `destroy`, and clicks are ignored while
     * it is null.
     */
    private TmResponse response;

    /**
     * `requestId` and the five fields below stay null until an image finishes loading, then hold
     * the values sent with every exposure and click report.
     */
    private String requestId;
    private String extraData1;
    private String extraData2;
    private String clickUrl;
    private String activityId;
    private String adslotId;

    /**
     * Set after the first click report; no shown code resets it, so each view instance reports at
     * most one click, even across several `loadAd` calls.
     */
    private boolean clickReported = false;

    /**
     * Constructor used for XML inflation; it passes a default style of 0.
     */
    public TMAwView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TMAwView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = context.getApplicationContext();
        // Attributes are read before the children are built.
        readAttributes(context, attrs, defStyle);
        initViews(context);
    }

    private void readAttributes(Context context, AttributeSet attrs,
                                int defStyle) {
        // The typed array must be recycled after reading, as the next line does.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.TMAwView, defStyle, 0);
        shape = ta.getInt(R.styleable.TMAwView_shape, 0);
        ta.recycle();
    }

    private void initViews(final Context context) {

        // Children are built only when the layout has none; `destroy` removes all views, so a
        // later call here builds a fresh set.
        if (getChildCount() == 0) {
            imageView = new WebImageView(context);
            closeButton = new ImageView(context);
            adIconView = new ImageView(context);
            gifView = new GifView(context);

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            // Add order sets drawing order: the image is at the bottom, the GIF is above it, and
            // the close button and badge are drawn over both.
            addView(imageView, lp);

            LayoutParams lpgif = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(gifView, lpgif);
            // The GIF child starts hidden; the response handler decides which of the two image
            // children to show.
            gifView.setVisibility(View.GONE);
            // ImageView设置的是drawable，大小自适应。
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, TRUE);
            addView(closeButton, lp);
            closeButton.setImageResource(R.drawable.tm_close);

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, TRUE);
            addView(adIconView, lp);
            adIconView.setImageResource(R.drawable.tm_ad_icon);

            imageView.setOnClickListener(this);
            gifView.setOnClickListener(this);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adListener != null) {
                        adListener.onCloseClick();
                    }
                    // Closing calls the listener first, then hides the whole ad, so further clicks
                    // fail the visibility check in `onClick`.
                    TMAwView.this.setVisibility(View.GONE);
                }
            });

            imageView.setLoadCallback(new LoadCallback() {
                @Override
                public void onLoaded() {
                    // The ad stays GONE from construction until an image has loaded, so it only
                    // appears with content.
                    TMAwView.this.setVisibility(View.VISIBLE);
                    if (TMAwView.this.imageView != null) {
                        TMAwView.this.setVisibility(View.VISIBLE);
                    }
                    if (response != null) {
                        // The timestamp is appended as text, e.g. request id "abc" at time 12345
                        // gives "abc12345".
                        requestId = response.getRequest_id()
                                + System.currentTimeMillis();
                        extraData1 = response.getData1();
                        extraData2 = response.getData2();
                        clickUrl = response.getClick_url();
                        activityId = response.getActivity_id();
                        adslotId = response.getAdslot_id();
                    }

                    // Exposure report with action type 0, sent after the fields above are set so
                    // that it carries them.
                    sendClickStat(0);

                    if (adListener != null) {
                        adListener.onReceiveAd();
                        adListener.onAdExposure(); // sent exposure callback to
                        // app
                    }
                }

                @Override
                public void onFailed() {
                    if (adListener != null) {
                        adListener.onLoadFailed();
                    }
                }
            });
            // Same steps as the image callback, run when a GIF finishes loading.
            gifView.setLoadCallback(new LoadCallback() {

                @Override
                public void onLoaded() {
                    if (TMAwView.this.gifView != null) {
                        TMAwView.this.setVisibility(View.VISIBLE);
                    }
                    if (response != null) {
                        requestId = response.getRequest_id()
                                + System.currentTimeMillis();
                        extraData1 = response.getData1();
                        extraData2 = response.getData2();
                        clickUrl = response.getClick_url();
                        activityId = response.getActivity_id();
                        adslotId = response.getAdslot_id();
                    }

                    sendClickStat(0);

                    if (adListener != null) {
                        adListener.onReceiveAd();
                        adListener.onAdExposure(); // sent exposure callback to
                        // app
                    }
                }

                @Override
                public void onFailed() {
                    if (adListener != null) {
                        adListener.onLoadFailed();
                    }
                }
            });

        }
        // Runs on every build, so a rebuilt view is hidden again until its next image loads.
        setVisibility(View.GONE);
    }

    @Override
    public void loadAd(final int adType) {
        // After destroy the child views are gone; they are built again for the new load.
        if (imageView == null) {
            initViews(getContext());
        }
        // The request is built only on the first call; later calls reuse it and ignore their
        // `adType` until `destroy` clears it.
        if (adRequest == null) {
            adRequest = new AdRequest.Builder(appContext).setAdType(adType).build();
        }

        // Precondition: an empty app key or slot id throws `IllegalStateException` before any
        // loader is created.
        if (TextUtils.isEmpty(adRequest.getAppKey())
                || TextUtils.isEmpty(adRequest.getAdslotId())) {
            throw new IllegalStateException(
                    "app_key or adslot_id not set");
        }
        if (adLoader != null) {
            // Cancels the earlier loader before a new one replaces it.
            adLoader.cancel();
        }
        adLoader = new AdLoader(new TmResponse.ResponseFactory(),
                new AdResponseListener() {
                    @Override
                    public void onResponse(Response res) {
                        // A response of any other type is ignored.
                        if (res instanceof TmResponse) {
                            response = (TmResponse) res;
                            String imgUrl = response.getImg_url();
                            // With an empty image URL neither child loads, so no load callback
                            // runs and the view stays hidden, though the badge visibility below is
                            // still updated.
                            if (!TextUtils.isEmpty(imgUrl)) {
                                // The suffix test is case-sensitive: "a.gif" goes to the GIF
                                // child, while "a.GIF" or "a.gif?x=1" go to the image child.
                                if (imgUrl.endsWith(".gif")) {
                                    imageView.setVisibility(View.GONE);
                                    gifView.setVisibility(View.VISIBLE);
                                    gifView.setGifUrl(UrlUtils
                                            .buildUrl(imgUrl));
                                } else {
                                    gifView.setVisibility(View.GONE);
                                    imageView.setVisibility(View.VISIBLE);
                                    imageView.loadImage(UrlUtils.buildUrl(imgUrl), R.drawable.default_image_background);
                                }
                            }
                            if (response.isAd_close_visible()) {
                                closeButton.setVisibility(View.VISIBLE);
                            } else {
                                closeButton.setVisibility(View.GONE);
                            }
                            if (response.isAd_icon_visible()) {
                                adIconView.setVisibility(View.VISIBLE);
                            } else {
                                adIconView.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        ErrorLogger.getInstance().log(error);
                        if (adListener != null) {
                            adListener.onFailedToReceiveAd();
                        }
                    }

                    @Override
                    public void onNoAd() {
                        // With no ad the view is hidden and the listener is not called.
                        TMAwView.this.setVisibility(View.GONE);
                    }
                }, appContext);
        adLoader.load(adRequest);
    }

    @Override
    public void destroy() {
        // Nulling `imageView` is what makes the next `loadAd` call `initViews` again.
        if (imageView != null) {
            imageView.release(true);
            imageView = null;
        }
        if (gifView != null) {
            gifView = null;

        }
        // Leaves the child count at zero, which lets `initViews` build new children.
        removeAllViews();
        if (adLoader != null) {
            adLoader.cancel();
            adLoader = null;
        }
        if (clickTracker != null) {
            clickTracker.cancel();
            clickTracker = null;
        }
        // Clearing the request makes the next `loadAd` build a new one with that call's ad type.
        adRequest = null;
        response = null;
    }

    @Override
    public void setAdListener(TmListener listener) {
        this.adListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks count only after a response exists and while the whole view is visible.
        if (response != null && getVisibility() == View.VISIBLE) {
            if (adListener != null) {
                adListener.onAdClick();
            }
            // The click URL opens on every click, but only the first click is reported.
            TmActivity.start(getContext(), UrlUtils.buildUrl(response.getClick_url()));
            if (!clickReported) {
                sendClickStat(1);
                clickReported = true;
            }
        }
    }

    // actionType: 0 for exposure, 1 for click
    private void sendClickStat(int actionType) {
        // Built from the tracking fields; if no image has loaded yet, those fields are null in the
        // request.
        ClickRequest clickRequest = new ClickRequest.Builder(appContext).setActionType(
                String.valueOf(actionType)).setData1(extraData1).setData2(extraData2)
                .setAdslotId(adslotId).setClickUrl(clickUrl).setActivityId(activityId)
                .setRequestId(requestId).build();

        // The tracker is created on the first report and reused until `destroy`; its callbacks are
        // empty, so report results are dropped.
        if (clickTracker == null) {
            clickTracker = new ClickTracker(new TmResponse.ResponseFactory(),
                    new ClickCallback() {

                        @Override
                        public void onError(String error) {

                        }

                        @Override
                        public void onSuccess() {

                        }
                    }, appContext);
        }
        clickTracker.send(clickRequest);
    }

}
