/*
 * Shows the images moved into the private folder as a grid, grouped by the name of the folder each
 * came from, and lets the user hide more, delete selected ones or restore them. Picking images
 * goes through SelectAlbumActivity, and onActivityResult hands the picked list to invisibleImage.
 * That method copies each file into the private folder, records it in the private album database
 * and removes the original. Delete and restore start from the buttons and act on the adapter's
 * selected files. Hiding, deleting and restoring all end by calling getPrivateList, which rebuilds
 * the groups on a worker thread and passes them to the adapter on the UI thread. Selection lives
 * in the group and file objects, and each reload builds new group objects.
 */
package com.fenbebex.boost.clean.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.SelectAlbumActivity;
import com.fenbebex.boost.clean.base.BaseFragment;
import com.fenbebex.boost.clean.dialog.FileDeleteDialog;
import com.fenbebex.boost.clean.dialog.TipsDialog;
import com.fenbebex.boost.clean.doc.PrivateAlbumDBUtils;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.model.PhotoData;
import com.fenbebex.boost.clean.model.PrivateFile;
import com.fenbebex.boost.clean.model.PrivateFileGroup;
import com.fenbebex.boost.clean.utils.Constants;
import com.fenbebex.boost.clean.utils.FileUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;
import com.fenbebex.boost.clean.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles the select, check-all, delete and restore clicks itself through onClick, with one
 * listener for all four views.
 */
