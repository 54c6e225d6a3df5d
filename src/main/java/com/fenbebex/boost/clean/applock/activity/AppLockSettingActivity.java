/*
 * Shows and edits the app-lock settings: recovery email, password change, pattern versus number
 * lock, screen lock, intruder photos with their error count, and the leave-time option. Every
 * setting is read from and written to AppLockConfigUtils under string keys. initViewAndEvent binds
 * the views and routes clicks to onClick, which must have happened before onResume and onClick use
 * those fields. onResume reloads the email, camera, lock-method and leave-time state each time the
 * screen comes to the foreground. onClick launches setup screens or dialogs, and onActivityResult
 * applies the lock-method result that comes back.
 */
package com.fenbebex.boost.clean.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.dialog.SelectCountDialog;
import com.fenbebex.boost.clean.applock.dialog.SelectLeftTimeDialog;
import com.fenbebex.boost.clean.applock.utils.AppLockBannerUtils;
import com.fenbebex.boost.clean.applock.utils.AppLockConfigUtils;
import com.fenbebex.boost.clean.applock.utils.AppLockToastUtils;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;

/**
 * 功能:APP锁的设置界面
 */
public class AppLockSettingActivity extends BaseFragmentActivity implements View.OnClickListener {


    /**
     * Row views act as larger tap targets and share onClick cases with their matching CheckBoxes,
     * so a row and its box behave the same.
     */
    private RelativeLayout rl_setting_email;
    private RelativeLayout rl_setting_modifyps;
    private RelativeLayout rl_setting_img_lock;
    private RelativeLayout rl_setting_num_lock;
    private RelativeLayout rl_setting_ps_erro_lock;
    private CheckBox cb_img_lock_checked;              //图案锁
    private CheckBox cb_number_lock_checked;           //数字密码锁
    private CheckBox cb_screened_lock_checked;           //锁定屏幕
    private CheckBox cb_ps_erro_checked;           //密码错误拍照
    private TextView tv_setting_email;
    private TextView tv_left_time;
    private RelativeLayout rl_setting_ps_erro_count_lock;
    private RelativeLayout rl_setting_screened_lock;
    private TextView tv_setting_open_ps_erro_count_title;
    private TextView tv_setting_open_ps_erro_title;
    private TextView tv_ps_erro_count;
    private RelativeLayout rl_setting_left_time;    //离开时间
    private CheckBox cb_left_time_checked;          //离开时间的checkbox



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_activity_setting);
        AppLockBannerUtils.setBannerTitle(this,getString(R.string.applock_setting));
    }


    /**
     * Only resultCode is checked; requestCode (100 or 200 from onClick) is ignored, so either
     * setup screen may return either code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1000 switches to the number lock, but only when the extras carry isSuccess=true. A
        // missing intent or a false flag leaves lock_method unchanged.
        if (resultCode == 1000){
            if (data != null) {
                boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                if (isSuccess) {
                    AppLockToastUtils.show(mContext, getString(R.string.applock_number_ps_set_success));
                    // lock_method 1 means the number lock and 0 means the pattern lock; onResume
                    // and onClick read the same key.
                    AppLockConfigUtils.setInt(mContext, "lock_method", 1);
                    cb_img_lock_checked.setChecked(false);
                    cb_number_lock_checked.setChecked(true);
                }
            }
        }else if (resultCode == 2000){
            // Code 2000 needs only a non-null intent. Its extras are not read.
            if (data != null){
                //改为图形锁
                AppLockConfigUtils.setInt(mContext, "lock_method", 0);
                cb_img_lock_checked.setChecked(true);
                cb_number_lock_checked.setChecked(false);
            }
        }
    }



    @Override
    public void initViewAndEvent() {
        //来自照片页面时隐藏顶部布局
        boolean isErroPhoto = getIntent().getBooleanExtra("isErroPhoto",false);
        if (isErroPhoto){
            findViewById(R.id.ll_setting_erro_photo_top).setVisibility(View.GONE);
        }else {
            findViewById(R.id.ll_setting_erro_photo_top).setVisibility(View.VISIBLE);
        }
        tv_setting_email = (TextView) findViewById(R.id.tv_setting_email);
        rl_setting_email = (RelativeLayout) findViewById(R.id.rl_setting_email);
        rl_setting_modifyps = (RelativeLayout) findViewById(R.id.rl_setting_modifyps);
        rl_setting_img_lock = (RelativeLayout) findViewById(R.id.rl_setting_img_lock);
        rl_setting_num_lock = (RelativeLayout) findViewById(R.id.rl_setting_num_lock);
        rl_setting_ps_erro_lock = (RelativeLayout) findViewById(R.id.rl_setting_ps_erro_lock);
        rl_setting_ps_erro_count_lock = (RelativeLayout) findViewById(R.id.rl_setting_ps_erro_count_lock);
        rl_setting_screened_lock = (RelativeLayout) findViewById(R.id.rl_setting_screened_lock);
        rl_setting_left_time = (RelativeLayout) findViewById(R.id.rl_setting_left_time);
        cb_left_time_checked = (CheckBox) findViewById(R.id.cb_left_time_checked);
        cb_screened_lock_checked = (CheckBox) findViewById(R.id.cb_screened_lock_checked);
        cb_img_lock_checked = (CheckBox) findViewById(R.id.cb_img_lock_checked);
        cb_number_lock_checked = (CheckBox) findViewById(R.id.cb_number_lock_checked);
        // A CheckBox toggles its own checked state before onClick runs. Each handler below
        // therefore sets the box again from the stored value rather than trusting the tap.
        rl_setting_modifyps.setOnClickListener(this);
        rl_setting_email.setOnClickListener(this);
        cb_img_lock_checked.setOnClickListener(this);
        cb_number_lock_checked.setOnClickListener(this);
        rl_setting_img_lock.setOnClickListener(this);
        rl_setting_num_lock.setOnClickListener(this);
        rl_setting_screened_lock.setOnClickListener(this);
        cb_screened_lock_checked.setOnClickListener(this);
        rl_setting_left_time.setOnClickListener(this);
        cb_left_time_checked.setOnClickListener(this);


        // screen_locked defaults to true when it has never been stored, and the toggle in onClick
        // uses the same default.
        boolean isScrne = AppLockConfigUtils.getBoolean(mContext, "screen_locked", true);
        cb_screened_lock_checked.setChecked(isScrne);

        //拍照相关的控件
        cb_ps_erro_checked = (CheckBox) findViewById(R.id.cb_ps_erro_checked);
        tv_setting_open_ps_erro_count_title = (TextView) findViewById(R.id.tv_setting_open_ps_erro_count_title);
        tv_setting_open_ps_erro_title = (TextView) findViewById(R.id.tv_setting_open_ps_erro_title);
        tv_ps_erro_count = (TextView) findViewById(R.id.tv_ps_erro_count);
        tv_left_time = (TextView) findViewById(R.id.tv_left_time);
        // If the intruder-photo threshold was never stored it shows as 2. The value is inserted as
        // text into the applock_erro_count format string.
        int erroCount = AppLockConfigUtils.getInt(mContext, "input_psw_erro_count", 2);
        tv_ps_erro_count.setText(getString(R.string.applock_erro_count, String.valueOf(erroCount)));
    }


    /**
    * 功能: 拍照相关的状态
    */
    private void initOpenCamera(boolean isOpen) {
        // When the camera is on, the threshold row is enabled and given the click listener.
        if (isOpen){
            tv_setting_open_ps_erro_count_title.setTextColor(getResources().getColor(R.color.applock_primary_textcolor));
            tv_setting_open_ps_erro_title.setTextColor(getResources().getColor(R.color.applock_primary_textcolor));
            tv_ps_erro_count.setTextColor(getResources().getColor(R.color.applock_primary_textcolor));

            rl_setting_ps_erro_count_lock.setEnabled(true);
            rl_setting_ps_erro_count_lock.setOnClickListener(this);
        }else {
            tv_setting_open_ps_erro_title.setTextColor(getResources().getColor(R.color.applock_primary_textcolor));
            tv_setting_open_ps_erro_count_title.setTextColor(getResources().getColor(R.color.applock_secondary_textcolor));
            tv_ps_erro_count.setTextColor(getResources().getColor(R.color.applock_secondary_textcolor));

            // A disabled view does not deliver clicks, so the listener attached earlier stays in
            // place but stops firing until the camera is turned back on.
            rl_setting_ps_erro_count_lock.setEnabled(false);
        }
    }


    /**
     * Re-reading everything here means values saved while another screen or dialog was open show
     * up on return, without relying on activity results.
     */
    @Override
     protected void onResume() {
        super.onResume();

        //邮箱
        tv_setting_email.setText(getString(R.string.applock_setting_email_title) + AppLockConfigUtils.getString(mContext, "lock_pri_email"));

        //拍照相关
        boolean isOpenCamera = AppLockConfigUtils.getBoolean(mContext, "is_open_camara");
        cb_ps_erro_checked.setChecked(isOpenCamera);
        initOpenCamera(isOpenCamera);
        rl_setting_ps_erro_lock.setOnClickListener(this);
        cb_ps_erro_checked.setOnClickListener(this);

        int lock_method = AppLockConfigUtils.getInt(mContext, "lock_method");
        // Only 0 shows the pattern lock. Every other stored value, including an unset one if that
        // reads as nonzero, shows the number lock.
        if (lock_method == 0){
            cb_img_lock_checked.setChecked(true);
            cb_number_lock_checked.setChecked(false);
        }else {
            cb_img_lock_checked.setChecked(false);
            cb_number_lock_checked.setChecked(true);
        }

        updateLeftTimeUI();

    }

    /**
     * Called from onResume and from the leave-time dialog's callback. It hides the time label when
     * the feature is off and otherwise shows the stored text. If no text was stored, the label
     * falls back to the 3-minute string, and the feature itself defaults to on.
     */
    public void updateLeftTimeUI(){
        boolean is_time_open = AppLockConfigUtils.getBoolean(mContext, "app_lock_left_time_is_open",true);
        if (is_time_open){
            String left_time_str = AppLockConfigUtils.getString(mContext, "app_lock_left_time_str",mContext.getString(R.string.applock_left_time_3m));
            tv_left_time.setText(left_time_str);
            tv_left_time.setVisibility(View.VISIBLE);
            cb_left_time_checked.setChecked(true);
        }else{
            tv_left_time.setVisibility(View.GONE);
            cb_left_time_checked.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Read once per click, so the password-change branch uses the value stored at the moment
        // of the tap.
        int lock_method = AppLockConfigUtils.getInt(mContext, "lock_method");
        Intent intent;
        switch (v.getId()) {
            //修改邮箱
            case R.id.rl_setting_email:
                intent = new Intent(mContext, SetupEmailActivity.class);
                intent.putExtra("isModify", true);
                startActivity(intent);
                break;
            //修改密码
            case R.id.rl_setting_modifyps: {
                //如果是数字密码锁-跳到数字密码设置，否则跳到图形锁
                if (lock_method == 1) {
                    intent = new Intent(mContext, SetupNumberPsActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(mContext, SetupImgActivity.class);
                    intent.putExtra("isModify", true);
                    startActivity(intent);
                }
                break;
            }
            //图案锁
            case R.id.cb_img_lock_checked:
            case R.id.rl_setting_img_lock:
                intent = new Intent(mContext, SetupImgActivity.class);
                intent.putExtra("isModify", true);
                startActivityForResult(intent, 200);
                break;
            //数字密码锁
            case R.id.cb_number_lock_checked:
            case R.id.rl_setting_num_lock:
                intent = new Intent(mContext, SetupNumberPsActivity.class);
                startActivityForResult(intent, 100);
                break;
            //锁定屏幕
            case R.id.cb_screened_lock_checked:
            case R.id.rl_setting_screened_lock:
                // Flips the stored value and the box together. For example, with nothing stored it
                // reads true, so the first tap writes false and unchecks the box.
                boolean isScrne = AppLockConfigUtils.getBoolean(mContext, "screen_locked", true);
                //如果已经是开启状态，那么变成关闭
                if (isScrne){
                    AppLockConfigUtils.setBoolean(mContext,"screen_locked",false);
                    cb_screened_lock_checked.setChecked(false);
                }else {
                    AppLockConfigUtils.setBoolean(mContext,"screen_locked",true);
                    cb_screened_lock_checked.setChecked(true);
                }
                break;
            //拍照相关
            case R.id.cb_ps_erro_checked:
            // Flipping the flag also refreshes the threshold row, so enabling the camera
            // immediately makes the count row clickable.
            case R.id.rl_setting_ps_erro_lock: {
                boolean isOpenCamera = AppLockConfigUtils.getBoolean(mContext, "is_open_camara");
                AppLockConfigUtils.setBoolean(mContext, "is_open_camara", !isOpenCamera);
                cb_ps_erro_checked.setChecked(!isOpenCamera);
                initOpenCamera(!isOpenCamera);
            }
            break;
            case R.id.rl_setting_ps_erro_count_lock:
                SelectCountDialog countDialog = new SelectCountDialog(mContext);
                // The callback type declares both selectCount and refreshLeftTimeUI. This dialog's
                // listener only acts on selectCount, saving the count, updating the label and
                // showing a tip.
                countDialog.setSelectCallBack(new SelectCallBack() {
                    @Override
                    public void selectCount(int count) {
                        AppLockConfigUtils.setInt(mContext, "input_psw_erro_count", count);
                        tv_ps_erro_count.setText(getString(R.string.applock_erro_count, String.valueOf(count)));
                        AppLockToastUtils.show(mContext, getString(R.string.applock_start_reveal_intruders_success_tips));
                    }

                    @Override
                    public void refreshLeftTimeUI() {

                    }
                });
                countDialog.show();
                break;

            //选择离开时间
            case R.id.cb_left_time_checked:
            case R.id.rl_setting_left_time:
                SelectLeftTimeDialog dialog = new SelectLeftTimeDialog(mContext,R.style.appLockDialog);
                // Here only refreshLeftTimeUI does anything. The label is redrawn by re-reading
                // the config, so storing the chosen time is left to the dialog.
                dialog.setSelectCallBack(new SelectCallBack() {
                    @Override
                    public void refreshLeftTimeUI() {
                        updateLeftTimeUI();
                    }

                    @Override
                    public void selectCount(int count) {

                    }
                });
                dialog.show();
                break;
        }
    }
}
