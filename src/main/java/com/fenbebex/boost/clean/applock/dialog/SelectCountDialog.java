/*
 * Offers a choice of an error count from 2 to 5 and passes the chosen number to the SelectCallBack
 * set by the caller. onCreate wires the four option views to onClick, which forwards the count and
 * then closes the dialog. Call setSelectCallBack before the user can tap an option, because
 * onClick uses the callback without checking for null.
 */
package com.fenbebex.boost.clean.applock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.activity.SelectCallBack;

//选择错误次数
public class SelectCountDialog extends Dialog implements View.OnClickListener {
    private SelectCallBack selectCallBack;

    private final Context mContext;

    public SelectCountDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public SelectCountDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_dialog_select_erro_count);
        findViewById(R.id.tv_times2).setOnClickListener(this);
        findViewById(R.id.tv_times3).setOnClickListener(this);
        findViewById(R.id.tv_times4).setOnClickListener(this);
        findViewById(R.id.tv_times5).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The count is forwarded before dismiss, so the callback runs while the dialog is still
        // showing, and every handled click then closes the dialog.
        switch (v.getId()) {
            case R.id.tv_times2:
                selectCallBack.selectCount(2);
                break;
            case R.id.tv_times3:
                selectCallBack.selectCount(3);
                break;
            case R.id.tv_times4:
                selectCallBack.selectCount(4);
                break;
            case R.id.tv_times5:
                selectCallBack.selectCount(5);
                break;
        }
        dismiss();
    }

    public void setSelectCallBack(SelectCallBack selectCallBack) {
        this.selectCallBack = selectCallBack;
    }
}
