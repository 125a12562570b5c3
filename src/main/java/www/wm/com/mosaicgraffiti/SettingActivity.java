/*
 * Shows a settings screen: onCreate inflates the layout, initView looks up the rows and
 * setListener gives each a click handler. Back closes the screen. The other rows open feedback
 * input, start rating through AppRater, show the protocol or privacy policy page in
 * PrivacyPolicyWebActivity, or open permission settings.
 */
package www.wm.com.mosaicgraffiti;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cysano.common.CommonConfig;
import com.cysano.common.feedback.activity.FeedbackInputActivity;
import com.cysano.common.feedback.activity.PrivacyPolicyWebActivity;
import com.cysano.common.rate.AppRater;
import com.cysano.common.util.PermissionUtil;

public class SettingActivity extends Activity {

    /**
     * Row views filled by initView; setListener attaches a handler to each.
     */
    RelativeLayout rlJianYi, rlPingJia, rlXieYi, rlYinSi;
    ImageView ivBack,imageView;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingactivity);
        // initView must run before setListener, because the handlers are attached to the fields it
        // assigns; in reverse order setListener would dereference null fields.
        initView();
        setListener();
    }

    private void setListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing pops this activity, returning to whichever screen launched it.
                SettingActivity.this.finish();
            }
        });
        rlJianYi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, FeedbackInputActivity.class);
                startActivity(intent);
            }
        });
        rlPingJia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating is handled entirely by the shared default AppRater instance, given this
                // activity as context.
                AppRater.defaultAppRater.goRating(SettingActivity.this);
            }
        });
        rlXieYi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url;
                // The localized R.string.prolicy value picks the language: if it equals the fixed
                // Chinese literal, the _cn protocol URL from CommonConfig is used. Any locale
                // whose string differs gets the _en URL.
                if (getResources().getString(R.string.prolicy).equals("隐私政策"))
                    url = CommonConfig.sharedCommonConfig.mProtocol_cn;
                else
                    url = CommonConfig.sharedCommonConfig.mProtocol_en;
                PrivacyPolicyWebActivity.present(SettingActivity.this, url);
            }
        });
        rlYinSi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url;
                // Same locale test as the protocol row, choosing between the _cn and _en policy
                // URLs.
                if (getResources().getString(R.string.prolicy).equals("隐私政策"))
                    url = CommonConfig.sharedCommonConfig.mPolicyUrl_cn;
                else
                    url = CommonConfig.sharedCommonConfig.mPolicyUrl_en;
                PrivacyPolicyWebActivity.present(SettingActivity.this, url);
            }
        });

        // This row is looked up here rather than in initView, so no field holds it.
        findViewById(R.id.rlPermission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionUtil.toSettingPermission(SettingActivity.this);
            }
        });
    }

    private void initView() {
        ivBack = findViewById(R.id.ivBack);
        rlJianYi = findViewById(R.id.rlJianYi);
        rlPingJia = findViewById(R.id.rlPingJia);
        rlXieYi = findViewById(R.id.rlXieYi);
        rlYinSi = findViewById(R.id.rlYinSi);
    }
}
