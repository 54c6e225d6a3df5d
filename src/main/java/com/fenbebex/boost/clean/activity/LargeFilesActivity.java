/*
 * Scans external storage for large files on a background thread, lists them so the user can tick
 * some, and deletes the ticked ones. onCreate shows the scanning panel, starts the line animation
 * and launches getFileInfosThread. That thread replaces fileInfos with the sorted result of
 * LargeFileUtils.getLargeFiles and signals mHandler, which then shows either the list or the empty
 * view. The adapter holds the same list object as the activity, so deletions through it also
 * change what setTotalFilesSize reads. Each FileInfo carries its own isSelect flag, read by row
 * clicks, the select-all box, the delete button text and the delete dialog.
 */
package com.fenbebex.boost.clean.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.comparator.FileSizeComparator;
import com.fenbebex.boost.clean.dialog.FileDeleteDialog;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.model.FileInfo;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.utils.FileUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;
import com.fenbebex.boost.clean.utils.LargeFileUtils;
import com.fenbebex.boost.clean.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LargeFilesActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Only one of the three panels ll_Scaning, ll_No_Large_Files and rl_Large_Files is shown at a
     * time, and mHandler chooses which.
     */
    private LinearLayout ll_No_Large_Files;
    private LinearLayout ll_Scaning;
    private RelativeLayout rl_Large_Files;
    private TextView tv_files_size;
    private TextView tv_files_count;
    private ListView list_Large_Files;
    private TextView btn_delete;
    private CheckBox cb_all_check;
    private ImageView scanning_Line;
    private ImageView scanning_File;
    /**
     * Stays null until scanning_File's first layout builds it, which is why onDestroy checks it.
     */
    private ObjectAnimator animator;

    /**
     * Created only when message 1 arrives with a non-empty list; until then it is null.
     */
    private FileInfoAdapter fileInfoAdapter;
    /**
     * getFileInfosThread reassigns this field on the worker thread, and the adapter later holds
     * this same list object.
     */
    private ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
    private LargeFileUtils fileUtils = null;
    /**
     * Handles messages on the thread that created the activity. Message 1 means the scan finished
     * and shows the list or the empty view depending on the count. Message 2 means external
     * storage was not mounted and shows the empty view.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (fileInfos.size() > 0) {
                        ll_Scaning.setVisibility(View.GONE);
                        ll_No_Large_Files.setVisibility(View.GONE);
                        rl_Large_Files.setVisibility(View.VISIBLE);
                        // The adapter receives the list object itself, not a copy, so removals
                        // through the adapter's fileInfos also shrink this field.
                        fileInfoAdapter = new FileInfoAdapter(LargeFilesActivity.this, fileInfos);
                        list_Large_Files.setAdapter(fileInfoAdapter);
                        tv_files_count.setText("文件数：" + fileInfos.size());
                        setTotalFilesSize();
                    } else {
                        ll_Scaning.setVisibility(View.GONE);
                        ll_No_Large_Files.setVisibility(View.VISIBLE);
                        rl_Large_Files.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    ll_Scaning.setVisibility(View.GONE);
                    ll_No_Large_Files.setVisibility(View.VISIBLE);
                    rl_Large_Files.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_files);
        BannerUtils.setTitle(this, R.string.tools_large_file);
        // Uses views that initViewAndEvent binds, so that binding has to have run by this point.
        ll_Scaning.setVisibility(View.VISIBLE);
        startAnimator();
        // Created before the scan thread starts, because that thread calls getLargeFiles on it.
        fileUtils = new LargeFileUtils(mContext);
        new getFileInfosThread().start();
    }

    @Override
    public void initViewAndEvent() {
        ll_Scaning = (LinearLayout) findViewById(R.id.ll_scaning);
        scanning_Line = (ImageView) findViewById(R.id.scanning_line);
        scanning_File = (ImageView) findViewById(R.id.scanning_file);
        rl_Large_Files = (RelativeLayout) findViewById(R.id.rl_large_files);
        tv_files_size = (TextView) findViewById(R.id.tv_files_size);
        tv_files_count = (TextView) findViewById(R.id.tv_files_count);
        list_Large_Files = (ListView) findViewById(R.id.list_large_files);

        btn_delete = (TextView) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);

        ll_No_Large_Files = (LinearLayout) findViewById(R.id.ll_no_large_files);

        cb_all_check = (CheckBox) findViewById(R.id.cb_all_check);
        cb_all_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applies the box's new checked state to every row and refreshes the button text
                // through setAllChecked.
                fileInfoAdapter.setAllChecked(cb_all_check.isChecked());
            }
        });

    }

    /**
     * 开始扫描动画
     * */
    public void startAnimator() {

        scanning_File.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removes itself first so the animator is built only once. Waiting for layout
                // matters because getHeight returns 0 before the view has been measured.
                scanning_File.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Moves the line from its start offset down to the file image's height and back,
                // taking 3 s per cycle and repeating until onDestroy cancels it.
                animator = ObjectAnimator.ofFloat(scanning_Line, "translationY",
                        scanning_Line.getTranslationY(), scanning_File.getHeight(), scanning_Line.getTranslationY());
                animator.setDuration(3000);
                animator.setRepeatCount(ObjectAnimator.INFINITE);
                animator.start();
            }

        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_delete) {
            // getSelectedList builds a fresh list on each call, so this only tests for at least
            // one ticked row.
            if (fileInfoAdapter.getSelectedList().size() > 0) {
                FileDeleteDialog deleteDialog = new FileDeleteDialog(mContext, new FileDeleteDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftButtonClick() {

                    }

                    @Override
                    public void onRightButtonClick() {
                        // The selection is read again when the user confirms, not when the dialog
                        // opened.
                        List<FileInfo> deleteList = fileInfoAdapter.getSelectedList();
                        for (FileInfo fileInfo : deleteList) {
                            // Each ticked file is deleted by path and its size passed to
                            // CleanHelper.addCleanRubbishSize. The rows are removed below whatever
                            // the delete call does.
                            FileUtils.deleteFileByPath(fileInfo.path.getAbsolutePath());
                            CleanHelper.addCleanRubbishSize(mContext, fileInfo.size);
                        }
                        // removeAll drops exactly the ticked objects and leaves only unticked
                        // rows. updateButtonText therefore shows a size of 0, and the count and
                        // total are recomputed from the shorter list.
                        fileInfoAdapter.fileInfos.removeAll(deleteList);
                        fileInfoAdapter.notifyDataSetChanged();
                        updateButtonText();
                        tv_files_count.setText("文件数：" + fileInfoAdapter.fileInfos.size());
                        setTotalFilesSize();
                    }
                });
                deleteDialog.show();
            } else {
                ToastUtils.show(mContext, "请选择要清理的文件");
            }
        }
    }

    /**
     * Sums size over the ticked rows for the button label. For example, ticked files of 300 and
     * 200 bytes give the formatted value of 500.
     */
    private void updateButtonText() {
        long selectSize = 0;
        for (FileInfo f : fileInfoAdapter.getSelectedList()) {
            selectSize += f.size;
        }
        btn_delete.setText("清理 " + FormatUtils.formatBytesInByte(selectSize));
    }

    /**
     * 设置所有文件的总大小
     */
    public void setTotalFilesSize() {
        // A copy, so a deletion on the UI thread does not change the list while it is read.
        final ArrayList<FileInfo> files = new ArrayList<FileInfo>(fileInfos);
        // The size is computed on a plain thread, and only the resulting string is posted back
        // through runOnUiThread, because views may be touched only on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String files_size = FormatUtils.formatBytesInByte(FileUtils.getFileSize(fileUtils.getAllFilesPath(files)));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_files_size.setText("总大小：" + files_size);
                    }
                });
            }
        }).start();


    }

    /**
     * Shows the scan results with an icon picked from the file extension and a checkbox bound to
     * each FileInfo's isSelect flag.
     */
    private class FileInfoAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<FileInfo> fileInfos;

        public FileInfoAdapter(Context context, ArrayList<FileInfo> fileInfos) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // Rows are recycled. A view is inflated and its children cached in a HolderView tag
            // only when convertView is null; otherwise the cached holder is reused and rebound
            // below.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_large_file, null);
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
            // Takes the text after the last dot: "song.MP3" gives "MP3", which matches mp3
            // ignoring case and gets the music icon. A name with no dot gives lastIndexOf -1, so
            // the whole name becomes the type and falls through to the other-type icon.
            String type = fileInfo.file_name.substring(fileInfo.file_name.lastIndexOf(".") + 1);
            // Empty only for a name that ends with a dot.
            if (type.equalsIgnoreCase("")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_other_type);
            } else if (type.equalsIgnoreCase("word") || type.equalsIgnoreCase("lnk") || type.equalsIgnoreCase("doc")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_doc);
            } else if (type.equalsIgnoreCase("txt")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_txt);
            } else if (type.equalsIgnoreCase("apk")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_app);
            } else if (type.equalsIgnoreCase("pdf")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_pdf);
            } else if (type.equalsIgnoreCase("ppt")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_ppt);
            } else if (type.equalsIgnoreCase("zip")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_zip);
            } else if (type.equalsIgnoreCase("png") || type.equalsIgnoreCase("jpg")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_image);
            } else if (type.equalsIgnoreCase("xlsx")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_xls);
            } else if (type.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("wma") || type.equalsIgnoreCase("ogg") ||
                    type.equalsIgnoreCase("AAC") || type.equalsIgnoreCase("AMR-NB") ||
                    type.equalsIgnoreCase("WAV") || type.equalsIgnoreCase("MIDI")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_music);
            } else if (type.equalsIgnoreCase("mp4") || type.equalsIgnoreCase("3gp") || type.equalsIgnoreCase("mov")) {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_video);
            } else {
                holderView.file_icon.setBackgroundResource(R.drawable.icon_other_type);
            }

            // Set on every bind, because a recycled row would otherwise keep the previous item's
            // tick.
            holderView.file_selector.setChecked(fileInfo.isSelect);


            // A tap on the row body flips the model flag and pushes the new state to the checkbox
            // by hand.
            holderView.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileInfo.isSelect = !fileInfo.isSelect;
                    holderView.file_selector.setChecked(fileInfo.isSelect);
                    updateButtonText();
                }
            });

            // A tap on the CheckBox itself has already toggled its own checked state, so only the
            // model flag is flipped here.
            holderView.file_selector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileInfo.isSelect = !fileInfo.isSelect;
                    updateButtonText();
                }
            });

            return convertView;
        }

        /**
         * notifyDataSetChanged redraws the visible rows so their boxes follow the new flags, and
         * then the button text is recomputed.
         */
        public void setAllChecked(boolean isChecked) {
            for (FileInfo f : fileInfos) {
                f.isSelect = isChecked;
            }
            notifyDataSetChanged();
            updateButtonText();
        }

        /**
         * Returns a new list in adapter order on each call, or an empty list when nothing is
         * ticked.
         */
        public List<FileInfo> getSelectedList() {
            List<FileInfo> selected = new ArrayList<FileInfo>();
            for (FileInfo f : fileInfos) {
                if (f.isSelect)
                    selected.add(f);
            }
            return selected;
        }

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
     * Runs the scan off the UI thread and reports only through mHandler, never by touching views.
     */
    class getFileInfosThread extends Thread {
        @Override
        public void run() {
            super.run();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File path = Environment.getExternalStorageDirectory();
                // Empties the old list, then points the field at the new list returned by
                // getLargeFiles.
                fileInfos.clear();
                fileInfos = fileUtils.getLargeFiles(path);
                // Sorted with FileSizeComparator before the handler builds the adapter, so rows
                // appear in that order.
                Collections.sort(fileInfos,new FileSizeComparator());
                mHandler.sendEmptyMessage(1);
            } else {
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // animator stays null if scanning_File was never laid out, hence the check.
        if (animator != null) {
            animator.cancel();
        }
    }
}
