/*
 * Walks the user through an ordered list of permissions, marks each as granted or not, and stops
 * at the first one that is off. customPanel builds the RecyclerView and starts the walk.
 * checkPermission reloads the grant states and resumes from where the walk stopped. The adapter
 * holds the shared state, which is the current checkPosition and whether everything is granted.
 * When every item is granted, the adapter dismisses the dialog itself. onDismissed then reports to
 * the OnResultListener either success or the index where checking stopped.
 */
package com.fenbebex.boost.clean.applock.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.applock.mode.CheckoutInfo;
import com.fenbebex.boost.clean.applock.utils.PermissionUtils;
import com.fenbebex.boost.clean.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限列表检查（按顺序检测，当上一权限没有开启时，下一权限的检测项则不实行检测）
 */

public class PermissionCheckoutDialog extends BaseDialog implements View.OnClickListener {
    private RecyclerView rv_list;
    private CheckoutAdapter checkoutAdapter;
    /**
     * Must be non-null, because onDismissed calls it unconditionally on every dismissal.
     */
    private OnResultListener onResultListener;

    /**
     * Uses a transparent, centered, wrap-content window, and outside touches are set not to cancel
     * it.
     */
    public PermissionCheckoutDialog(Context context, OnResultListener onResultListener) {
        super(context, android.R.style.Theme_Light_NoTitleBar, Gravity.CENTER,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1, false, R.color.translucent);
        this.onResultListener=onResultListener;
        // On Lollipop and later the status bar is made transparent and content is laid out behind
        // it. root_layout is null-checked before its fitsSystemWindows is turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(mContext.getResources().getColor(R.color.transparent));
            View root_layout = findViewById(R.id.root_layout);
            if(root_layout!=null){
                root_layout.setFitsSystemWindows(false);
            }
        }
        setCancelableOnTouchMenuOutside(false);
        setCanceledOnTouchOutside(false);

    }

    @Override
    protected View customPanel() {
        // Inflates the panel, wires the close icon to onClick, and builds the adapter from freshly
        // read grant states before the first check starts.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_checkout, null);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        rv_list = (RecyclerView) view.findViewById(R.id.rv_list);
        //设置适配器
        checkoutAdapter = new CheckoutAdapter(getCheckoutList());

        // A vertical list with auto-measure, so the wrap-content dialog sizes itself to its rows;
        // nested scrolling is turned off.
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        rv_list.setLayoutManager(manager);
        rv_list.setHasFixedSize(true);
        rv_list.setNestedScrollingEnabled(false);
        // checkNext runs only after the adapter is attached, so its refresh reaches the list. If
        // everything is already granted, checkNext dismisses the dialog before this view is even
        // returned.
        rv_list.setAdapter(checkoutAdapter);
        //启动检测
        checkoutAdapter.checkNext();
        return view;
    }

    /**
     * Builds a new list on each call, with grant states read now from PermissionUtils. The order
     * here is the checking order: the floating-window item first, then usage access. Earlier lists
     * are never updated in place.
     */
    private List<CheckoutInfo> getCheckoutList() {
        List<CheckoutInfo> checkoutInfos = new ArrayList<>();

        //悬浮窗权限
        CheckoutInfo systemAlertWindowCheckoutInfo = new CheckoutInfo();
        systemAlertWindowCheckoutInfo.type = CheckoutInfo.type_alert_window;
        systemAlertWindowCheckoutInfo.name = "悬浮窗";
        systemAlertWindowCheckoutInfo.desc = "用来显示应用锁界面";
        systemAlertWindowCheckoutInfo.grant = PermissionUtils.isSystemAlertWindowEnable(mContext);
        checkoutInfos.add(systemAlertWindowCheckoutInfo);

        //应用使用情况权限
        CheckoutInfo usageAccessCheckoutInfo = new CheckoutInfo();
        usageAccessCheckoutInfo.type = CheckoutInfo.type_package_usage;
        usageAccessCheckoutInfo.name = "应用使用情况";
        usageAccessCheckoutInfo.desc = "用来检测应用打开，打开应用锁";
        usageAccessCheckoutInfo.grant = PermissionUtils.usageSwitchOpen(mContext);
        checkoutInfos.add(usageAccessCheckoutInfo);

        return checkoutInfos;
    }


    @Override
    public void onClick(View v) {
        // The close icon only dismisses; onDismissed still reports the result, using whatever
        // checkPosition has been reached.
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    /**
     * Re-reads all grant states and resumes checking from the saved checkPosition, which never
     * moves back. Before customPanel has created the adapter, this does nothing. Example: usage
     * access was off at position 1 and has since been turned on; checkNext finds it granted at the
     * last index, sets allGrant and dismisses the dialog.
     */
    public void checkPermission(){
        if(checkoutAdapter!=null){
            checkoutAdapter.setCheckoutInfos(getCheckoutList());
            checkoutAdapter.checkNext();
        }
    }

    /**
     * Runs on every dismissal, whether from the close icon or from checkNext. On failure, the
     * reported position is the index of the first item found not granted. checkoutAdapter must
     * already exist.
     */
    @Override
    protected void onDismissed() {
        super.onDismissed();
        if(checkoutAdapter.isAllGrant()){
            onResultListener.onAllGrant();
        }else{
            onResultListener.onNotAllGrant(checkoutAdapter.getCheckPosition());
        }
    }

    //适配器
    private class CheckoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Replaced wholesale by setCheckoutInfos; indexes must follow the order that
         * getCheckoutList produces.
         */
        private List<CheckoutInfo> checkoutInfos;
        /**
         * Index of the furthest item checked so far. Rows at or before it show a result; rows
         * after it show the pending label. It only ever increases.
         */
        private int checkPosition;
        private boolean allGrant;

        private CheckoutAdapter(List<CheckoutInfo> checkoutInfos) {
            this.checkoutInfos = checkoutInfos;
        }

        private void setCheckoutInfos(List<CheckoutInfo> checkoutInfos) {
            this.checkoutInfos = checkoutInfos;
            notifyDataSetChanged();
        }

        /**
         * Advances checkPosition through consecutive granted items by recursion and stops at the
         * first item that is not granted. Example, starting at 0 with [granted, not granted]:
         * index 0 is granted and not last, so the position becomes 1 and the method recurses;
         * index 1 is not granted, so allGrant stays false and the list refreshes at position 1.
         * With both items granted, the recursion reaches the last index, sets allGrant and
         * dismisses. The list must be non-empty, because get(checkPosition) runs before any size
         * check.
         */
        private void checkNext(){
            // Reset on every call, so the flag reflects only the current pass.
            allGrant = false;
            if (checkoutInfos!=null&&checkoutInfos.get(checkPosition).grant) {
                if (checkPosition < checkoutInfos.size() - 1) {
                    checkPosition++;
                    checkNext();
                    // Returning here leaves the refresh and the dismiss to the innermost call, so
                    // they happen once per pass.
                    return;
                } else {
                    allGrant = true;
                }
            }
            notifyDataSetChanged();
            if(allGrant){
                dismiss();
            }
        }

        public int getCheckPosition(){
            return checkPosition;
        }

        public boolean isAllGrant(){
            return allGrant;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_permission_checkout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CheckoutInfo checkoutInfo = checkoutInfos.get(position);
            ViewHolder mHolder = (ViewHolder) holder;
            mHolder.tv_name.setText(checkoutInfo.name);
            mHolder.tv_desc.setText(checkoutInfo.desc);
            // Rows at or before checkPosition have been checked and show a tick or a cross. Later
            // rows show the pending label and no icon.
            if (position <= checkPosition) {
                mHolder.iv_status.setVisibility(View.VISIBLE);
                if (checkoutInfo.grant) {
                    mHolder.iv_status.setImageResource(R.drawable.ic_gou);
                    mHolder.tv_action.setText("已开启");
                    // setFlags replaces all paint flags, so this also clears an underline that a
                    // recycled row may carry from the not-granted branch.
                    mHolder.tv_action.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                    mHolder.tv_action.setTextColor(mContext.getResources().getColor(R.color.secondary_textcolor_2));
                } else {
                    mHolder.iv_status.setImageResource(R.drawable.ic_cha);
                    mHolder.tv_action.setText("去开启");
                    // The underline marks the red label as a tappable action.
                    mHolder.tv_action.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.UNDERLINE_TEXT_FLAG);
                    mHolder.tv_action.setTextColor(mContext.getResources().getColor(R.color.red));
                }
            } else {
                mHolder.iv_status.setVisibility(View.INVISIBLE);
                mHolder.tv_action.setText("待检测");
                mHolder.tv_action.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
                mHolder.tv_action.setTextColor(mContext.getResources().getColor(R.color.secondary_textcolor_2));
            }

            mHolder.tv_action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only rows showing the go-enable label react to a tap, so granted and pending
                    // rows ignore it. The item type chooses which settings screen PermissionUtils
                    // opens.
                    if(mHolder.tv_action.getText().equals("去开启")) {
                        if (checkoutInfo.type == CheckoutInfo.type_accessibility) {
                            PermissionUtils.openAccessibilitySetting(mContext);
                        } else if (checkoutInfo.type == CheckoutInfo.type_alert_window) {
                            PermissionUtils.startSystemAlertWindowActivity(mContext);
                        } else if (checkoutInfo.type == CheckoutInfo.type_package_usage) {
                            PermissionUtils.openUsageActivity(mContext);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list yields zero rows.
            return checkoutInfos != null ? checkoutInfos.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView iv_status;
            private TextView tv_name;
            private TextView tv_desc;
            private TextView tv_action;

            private ViewHolder(View root) {
                super(root);
                iv_status = (ImageView) root.findViewById(R.id.iv_status);
                tv_name = (TextView) root.findViewById(R.id.tv_name);
                tv_desc = (TextView) root.findViewById(R.id.tv_desc);
                tv_action = (TextView) root.findViewById(R.id.tv_action);
            }
        }

    }

    /**
     * onNotAllGrant receives the index, in getCheckoutList order, of the item that was not granted
     * when the dialog closed.
     */
    public interface OnResultListener{
        public void onAllGrant();
        public void onNotAllGrant(int position);
    }
}
