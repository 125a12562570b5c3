/*
 * Requests a single Android runtime permission through RxPermissions and reports the outcome to a
 * PermissonCheckResultListener, together with the caller's request code.
 * checkAndRequestPermissions is the entry point. A permission that is already held or is granted
 * reports true, and a denial either reports false at once or opens the dialog built by showDiolog.
 * The dialog's checkbox state is saved in SharedPreferences under the permission string, and that
 * saved value decides whether the dialog is skipped on later denials. toSettingPermission and
 * getAppName support the dialog by opening the app's system details page and supplying the label
 * used in its messages.
 */
package com.cysano.common.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.cysano.common.CommonConfig;
import com.cysano.common.interfaces.PermissonCheckResultListener;
import com.cysano.common.permission.dialog.ApplyPermissionDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

public class PermissionUtil {

    /**
     * Builds the explanation dialog for a denied permission. It is not cancelable, so one of its
     * two buttons always closes it. shouldShowTip both enables the dialog's checkbox and controls
     * whether the checkbox state is saved.
     */
    private static void showDiolog(Activity context, String permission, int REQUEST_PERMISSIONS_CODE, PermissonCheckResultListener resultListener, boolean shouldShowTip) {
        String message = "使用该功能需要开启该权限，请前往系统设置开启权限以正常使用该功能";
        // getAppName can return null, and string concatenation then inserts the text null into the
        // messages that include the label.
        String appName = getAppName(context);
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                message = "\t\t" + appName + "需要使用电话权限以确定设备、系统版本和产品使用情况来提供不同的功能和体验，并帮助我们不断改进产品功能。";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                message = "请在设置中开启存储空间权限，以正常使用" + appName + "功能";
                break;
            case Manifest.permission.CAMERA:
                message = "使用该功能需要拍照权限,请前往系统设置开启权限以正常使用该功能。";
                break;
            case Manifest.permission.RECORD_AUDIO:
                message = "使用该功能需要麦克风权限,请前往系统设置开启权限以正常使用该功能。";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                message = "使用该功能需要定位权限,请前往系统设置开启权限以正常使用该功能。";
                break;
            case Manifest.permission.READ_CONTACTS:
                message = "使用该功能需要访问联系人权限,请前往系统设置开启权限以正常使用该功能。";
                break;
            case Manifest.permission.READ_CALENDAR:
                message = "使用该功能需要访问日历权限,请前往系统设置开启权限以正常使用该功能。";
                break;
            case Manifest.permission.BODY_SENSORS:
                message = "使用该功能需要访问运动传感器权限,请前往系统设置开启权限以正常使用该功能。";
                break;
            case Manifest.permission.READ_SMS:
                message = "使用该功能需要读取短信/彩信权限,请前往系统设置开启权限以正常使用该功能。";
                break;
            default:
        }
        new ApplyPermissionDialog.Builder(context)
                .setCancelable(false)
                .setBottomLayout(true)
                .setShouldShowTip(shouldShowTip)
                .setMessage(message)
                .setOnCancelButtonClickListener("取消", new ApplyPermissionDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(ApplyPermissionDialog dialog, String buttonTitle) {
                        if (resultListener != null) {
                            if (shouldShowTip) {
                                // The saved checkbox state is the flag that makes
                                // checkAndRequestPermissions skip this dialog next time. On cancel
                                // it is saved only when a listener is present.
                                SharedPreferencesUtils.put(context, permission, dialog.getCheckBoxIsChecked());
                            }
                            // Cancel reports denial. The OK path below never calls the listener,
                            // so the caller gets no result when the user is sent to settings.
                            resultListener.checkResult(false, REQUEST_PERMISSIONS_CODE);
                        }
                    }
                }).setOnOkButtonClickListener("去设置", new ApplyPermissionDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(ApplyPermissionDialog dialog, String buttonTitle) {
                if (shouldShowTip) {
                    SharedPreferencesUtils.put(context, permission, dialog.getCheckBoxIsChecked());
                }
                // Xiaomi builds do not open the system settings page
                if(CommonConfig.sharedCommonConfig.market.equalsIgnoreCase("xiaomi")){
                    return;
                }
                toSettingPermission(context);
            }
        })
                .show();
    }


    public static void checkAndRequestPermissions(FragmentActivity context, final String permission, final int REQUEST_PERMISSIONS_CODE, final PermissonCheckResultListener resultListener, final boolean shouldShowTip) {
        // When the permission is already held, RxPermissions is skipped entirely and the listener
        // is called synchronously.
        if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(context, permission)) {
            new RxPermissions(context).request(permission).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean granted) throws Exception {
                    if (!granted) {

                        // Reads the flag showDiolog stored for this permission, defaulting to
                        // false when nothing has been saved yet. A true value means the user
                        // ticked the checkbox, so only a silent false is reported.
                        boolean isNotTip = (boolean) SharedPreferencesUtils.get(context, permission, false);
                        if (isNotTip) {
                            if (resultListener != null) {
                                resultListener.checkResult(false, REQUEST_PERMISSIONS_CODE);
                            }
                        } else {
                            showDiolog(context, permission, REQUEST_PERMISSIONS_CODE, resultListener, shouldShowTip);
                        }
                    } else {
                        if (resultListener != null) {
                            resultListener.checkResult(true, REQUEST_PERMISSIONS_CODE);
                        }
                    }
                }
            });
        } else {
            if (resultListener != null) {
                resultListener.checkResult(true, REQUEST_PERMISSIONS_CODE);
            }
        }
    }




    public static void toSettingPermission(Activity activity) {
        // Opens this app's details screen in system settings, where the user can toggle
        // permissions. The package: URI built from the package name selects which app is shown.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }


    /**
     * Resolves the app label from the label resource in the package's application info. Any
     * failure, such as a missing package or resource, is printed and yields null.
     */
    public static synchronized String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

}