public class PrivateImageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Root view kept across onCreateView calls, so the fragment inflates its layout once and hands
     * back the same view each time.
     */
    private View view;
    private TextView tv_empty;
    private View ll_content_layout;
    private TextView btn_delete;
    private TextView btn_visible;
    private CheckBox cb_all_check;
    private RecyclerView rv_list;
    private PrivateImageAdapter privateImageAdapter;
    /**
     * Set by initView, so the views, adapter and first load are set up only once per fragment
     * instance even when onCreateView runs again.
     */
    private boolean init = false;
    /**
     * Shared by invisibleImage and visibleImage: each assigns a new dialog here, and its worker
     * dismisses this field on the UI thread when it finishes.
     */
    private ProgressDialog progressDialog;
    /**
     * Scratch lookup from group name to group, used only inside getPrivateList; it is also the
     * lock that keeps two overlapping reloads from filling it at the same time.
     */
    private Map<String, PrivateFileGroup> privateFileGroupMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragmet_private_image, container, false);
        }
        // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Later calls return the cached view with its adapter and listeners intact; reloads after
        // that come only from the hide, delete and restore paths.
        if (!init) {
            initView();
        }
        return view;
    }

    private void initView() {
        init = true;
        ll_content_layout = view.findViewById(R.id.ll_content_layout);
        tv_empty = view.findViewById(R.id.tv_empty);
        rv_list = view.findViewById(R.id.rv_list);
        // Four columns: the span lookup gives each group header all 4 spans, so every group starts
        // on a new row, while each image takes one cell.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // getItemViewType walks the groups on each call, so every span lookup costs time
                // in proportion to the number of groups.
                if (privateImageAdapter.mGroupData != null && privateImageAdapter.getItemViewType(position) == PrivateImageAdapter.VIEW_TYPE_SECTION) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });
        rv_list.setLayoutManager(layoutManager);
        rv_list.setHasFixedSize(true);
        rv_list.setNestedScrollingEnabled(false);
        privateImageAdapter = new PrivateImageAdapter(mContext);
        rv_list.setAdapter(privateImageAdapter);

        view.findViewById(R.id.iv_select).setOnClickListener(this);
        btn_delete = view.findViewById(R.id.btn_delete);
        btn_visible = view.findViewById(R.id.btn_visible);
        cb_all_check = view.findViewById(R.id.cb_all_check);
        btn_delete.setOnClickListener(this);
        btn_visible.setOnClickListener(this);
        cb_all_check.setOnClickListener(this);
        // First load of the hidden images, run once together with the rest of the view setup.
        getPrivateList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select:
                Intent intent = new Intent(mContext, SelectAlbumActivity.class);
                intent.putExtra("type", 1);
                // Started on the host activity with request code 1000 and type 1; onActivityResult
                // below acts only on that request code and reads the picked photos from the "list"
                // extra.
                mActivity.startActivityForResult(intent, 1000);
                break;
            case R.id.cb_all_check:
                // Applies the box's new state to every group and every file, then the adapter
                // redraws all rows.
                privateImageAdapter.setAllChecked(cb_all_check.isChecked());
                break;
            case R.id.btn_delete:
                // getSelectedList builds a new list, so the files captured by the dialog callback
                // are the ones selected now, even if the selection changes before the user
                // confirms.
                List<PrivateFile> privateFiles = privateImageAdapter.getSelectedList();
                if (privateFiles.size() > 0) {
                    FileDeleteDialog fileDeleteDialog = new FileDeleteDialog(mContext, new FileDeleteDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                        }

                        @Override
                        public void onRightButtonClick() {
                            long cleanSize = 0;
                            for (PrivateFile privateFile : privateFiles) {
                                PrivateAlbumDBUtils.delete(mContext, privateFile);
                                // The size is read before the file is deleted, because File.length
                                // returns 0 for a file that no longer exists; swapping these two
                                // calls would report 0 bytes freed.
                                cleanSize += new File(privateFile.nowPath).length();
                                FileUtils.deleteFileByPath(privateFile.nowPath);
                            }
                            // The summed bytes of all deleted files are added to the cleaning
                            // total once, after the loop, and the toast reports the same number.
                            CleanHelper.addCleanRubbishSize(mContext, cleanSize);
                            ToastUtils.show(mContext, "删除完成，共释放" + FormatUtils.formatBytesInByte(cleanSize) + "空间");
                            // Reloads from the database, so the deleted records drop out of the
                            // grid and its selection.
                            getPrivateList();
                        }
                    });
                    fileDeleteDialog.show();
                } else {
                    ToastUtils.show(mContext, "请选择要删除的文件");
                }
                break;
            case R.id.btn_visible:
                // Same snapshot as for delete: the dialog callback restores exactly the files
                // selected when the button was pressed.
                List<PrivateFile> selectedList = privateImageAdapter.getSelectedList();
                if (selectedList.size() > 0) {
                    TipsDialog tipsDialog = new TipsDialog(mContext, new TipsDialog.OnButtonClickListener() {
                        @Override
                        public void onLeftButtonClick() {

                        }

                        @Override
                        public void onRightButtonClick() {
                            visibleImage(selectedList);
                        }
                    });
                    tipsDialog.setRightButtonName("确定");
                    tipsDialog.setLeftButtonName("取消");
                    tipsDialog.setMessage("是否取消隐藏已选择的照片");
                    tipsDialog.show();
                } else {
                    ToastUtils.show(mContext, "请选择要取消隐藏的文件");
                }
                break;
        }
    }


    /**
     * Reads the private album records on a worker thread and builds one group per distinct group
     * value, in order of first appearance. The map only speeds up lookup while building and is
     * emptied afterwards; one reload at a time holds it. Views are touched only inside runOnUiThread.
     */
    private void getPrivateList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PrivateFileGroup> privateFileGroups = new ArrayList<>();
                synchronized (privateFileGroupMap) {
                    privateFileGroupMap.clear();
                    // Type 1 is the value invisibleImage stores on each record it writes, so only
                    // the hidden images are read here.
                    List<PrivateFile> list = PrivateAlbumDBUtils.getList(mContext, 1);
                    for (PrivateFile privateFile : list) {
                        String key = privateFile.group;
                        PrivateFileGroup group = privateFileGroupMap.get(key);
                        if (group == null) {
                            group = new PrivateFileGroup();
                            group.title = key;
                            privateFileGroupMap.put(key, group);
                            privateFileGroups.add(group);
                        }
                        group.files.add(privateFile);
                    }
                    // Cleared again so the map keeps no group objects between reloads; the new
                    // groups live only in privateFileGroups.
                    privateFileGroupMap.clear();
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With no groups, the adapter keeps its previous data and only the grid is
                        // swapped for the empty text.
                        if (privateFileGroups.size() > 0) {
                            privateImageAdapter.setGroupDatas(privateFileGroups);
                            ll_content_layout.setVisibility(View.VISIBLE);
                            tv_empty.setVisibility(View.GONE);
                        } else {
                            ll_content_layout.setVisibility(View.GONE);
                            tv_empty.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * Hides the picked photos on a worker thread while a progress dialog stays up. Each photo is
     * copied into the private folder, recorded, then deleted from its old place. A null or empty
     * list does nothing and shows no dialog.
     */
    private void invisibleImage(final List<PhotoData> list) {
        if (list != null && list.size() > 0) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("照片隐藏中...");
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The private folder is created on first use, together with any missing parent
                    // folders.
                    if (!new File(Constants.PRIVATE_PATH).exists()) {
                        new File(Constants.PRIVATE_PATH).mkdirs();
                    }
                    // A .nomedia file tells the Android media scanner to skip the folder, which
                    // keeps the hidden copies out of galleries. Failing to create it is only
                    // logged, and hiding goes on.
                    if (!new File(Constants.PRIVATE_PATH, ".nomedia").exists()) {
                        try {
                            new File(Constants.PRIVATE_PATH, ".nomedia").createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    for (PhotoData photoData : list) {
                        // For "/DCIM/Camera/a.b.jpg" the group is "Camera", the suffix is "jpg"
                        // and the private file is named "a.b" ("a.b(1)"... when that name is taken).
                        // The copy has no extension; the suffix is kept only in the database record.
                        String group = new File(photoData.path).getParentFile().getName();
                        // With no dot in the name, lastIndexOf gives -1, so the suffix is the
                        // whole name: "IMG" gives suffix "IMG" and newName "IMG".
                        String suffix = new File(photoData.path).getName().substring(new File(photoData.path).getName().lastIndexOf(".") + 1);
                        String name = new File(photoData.path).getName();
                        String newName = name.lastIndexOf(".") < 0 ? name : name.substring(0, name.lastIndexOf("."));
                        File privateFile = new File(Constants.PRIVATE_PATH, newName);
                        // A copy already hidden under this name (same name from another folder or
                        // with another suffix) is kept: the new one gets a number.
                        for (int i = 1; privateFile.exists(); i++) {
                            privateFile = new File(Constants.PRIVATE_PATH, newName + "(" + i + ")");
                        }
                        try {
                            // The copy must succeed first: if copyFile throws, the record and the
                            // delete are skipped, so the original stays where it was and no record
                            // points at a missing copy.
                            FileUtils.copyFile(new File(photoData.path), privateFile);
                            PrivateFile data = new PrivateFile();
                            data.group = group;
                            data.oldPath = photoData.path;
                            data.nowPath = privateFile.getAbsolutePath();
                            data.type = 1;
                            data.suffix = suffix;
                            // The record is written before the original is deleted; it keeps the
                            // old path that visibleImage later copies back to.
                            PrivateAlbumDBUtils.addInfo(mContext, data);
                            FileUtils.deleteFileByPath(photoData.path);
                            // The now-missing old path is scanned so the media store updates its
                            // entry for the removed original; the MIME list covers the usual photo
                            // types.
                            MediaScannerConnection.scanFile(mContext, new String[]{photoData.path}, new String[]{"image/jpeg", "image/png", "image/jpg"}, null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after every photo has been tried, failed ones included; getPrivateList
                    // then reloads the grid with the newly hidden images.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            getPrivateList();
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Copies each hidden file back to its old path, then deletes the private copy and its record.
     * A failed copy leaves both the private file and its record in place, and the toast tells
     * that some were not restored.
     */
    private void visibleImage(final List<PrivateFile> list) {
        if (list != null && list.size() > 0) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("照片恢复中...");
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean restored = true;
                    for (PrivateFile privateFile : list) {
                        try {
                            // If copyFile throws, only this file's delete and record removal are
                            // skipped; the loop goes on with the rest of the list.
                            FileUtils.copyFile(new File(privateFile.nowPath), new File(privateFile.oldPath));
                            FileUtils.deleteFileByPath(privateFile.nowPath);
                            PrivateAlbumDBUtils.delete(mContext, privateFile);
                            Uri uri = Uri.fromFile(new File(privateFile.oldPath));
                            // The scan broadcast for the restored path lets gallery apps list the
                            // photo again at its old location.
                            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        } catch (IOException e) {
                            e.printStackTrace();
                            restored = false;
                        }
                    }
                    // One failure anywhere in the list is enough to show the partial-failure
                    // message instead of the success one.
                    final String message = restored ? "照片已恢复到相册" : "部分照片恢复失败";
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(mContext, message);
                            progressDialog.dismiss();
                            getPrivateList();
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request 1000 from the select button, with an OK result and non-null data.
        if (requestCode == 1000 && resultCode == mActivity.RESULT_OK && data != null) {
            // A missing type extra counts as 1, the image type, which is the only type handled
            // here.
            int type = data.getIntExtra("type", 1);
            if (type == 1) {
                // The picked list comes as a Serializable extra and is cast unchecked;
                // invisibleImage does nothing with a null or empty list.
                invisibleImage((List<PhotoData>) data.getSerializableExtra("list"));
            }
        }
    }

    /**
     * Flattens the groups into one list of rows, where each group adds a header row followed by
     * one row per file. For groups of 2 and 3 files, position 0 is the first header and 1 and 2
     * are its files. Position 3 is the second header and 4 to 6 are its files, 7 rows in all.
     */
    private class PrivateImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Type for views that are pinned to the top of the RecyclerView.
         */
        private static final int VIEW_TYPE_SECTION = 0;
        /**
         * Type for regular views.
         */
        private static final int VIEW_TYPE_ITEM = 1;
        /**
         * Cached group data.
         */
        private List<PrivateFileGroup> mGroupData = new ArrayList<>();
        /**
         * Cached group data count.
         */
        private int mItemCount;

        private Context mContext;

        public PrivateImageAdapter(Context context) {
            mContext = context;
        }

        /**
         * Set group data, computing the total item count and notifying the adapter of the change in
         * the data set.
         *
         * @param groupData new group data
         */
        public void setGroupDatas(List<PrivateFileGroup> groupData) {
            // The list is assigned, not copied, so the selection flags the holders change are the
            // ones getSelectedList later reads.
            this.mGroupData = groupData;
            updateItemCount();
            notifyDataSetChanged();
        }

        /**
         * Sums one header plus the file count per group, so groups of 2 and 3 give 7. getItemCount
         * returns only this cached value, so it has to be recomputed whenever groups or their
         * files change.
         */
        private void updateItemCount() {
            int itemCount = 0;
            for (PrivateFileGroup group : mGroupData) {
                // add one for the header item
                itemCount += group.files.size() + 1;
            }
            mItemCount = itemCount;
        }

        public int getGroupCount() {
            return mGroupData.size();
        }

        public List<PrivateFileGroup> getGroupData() {
            return mGroupData;
        }

        /**
         * Collects what each group's getCheckList returns, in group order, into a new list that
         * callers can keep while the adapter's data changes.
         */
        public List<PrivateFile> getSelectedList() {
            List<PrivateFile> files = new ArrayList<>();
            for (PrivateFileGroup group : mGroupData) {
                files.addAll(group.getCheckList());
            }
            return files;
        }

        /**
         * Sets the flag on every group and file, then redraws all rows so headers, counts and
         * checkboxes match.
         */
        public void setAllChecked(boolean selected) {
            for (PrivateFileGroup group : mGroupData) {
                group.isSelected = selected;
                for (PrivateFile privateFile : group.files) {
                    privateFile.isSelected = selected;
                }
            }
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
            RecyclerView.ViewHolder vh = null;

            switch (viewType) {
                case VIEW_TYPE_SECTION: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_group, parent, false);
                    vh = new SectionHolder(v);
                    break;
                }
                case VIEW_TYPE_ITEM: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
                    vh = new ItemHolder(v);
                    break;
                }
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            vh.itemView.setTag(vh);
            // Same walk as getItemType. For groups of 2 and 3 and position 4, group 0 moves the
            // counter to 1 and then to 3. Group 1 moves it to 4, and 4 < 3 + 4, so file 0 of group
            // 1 is bound.
            int itemCounter = 0;
            int groupIndex = 0;

            for (PrivateFileGroup group : mGroupData) {
                // check to see whether the requested position is a header or a grid item.
                // then bind as necessary.
                if (position == itemCounter) {
                    bindSectionHolder((SectionHolder) vh, groupIndex);
                    break;
                } else {
                    itemCounter++;
                }

                final int groupItemCount = group.files.size() + itemCounter;
                if (position < groupItemCount) {
                    final int subPosition = position - itemCounter;
                    bindItemHolder((ItemHolder) vh, groupIndex, subPosition);
                    break;
                } else {
                    itemCounter = groupItemCount;
                }
                groupIndex++;
            }
        }

        public void removeChild(int groupPosition, int childPosition) {
            int position = getChildPositionForPosition(groupPosition, childPosition);

            if (position >= 0) {
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, getItemCount() - position);
            }
        }

        public void removeItem(PrivateFile file) {
            if (mGroupData == null || mGroupData.isEmpty()) {
                return;
            }

            int groupPosition = 0;
            int position = 0;
            for (PrivateFileGroup group : mGroupData) {
                int childIndex = group.files.indexOf(file);
                final int size = countGroupItem(groupPosition);
                // update item position every time.
                position += size;
                if (childIndex == -1) {
                    groupPosition++;
                    continue;
                }

                notifyItemRemoved(getChildPositionForIndex(groupPosition, childIndex));
                // remove the child from its group.
                group.files.remove(childIndex);
                int notifyPosition = position - 1;
                int notifyCount = size - 1;

                if (group.files.size() <= 1) {
                    // at most one child left, remove the group as well.
                    mGroupData.remove(group);
                    // get corresponding header position.
                    notifyPosition -= notifyCount;
                    notifyItemRangeRemoved(notifyPosition, notifyCount);
                }
                break;
            }
            updateItemCount();
        }

        /**
         * Adds up each group's header plus files until the running total passes position. For
         * groups of 2 and 3 the totals are 3 and 7, so position 4 gives group 1 and any position
         * of 7 or more gives -1.
         */
        public int getGroupPositionForPosition(int position) {
            final int groupCount = mGroupData.size();

            int groupItemCount = 0;
            for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                groupItemCount += countGroupItem(groupIndex);
                // check if the position is in range of the current group.
                if (position < groupItemCount) {
                    return groupIndex;
                }
            }
            return -1;
        }

        /**
         * Gives null for a row past the end and for a header row, since the child index works out
         * negative there.
         */
        public PrivateFile getChildForPosition(int position) {
            final int groupPosition = getGroupPositionForPosition(position);
            if (groupPosition == -1) {
                return null;
            }

            final int childPosition = getChildPositionForPosition(groupPosition, position);
            if (childPosition == -1) {
                return null;
            }

            return mGroupData.get(groupPosition).files.get(childPosition);
        }

        /**
         * Get child position for requested position.
         *
         * @param position item position, take group header into consideration
         * @return child position
         */
        public int getChildPositionForPosition(int position) {
            return getChildPositionForPosition(getGroupPositionForPosition(position), position);
        }

        /**
         * own is the row count up to and including this group, so own - position is how many rows
         * of the group remain from position on. For position 4 in group 1 of groups 2 and 3, own
         * is 7 and the index is 3 - 3 = 0; the header at position 3 gives -1.
         */
        public int getChildPositionForPosition(int groupPosition, int position) {
            if (groupPosition < mGroupData.size()) {
                // get index by counting the total group item size, and subtract header count and child amount of the current group.
                int own = countGroupRangeItem(0, groupPosition + 1);
                int index = mGroupData.get(groupPosition).files.size() - (own - position);
                if (index >= 0) {
                    return index;
                }
            }

            return -1;
        }

        /**
         * The reverse of the method above: rows through this group minus its files gives the first
         * file's row, so file 0 of group 1 is at 7 - 3 + 0 = 4.
         */
        public int getChildPositionForIndex(int groupPosition, int childIndex) {
            if (groupPosition < mGroupData.size()) {
                // get index by counting the total group item size, and subtract header count and child amount of the current group.
                int index = countGroupRangeItem(0, groupPosition + 1) - mGroupData.get(groupPosition).files.size() + childIndex;
                if (index >= 0) {
                    return index;
                }
            }

            return -1;
        }

        public int getChildPositionForObject(PhotoData photoData) {
            if (mGroupData == null || mGroupData.isEmpty()) {
                return -1;
            }

            int groupIndex = 0;
            for (PrivateFileGroup group : mGroupData) {
                int photoIndex = group.files.indexOf(photoData);
                if (photoIndex != -1) {
                    return getChildPositionForIndex(groupIndex, photoIndex);
                }
                groupIndex++;
            }
            return -1;
        }

        /**
         * Count group header blocks and group item amount of the groups in [startGroup, startGroup + range).
         *
         * @param startGroup start group position.
         * @return total group header and item counts.
         */
        public int countGroupRangeItem(int startGroup, int range) {
            int totalItemCount = 0;
            final int groupCount = mGroupData.size();
            // Groups past the end are not counted, so a range that runs over stops at the last
            // group, and a start past the end gives 0.
            for (int index = startGroup; index < groupCount; index++) {
                if (index < (startGroup + range)) {
                    totalItemCount += countGroupItem(index);
                } else {
                    break;
                }
            }
            return totalItemCount;
        }

        /**
         * Count the group item and header count for the group.
         *
         * @param groupPosition the group position.
         * @return group item and header count.
         */
        public int countGroupItem(int groupPosition) {
            int itemCount = 0;
            // A group index past the end counts as 0 rows instead of failing.
            if (groupPosition < mGroupData.size()) {
                // start with one for including one section view.
                itemCount += 1;

                final PrivateFileGroup group = mGroupData.get(groupPosition);
                itemCount += group.files.size();
            }

            return itemCount;
        }

        @Override
        public int getItemCount() {
            // Returns the value cached by updateItemCount instead of counting the groups again on
            // each call.
            return mItemCount;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemType(position);
        }

        /**
         * The header shows the folder name and the checked count over the total, for example
         * "2/5".
         */
        void bindSectionHolder(SectionHolder holder, final int groupId) {
            final PrivateFileGroup groupData = mGroupData.get(groupId);
            holder.tv_group.setText(groupData.title);
            holder.cb_selected.setChecked(groupData.isSelected);
            holder.tv_count.setText(groupData.getCheckList().size() + "/" + groupData.files.size());
            // The listener is set again on each bind because a recycled holder may have shown
            // another group; the final groupData ties this click to this group.
            holder.cb_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupData.isSelected = !groupData.isSelected;
                    for (PrivateFile file : groupData.files) {
                        file.isSelected = groupData.isSelected;
                    }
                    // Redraws every row, so the file checkboxes and the count follow the group's
                    // new state.
                    notifyDataSetChanged();
                }
            });
        }

        void bindItemHolder(ItemHolder holder, final int groupId, final int childPosition) {
            final PrivateFile privateFile = mGroupData.get(groupId).files.get(childPosition);
            // The private copy has no extension, so Glide loads it straight from the file;
            // thumbnail(0.1f) first shows a version at a tenth of the size.
            Glide.with(mContext).load(new File(privateFile.nowPath)).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().thumbnail(0.1f).into(holder.iv_image);
            holder.cb_selected.setChecked(privateFile.isSelected);
            holder.cb_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privateFile.isSelected = !privateFile.isSelected;
                    // Redraws all rows so that this group's header count follows the change.
                    notifyDataSetChanged();
                }
            });
            holder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(new File(privateFile.nowPath));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, "image/*");
                    // Resolves to the fragment's own startActivity, since this listener sits
                    // inside the fragment's inner adapter.
                    startActivity(intent);
                }
            });
        }

        /**
         * Get the type of the item at the requested position.
         *
         * @param position requested position
         * @return header or item
         */
        public int getItemType(int position) {
            // A row is a header when position hits the group's first row, and an item while
            // position falls within the group's files. Past the last row it throws, so
            // getItemCount must never run ahead of the groups.
            int itemCounter = 0;

            for (PrivateFileGroup group : mGroupData) {
                // check to see whether the requested position is a header or a grid item.
                // then bind as necessary.
                if (position == itemCounter) {
                    return VIEW_TYPE_SECTION;
                } else {
                    itemCounter++;
                }

                if (position == itemCounter) {
                    return VIEW_TYPE_ITEM;
                }

                itemCounter += group.files.size();

                if (position < itemCounter) {
                    return VIEW_TYPE_ITEM;
                }
            }

            throw new IllegalStateException(
                    "Could not find item getItemType for item position " + position);
        }

        /**
         * Views of one group header row, looked up once when the holder is created and reused on
         * each bind.
         */
        class SectionHolder extends RecyclerView.ViewHolder {
            public TextView tv_group;
            public TextView tv_count;
            public CheckBox cb_selected;

            public SectionHolder(View view) {
                super(view);
                this.tv_group = (TextView) view.findViewById(R.id.tv_group);
                this.tv_count = (TextView) view.findViewById(R.id.tv_count);
                this.cb_selected = (CheckBox) view.findViewById(R.id.cb_selected);
            }
        }

        /**
         * Views of one image cell: content_view takes the click that opens the image and
         * cb_selected takes the selection toggle.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            public View content_view;
            public ImageView iv_image;
            public CheckBox cb_selected;

            public ItemHolder(View view) {
                super(view);
                this.content_view = view.findViewById(R.id.content_view);
                this.iv_image = (ImageView) view.findViewById(R.id.iv_image);
                this.cb_selected = (CheckBox) view.findViewById(R.id.cb_selected);
            }

        }
    }
}
