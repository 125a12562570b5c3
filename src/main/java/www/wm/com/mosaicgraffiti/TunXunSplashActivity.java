/*
 * Shows a full-screen Tencent splash ad, then opens MainActivity. onCreate sets up the layout and
 * ad container, and the startSplash override builds the SplashAD, whose dismiss and no-ad
 * callbacks both lead to goToMain. The isResumed flag, shared by onResume, onPause and goToMain,
 * holds off navigation while the activity is paused: a goToMain call in the background only sets
 * the flag, and the next onResume sees it and navigates.
 */
package www.wm.com.mosaicgraffiti;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.cysano.common.ad.adapter.BaseSplashAdActivity;
import com.cysano.common.config.ads.AdIds;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

@SuppressLint("Registered")
public class TunXunSplashActivity extends BaseSplashAdActivity {

    private RelativeLayout splashContainer;
    private boolean isResumed;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // loadSplashAd passes this container to SplashAD, so onCreate must run before startSplash.
        splashContainer = findViewById(R.id.container);
    }

    private void loadSplashAd() {

        // The SplashAD instance is not stored; of its callbacks only dismiss and no-ad act, and
        // both end in goToMain.
        new SplashAD(this, splashContainer,
                AdIds.tencentAppId, AdIds.tencentSplashPosId, new SplashADListener() {
            @Override
            public void onADClicked() {
            }

            @Override
            public void onADPresent() {
            }

            @Override
            public void onADDismissed() {
                //广告关闭
                goToMain();
            }

            @Override
            public void onADTick(long l) {
            }

            @Override
            public void onNoAD(AdError adError) {
                //广告加载失败
                goToMain();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that a goToMain call arriving in the background only marks navigation as
        // pending.
        isResumed = false;
    }

    @Override
    protected String[] getRequiredPermissions() {
        // The required set is the optional set plus fine location.
        return new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    @Override
    protected String[] getOptionalPermissions() {
        return new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Since onPause clears the flag, it is true here only if goToMain ran while paused, e.g.
        // the ad was dismissed in the background.
        if (isResumed) {
            //从其他页面返回时跳转到主界面
            goToMain();
        }
        isResumed = true;
    }

    // 仅在界面处于前台时跳转，否则等到下次 onResume 再跳转
    private void goToMain() {
        // finish() keeps the back button from returning to the splash.
        if (isResumed) {
            startActivity(new Intent(TunXunSplashActivity.this, MainActivity.class));
            finish();
        } else {
            isResumed = true;
        }
    }

    @Override
    public void startSplash() {
        loadSplashAd();
    }
}
