/*
 * Shows the audio files of one age bucket in a list whose rows can be checked, and reports the
 * checked total on a delete label supplied from outside. onCreateView keeps the inflated view
 * across calls and starts loading only once. A background thread reads the full list stored in
 * DataHelper under the title argument, keeps the files whose last-modified time falls in the
 * bucket chosen by the index argument, sorts them with FileSizeComparator and hands them to the
 * adapter on the UI thread. The adapter owns the row list and each row's FileInfo.isSelect flag,
 * and the fragment reads those for size, selection and removal.
 */
package com.fenbebex.boost.clean.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragment;
import com.fenbebex.boost.clean.comparator.FileSizeComparator;
import com.fenbebex.boost.clean.helper.DataHelper;
import com.fenbebex.boost.clean.model.FileInfo;
import com.fenbebex.boost.clean.utils.DLog;
import com.fenbebex.boost.clean.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AudioFragment extends BaseFragment {

    /**
     * Inflated once and then reused, so rows that were already loaded stay in it when onCreateView
     * runs again.
     */
    private View view;
    private ListView lv_file;

    private FileInfoAdapter fileInfoAdapter;

    private String title;
    /**
     * Bucket taken from the index argument: 0 is the last seven days, 1 is from seven days to 180
     * days, and any other value is older than 180 days.
     */
    private int position;
    /**
     * Guards initView so that a later onCreateView on the kept view does not start a second load
     * or replace the adapter.
     */
    private boolean init = false;
    /**
     * Must be set through setBtn_delete before any selection changes, because every selection
     * change rewrites this label.
     */
    private TextView btn_delete;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragmet_audio_list, container, false);
        }
        // Arguments are read again on each call; without them title stays null and position stays
        // 0.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            position = getArguments().getInt("index");
        }

        // A kept view can still be attached to its old container, and adding it again would throw.
        // Only this view leaves that parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        if (!init) initView();

        return view;
    }

    private void initView() {
        // Set before the thread starts, so the guard already holds while loading is still running.
        init = true;

        //音频
        lv_file = (ListView) view.findViewById(R.id.lv_file);
        fileInfoAdapter = new FileInfoAdapter(mContext);
        lv_file.setAdapter(fileInfoAdapter);

        // Filtering and sorting run off the UI thread; the thread fills only its own local list
        // and touches no view.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                // The value stored in DataHelper under title is cast to a List of FileInfo without
                // a check.
                List<FileInfo> data = (List<FileInfo>) DataHelper.getInstance().getData(title);
                DLog.d(TAG, "全部音频文件数量: " + data.size());

                final List<FileInfo> fileInfos = new ArrayList<>();
                // A file last modified ten days ago is 864000000 ms old: that is above 604800000
                // (seven days) and at most 15552000000 (180 days), so it lands only in bucket 1. A
                // file exactly seven days old stays in bucket 0 because that test uses <=.
                for (FileInfo fi : data) {
                    long lastModified = fi.path.lastModified();
                    if (position == 0) {//近7天
                        if (currentTime - lastModified <= 604800000L) fileInfos.add(fi);
                    } else if (position == 1) {//7天前~6月前
                        long betweenTime = currentTime - lastModified;
                        if (betweenTime > 604800000L && betweenTime <= 15552000000L)
                            fileInfos.add(fi);
                    } else {//6月前
                        if (currentTime - lastModified > 15552000000L) fileInfos.add(fi);
                    }
                }
                Collections.sort(fileInfos, new FileSizeComparator());
                DLog.d(TAG, "音频文件数量: " + fileInfos.size());
                // The adapter's list and the views are changed only on the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty bucket hides the list and shows the empty-state text in its
                        // place.
                        if (fileInfos.size() > 0) {
                            fileInfoAdapter.addInfos(fileInfos);
                        } else {
                            view.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                            lv_file.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    public void setBtn_delete(TextView btn_delete) {
        this.btn_delete = btn_delete;
    }

    /**
     * Called after each selection change; it shows the formatted sum of the checked rows' sizes.
     */
    private void updateButtonSize() {
        btn_delete.setText("清理：" + FormatUtils.formatBytesInByte(getSelectedSize()));
    }

    public void setAllChecked(boolean isSelect) {
        fileInfoAdapter.setAllChecked(isSelect);
    }

    /**
     * Adds up the size field of each checked row. For example, two checked files of 1024 and 2048
     * bytes give 3072, and nothing checked gives 0.
     */
    public long getSelectedSize() {
        long selectedSize = 0;
        List<FileInfo> list = fileInfoAdapter.getSelectedList();
        for (FileInfo fileInfo : list) {
            selectedSize += fileInfo.size;
        }
        return selectedSize;
    }

    /**
     * Drops every checked entry from the adapter's list and redraws it. The label then shows the
     * total of whatever is still checked.
     */
    public void notifyDataSetChanged() {
        fileInfoAdapter.fileInfos.removeAll(fileInfoAdapter.getSelectedList());
        fileInfoAdapter.notifyDataSetChanged();
        updateButtonSize();
    }

    public List<FileInfo> getSelectedList() {
        return fileInfoAdapter.getSelectedList();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<FileInfo> getFileInfos() {
        return fileInfoAdapter.fileInfos;
    }

    /**
     * Keeps rows in the order they were added. Each row's checked state lives in FileInfo.isSelect
     * rather than in the view, so recycled rows can show the right state.
     */
    private class FileInfoAdapter extends BaseAdapter {
        private Context context;
        private List<FileInfo> fileInfos = new ArrayList<>();

        public FileInfoAdapter(Context context) {
            this.context = context;
        }

        /**
         * Appends to the rows already held; it does not replace them.
         */
        public void addInfos(List<FileInfo> fileInfos) {
            this.fileInfos.addAll(fileInfos);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return fileInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return fileInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final HolderView holderView;
            // Each row is inflated once and its child views are cached in a HolderView stored as
            // the tag, so recycled rows skip the lookups.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_audio, null);
                holderView.content_view = convertView.findViewById(R.id.content_view);
                holderView.file_icon = (ImageView) convertView.findViewById(R.id.file_icon);
                holderView.file_title = (TextView) convertView.findViewById(R.id.file_title);
                holderView.file_size = (TextView) convertView.findViewById(R.id.file_size);
                holderView.file_path = (TextView) convertView.findViewById(R.id.file_path);
                holderView.file_selector = (CheckBox) convertView.findViewById(R.id.file_selector);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            final FileInfo fileInfo = fileInfos.get(position);
            holderView.file_size.setText(fileInfo.file_size);
            holderView.file_title.setText(fileInfo.file_name);
            holderView.file_path.setText(fileInfo.path.getAbsolutePath());
            holderView.file_icon.setBackgroundResource(R.drawable.icon_audio);
            // The check state is set from the model on every bind, because a recycled row may have
            // shown another file before.
            holderView.file_selector.setChecked(fileInfo.isSelect);
            // Listeners are set again on every bind so they capture this row's FileInfo rather
            // than that of an earlier row.
            holderView.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click on the row body flips the flag and pushes it to the checkbox by
                    // hand.
                    fileInfo.isSelect = !fileInfo.isSelect;
                    holderView.file_selector.setChecked(fileInfo.isSelect);
                    updateButtonSize();
                }
            });
            holderView.file_selector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The CheckBox has already toggled its own checked state on this click, so
                    // only the model flag is flipped here.
                    fileInfo.isSelect = !fileInfo.isSelect;
                    updateButtonSize();
                }
            });
            return convertView;
        }

        /**
         * Builds a new list on every call, in display order.
         */
        public List<FileInfo> getSelectedList() {
            List<FileInfo> selectedList = new ArrayList<>();
            for (FileInfo fileInfo : fileInfos) {
                if (fileInfo.isSelect) {
                    selectedList.add(fileInfo);
                }
            }
            return selectedList;
        }

        /**
         * 设置全选/反选
         */
        public void setAllChecked(boolean isSelect) {
            // Gives every row the same state, then redraws all rows and updates the label.
            for (FileInfo fileInfo : fileInfos) {
                fileInfo.isSelect = isSelect;
            }
            notifyDataSetChanged();
            updateButtonSize();
        }

        class HolderView {
            private View content_view;
            private TextView file_title;
            private TextView file_size;
            private TextView file_path;
            private ImageView file_icon;
            private CheckBox file_selector;
        }
    }

}
