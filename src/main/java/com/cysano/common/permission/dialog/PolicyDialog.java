/*
 * Shows a centered, non-cancelable consent dialog with a message holding two clickable link
 * phrases, a list of permissions, and agree and disagree buttons. The constructor flag picks
 * between two message strings. Setters store the permission list and four listeners, and onCreate,
 * which runs on first show, wires them into the views. A tap on a link passes the tapped text to
 * the user-agreement or privacy-policy listener. Agree dismisses before calling its listener,
 * while disagree calls its listener and leaves the dialog open. A static helper looks up the app's
 * label.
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

import java.util.List;

public class PolicyDialog extends Dialog implements View.OnClickListener {
    private
    @NonNull
    static final String TAG = ApplyPermissionDialog.class.getCanonicalName();
    private boolean isExit;

    private OnClickListener userAgreementListener;
    private OnClickListener privacyPolicyListener;
    private View.OnClickListener disagreeListener;
    private View.OnClickListener agreeListener;
    private List<PermissionBean> permissionBeans;
    /**
     * Set once at construction; true selects tips_message3 and false selects tips_message4.
     */
    private boolean isUpdatePolicyDialog;

    private TextView messageTextView;
    private TextView messageBottomTextView;
    private TextView disagreeTextView;
    private TextView agreeTextView;
    private RecyclerView permissionRv;

    public PolicyDialog(@NonNull Context context,boolean isUpdatePolicyDialog) {
        super(context, R.style.RateDialogTheme);
        this.isUpdatePolicyDialog=isUpdatePolicyDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.policy_layout);
        // Together with setCancelable(false), blocks both outside touches and the back key, so the
        // dialog closes only through explicit dismiss calls such as the agree path.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        messageTextView = findViewById(R.id.message);
        messageBottomTextView = findViewById(R.id.messageBottom);
        disagreeTextView = findViewById(R.id.disagree);
        agreeTextView = findViewById(R.id.agree);
        // Reads permissionBeans at this point, so setPermissionBeans must come before the dialog
        // is first shown.
        initPermissonRecyclerView();
        disagreeTextView.setOnClickListener(this);
        agreeTextView.setOnClickListener(this);
        configMesasgeTextView();
        setBottomLayout();
    }

    /**
     * The adapter gets whatever list reference is held at this moment; later calls to
     * setPermissionBeans do not reach it.
     */
    private void initPermissonRecyclerView() {
        permissionRv = findViewById(R.id.permissionRv);
        PermissionAdapter adapter = new PermissionAdapter();
        adapter.permissionBeans = permissionBeans;
        permissionRv.setLayoutManager(new LinearLayoutManager(getContext()));
        permissionRv.setAdapter(adapter);
    }

    /**
     * An inner, non-static class, so it can use the dialog's getContext to inflate rows and show
     * toasts.
     */
    class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.ViewHolder> {
        private List<PermissionBean> permissionBeans;

        @NonNull
        @Override
        public PermissionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.permission_item_layout, parent, false);
            return new PermissionAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // With a null list this shows a short toast and leaves the row's text unset.
            if (null == permissionBeans) {
                Toast.makeText(getContext(), "权限设置为空", Toast.LENGTH_SHORT).show();
            } else {
                // The position comes from the RecyclerView and stays below getItemCount, which is
                // the list size.
                PermissionBean permissionBean = permissionBeans.get(position);
                holder.permissionMessage.setText(permissionBean.permissionMessage);
                holder.permissionName.setText(permissionBean.permissionName);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView requests no rows.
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
             * Looks up both text views once per row, so binding does not repeat findViewById.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                permissionMessage = itemView.findViewById(R.id.permissionMessage);
                permissionName = itemView.findViewById(R.id.permissionName);
            }

        }
    }


    private void configMesasgeTextView() {
        String message = "";
        // The only input here is the constructor flag; the bottom message view is not filled by
        // this dialog.
        if (isUpdatePolicyDialog) {
            message = getContext().getString(R.string.tips_message3);
        } else {
            message = getContext().getString(R.string.tips_message4);
        }
        // The text must be set before LinkBuilder runs, because the links are matched against the
        // text already in the view.
        messageTextView.setText("" + message);

        // Matches the text of R.string.protocol inside the message. A tap is forwarded to
        // userAgreementListener, which is read at tap time, so setting it after show still works.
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
                        if (PolicyDialog.this.userAgreementListener != null) {
                            PolicyDialog.this.userAgreementListener.onClick(clickedText);
                        }
                    }
                });
        // Styled the same way for the text of R.string.prolicy; a tap is forwarded to
        // privacyPolicyListener.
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
                        if (PolicyDialog.this.privacyPolicyListener != null) {
                            PolicyDialog.this.privacyPolicyListener.onClick(clickedText);
                        }
                    }
                });
        // Applies both links to the text currently in messageTextView.
        LinkBuilder.on(messageTextView)
                .addLink(link1)
                .addLink(link2).build();
    }

    /**
     * Stored listeners are read only when a tap happens, so these setters may be called before or
     * after show.
     */
    public void setOnPrivacyPolicyClickLisenner(PolicyDialog.OnClickListener clickLisenner) {
        this.privacyPolicyListener = clickLisenner;
    }

    public void setOnUserAgreementClickLisenner(PolicyDialog.OnClickListener clickLisenner) {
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
        // Disagree only forwards the click and keeps the dialog open; its listener has to dismiss
        // the dialog if that is wanted.
        if (v.getId() == R.id.disagree) {
            if (disagreeListener != null) {
                disagreeListener.onClick(v);
            }
        }
        // Agree dismisses first and then calls the listener. With no listener set, the tap does
        // nothing and the dialog stays open.
        if (v.getId() == R.id.agree) {
            if (agreeListener != null) {
                this.dismiss();
                agreeListener.onClick(v);
            }
        }
    }

    /**
     * Takes effect only if called before the first show, since onCreate hands this reference to
     * the adapter.
     */
    public void setPermissionBeans(List<PermissionBean> permissionBeans) {
        this.permissionBeans = permissionBeans;
    }

    /**
     * set dialog to bottom layout
     *
     */
    public void setBottomLayout() {
        // getWindow can return null, and then the sizing is skipped.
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
            // The gravity is set both in the params and on the window, so the dialog is centered
            // even though the animation style is the bottom one.
            win.setGravity(Gravity.CENTER);
            win.setWindowAnimations(R.style.Animation_Bottom);
        }

    }

    /**
     * Takes the label resource id from this app's own package info and loads its string. Any
     * exception, such as a zero labelRes when the label is not a resource, is printed and null is
     * returned. synchronized locks on the class, so concurrent callers run one at a time.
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
