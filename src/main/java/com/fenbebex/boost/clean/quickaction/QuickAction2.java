/*
 * Builds the popup once in the constructor from quickaction2_popup. addActionItem inflates a
 * quickaction2_item row for each ActionItem2 into the ll_quickaction_items list, and show drops
 * the popup below the anchor. The same popup is reused on every show, so rows added earlier stay.
 */
package com.fenbebex.boost.clean.quickaction;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;

/**
 * A drop-down menu under its anchor (a banner's "more" button), one row per action item in the
 * order added. A tap outside closes it.
 */
public class QuickAction2 {
    private final View anchor;
    private final PopupWindow popupWindow;
    private final LinearLayout itemsLayout;

    public QuickAction2(View anchor) {
        this.anchor = anchor;
        View root = LayoutInflater.from(anchor.getContext()).inflate(R.layout.quickaction2_popup, null);
        itemsLayout = (LinearLayout) root.findViewById(R.id.ll_quickaction_items);
        // The last argument makes the popup focusable, so it takes key events such as back while
        // it is open.
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background; without one, older platforms do not let an outside touch or
        // the back key close a PopupWindow.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
    }

    public void addActionItem(ActionItem2 item) {
        // Inflated with the list as parent but not attached, so the row keeps the layout params
        // from its XML. The item layout's root must be a TextView for the cast.
        TextView row = (TextView) LayoutInflater.from(anchor.getContext()).inflate(R.layout.quickaction2_item, itemsLayout, false);
        row.setText(item.getTitle());
        row.setOnClickListener(item.getOnClickListener());
        itemsLayout.addView(row);
    }

    public void show() {
        popupWindow.showAsDropDown(anchor);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popupWindow.setOnDismissListener(listener);
    }
}
