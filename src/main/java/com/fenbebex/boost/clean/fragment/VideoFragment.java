/*
 * Shows the video files from one age bucket in a three-column grid and lets the user pick files
 * for cleaning. The host passes "title" and "index" as arguments. "title" is the key of a file
 * list saved in DataHelper, and "index" picks the bucket: 0 for the last 7 days, 1 for 7 to 180
 * days, anything else for older. A background thread filters and sorts that list, then hands it to
 * the adapter on the UI thread. Selection is kept in each FileInfo's isSelect flag and shown as a
 * byte total on the delete button the host supplies.
 */
package com.fenbebex.boost.clean.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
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

public class VideoFragment extends BaseFragment {
	/**
	 * Inflated once and kept for the life of the fragment, so later onCreateView calls return the
	 * same tree with its adapter and loaded data.
	 */
	private View view;
	private String title;
	private int position;
	private RecyclerView rv_video;
	private TextView btn_delete;
	private FileInfoAdapter fileInfoAdapter;
	/**
	 * Guards initView so that a repeated onCreateView neither creates a second adapter nor starts
	 * another loading thread.
	 */
	private boolean init = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragmet_video_list, container, false);
		}
		// Arguments are read on every onCreateView, but only the first initView call uses them to
		// pick and filter the list.
		if (getArguments() != null) {
			title = getArguments().getString("title");
			position = getArguments().getInt("index");
		}
		// A reused view may still hang under its old parent, which lets it go so the view can be
		// attached again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		if (!init) {
			initView();
		}
		return view;
	}

	/**
	 * The adapter exists only after this runs, so every public method that reaches fileInfoAdapter
	 * needs the view to have been created first.
	 */
	private void initView() {
		init = true;
		rv_video = (RecyclerView) view.findViewById(R.id.rv_video);

		GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
		layoutManager.setSmoothScrollbarEnabled(true);//滑动是否平滑 
		layoutManager.setAutoMeasureEnabled(true);
		rv_video.setLayoutManager(layoutManager);
		rv_video.setHasFixedSize(true);
		rv_video.setNestedScrollingEnabled(false);

		fileInfoAdapter = new FileInfoAdapter(mContext);
		rv_video.setAdapter(fileInfoAdapter);

		// The list saved under title must already be in DataHelper, because the thread calls
		// size() on it straight away.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Taking the time once means every file is measured against the same instant.
				long currentTime = System.currentTimeMillis();
				List<FileInfo> list = (List<FileInfo>) DataHelper.getInstance().getData(title);
				DLog.d(TAG, "全部视频文件数量: " + list.size());
				final List<FileInfo> fileInfoList = new ArrayList<>();
				long date;
				for (FileInfo fileInfo : list) {
					date = fileInfo.path.lastModified();
					// One week is 604,800,000 ms. A file changed 10 days ago goes to bucket 1 and
					// one changed 200 days ago to the last bucket. A future timestamp gives a
					// negative difference, which lands in bucket 0. A missing file reports
					// lastModified 0, which puts it in the oldest bucket.
					if (position == 0) {
						if (currentTime - date <= 1000L * 60 * 60 * 24 * 7) {
							fileInfoList.add(fileInfo);
						}
					} else if (position == 1) {
						long diff = currentTime - date;
						if (diff > 1000L * 60 * 60 * 24 * 7 && diff <= 1000L * 60 * 60 * 24 * 180) {
							fileInfoList.add(fileInfo);
						}
					} else {
						long diff = currentTime - date;
						if (diff > 1000L * 60 * 60 * 24 * 180) {
							fileInfoList.add(fileInfo);
						}
					}
				}
				Collections.sort(fileInfoList, new FileSizeComparator());
				DLog.d(TAG, "视频文件数量: " + fileInfoList.size());
				// Adapter and view changes are posted to the UI thread. An empty result hides the
				// grid and shows the tv_empty view instead.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (fileInfoList.size() > 0) {
							fileInfoAdapter.addInfos(fileInfoList);
						} else {
							view.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
							rv_video.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Must be called before any selection change, because updateButtonSize writes to this view
	 * without a null check.
	 */
	public void setBtn_delete(TextView btn_delete) {
		this.btn_delete = btn_delete;
	}

	private void updateButtonSize() {
		btn_delete.setText("清理：" + FormatUtils.formatBytesInByte(getSelectedSize()));
	}

	public void setAllChecked(boolean isselect) {
		fileInfoAdapter.setAllChecked(isselect);
	}

	/**
	 * Scans the adapter list on each call and adds the size field of every selected entry.
	 */
	public long getSelectedSize() {
		long size = 0;
		List<FileInfo> fileInfoList = fileInfoAdapter.getSelectedList();
		for (FileInfo fileInfo : fileInfoList) {
			size += fileInfo.size;
		}
		return size;
	}

	/**
	 * Removes the selected entries from the adapter's own list and redraws. Because no selected
	 * entries are left, the button then shows the formatted total for zero bytes.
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
	 * Returns the adapter's live list, so changes made through it appear after the next notify.
	 */
	public List<FileInfo> getFileInfos() {
		return fileInfoAdapter.fileInfos;
	}

	/**
	 * 列表适配器
	 */
	private class FileInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * The model shared with the fragment. Selection lives on the FileInfo objects themselves,
		 * so it survives view recycling.
		 */
		private List<FileInfo> fileInfos = new ArrayList<>();
		private Context context;

		public FileInfoAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Appends to any entries already present rather than replacing them.
		 */
		public void addInfos(List<FileInfo> list) {
			fileInfos.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_video, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ViewHolder viewHolder = (ViewHolder) holder;
			final FileInfo fileInfo = fileInfos.get(position);
			viewHolder.tv_size.setText(fileInfo.file_size);
			// The thumbnail is loaded from the file's path, center-cropped and then passed through
			// GlideRoundTransform with 3. One default icon covers loading, error and a null path.
			Glide.with(context).load(fileInfo.path).
					transform(new BitmapTransformation[]{new CenterCrop(context), new GlideRoundTransform(context, 3)}).
					error(R.drawable.ic_def_video).
					placeholder(R.drawable.ic_def_video).
					fallback(R.drawable.ic_def_video).
					into(viewHolder.iv_image);
			viewHolder.content_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri data = Uri.fromFile(fileInfo.path);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(data, "video/*");
					startActivity(intent);
				}
			});

			// The handler flips the model flag instead of reading the checkbox, then recomputes
			// the button total.
			viewHolder.cb_selected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fileInfo.isSelect = !fileInfo.isSelect;
					updateButtonSize();
				}
			});
			// Runs after the listener is set because a recycled holder must show this item's
			// state, and setChecked does not fire the OnClickListener, so no toggle happens here.
			viewHolder.cb_selected.setChecked(fileInfo.isSelect);
		}

		public List<FileInfo> getSelectedList() {
			List<FileInfo> result = new ArrayList<>();
			for (FileInfo fileInfo : fileInfos) {
				if (fileInfo.isSelect) {
					result.add(fileInfo);
				}
			}
			return result;
		}

		/**
		 * Sets every flag, redraws all rows so the checkboxes match, then refreshes the button
		 * total.
		 */
		public void setAllChecked(boolean isSelect) {
			for (FileInfo fileInfo : fileInfos) {
				fileInfo.isSelect = isSelect;
			}
			notifyDataSetChanged();
			updateButtonSize();
		}

		@Override
		public int getItemCount() {
			return fileInfos != null ? fileInfos.size() : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder extends RecyclerView.ViewHolder {
			private View content_view;
			private ImageView iv_image;
			private TextView tv_size;
			private CheckBox cb_selected;

			private ViewHolder(View itemView) {
				super(itemView);
				content_view = itemView.findViewById(R.id.content_view);
				iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
				tv_size = (TextView) itemView.findViewById(R.id.tv_size);
				cb_selected = (CheckBox) itemView.findViewById(R.id.cb_selected);
			}
		}
	}
}
