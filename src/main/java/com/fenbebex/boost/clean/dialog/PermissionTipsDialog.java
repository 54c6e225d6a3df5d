/*
 * Presents a blocking consent prompt with links to the user agreement and privacy pages, a consent
 * checkbox, a confirm button and a close icon. Back presses and outside taps cannot cancel it, so
 * it ends only through the confirm or close controls. A click records the pressed view and
 * dismisses; onDismissed then reads that view to call onOKClick or onCloseClick, so the callback
 * runs after the dialog has closed. Opening a link starts WebViewActivity and leaves the dialog
 * showing.
 */
package com.fenbebex.boost.clean.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.WebViewActivity;
import com.fenbebex.boost.clean.utils.ToastUtils;

public class PermissionTipsDialog extends BaseDialog implements View.OnClickListener {
    private OnButtonClickListener onButtonClickListener;
    private CheckBox cb_checked;
    /**
     * The control that triggered dismissal. It is set just before dismiss and cleared in
     * onDismissed, so a later dismiss without a click fires no callback.
     */
    private View view;

    public PermissionTipsDialog(Context context, OnButtonClickListener onButtonClickListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, LinearLayout.VERTICAL, false, R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));
            View rootView = findViewById(R.id.root_layout);
            if (rootView != null) {
                rootView.setFitsSystemWindows(false);
            }
        }
        // Together these three calls make the confirm and close controls the only way out.
        setCancelableOnTouchMenuOutside(false);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected View customPanel() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_permission_tips, null);
        cb_checked = (CheckBox) view.findViewById(R.id.cb_checked);
        TextView tv_agreement = (TextView) view.findViewById(R.id.tv_agreement);
        TextView tv_privacy = (TextView) view.findViewById(R.id.tv_privacy);
        tv_agreement.setOnClickListener(this);
        // setFlags replaces every paint flag, anti-aliasing included, so anti-aliasing is turned
        // back on right after.
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.getPaint().setAntiAlias(true);
        tv_privacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_privacy.getPaint().setAntiAlias(true);
        tv_privacy.setOnClickListener(this);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_agreement:
                Intent agreementIntent = new Intent(mContext, WebViewActivity.class);
                agreementIntent.putExtra("url", "http://www.vendor.example/user_agreement.html");
                agreementIntent.putExtra("title", mContext.getResources().getString(R.string.settings_agreement));
                mContext.startActivity(agreementIntent);
                break;
            case R.id.tv_privacy:
                Intent privacyIntent = new Intent(mContext, WebViewActivity.class);
                privacyIntent.putExtra("url", "http://www.vendor.example/privacy.html");
                privacyIntent.putExtra("title", mContext.getResources().getString(R.string.settings_privacy));
                mContext.startActivity(privacyIntent);
                break;
            case R.id.btn_ok:
                // Confirm closes the dialog only once the box is checked. Otherwise a toast asks
                // the user to accept the agreement, and the dialog stays open.
                if (cb_checked.isChecked()) {
                    view = v;
                    dismiss();
                } else {
                    ToastUtils.show(mContext, "请阅读并点击同意下方的用户协议");
                }
                break;
            // Only iv_close reaches here, since the other three registered controls have their own
            // cases.
            default:
                view = v;
                dismiss();
                break;
        }
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // The listener is called without a null check, so one must be supplied.
        if (view != null) {
            if (R.id.btn_ok == view.getId()) {
                onButtonClickListener.onOKClick();
            } else if (R.id.iv_close == view.getId()) {
                onButtonClickListener.onCloseClick();
            }
        }
        view = null;
    }

    public interface OnButtonClickListener {
        void onOKClick();

        void onCloseClick();
    }

}
