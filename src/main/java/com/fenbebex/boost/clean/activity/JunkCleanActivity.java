/*
 * Scans storage for junk through the CleanManager library, shows the results in four groups with
 * expandable child lists, lets the user pick entries, and deletes the picked files on a background
 * thread. After the first layout pass the scan line animation and easyScan start together.
 * ScanTaskCallBack then updates the header size as entries arrive, and any terminal callback hands
 * the RubbishHolder to scanEnd, which builds the JunkItems. Selection is kept in three places that
 * the checkbox handlers update together: JunkItem.isChecked, each RubbishEntity's status (1 means
 * selected) and the group's seletedSize. CleanThread deletes only entities whose status is 1. The
 * animing flag blocks the back key and a second clean while the cleaning sequence runs.
 */
package com.fenbebex.boost.clean.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.SplashActivity;
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.comparator.JunkSizeComparator;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.helper.DataHelper;
import com.fenbebex.boost.clean.model.JunkGroup;
import com.fenbebex.boost.clean.model.JunkItem;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.utils.Constants;
import com.fenbebex.boost.clean.utils.DLog;
import com.fenbebex.boost.clean.utils.DeviceUtils;
import com.fenbebex.boost.clean.utils.DrawableUtils;
import com.fenbebex.boost.clean.utils.FileUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;
import com.fenbebex.boost.clean.utils.PackageUtils;
import com.fenbebex.boost.clean.view.RippleView;
import com.fenbebex.boost.clean.view.RotateLoadingView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pelmelix.fg.creator.ManagerCreatorF;
import pelmelix.fg.module.cleanV2.CleanManager;
import pelmelix.fg.module.cleanV2.IScanTaskCallBack;
import pelmelix.fg.module.cleanV2.RubbishEntity;
import pelmelix.fg.module.cleanV2.RubbishHolder;

