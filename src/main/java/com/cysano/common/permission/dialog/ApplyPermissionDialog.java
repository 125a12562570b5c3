/*
 * Builds and shows a themed permission dialog with a message, an optional ok button, an optional
 * cancel button and an optional checkbox row. Callers configure a Builder, whose build copies
 * every setting into the dialog's private fields. onCreate runs on first show and reads those
 * fields to fill the views and to show or hide them, so settings reach the dialog only through the
 * Builder. A button click reports the dialog and the button's title to the matching listener and
 * then dismisses, and every dismiss then informs the dismiss listener. The checkbox state can be
 * read once the views exist.
 */
package com.cysano.common.permission.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysano.common.R;

public class ApplyPermissionDialog extends Dialog implements CompoundButton.OnCheckedChangeListener {
    private
    @NonNull
    static final String TAG = ApplyPermissionDialog.class.getCanonicalName();
    private TextView cancelButton;
    private TextView okButton;
    private OnButtonClickListener onOkButtonClickListener;
    private OnButtonClickListener onCancelButtonClickListener;
    private OnDismissListener onDismissListener;

    private TextView messageTextView;
    private String message;
    private String okButtonTitle;
    private String cancelButtonTitle;
    /**
     * When true, onCreate stretches the window across the bottom of the screen; false leaves the
     * theme's window layout untouched.
     */
    private boolean bottomLayout;
    /**
     * Drives only setCanceledOnTouchOutside in onCreate; the back-key cancel behavior is not
     * changed here.
     */
    private boolean cancelable;

    private CheckBox checkBox;
    LinearLayout ll_notTip;
    /**
     * Chooses whether the checkbox row is visible; the checkbox exists in the layout either way.
     */
    private boolean shouldShowTip;

    /**
     * Private, so instances come only from Builder.build, which fills the fields before the dialog
     * can be shown.
     */
    private ApplyPermissionDialog(@NonNull Context context) {
        super(context, R.style.RateDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_permission_layout);
        // Relies on the fields already copied by build; with cancelable false, touches outside the
        // window leave the dialog open.
        setCanceledOnTouchOutside(cancelable);
        cancelButton = findViewById(R.id.cancel_button);
        okButton = findViewById(R.id.ok_button);
        messageTextView = findViewById(R.id.messageTextView);
        ll_notTip = findViewById(R.id.ll_notTip);
        checkBox = findViewById(R.id.checkBox);

        checkBox.setOnCheckedChangeListener(this);

        // GONE rather than INVISIBLE, so a hidden row takes no space in the layout.
        if (shouldShowTip) {
            ll_notTip.setVisibility(View.VISIBLE);
        } else {
            ll_notTip.setVisibility(View.GONE);
        }

        // A button whose title is null or empty is hidden, so a dialog built without a cancel
        // title shows only the ok button.
        configButton(okButton, okButtonTitle, onOkButtonClickListener);
        configButton(cancelButton, cancelButtonTitle, onCancelButtonClickListener);
        messageTextView.setText(message);
        // Uses the value copied from the Builder; false changes nothing, so the theme's placement
        // stays.
        setBottomLayout(bottomLayout);
        Log.d(TAG, "onCreate");
    }

    public interface OnButtonClickListener {
        /**
         * Receives the title shown on the clicked button, which lets one listener tell the two
         * buttons apart.
         */
        void onButtonClick(@NonNull ApplyPermissionDialog dialog, String title);
    }

    public interface OnDismissListener {
        void onDismiss(@NonNull ApplyPermissionDialog dialog);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Collects settings through chained setters without validating them; settings never set stay
     * null or false.
     */
    public static final class Builder {
        private Context context;

        private OnButtonClickListener onOkButtonClickListener;
        private OnButtonClickListener onCancelButtonClickListener;
        private OnDismissListener onDismissListener;

        private String message;
        private String okButtonTitle;
        private String cancelButtonTitle;
        private boolean bottomLayout;
        private boolean cancelable;
        private boolean shouldShowTip;


