/*
 * Settings screen that mirrors each stored preference in a checkbox and writes it back when
 * toggled. initViewAndEvent attaches the listeners before loading the stored values, so a
 * setChecked call that changes a box's state also runs onCheckedChanged and writes that same value
 * back. The large-file threshold is a string stored under "largesize" in ConfigUtils, "10M" when
 * unset, and is changed through LargeFileSizeDialog. Tapping the tap-boost row records
 * "add_shortcut" and asks ShortcutUtils to create a home-screen shortcut to ShortcutBoostActivity.
 */
package com.fenbebex.boost.clean.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.dialog.LargeFileSizeDialog;
import com.fenbebex.boost.clean.service.ResidentNotifyService;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.utils.ConfigUtils;
import com.fenbebex.boost.clean.utils.GlobleUtils;
import com.fenbebex.boost.clean.utils.ShortcutUtils;

public class SettingsActivity extends BaseFragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private RelativeLayout rl_tap_boost;
    private RelativeLayout rl_ignore_list;
    private RelativeLayout rl_open_screen;
    private RelativeLayout choose_large_files_size;

    private TextView choose_file_size;

    CheckBox cb_boost_reminder, cb_junk_reminder, cb_notification_toggle, cb_open_chargescreen, cb_temp_reminder, cb_call_reminder, cb_install_reminder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        BannerUtils.setTitle(this, R.string.settings_setting);

    }


    @Override
    public void initViewAndEvent() {
        rl_tap_boost = (RelativeLayout) findViewById(R.id.rl_tap_boost);
        rl_tap_boost.setOnClickListener(this);

        rl_ignore_list = (RelativeLayout) findViewById(R.id.rl_ignore_list);
        rl_ignore_list.setOnClickListener(this);
        rl_open_screen = (RelativeLayout) findViewById(R.id.rl_open_screen);

        choose_large_files_size = (RelativeLayout) findViewById(R.id.choose_large_files_size);
        choose_large_files_size.setOnClickListener(this);
        choose_file_size = (TextView) findViewById(R.id.choose_file_size);
        // The same "largesize" key and default must match the dialog callback in onClick, which
        // writes it.
        String largeSize = ConfigUtils.getString(mContext, "largesize", "10M");
        // The label is the resource text followed by a space and the stored size, such as "...
        // 10M".
        choose_file_size.setText(mContext.getResources().getString(R.string.files_size_show) + " " + largeSize);

        cb_boost_reminder = (CheckBox) findViewById(R.id.cb_boost_reminder);
        cb_junk_reminder = (CheckBox) findViewById(R.id.cb_junk_reminder);
        cb_notification_toggle = (CheckBox) findViewById(R.id.cb_notification_toggle);
        cb_open_chargescreen = (CheckBox) findViewById(R.id.cb_open_chargescreen);
        cb_temp_reminder = (CheckBox) findViewById(R.id.cb_temp_reminder);
        cb_call_reminder = (CheckBox) findViewById(R.id.cb_call_reminder);
        cb_install_reminder = (CheckBox) findViewById(R.id.cb_install_reminder);

        // Listeners are attached before the stored values are loaded below, so loading a value
        // that changes a box's state fires onCheckedChanged; for the notification toggle, that
        // also starts ResidentNotifyService.
        cb_boost_reminder.setOnCheckedChangeListener(this);
        cb_junk_reminder.setOnCheckedChangeListener(this);
        cb_notification_toggle.setOnCheckedChangeListener(this);
        cb_temp_reminder.setOnCheckedChangeListener(this);
        cb_call_reminder.setOnCheckedChangeListener(this);
        cb_install_reminder.setOnCheckedChangeListener(this);
        cb_open_chargescreen.setOnCheckedChangeListener(this);

        cb_boost_reminder.setChecked(GlobleUtils.isBoostRemind(this));
        cb_junk_reminder.setChecked(GlobleUtils.isJunkFileRemind(this));
        cb_notification_toggle.setChecked(GlobleUtils.isNotificationDisplay(this));
        cb_open_chargescreen.setChecked(GlobleUtils.isChargeScreenDisplay(this));
        cb_temp_reminder.setChecked(GlobleUtils.isCpuTempNtfDisplay(this));
        cb_call_reminder.setChecked(GlobleUtils.isRecentCallEnable(this));
        cb_install_reminder.setChecked(GlobleUtils.isInstallRemind(this));


    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.choose_large_files_size: {
                // The callback updates the label first and then saves the chosen size, so the row
                // and the stored value show the same text.
                LargeFileSizeDialog sizeDialog = new LargeFileSizeDialog(mContext, new LargeFileSizeDialog.OnSizeSelectListener() {
                    @Override
                    public void onSizeSelect(String size) {
                        choose_file_size.setText(getResources().getString(R.string.files_size_show) + " " + size);
                        ConfigUtils.setString(mContext, "largesize", size);
                    }
                });

                sizeDialog.show();
                break;
            }
            case R.id.rl_tap_boost: {
                // The flag is saved before the shortcut request is made.
                ConfigUtils.setBoolean(mContext, "add_shortcut", true);
                ShortcutUtils.createShortCut(mContext, new Intent(mContext, ShortcutBoostActivity.class), R.drawable.clean_shortcut, R.string.shortcut_name);
                break;

            }

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_boost_reminder:
                GlobleUtils.setBoostRemind(mContext, isChecked);
                break;
            case R.id.cb_junk_reminder:
                GlobleUtils.setJunkFileRemind(mContext, isChecked);
                break;
            case R.id.cb_temp_reminder:
                GlobleUtils.setCpuTempNtfDisplay(mContext, isChecked);
                break;
            // The service is started on both check and uncheck, right after the new value is
            // saved.
            case R.id.cb_notification_toggle:
                GlobleUtils.setNotificationDisplay(mContext, isChecked);
                // From API 26 on, a background start has to go through startForegroundService;
                // earlier versions use a plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(this, ResidentNotifyService.class));
                } else {
                    startService(new Intent(this, ResidentNotifyService.class));
                }

                break;
            case R.id.cb_open_chargescreen:
                GlobleUtils.setChargeScreenDisplay(mContext, isChecked);

                break;

            case R.id.cb_call_reminder:
                GlobleUtils.setRecentCallEnable(mContext, isChecked);

                break;
            case R.id.cb_install_reminder:
                GlobleUtils.setInstallRemind(mContext, isChecked);

                break;
            default:
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
