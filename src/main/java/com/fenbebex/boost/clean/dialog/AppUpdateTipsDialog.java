/*
 * Shows an update message and a single update button in a centered dialog that never closes when
 * the user touches outside it. The caller sets the message, the button label and whether the
 * update is forced through the setters, which need the views bound in customPanel. A tap on the
 * button calls the listener and disables the button, but does not dismiss the dialog, so the
 * caller decides when to close it or re-enable the button.
 */
package com.fenbebex.boost.clean.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;

public class AppUpdateTipsDialog extends BaseDialog implements View.OnClickListener {

    private TextView tv_content;

    private TextView btn_update;

    private OnButtonClickListener onButtonClickListener;

    public AppUpdateTipsDialog(Context context, OnButtonClickListener onButtonClickListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, LinearLayout.VERTICAL, false, R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;
        setCancelableOnTouchMenuOutside(false);
        // Touching outside never dismisses this dialog, whatever setForceUpdate later sets.
        setCanceledOnTouchOutside(false);

        // Android 5.0 以上支持透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //移除半透明状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));//设置状态栏颜色

            View rootView = findViewById(R.id.root_layout);
            if (rootView != null) {
                rootView.setFitsSystemWindows(false);
            }
        }
    }

    /**
     * Together with setButtonEnable, lets the caller relabel the button and turn it back on after
     * onClick has disabled it.
     */
    public void setButton(String text) {
        btn_update.setText(text);
    }

    public void setButtonEnable(boolean enable) {
        btn_update.setEnabled(enable);
    }

    public void setUpdateMessage(String message) {
        tv_content.setText(message);
    }

    /**
     * true makes the dialog impossible to cancel with the back key; false allows the back key
     * again, while outside touches stay blocked by the constructor.
     */
    public void setForceUpdate(boolean forceUpdate) {
        setCancelable(!forceUpdate);
    }

    @Override
    protected View customPanel() {
        View mLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_app_update_tips, null);
        tv_content = (TextView) mLayout.findViewById(R.id.tv_content);
        btn_update = (TextView) mLayout.findViewById(R.id.btn_update);
        btn_update.setOnClickListener(this);
        return mLayout;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_update:
                // With no listener the tap does nothing and the button stays enabled; otherwise
                // the button is disabled after the callback so repeated taps cannot start the
                // update twice.
                if (onButtonClickListener != null) {
                    onButtonClickListener.onUpdateClick();
                    btn_update.setEnabled(false);
                }
                break;
        }
    }

    @Override
    protected void onDismissed() {
        // Adds nothing beyond the base behaviour; no callback is tied to dismissal here.
        super.onDismissed();
    }


    /*********************************************
     * Button事件接口
     *********************************************/
    public interface OnButtonClickListener {
        /**
         * Called on every tap of the update button while a listener is set and the button is
         * enabled.
         */
        public void onUpdateClick();
    }
}