        public Builder(Context context) {
            this.context = context;
        }


        /**
         * The title also decides visibility: an empty title hides the ok button even when a
         * listener is given.
         */
        public Builder setOnOkButtonClickListener(String okButtonTitle, OnButtonClickListener onOkButtonClickListener) {
            this.okButtonTitle = okButtonTitle;
            this.onOkButtonClickListener = onOkButtonClickListener;
            return this;
        }

        public Builder setOnCancelButtonClickListener(String cancelButtonTitle, OnButtonClickListener onCancelButtonClickListener) {
            this.cancelButtonTitle = cancelButtonTitle;
            this.onCancelButtonClickListener = onCancelButtonClickListener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setBottomLayout(boolean bottomLayout) {
            this.bottomLayout = bottomLayout;
            return this;
        }

        public Builder setShouldShowTip(boolean shouldShowTip) {
            this.shouldShowTip = shouldShowTip;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        @NonNull
        public ApplyPermissionDialog build() {
            ApplyPermissionDialog dialog = new ApplyPermissionDialog(context);
            dialog.onOkButtonClickListener = onOkButtonClickListener;
            dialog.onCancelButtonClickListener = onCancelButtonClickListener;
            dialog.onDismissListener = onDismissListener;
            dialog.message = message;
            dialog.okButtonTitle = okButtonTitle;
            dialog.cancelButtonTitle = cancelButtonTitle;
            dialog.bottomLayout = bottomLayout;
            dialog.cancelable = cancelable;
            dialog.shouldShowTip = shouldShowTip;
            return dialog;
        }

        /**
         * Showing triggers onCreate the first time, and that is when the copied settings reach the
         * views.
         */
        public ApplyPermissionDialog show() {
            ApplyPermissionDialog dialog = build();
            dialog.show();
            return dialog;
        }


    }

    /**
     * The listener runs after the window is dismissed and receives this dialog, on every dismiss
     * path, including button clicks.
     */
    public void dismiss() {
        super.dismiss();
        if (onDismissListener != null) {
            onDismissListener.onDismiss(this);
        }
    }


    /**
     * Binds one button: a non-empty title makes it visible and clickable, and otherwise it is
     * hidden with no click handler set.
     */
    private void configButton(TextView button, String buttonTitle, OnButtonClickListener listener) {
        if (!TextUtils.isEmpty(buttonTitle)) {
            button.setText(buttonTitle);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener a click does nothing and the dialog stays open; with one,
                    // the listener runs before dismiss, so it still sees the dialog showing.
                    if (listener != null) {
                        listener.onButtonClick(ApplyPermissionDialog.this, buttonTitle);
                        ApplyPermissionDialog.this.dismiss();
                    }
                }
            });
        } else {
            button.setVisibility(View.GONE);
        }
    }


    @Nullable
    public OnButtonClickListener getOnOKButtonClickListener() {
        return onOkButtonClickListener;
    }

    /**
     * @return Returns the cancel button listener, if not set return null.
     */
    @Nullable
    public OnButtonClickListener getOnCancelButtonListener() {
        return onCancelButtonClickListener;
    }


    /**
     * @return Returns the OnDismissListener, if not set return null.
     */
    @Nullable
    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    /**
     * checkBox is assigned in onCreate, so this must be called only after the dialog has been
     * shown; before that it throws NullPointerException.
     */
    public boolean getCheckBoxIsChecked() {
        return checkBox.isChecked();
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }


    /**
     * set dialog to bottom layout
     *
     * @param bottomLayout
     */
    public void setBottomLayout(boolean bottomLayout) {
        // Removes the decor padding and makes the window full-width, content-high and pinned to
        // the bottom. A null window skips all of this.
        if (bottomLayout) {
            Window win = getWindow();
            if (win != null) {
                win.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams params = win.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                win.setAttributes(params);
                win.setGravity(Gravity.BOTTOM);
                win.setWindowAnimations(R.style.Animation_Bottom);
            }

        }
    }
}
