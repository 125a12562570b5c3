/*
 * Runs before any activity: it initializes Preferences and fills the shared CommonConfig with the
 * build flavor as market, the Chinese and English agreement and policy addresses and the remote
 * config address.
 */
package www.wm.com.mosaicgraffiti;

import android.app.Application;

import com.cysano.common.CommonConfig;
import com.cysano.common.util.Preferences;

/**
 * Sets up the common library before any screen starts. The addresses are the app's settings.
 */
public class MosaicGraffitiApplication extends Application {

    private static final String PROTOCOL_CN = "https://mosaicgraffiti.example/protocol_cn.html";
    private static final String PROTOCOL_EN = "https://mosaicgraffiti.example/protocol_en.html";
    private static final String POLICY_CN = "https://mosaicgraffiti.example/policy_cn.html";
    private static final String POLICY_EN = "https://mosaicgraffiti.example/policy_en.html";
    private static final String REMOTE_COMMON_CONFIG = "https://mosaicgraffiti.example/common_config.json";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, since the launch screen reads Preferences and getSharedPreference
        // returns null until this runs.
        Preferences.init(this);
        CommonConfig config = CommonConfig.sharedCommonConfig;
        // The market decides what the permission dialog's go-to-settings button does, as
        // PermissionUtilTest shows for two markets.
        config.market = BuildConfig.FLAVOR;
        config.mProtocol_cn = PROTOCOL_CN;
        config.mProtocol_en = PROTOCOL_EN;
        config.mPolicyUrl_cn = POLICY_CN;
        config.mPolicyUrl_en = POLICY_EN;
        config.remoteCommonConfigUrl = REMOTE_COMMON_CONFIG;
    }
}
