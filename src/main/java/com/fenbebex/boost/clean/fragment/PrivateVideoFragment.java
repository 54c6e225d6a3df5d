/*
 * Keeps videos in a private directory and shows them in a four-column grid, grouped by the folder
 * each video came from. The flow starts at onCreateView and initView, which call getPrivateList to
 * read the type-2 records on a worker thread and hand the groups to PrivateVideoAdapter. Picking
 * videos opens SelectAlbumActivity with request code 1000. Its result goes through invisibleVideo,
 * which copies each file in, records it and removes the original. Delete and restore act on
 * getSelectedList, which is built from the isSelected flags stored on the groups and files, and
 * both end by reloading through getPrivateList.
 */
package com.fenbebex.boost.clean.fragment;

import android.app.Activity;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrivateVideoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The root view is kept across onCreateView calls so the fragment's widgets and adapter
     * survive when its view is requested again.
     */
    private View          view;
    /**
     * Set by initView so that the lookups, listeners, adapter and first load run once per fragment
     * instance, even when the cached view is returned again.
     */
    private boolean       init           = false;
    private View          ll_content_layout;
    private TextView      tv_empty;
    private RecyclerView  rv_list;
    private TextView      btn_delete;
    private TextView      btn_visible;
    private CheckBox      cb_all_check;
    private ProgressDialog progressDialog;

    /**
     * Lookup from group name to group, used only inside getPrivateList while a reload runs; that
     * method synchronizes on this map.
     */
    private Map<String, PrivateFileGroup> privateFileGroupMap = new HashMap<>();

    /**
     * Created in initView. The span lookup and every button handler read it, so none of them may
     * run before initView.
     */
    private PrivateVideoAdapter privateVideoAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate only once; later calls reuse the cached view with its state.
        if (view == null) {
            view = inflater.inflate(R.layout.fragmet_private_video, container, false);
        }
        // A view may have only one parent, and returning a view that is still attached to the
        // previous container would fail when the fragment manager adds it again, so it is detached
        // first.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        if (!init){
            initView();
        }
        return view;
    }

    private void initView() {
        init = true;
        ll_content_layout = view.findViewById(R.id.ll_content_layout);
        tv_empty = (TextView)view.findViewById(R.id.tv_empty);

        rv_list = (RecyclerView)view.findViewById(R.id.rv_list);

        // Four columns per row; section headers take a full row, as the span lookup below sets.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // A header spans all 4 columns and each video takes 1. A group of 5 files
                // therefore shows a header row, a full row of 4 and a row holding 1.
                if (privateVideoAdapter.mGroupData != null && privateVideoAdapter.getItemViewType(i) == PrivateVideoAdapter.VIEW_TYPE_SECTION) {
                    return 4;
                } else {
                    return 1;
                }
            }
        });

        rv_list.setLayoutManager(gridLayoutManager);
        // Item size does not depend on adapter contents, so changes in the data do not trigger a
        // full relayout of the RecyclerView.
        rv_list.setHasFixedSize(true);
        rv_list.setNestedScrollingEnabled(false);
        privateVideoAdapter = new PrivateVideoAdapter(mContext);
        rv_list.setAdapter(privateVideoAdapter);

        view.findViewById(R.id.iv_select).setOnClickListener(this);
        btn_delete = (TextView) view.findViewById(R.id.btn_delete);
        btn_visible = (TextView) view.findViewById(R.id.btn_visible);
        cb_all_check = (CheckBox) view.findViewById(R.id.cb_all_check);

        btn_delete.setOnClickListener(this);
        btn_visible.setOnClickListener(this);
        cb_all_check.setOnClickListener(this);

        // First load; later reloads happen after each delete, hide or restore.
        getPrivateList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select:
                Intent intent = new Intent(mContext, SelectAlbumActivity.class);
                // The value 2 is the same type used for the records this fragment lists.
                // onActivityResult hides videos only when the result carries type 2 back.
                intent.putExtra("type", 2);
                // Started through the host activity with request code 1000, which onActivityResult
                // below checks before acting.
                mActivity.startActivityForResult(intent, 1000);
                break;
            case R.id.btn_delete:
                // The selection is taken when the button is pressed; the dialog callback works on
                // this list, not on the state at confirmation time.
                final List<PrivateFile> privateFiles =  privateVideoAdapter.getSelectedList();
                if (privateFiles.size() > 0) {
                    FileDeleteDialog fileDeleteDialog = new FileDeleteDialog(mContext, new FileDeleteDialog.OnButtonClickListener() {
                        @Override
                        public void onRightButtonClick() {
                            // For each file, the database record is removed first. The size is
                            // then read while the file still exists, because File.length returns 0
                            // for a missing file. The file is deleted last. The total goes to
                            // CleanHelper and into the toast.
                            long length = 0L;
                            for (PrivateFile privateFile:privateFiles){
                                PrivateAlbumDBUtils.delete(mContext, privateFile);
                                File file = new File(privateFile.nowPath);
                                length += file.length();
                                FileUtils.deleteFileByPath(privateFile.nowPath);
                            }
                            CleanHelper.addCleanRubbishSize(mContext, length);
                            ToastUtils.show(mContext, "删除完成，共释放" + FormatUtils.formatBytesInByte(length) + "空间");
                            // Reloading from the database drops the deleted records and rebuilds
                            // the sections from new objects.
                            getPrivateList();
                        }

                        @Override
                        public void onLeftButtonClick() {

                        }
                    });
                    fileDeleteDialog.show();
                } else {
                    // With nothing selected, no dialog opens and nothing is changed.
                    ToastUtils.show(mContext, "请选择要删除的文件");
                }
                break;
            case R.id.btn_visible:
                final List<PrivateFile> visibleList =  privateVideoAdapter.getSelectedList();
                if (visibleList.size() > 0) {
                    TipsDialog tipsDialog = new TipsDialog(mContext, new TipsDialog.OnButtonClickListener() {
                        @Override
                        public void onRightButtonClick() {
                            // Restoring runs only after the user confirms in the dialog.
                            visibleVideo(visibleList);
                        }

                        @Override
                        public void onLeftButtonClick() {

                        }
                    });
                    tipsDialog.setRightButtonName("确定");
                    tipsDialog.setLeftButtonName("取消");
                    tipsDialog.setMessage("是否取消隐藏已选择的视频");
                    tipsDialog.show();
                } else {
                    ToastUtils.show(mContext, "请选择要取消隐藏的文件");
                }

                break;
            case R.id.cb_all_check:
                // Applies the checkbox's new state to every group and every file at once.
                privateVideoAdapter.setAllChecked(cb_all_check.isChecked());
                break;
        }
    }

    /**
     * Rebuilds the sections from the database on a worker thread. Views are only touched inside
     * runOnUiThread. Sections keep the order in which each group name first appears in the
     * records. The map is used only to find a group by name and is cleared before and after use;
     * one reload at a time holds it.
     */
    private void getPrivateList(){
        // Database reads run off the main thread; the result is posted back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PrivateFileGroup> privateFileGroups = new ArrayList<>();
                synchronized (privateFileGroupMap) {
                    privateFileGroupMap.clear();
                    // The query asks for type 2, the type invisibleVideo writes for each video it
                    // hides.
                    List<PrivateFile> list = PrivateAlbumDBUtils.getList(mContext, 2);
                    String groupName;
                    PrivateFileGroup privateFileGroup;
                    for (PrivateFile privateFile: list){
                        groupName = privateFile.group;
                        privateFileGroup = privateFileGroupMap.get(groupName);
                        if (privateFileGroup == null) {
                            privateFileGroup = new PrivateFileGroup();
                            privateFileGroup.title = groupName;
                            privateFileGroupMap.put(groupName, privateFileGroup);
                            privateFileGroups.add(privateFileGroup);
                        }
                        privateFileGroup.files.add(privateFile);
                    }

                    privateFileGroupMap.clear();
                }

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // When there are no records, only the visibility of the two views changes;
                        // the adapter is not given an empty list.
                        if (privateFileGroups.size() > 0) {
                            privateVideoAdapter.setGroupDatas(privateFileGroups);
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
     * Does nothing for a null or empty list, so no progress dialog appears. The progressDialog
     * field is shared with visibleVideo; whichever started last owns it.
     */
    private void invisibleVideo(final List<PhotoData> list) {
        if (list != null && list.size() > 0) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("视频隐藏中...");
            progressDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PrivateFile privateFile;
                    // 判断加密被保存相册是否存在
                    if (!new File(Constants.PRIVATE_PATH).exists()){
                        new File(Constants.PRIVATE_PATH).mkdirs();
                    }
                    // 判断是否存在禁止扫描文件
                    if (!new File(Constants.PRIVATE_PATH, ".nomedia").exists()) {
                        try {
                            // If creating the marker file fails, the error is only logged and
                            // hiding continues.
                            new File(Constants.PRIVATE_PATH, ".nomedia").createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // For each video the order is: copy, record, delete the original, then rescan.
                    // If the copy throws, no record is written and the original stays where it
                    // was. The original is removed only after its record exists.
                    for (PhotoData photoData: list){
                        // For a path like /sdcard/DCIM/Camera/a.mp4, the group is "Camera", the
                        // suffix is "mp4" and the hidden copy is PRIVATE_PATH/a (a(1), a(2)... when
                        // that name is taken). The extension is kept only in the record's suffix.
                        String groupName = new File(photoData.path).getParentFile().getName();
                        String fileName = new File(photoData.path).getName();
                        // With no dot in the name, lastIndexOf gives -1, so the suffix becomes the
                        // whole name. For "clip", both suffix and name are "clip".
                        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                        String name  = fileName.lastIndexOf(".") < 0 ? fileName : fileName.substring(0, fileName.lastIndexOf("."));
                        File videoFile = new File(Constants.PRIVATE_PATH, name);
                        // A copy already hidden under this name (same name from another folder or
                        // with another suffix) is kept: the new one gets a number.
                        for (int i = 1; videoFile.exists(); i++) {
                            videoFile = new File(Constants.PRIVATE_PATH, name + "(" + i + ")");
                        }
                        try {
                            FileUtils.copyFile(new File(photoData.path), videoFile);
                            privateFile = new PrivateFile();
                            privateFile.group = groupName;
                            privateFile.oldPath = photoData.path;
                            privateFile.nowPath = videoFile.getAbsolutePath();
                            privateFile.type = 2;
                            privateFile.suffix = suffix;
                            privateFile.thumb = photoData.thumb;
                            // The thumbnail from the picker is stored with the record; nowPath has
                            // no extension, so oldPath and suffix are the only ties back to the
                            // original name.
                            PrivateAlbumDBUtils.addInfo(mContext, privateFile);
                            FileUtils.deleteFileByPath(photoData.path);
                            // The deleted original path is scanned with the type built from the
                            // suffix, such as "video/mp4", so the media store can update its entry
                            // for that path.
                            MediaScannerConnection.scanFile(mContext, new String[]{photoData.path}, new String[]{"video/" + suffix ,}, null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Runs once after every file has been tried, whether or not some failed.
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
     * Moves each hidden video back to its oldPath on a worker thread and reloads the list
     * afterwards. Does nothing for a null or empty list.
     */
    private void visibleVideo(final List<PrivateFile> list) {
        if (list != null && list.size() > 0) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("视频恢复中...");
            progressDialog.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Cleared by any failed copy, so a single failure switches the final message
                    // to the partial one.
                    boolean restored = true;
                    for (PrivateFile privateFile: list){
                        try {
                            // The hidden copy and its record are removed only after the copy back
                            // succeeds. On an IOException both stay, and the video still appears
                            // after the reload.
                            FileUtils.copyFile(new File(privateFile.nowPath), new File(privateFile.oldPath));
                            FileUtils.deleteFileByPath(privateFile.nowPath);
                            PrivateAlbumDBUtils.delete(mContext, privateFile);
                            Uri uri = Uri.fromFile(new File(privateFile.oldPath));
                            // Asks the media scanner to pick up the restored file at its original
                            // path.
                            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        } catch (IOException e) {
                            e.printStackTrace();
                            restored = false;
                        }
                    }
                    final String message = restored ? "视频已恢复到相册" : "部分视频恢复失败";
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

        // Acts only on request code 1000 from the picker, a successful result and a non-null
        // Intent. A missing "type" extra defaults to 1, so only an explicit 2 hides anything.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null){
            int type = data.getIntExtra("type", 1);
            if (type == 2){
                // The extra is cast without a check. A null list is accepted, because
                // invisibleVideo returns early for it.
                invisibleVideo((List<PhotoData>) data.getSerializableExtra("list"));
            }
        }

    }

    /**
     * Flattens the groups into a single list: each group takes one header position followed by one
     * position per file. With group A of 2 files and B of 3, position 0 is A's header, 1 and 2 are
     * A's files, 3 is B's header, 4 to 6 are B's files, and the count is 7.
     */
    private class PrivateVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type for a group header; the span lookup gives it a full row.
         */
        private static final int VIEW_TYPE_SECTION = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        /**
         * The context
         */
        private Context mContext;

        /**
         * Replaced wholesale by setGroupDatas, which stores the caller's list as it is.
         */
        private List<PrivateFileGroup> mGroupData = new ArrayList<>();

        /**
         * The number of items in the list
         */
        private int mItemCount;

        /**
         * Constructor
         *
         * @param context the context
         */
        public PrivateVideoAdapter(Context context) {
            // Kept for Glide and for inflating holders.
            mContext = context;
        }

        /**
         * Recomputes the cached count before notifying, because getItemCount only returns that
         * cached value.
         */
        public void setGroupDatas(List<PrivateFileGroup> groups) {
            mGroupData = groups;
            updateItemCount();
            notifyDataSetChanged();
        }

        /**
         * Adds one header plus the file count for each group. For groups of 2 and 3 files the
         * total is 3 + 4 = 7. Must be called whenever mGroupData or any group's files change.
         */
        private void updateItemCount() {
            int size = 0;
            for (PrivateFileGroup group : mGroupData) {
                size += group.files.size() + 1;
            }
            mItemCount = size;
        }

        public int getGroupCount() {
            return mGroupData.size();
        }

        public List<PrivateFileGroup> getGroupData() {
            return mGroupData;
        }

        /**
         * Gathers each group's getCheckList in group order into a new list, so callers can use it
         * after the adapter's data is replaced.
         */
        public List<PrivateFile> getSelectedList(){
            List<PrivateFile> list = new ArrayList<>();
            for (PrivateFileGroup group : mGroupData) {
                list.addAll(group.getCheckList());
            }
            return list;
        }

        /**
         * Sets both the group flags and every file flag, so headers and items redraw in the same
         * state.
         */
        public void setAllChecked(boolean checked){
            for (PrivateFileGroup group : mGroupData) {
                group.isSelected = checked;
                for (PrivateFile item : group.files) {
                    item.isSelected = checked;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder vh;
            switch (viewType) {
                case VIEW_TYPE_SECTION: {
                    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_photo_group, viewGroup, false);
                    vh = new SectionHolder(v);
                    break;
                }
                case VIEW_TYPE_ITEM: {
                    View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_photo, viewGroup, false);
                    vh = new ItemHolder(v);
                    break;
                }
                default: {
                    vh = null;
                }
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The holder is stored as the item view's tag on every bind.
            viewHolder.itemView.setTag(viewHolder);
            int childStartPosition,groupIndex = 0;
            PrivateFileGroup group;
            childStartPosition = 0;

            // Walks the groups to map the position. For A(2) and B(3), position 5 is not A's
            // header 0; A's children start at 1 and 5-1=4 is not under 2, so the start moves to 3.
            // It is not B's header 3; B's children start at 4 and 5-4=1 is under 3, so file 1 of B
            // is bound. The casts rely on getItemViewType giving the same answer for the position.
            for (Iterator<PrivateFileGroup> iterator = mGroupData.iterator(); iterator.hasNext(); ++groupIndex) {
                group = iterator.next();
                if (position == childStartPosition) {
                    bindSectionHolder((SectionHolder) viewHolder, groupIndex);
                    return;
                }
                ++childStartPosition;

                int childIndex = position - childStartPosition;
                int childCount = group.files.size();
                if (childIndex < childCount) {
                    bindItemHolder((ItemHolder) viewHolder, groupIndex, childIndex);
                    return;
                }
                childStartPosition += childCount;
            }
        }

        /**
         * Only sends removal and range-change notifications for the computed position; it changes
         * neither mGroupData nor the cached count.
         */
        public void removeChild(int groupPosition, int childPosition) {
            int position = getChildPositionForPosition(groupPosition, childPosition);
            if (position >= 0) {
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, getItemCount() - position);
            }
        }

        /**
         * Finds the first group whose files contain the item and notifies its removal. It then
         * removes the item from that group and drops the group when at most one file remains. The
         * cached count is recomputed at the end.
         */
        public void removeItem(PrivateFile item) {
            if (mGroupData == null || mGroupData.isEmpty()) {
                return;
            }

            int groupIndex = 0;
            int itemCount = 0;
            for (PrivateFileGroup group : mGroupData) {
                int childIndex = group.files.indexOf(item);
                int count = countGroupItem(groupIndex);
                itemCount += count;
                if (childIndex == -1) {
                    ++groupIndex;
                    continue;
                }

                int index = getChildPositionForIndex(groupIndex, childIndex);
                notifyItemRemoved(index);

                group.files.remove(childIndex);
                int position = itemCount - 1;
                count--;

                if (group.files.size() <= 1) {
                    mGroupData.remove(group);
                    notifyItemRangeRemoved(position - count, count);
                }
                break;
            }

            updateItemCount();

        }

        /**
         * Adds whole group sizes until the position falls inside one. For A(2) and B(3) the
         * running totals are 3, then 7, so position 5 gives group 1. Positions past the end give
         * -1.
         */
        public int getGroupPositionForPosition(int flatPosition) {
            int count = 0;
            int groupItemCount;
            for (int n = 0, len = mGroupData.size(); n < len; ++n) {
                groupItemCount = countGroupItem(n);
                count += groupItemCount;
                if (flatPosition < count) {
                    return n;
                }
            }
            return -1;
        }

        /**
         * Returns null for header positions and for positions past the end. For A(2) and B(3),
         * position 3 is B's header, so the child index works out to -1, while position 5 gives B's
         * file 1.
         */
        public PrivateFile getChildForPosition(int flatPosition) {
            int groupPosition = getGroupPositionForPosition(flatPosition);
            if (groupPosition == -1) {
                return null;
            }
            final int childPosition = getChildPositionForPosition(groupPosition, flatPosition);
            if (childPosition == -1) {
                return null;
            }
            return mGroupData.get(groupPosition).files.get(childPosition);
        }

        public int getChildPositionForPosition(int flatPosition) {
            return getChildPositionForPosition(getGroupPositionForPosition(flatPosition),
                    flatPosition);
        }

        /**
         * Counts positions up to the end of the group and steps back from the group's size. For
         * group 1 of A(2), B(3) and position 5: 7-5=2, and 3-2=1. At header position 3 it gives
         * 3-4=-1, which is returned as -1.
         */
        public int getChildPositionForPosition(int groupPosition, int flatPosition) {
            if (groupPosition < mGroupData.size()) {
                int countToPosition = countGroupRangeItem(0, groupPosition + 1);
                int diff = countToPosition - flatPosition;
                int position = mGroupData.get(groupPosition).files.size() - diff;
                if (position >= 0) {
                    return position;
                }
            }
            return -1;
        }

        /**
         * Inverse of the above: the flat position of the first child is the running total minus
         * the group's file count. For group 1, child 1: 7-3=4, and 4+1=5.
         */
        public int getChildPositionForIndex(int groupPosition, int childPosition) {
            if (groupPosition < mGroupData.size()) {
                int countToPosition = countGroupRangeItem(0, groupPosition + 1);
                countToPosition -= mGroupData.get(groupPosition).files.size();
                final int position = countToPosition + childPosition;
                if (position >= 0) {
                    return position;
                }
            }
            return -1;
        }

        /**
         * Looks up the item with List.indexOf, which uses equals, in each group in turn. Returns
         * the flat position from the first group that contains it, or -1.
         */
        public int getChildPositionForObject(PhotoData item) {
            if (mGroupData == null || mGroupData.isEmpty()) {
                return -1;
            }

            int groupIndex = 0;
            for (PrivateFileGroup group : mGroupData) {
                int childIndex = group.files.indexOf(item);
                if (childIndex != -1) {
                    return getChildPositionForIndex(groupIndex, childIndex);
                }
                ++groupIndex;
            }

            return -1;
        }

        /**
         * Stops at the end of mGroupData, so an overlong count is safe. For A(2) and B(3), the
         * range 0 to 2 gives 3+4=7.
         */
        public int countGroupRangeItem(int startIndex, int count) {
            int itemCount = 0;
            for (int i = startIndex, len = mGroupData.size(); i < len && i < startIndex + count; ++i) {
                itemCount += countGroupItem(i);
            }

            return itemCount;
        }

        /**
         * A group index past the end counts as 0 items.
         */
        public int countGroupItem(int group) {
            int itemCount = 0;
            if (group < mGroupData.size()) {
                itemCount += 1; // +1 for the section header
                itemCount += mGroupData.get(group).files.size();
            }
            return itemCount;
        }

        @Override
        public int getItemCount() {
            return mItemCount;
        }

        /**
         * Recomputed by walking the groups on every call, with no cached lookup.
         */
        @Override
        public int getItemViewType(int position) {
            return getItemType(position);
        }

        /**
         * The count text reads checked/total, such as "1/3". The listener is set again on each
         * bind because holders are recycled between groups.
         */
        void bindSectionHolder(SectionHolder holder, final int groupPosition) {
            final PrivateFileGroup group = mGroupData.get(groupPosition);

            holder.tv_group.setText(group.title);
            holder.cb_selected.setChecked(group.isSelected);
            holder.tv_count.setText(group.getCheckList().size() + "/" + group.files.size());

            holder.cb_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling a header forces every file in the group to match it. A full refresh
                    // is needed because the group's item views must redraw too.
                    group.isSelected = !group.isSelected;
                    for (PrivateFile file : group.files) {
                        file.isSelected = group.isSelected;
                    }
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * The listeners capture this bind's file and are replaced on each bind, so a recycled
         * holder never acts on an earlier file.
         */
        void bindItemHolder(ItemHolder holder, int groupPosition, int childPosition) {
            final PrivateFile privateFile = mGroupData.get(groupPosition).files.get(childPosition);
            // Loads from the hidden file directly. RESULT caches the transformed image, and the
            // 0.1 thumbnail shows a one-tenth-size preview while the full image loads.
            Glide.with(mContext)
                    .load(new File(privateFile.nowPath))
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .centerCrop()
                    .thumbnail(0.1f)
                    .into(holder.iv_image);

            holder.cb_selected.setChecked(privateFile.isSelected);

            holder.cb_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privateFile.isSelected = !privateFile.isSelected;
                    // A full refresh also updates the header's checked/total count for this group.
                    notifyDataSetChanged();
                }
            });


            holder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri data = Uri.fromFile(new File(privateFile.nowPath));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //7.0以上要加
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(data, "video/*");
                    startActivity(intent);
                }
            });

            // Every item in this list gets the video flag made visible.
            holder.iv_video_flag.setVisibility(View.VISIBLE);
        }

        /**
         * Returns the item type of the child at the flat position
         * <p>
         * Item types can be:
         * - VIEW_TYPE_SECTION
         * - VIEW_TYPE_ITEM
         *
         * @param flatPosition the flat position in the list
         * @return the item type of the child at the flat position
         */
        public int getItemType(int flatPosition) {
            // Same walk as onBindViewHolder. For A(2) and B(3), position 4 skips A's header 0,
            // child start 1 and end 3, then matches B's first child at 4 as an item. Groups built
            // by getPrivateList always hold at least one file. A position past the end throws.
            int position = 0;
            for (Iterator<PrivateFileGroup> iterator = mGroupData.iterator(); iterator.hasNext(); ) {
                PrivateFileGroup group = iterator.next();
                if (flatPosition == position) {
                    return VIEW_TYPE_SECTION;
                }
                ++position;

                if (flatPosition == position) {
                    return VIEW_TYPE_ITEM;
                }
                position += group.files.size();

                if (flatPosition < position) {
                    return VIEW_TYPE_ITEM;
                }
            }
            throw new IllegalStateException("Could not find item getItemType for item position " + flatPosition);
        }

        /**
         * Holds the thumbnail, the video flag, the selection box and the clickable area for one
         * file.
         */
        class ItemHolder extends RecyclerView.ViewHolder {
            public ImageView iv_image;
            public ImageView iv_video_flag;
            public CheckBox cb_selected;
            public View content_view;

            public ItemHolder(View itemView) {
                super(itemView);
                content_view = itemView.findViewById(R.id.content_view);
                iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
                cb_selected = (CheckBox) itemView.findViewById(R.id.cb_selected);
                iv_video_flag = (ImageView) itemView.findViewById(R.id.iv_video_flag);
            }
        }

        /**
         * Holds the folder name, the checked/total count and the group checkbox for one header.
         */
        class SectionHolder extends RecyclerView.ViewHolder {
            public TextView tv_group;
            public TextView tv_count;
            public CheckBox cb_selected;

            public SectionHolder(View itemView) {
                super(itemView);
                tv_group = (TextView) itemView.findViewById(R.id.tv_group);
                tv_count = (TextView) itemView.findViewById(R.id.tv_count);
                cb_selected = (CheckBox) itemView.findViewById(R.id.cb_selected);
            }
        }
    }
}
