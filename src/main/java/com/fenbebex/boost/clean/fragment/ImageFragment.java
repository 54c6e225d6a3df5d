/*
 * Shows the images of one age bucket as a three-column grid of thumbnails that can be checked, and
 * reports the checked total on a delete label supplied from outside. The view is kept across
 * onCreateView calls and loaded only once. A background thread takes the list stored in DataHelper
 * under the title argument, keeps the files whose age fits the bucket chosen by the index
 * argument, sorts them with FileSizeComparator and hands them to the adapter on the UI thread.
 * Tapping a tile opens the image in another app, while the checkbox toggles FileInfo.isSelect,
 * which the fragment reads for size, selection and removal.
 */
package com.fenbebex.boost.clean.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragment;
import com.fenbebex.boost.clean.comparator.FileSizeComparator;
import com.fenbebex.boost.clean.helper.DataHelper;
import com.fenbebex.boost.clean.model.FileInfo;
import com.fenbebex.boost.clean.utils.DLog;
import com.fenbebex.boost.clean.utils.FormatUtils;
import com.fenbebex.boost.clean.utils.GlideRoundTransform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageFragment extends BaseFragment {

    /**
     * Inflated once and reused, so the grid and its loaded rows carry over when onCreateView runs
     * again.
     */
    private View view;
    private RecyclerView rv_image;
    private FileInfoAdapter fileInfoAdapter;

    private String title;
    /**
     * Bucket taken from the index argument: 0 is the last seven days, 1 is from seven days to 180
     * days, and any other value is older than 180 days.
     */
    private int position;
    /**
     * Guards initView so the grid is set up and loaded only once for the kept view.
     */
    private boolean init = false;
    /**
     * Must be set through setBtn_delete before a checkbox is clicked or setAllChecked runs, since
     * both rewrite this label.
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
            view = inflater.inflate(R.layout.fragmet_image_list, container, false);
        }
        // Without arguments, title stays null and position stays 0.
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
        // Set before the thread starts, so a repeated onCreateView during loading does not start
        // another load.
        init = true;

        //图片
        rv_image = (RecyclerView) view.findViewById(R.id.rv_image);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        rv_image.setLayoutManager(layoutManager);
        rv_image.setHasFixedSize(true);
        rv_image.setNestedScrollingEnabled(false);
        fileInfoAdapter = new FileInfoAdapter(mContext);
        rv_image.setAdapter(fileInfoAdapter);

        // Only the local list is built off the UI thread; the adapter is filled afterwards on the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                List<FileInfo> data = (List<FileInfo>) DataHelper.getInstance().getData(title);
                DLog.d(TAG, "全部图片文件数量: " + data.size());

                final List<FileInfo> fileInfos = new ArrayList<>();
                // A file modified 200 days ago is 17280000000 ms old, which is above 15552000000
                // (180 days). It therefore appears only when the index is neither 0 nor 1.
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
                DLog.d(TAG, "图片文件数量: " + fileInfos.size());
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty bucket hides the grid and shows the empty-state text instead.
                        if (fileInfos.size() > 0) {
                            fileInfoAdapter.addInfos(fileInfos);
                        } else {
                            view.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                            rv_image.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }).start();
    }

    public void setBtn_delete(TextView btn_delete) {
        this.btn_delete = btn_delete;
    }

    private void updateButtonSize() {
        btn_delete.setText("清理：" + FormatUtils.formatBytesInByte(getSelectedSize()));
    }

    public void setAllChecked(boolean isSelect) {
        fileInfoAdapter.setAllChecked(isSelect);
    }

    /**
     * Sums the size field of the checked rows. For example, checked images of 500 and 1500 bytes
     * give 2000, and nothing checked gives 0.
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
     * Removes the checked entries from the adapter's list, redraws the grid, and refreshes the
     * label with the total still checked.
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
     * Holds the rows in the order added, and each row's checked state is kept in its FileInfo.
     */
    private class FileInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<FileInfo> fileInfos = new ArrayList<>();

        public FileInfoAdapter(Context context) {
            this.context = context;
        }

        /**
         * Appends to the rows already held and then redraws the whole grid.
         */
        public void addInfos(List<FileInfo> fileInfos) {
            this.fileInfos.addAll(fileInfos);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_image, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder = (ViewHolder) holder;

            final FileInfo fileInfo = fileInfos.get(position);
            viewHolder.tv_size.setText(fileInfo.file_size);
            // Glide loads the file itself, applying center-crop before the rounding transform. One
            // default drawable stands in while loading, on a load error and for a null source.
            Glide
                    .with(context)
                    .load(fileInfo.path)
                    .transform(new CenterCrop(context), new GlideRoundTransform(context, 3))
                    .error(R.drawable.ic_def_image)
                    .placeholder(R.drawable.ic_def_image)
                    .fallback(R.drawable.ic_def_image)
                    .into(viewHolder.iv_image);
            viewHolder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the tile asks another app to show the image through a file Uri. The
                    // read-grant flag is added only from Android N on, and NEW_TASK is always set.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri contentUri = Uri.fromFile(fileInfo.path);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(contentUri, "image/*");
                    startActivity(intent);
                }
            });
            viewHolder.cb_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The CheckBox has already toggled itself on this click, so only the model
                    // flag and the label are updated.
                    fileInfo.isSelect = !fileInfo.isSelect;
                    updateButtonSize();
                }
            });
            // setChecked does not fire the OnClickListener, so setting the state after the
            // listener flips nothing. It is set on every bind because a recycled holder may have
            // shown another file.
            viewHolder.cb_selected.setChecked(fileInfo.isSelect);
        }

        /**
         * Builds a new list on each call, in grid order.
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
            // Gives every row the same state, then redraws all tiles and updates the label.
            for (FileInfo fileInfo : fileInfos) {
                fileInfo.isSelect = isSelect;
            }
            notifyDataSetChanged();
            updateButtonSize();
        }

        @Override
        public int getItemCount() {
            // Returns 0 if the list is null.
            return fileInfos != null ? fileInfos.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id.
            return position;
        }

        /**
         * Looks up the tile's child views once, when the holder is created, so binding only sets
         * their content.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            private View content_view;
            private TextView tv_size;
            private ImageView iv_image;
            private CheckBox cb_selected;

            private ViewHolder(View holderView) {
                super(holderView);
                content_view = holderView.findViewById(R.id.content_view);
                iv_image = (ImageView) holderView.findViewById(R.id.iv_image);
                tv_size = (TextView) holderView.findViewById(R.id.tv_size);
                cb_selected = (CheckBox) holderView.findViewById(R.id.cb_selected);
            }
        }
    }

}
