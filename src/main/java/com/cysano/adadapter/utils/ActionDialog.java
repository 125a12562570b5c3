/*
 * Builds two styled AlertDialogs from inflated layouts and offers helpers that hand off to the
 * dialer or to QQ chat through intents. toShowActionDialog shows a notice whose optional link
 * dials Constans.AdLinkNum. toShowFinishDialog shows a confirm dialog whose confirm button
 * finishes the calling activity, and it carries a randomly picked banner that opens
 * Constans.AdLinkUrl in BaseWebViewActivity. Each dialog is shown first and only then has its
 * window sized, centred and given the inflated view. installQQ scans installed packages for QQ and
 * jumpQQ opens a QQ chat by number; the dialog methods call neither.
 */
package com.cysano.adadapter.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.cysano.adadapter.BaseWebViewActivity;
import com.cysano.adadapter.Constans;
import com.cysano.adadapter.R;

import java.util.List;
import java.util.Random;

public class ActionDialog {

    /**
     * Despite its name, isToQQ only decides whether the link row is visible, and that link dials
     * the phone number rather than opening QQ.
     */
    public static void toShowActionDialog(final Context context, boolean isToQQ) {
        View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.actiondialog_view, null);
        final TextView tv_know = (TextView) dialogView
                .findViewById(R.id.tv_know);
        final TextView tv_link = (TextView) dialogView
                .findViewById(R.id.tv_link);
        if (isToQQ)
            tv_link.setVisibility(View.VISIBLE);
        else
            tv_link.setVisibility(View.GONE);
        // The dialog is built with no view of its own; the inflated layout is placed on its window
        // after show().
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.actionDialog);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        // show() must run before the window setup below, because the dialog installs its own
        // content when first shown and would replace a view set earlier.
        alertDialog.show();
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in, so the user still
                // confirms the call.
                callPhone(context, Constans.AdLinkNum);
            }
        });


        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // The width is given as 260 dp and converted to pixels for this screen's density, while
        // the height wraps the content.
        params.width = SizeUtils.dp2px(260.0F, context);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity= Gravity.CENTER;
        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setContentView(dialogView);
    }

    /**
     * The context has to be an Activity because the confirm button finishes it. isShowAd sets the
     * ad frame's starting visibility, and the image load below sets it again.
     */
    public static void toShowFinishDialog(final Activity context, String title, String message, boolean isShowAd) {
        View dialogView = LayoutInflater.from(context)
                .inflate(R.layout.finishdialog_view, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView tv_message = (TextView) dialogView.findViewById(R.id.tv_message);
        final FrameLayout fl_ad = (FrameLayout) dialogView.findViewById(R.id.fl_ad);
        final ImageView iv_ad = (ImageView) dialogView.findViewById(R.id.iv_ad);
        final ImageView iv_adclose = (ImageView) dialogView.findViewById(R.id.iv_adclose);
        final TextView tv_cancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        final TextView tv_sure = (TextView) dialogView.findViewById(R.id.tv_sure);
        tv_title.setText(title);
        tv_message.setText(message);
        if (isShowAd) {
            fl_ad.setVisibility(View.VISIBLE);
        } else {
            fl_ad.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.actionDialog);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before its owning activity finishes, so the window
                // closes first.
                alertDialog.dismiss();
                context.finish();
            }
        });

        // nextInt(4) returns 0 to 3, and each value picks one banner; for example, 2 picks
        // banner3. The banner1 default only holds if a value falls outside the cases.
        int bannerIndex =new Random().nextInt(4);

        int bannerImage = R.drawable.banner1;

        switch (bannerIndex) {
            case 0:
                bannerImage = R.drawable.banner1;
                break;
            case 1:
                bannerImage = R.drawable.banner2;
                break;
            case 2:
                bannerImage = R.drawable.banner3;
                break;
            case 3:
                bannerImage = R.drawable.banner4;
                break;
            default:
                break;
        }
        // Both callbacks return false so Glide still puts the image or error drawable into iv_ad.
        // A load failure hides the ad frame and close button, and success shows both, the frame
        // only when isShowAd asks for the ad.
        Glide.with(context).load(bannerImage).
                listener(new RequestListener<Integer, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Integer s, Target<GlideDrawable> target, boolean b) {
                        fl_ad.setVisibility(View.GONE);
                        iv_adclose.setVisibility(View.GONE);

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable glideDrawable, Integer s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        fl_ad.setVisibility(isShowAd ? View.VISIBLE : View.GONE);
                        iv_adclose.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .error(bannerImage)
                .into(iv_ad);
        // Closing hides only the ad frame and leaves the dialog open.
        iv_adclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fl_ad.setVisibility(View.GONE);
            }
        });

        // Tapping the banner opens the web page activity, passing the link, a fixed page title and
        // sign 2 as extras.
        iv_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BaseWebViewActivity.class);
                intent.putExtra("webUrl", Constans.AdLinkUrl);
                intent.putExtra("title", "领取福利");
                intent.putExtra("sign", 2);
                context.startActivity(intent);
            }
        });

        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // This dialog is narrower than the action dialog, at 240 dp against 260.
        params.width = SizeUtils.dp2px(240.0F, context);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity= Gravity.CENTER;
        alertDialog.getWindow().setAttributes(params);
        alertDialog.getWindow().setContentView(dialogView);
    }
    /**
     * Each installed package's name is compared exactly against this one.
     */
    private static final String QQ_PACKAGENAME = "com.tencent.mobileqq";

    /**
     * Walks the full installed-package list and returns true on the first match. It returns false
     * when the list is null or no name matches.
     */
    public static boolean installQQ(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> infos = packageManager.getInstalledPackages(0);
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                if (infos.get(i).packageName.equals(QQ_PACKAGENAME)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public static void jumpQQ(Context context, String qqNum) {

        // The number is appended to the chat URI without encoding. If no installed app handles
        // this scheme, startActivity throws, so installQQ can be checked first.
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqNum;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    public static void callPhone(Context context, String phoneNum) {
        // The tel: scheme turns the number into the URI the dialer expects.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        context.startActivity(intent);
    }

}
