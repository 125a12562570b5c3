/*
 * Fetches a remote JSON config over HTTP and saves its privacy-policy version and exit-on-disagree
 * flag in Preferences. It then combines those saved values with the local agreed version and the
 * agreement flags to decide whether to show a PolicyDialog. getRemoteCommonConfig runs
 * asynchronously, so showPrivacyPolicyDialog uses whatever was last saved, which may come from an
 * earlier run. The dialog's agree and disagree buttons write the agreement flags back and report
 * through RemoteCommonConfigCallback. When no dialog is shown, onSure is called directly unless
 * the update variant was requested.
 */
package com.cysano.common.util;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.cysano.common.CommonConfig;
import com.cysano.common.R;
import com.cysano.common.bean.CommonConfigBean;
import com.cysano.common.feedback.activity.PrivacyPolicyWebActivity;
import com.cysano.common.permission.dialog.PolicyDialog;
import com.cysano.common.permission.dialog.PrivacyPolicyDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 隐私协议工具
 */
public final class RemoteCommonConfigUtil {

    private RemoteCommonConfigUtil() {
    }

    /**
     * Returns the single instance, which the holder class creates the first time this is called.
     */
    public static RemoteCommonConfigUtil getInstance() {
        return RemoteCommonConfigHolder.INSTANCE;
    }

    private static class RemoteCommonConfigHolder {
        private static RemoteCommonConfigUtil INSTANCE = new RemoteCommonConfigUtil();
    }

