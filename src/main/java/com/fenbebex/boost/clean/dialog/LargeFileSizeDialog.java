/*
 * Shows a centered list of five fixed size thresholds, marks the one stored under the "largesize"
 * config key, and reports a tapped choice to the listener before closing. The adapter reads the
 * stored value once, when customPanel builds it, so the check mark shows the setting as it was
 * then and ignores later changes. The choice is not written back here; saving the chosen string is
 * left to the listener.
 */
package com.fenbebex.boost.clean.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.utils.ConfigUtils;

public class LargeFileSizeDialog extends BaseDialog {
    /**
     * May be null; a tap then only dismisses the dialog.
     */
    private OnSizeSelectListener onSizeSelectListener;

    public LargeFileSizeDialog(Context context, OnSizeSelectListener onSizeSelectListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, LinearLayout.VERTICAL, false, R.color.translucent);
        this.onSizeSelectListener = onSizeSelectListener;
        // On Lollipop and later the window draws behind a transparent status bar. Translucent
        // status is cleared, layout extends under the system bars, and the window paints the bar
        // itself in the transparent color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));
            // root_layout may not be found at this point, hence the null check. When it is found,
            // it stops padding itself for the system bars, so content can reach under the status
            // bar.
            View rootView = findViewById(R.id.root_layout);
            if (rootView != null) {
                rootView.setFitsSystemWindows(false);
            }
        }
    }

    @Override
    protected View customPanel() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_large_file_size, null);
        ListView lv_size = (ListView) view.findViewById(R.id.lv_size);
        FilesSizeListAdapter filesSizeListAdapter = new FilesSizeListAdapter();
        lv_size.setAdapter(filesSizeListAdapter);
        return view;
    }

    class FilesSizeListAdapter extends BaseAdapter {
        /**
         * Labels are both shown and passed to the listener unchanged. The stored setting must
         * match one of them exactly for the initial mark to appear.
         */
        private String[] file_sizes = new String[]{"5M", "10M", "20M", "50M", "100M"};
        private int select;

        public FilesSizeListAdapter() {
            // Falls back to "10M" when nothing is stored. A stored value not in file_sizes, such
            // as "15M", leaves select at its default of 0, so "5M" is marked.
            String selectSize = ConfigUtils.getString(mContext, "largesize", "10M");
            for (int i = 0; i < file_sizes.length; i++) {
                if (selectSize.equals(file_sizes[i])) {
                    select = i;
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return file_sizes.length;
        }

        @Override
        public Object getItem(int position) {
            return file_sizes[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // View holder pattern: a recycled row keeps its child lookups in its tag, so
            // findViewById runs only when a row is first inflated.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_file_size, null);
                holderView.tv_file_size = (TextView) convertView.findViewById(R.id.tv_file_size);
                holderView.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
                holderView.contentView = convertView.findViewById(R.id.content_view);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            holderView.tv_file_size.setText(file_sizes[position]);
            // Only the size found in the constructor is marked; select never changes afterwards.
            if (select == position)
                holderView.iv_select.setBackgroundResource(R.drawable.btn_check_on_selected);
            else
                holderView.iv_select.setBackgroundResource(R.drawable.btn_check_off_selected);
            // A new listener is set on every bind because it captures position. A reused row must
            // not keep the listener of the row it showed before.
            holderView.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onSizeSelectListener != null) {
                        onSizeSelectListener.onSizeSelect(file_sizes[position]);
                    }
                    // Dismisses after notifying, whether or not a listener is set.
                    dismiss();
                }
            });
            return convertView;
        }

        class HolderView {
            private TextView tv_file_size;
            private ImageView iv_select;
            private View contentView;
        }
    }

    /**
     * Receives the label exactly as shown, such as "20M".
     */
    public interface OnSizeSelectListener {
        void onSizeSelect(String sizeStr);
    }
}
