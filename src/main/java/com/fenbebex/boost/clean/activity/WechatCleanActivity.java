/*
 * Scans one app's private storage through a CleanManager on a background thread, sorts the rubbish
 * entries it returns into six fixed groups shown in a RecyclerView, and deletes the selected files
 * when the clean button is pressed. initViewAndEvent builds the groups and waits for the first
 * layout; it then starts the sweeping scan line and the scan. The cancel, error and finish
 * callbacks all lead into scanEnd, which fills the groups and switches the screen to its clean
 * state. Group size and seletedSize, together with lastTotalSize, are shared state: child
 * adapters, onActivityResult and CleanThread read and rewrite them. While a clean runs, the
 * animing flag blocks a second clean and the back button.
 */
package com.fenbebex.boost.clean.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.fenbebex.boost.clean.base.BaseFragmentActivity;
import com.fenbebex.boost.clean.comparator.RubbishSizeComparator;
import com.fenbebex.boost.clean.helper.CleanHelper;
import com.fenbebex.boost.clean.helper.DataHelper;
import com.fenbebex.boost.clean.model.FileInfo;
import com.fenbebex.boost.clean.model.WechatJunkGroup;
import com.fenbebex.boost.clean.model.WechatJunkItem;
import com.fenbebex.boost.clean.utils.ActivityUtils;
import com.fenbebex.boost.clean.utils.BannerUtils;
import com.fenbebex.boost.clean.utils.DLog;
import com.fenbebex.boost.clean.utils.DeviceUtils;
import com.fenbebex.boost.clean.utils.FileUtils;
import com.fenbebex.boost.clean.utils.FormatUtils;
import com.fenbebex.boost.clean.view.RippleView;
import com.fenbebex.boost.clean.view.RotateLoadingView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pelmelix.fg.creator.ManagerCreatorF;
import pelmelix.fg.module.cleanV2.AppGroupDesc;
import pelmelix.fg.module.cleanV2.CleanManager;
import pelmelix.fg.module.cleanV2.IScanTaskCallBack;
import pelmelix.fg.module.cleanV2.RubbishEntity;
import pelmelix.fg.module.cleanV2.RubbishHolder;

public class WechatCleanActivity extends BaseFragmentActivity implements View.OnClickListener {

    private View rl_header;
    private TextView tv_clean_size;
    private TextView tv_clean_unit;
    private TextView btn_clean;
    private TextView btn_stop_scan;
    private View view_scan_line;
    /**
     * Holds the six groups in a fixed index order. scanEnd and CleanThread reach the groups by
     * index, and the detail screens report changes by group position.
     */
    private WechatJunkAdapter wechatJunkAdapter;
    private CleanManager mCleanManager;
    private RubbishHolder mRubbishHolder;
    /**
     * Header total in bytes. scanEnd grows it by every scanned entry, and onActivityResult
     * rebuilds it as the sum of all group sizes.
     */
    private long lastTotalSize;
    private ScanTaskCallBack scanTaskCallBack = new ScanTaskCallBack();
    private ObjectAnimator scanAnim;
    /**
     * True from scanWexin until scanEnd starts its UI refresh. While it is true, rows show a
     * spinner and ignore taps, and scanEnd returns at once if it is false, so only the first
     * terminal callback fills the groups.
     */
    private boolean scanning = false;
    /**
     * Time of the last logged onRubbishFound, used to throttle logging. It starts at 0, so the
     * first entry found is always logged.
     */
    private long time;
    private long totalSize;
    /**
     * Set when a clean starts. It is cleared when the result layout finishes sliding in, or
     * straight after the loading view stops when adLoaded is false.
     */
    private boolean animing = false;
    /**
     * Chooses whether a finished clean slides in the result layout (true) or just clears animing
     * (false).
     */
    private boolean adLoaded = false;

    /**
     * Receives scan events from CleanManager. Cancel, error and finish each store the holder they
     * are given in mRubbishHolder before calling scanEnd, because scanEnd reads its results from
     * that field.
     */
    private class ScanTaskCallBack implements IScanTaskCallBack {

        @Override
        public void onScanStarted() {
            DLog.d(TAG, "scanWexin onScanStarted");
        }

        @Override
        public void onScanCanceled(RubbishHolder rubbishHolder) {
            DLog.d(TAG, "scanWexin onScanCanceled: 总垃圾大小:" + FormatUtils.formatBytesInByte(rubbishHolder.getAllRubbishFileSize()));
            mRubbishHolder = rubbishHolder;
            scanEnd();
        }

        @Override
        public void onScanError(int errorCode, RubbishHolder rubbishHolder) {
            DLog.d(TAG, "scanWexin onScanError: " + errorCode + "_总垃圾大小:" + FormatUtils.formatBytesInByte(rubbishHolder.getAllRubbishFileSize()));
            mRubbishHolder = rubbishHolder;
            scanEnd();
        }

        @Override
        public void onRubbishFound(RubbishEntity rubbishEntity) {
            // Logs at most one found entry per 50 ms so a fast stream of results does not flood
            // the log. Entries in between are not logged at all.
            if (System.currentTimeMillis() - time >= 50) {
                DLog.d(TAG, "scanWexin onRubbishFound: " + rubbishEntity.getDescription());
                time = System.currentTimeMillis();
            }
        }

