/*
 * Presents a tools page made of four fixed shortcuts, handled by the fragment's own onClick, and a
 * list of further tools drawn by an inner adapter. The root view is inflated once, kept in a field
 * and detached from any old parent before being returned. The init flag limits listener wiring and
 * list building to the first onCreateView. Each listed tool is a ToolsInfo holding a name, an icon
 * and an explicit Intent, and tapping its row launches that intent. The app manager shortcut first
 * checks usage access through PermissionUtils and otherwise shows a TipsDialog.
 */
package com.fenbebex.boost.clean.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.AppManagerActivity;
import com.fenbebex.boost.clean.activity.ClipboardManagerActivity;
import com.fenbebex.boost.clean.activity.DeviceInfoActivity;
import com.fenbebex.boost.clean.activity.LargeFilesActivity;
import com.fenbebex.boost.clean.activity.PrivateAlbumActivity;
import com.fenbebex.boost.clean.activity.QQCleanActivity;
import com.fenbebex.boost.clean.activity.WechatCleanActivity;
import com.fenbebex.boost.clean.applock.utils.PermissionUtils;
import com.fenbebex.boost.clean.base.BaseFragment;
import com.fenbebex.boost.clean.dialog.TipsDialog;
import com.fenbebex.boost.clean.model.ToolsInfo;
import com.fenbebex.boost.clean.notification.activity.NotificationCleanActivity;

import java.util.ArrayList;
import java.util.List;

public class OtherFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view reused by every onCreateView call, so listeners and the adapter set in initView
     * stay attached.
     */
    private View view;

    private boolean init = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_other, container, false);
        }
        // The cached view may still belong to an earlier container; it must be removed before the
        // framework attaches it again.
        final ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        if (!init) {
            initView();
        }
        return view;
    }

    private void initView() {
        // Setting the flag first ensures the four listeners and the adapter are installed once per
        // instance.
        init = true;
        // These four ids are the only views given this fragment as listener, so onClick needs
        // cases only for them.
        view.findViewById(R.id.ll_clean_wechat).setOnClickListener(this);
        view.findViewById(R.id.ll_clean_qq).setOnClickListener(this);
        view.findViewById(R.id.ll_notify_manager).setOnClickListener(this);
        view.findViewById(R.id.ll_app_manager).setOnClickListener(this);

        // Rows appear in the order added: large files, private album, clipboard, device info.
        ListView lv_more_tools = (ListView) view.findViewById(R.id.lv_more_tools);
        List<ToolsInfo> toolsInfos = new ArrayList<>();

        ToolsInfo large = new ToolsInfo();
        large.name = getString(R.string.tools_large_file);
        large.icon = R.drawable.ic_tools_large_file;
        large.intent = new Intent(mContext, LargeFilesActivity.class);
        toolsInfos.add(large);

        ToolsInfo album = new ToolsInfo();
        album.name = getString(R.string.tools_private_album);
        album.icon = R.drawable.ic_tools_private_album;
        album.intent = new Intent(mContext, PrivateAlbumActivity.class);
        toolsInfos.add(album);

        ToolsInfo clipboard = new ToolsInfo();
        clipboard.name = getString(R.string.tools_clipboard_manager);
        clipboard.icon = R.drawable.ic_tools_clipboard;
        clipboard.intent = new Intent(mContext, ClipboardManagerActivity.class);
        toolsInfos.add(clipboard);

        ToolsInfo device = new ToolsInfo();
        device.name = getString(R.string.tools_device);
        device.icon = R.drawable.ic_tools_device;
        device.intent = new Intent(mContext, DeviceInfoActivity.class);
        toolsInfos.add(device);

        lv_more_tools.setAdapter(new ToolsAdapter(toolsInfos));
    }

    /**
     * Same holder-based adapter pattern as the settings list, with only a name, an icon, one
     * divider and a clickable content view per row.
     */
    private class ToolsAdapter extends BaseAdapter {

        private List<ToolsInfo> toolsInfos = new ArrayList<>();
        private LayoutInflater mLayoutInflater;

        public ToolsAdapter(List<ToolsInfo> toolsInfos) {
            this.toolsInfos = toolsInfos;
            mLayoutInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return toolsInfos.size();
        }

        @Override
        public Object getItem(int i) {
            return toolsInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            Holder holder;
            if (view == null) {
                view = mLayoutInflater.inflate(R.layout.item_tools, null);
                holder = new Holder();
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
                holder.divider = view.findViewById(R.id.divider);
                holder.content_view = view.findViewById(R.id.content_view);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            final ToolsInfo toolsInfo = (ToolsInfo) getItem(i);

            // Only the last row drops its divider, and visibility is set on both paths because
            // recycled rows keep their earlier state. With four tools, row 3 hides it and rows 0
            // to 2 show it.
            if (i == toolsInfos.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            holder.tv_name.setText(toolsInfo.name);
            holder.iv_icon.setImageResource(toolsInfo.icon);

            // Rebound on every getView so a recycled row launches the tool it currently shows.
            holder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tool without an intent is still listed but ignores taps; every tool built
                    // in initView sets one.
                    if (toolsInfo.intent == null) {
                        return;
                    }
                    // Launch failures are caught and printed instead of crashing the page.
                    try {
                        startActivity(toolsInfo.intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return view;
        }

        private class Holder {
            private TextView tv_name;
            private ImageView iv_icon;
            private View divider;
            private View content_view;
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatch by the id of the tapped shortcut; any other id falls to default and does
        // nothing.
        switch (view.getId()) {
            case R.id.ll_clean_wechat:
                startActivity(new Intent(mContext, WechatCleanActivity.class));
                break;
            case R.id.ll_clean_qq:
                startActivity(new Intent(mContext, QQCleanActivity.class));
                break;
            case R.id.ll_notify_manager:
                startActivity(new Intent(mContext, NotificationCleanActivity.class));
                break;
            case R.id.ll_app_manager:
                // With usage access granted, the app manager opens directly; otherwise the dialog
                // explains that exact app data needs that permission.
                if (PermissionUtils.usageSwitchOpen(mContext)) {
                    startActivity(new Intent(mContext, AppManagerActivity.class));
                } else {
                    // The left button opens the app manager without the permission, while the
                    // right one sends the user to usage access settings through PermissionUtils;
                    // neither callback re-checks the permission.
                    TipsDialog dialog = new TipsDialog(mContext, new TipsDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                            startActivity(new Intent(mContext, AppManagerActivity.class));
                        }

                        @Override
                        public void onRightButtonClick() {
                            PermissionUtils.openUsageActivity(mContext);
                        }
                    });
                    // The message and both button labels are set as literal strings here rather
                    // than from string resources.
                    dialog.setMessage("要显示应用的精确数据，需要开启应用使用情况权限");
                    dialog.setLeftButtonName("不授权");
                    dialog.setRightButtonName("允许授权");
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }
}
