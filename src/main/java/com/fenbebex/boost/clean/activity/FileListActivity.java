/*
 * Shows the files stored in DataHelper under the title passed by the caller, sorted with
 * FileSizeComparator, and lets the user tick files and delete them. Selection lives on each
 * FileInfo's isSelect flag, which the row clicks, the select-all box and the delete flow all read
 * and write. updateButtonText turns the current selection into the delete button's size label.
 * Confirming deletion removes each file from disk, adds its size to CleanHelper's cleaned total
 * and drops it from the list. Leaving by the back arrow or the back key saves the remaining list
 * under the same title and returns the caller's positions with RESULT_OK.
 */
package com.fenbebex.boost.clean.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.comparator.FileSizeComparator;
import com.fenbebex.boost.clean.dialog.FileDeleteDialog;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.helper.DataHelper;
import com.fenbebex.boost.clean.model.FileInfo;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.utils.FileUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;
import com.fenbebex.boost.clean.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileListActivity extends BaseFragmentActivity implements View.OnClickListener {


    private ListView lv_file;
    /**
     * Replaced in initViewAndEvent by the list from DataHelper, and the same list object is then
     * handed to the adapter, so removals made through the adapter are what the file count below
     * reports.
     */
    private List<FileInfo> fileInfos = new ArrayList<>();
    private TextView btn_delete, tv_files_size, tv_files_count;
    private CheckBox cb_all_check;


    /**
     * Read from the launching intent and sent back unchanged in backPage, so the caller can find
     * the entry this list belongs to.
     */
    private int groupPosition;
    private int itemPosition;
    /**
     * Used as the banner title and as the DataHelper key, both when loading the list and when
     * saving it back.
     */
    private String title;
    private FileInfoAdapter fileInfoAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
    }

    @Override
    public void initViewAndEvent() {

        // Missing extras fall back to 0 (and null for the title); size is the total shown in the
        // header, taken as given rather than summed from the list.
        groupPosition = getIntent().getIntExtra("groupPosition", 0);
        itemPosition = getIntent().getIntExtra("itemPosition", 0);
        long size = getIntent().getLongExtra("size", 0);
        title = getIntent().getStringExtra("title");


        BannerUtils.setTitle(this, title);


        // The cast is unchecked; whatever was stored under this title must be a List of FileInfo
        // or later element access fails.
        fileInfos = (List<FileInfo>) DataHelper.getInstance().getData(title);

        // Sorting in place before the adapter is built makes the rows appear in comparator order
        // from the first draw.
        Collections.sort(fileInfos, new FileSizeComparator());


        lv_file = (ListView) findViewById(R.id.lv_file);
        tv_files_size = (TextView) findViewById(R.id.tv_files_size);
        tv_files_count = (TextView) findViewById(R.id.tv_files_count);
        btn_delete = (TextView) findViewById(R.id.btn_delete);

        btn_delete.setOnClickListener(this);


        tv_files_count.setText("文件数：" + fileInfos.size());
        // Set only here; deleting files later updates the count label but not this total.
        tv_files_size.setText("总大小：" + FormatUtils.formatBytesInByte(size));


        fileInfoAdapter = new FileInfoAdapter(mContext, fileInfos);

        lv_file.setAdapter(fileInfoAdapter);


        cb_all_check = (CheckBox) findViewById(R.id.cb_all_check);
        // By the time the click arrives the box has already toggled, so isChecked gives the new
        // state to apply to every row.
        cb_all_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fileInfoAdapter.setAllChecked(cb_all_check.isChecked());
            }
        });


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPage();
            }
        });

    }


    /**
     * Adapter over the shared FileInfo list; rows read and flip each item's isSelect directly, so
     * the flags on the list, not the views, hold the selection.
     */
    private class FileInfoAdapter extends BaseAdapter {

        private Context context;
        private List<FileInfo> fileInfos;


        public FileInfoAdapter(Context context, List<FileInfo> fileInfos) {
            this.context = context;
            this.fileInfos = fileInfos;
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
            // Ids are just positions, so they shift when deleted items are removed from the list.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HolderView holderView;
            View view;
            if (convertView == null) {
                holderView = new HolderView();
                //加载布局为一个视图
                view = LayoutInflater.from(context).inflate(R.layout.item_file, null);
                holderView.content_view = view.findViewById(R.id.content_view);
                //初始化控件
                holderView.file_icon = (ImageView) view.findViewById(R.id.file_icon);
                holderView.file_title = (TextView) view.findViewById(R.id.file_title);
                holderView.file_size = (TextView) view.findViewById(R.id.file_size);
                holderView.file_path = (TextView) view.findViewById(R.id.file_path);
                holderView.file_selector = (CheckBox) view.findViewById(R.id.file_selector);
                view.setTag(holderView);
            } else {
                view = convertView;
                holderView = (HolderView) view.getTag();
            }


            // Final so the click listeners below act on the item bound now, not on whatever the
            // recycled row showed before.
            final FileInfo fileInfo = fileInfos.get(position);


            holderView.file_size.setText(fileInfo.file_size);
            holderView.file_title.setText(fileInfo.file_name);
            holderView.file_path.setText(fileInfo.path.getAbsolutePath());

            // The extension is the text after the last dot: "a.txt" gives "txt"; with no dot
            // lastIndexOf returns -1, so substring(0) yields the whole name, e.g. "README", which
            // falls through to the generic icon.
            String fileEnds = fileInfo.file_name.substring(fileInfo.file_name.lastIndexOf(".") + 1);

            if (fileEnds.equalsIgnoreCase("")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_other_type);
            } else if (fileEnds.equalsIgnoreCase("word") || fileEnds.equalsIgnoreCase("lnk") || fileEnds.equalsIgnoreCase("doc")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_doc);
            } else if (fileEnds.equalsIgnoreCase("txt")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_txt);
            } else if (fileEnds.equalsIgnoreCase("apk")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_app);
            } else if (fileEnds.equalsIgnoreCase("pdf")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_pdf);
            } else if (fileEnds.equalsIgnoreCase("ppt")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_ppt);
            } else if (fileEnds.equalsIgnoreCase("zip")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_zip);
            } else if (fileEnds.equalsIgnoreCase("png") || fileEnds.equalsIgnoreCase("jpg")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_image);
            } else if (fileEnds.equalsIgnoreCase("xlsx")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_xls);
            } else if (fileEnds.equalsIgnoreCase("mp3") || fileEnds.equalsIgnoreCase("wma") || fileEnds.equalsIgnoreCase("ogg") || fileEnds.equalsIgnoreCase("AAC") || fileEnds.equalsIgnoreCase("AMR-NB") || fileEnds.equalsIgnoreCase("WAV") || fileEnds.equalsIgnoreCase("MIDI")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_music);
            } else if (fileEnds.equalsIgnoreCase("mp4") || fileEnds.equalsIgnoreCase("3gp") || fileEnds.equalsIgnoreCase("mov")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_video);
            } else {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_other_type);
            }
            // Reset on every bind because a recycled row may still show the previous item's check
            // state.
            holderView.file_selector.setChecked(fileInfo.isSelect);
            // Tapping anywhere on the row toggles the flag and must push the new state into the
            // checkbox itself, since the checkbox was not clicked.
            holderView.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileInfo.isSelect = !fileInfo.isSelect;
                    holderView.file_selector.setChecked(fileInfo.isSelect);
                    updateButtonText();
                }
            });

            // A direct tap has already toggled the checkbox, so only the model flag needs flipping
            // to match it.
            holderView.file_selector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileInfo.isSelect = !fileInfo.isSelect;
                    updateButtonText();
                }
            });


            return view;

        }


        /**
         * Builds a new list each call, in current list order, from the items whose flag is set; an
         * empty list means nothing is selected.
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
         * Writes the flag on every item, then notifyDataSetChanged rebinds visible rows so their
         * checkboxes follow, and the button label is recalculated.
         */
        public void setAllChecked(boolean isSelect) {
            for (FileInfo fileInfo : fileInfos) {
                fileInfo.isSelect = isSelect;
            }
            notifyDataSetChanged();
            updateButtonText();
        }


        //用内部类持有列表项的控件
        class HolderView {
            private View content_view;
            private ImageView file_icon;
            private TextView file_title;
            private TextView file_size;
            private TextView file_path;
            private CheckBox file_selector;
        }


    }

    /**
     * Only the delete button is handled here; with nothing selected a toast is shown instead of
     * the confirmation dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_delete) {
            List<FileInfo> selectedList = fileInfoAdapter.getSelectedList();

            if (selectedList.size() > 0) {
                FileDeleteDialog dialog = new FileDeleteDialog(mContext, new FileDeleteDialog.OnButtonClickListener() {
                    @Override
                    public void onRightButtonClick() {
                        // The selection is read again at confirm time, so it reflects any changes
                        // made while the dialog was open.
                        List<FileInfo> selectedList = fileInfoAdapter.getSelectedList();
                        for (FileInfo fileInfo : selectedList) {
                            FileUtils.deleteFileByPath(fileInfo.path.getAbsolutePath());
                            // Each deleted file's size is added to the cleaned-total counter kept
                            // by CleanHelper.
                            CleanHelper.addCleanRubbishSize(mContext, fileInfo.size);
                        }
                        // Removes the deleted items from the shared list, then redraws and resets
                        // the button label, which now sums an empty selection.
                        fileInfoAdapter.fileInfos.removeAll(selectedList);
                        fileInfoAdapter.notifyDataSetChanged();
                        updateButtonText();
                        // Reads the activity's field, which is the same list object the adapter
                        // just shrank.
                        tv_files_count.setText("文件数：" + fileInfos.size());
                    }

                    // The left button does nothing here, so nothing is deleted.
                    @Override
                    public void onLeftButtonClick() {

                    }
                });
                dialog.show();
            } else {
                ToastUtils.show(mContext, "请选择要清理的文件");
            }
        }
    }


    /**
     * Both back paths end here: the possibly shortened list is stored back under the title before
     * the result is set and the activity finishes.
     */
    private void backPage() {
        DataHelper.getInstance().saveData(title, fileInfoAdapter.fileInfos);

        Intent intent = new Intent();
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("itemPosition", itemPosition);
        intent.putExtra("title", title);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * Sums the sizes of the selected items, e.g. two files of 1024 and 2048 bytes give 3072, and
     * shows it formatted on the delete button.
     */
    private void updateButtonText() {

        long totalSize = 0;
        for (FileInfo fileInfo : fileInfoAdapter.getSelectedList()) {
            totalSize += fileInfo.size;
        }
        btn_delete.setText("清理 " + FormatUtils.formatBytesInByte(totalSize));


    }

    /**
     * Routed through backPage instead of the default so the list is saved and a result is
     * returned.
     */
    @Override
    public void onBackPressed() {
        backPage();
    }
}
