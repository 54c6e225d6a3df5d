/*
 * Lets a user who lost their lock enter the recovery email saved earlier and, if it matches, opens
 * a screen to set a new numeric code or pattern. The click handler trims the typed address and
 * rejects empty or malformed input with a toast. It then compares the address with the value
 * stored under "lock_pri_email". The value under "lock_method" picks which reset screen to open,
 * and onActivityResult closes this screen with result 1000 once either reset screen reports
 * success.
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

public class LostPswInputEmailActivity extends BaseFragmentActivity {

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
        setContentView(R.layout.applock_activity_lostpsw_inputemail);
        AppLockBannerUtils.setBannerTitleLeft(this, R.string.applock_lost_pws);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1000 comes from SetupNumberPsActivity and 2000 comes from SetupImgActivity in
        // modify mode; both are passed back as 1000 so the caller sees a single success code, and
        // requestCode is not checked.
        if (resultCode == 2000 || resultCode == 1000) {
            setResult(1000, new Intent());
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initViewAndEvent() {
        et_priv_email = (TextView) findViewById(R.id.et_priv_email);
        tv_setemail_finish = (TextView) findViewById(R.id.tv_reset_pws);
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
                // The match is exact and case-sensitive against the saved address; if no address
                // was ever saved, the comparison fails and the error toast is shown.
                if (email.equals(AppLockConfigUtils.getString(mContext, "lock_pri_email"))) {
                    // A stored method of 1 means a numeric code; any other value falls back to the
                    // pattern screen, and isModify tells that screen to save the new pattern
                    // itself.
                    if (AppLockConfigUtils.getInt(mContext, "lock_method") == 1) {
                        Intent intent = new Intent(mContext, SetupNumberPsActivity.class);
                        startActivityForResult(intent, 100);
                    } else {
                        Intent intent = new Intent(mContext, SetupImgActivity.class);
                        intent.putExtra("isModify", true);
                        startActivityForResult(intent, 200);
                    }
                } else {
                    AppLockToastUtils.show(mContext, getString(R.string.applock_email_erro_not_reset_psw_tips));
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
