/*
 * Builds a clipboard history list. Entries stored by ClipboardDBUtils are loaded, text items from
 * the current system clip are added to the front and stored, and the result is shown in a
 * RecyclerView or, if there is none, an empty message. The loader runs in a Runnable posted to the
 * decor view and hands its list to mHandler, which switches between the content and empty views.
 * Deleting removes the ticked entries from storage and from the list, empties the system
 * clipboard, then plays a ripple followed by a slide-in result panel. The back key is ignored
 * while that animation runs, which is tracked by animing.
 */
package com.fenbebex.boost.clean.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.doc.ClipboardDBUtils;
import com.fenbebex.boost.clean.model.ClipInfo;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.utils.DateUtils;
import com.fenbebex.boost.clean.utils.ToastUtils;
import com.fenbebex.boost.clean.view.RippleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 剪贴板管理
 */

public class ClipboardManagerActivity extends BaseFragmentActivity implements View.OnClickListener {
    private CheckBox cb_all_check;
    private TextView btn_delete;
    /**
     * Started from the button bar after a delete, and hidden again once the result panel has slid
     * in.
     */
    private RippleView rippleView;
    /**
     * Panel revealed with the slide-in animation after a delete.
     */
    private View ll_result;
    private View ll_button_layout;
    /**
     * True from the start of showAdResult until the slide-in ends; onBackPressed ignores the key
     * while it is set.
     */
    private boolean animing = false;
    private RecyclerView rv_list;
    private TextView tv_empty;
    private ClipInfoAdapter clipInfoAdapter;
    /**
     * Shown instead of tv_empty whenever there are rows to display.
     */
    private View ll_content_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clipboard_manager);
        BannerUtils.setTitle(mActivity, R.string.tools_clipboard_manager);
    }

    @Override
    public void initViewAndEvent() {
        ll_content_layout = findViewById(R.id.ll_content_layout);
        tv_empty = findViewById(R.id.tv_empty);
        ll_button_layout = findViewById(R.id.ll_button_layout);
        btn_delete = findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        cb_all_check = findViewById(R.id.cb_all_check);
        cb_all_check.setOnClickListener(this);
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        rv_list.setHasFixedSize(true);
        rv_list.setNestedScrollingEnabled(false);
        clipInfoAdapter = new ClipInfoAdapter();
        rv_list.setAdapter(clipInfoAdapter);
        initResultView();
        // Runs after the adapter is attached, because the handler adds the loaded rows to
        // clipInfoAdapter.
        getClipInfoList();
    }

    private void initResultView() {
        ll_result = findViewById(R.id.ll_result);
        rippleView = findViewById(R.id.ripple_view);
    }

    private void getClipInfoList() {
        // The runnable runs on the main thread once the decor view's queue reaches it. The stored
        // list and the clipboard are read there, and the outcome reaches the views through
        // mHandler.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Index 0 is treated as the newest entry: new items are compared against it and
                // inserted there.
                List<ClipInfo> clipInfos = ClipboardDBUtils.getClipInfoList(mContext);
                ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Goes on only when a clip exists and has at least one item. Items with no text or
                // empty text are skipped below.
                if (manager != null && manager.hasPrimaryClip() && manager.getPrimaryClip().getItemCount() > 0) {
                    int count = manager.getPrimaryClip().getItemCount();
                    for (int i = 0; i < count; i++) {
                        CharSequence text = manager.getPrimaryClip().getItemAt(i).getText();
                        if (!TextUtils.isEmpty(text)) {
                            final ClipInfo clipInfo = new ClipInfo();
                            clipInfo.text = text.toString();
                            clipInfo.time = System.currentTimeMillis();
                            // A clipboard item is stored only when it differs from the current
                            // head. For example, if the head is "abc" and the clip holds "abc",
                            // nothing is added. If the clip holds "xyz", it is written to the
                            // database, takes the returned id, and becomes the new head, so the
                            // next item is compared against "xyz".
                            if (clipInfos.size() > 0) {
                                if (!clipInfo.text.equals(clipInfos.get(0).text)) {
                                    clipInfo.id = (int) ClipboardDBUtils.addInfo(mContext, clipInfo.text, clipInfo.time);
                                    clipInfos.add(0, clipInfo);
                                }
                            } else {
                                // When the history is empty, the item is stored without any
                                // comparison.
                                clipInfo.id = (int) ClipboardDBUtils.addInfo(mContext, clipInfo.text, clipInfo.time);
                                clipInfos.add(0, clipInfo);
                            }
                        }
                    }
                }

                // what 1 carries the merged list; what 2 means there is nothing new to show.
                if (clipInfos.size() > 0) {
                    Message message = new Message();
                    message.what = 1;
                    message.obj = clipInfos;
                    mHandler.sendMessage(message);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        });
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    ll_content_layout.setVisibility(View.VISIBLE);
                    tv_empty.setVisibility(View.GONE);
                    // The rows are appended to whatever the adapter already holds.
                    clipInfoAdapter.addList((List<ClipInfo>) msg.obj);
                    break;
                case 2:
                    // With no new data, rows already in the adapter stay visible; only an empty
                    // adapter brings up the empty message.
                    if (clipInfoAdapter.getItemCount() == 0) {
                        ll_content_layout.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                    } else {
                        ll_content_layout.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                // The ticked entries are the same objects held by the adapter, so removeList finds
                // each one.
                final List<ClipInfo> infos = clipInfoAdapter.getSelectedList();
                if (infos.size() > 0) {
                    // Storage is updated first, then the on-screen list, so both drop the same
                    // entries.
                    ClipboardDBUtils.delete(mContext, infos);
                    clipInfoAdapter.removeList(infos);
                    ClipboardManager manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (manager != null) {
                        // The system clipboard is set to empty text. getClipInfoList skips empty
                        // text, so the cleared clip is not read back as a new entry the next time
                        // the screen opens.
                        manager.setText("");
                    }
                    showAdResult();

                } else {
                    ToastUtils.show(mContext, "请选择要清理的选项");
                }
                break;

            case R.id.cb_all_check:
                // Applies the box's state to every row, not only the visible ones.
                clipInfoAdapter.setAllChecked(cb_all_check.isChecked());
                break;
        }
    }

    private void showAdResult() {
        animing = true;
        rippleView.setVisibility(View.VISIBLE);
        // The ripple starts from the button bar. The slide-in of ll_result begins only when the
        // ripple reports its end.
        rippleView.start(ll_button_layout, new RippleView.OnRippleEndListener() {
            @Override
            public void onRippleEnd() {
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
                // Duration and interpolator are set here, after the animation is loaded from
                // R.anim.in_from_bottom.
                animation.setDuration(350);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Cleanup after the slide-in: the ripple is hidden and reset, and clearing
                        // animing lets the back key work again.
                        rippleView.setVisibility(View.INVISIBLE);
                        rippleView.setStart(false);
                        animing = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                ll_result.setVisibility(View.VISIBLE);
                ll_result.startAnimation(animation);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Swallows the back key while the delete animation is playing.
        if (animing) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Selection is stored in each ClipInfo's isCheck flag rather than in the views, so it survives
     * rows being rebound and recycled.
     */
    private class ClipInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ClipInfo> clipInfos = new ArrayList<>();

        /**
         * Appends to the current rows instead of replacing them, then redraws the whole list.
         */
        public void addList(List<ClipInfo> clipInfos) {
            this.clipInfos.addAll(clipInfos);
            notifyDataSetChanged();
        }

        /**
         * Drops every entry equal to one in the given list, then redraws.
         */
        public void removeList(List<ClipInfo> clipInfos) {
            this.clipInfos.removeAll(clipInfos);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_clip_info, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final ClipInfo clipInfo = clipInfos.get(position);

            viewHolder.tv_title.setText(clipInfo.text);
            viewHolder.tv_time.setText(DateUtils.parseArticleTime(clipInfo.time));
            // The box is reset from isCheck on every bind, because recycled views may still show
            // another row's state.
            viewHolder.cb_checked.setChecked(clipInfo.isCheck);
            viewHolder.cb_checked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the box already toggles the widget itself, so only the flag is
                    // flipped here to match it.
                    clipInfo.isCheck = !clipInfo.isCheck;
                }
            });

            viewHolder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping elsewhere on the row flips the flag and pushes it to the box,
                    // keeping the two in step.
                    clipInfo.isCheck = !clipInfo.isCheck;
                    viewHolder.cb_checked.setChecked(clipInfo.isCheck);
                }
            });
        }

        /**
         * Builds a new list of checked entries in display order; an empty list means nothing is
         * selected.
         */
        public List<ClipInfo> getSelectedList() {
            List<ClipInfo> infos = new ArrayList<>();
            for (ClipInfo clipInfo : clipInfos) {
                if (clipInfo.isCheck) {
                    infos.add(clipInfo);
                }
            }
            return infos;
        }

        /**
         * Sets the flag on every entry, then rebinds all rows so the boxes show it.
         */
        public void setAllChecked(boolean isCheck) {
            for (ClipInfo clipInfo : clipInfos) {
                clipInfo.isCheck = isCheck;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return clipInfos != null ? clipInfos.size() : 0;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private View content_view;
            private TextView tv_title;
            private TextView tv_time;
            private CheckBox cb_checked;

            private ViewHolder(View itemView) {
                super(itemView);
                content_view = itemView.findViewById(R.id.content_view);
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_time = itemView.findViewById(R.id.tv_time);
                cb_checked = itemView.findViewById(R.id.cb_checked);
            }
        }
    }
}
