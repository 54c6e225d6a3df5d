/*
 * Shows a full-screen four-digit number unlock screen over the same cached, blurred app icon as
 * the pattern screen. Taps on a GridView keypad fill four TextView slots in order. After the
 * fourth digit, a delayed check compares their joined text with "lock_key_number". A match
 * finishes with result 3000. A mismatch turns the slots red and shakes the row; when that shake
 * ends, inputErroHandler counts the failure, may start the camera and clears the slots. Taps are
 * ignored while the shake runs. A "lost password" menu opens the reset screen, and result 1000
 * from it shows a success toast.
 */
package com.fenbebex.boost.clean.applock.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.adapter.NumberPsAdapter;
import com.fenbebex.boost.clean.applock.carema.CameraUtils;
import com.fenbebex.boost.clean.applock.mode.AppLockAppInfo;
import com.fenbebex.boost.clean.applock.mode.NumberInfo;
import com.fenbebex.boost.clean.applock.utils.AppLockConfigUtils;
import com.fenbebex.boost.clean.applock.utils.AppLockDeviceUtils;
import com.fenbebex.boost.clean.applock.utils.AppLockPackageUtils;
import com.fenbebex.boost.clean.applock.utils.AppLockToastUtils;
import com.fenbebex.boost.clean.applock.utils.BitmapUtils;
import com.fenbebex.boost.clean.applock.utils.FastBlur;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.quickaction.ActionItem2;
import com.fenbebex.boost.clean.quickaction.QuickAction2;
import com.fenbebex.boost.clean.utils.ImageDownLoader;

import java.util.ArrayList;

/**
 * Receives keypad taps from gv_input_number, registered in initViewAndEvent.
 */