public class JunkCleanActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Infinite sweep of the scan line; created in startScanAnim and ended by stopScanAnim.
     */
    private ObjectAnimator scanAnim;
    private TextView btn_stop_scan;
    private TextView btn_clean;
    private CleanManager mCleanManager;
    /**
     * Time in milliseconds of the last throttled check in onRubbishFound. Starting at zero lets
     * the first found entry pass the 50 ms check at once.
     */
    private long time;
    private TextView tv_clean_size;
    private TextView tv_clean_unit;
    private TextView tv_cleand_size;
    private JunkAdapter junkAdapter;
    /**
     * Running sum of every entry size reported by onRubbishFound, including entries found between
     * header refreshes.
     */
    private long totalSize;
    /**
     * Size last shown in the header. During the scan it trails totalSize by less than 1 MB, and
     * scanEnd replaces it with the holder's total.
     */
    private long lastTotalSize;
    private ScanTaskCallBack scanTaskCallBack = new ScanTaskCallBack();
    /**
     * True from quickScan until scanEnd has rebuilt the groups. Rows show a progress bar instead
     * of size and checkbox while it is set, and scanEnd does nothing when it is false, so only the
     * first terminal callback of a scan is handled.
     */
    private boolean scanning = false;
    private View view_scan_line;
    /**
     * Result of the last scan, set by every terminal callback just before scanEnd reads it.
     */
    private RubbishHolder mRubbishHolder;
    private View rl_header;
    private View ll_anim_layout;
    private RippleView rippleView;
    private View ll_result;
    private View ll_result_layout;
    private RotateLoadingView rotate_loading;
    /**
     * True from the start of the ripple until the result sequence ends. It keeps startClean from
     * running twice and makes onBackPressed ignore the key.
     */
    private boolean animing = false;
    private boolean adLoaded = false;
    private boolean from_notify = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean);
        BannerUtils.setBackgroudColor(mActivity, getResources().getColor(R.color.main_banner_bg_color));
        BannerUtils.setTitle(mActivity, R.string.activity_junk_clean);
    }

    @Override
    public void initViewAndEvent() {
        // Read before the views are set up because onDestroy uses it to decide whether to open the
        // splash screen.
        from_notify = getIntent().getBooleanExtra("from_notify", false);
        rl_header = findViewById(R.id.rl_header);
        tv_clean_size = findViewById(R.id.tv_clean_size);
        tv_clean_unit = findViewById(R.id.tv_clean_unit);
        btn_clean = findViewById(R.id.btn_clean);
        btn_stop_scan = findViewById(R.id.btn_stop_scan);
        btn_clean.setOnClickListener(this);
        btn_stop_scan.setOnClickListener(this);

        initResultView();

        RecyclerView rv_list = findViewById(R.id.rv_list);
        rv_list.setHasFixedSize(true);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        // The four groups are built in this order, and scanEnd matches each one by its title
        // string, so a title here must equal the resource string compared there.
        List<JunkGroup> junkGroups = new ArrayList<>();

        JunkGroup sysFile = new JunkGroup();
        sysFile.icon = R.drawable.ic_junk_system;
        sysFile.title = mContext.getString(R.string.junk_system);
        junkGroups.add(sysFile);

        JunkGroup install = new JunkGroup();
        install.icon = R.drawable.ic_junk_cache;
        install.title = mContext.getString(R.string.junk_cache);
        junkGroups.add(install);

        JunkGroup apk = new JunkGroup();
        apk.icon = R.drawable.ic_junk_apk;
        apk.title = mContext.getString(R.string.junk_apk);
        junkGroups.add(apk);

        JunkGroup unInstall = new JunkGroup();
        unInstall.icon = R.drawable.ic_junk_residual;
        unInstall.title = mContext.getString(R.string.junk_residual);
        junkGroups.add(unInstall);

        rv_list.setAdapter(junkAdapter = new JunkAdapter(junkGroups));

        // The manager must exist before the layout listener below fires, since quickScan calls it.
        mCleanManager = ManagerCreatorF.getManager(CleanManager.class);

        view_scan_line = findViewById(R.id.view_scan_line);
        ViewTreeObserver treeObserver = view_scan_line.getViewTreeObserver();
        // The scan line's width is only known after layout, and startScanAnim needs it for the
        // animation range, so the scan starts here rather than directly in initViewAndEvent.
        treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that later layout passes do not start another animation and
                // scan.
                view_scan_line.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                startScanAnim();
                quickScan();
            }
        });
    }

    private void initResultView() {
        ll_result = findViewById(R.id.ll_result);
        ll_result.setOnClickListener(this);
        ll_anim_layout = findViewById(R.id.ll_anim_layout);
        ll_result_layout = findViewById(R.id.ll_result_layout);
        rippleView = findViewById(R.id.ripple_view);
        rotate_loading = findViewById(R.id.rotate_loading);
        tv_cleand_size = findViewById(R.id.tv_cleand_size);
    }

    /**
     * formatBytesInByte2 returns the number and the unit joined by "##", so the split yields
     * exactly two parts. The text is posted with runOnUiThread so this can be called from the scan
     * callbacks as well as from the UI thread.
     */
    private void updateScanSize() {
        String[] result = FormatUtils.formatBytesInByte2(lastTotalSize).split("##");
        String size = result[0];
        String unit = result[1];
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_clean_size.setText(size);
                tv_clean_unit.setText(unit);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clean:// 清理
                // With nothing selected the click is ignored and the button stays enabled.
                if (junkAdapter.getSelectSize() > 0) {
                    btn_clean.setEnabled(false);
                    startClean();
                }
                break;
            case R.id.btn_stop_scan: // 停止扫描
                // The button is disabled so repeated taps do not cancel again. It stays visible
                // until scanEnd hides it.
                btn_stop_scan.setEnabled(false);
                btn_stop_scan.setText("正在停止");
                mCleanManager.cancelScan(1);
                break;
        }
    }

    /**
     * The line travels from fully off the left edge to half its width past the right edge: with a
     * 1080 px screen and a 200 px line it goes from -200 to 980, restarting every 1600 ms.
     */
    private void startScanAnim() {
        int screenWidth = DeviceUtils.getDeviceWidth(mContext);
        int lineWidth = view_scan_line.getWidth();
        view_scan_line.setVisibility(View.VISIBLE);
        scanAnim = ObjectAnimator.ofFloat(view_scan_line, "translationX",
                -lineWidth, screenWidth - lineWidth / 2);
        scanAnim.setDuration(1600);
        scanAnim.setInterpolator(new AccelerateInterpolator(1.1f));
        scanAnim.setRepeatMode(ObjectAnimator.RESTART);
        scanAnim.setRepeatCount(ObjectAnimator.INFINITE);
        scanAnim.start();
    }

    /**
     * Turns the holder into JunkItems for each group, totals the sizes and switches the screen
     * from scanning to result mode. Every group gets a fresh list even when the holder has no
     * entries for it, so junkItems is non-null in all four groups afterwards.
     */
    private void scanEnd() {

        if (scanning) {
            for (int i = 0; i < junkAdapter.junkGroups.size(); i++) {
                JunkGroup junkGroup = junkAdapter.junkGroups.get(i);
                junkGroup.junkItems = new ArrayList<>();
                if (junkGroup.title.equals(getResources().getString(R.string.junk_system))) {//系统垃圾
                    if (mRubbishHolder.getmSystemRubbishes() != null) {
                        // System entries map one to one onto items, and the checkbox starts from
                        // the entity's status.
                        ArrayList<RubbishEntity> rubbishes = new ArrayList(mRubbishHolder.getmSystemRubbishes().values());
                        for (RubbishEntity rubbish : rubbishes) {
                            JunkItem item = new JunkItem();
                            item.title = rubbish.getDescription();
                            item.size = rubbish.getSize();
                            item.isChecked = rubbish.getStatus() == 1;
                            item.rubbish = rubbish;
                            item.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_system_file);
                            junkGroup.junkItems.add(item);
                        }
                    }
                } else if (junkGroup.title.equals(getResources().getString(R.string.junk_cache))) {//缓存
                    if (mRubbishHolder.getmInstallRubbishes() != null) {
                        // Cache entries are merged per package name into one item that keeps all
                        // of that package's entities in rubbishList. For example, two entries of
                        // 10 MB and 5 MB for one package become a single 15 MB row. The row's
                        // checked state comes from the first entity seen for that package.
                        List<RubbishEntity> rubbishes = new ArrayList<>(mRubbishHolder.getmInstallRubbishes().values());
                        Map<String, JunkItem> map = new HashMap<>();
                        for (RubbishEntity rubbish : rubbishes) {
                            JunkItem item = map.get(rubbish.getPackageName());
                            if (item == null) {
                                item = new JunkItem();
                                item.rubbishList = new ArrayList<>();
                                item.title = rubbish.getAppName();
                                item.icon = DrawableUtils.drawable2Bitmap(mContext, PackageUtils.getAppIcon(mContext, rubbish.getPackageName()));
                                item.isChecked = rubbish.getStatus() == 1;
                                map.put(rubbish.getPackageName(), item);
                                junkGroup.junkItems.add(item);
                            }
                            item.rubbishList.add(rubbish);
                            item.size += rubbish.getSize();
                        }
                    }
                } else if (junkGroup.title.equals(getResources().getString(R.string.junk_apk))) {// apk安装包
                    if (mRubbishHolder.getmApkRubbishes() != null) {
                        // APK entries map one to one onto items. The icon is read from the first
                        // rubbish key, so every APK entity is expected to carry at least one key.
                        List<RubbishEntity> rubbishes = mRubbishHolder.getmApkRubbishes();
                        for (RubbishEntity rubbish : rubbishes) {
                            JunkItem item = new JunkItem();
                            item.title = rubbish.getAppName();
                            item.desc = rubbish.getDescription();
                            item.size = rubbish.getSize();
                            item.isChecked = rubbish.getStatus() == 1;
                            item.rubbish = rubbish;
                            item.icon = DrawableUtils.drawable2Bitmap(mContext, PackageUtils.getApkIcon(mContext, rubbish.getRubbishKey().get(0)));
                            junkGroup.junkItems.add(item);
                        }
                    }
                } else if (junkGroup.title.equals(getResources().getString(R.string.junk_residual))) {//残留垃圾
                    if (mRubbishHolder.getmUnInstallRubbishes() != null) {
                        // Residual entries are grouped by package name in the same way as the
                        // cache group.
                        List<RubbishEntity> rubbishes = new ArrayList<>(mRubbishHolder.getmUnInstallRubbishes().values());
                        Map<String, JunkItem> map = new HashMap<>();
                        for (RubbishEntity rubbish : rubbishes) {
                            JunkItem item = map.get(rubbish.getPackageName());
                            if (item == null) {
                                item = new JunkItem();
                                item.rubbishList = new ArrayList<>();
                                item.title = rubbish.getAppName();
                                // A leading two-character 疑似 marker is cut from the app name
                                // before it is shown.
                                if (item.title.startsWith("疑似"))
                                    item.title = item.title.substring(2);
                                item.icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_residual_file);
                                item.isChecked = rubbish.getStatus() == 1;
                                map.put(rubbish.getPackageName(), item);
                                junkGroup.junkItems.add(item);
                            }
                            item.rubbishList.add(rubbish);
                            item.size += rubbish.getSize();
                        }
                    }
                }

                // The items are sorted with JunkSizeComparator, then the group totals are summed.
                // For example, rows of 40 MB checked and 8 MB unchecked give size 48 MB and
                // seletedSize 40 MB.
                long size = 0, selectedSize = 0;
                Collections.sort(junkGroup.junkItems, new JunkSizeComparator());
                for (JunkItem v : junkGroup.junkItems) {
                    size += v.size;
                    if (v.isChecked) selectedSize += v.size;
                }
                junkGroup.size = size;
                // The selection total starts as the sum of the rows shown checked.
                junkGroup.seletedSize = selectedSize;
            }
            // Cleared before the UI update is posted so that the rebind below draws sizes and
            // checkboxes instead of progress bars.
            scanning = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    junkAdapter.notifyDataSetChanged();
                    stopScanAnim();
                    btn_stop_scan.setVisibility(View.GONE);
                    // The header switches from the throttled running sum to the holder's total, so
                    // the final figure no longer trails the scan by up to 1 MB.
                    lastTotalSize = mRubbishHolder.getAllRubbishFileSize();
                    updateScanSize();
                    btn_clean.setVisibility(View.VISIBLE);
                    updateCleanButton();
                }
            });
        }
    }

    //更新清理按钮的文字
    private void updateCleanButton() {
        // The label shows the sum of the groups' seletedSize values as returned by getSelectSize.
        btn_clean.setText(getResources().getString(R.string.btn_clean_with_size, FormatUtils.formatBytesInByte(junkAdapter.getSelectSize())));
    }

    private void stopScanAnim() {
        // The guard makes repeated calls, or a call before the animation starts, do nothing.
        if (scanAnim != null && scanAnim.isRunning()) {
            view_scan_line.clearAnimation();
            view_scan_line.setVisibility(View.INVISIBLE);
            scanAnim.end();
        }
    }

    //扫描垃圾清理
    private void quickScan() {
        scanning = true;
        // The adapter is rebound so every row shows its progress bar while scanning.
        if (junkAdapter != null)
            junkAdapter.notifyDataSetChanged();

        // Only the single root path in Constants.FILEPATH is handed to the scan.
        Set<String> set = new HashSet<>();
        set.add(Constants.FILEPATH);
        mCleanManager.easyScan(scanTaskCallBack, set);
    }

    /**
     * Plays the ripple from the header first, and starts deleting only when the ripple ends.
     */
    private void startClean() {
        if (animing) return;
        animing = true;
        rippleView.setVisibility(View.VISIBLE);
        rippleView.start(rl_header, new RippleView.OnRippleEndListener() {
            @Override
            public void onRippleEnd() {
                (new CleanThread()).startClean();
                rippleView.setVisibility(View.INVISIBLE);
                rippleView.setStart(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // While the cleaning sequence runs the back key does nothing. animing is cleared at the
        // end of CleanThread.run.
        if (animing) return;
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The scan is cancelled and the manager released. The field is set to null so this runs
        // only once.
        if (mCleanManager != null) {
            mCleanManager.cancelScan(1);// 取消扫描任务
            mCleanManager.onDestroy();
            mCleanManager = null;
        }
        // When opened from a notification, leaving this screen starts the splash screen; a
        // configuration change only recreates it.
        if(from_notify && !isChangingConfigurations()) {
            startActivity(new Intent(mContext, SplashActivity.class));
        }
    }

    /**
     * Top-level list with one row per junk group. Each row can expand into a ListView of that
     * group's items.
     */
    private class JunkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<JunkGroup> junkGroups;

        public JunkAdapter(List<JunkGroup> junkGroups) {
            this.junkGroups = junkGroups;
        }

        /**
         * Called by JunkChildAdapter after a child checkbox changes, so the clean button and the
         * group rows show the new totals.
         */
        public void updateSelectSize() {
            updateCleanButton();
            notifyDataSetChanged();
        }

        /**
         * The sum of each group's seletedSize, which is what the clean button shows and what
         * startClean checks against zero. It reads the list through the outer junkAdapter field.
         */
        public long getSelectSize() {
            long size = 0;
            for (JunkGroup value : junkAdapter.junkGroups) {
                size += value.seletedSize;
            }
            return size;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_junk_clean, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder _holder, int position) {
            final ViewHolder holder = (ViewHolder) _holder;
            final JunkGroup junkGroup = junkGroups.get(position);

            holder.tv_title.setText(junkGroup.title);
            holder.iv_icon.setImageResource(junkGroup.icon);
            holder.cb_checked.setChecked(junkGroup.isChecked);

            // Toggles the whole group. The group's state is copied to every item and to every
            // entity under it, so CleanThread deletes exactly what is shown checked. seletedSize
            // becomes the full group size when checked and zero when unchecked. Before scanEnd
            // junkItems is null and the click changes nothing.
            holder.cb_checked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (junkGroup.junkItems != null) {
                        junkGroup.isChecked = !junkGroup.isChecked;
                        long size = 0;
                        for (JunkItem junkItem : junkGroup.junkItems) {
                            junkItem.isChecked = junkGroup.isChecked;
                            if (junkItem.rubbish != null) {
                                if (junkItem.isChecked) {
                                    junkItem.rubbish.setStatus(1);
                                } else {
                                    junkItem.rubbish.setStatus(0);
                                }
                            }
                            if (junkItem.rubbishList != null) {
                                for (RubbishEntity rubbish : junkItem.rubbishList) {
                                    if (junkItem.isChecked) {
                                        rubbish.setStatus(1);
                                    } else {
                                        rubbish.setStatus(0);
                                    }
                                }
                            }

                            if (junkGroup.isChecked)
                                size += junkItem.size;
                        }
                        // An open child list is redrawn so its checkboxes follow the group's
                        // state.
                        if (junkGroup.junkChildAdapter != null)
                            junkGroup.junkChildAdapter.notifyDataSetChanged();
                        junkGroup.seletedSize = size;

                        notifyDataSetChanged();
                        updateCleanButton();
                    }
                }
            });

            if (scanning) {
                holder.tv_size.setVisibility(View.GONE);
                holder.cb_checked.setVisibility(View.GONE);
                holder.iv_arrow.setVisibility(View.GONE);
                holder.pb_scanning.setVisibility(View.VISIBLE);
            } else {
                holder.tv_size.setVisibility(View.VISIBLE);
                holder.cb_checked.setVisibility(View.VISIBLE);
                holder.iv_arrow.setVisibility(View.VISIBLE);

                // A holder may have shown another group, so the child list follows this group too.
                if (junkGroup.isOpen) {
                    holder.iv_arrow.setImageResource(R.drawable.list_indicator_up);
                    holder.lv_junk.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_arrow.setImageResource(R.drawable.list_indicator_down);
                    holder.lv_junk.setVisibility(View.GONE);
                }
                // junkChildAdapter is null until the group is first expanded. Setting it on every
                // bind keeps a recycled holder from showing another group's children.
                holder.lv_junk.setAdapter(junkGroup.junkChildAdapter);

                holder.pb_scanning.setVisibility(View.GONE);
                holder.tv_size.setText(FormatUtils.formatBytesInByte(junkGroup.size));
            }

            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (scanning) return;
                    // Empty groups do not expand. The item check also guards the child adapter,
                    // which reads junkItems directly.
                    if (junkGroup.size > 0 && junkGroup.junkItems != null) {
                        junkGroup.isOpen = !junkGroup.isOpen;
                        if (junkGroup.isOpen) {
                            holder.iv_arrow.setImageResource(R.drawable.list_indicator_up);
                        } else {
                            holder.iv_arrow.setImageResource(R.drawable.list_indicator_down);
                        }
                        if (junkGroup.isOpen) {
                            // The child adapter is created lazily. Its constructor stores itself
                            // in the group, so later binds reuse it and do not create another.
                            if (junkGroup.junkChildAdapter == null)
                                holder.lv_junk.setAdapter(new JunkChildAdapter(mContext, junkGroup, junkAdapter));
                            holder.lv_junk.setVisibility(View.VISIBLE);
                        } else {
                            holder.lv_junk.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return junkGroups.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder extends RecyclerView.ViewHolder {

            private View contentView;
            private TextView tv_title;
            private TextView tv_size;
            private CheckBox cb_checked;
            private ProgressBar pb_scanning;
            private ImageView iv_icon;
            private ImageView iv_arrow;
            private View divider;
            private ListView lv_junk;

            private ViewHolder(View convertView) {
                super(convertView);
                contentView = convertView.findViewById(R.id.content_view);
                tv_title = convertView.findViewById(R.id.tv_title);
                tv_size = convertView.findViewById(R.id.tv_size);
                cb_checked = convertView.findViewById(R.id.cb_checked);
                pb_scanning = convertView.findViewById(R.id.pb_scanning);
                iv_icon = convertView.findViewById(R.id.iv_icon);
                iv_arrow = convertView.findViewById(R.id.iv_arrow);
                divider = convertView.findViewById(R.id.divider);
                lv_junk = convertView.findViewById(R.id.lv_junk);
            }
        }
    }

    /**
     * Lists the items of one group inside its expanded row. Its checkbox handler adjusts the
     * owning group's seletedSize and asks the parent adapter to refresh the totals.
     */
    public static class JunkChildAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;
        private JunkGroup junkGroup;
        private JunkAdapter junkAdapter;

        public JunkChildAdapter(Context context, JunkGroup junkGroup, JunkAdapter junkAdapter) {
            mContext = context;
            this.junkGroup = junkGroup;
            this.junkAdapter = junkAdapter;
            // Registering on the group lets JunkAdapter rebind and refresh this adapter without
            // keeping a separate reference.
            junkGroup.junkChildAdapter = this;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return junkGroup.junkItems.size();
        }

        @Override
        public Object getItem(int position) {
            return junkGroup.junkItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled through the view tag, so every field below is set on each call and
            // does not depend on the row's earlier content.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_junk_clean_child, null);
                holder = new Holder();
                holder.iv_icon = convertView.findViewById(R.id.iv_icon);
                holder.iv_arrow = convertView.findViewById(R.id.iv_arrow);
                holder.tv_desc = convertView.findViewById(R.id.tv_desc);
                holder.tv_title = convertView.findViewById(R.id.tv_title);
                holder.tv_size = convertView.findViewById(R.id.tv_size);
                holder.cb_checked = convertView.findViewById(R.id.cb_checked);
                holder.content_view = convertView.findViewById(R.id.content_view);
                holder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The last row has no divider under it.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            final JunkItem junkItem = (JunkItem) getItem(position);
            holder.tv_title.setText(junkItem.title);
            if (TextUtils.isEmpty(junkItem.desc)) {
                holder.tv_desc.setVisibility(View.GONE);
            } else {
                holder.tv_desc.setText(junkItem.desc);
                holder.tv_desc.setVisibility(View.VISIBLE);
            }
            holder.iv_icon.setImageBitmap(junkItem.icon);
            holder.tv_size.setText(FormatUtils.formatBytesInByte(junkItem.size));
            // The arrow appears only for grouped items, because only those open the detail screen
            // when tapped.
            if (junkItem.rubbishList != null && junkItem.rubbishList.size() > 0) {
                holder.iv_arrow.setVisibility(View.VISIBLE);
            } else {
                holder.iv_arrow.setVisibility(View.INVISIBLE);
            }
            holder.cb_checked.setChecked(junkItem.isChecked);
            holder.cb_checked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item's new state is written to all of its grouped entities, or to its
                    // single entity, and then the group total is adjusted by the item's size. For
                    // example, seletedSize of 30 MB drops to 20 MB when a 10 MB item is unchecked.
                    // The group's own isChecked flag is not changed here.
                    junkItem.isChecked = !junkItem.isChecked;
                    if (junkItem.rubbishList != null && junkItem.rubbishList.size() > 0) {
                        for (RubbishEntity rubbish : junkItem.rubbishList) {
                            rubbish.setStatus(junkItem.isChecked ? 1 : 0);
                        }
                    } else if (junkItem.rubbish != null) {
                        junkItem.rubbish.setStatus(junkItem.isChecked ? 1 : 0);
                    }
                    if (junkItem.isChecked) {
                        junkGroup.seletedSize += junkItem.size;
                    } else {
                        junkGroup.seletedSize -= junkItem.size;
                    }
                    junkAdapter.updateSelectSize();
                }
            });
            holder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (junkItem.rubbishList != null && junkItem.rubbishList.size() > 0) {
                        // The entity list is stored in DataHelper under the item title, and the
                        // same title is passed in the intent as the key for RubbishDetailActivity.
                        DataHelper.getInstance().saveData(junkItem.title, junkItem.rubbishList);
                        Intent intent = new Intent(mContext, RubbishDetailActivity.class);
                        intent.putExtra("title", junkItem.title);
                        mContext.startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        private class Holder {
            private ImageView iv_icon;
            private ImageView iv_arrow;
            private TextView tv_desc;
            private TextView tv_title;
            private TextView tv_size;
            private CheckBox cb_checked;
            private View content_view;
            private View divider;
        }
    }

    /**
     * Receives the scan events. Finished, cancelled and error results all store the holder and
     * call scanEnd, so the screen shows whatever was found however the scan ended.
     */
    private class ScanTaskCallBack implements IScanTaskCallBack {

        @Override
        public void onScanStarted() {
            DLog.d(TAG, "scanWexin onScanStarted");

        }

        @Override
        public void onRubbishFound(RubbishEntity rubbish) {
            // Every entry is added to the total, but the header is checked at most once per 50 ms
            // and refreshed only when the total has grown by at least 1 MB since the last refresh.
            // For example, a total of 1.5 MB against 0 shown refreshes to 1.5 MB, while a later
            // total of 2.2 MB does not.
            totalSize += rubbish.getSize();
            if (System.currentTimeMillis() - time >= 50) {
                DLog.d(TAG, "onRubbishFound: " + rubbish.getDescription());
                if (totalSize - lastTotalSize >= 1024 * 1024) {
                    lastTotalSize = totalSize;
                    updateScanSize();
                }
                time = System.currentTimeMillis();
            }
        }

        @Override
        public void onScanFinished(RubbishHolder rubbishHolder) {
            DLog.d(TAG, "onScanFinished: 总垃圾大小:" + FormatUtils.formatBytesInByte(rubbishHolder.getAllRubbishFileSize()));
            mRubbishHolder = rubbishHolder;
            scanEnd();
        }

        @Override
        public void onScanCanceled(RubbishHolder rubbishHolder) {
            DLog.d(TAG, "onScanCanceled: 总垃圾大小:" + FormatUtils.formatBytesInByte(rubbishHolder.getAllRubbishFileSize()));
            mRubbishHolder = rubbishHolder;
            scanEnd();
        }

        @Override
        public void onScanError(int errorCode, RubbishHolder rubbishHolder) {
            DLog.d(TAG, "onScanError: " + errorCode + "_总垃圾大小:" + FormatUtils.formatBytesInByte(rubbishHolder.getAllRubbishFileSize()));
            mRubbishHolder = rubbishHolder;
            scanEnd();
        }

        @Override
        public void onDirectoryChange(String currentScanRootPath, int scanedDirectoryCount) {

        }

    }

    /**
     * Runs the deletion off the UI thread and drives the result overlay. startClean must be called
     * on the UI thread because it touches views before the thread starts.
     */
    class CleanThread extends Thread {
        private long size = 0, startTime;

        public void startClean() {
            ll_result.setVisibility(View.VISIBLE);
            rotate_loading.start();
            startTime = System.currentTimeMillis();
            size = 0;
            // The selected total is recorded through CleanHelper before any file is deleted, so
            // the recorded figure is the selection rather than what was actually removed.
            CleanHelper.addCleanRubbishSize(mContext, junkAdapter.getSelectSize());
            this.start();
        }

        /**
         * Adds to the running total and posts the text update. The posted runnable reads size when
         * it runs, so it may show a later total than the one just added.
         */
        private void addCleanedSize(long add) {
            size += add;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_cleand_size.setText(FormatUtils.formatBytesInByte(size));
                }
            });
        }

        private void sleepThread(long ms) {
            try {
                sleep(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            super.run();
            // The loop reads the groups' junkItems without a null check. These lists are assigned
            // in scanEnd, and the clean button is made visible only there.
            for (int i = 0; i < junkAdapter.junkGroups.size(); i++) {
                JunkGroup junkGroup = junkAdapter.junkGroups.get(i);
                for (JunkItem junkItem : junkGroup.junkItems) {
                    // An item that holds a single entity is deleted when that entity's status is
                    // 1. Otherwise, each selected entity in a grouped item is deleted on its own.
                    // The 20 ms pause after each size update paces the counter on screen.
                    if (junkItem.rubbish != null && junkItem.rubbish.getStatus() == 1) {
                        addCleanedSize(junkItem.rubbish.getSize());
                        sleepThread(20);
                        FileUtils.deleteFileByList(junkItem.rubbish.getRubbishKey());
                    } else if (junkItem.rubbishList != null && junkItem.rubbishList.size() > 0) {
                        for (int j = 0; j < junkItem.rubbishList.size(); j++) {
                            RubbishEntity rubbish = junkItem.rubbishList.get(j);
                            if (rubbish.getStatus() == 1) {
                                addCleanedSize(rubbish.getSize());
                                sleepThread(20);
                                FileUtils.deleteFileByList(rubbish.getRubbishKey());
                            }
                        }
                    }
                }
            }
            // Pads the cleaning step to at least 3000 ms. For example, if the deletion took 1200
            // ms the thread sleeps another 1800 ms.
            if (System.currentTimeMillis() - startTime < 3000) {
                long sleep = 3000 - (System.currentTimeMillis() - startTime);
                sleepThread(sleep <= 0 ? 100 : sleep);
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rotate_loading.stop();
                }
            });
            // The loading spinner stops, and after a further second the final step runs.
            sleepThread(1000);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When adLoaded is set, the result layout slides in from the bottom over 350
                    // ms, and the animation layout is hidden and animing cleared only when the
                    // slide ends. Otherwise animing is cleared right away, so the back key works
                    // again.
                    if (adLoaded) {
                        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
                        animation.setDuration(350);
                        animation.setInterpolator(new DecelerateInterpolator());
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                ll_anim_layout.setVisibility(View.GONE);
                                animing = false;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        ll_result_layout.setVisibility(View.VISIBLE);
                        ll_result_layout.startAnimation(animation);
                    } else {
                        animing = false;
                    }
                }
            });
        }
    }
}
