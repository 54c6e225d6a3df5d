/*
 * Collects and stores the recovery email for the app lock. The typed address is trimmed and
 * checked by isEmail, and a valid one is saved under "lock_pri_email". When the starting intent
 * carries a "lock_key" (the new pattern from SetupImgActivity), that key is saved too and the
 * screen returns result 10000 with "setSuccess" so the pattern screen can close. Without a key,
 * only the email is replaced and a toast confirms the change.
 */
package com.fenbebex.boost.clean.applock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.utils.AppLockBannerUtils;
import com.fenbebex.boost.clean.applock.utils.AppLockConfigUtils;
import com.fenbebex.boost.clean.applock.utils.AppLockToastUtils;
import com.fenbebex.boost.clean.applock.view.LockPatternView;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetupEmailActivity extends BaseFragmentActivity {

    private LockPatternView lockPatternView;
    private TextView et_priv_email;
    private TextView tv_setemail_finish;
    private int step;
    private boolean confirm = false;
    private List<LockPatternView.Cell> choosePattern;
    private static final String TAG = "SetupImgActivity";
    private String lock_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is null or empty when the screen is opened only to change the email, which sends
        // the click handler into its first branch.
        lock_key = getIntent().getStringExtra("lock_key");
        setContentView(R.layout.applock_activity_setemail);
        findViewById(R.id.banner_layout).setVisibility(View.GONE);
        AppLockBannerUtils.setBannerTitleLeft(this, R.string.applock_setup_lock_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initViewAndEvent() {
        Intent intent = getIntent();
        if (intent != null) {
            // In modify mode the setup header block is hidden.
            boolean isModify = intent.getBooleanExtra("isModify", false);
            if (isModify) {
                findViewById(R.id.ll_email_setup_title).setVisibility(View.GONE);
            }
        }
        et_priv_email = (TextView) findViewById(R.id.et_priv_email);
        tv_setemail_finish = (TextView) findViewById(R.id.tv_setemail_finish);
        tv_setemail_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = et_priv_email.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    AppLockToastUtils.show(mContext, getString(R.string.applock_email_is_uncorrect_tips));
                    return;
                }
                if (!isEmail(email)) {
                    AppLockToastUtils.show(mContext, getString(R.string.applock_email_is_uncorrect_tips));
                    return;
                }
                // In the setup flow the new pattern is saved only here, together with the email,
                // so leaving this screen without a valid address leaves the pattern unsaved.
                if (TextUtils.isEmpty(lock_key)) {
                    AppLockConfigUtils.setString(mContext, "lock_pri_email", email);
                    AppLockToastUtils.show(mContext, getString(R.string.applock_lock_modify_email_finish));
                    finish();
                } else {
                    AppLockConfigUtils.setString(mContext, "lock_pri_email", email);
                    AppLockConfigUtils.setString(mContext, "lock_key", lock_key);
                    Intent intent = new Intent();
                    intent.putExtra("setSuccess", true);
                    // SetupImgActivity finishes itself only when it sees result 10000 with
                    // setSuccess true.
                    setResult(10000, intent);
                    finish();
                }

            }
        });

    }

    public boolean isEmail(String email) {

        if (email == null || "".equals(email)) {
            return false;
        }
        String emailPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(emailPattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }
}
