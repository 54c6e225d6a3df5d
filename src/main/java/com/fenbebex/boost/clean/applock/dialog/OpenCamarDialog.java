/*
 * Shows a dialog built from the open-camera layout and lets the caller attach a click handler to
 * its one button. Call setListener only after onCreate has run, because the button field is
 * assigned there.
 */
package com.fenbebex.boost.clean.applock.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fenbebex.boost.clean.R;

public class OpenCamarDialog extends Dialog {
    private View tv_open_camara_dialog_bt;

    public OpenCamarDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setListener(View.OnClickListener listener) {
        tv_open_camara_dialog_bt.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applock_dialog_open_camara);
        tv_open_camara_dialog_bt = findViewById(R.id.tv_open_camara_dialog_bt);
    }
}