public class LocalNumLockActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

    private static final String TAG = "SetupNumberPsActivity";
    private TextView tv_progress_setuptips;

    private String firstPs = "";
    /**
     * The four-digit check in onItemClick runs only in this state, and inputErroHandler sets it
     * back to it.
     */
    private int currentSetup = SETUP_FIRST_PS;//当前的步骤
    private static final int SETUP_FIRST_PS = 1;
    private TextView iv_number1;
    private TextView iv_number2;
    private TextView iv_number3;
    private TextView iv_number4;
    /**
     * Next slot to fill, from 1 to 4. Entering the fourth digit wraps it straight back to 1.
     */
    private int currentNumber = 1;//当前输入到了第几个数字
    private GridView gv_input_number;//数字键盘
    /**
     * Besides shaking the row, a running animator makes onItemClick drop every tap, which blocks
     * input until the failure is handled.
     */
    private ObjectAnimator translationX;
    private LinearLayout ll_input_show_numer;//用于抖动的view
    private FrameLayout fl_camera;
    private QuickAction2 settingQuickAction;
    /**
     * Zeroed in onCreate and when the camera limit is reached, not on resume.
     */
    private int pswErroCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.applock_layout_unlock_number);
        initRightPsw();
        initBluer();
        pswErroCount = 0;

    }

    /**
     * 初始化模糊的应用图标背景
     */
    private void initBluer() {
        ImageView iv = (ImageView) findViewById(R.id.iv_app_icon_bluer_big);
        AppLockAppInfo appInfo = AppLockPackageUtils.getAppInfo(mContext, getPackageName());
        Bitmap bitmap = BitmapUtils.drawableToBitmap(mContext, appInfo.icon);
        //使用了内存缓存
        Bitmap blurredIcon = ImageDownLoader.getInstance(mContext).getBitmapFromMemCache(getPackageName());
        if (null == blurredIcon) {
            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawBitmap(bitmap, new Matrix(), new Paint());
            int small_y = 80;
            newBitmap = BitmapUtils.yasuo(newBitmap, mContext, newBitmap.getWidth(), newBitmap.getWidth(), small_y);
            newBitmap = FastBlur.blurBitmapAll(newBitmap, mContext, 25);
            int zoom = 280;

            newBitmap = BitmapUtils.yasuo(newBitmap, mContext, newBitmap.getWidth(), newBitmap.getWidth(), zoom);

            newBitmap = FastBlur.blurBitmapAll(newBitmap, mContext, 25);
            blurredIcon = newBitmap;
            ImageDownLoader.getInstance(mContext).addBitmapToMemoryCache(getPackageName(), blurredIcon);
        }

        // Integer division truncates first. A height of 1920 gives 1728 pixels for both the width
        // and the height.
        int w_and_h = 9 * (AppLockDeviceUtils.getDeviceHeight(mContext) / 10);
        ViewGroup.LayoutParams layoutParams = iv.getLayoutParams();
        layoutParams.width = w_and_h;
        layoutParams.height = w_and_h;
        iv.setLayoutParams(layoutParams);
        iv.setImageBitmap(blurredIcon);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1000 from the reset screen gives feedback; any other result is silent.
        if (1000 == resultCode) {
            AppLockToastUtils.show(mContext, getString(R.string.applock_lost_psw_reset_success));
        }
    }

    /**
     * 初始化右上角菜单
     */
    private void initRightPsw() {
        //右侧面板要显示
        findViewById(R.id.banner_more).setVisibility(View.VISIBLE);
        //设置banner Layout背景颜色透明
        findViewById(R.id.banner_layout).setBackgroundColor(getResources().getColor(R.color.applock_transparent));
        //左侧不要显示
        findViewById(R.id.banner_left).setVisibility(View.GONE);
        //初始化右上角弹出菜单
        settingQuickAction = new QuickAction2(findViewById(R.id.banner_more));
        /**
         * 忘记密码
         */
        ActionItem2 item_lostpsw = new ActionItem2();
        item_lostpsw.setTitle(getString(R.string.applock_lost_pws));
        item_lostpsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 100. onActivityResult checks only the result code, not this request
                // code.
                startActivityForResult(new Intent(mContext, LostPswInputEmailActivity.class), 100);
                settingQuickAction.dismiss();
            }
        });
        settingQuickAction.addActionItem(item_lostpsw);
        //关闭事件
        settingQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        findViewById(R.id.banner_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingQuickAction.show();
            }
        });

    }

    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow()
                .getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

    @Override
    protected void onResume() {
        
        super.onResume();
        // Readies the camera helper while in front; onPause and onBackPressed release it.
        CameraUtils.getInstance(mContext).initOnResume();
    }

    @Override
    protected void onPause() {
        
        super.onPause();
        CameraUtils.getInstance(mContext).releaseCamera();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        CameraUtils.getInstance(mContext).releaseCamera();
        finish();
    }


    @Override
    public void initViewAndEvent() {
        gv_input_number = (GridView) findViewById(R.id.gv_input_number);
        ll_input_show_numer = (LinearLayout) findViewById(R.id.ll_input_show_numer);
        findViewById(R.id.ll_ad).setVisibility(View.GONE);
        fl_camera = (FrameLayout) findViewById(R.id.fl_camera);
        iv_number1 = (TextView) findViewById(R.id.iv_number1);
        iv_number2 = (TextView) findViewById(R.id.iv_number2);
        iv_number3 = (TextView) findViewById(R.id.iv_number3);
        iv_number4 = (TextView) findViewById(R.id.iv_number4);
        tv_progress_setuptips = (TextView) findViewById(R.id.tv_progress_setuptips);
        // The adapter's item positions are what onItemClick turns into digits and the delete key.
        NumberInfo numberInfo = new NumberInfo();
        ArrayList<NumberInfo> numberList = numberInfo.getNumberList();
        NumberPsAdapter adapter = new NumberPsAdapter(mContext, numberList, true);
        gv_input_number.setAdapter(adapter);
        gv_input_number.setOnItemClickListener(this);
    }

    /**
     * 当前输入好的密码
     */
    private String getCurrentPs() {
        // Each slot is trimmed, and empty slots add nothing. With only two digits entered, the
        // result is a two-character string.
        return iv_number1.getText().toString().trim() + iv_number2.getText().toString().trim() + iv_number3.getText().toString().trim() + iv_number4.getText().toString().trim();
    }

    /**
     * 重置密码一些信息
     */
    private void resetPs() {
        // Returns all four slots to the empty look and points input at the first slot again.
        iv_number1.setText("");
        iv_number2.setText("");
        iv_number3.setText("");
        iv_number4.setText("");
        iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
        iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
        iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
        iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
        currentNumber = 1;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //动画正在执行 就不要继续操作
        if (null != translationX && translationX.isRunning())
            return;
        //键盘上的数字点击
        if (position < 9 || position == 10) {
            // Only positions 0 to 8 (digits 1 to 9) and 10 (digit 0) reach here. Position 9 is
            // ignored and 11 is handled below.
            String digit = String.valueOf(position == 10 ? 0 : position + 1);
            if (currentNumber == 1) {
                iv_number1.setText(digit);
                iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
                currentNumber = 2;
            } else if (currentNumber == 2) {
                iv_number2.setText(digit);
                currentNumber = 3;
                iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
            } else if (currentNumber == 3) {
                currentNumber = 4;

                iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
                iv_number3.setText(digit);
            } else if (currentNumber == 4) {
                // The counter wraps to 1 right away. A delete tap in the 100 ms before the check
                // then does nothing, because the delete branch has no case for slot 1.
                currentNumber = 1;
                iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_cover_white);
                iv_number4.setText(digit);
                if (currentSetup == SETUP_FIRST_PS) {
                    // The check runs 100 ms later, so the fourth filled slot is drawn before the
                    // screen finishes or shakes. The entry is taken now, before a quicker tap can
                    // refill the first slot.
                    final String currentPS = getCurrentPs();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The stored PIN is read when the delayed check runs, not when the
                            // fourth digit is tapped.
                            String realpassword = AppLockConfigUtils.getString(mContext, "lock_key_number");
                            if (currentPS.equals(realpassword)) {

                                Intent intent = new Intent();
                                // A match returns result 3000 and closes the screen.
                                setResult(3000, intent);
                                finish();
                            } else {
                                // Slots and counters are not reset here. That happens only when
                                // the shake ends.
                                inputErroAnimation();
                            }

                        }
                    }, 100);

                }
            }
        }
        //响应删除键
        if (position == 11) {
            // Delete empties the most recently filled slot and steps back. For example, with three
            // digits entered currentNumber is 4, so slot 3 is cleared and it becomes 3. With
            // currentNumber at 1 nothing is changed.
            if (currentNumber == 5) {
                currentNumber = 4;
                iv_number4.setText("");
                iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
            } else if (currentNumber == 4) {
                iv_number3.setText("");
                currentNumber = 3;
                iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
            } else if (currentNumber == 3) {
                currentNumber = 2;
                iv_number2.setText("");
                iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
            } else if (currentNumber == 2) {
                currentNumber = 1;
                iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_default_white);
                iv_number1.setText("");
            }

        }


    }

    /**
     * Runs once per finished shake. With the default limit of 2, the second wrong PIN starts the
     * camera (if "is_open_camara" is set) and the count restarts. A stored limit of 1 triggers on
     * every miss.
     */
    private void inputErroHandler() {
        pswErroCount++;
        int maxErroCount = AppLockConfigUtils.getInt(mContext, "input_psw_erro_count", 2);
        if (pswErroCount == maxErroCount) {
            pswErroCount = 0;
            if (AppLockConfigUtils.getBoolean(mContext, "is_open_camara"))
                CameraUtils.getInstance(mContext).initCamera(LocalNumLockActivity.this, fl_camera);
        }
        currentSetup = SETUP_FIRST_PS;
        resetPs();
    }

    /**
     * 输入错误的话，响应一系列动画
     */
    private void inputErroAnimation() {
        // All four slots turn red right away, before the shake starts.
        iv_number1.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
        iv_number2.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
        iv_number3.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);
        iv_number4.setBackgroundResource(R.drawable.applock_icon_pwd_cover_red);

        if (null != translationX) {
            translationX.cancel();
        }
        // The row moves through -5, 10 and -10 px. With a duration of 80 ms, two repeats and
        // REVERSE mode, it plays forward, backward and forward, about 240 ms in all.
        translationX = ObjectAnimator.ofFloat(ll_input_show_numer, "translationX", new float[]{-5, 10, -10});
        translationX.setDuration(80);
        translationX.setRepeatCount(2);
        translationX.setRepeatMode(ValueAnimator.REVERSE);
        translationX.start();
        // The listener is added after start(), which still works here because the end callback
        // fires on a later frame of this UI thread.
        translationX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Failure handling waits for the shake to end, so the counter, camera check and
                // slot reset happen only after the row stops moving.
                inputErroHandler();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

    }


}
