package com.cysano.common.ad.adapter;

import android.Manifest;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cysano.common.CommonConfig;
import com.cysano.common.R;
import com.cysano.common.feedback.activity.PrivacyPolicyWebActivity;
import com.cysano.common.interfaces.PermissonCheckResultListener;
import com.cysano.common.permission.bean.PermissionBean;
import com.cysano.common.permission.dialog.PrivacyPolicyDialog;
import com.cysano.common.util.PermissionUtil;
import com.cysano.common.util.Preferences;
import com.cysano.common.util.RemoteCommonConfigUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launch flow before the splash ad: the privacy policy on the first launch, then the remote
 * policy dialog, then the required permissions one by one, then startSplash.
 */
public abstract class BaseSplashAdActivity extends AppCompatActivity implements PermissonCheckResultListener {

    /**
     * Index of the permission being asked for, -1 when none is.
     */
    private int permissionIndex = -1;

    protected abstract String[] getRequiredPermissions();

    protected abstract String[] getOptionalPermissions();

    public abstract void startSplash();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the next launch: this one goes on with what is stored.
        RemoteCommonConfigUtil.getInstance().getRemoteCommonConfig(CommonConfig.sharedCommonConfig.remoteCommonConfigUrl);
    }

    /**
     * Runs after the subclass's onCreate, which sets up the container the splash renders into.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Preferences preferences = Preferences.getSharedPreference();
        if (preferences.isFirstLauncher() && !preferences.getIsPrivacyPolicyAgree()) {
            showPrivacyPolicyDialog();
        } else {
            showRemotePrivacyPolicyDialog();
        }
    }

    private void showPrivacyPolicyDialog() {
        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this);
        List<PermissionBean> permissionBeans = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            permissionBeans.add(getPermissionBean(permission));
        }
        dialog.setPermissionBeans(permissionBeans);
        dialog.setOnUserAgreementClickLisenner(new PrivacyPolicyDialog.OnClickListener() {
            @Override
            public void onClick(String clickedText) {
                presentPage(CommonConfig.sharedCommonConfig.mProtocol_cn, CommonConfig.sharedCommonConfig.mProtocol_en);
            }
        });
        dialog.setOnPrivacyPolicyClickLisenner(new PrivacyPolicyDialog.OnClickListener() {
            @Override
            public void onClick(String clickedText) {
                presentPage(CommonConfig.sharedCommonConfig.mPolicyUrl_cn, CommonConfig.sharedCommonConfig.mPolicyUrl_en);
            }
        });
        dialog.setOnAgreeTextViewClickLisenner(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Preferences.getSharedPreference().setIsPrivacyPolicyAgree(true);
                showRemotePrivacyPolicyDialog();
            }
        });
        // Called only when exit on disagree is not required.
        dialog.setOnDisagreeTextViewClickLisenner(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRemotePrivacyPolicyDialog();
            }
        });
        dialog.show();
    }

    /**
     * The Chinese address when the app runs in Chinese, chosen as RemoteCommonConfigUtil chooses it.
     */
    private void presentPage(String cnUrl, String enUrl) {
        boolean isChinese = getString(R.string.prolicy).equals("隐私政策");
        PrivacyPolicyWebActivity.present(this, isChinese ? cnUrl : enUrl);
    }

    private PermissionBean getPermissionBean(String permission) {
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                return new PermissionBean(getString(R.string.permission_phone), getString(R.string.permission_phone_message));
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return new PermissionBean(getString(R.string.permission_storage), getString(R.string.permission_storage_message));
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return new PermissionBean(getString(R.string.permission_location), getString(R.string.permission_location_message));
            default:
                return new PermissionBean(permission, "");
        }
    }

    private void showRemotePrivacyPolicyDialog() {
        RemoteCommonConfigUtil.getInstance().showPrivacyPolicyDialog(this, false, new RemoteCommonConfigUtil.RemoteCommonConfigCallback() {
            @Override
            public void onSure() {
                requestPermission(0);
            }

            @Override
            public void onCancel() {
                // When exit is required the dialog stays until the user agrees.
                if (!Preferences.getSharedPreference().isExitWhenDisagreePrivacyPolicy()) {
                    requestPermission(0);
                }
            }
        });
    }

    private void requestPermission(int index) {
        String[] permissions = getRequiredPermissions();
        if (index >= permissions.length) {
            permissionIndex = -1;
            startSplash();
            return;
        }
        permissionIndex = index;
        boolean shouldShowTip = Arrays.asList(getOptionalPermissions()).contains(permissions[index]);
        PermissionUtil.checkAndRequestPermissions(this, permissions[index], index, this, shouldShowTip);
    }

    /**
     * Granted or not, the flow goes on with the next permission.
     */
    @Override
    public void checkResult(boolean isGranted, int requestCode) {
        if (requestCode == permissionIndex) {
            requestPermission(requestCode + 1);
        }
    }

    /**
     * The permission dialog's "go to settings" reports no result, so coming back from the settings
     * screen goes on with the next permission.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (permissionIndex >= 0) {
            requestPermission(permissionIndex + 1);
        }
    }
}