    /**
     * Sends the GET asynchronously and returns at once; network failures are ignored, so the
     * stored values stay as they were.
     */
    public void getRemoteCommonConfig(String requestURL) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(requestURL)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Reads the whole body as a string; Gson returns null for empty input, and the
                    // check below turns that into a no-op.
                    String jsonData = response.body().string();
                    Log.e("debug", "remoteCommonConfig:" + jsonData);
                    Gson gson = new Gson();
                    CommonConfigBean commonConfigBean = gson.fromJson(jsonData, CommonConfigBean.class);
                    if (commonConfigBean == null) {
                        return;
                    }
                    // The policy code becomes the remote version that showPrivacyPolicyDialog
                    // compares against the local agreed version.
                    Preferences.getSharedPreference().setRemotePrivacyPolicyVersion(commonConfigBean.getPolicyCode());
                    Preferences.getSharedPreference().setIsExitWhenDisagreePrivacyPolicy(commonConfigBean.isExitWhenDisagreePrivacyPolicy());
                } catch (IOException | JsonParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 显示远程隐私协议弹窗
     * 是否需要显示：
     * 1.更新的隐私协议版本：
     * 2. 同意 -> 远程协议版本大于本地协议版本
     * 3. 不同意 -> 不需要强制退出 (3-1：如果需要强制退出，但是同意隐私协议，不需要再弹窗；3-2：同意更新隐私协议后，不必弹窗)
     */
    public void showPrivacyPolicyDialog(Activity mContext, boolean isUpdatePolicyDialog, RemoteCommonConfigCallback remoteCommonConfigCallback) {
        // Read before the first-launch flag is cleared further down, so every decision in this
        // call still treats it as the first launch.
        boolean isFirstOpen = Preferences.getSharedPreference().isFirstLauncher();
        boolean showAgree = false;
        boolean notNeedExitAndNotAgree = false;
        boolean showDisagree = false;
        // 1.更新的隐私协议版本：2.同意 -> 远程协议版本大于本地协议版本
        if (Preferences.getSharedPreference().getRemotePrivacyPolicyVersion() > Preferences.getSharedPreference().getLocalPrivacyPolicyVersion()) {
            showAgree = true;
        }
        // 非第一次打开&&隐私协议版本有更新
        if (isFirstOpen || !showAgree) {
            // An update prompt is suppressed on first launch; for example, remote 3 and local 2
            // leave this true only when the app is not being opened for the first time.
            showAgree = false;
        }
        // 3. 不需要强制退出且未同意隐私协议
        if (!Preferences.getSharedPreference().isExitWhenDisagreePrivacyPolicy()
                && !Preferences.getSharedPreference().getIsPrivacyPolicyAgree()) {
            notNeedExitAndNotAgree = true;
        }
        // 3-2：非更新弹窗，且未同意更新隐私协议
        if (!isUpdatePolicyDialog && !Preferences.getSharedPreference().isPrivacyPolicyUpdateAgree()) {
            // Initial choice: show the dialog unless this is the update variant or the user has
            // already accepted an update.
            showDisagree = true;
        }

        // 3-1：需要强制退出或已同意隐私协议时，只在协议版本有更新时弹窗
        if (!notNeedExitAndNotAgree) {
            // Example: exit is required, remote is 3, local is 2 and this is not the first open,
            // so the not-agreed path is skipped and this becomes true from the version check; with
            // remote 2 it becomes false.
            showDisagree = showAgree;
        }
        if (showDisagree) {
            PolicyDialog privacyPolicyDialog = new PolicyDialog(mContext, isUpdatePolicyDialog);
            privacyPolicyDialog.setOnPrivacyPolicyClickLisenner(new PolicyDialog.OnClickListener() {
                @Override
                public void onClick(String linkName) {
                    String url = "";
                    // Uses the Chinese URL when the localized privacy-policy label equals the
                    // Chinese text, and the English URL otherwise.
                    if (mContext.getResources().getString(R.string.prolicy).equals("隐私政策")) {
                        url = CommonConfig.sharedCommonConfig.mPolicyUrl_cn;
                    } else {
                        url = CommonConfig.sharedCommonConfig.mPolicyUrl_en;
                    }
                    PrivacyPolicyWebActivity.present(mContext, url);
                }
            });
            privacyPolicyDialog.setOnUserAgreementClickLisenner(new PolicyDialog.OnClickListener() {
                @Override
                public void onClick(String linkName) {
                    String url = "";
                    if (mContext.getResources().getString(R.string.prolicy).equals("隐私政策")) {
                        url = CommonConfig.sharedCommonConfig.mProtocol_cn;
                    } else {
                        url = CommonConfig.sharedCommonConfig.mProtocol_en;
                    }
                    PrivacyPolicyWebActivity.present(mContext, url);
                }
            });
            privacyPolicyDialog.setOnAgreeTextViewClickLisenner(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    privacyPolicyDialog.dismiss();
                    // Marks the current remote version as agreed, so the version check above stays
                    // false on later calls until the remote version rises.
                    Preferences.getSharedPreference().setLocalPrivacyPolicyVersion(Preferences.getSharedPreference().getRemotePrivacyPolicyVersion());
                    Preferences.getSharedPreference().setIsPrivacyPolicyAgree(true);
                    Preferences.getSharedPreference().setIsPrivacyPolicyUpdateAgree(true);
                    if (remoteCommonConfigCallback != null) {
                        remoteCommonConfigCallback.onSure();
                    }
                }
            });

            privacyPolicyDialog.setOnDisagreeTextViewClickLisenner(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When exit is required the dialog stays open and a toast is shown, so the
                    // user can only continue by agreeing; onCancel is still called on each tap.
                    if (Preferences.getSharedPreference().isExitWhenDisagreePrivacyPolicy()) {
                        String msg = mContext.getString(R.string.disagree_info, PrivacyPolicyDialog.getAppName(mContext));
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        privacyPolicyDialog.dismiss();
                    }
                    Preferences.getSharedPreference().setIsPrivacyPolicyUpdateAgree(false);
                    if (remoteCommonConfigCallback != null) {
                        remoteCommonConfigCallback.onCancel();
                    }
                }
            });
            privacyPolicyDialog.show();
        }
        // On first launch, an existing agreement counts as agreement to the current remote
        // version, so the next call does not show an update prompt.
        if (Preferences.getSharedPreference().isFirstLauncher()) {
            Preferences.getSharedPreference().setIsFirstLauncher(false);
            if (Preferences.getSharedPreference().getIsPrivacyPolicyAgree()) {
                Preferences.getSharedPreference().setLocalPrivacyPolicyVersion(Preferences.getSharedPreference().getRemotePrivacyPolicyVersion());
            }
        }
        // When a dialog is shown, onSure or onCancel comes from its buttons instead; the update
        // variant never gets an automatic onSure.
        if (showDisagree || isUpdatePolicyDialog) {
            return;
        }
        if (remoteCommonConfigCallback != null) {
            remoteCommonConfigCallback.onSure();
        }
    }

    public interface RemoteCommonConfigCallback {
        void onSure();

        void onCancel();
    }
}
