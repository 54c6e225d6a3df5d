package com.fenbebex.boost.clean.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fenbebex.boost.clean.R;

/**
 * Base of the app's dialogs: the panel from customPanel() (made in the constructor) sits at the
 * given gravity and size in a full-window root_layout of the given background colour. With dim
 * false the window behind is not dimmed. onDismissed() runs after every dismissal.
 */
public abstract class BaseDialog extends Dialog {
    protected Context mContext;
    private boolean cancelableOnTouchOutside = true;

    public BaseDialog(Context context, int themeResId, int gravity, int width, int height, int orientation, boolean dim, int bgColorRes) {
        super(context, themeResId);
        mContext = context;
        LinearLayout root = new LinearLayout(context);
        root.setId(R.id.root_layout);
        root.setOrientation(orientation);
        root.setGravity(gravity);
        root.setBackgroundColor(context.getResources().getColor(bgColorRes));
        root.addView(customPanel(), new LinearLayout.LayoutParams(width, height));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelableOnTouchOutside) {
                    dismiss();
                }
            }
        });
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        if (!dim) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissed();
            }
        });
    }

    protected abstract View customPanel();

    protected void onDismissed() {
    }

    /**
     * Whether a tap outside the panel closes the dialog.
     */
    public void setCancelableOnTouchMenuOutside(boolean cancelable) {
        cancelableOnTouchOutside = cancelable;
    }
}
