/*
 * Lets the user pick images or videos from the device's media store and returns the picks to the
 * caller. initViewAndEvent reads the "type" extra and builds a four-column grid. It then starts a
 * background thread that queries MediaStore newest first, groups each row by the name of its
 * parent folder, and hands the group list to the adapter on the UI thread. PrivateImageAdapter
 * flattens the groups into one list in which each group is a header row followed by its photos.
 * Selection state is kept on the PhotoGroupData and PhotoData objects themselves. Pressing OK
 * gathers the checked photos and returns them with RESULT_OK.
 */
package com.fenbebex.boost.clean.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.model.PhotoData;
import com.fenbebex.boost.clean.model.PhotoGroupData;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.utils.DLog;
import com.fenbebex.boost.clean.utils.ToastUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAlbumActivity extends BaseFragmentActivity {

    private TextView btn_ok;

    private RecyclerView rv_list;

    private int type;  //1为图片,2为视频

    private PrivateImageAdapter privateImageAdapter;

    /**
     * Maps a folder name to its group while the cursor is scanned, so rows from the same folder
     * land in one group; it is cleared once the scan ends.
     */
    private Map<String, PhotoGroupData> photoGroupDataMap = new HashMap<>();

    private View ll_content_layout;

    private ProgressBar loading_progressbar;

    private TextView tv_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_album);
    }

    @Override
    public void initViewAndEvent() {

        // Falls back to 1, image mode, when the caller passes no "type" extra.
        type = getIntent().getIntExtra("type", 1);

        BannerUtils.setTitle(mActivity, type == 1 ? "选择图片" : "选择视频");

        ll_content_layout = findViewById(R.id.ll_content_layout);
        loading_progressbar = (ProgressBar) findViewById(R.id.loading_progressbar);
        tv_empty = (TextView) findViewById(R.id.tv_empty);


        btn_ok = (TextView) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getSelectedList walks every group in display order, so the returned list follows
                // the order of the groups on screen.
                List<PhotoData> selectedList = privateImageAdapter.getSelectedList();
                if (selectedList.size() == 0) {
                    ToastUtils.show(mContext, "没有选择");
                    return;
                }

                // The result carries the type back so the caller can tell images from videos; the
                // list is sent as a Serializable extra.
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("list", (Serializable) selectedList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        // Four columns: each photo cell takes one span.
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A header row takes all four spans, so every folder starts on a fresh row; for
                // example, a folder with 5 photos fills one header row, then a row of 4 and a row
                // of 1.
                if (privateImageAdapter.mGroupData != null && privateImageAdapter.getItemViewType(position) == PrivateImageAdapter.VIEW_TYPE_SECTION) {
                    return 4;
                }
                return 1;
            }
        });
        rv_list.setLayoutManager(layoutManager);

        rv_list.setHasFixedSize(true);
        rv_list.setNestedScrollingEnabled(false);

        // The span lookup above reads privateImageAdapter, which is only assigned here, but the
        // lookup runs only during layout, after the adapter is set.
        privateImageAdapter = new PrivateImageAdapter(mContext);
        rv_list.setAdapter(privateImageAdapter);


        //耗时操作
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor;
                if (type == 1) {
                    // A null projection returns all columns; sorting by DATE_MODIFIED descending
                    // puts the newest files first, which also fixes the order of groups and of
                    // photos inside each group.
                    cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC ");
                } else {
                    cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC ");
                }

                // A null cursor or one with no rows leads straight to the empty state.
                if (cursor == null || !cursor.moveToFirst()) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // View changes must happen on the UI thread, so the scan thread posts them
                    // back through runOnUiThread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading_progressbar.setVisibility(View.GONE);
                            rv_list.setVisibility(View.GONE);
                            tv_empty.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    int totalCount = cursor.getCount();
                    DLog.d(TAG, "共有视频: " + totalCount);
                    final List<PhotoGroupData> photoGroupDataList = new ArrayList<>();
                    // do-while, because moveToFirst above has already placed the cursor on the
                    // first row.
                    do {
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        long imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        long lastModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                        DLog.d(TAG, path);
                        File file = new File(path);
                        // Only the last folder name is the key, so /sdcard/DCIM/Camera/a.jpg goes
                        // to group "Camera", and two folders with the same name under different
                        // paths share one group.
                        String group = file.getParentFile().getName();

                        //不存在,添加一个组
                        PhotoGroupData photoGroupData = photoGroupDataMap.get(group);
                        if (photoGroupData == null) {
                            photoGroupData = new PhotoGroupData();
                            photoGroupData.title = group;
                            photoGroupDataMap.put(group, photoGroupData);
                            // The list keeps the order in which groups are first seen, so the
                            // folder holding the newest file comes first.
                            photoGroupDataList.add(photoGroupData);
                        }

                        PhotoData photoData = new PhotoData();
                        photoData.group = group;
                        photoData.id = imageId;
                        photoData.path = path;
                        photoData.lastModified = lastModified;
                        photoData.size = size;

                        photoGroupData.photos.add(photoData);

                    } while (cursor.moveToNext());

                    cursor.close();
                    photoGroupDataMap.clear();

                    // The finished list is final and handed over only once, inside the UI-thread
                    // runnable.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            loading_progressbar.setVisibility(View.GONE);

                            if (photoGroupDataList.size() > 0) {
                                // setGroupDatas recomputes the item count before notifying, so the
                                // grid sees a consistent size.
                                privateImageAdapter.setGroupDatas(photoGroupDataList);
                                ll_content_layout.setVisibility(View.VISIBLE);
                                tv_empty.setVisibility(View.GONE);
                            } else {
                                rv_list.setVisibility(View.GONE);
                                tv_empty.setVisibility(View.VISIBLE);
                            }

                        }
                    });

                }


            }
        }).start();


    }


    /**
     * Adapter over a flattened list: group 0's header, then its photos, then group 1's header, and
     * so on. Raw positions are mapped back to (group, child) by counting 1 + photos.size() per
     * group.
     */
    private class PrivateImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<PhotoGroupData> mGroupData = new ArrayList<>();
        private Context mContext;
        /**
         * Cached row count returned by getItemCount; it must be recomputed by updateItemCount
         * after any change to the groups or their photo lists.
         */
        private int mItemCount;
        private static final int VIEW_TYPE_SECTION = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        public PrivateImageAdapter(Context context) {
            super();
            mContext = context;
        }

        public void setGroupDatas(List<PhotoGroupData> list) {
            mGroupData = list;
            updateItemCount();
            notifyDataSetChanged();
        }

        /**
         * Each group adds one header plus its photos; groups of 3 and 2 photos give (1+3)+(1+2)=7
         * rows.
         */
        private void updateItemCount() {
            int itemCount = 0;
            for (PhotoGroupData group : mGroupData) {
                itemCount += 1 + group.photos.size();
            }
            mItemCount = itemCount;
        }

        public int getGroupCount() {
            return mGroupData.size();
        }

        public List<PhotoGroupData> getGroupData() {
            return mGroupData;
        }


        public List<PhotoData> getSelectedList() {
            List<PhotoData> list = new ArrayList<>();
            for (PhotoGroupData photoGroupData : mGroupData) {
                list.addAll(photoGroupData.getCheckList());
            }
            return list;
        }

        /**
         * Sets the group flags and every photo flag to the same value, then redraws all rows.
         */
        public void setAllChecked(boolean isChecked) {
            for (PhotoGroupData photoGroupData : mGroupData) {
                photoGroupData.isSelected = isChecked;
                for (PhotoData photoData : photoGroupData.photos) {
                    photoData.isSelected = isChecked;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // The view type comes from getItemType, so a position equal to a group start gets a
            // header layout and every other position gets a photo cell.
            switch (viewType) {
                case VIEW_TYPE_SECTION: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_photo_group,
                            parent, false);
                    viewHolder = new SectionHolder(itemView);
                    break;
                }
                case VIEW_TYPE_ITEM: {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.item_photo,
                            parent, false);
                    viewHolder = new ItemHolder(itemView);
                    break;
                }
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Stores the holder on its own view as a tag.
            holder.itemView.setTag(holder);
            int itemCount = 0;
            int groupIndex = 0;
            // Walks the groups, counting rows. With groups of 3 and 2 photos, position 5 passes
            // group 0 (header 0, children 1-3, itemCount becomes 4), then in group 1 gives
            // itemCount 5 and childIndex 0, so child 0 of group 1 is bound.
            for (PhotoGroupData group : mGroupData) {
                if (position == itemCount) {
                    // The cast holds because getItemType reports a section for exactly these
                    // positions, so the holder was created as a SectionHolder.
                    bindSectionHolder((SectionHolder) holder, groupIndex);
                    break;
                }

                itemCount++;
                int childIndex = position - itemCount;
                int children = group.photos.size();
                if (childIndex < children) {
                    bindItemHolder((ItemHolder) holder, groupIndex, childIndex);
                    break;
                }
                itemCount += children;
                groupIndex++;
            }
        }

        /**
         * Only sends change notifications; the photo lists are not changed here. Every row from
         * the removed position to the end is marked changed so that the positions shift.
         */
        public void removeChild(int groupPosition, int childPosition) {
            int position = getChildPositionForPosition(groupPosition, childPosition);
            if (position >= 0) {
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, getItemCount() - position);
            }
        }

        /**
         * Finds the first group containing the object (by indexOf, so by equals), notifies its
         * removal, and removes it from that group. If the group then holds at most one photo, the
         * group is dropped as well. The cached count is refreshed at the end.
         */
        public void removeItem(PhotoData object) {
            if (mGroupData == null || mGroupData.isEmpty()) {
                return;
            }

            int groupIndex = 0;
            int itemPosition = 0;
            for (PhotoGroupData group : mGroupData) {
                int groupItemPosition = group.photos.indexOf(object);
                // itemPosition adds the row count of each group passed, so it ends at the row just
                // past the current group.
                int groupItemCount = countGroupItem(groupIndex);
                itemPosition += groupItemCount;
                if (groupItemPosition == -1) {
                    groupIndex++;
                    continue;
                }

                int removePosition = getChildPositionForIndex(groupIndex, groupItemPosition);
                notifyItemRemoved(removePosition);
                group.photos.remove(groupItemPosition);
                itemPosition--;
                groupItemCount--;
                if (group.photos.size() <= 1) {   //剩余文件不超过一个时,删除group
                    mGroupData.remove(group);
                    notifyItemRangeRemoved(itemPosition - groupItemCount, groupItemCount);
                }
                break;
            }

            updateItemCount();
        }


        /**
         * Returns the group whose rows contain the position, by adding row counts. With groups of
         * 3 and 2 photos, position 4 fails the 4-row total of group 0 but fits the running total
         * of 7, so the result is 1; positions past the end give -1.
         */
        public int getGroupPositionForPosition(int position) {
            int itemCount = 0;
            int itemTemp = 0;
            int groupSize = mGroupData.size();
            for (int groupPosition = 0; groupPosition < groupSize; groupPosition++) {
                itemTemp = countGroupItem(groupPosition);
                itemCount += itemTemp;
                if (position < itemCount) {
                    return groupPosition;
                }
            }
            return -1;
        }

        /**
         * Returns null when the position is past the end or falls on a header.
         */
        public PhotoData getChildForPosition(int position) {
            int groupPosition = getGroupPositionForPosition(position);
            if (groupPosition == -1) return null;
            int childPos = getChildPositionForPosition(groupPosition, position);
            if (childPos == -1) return null;
            return mGroupData.get(groupPosition).photos.get(childPos);
        }

        public int getChildPositionForPosition(int position) {
            int groupPosition = getGroupPositionForPosition(position);
            return getChildPositionForPosition(groupPosition, position);
        }

        /**
         * The child index is the group's photo count minus the rows left from the position to the
         * end of the group. For groups of 3 and 2 photos, position 5 gives 2-(7-5)=0, while header
         * position 4 gives 2-(7-4)=-1 and so returns -1.
         */
        public int getChildPositionForPosition(int groupPosition, int position) {
            if (groupPosition < mGroupData.size()) {
                int countSectionItem = countGroupRangeItem(0,
                        groupPosition + 1);
                int childPosition = mGroupData.get(groupPosition).photos.size()
                        - (countSectionItem - position);
                if (childPosition >= 0) {
                    return childPosition;
                }
            }
            return -1;
        }

        /**
         * Inverse of the mapping above: position = rows through this group - photos.size() +
         * childIndex; child 1 of group 1 in the 3/2 example is 7-2+1=6.
         */
        public int getChildPositionForIndex(int groupPosition, int childIndex) {
            if (groupPosition < mGroupData.size()) {
                int countSectionItem = countGroupRangeItem(0,
                        groupPosition + 1);
                int position = countSectionItem
                        - mGroupData.get(groupPosition).photos.size() + childIndex;
                if (position >= 0) {
                    return position;
                }
            }
            return -1;
        }

        /**
         * Raw position of the first group entry equal to the object, or -1 when no group holds it.
         */
        public int getChildPositionForObject(PhotoData object) {
            if (mGroupData == null || mGroupData.isEmpty()) {
                return -1;
            }

            int groupIndex = 0;
            for (PhotoGroupData group : mGroupData) {
                int groupItemPosition = group.photos.indexOf(object);
                if (groupItemPosition != -1) {
                    return getChildPositionForIndex(groupIndex, groupItemPosition);
                }
                groupIndex++;
            }
            return -1;
        }

        /**
         * Count the raw items (section headers and their children) of a range of groups.
         *
         * @param start first group index
         * @param end   number of groups to count from start
         * @return the number of raw items in the range
         */
        public int countGroupRangeItem(int start, int end) {
            int groupCount = 0;
            int groupSize = mGroupData.size();
            // Stops at the last group, so an end reaching past the list is clipped.
            // countGroupRangeItem(0, 2) on groups of 3 and 2 photos gives 4+3=7.
            for (int index = start; index < groupSize && index < start + end; index++) {
                groupCount += countGroupItem(index);
            }
            return groupCount;
        }

        /**
         * An index at or past the group count counts as 0 rows.
         */
        public int countGroupItem(int index) {
            int count = 0;
            if (index < mGroupData.size()) {
                count += 1 + mGroupData.get(index).photos.size();
            }
            return count;
        }

        @Override
        public int getItemCount() {
            return mItemCount;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemType(position);
        }

        //更新组状态
        void bindSectionHolder(SectionHolder holder, int position) {
            // Here position is a group index, not a raw list position.
            final PhotoGroupData groupData = mGroupData.get(position);
            holder.tv_group.setText(groupData.title);
            holder.cb_selected.setChecked(groupData.isSelected);
            // Shows checked photos out of total, such as "2/5".
            holder.tv_count.setText(groupData.getCheckList().size() + "/" + groupData.photos.size());

            holder.cb_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the group flag and copies it to every photo, then redraws everything
                    // so the photo checkboxes and this count update.
                    groupData.isSelected = !groupData.isSelected;
                    for (PhotoData photoData : groupData.photos) {
                        photoData.isSelected = groupData.isSelected;
                    }
                    PrivateImageAdapter.this.notifyDataSetChanged();
                }
            });

        }

        void bindItemHolder(ItemHolder holder, int groupPosition,
                            int childPosition) {
            // The holder is an ItemHolder because getItemType gives the item type for every
            // non-header position inside a group.
            final PhotoData photoFile = mGroupData.get(groupPosition).photos
                    .get(childPosition);
            // Glide decodes the file, caches the transformed result on disk, center-crops it to
            // the cell, and shows a 10%-size thumbnail while the full image loads.
            Glide.with(mContext).load(new File(photoFile.path)).diskCacheStrategy(DiskCacheStrategy.RESULT).centerCrop().thumbnail(0.1f).into(holder.iv_image);
            holder.cb_selected.setChecked(photoFile.isSelected);

            holder.cb_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling one photo leaves its group's isSelected flag unchanged; the full
                    // refresh updates the header's checked count.
                    photoFile.isSelected = !photoFile.isSelected;
                    PrivateImageAdapter.this.notifyDataSetChanged();

                }
            });

            holder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The viewer gets a plain file Uri built from the stored path.
                    Uri uri = Uri.fromFile(new File(photoFile.path));
                    //兼容性处理
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From API 24 on, read permission on the Uri is granted to the app that
                        // opens it.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, type == 2 ? "video/*" : "image/*");
                    startActivity(intent);

                }
            });

            // The flag view is set in both branches because recycled cells may carry the other
            // state.
            if (type == 2) {
                holder.iv_video_flag.setVisibility(View.VISIBLE);
            } else {
                holder.iv_video_flag.setVisibility(View.GONE);
            }

        }


        /**
         * @param rawPosition the raw position include sections and expanded view
         *                    items.
         * @return the item type of this position.
         */
        public int getItemType(int rawPosition) {
            // Walks group starts: a position equal to a group start is a header, the next position
            // is always an item, and anything before the next start is an item. For groups of 3
            // and 2 photos, the starts are 0 and 4.
            int sectionStart = 0;
            for (PhotoGroupData group : mGroupData) {
                if (rawPosition == sectionStart) {
                    return VIEW_TYPE_SECTION;
                } else if (rawPosition == sectionStart + 1) {
                    return VIEW_TYPE_ITEM;
                }

                sectionStart += 1 + group.photos.size();

                if (rawPosition < sectionStart) {
                    return VIEW_TYPE_ITEM;
                }
            }
            // Reached only for a position at or past the total row count.
            throw new IllegalStateException(
                    "Could not find item getItemType for item position "
                            + rawPosition);
        }

        class SectionHolder extends RecyclerView.ViewHolder {
            public TextView tv_group;
            public CheckBox cb_selected;

            public TextView tv_count;


            public SectionHolder(View itemView) {
                super(itemView);
                tv_group = (TextView) itemView.findViewById(R.id.tv_group);
                tv_count = (TextView) itemView.findViewById(R.id.tv_count);
                cb_selected = (CheckBox) itemView.findViewById(R.id.cb_selected);

            }
        }

        class ItemHolder extends RecyclerView.ViewHolder {

            public ImageView iv_image;
            public ImageView iv_video_flag;
            public CheckBox cb_selected;
            public View content_view;


            public ItemHolder(View itemView) {
                super(itemView);

                content_view = itemView.findViewById(R.id.content_view);
                iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
                iv_video_flag = (ImageView) itemView.findViewById(R.id.iv_video_flag);
                cb_selected = (CheckBox) itemView.findViewById(R.id.cb_selected);
            }
        }

    }


}
