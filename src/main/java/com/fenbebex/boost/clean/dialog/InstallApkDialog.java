/*
 * Offers to install an APK, showing its icon and app name in a centered dialog with a left and a
 * right button. customPanel binds the views, so setApkInfo only works after the base dialog has
 * called it. A tap on either button stores the button and dismisses the dialog, and onDismissed
 * then calls the matching listener method. Closing the dialog any other way leaves the stored
 * button null and calls neither method.
 */
package com.fenbebex.boost.clean.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.model.ApkInfo;

public class InstallApkDialog extends BaseDialog implements View.OnClickListener {

    private ImageView iv_icon;
    private TextView tv_name;
    private TextView btn_left, btn_right;
    private OnButtonClickListener onButtonClickListener;
    /**
     * Button tapped most recently, set in onClick and cleared at the end of onDismissed.
     */
    private View view;

    public InstallApkDialog(Context context, OnButtonClickListener onButtonClickListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, LinearLayout.VERTICAL, false, R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;

        // Android 5.0 以上支持透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Draws the dialog behind a transparent status bar; the system-bar-background flag is
            // needed before setStatusBarColor has any effect.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //移除半透明状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));//设置状态栏颜色

            // Skipped when no root_layout is found; otherwise its fitsSystemWindows is turned off
            // so no status-bar padding is added.
            View rootView = findViewById(R.id.root_layout);
            if (rootView != null) {
                rootView.setFitsSystemWindows(false);
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected View customPanel() {
        // No parent is given, so the root's layout params are ignored; the cast requires the
        // layout's root to be a LinearLayout.
        LinearLayout mLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_apk_install, null);
        iv_icon = (ImageView) mLayout.findViewById(R.id.iv_icon);
        tv_name = (TextView) mLayout.findViewById(R.id.tv_name);
        btn_left = (TextView) mLayout.findViewById(R.id.btn_left);
        btn_right = (TextView) mLayout.findViewById(R.id.btn_right);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        return mLayout;
    }

    /**
     * Needs the views bound in customPanel; only the icon and name are shown from the ApkInfo.
     */
    public void setApkInfo(ApkInfo apkInfo) {
        iv_icon.setImageDrawable(apkInfo.icon);
        tv_name.setText(apkInfo.appName);
    }

    @Override
    public void onClick(View v) {
        // Stores the button and closes the dialog; the listener is called later from onDismissed.
        view = v;
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // The listener is used without a null check, so a listener must be passed whenever a
        // button can be tapped.
        if(view != null) {
            if (R.id.btn_left == view.getId()) {
                onButtonClickListener.onLeftButtonClick();
            } else if (R.id.btn_right == view.getId()) {
                onButtonClickListener.onRightButtonClick();
            }
        }
        // Cleared so a later dismissal without a button tap does not fire the previous choice
        // again.
        view = null;
    }

    /*********************************************
     * Button事件接口
     *********************************************/
    public interface OnButtonClickListener {
        /**
         * Called after the dialog closes when the left button was tapped.
         */
        public void onLeftButtonClick();

        /**
         * Called after the dialog closes when the right button was tapped.
         */
        public void onRightButtonClick();
    }
}
