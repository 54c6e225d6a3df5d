/*
 * Shows one installed app's icon, name, version, install date and code, data and cache sizes in a
 * centered dialog with uninstall, backup and cancel buttons. customPanel inflates the layout and
 * binds the views, so setAppInfo only works after the base dialog has called it. A tap on any
 * button records that button and dismisses the dialog. onDismissed then reads the recorded button
 * and calls the matching listener method, so the callbacks run only after the dialog has closed.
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
import com.fenbebex.boost.clean.model.AppInfo;
import com.fenbebex.boost.clean.utils.DateUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;

public class AppManagerDialog extends BaseDialog implements View.OnClickListener {

    private ImageView iv_icon;
    private TextView tv_name, tv_version, tv_time;
    private TextView tv_code_size, tv_data_size, tv_cache_size;
    private TextView btn_uninstall, btn_backup, btn_cancel;
    private OnButtonClickListener onButtonClickListener;
    /**
     * Button tapped most recently, kept from onClick until onDismissed; it stays null when the
     * dialog is closed another way, such as the back key, so no callback fires then.
     */
    private View view;

    public AppManagerDialog(Context context, OnButtonClickListener onButtonClickListener) {
        // Passes the base dialog a no-title theme, centered gravity, wrap-content width and
        // height, vertical orientation and the translucent colour resource.
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, LinearLayout.VERTICAL, false, R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;

        // Android 5.0 以上支持透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The layout flags draw the content behind the status bar, and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); //移除半透明状态栏
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));//设置状态栏颜色

            // The root view may not exist in this window, hence the null check; turning off
            // fitsSystemWindows stops it from adding padding for the status bar.
            View rootView = findViewById(R.id.root_layout);
            if (rootView != null) {
                rootView.setFitsSystemWindows(false);
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected View customPanel() {
        // Inflated with no parent, so the root's layout params are ignored; the cast requires the
        // layout's root to be a LinearLayout.
        LinearLayout mLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_app_manager, null);
        iv_icon = (ImageView) mLayout.findViewById(R.id.iv_icon);
        tv_name = (TextView) mLayout.findViewById(R.id.tv_name);
        tv_version = (TextView) mLayout.findViewById(R.id.tv_version);
        tv_time = (TextView) mLayout.findViewById(R.id.tv_time);
        tv_code_size = (TextView) mLayout.findViewById(R.id.tv_code_size);
        tv_data_size = (TextView) mLayout.findViewById(R.id.tv_data_size);
        tv_cache_size = (TextView) mLayout.findViewById(R.id.tv_cache_size);
        btn_uninstall = (TextView) mLayout.findViewById(R.id.btn_uninstall);
        btn_backup = (TextView) mLayout.findViewById(R.id.btn_backup);
        btn_cancel = (TextView) mLayout.findViewById(R.id.btn_cancel);
        btn_uninstall.setOnClickListener(this);
        btn_backup.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        return mLayout;
    }

    /**
     * Fills the views bound in customPanel; sizes are byte counts formatted by FormatUtils and
     * installTime is shown as a year-month-day date.
     */
    public void setAppInfo(AppInfo info) {
        iv_icon.setImageDrawable(info.icon);
        tv_name.setText(info.appName);
        tv_version.setText("版本：" + info.versionName);
        tv_time.setText("日期：" + DateUtils.parseYearMonthDay(info.installTime));
        tv_code_size.setText("安装包大小：" + FormatUtils.formatBytesInByte(info.codeSize));
        tv_data_size.setText("数据大小：" + FormatUtils.formatBytesInByte(info.dataSize));
        tv_cache_size.setText("缓存大小：" + FormatUtils.formatBytesInByte(info.cacheSize));
    }

    @Override
    public void onClick(View v) {
        // Only records the button; the action waits until onDismissed so the listener runs after
        // the dialog has closed.
        view = v;
        dismiss();
    }

    @Override
    protected void onDismissed() {
        // The cancel button matches neither id, so it just closes the dialog; the listener is
        // called without a null check and must be set for uninstall or backup taps.
        super.onDismissed();
        if (view != null) {
            if (R.id.btn_uninstall == view.getId()) {
                onButtonClickListener.onUninstallClick();
            } else if (R.id.btn_backup == view.getId()) {
                onButtonClickListener.onBackUpClick();
            }
        }
        // Cleared so a later dismissal that does not come from a button cannot repeat the previous
        // action.
        view = null;
    }

    /*********************************************
     * Button事件接口
     *********************************************/
    public interface OnButtonClickListener {
        /**
         * Called after the dialog closes when the uninstall button was tapped.
         */
        public void onUninstallClick();

        /**
         * Called after the dialog closes when the backup button was tapped.
         */
        public void onBackUpClick();
    }
}
