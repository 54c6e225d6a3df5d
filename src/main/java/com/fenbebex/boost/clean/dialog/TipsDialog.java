/*
 * A reusable two-button confirmation dialog whose message and button labels are filled in by the
 * caller. customPanel inflates the layout and keeps the three text views, so the setters work only
 * once the panel has been built. Either button records itself and dismisses; onDismissed then maps
 * the recorded view to onLeftButtonClick or onRightButtonClick, so callers react after the dialog
 * has closed. The two constructors differ in theme, dimming and whether the window draws under the
 * status bar.
 */
package com.fenbebex.boost.clean.dialog;

import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;

public class TipsDialog extends BaseDialog implements View.OnClickListener {
    private OnButtonClickListener onButtonClickListener;
    /**
     * Assigned in customPanel; null until then.
     */
    private TextView tv_message, btn_left, btn_right;
    /**
     * The button that caused the dismissal. It is cleared after dispatch, so a dismiss not caused
     * by a button fires no callback.
     */
    private View view;

    public TipsDialog(Context context, boolean backgroundDim, boolean immersive, OnButtonClickListener onButtonClickListener) {
        // backgroundDim picks both the dim flag and the background color: true gives transparent,
        // false gives translucent. For example, new TipsDialog(ctx, false, false, l) gets the
        // translucent color and keeps the normal status bar layout.
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, LinearLayout.VERTICAL, backgroundDim, backgroundDim ? R.color.transparent : R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;
        // When immersive is false, the window layout is left as the theme sets it.
        if (immersive) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));
                View rootView = findViewById(R.id.root_layout);
                if (rootView != null) {
                    rootView.setFitsSystemWindows(false);
                }
            }
        }
    }

    public TipsDialog(Context context, OnButtonClickListener onButtonClickListener) {
        // This form always uses the fullscreen theme, no dimming and the translucent color. On
        // Lollipop and later it always applies the status bar setup.
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, LinearLayout.VERTICAL, false, R.color.translucent);
        this.onButtonClickListener = onButtonClickListener;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));
            View rootView = findViewById(R.id.root_layout);
            if (rootView != null) {
                rootView.setFitsSystemWindows(false);
            }
        }
    }

    /**
     * These setters write straight to the views found in customPanel, so call them only after the
     * panel exists.
     */
    public void setMessage(String message) {
        tv_message.setText(message);
    }

    public void setMessage(SpannableString spanString) {
        tv_message.setText(spanString);
    }

    /**
     * id is a string resource id, which TextView.setText(int) resolves.
     */
    public void setMessage(int id) {
        tv_message.setText(id);
    }

    public void setLeftButtonName(String message) {
        btn_left.setText(message);
    }

    public void setLeftButtonName(int id) {
        btn_left.setText(id);
    }

    public void setRightButtonName(String message) {
        btn_right.setText(message);
    }

    public void setRightButtonName(int id) {
        btn_right.setText(id);
    }

    @Override
    protected View customPanel() {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_tips, null);
        tv_message = (TextView) layout.findViewById(R.id.tv_message);
        btn_left = (TextView) layout.findViewById(R.id.btn_left);
        btn_right = (TextView) layout.findViewById(R.id.btn_right);
        btn_left.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        return layout;
    }

    @Override
    public void onClick(View v) {
        // Both buttons go through here; which one was pressed is decided after dismissal.
        this.view = v;
        dismiss();
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // A dismiss with no button click leaves view null and calls neither method.
        if (view != null) {
            if (R.id.btn_left == view.getId()) {
                onButtonClickListener.onLeftButtonClick();
            } else if (R.id.btn_right == view.getId()) {
                onButtonClickListener.onRightButtonClick();
            }
        }
        view = null;
    }

    public interface OnButtonClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }

}
