/*
 * Shows a centered, non-cancelable privacy consent dialog with two clickable link phrases, a
 * permission list, and agree and disagree buttons. Its top and bottom messages are formatted with
 * the app's label. Setters store the permission list and four listeners before show, and onCreate
 * reads them to build the views. Agree dismisses and then calls its listener. Disagree reads a
 * shared preference flag, and either shows a toast and keeps the dialog open, or dismisses and
 * calls its listener. getAppName supplies the label for both messages and for the toast.
 */
package com.cysano.common.permission.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;
import com.cysano.adadapter.utils.ScreenUtils;
import com.cysano.adadapter.utils.SizeUtils;
import com.cysano.common.R;
import com.cysano.common.permission.bean.PermissionBean;
import com.cysano.common.util.Preferences;

import java.util.List;

public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {
    private
    @NonNull
    static final String TAG = ApplyPermissionDialog.class.getCanonicalName();
    private boolean isExit;

    private OnClickListener userAgreementListener;
    private OnClickListener privacyPolicyListener;
    private View.OnClickListener disagreeListener;
    private View.OnClickListener agreeListener;
    private List<PermissionBean> permissionBeans;

    private TextView messageTextView;
    private TextView messageBottomTextView;
    private TextView disagreeTextView;
    private TextView agreeTextView;
    private RecyclerView permissionRv;

    public PrivacyPolicyDialog(@NonNull Context context) {
        super(context, R.style.RateDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_layout);
        // Together with setCancelable(false), blocks outside touches and the back key, so only the
        // agree and disagree handlers can close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        messageTextView = findViewById(R.id.message);
        messageBottomTextView = findViewById(R.id.messageBottom);
        disagreeTextView = findViewById(R.id.disagree);
        agreeTextView = findViewById(R.id.agree);
        // Reads permissionBeans now, so setPermissionBeans has to be called before the first show
        // for the list to appear.
        initPermissonRecyclerView();
        disagreeTextView.setOnClickListener(this);
        agreeTextView.setOnClickListener(this);
        configMesasgeTextView();
        setBottomLayout();
    }

    /**
     * Hands the current list reference to a new adapter; replacing the field afterwards does not
     * update the adapter.
     */
    private void initPermissonRecyclerView() {
        permissionRv = findViewById(R.id.permissionRv);
        PermissionAdapter adapter = new PermissionAdapter();
        adapter.permissionBeans = permissionBeans;
        permissionRv.setLayoutManager(new LinearLayoutManager(getContext()));
        permissionRv.setAdapter(adapter);
    }

    /**
     * A non-static inner class, so getContext refers to the enclosing dialog for inflating rows
     * and showing toasts.
     */
    class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.ViewHolder> {
        private List<PermissionBean> permissionBeans;

        @NonNull
        @Override
        public PermissionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row to the parent itself.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.permission_item_layout, parent, false);
            return new PermissionAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // A null list produces a short toast instead of filling the row.
            if (null == permissionBeans) {
                Toast.makeText(getContext(), "权限设置为空", Toast.LENGTH_SHORT).show();
            } else {
                // position is always below getItemCount, which is the list's size.
                PermissionBean permissionBean = permissionBeans.get(position);
                holder.permissionMessage.setText(permissionBean.permissionMessage);
                holder.permissionName.setText(permissionBean.permissionName);
            }
        }

        @Override
        public int getItemCount() {
            // A null list is reported as zero rows.
            if (null == permissionBeans) {
                return 0;
            } else {
                return permissionBeans.size();
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView permissionMessage;
            private TextView permissionName;

            /**
             * Caches both text views so each bind only sets text.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                permissionMessage = itemView.findViewById(R.id.permissionMessage);
                permissionName = itemView.findViewById(R.id.permissionName);
            }

        }
    }


    private void configMesasgeTextView() {
        // Looked up once and used for both messages. When the label cannot be read, getAppName
        // returns null and the format renders it as the text null.
        String appName = getAppName(getContext());
        String message = getContext().getString(R.string.tips_message, appName);
        messageTextView.setText("" + message);
        // The bottom message also carries the app name but gets no links; only messageTextView is
        // passed to LinkBuilder below.
        messageBottomTextView.setText("" + getContext().getString(R.string.tips_message2, appName));
        // Matches the text of R.string.protocol within the top message and forwards a tap to
        // userAgreementListener, which is read at tap time.
        Link link1 = new Link(getContext().getString(R.string.protocol))
                .setTextColor(Color.parseColor("#43A5FF"))                  // optional, defaults
                .setTextColorOfHighlightedLink(Color.parseColor("#0D3D0C")) // optional, defaults
                .setHighlightAlpha(.4f)                                    // optional, defaults
                .setUnderlined(true)                                       // optional, defaults
                .setBold(true)                                           // optional, defaults
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        // single clicked
                        if (PrivacyPolicyDialog.this.userAgreementListener != null) {
                            PrivacyPolicyDialog.this.userAgreementListener.onClick(clickedText);
                        }
                    }
                });
        // Same styling for the text of R.string.prolicy; a tap goes to privacyPolicyListener if
        // one is set.
        Link link2 = new Link(getContext().getString(R.string.prolicy))
                .setTextColor(Color.parseColor("#43A5FF"))                  // optional, defaults
                .setTextColorOfHighlightedLink(Color.parseColor("#0D3D0C")) // optional, defaults
                .setHighlightAlpha(.4f)                                    // optional, defaults
                .setUnderlined(true)                                       // optional, defaults
                .setBold(true)                                           // optional, defaults
                .setOnClickListener(new Link.OnClickListener() {
                    @Override
                    public void onClick(String clickedText) {
                        // single clicked
                        if (PrivacyPolicyDialog.this.privacyPolicyListener != null) {
                            PrivacyPolicyDialog.this.privacyPolicyListener.onClick(clickedText);
                        }
                    }
                });
        // Runs after setText, because the links are located in the text the view already holds.
        LinkBuilder.on(messageTextView)
                .addLink(link1)
                .addLink(link2).build();
    }

    /**
     * Stored listeners are read only when a tap happens, so these setters can be called before or
     * after show.
     */
    public void setOnPrivacyPolicyClickLisenner(PrivacyPolicyDialog.OnClickListener clickLisenner) {
        this.privacyPolicyListener = clickLisenner;
    }

    public void setOnUserAgreementClickLisenner(PrivacyPolicyDialog.OnClickListener clickLisenner) {
        this.userAgreementListener = clickLisenner;
    }

    public void setOnDisagreeTextViewClickLisenner(View.OnClickListener clickLisenner) {
        this.disagreeListener = clickLisenner;
    }

    public void setOnAgreeTextViewClickLisenner(View.OnClickListener clickLisenner) {
        this.agreeListener = clickLisenner;
    }

    public interface OnClickListener {
        void onClick(String clickedText);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.disagree) {
            // The whole disagree branch, toast included, is reached only when a disagree listener
            // is set; without one the tap does nothing.
            if (disagreeListener != null) {
                // With the flag true, the dialog stays open and the listener is not called; the
                // toast uses disagree_info formatted with the app's label.
                if (Preferences.getSharedPreference().isExitWhenDisagreePrivacyPolicy()) {
                    String appName = getAppName(getContext());
                    String message = getContext().getString(R.string.disagree_info, appName);
                    Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                } else {
                    // Dismisses before calling the listener, in the same order as the agree path.
                    this.dismiss();
                    disagreeListener.onClick(v);
                }
            }
        }
        if (v.getId() == R.id.agree) {
            if (agreeListener != null) {
                // The dialog is dismissed before the listener runs; with no listener, the tap
                // leaves the dialog open.
                this.dismiss();
                agreeListener.onClick(v);
            }
        }
    }

    /**
     * Must be called before the first show, because onCreate copies this reference into the
     * adapter.
     */
    public void setPermissionBeans(List<PermissionBean> permissionBeans) {
        this.permissionBeans = permissionBeans;
    }

    /**
     * set dialog to bottom layout
     *
     */
    public void setBottomLayout() {
        // A null window skips all sizing.
        Window win = getWindow();
        if (win != null) {
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = win.getAttributes();
            int widthPx = ScreenUtils.getScreenWidth(getContext());
            //宽度为屏幕宽度减去80dp
            params.width = widthPx - SizeUtils.dp2px(80, getContext());
            //高度自适应
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            win.setAttributes(params);
            win.setGravity(Gravity.CENTER);
            win.setWindowAnimations(R.style.Animation_Bottom);
        }

    }

    /**
     * Loads the string behind this app's label resource id. Any exception, such as a zero labelRes
     * for a literal label, is printed and null is returned. synchronized on the class serializes
     * callers.
     */
    public static synchronized String getAppName(Context context) {
        String applicationName = null;
        try {
            PackageManager packageManager = context.getPackageManager();

            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int stringId = packageInfo.applicationInfo.labelRes;
            applicationName = context.getResources().getString(stringId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return applicationName;
    }
}