        @Override
        public void onScanFinished(RubbishHolder rubbishHolder) {
            DLog.d(TAG, "scanWexin onScanFinished: 总垃圾大小:" + FormatUtils.formatBytesInByte(rubbishHolder.getAllRubbishFileSize()));
            mRubbishHolder = rubbishHolder;
            scanEnd();
        }

        /**
         * Directory progress is not used; only the final holder matters for the result.
         */
        @Override
        public void onDirectoryChange(String currentScanRootPath, int scanedDirectoryCount) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_clean);
        BannerUtils.setBackgroudColor(mActivity, getResources().getColor(R.color.green));
        BannerUtils.setTitle(mActivity, R.string.tools_clean_wechat);
    }

    @Override
    public void initViewAndEvent() {
        rl_header = findViewById(R.id.rl_header);
        tv_clean_size = (TextView) findViewById(R.id.tv_clean_size);
        tv_clean_unit = (TextView) findViewById(R.id.tv_clean_unit);
        btn_clean = (TextView) findViewById(R.id.btn_clean);
        btn_stop_scan = (TextView) findViewById(R.id.btn_stop_scan);
        btn_clean.setOnClickListener(this);
        btn_stop_scan.setOnClickListener(this);
        initResultView();

        // setHasFixedSize is allowed because the list always holds exactly the six groups built
        // below.
        final RecyclerView rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setHasFixedSize(true);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));

        // The add order fixes the indices scanEnd uses: 0 suggested deletions, 1 cache, 2 images,
        // 3 audio, 4 video, 5 other. Reordering these blocks would send scanned entries into the
        // wrong groups.
        List<WechatJunkGroup> junkTypes = new ArrayList<>();

        // canOpen groups expand in place into a nested list of items, while showArrow groups open
        // a separate screen. No group here sets both, and onBindViewHolder checks showArrow first.
        WechatJunkGroup cache = new WechatJunkGroup();
        cache.type = WechatJunkGroup.type_delete;
        cache.icon = R.drawable.icon_cache;
        cache.canOpen = true;
        cache.title = "放心清理";
        cache.desc = "不影响微信使用，请放心清理";
        cache.descColor = getResources().getColor(R.color.green);
        junkTypes.add(cache);

        WechatJunkGroup cacheFile = new WechatJunkGroup();
        cacheFile.type = WechatJunkGroup.type_cache;
        cacheFile.icon = R.drawable.icon_doc_default;
        cacheFile.canOpen = true;
        cacheFile.title = "缓存文件";
        cacheFile.desc = "删除后可联网重新下载";
        cacheFile.descColor = getResources().getColor(R.color.blue);
        junkTypes.add(cacheFile);

        WechatJunkGroup image = new WechatJunkGroup();
        image.type = WechatJunkGroup.type_image;
        image.icon = R.drawable.icon_image;
        image.showArrow = true;
        image.title = "聊天图片";
        image.desc = "如不需要，可清理释放空间";
        image.descColor = getResources().getColor(R.color.orange);
        junkTypes.add(image);

        WechatJunkGroup audio = new WechatJunkGroup();
        audio.type = WechatJunkGroup.type_audio;
        audio.icon = R.drawable.icon_music;
        audio.showArrow = true;
        audio.title = "聊天语音";
        audio.desc = "如不需要，可清理释放空间";
        audio.descColor = getResources().getColor(R.color.orange);
        junkTypes.add(audio);

        WechatJunkGroup video = new WechatJunkGroup();
        video.type = WechatJunkGroup.type_video;
        video.icon = R.drawable.icon_video;
        video.showArrow = true;
        video.title = "视频文件";
        video.desc = "如不需要，可清理释放空间";
        video.descColor = getResources().getColor(R.color.orange);
        junkTypes.add(video);

        WechatJunkGroup other = new WechatJunkGroup();
        other.type = WechatJunkGroup.type_other;
        other.icon = R.drawable.icon_other_type;
        other.canOpen = true;
        other.title = "其他文件";
        other.desc = "删除后不可恢复，谨慎删除";
        other.descColor = getResources().getColor(R.color.red);
        junkTypes.add(other);

        wechatJunkAdapter = new WechatJunkAdapter(junkTypes);
        rv_list.setAdapter(wechatJunkAdapter);

        // The manager must exist before the layout callback below runs scanWexin, which uses it.
        mCleanManager = ManagerCreatorF.getManager(CleanManager.class);

        view_scan_line = findViewById(R.id.view_scan_line);
        // Waits for the first layout so view_scan_line.getWidth() is non-zero when startScanAnim
        // computes the travel. The listener removes itself first, so the animation and the scan
        // start only once.
        view_scan_line.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view_scan_line.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                startScanAnim();
                scanWexin();
            }
        });
    }

    private View ll_result;
    private RippleView rippleView;
    private View ll_anim_layout;
    private View ll_result_layout;
    private RotateLoadingView rotate_loading;
    private TextView tv_cleand_size;

    /**
     * Views of the cleaning overlay that CleanThread shows, spins and fills with the deleted size.
     */
    private void initResultView() {
        ll_result = findViewById(R.id.ll_result);
        ll_result.setOnClickListener(this);
        ll_anim_layout = findViewById(R.id.ll_anim_layout);
        ll_result_layout = findViewById(R.id.ll_result_layout);
        rippleView = (RippleView) findViewById(R.id.ripple_view);
        rotate_loading = (RotateLoadingView) findViewById(R.id.rotate_loading);
        tv_cleand_size = (TextView) findViewById(R.id.tv_cleand_size);
    }

    /**
     * formatBytesInByte2 returns the number and the unit joined by "##", and the two parts go to
     * separate views. The text is set through runOnUiThread so this method can be called from any
     * thread.
     */
    private void updateScanSize() {
        String size = FormatUtils.formatBytesInByte2(lastTotalSize);
        String[] sizes = size.split("##");
        final String number = sizes[0];
        final String unit = sizes[1];
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_clean_size.setText(number);
                tv_clean_unit.setText(unit);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_clean:
                // Nothing happens when the selection total is 0. Otherwise the button is disabled
                // so a second tap cannot start another clean.
                if (wechatJunkAdapter.getSelectSize() > 0) {
                    btn_clean.setEnabled(false);
                    startClean();
                }
                break;
            case R.id.btn_stop_scan:
                // Only asks the manager to cancel. scanEnd later hides this button, so it stays
                // disabled, showing the stopping text, until then.
                btn_stop_scan.setEnabled(false);
                btn_stop_scan.setText("正在停止");
                mCleanManager.privateAppScanCancel();
                break;
        }
    }

    private void startScanAnim() {
        int screen_width = DeviceUtils.getDeviceWidth(mContext);
        int line_width = view_scan_line.getWidth();
        view_scan_line.setVisibility(View.VISIBLE);
        scanAnim = ObjectAnimator.ofFloat(view_scan_line, "translationX", -line_width, screen_width - line_width / 2);
        scanAnim.setDuration(1600);
        scanAnim.setInterpolator(new AccelerateInterpolator(1.1f));
        scanAnim.setRepeatMode(ObjectAnimator.RESTART);
        scanAnim.setRepeatCount(ObjectAnimator.INFINITE);
        scanAnim.start();

    }

    /**
     * Turns the holder's results into group contents, then posts the switch from scanning to clean
     * mode. If the activity is finished, it does nothing and leaves scanning set.
     */
    private void scanEnd() {
        if (!scanning) return;
        if (ActivityUtils.isFinished(mActivity)) {
            return;
        }
        // When the holder has no results map, the groups stay empty, but the UI still leaves scan
        // mode below.
        if (mRubbishHolder.getmInstallRubbishes() != null) {
            List<RubbishEntity> rubbishes = new ArrayList<RubbishEntity>(
                    mRubbishHolder.getmInstallRubbishes().values());
            // Sorting before grouping means items and files keep RubbishSizeComparator's order
            // inside each group.
            Collections.sort(rubbishes, new RubbishSizeComparator());
            for (RubbishEntity rub : rubbishes) {
                // The header total counts every entry's reported size, including entries whose
                // files later read as size 0 and are dropped.
                lastTotalSize += rub.getSize();
                updateScanSize();
                // Suggested entries become checked items in group 0 with every file preselected.
                // The group's seletedSize is kept equal to its size, so all of it counts toward
                // the clean button.
                if (rub.isSuggest()) {
                    WechatJunkGroup junkGroup = wechatJunkAdapter.junkGroups.get(0);
                    WechatJunkItem junkItem = new WechatJunkItem();
                    junkItem.groupType = junkGroup.type;
                    junkItem.title = rub.getDescription();
                    junkItem.desc = rub.getmCleanTips();
                    junkItem.showCheckBox = true;
                    junkItem.size = rub.getSize();
                    junkItem.isChecked = true;
                    for (String path : rub.getRubbishKey()) {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.path = new File(path);
                        fileInfo.isSelect = true;
                        fileInfo.size = FileUtils.getFileSize(fileInfo.path);
                        // Missing or empty files (size 0) are left out of the list, but the item
                        // still takes its size from rub.getSize().
                        if (fileInfo.size > 0) {
                            fileInfo.file_name = fileInfo.path.getName();
                            fileInfo.file_size = FormatUtils.formatBytesInByte(fileInfo.size);
                            junkItem.files.add(fileInfo);
                        }
                    }
                    junkGroup.size += junkItem.size;
                    junkGroup.seletedSize = junkGroup.size;
                    junkGroup.junkItems.add(junkItem);
                } else {
                    // Only the first group id decides where the entry goes. With no ids it stays
                    // -1 and the entry falls through to the "other" group.
                    Integer[] groupIds = rub.getmGroupIds();
                    int groupId = -1;
                    if (groupIds != null && groupIds.length > 0) {
                        groupId = groupIds[0];
                    }
                    // Ids 8, 9 and 1 go as flat files into group 2, which the image list screen
                    // opens. seletedSize is not raised here, so these groups add nothing to the
                    // clean total until a detail screen returns a selection.
                    if (groupId == 8 || groupId == 9 || groupId == 1) {
                        WechatJunkGroup junkGroup = wechatJunkAdapter.junkGroups.get(2);
                        junkGroup.size += rub.getSize();
                        for (String path : rub.getRubbishKey()) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.path = new File(path);
                            fileInfo.size = FileUtils.getFileSize(fileInfo.path);
                            if (fileInfo.size > 0) {
                                fileInfo.file_name = fileInfo.path.getName();
                                fileInfo.file_size = FormatUtils.formatBytesInByte(fileInfo.size);
                                junkGroup.files.add(fileInfo);
                            }
                        }
                    } else if (groupId == 2) {
                        WechatJunkGroup junkGroup = wechatJunkAdapter.junkGroups.get(3);
                        junkGroup.size += rub.getSize();
                        for (String path : rub.getRubbishKey()) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.path = new File(path);
                            fileInfo.size = FileUtils.getFileSize(fileInfo.path);
                            if (fileInfo.size > 0) {
                                fileInfo.file_name = fileInfo.path.getName();
                                fileInfo.file_size = FormatUtils.formatBytesInByte(fileInfo.size);
                                junkGroup.files.add(fileInfo);
                            }
                        }
                    } else if (groupId == 3) {
                        WechatJunkGroup junkGroup = wechatJunkAdapter.junkGroups.get(4);
                        junkGroup.size += rub.getSize();
                        for (String path : rub.getRubbishKey()) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.path = new File(path);
                            fileInfo.size = FileUtils.getFileSize(fileInfo.path);
                            if (fileInfo.size > 0) {
                                fileInfo.file_name = fileInfo.path.getName();
                                fileInfo.file_size = FormatUtils.formatBytesInByte(fileInfo.size);
                                junkGroup.files.add(fileInfo);
                            }
                        }
                    } else if (groupId == 1001) {
                        WechatJunkGroup junkGroup = wechatJunkAdapter.junkGroups.get(1);
                        WechatJunkItem junkItem = new WechatJunkItem();
                        junkItem.groupType = junkGroup.type;
                        junkItem.title = rub.getDescription();
                        junkItem.desc = rub.getmCleanTips();
                        junkItem.showCheckBox = true;
                        junkItem.size = rub.getSize();
                        junkItem.isChecked = false;
                        for (String path : rub.getRubbishKey()) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.path = new File(path);
                            fileInfo.size = FileUtils.getFileSize(fileInfo.path);
                            if (fileInfo.size > 0) {
                                fileInfo.file_name = fileInfo.path.getName();
                                fileInfo.file_size = FormatUtils.formatBytesInByte(fileInfo.size);
                                junkItem.files.add(fileInfo);
                            }
                        }
                        junkGroup.size += junkItem.size;
                        junkGroup.junkItems.add(junkItem);
                    } else {
                        WechatJunkGroup junkGroup = wechatJunkAdapter.junkGroups.get(5);
                        WechatJunkItem junkItem = new WechatJunkItem();
                        junkItem.groupType = junkGroup.type;
                        junkItem.title = rub.getDescription();
                        junkItem.desc = rub.getmCleanTips();
                        junkItem.showArrow = true;
                        junkItem.size = rub.getSize();
                        junkItem.isChecked = false;
                        for (String path : rub.getRubbishKey()) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.path = new File(path);
                            fileInfo.size = FileUtils.getFileSize(fileInfo.path);
                            if (fileInfo.size > 0) {
                                fileInfo.file_name = fileInfo.path.getName();
                                fileInfo.file_size = FormatUtils.formatBytesInByte(fileInfo.size);
                                junkItem.files.add(fileInfo);
                            }
                        }
                        junkGroup.size += junkItem.size;
                        junkGroup.junkItems.add(junkItem);
                    }
                }
            }
        }

        // Cleared before posting the refresh so that onBindViewHolder shows sizes instead of
        // spinners and rows accept taps again.
        scanning = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wechatJunkAdapter.notifyDataSetChanged();
                stopScanAnim();
                btn_stop_scan.setVisibility(View.GONE);
                updateScanSize();
                btn_clean.setVisibility(View.VISIBLE);
                updateCleanButton();
            }
        });
    }

    /**
     * Button text shows the sum of seletedSize over all groups, the same value the clean click
     * checks against 0.
     */
    private void updateCleanButton() {
        btn_clean.setText(getResources().getString(R.string.btn_clean_with_size, FormatUtils.formatBytesInByte(wechatJunkAdapter.getSelectSize())));
    }

    /**
     * Does nothing unless the animator is running. It then hides the line and ends the animator.
     */
    private void stopScanAnim() {
        if (scanAnim != null && scanAnim.isRunning()) {
            view_scan_line.clearAnimation();
            view_scan_line.setVisibility(View.INVISIBLE);
            scanAnim.end();
        }
    }

    /**
     * scanning is set before the refresh so every row binds with a spinner. The scan call runs on
     * a new thread and reports through scanTaskCallBack, passing the package id to scan.
     */
    private void scanWexin() {
        scanning = true;
        if (wechatJunkAdapter != null) {
            wechatJunkAdapter.notifyDataSetChanged();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCleanManager.privateAppScan(scanTaskCallBack, "com.tencent.mm");
            }
        }).start();
    }

    /**
     * Appends content plus a newline to the file at path, creating it first if it does not exist.
     * Exceptions while opening or writing are caught and ignored, and the writer is closed in
     * finally when it was opened.
     */
    private void writeRubbishLog(String path, String content) {
        FileWriter writer = null;
        try {
            File file = new File(path);
            try {
                if(!file.exists()){
                    file.createNewFile();
                }
                writer = new FileWriter(file, true);
            } catch (Exception e) {

            }
            writer.write(content + "\n");
            writer.flush();
        } catch (Exception e) {
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Buffer that writeRubbishEntity2Log fills for one entity and empties after each write. The
     * two counters add up suggested paths and all paths across calls.
     */
    StringBuffer sbtips;
    long _rubbishSelectedFileCnt = 0;
    long _rubbishFileCnt = 0;

    /**
     * Formats one entity's size, description, suggestion flag, app, sorted paths and group info
     * into sbtips, then appends it to the log file at path.
     */
    private void writeRubbishEntity2Log(RubbishEntity rubbishEntity, String path) {
        StringBuffer sb = new StringBuffer();

        sbtips.append("垃圾大小：")
                .append(FormatUtils.formatBytesInByte(rubbishEntity.getSize()))
                .append("\n");
        sbtips.append("垃圾描述：").append(rubbishEntity.getDescription()).append(" ");
        if (rubbishEntity.isSuggest()) {
            // 是否建议清理
            sbtips.append("是否建议：").append(rubbishEntity.isSuggest()).append(" TO_DEL");
            // Only suggested entities add their path count to the selected counter, while every
            // entity adds to _rubbishFileCnt below.
            _rubbishSelectedFileCnt += rubbishEntity.getRubbishKey().size();
        } else {
            sbtips.append("是否建议：").append(rubbishEntity.isSuggest()).append(" NOT_DEL");
        }

        // 应用名
        sbtips.append("所属应用：").append(rubbishEntity.getAppName()).append(" ");
        // 应用包名
        sbtips.append("应用包名：").append(rubbishEntity.getPackageName()).append("\n");

        List<String> rubbishPaths = rubbishEntity.getRubbishKey();
        Collections.sort(rubbishPaths);
        if (rubbishPaths != null) {
            for (String key : rubbishPaths) {
                sbtips.append(key + " \n ");
                sb.append(key);
                sb.append("\n");
            }
        }

        _rubbishFileCnt += rubbishPaths.size();

        //取groupID
        if (rubbishEntity.getmGroupIds() != null && mCleanManager != null) {
            // Only the first group id is looked up. Without matching group info, just the id is
            // logged.
            AppGroupDesc groupDesc = mCleanManager.getGroupInfo(rubbishEntity.getmGroupIds()[0]);
            if (groupDesc != null) {
                sbtips.append("group_info_ok ")
                        .append("group_ID:")
                        .append(rubbishEntity.getmGroupIds()[0])
                        .append(" title: ")
                        .append(groupDesc.mTitle)
                        .append("group desc:")
                        .append(groupDesc.mDesc)
                        .append("\n");

            } else {
                sbtips.append("group_ID:")
                        .append(rubbishEntity.getmGroupIds()[0])
                        .append("\n");
            }
        } else {
            sbtips.append("group_info_no null").append("\n");

        }
        writeRubbishLog(path, sbtips.toString());
        // Resetting the buffer keeps one entity's text from being written again with the next one.
        sbtips.setLength(0);
    }

    /**
     * animing makes a second call do nothing. The ripple spreads from the header, and only when it
     * ends does the deleting thread start and the ripple hide.
     */
    private void startClean() {
        if (animing) return;
        animing = true;
        rippleView.setVisibility(View.VISIBLE);
        rippleView.start(rl_header, new RippleView.OnRippleEndListener() {
            @Override
            public void onRippleEnd() {
                new CleanThread().startClean();
                rippleView.setVisibility(View.INVISIBLE);
                rippleView.setStart(false);
            }
        });
    }

    /**
     * Deletes the selected files off the UI thread while the overlay shows a running total. Start
     * it through startClean, not start(), so the overlay, start time and statistics are set up
     * first.
     */
    class CleanThread extends Thread {
        private long startTime;
        /**
         * Shows the overlay and records the start time for the minimum display time. It adds the
         * current selection total to the cleaning statistics before any file is deleted, then
         * starts the thread.
         */
        public void startClean() {
            ll_result.setVisibility(View.VISIBLE);
            rotate_loading.start();
            startTime = System.currentTimeMillis();
            size = 0;
            CleanHelper.addCleanRubbishSize(mContext, wechatJunkAdapter.getSelectSize());
            start();
        }
        private long size = 0L;
        /**
         * Adds to the running total and posts the formatted value. The posted Runnable reads the
         * size field when it runs, so it shows the latest total.
         */
        private void addCleanedSize(long addSize) {
            size += addSize;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_cleand_size.setText(FormatUtils.formatBytesInByte(size));
                }
            });
        }
        private void sleepThread(long time) {
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void run() {
            super.run();

            // Walks all six groups. Item files are deleted when the item is checked or the file
            // itself is selected, and a group's flat files only when selected. The 30 ms pauses
            // after each item and each non-empty flat list pace the visible count.
            for (int i = 0; i < wechatJunkAdapter.junkGroups.size(); i ++) {
                WechatJunkGroup group = wechatJunkAdapter.junkGroups.get(i);
                List<WechatJunkItem> items = group.junkItems;
                List<FileInfo> files = group.files;
                for (WechatJunkItem item : items) {
                    if (item.files != null && item.files.size() > 0) {
                        for (FileInfo fileInfo : item.files) {
                            if (item.isChecked || fileInfo.isSelect) {
                                addCleanedSize(fileInfo.size);
                                FileUtils.deleteFileByPath(fileInfo.path.getAbsolutePath());
                            }
                        }
                    }
                    sleepThread(30);
                }
                if (files != null && files.size() > 0) {
                    for (FileInfo fileInfo : files) {
                        if (fileInfo.isSelect) {
                            addCleanedSize(fileInfo.size);
                            FileUtils.deleteFileByPath(fileInfo.path.getAbsolutePath());
                        }
                    }

                    sleepThread(30);
                }
            }

            // Keeps the loading view up for at least 3 s. For example, if deleting took 1200 ms,
            // the thread sleeps another 1800 ms. The 100 ms fallback covers the clock passing 3 s
            // between the check and the subtraction.
            if (System.currentTimeMillis() - startTime < 3000) {
                long sleepTime = 3000 - (System.currentTimeMillis() - startTime);
                sleepTime = sleepTime <= 0 ? 100 : sleepTime;
                sleepThread(sleepTime);
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rotate_loading.stop();
                }
            });

            // Leaves the stopped loading view on screen for 1 s before the result is shown.
            sleepThread(1000);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result layout slides in from the bottom over 350 ms. The anim layout is
                    // hidden and animing cleared only when that animation ends.
                    if (adLoaded) {
                        Animation animationOut = AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
                        animationOut.setDuration(350);
                        animationOut.setInterpolator(new DecelerateInterpolator());
                        animationOut.setAnimationListener(new Animation.AnimationListener() {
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
                        ll_result_layout.startAnimation(animationOut);
                     } else {
                        animing = false;
                    }
                }
            });
        }
    }

    /**
     * Top-level list of the six groups. Each row shows a spinner during the scan, then the group
     * size and either an arrow to a detail screen or an expandable nested list of items.
     */
    private class WechatJunkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<WechatJunkGroup> junkGroups;

        public WechatJunkAdapter(List<WechatJunkGroup> junkGroups) {
            this.junkGroups = junkGroups;
        }

        /**
         * Called by a child adapter after a checkbox change, so the button total and the group
         * rows show the new seletedSize.
         */
        public void updateSelectSize() {
            updateCleanButton();
            notifyDataSetChanged();
        }

        /**
         * Sums seletedSize over all groups, for example 3 MB + 0 + 1 MB = 4 MB. This value gates
         * the clean click and sets the button label.
         */
        public long getSelectSize() {
            long size = 0;
            for (WechatJunkGroup junkGroup : junkGroups) {
                size += junkGroup.seletedSize;
            }
            return size;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_wechat_junk_group, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder _holder, final int position) {
            final ViewHolder holder = (ViewHolder) _holder;
            final WechatJunkGroup junkGroup = junkGroups.get(position);
            holder.tv_title.setText(junkGroup.title);
            if (!TextUtils.isEmpty(junkGroup.desc)) {
                holder.tv_desc.setVisibility(View.VISIBLE);
                holder.tv_desc.setText(junkGroup.desc);
                holder.tv_desc.setTextColor(junkGroup.descColor);
            } else {
                holder.tv_desc.setVisibility(View.GONE);
            }
            holder.iv_icon.setImageResource(junkGroup.icon);
            // During the scan, size and arrow are hidden and only the spinner shows.
            if (scanning) {
                holder.tv_size.setVisibility(View.GONE);
                holder.iv_arrow.setVisibility(View.GONE);
                holder.pb_scanning.setVisibility(View.VISIBLE);
            } else {
                holder.tv_size.setVisibility(View.VISIBLE);
                // showArrow groups never expand inline. Their nested list is always hidden, and
                // the tap opens a separate screen instead.
                if (junkGroup.showArrow) {
                    holder.iv_arrow.setVisibility(View.VISIBLE);
                    holder.iv_arrow.setImageResource(R.drawable.list_indicator_right);
                    holder.lv_junk.setVisibility(View.GONE);
                } else {
                    if (junkGroup.canOpen) {
                        holder.iv_arrow.setVisibility(View.VISIBLE);
                        if (junkGroup.isOpen) {
                            holder.iv_arrow.setImageResource(R.drawable.list_indicator_up);
                        } else {
                            holder.iv_arrow.setImageResource(R.drawable.list_indicator_down);
                        }
                        if (junkGroup.isOpen) {
                            // An open group gets a new child adapter on every bind. That adapter's
                            // constructor registers itself on the group.
                            holder.lv_junk.setAdapter(new WechatJunkChildAdapter(mContext, position, junkGroup, wechatJunkAdapter));
                            holder.lv_junk.setVisibility(View.VISIBLE);
                        } else {
                            holder.lv_junk.setVisibility(View.GONE);
                        }
                    } else {
                        holder.iv_arrow.setVisibility(View.GONE);
                        holder.lv_junk.setVisibility(View.GONE);
                    }
                }
                holder.pb_scanning.setVisibility(View.GONE);
                holder.tv_size.setText(FormatUtils.formatBytesInByte(junkGroup.size));
            }
            // Taps are ignored while scanning. A canOpen group toggles in place by changing the
            // holder's views directly, without notify. A showArrow group stores its files in
            // DataHelper under its title and opens the matching list screen with request 2001, and
            // onActivityResult reads the edited list back under the same title.
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (scanning) return;
                    if (junkGroup.canOpen) {
                        junkGroup.isOpen = !junkGroup.isOpen;
                        if (junkGroup.isOpen) {
                            holder.iv_arrow.setImageResource(R.drawable.list_indicator_up);
                        } else {
                            holder.iv_arrow.setImageResource(R.drawable.list_indicator_down);
                        }
                        if (junkGroup.isOpen) {
                            holder.lv_junk.setAdapter(new WechatJunkChildAdapter(mContext, position, junkGroup, wechatJunkAdapter));
                            holder.lv_junk.setVisibility(View.VISIBLE);
                        } else {
                            holder.lv_junk.setVisibility(View.GONE);
                        }
                    } else if (junkGroup.showArrow) {
                        if (junkGroup.type == WechatJunkGroup.type_image) {
                            DataHelper.getInstance().saveData(junkGroup.title, junkGroup.files);
                            Intent intent = new Intent(mContext, ImageListActivity.class);
                            intent.putExtra("title", junkGroup.title);
                            intent.putExtra("groupPosition", position);
                            ((Activity)mContext).startActivityForResult(intent, 2001);
                        } else if (junkGroup.type == WechatJunkGroup.type_video) {
                            DataHelper.getInstance().saveData(junkGroup.title, junkGroup.files);
                            Intent intent = new Intent(mContext, VideoListActivity.class);
                            intent.putExtra("title", junkGroup.title);
                            intent.putExtra("groupPosition", position);
                            ((Activity)mContext).startActivityForResult(intent, 2001);
                        } else if (junkGroup.type == WechatJunkGroup.type_audio) {
                            DataHelper.getInstance().saveData(junkGroup.title, junkGroup.files);
                            Intent intent = new Intent(mContext, AudioListActivity.class);
                            intent.putExtra("title", junkGroup.title);
                            intent.putExtra("groupPosition", position);
                            ((Activity)mContext).startActivityForResult(intent, 2001);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return junkGroups.size();
        }

        private class ViewHolder extends RecyclerView.ViewHolder {
            private View contentView;
            private TextView tv_title;
            private TextView tv_desc;
            private TextView tv_size;
            private ProgressBar pb_scanning;
            private ImageView iv_icon;
            private ImageView iv_arrow;
            private View divider;
            private ListView lv_junk;

            private ViewHolder(View itemView) {
                super(itemView);
                contentView = itemView.findViewById(R.id.content_view);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_desc = (TextView) itemView.findViewById(R.id.tv_desc);
                tv_size = (TextView) itemView.findViewById(R.id.tv_size);
                pb_scanning = (ProgressBar) itemView.findViewById(R.id.pb_scanning);
                iv_icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                iv_arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
                divider = itemView.findViewById(R.id.divider);
                lv_junk = (ListView) itemView.findViewById(R.id.lv_junk);
            }
        }
    }

    /**
     * Nested list of one group's items. Checkbox changes move the item's size in or out of the
     * group's seletedSize, and arrow items open a file list.
     */
    public static class WechatJunkChildAdapter extends BaseAdapter {
        private Context mContext;
        private int groupPosition;
        private WechatJunkGroup junkGroup;
        private WechatJunkAdapter junkAdapter;
        private LayoutInflater mLayoutInflater;

        public WechatJunkChildAdapter(Context mContext, int groupPosition, WechatJunkGroup junkGroup, WechatJunkAdapter junkAdapter) {
            this.mContext = mContext;
            this.groupPosition = groupPosition;
            this.junkGroup = junkGroup;
            this.junkAdapter = junkAdapter;
            // Stores this adapter on the group so the group refers to the adapter currently
            // showing its items.
            this.junkGroup.wechatJunkChildAdapter = this;
            mLayoutInflater = LayoutInflater.from(mContext);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.item_wechat_junk_item, null);
                holder = new Holder();
                holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
                holder.cb_checked = (CheckBox) convertView.findViewById(R.id.cb_checked);
                holder.content_view = convertView.findViewById(R.id.content_view);
                holder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The divider is hidden under the last row only.
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            final WechatJunkItem junkItem = (WechatJunkItem) getItem(position);
            holder.tv_title.setText(junkItem.title);
            if (TextUtils.isEmpty(junkItem.desc)) {
                holder.tv_desc.setVisibility(View.GONE);
            } else {
                holder.tv_desc.setText(junkItem.desc);
                holder.tv_desc.setVisibility(View.VISIBLE);
            }
            holder.tv_size.setText(FormatUtils.formatBytesInByte(junkItem.size));
            if (junkItem.showArrow) {
                holder.iv_arrow.setVisibility(View.VISIBLE);
            } else {
                holder.iv_arrow.setVisibility(View.GONE);
            }
            // The listener is set again on every bind because recycled rows may belong to another
            // item. Toggling sets all the item's files to the new state and changes the group
            // total by the whole item size. For example, unticking a 2 MB item in a group selected
            // at 5 MB leaves 3 MB.
            if (junkItem.showCheckBox) {
                holder.cb_checked.setVisibility(View.VISIBLE);
                holder.cb_checked.setChecked(junkItem.isChecked);
                holder.cb_checked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        junkItem.isChecked = !junkItem.isChecked;
                        if (junkItem.files != null && junkItem.files.size() > 0) {
                            for (FileInfo fileInfo : junkItem.files) {
                                fileInfo.isSelect = junkItem.isChecked;
                            }
                        }
                        if (junkItem.isChecked) {
                            junkGroup.seletedSize += junkItem.size;
                        } else {
                            junkGroup.seletedSize -= junkItem.size;
                        }
                        junkAdapter.updateSelectSize();
                    }
                });
            } else {
                holder.cb_checked.setVisibility(View.GONE);
            }
            // Only arrow items react. Their files go into DataHelper under the item title, and the
            // file list screen gets the group and item positions so request 1001 can update the
            // right item.
            holder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (junkItem.showArrow) {
                        DataHelper.getInstance().saveData(junkItem.title, junkItem.files);
                        Intent intent = new Intent(mContext, FileListActivity.class);
                        intent.putExtra("size",junkItem.size);
                        intent.putExtra("title", junkItem.title);
                        intent.putExtra("groupPosition", groupPosition);
                        intent.putExtra("itemPosition", position);
                        ((Activity)mContext).startActivityForResult(intent, 1001);
                    }
                }
            });
            return convertView;
        }

        private class Holder {
            private TextView tv_title;
            private TextView tv_desc;
            private TextView tv_size;
            private ImageView iv_arrow;
            private CheckBox cb_checked;
            private View content_view;
            private View divider;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file list screen writes the edited list back under the same title. An empty list
        // removes the item. Otherwise the item's size and seletedSize are rebuilt from its files:
        // for example, files of 3 MB (selected) and 1 MB (not) give size 4 MB and seletedSize 3
        // MB.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            String title = data.getStringExtra("title");
            // Both positions fall back to 0 if the extras are missing.
            int groupPosition = data.getIntExtra("groupPosition", 0);
            int itemPosition = data.getIntExtra("itemPosition", 0);
            List<FileInfo> files = (List<FileInfo>) DataHelper.getInstance().getData(title);
            WechatJunkGroup junkGroup = wechatJunkAdapter.junkGroups.get(groupPosition);
            if (files.size() == 0) {
                junkGroup.junkItems.remove(itemPosition);
            } else {
                junkGroup.junkItems.get(itemPosition).files = files;
                junkGroup.junkItems.get(itemPosition).size = 0;
                junkGroup.junkItems.get(itemPosition).seletedSize = 0;
                for (FileInfo fileInfo : files) {
                    junkGroup.junkItems.get(itemPosition).size += fileInfo.size;
                    if (fileInfo.isSelect) {
                        junkGroup.junkItems.get(itemPosition).seletedSize += fileInfo.size;
                    }
                }
            }
            // Group totals are rebuilt only from its items. The header total is then rebuilt from
            // every group's size, replacing the sum built up during the scan.
            junkGroup.size = 0;
            junkGroup.seletedSize = 0;
            for (WechatJunkItem item : junkGroup.junkItems) {
                junkGroup.size += item.size;
                junkGroup.seletedSize += item.seletedSize;
            }
            lastTotalSize = 0;
            for (WechatJunkGroup junkGr : wechatJunkAdapter.junkGroups) {
                lastTotalSize += junkGr.size;
            }
            updateScanSize();
            updateCleanButton();
            wechatJunkAdapter.notifyDataSetChanged();
        } else  if (requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            String title = data.getStringExtra("title");
            int groupPosition = data.getIntExtra("groupPosition", 0);
            List<FileInfo> files = (List<FileInfo>) DataHelper.getInstance().getData(title);
            WechatJunkGroup junkGroup = wechatJunkAdapter.junkGroups.get(groupPosition);
            junkGroup.files = files;
            junkGroup.size = 0;
            junkGroup.seletedSize = 0;
            for (FileInfo fileInfo : files) {
                junkGroup.size += fileInfo.size;
                if (fileInfo.isSelect) {
                    junkGroup.seletedSize += fileInfo.size;
                }
            }
            lastTotalSize = 0;
            for (WechatJunkGroup junkGr : wechatJunkAdapter.junkGroups) {
                lastTotalSize += junkGr.size;
            }
            updateScanSize();
            updateCleanButton();
            wechatJunkAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onBackPressed() {
        // Back presses are ignored while a clean and its result animation are in progress.
        if (animing) return;
        super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        // Stops the scan line, cancels any running scan and releases the manager. Clearing the
        // field lets the null check in writeRubbishEntity2Log skip the group lookup afterwards.
        super.onDestroy();
        stopScanAnim();
        if (mCleanManager != null) {
            mCleanManager.privateAppScanCancel();
            mCleanManager.onDestroy();
            mCleanManager = null;
        }
    }

}
