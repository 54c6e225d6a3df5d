/*
 * Scans one installed app's package for junk, sorts the results into six fixed groups shown in a
 * RecyclerView, lets the user pick what to remove, and deletes the picks on a background thread
 * behind a ripple, spinner and result animation. initViewAndEvent builds the groups and waits for
 * the scan line's first layout before it starts the animation and scanQQ; each terminal
 * ScanTaskCallBack event routes the RubbishHolder into scanEnd, which fills the groups and then
 * refreshes the UI. Selection is tracked as per-group seletedSize values that the child adapter,
 * onActivityResult and QQJunkAdapter.getSelectSize keep in step, and CleanThread reads the same
 * group list to decide what to delete. The scanning flag switches rows between progress and result
 * display and blocks row clicks, while animing blocks back presses and repeated cleaning until the
 * result animation ends.
 */
package com.fenbebex.boost.clean.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import com.fenbebex.boost.clean.model.QQJunkGroup;
import com.fenbebex.boost.clean.model.QQJunkItem;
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

/**
 * QQ 垃圾清理界面
 */
public class QQCleanActivity extends BaseFragmentActivity implements View.OnClickListener {

    /** 清理大小 */
    private TextView tv_clean_size;
    /** 清理大小单位 */
    private TextView tv_clean_unit;
    /** 清理按钮 */
    private TextView btn_clean;
    /** 停止扫描的按钮 */
    private TextView btn_stop_scan;
    /**
     * Header view handed to the ripple as its anchor when cleaning starts.
     */
    private View rl_header;
    /** 上次打印扫描日志的时间 */
    private long time;
    /** 扫描到的总大小 */
    private long totalSize;
    /** 当前统计的垃圾总大小 */
    private long lastTotalSize;
    /** 清理过程显示的layout */
    private View ll_result;
    /** 清理展示动画完成动画的View */
    private View ll_anim_layout;
    /** 清理结果布局的View */
    private View ll_result_layout;
    /** 清理的垃圾大小 */
    private TextView tv_cleand_size;
    /** 水波纹View */
    private RippleView rippleView;
    /** 加载时的View */
    private RotateLoadingView rotate_loading;
    /** 扫描线View */
    private View view_scan_line;
    /** 垃圾清理结果控制实体类 */
    private RubbishHolder mRubbishHolder;
    /** 垃圾清理管理类 */
    private CleanManager mCleanManager;
    /** 扫描回调的类 */
    private ScanTaskCallBack scanTaskCallBack = new ScanTaskCallBack();
    /** 是否正在扫描 */
    private boolean scanning = false;
    /** 是否正在运行动画 */
    private boolean animing = false;
    /** 广告是否已加载 */
    private boolean adLoaded = false;
    /** 用于拼接垃圾日志信息 */
    StringBuffer sbtips;
    /** 建议清理的垃圾文件个数 */
    long _rubbishSelectedFileCnt = 0;
    /** 扫描到的垃圾文件个数 */
    long _rubbishFileCnt = 0;
    /**
     * Infinite translation animator for the scan line; stopScanAnim ends it only while it is
     * running.
     */
    private ObjectAnimator scanAnim;
    /**
     * Single adapter whose junkGroups list is the shared model that scanEnd fills,
     * onActivityResult recomputes and CleanThread deletes from.
     */
    private QQJunkAdapter qqJunkAdapter;

    /**
     * Only sets the layout and the banner colour and title; view lookup and the scan start are
     * done in initViewAndEvent.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_clean);
        BannerUtils.setBackgroudColor(mActivity, getResources().getColor(R.color.blue_light));
        BannerUtils.setTitle(mActivity, R.string.tools_clean_qq);
    }

    /**
     * Wires the header buttons, builds the six group descriptors in a fixed order, installs the
     * adapter, obtains the clean manager and defers the scan until the scan line has been laid
     * out.
     */
    @Override public void initViewAndEvent() {
        //header
        rl_header = findViewById(R.id.rl_header);
        tv_clean_size = (TextView) findViewById(R.id.tv_clean_size);
        tv_clean_unit = (TextView) findViewById(R.id.tv_clean_unit);
        btn_clean = (TextView) findViewById(R.id.btn_clean);
        btn_stop_scan = (TextView) findViewById(R.id.btn_stop_scan);
        btn_clean.setOnClickListener(this);
        btn_stop_scan.setOnClickListener(this);
        //clean result
        initResultView();
        //rv_list
        RecyclerView rv_list = (RecyclerView) findViewById(R.id.rv_list);
        rv_list.setHasFixedSize(true);
        rv_list.setLayoutManager(new LinearLayoutManager(mContext));
        // The order of this list is relied on: scanEnd writes to indexes 0 (suggested), 1 (cache),
        // 2 (image), 3 (audio), 4 (video) and 5 (other), and onActivityResult looks groups up by
        // the position it gets back.
        List<QQJunkGroup> qqJunkGroups = new ArrayList<>();
        //放心清理
        QQJunkGroup relaxCleanGroup = new QQJunkGroup();
        // Groups with canOpen expand inline into a ListView of their items; groups with showArrow
        // instead open a separate list screen, as decided in onBindViewHolder.
        relaxCleanGroup.type = QQJunkGroup.type_delete;
        relaxCleanGroup.icon = R.drawable.icon_cache;
        relaxCleanGroup.canOpen = true;
        relaxCleanGroup.title = "放心清理";
        relaxCleanGroup.desc = "不影响QQ使用，请放心清理";
        relaxCleanGroup.descColor = getResources().getColor(R.color.blue_light);
        qqJunkGroups.add(relaxCleanGroup);

        //缓存垃圾
        QQJunkGroup cacheJunkGroup = new QQJunkGroup();
        cacheJunkGroup.type = QQJunkGroup.type_cache;
        cacheJunkGroup.icon = R.drawable.icon_doc_default;
        cacheJunkGroup.canOpen = true;
        cacheJunkGroup.title = "缓存文件";
        cacheJunkGroup.desc = "删除后可联网重新下载";
        cacheJunkGroup.descColor = getResources().getColor(R.color.blue);
        qqJunkGroups.add(cacheJunkGroup);

        //图片垃圾
        QQJunkGroup imageJunkGroup = new QQJunkGroup();
        imageJunkGroup.type = QQJunkGroup.type_image;
        imageJunkGroup.icon = R.drawable.icon_image;
        // Image, audio and video groups keep their files directly in group.files rather than as
        // items, which is why they use showArrow instead of canOpen.
        imageJunkGroup.showArrow = true;
        imageJunkGroup.title = "聊天图片";
        imageJunkGroup.desc = "如不需要，可清理释放空间";
        imageJunkGroup.descColor = getResources().getColor(R.color.orange);
        qqJunkGroups.add(imageJunkGroup);

        //音频垃圾
        QQJunkGroup audioJunkGroup = new QQJunkGroup();
        audioJunkGroup.type = QQJunkGroup.type_audio;
        audioJunkGroup.icon = R.drawable.icon_music;
        audioJunkGroup.showArrow = true;
        audioJunkGroup.title = "聊天语音";
        audioJunkGroup.desc = "如不需要，可清理释放空间";
        audioJunkGroup.descColor = getResources().getColor(R.color.orange);
        qqJunkGroups.add(audioJunkGroup);

        //视频垃圾
        QQJunkGroup videoJunkGroup = new QQJunkGroup();
        videoJunkGroup.type = QQJunkGroup.type_video;
        videoJunkGroup.icon = R.drawable.icon_video;
        videoJunkGroup.showArrow = true;
        videoJunkGroup.title = "视频文件";
        videoJunkGroup.desc = "如不需要，可清理释放空间";
        videoJunkGroup.descColor = getResources().getColor(R.color.orange);
        qqJunkGroups.add(videoJunkGroup);

        //其它文件
        QQJunkGroup otherJunkGroup = new QQJunkGroup();
        otherJunkGroup.type = QQJunkGroup.type_other;
        otherJunkGroup.icon = R.drawable.icon_other_type;
        otherJunkGroup.canOpen = true;
        otherJunkGroup.title = "其他文件";
        otherJunkGroup.desc = "删除后不可恢复，谨慎删除";
        otherJunkGroup.descColor = getResources().getColor(R.color.red);
        qqJunkGroups.add(otherJunkGroup);
        // The field is assigned inside the same expression so that callbacks and inner classes can
        // reach the adapter through qqJunkAdapter.
        rv_list.setAdapter(qqJunkAdapter = new QQJunkAdapter(qqJunkGroups));
        //扫描管理类
        mCleanManager = ManagerCreatorF.getManager(CleanManager.class);
        view_scan_line = findViewById(R.id.view_scan_line);
        // startScanAnim needs the measured width of the scan line, which is 0 before the first
        // layout pass, so the animation and scan wait for this callback.
        view_scan_line.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        // The listener removes itself first because global layout fires on every
                        // layout pass, and the scan must start only once.
                        view_scan_line.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                        startScanAnim();
                        scanQQ();
                    }
                });
    }

    private void initResultView() {
        //clean result
        ll_result = findViewById(R.id.ll_result);
        ll_result.setOnClickListener(this);
        ll_anim_layout = findViewById(R.id.ll_anim_layout);
        ll_result_layout = findViewById(R.id.ll_result_layout);
        rippleView = (RippleView) findViewById(R.id.ripple_view);
        rotate_loading = (RotateLoadingView) findViewById(R.id.rotate_loading);
        tv_cleand_size = (TextView) findViewById(R.id.tv_cleand_size);
    }

    /**
     * Formats lastTotalSize with formatBytesInByte2 and posts the two parts to the header; the
     * UI-thread post lets scanEnd call it from whatever thread delivers the scan callbacks.
     */
    private void updateScanSize() {
        String cleanSize = FormatUtils.formatBytesInByte2(this.lastTotalSize);
        // The formatted string must contain "##" separating number and unit, or split[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] split = cleanSize.split("##");
        final String size = split[0];
        final String unit = split[1];
        runOnUiThread(new Runnable() {
            @Override public void run() {
                tv_clean_size.setText(size);
                tv_clean_unit.setText(unit);
            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clean:
                // Cleaning only starts when at least one byte is selected; the button is disabled
                // so a second tap cannot queue another clean.
                if (qqJunkAdapter.getSelectSize() > 0) {
                    btn_clean.setEnabled(false);
                    startClean();
                }
                break;
            case R.id.btn_stop_scan:
                // The button is disabled and relabelled at once; if the scanner then reports
                // onScanCanceled, its partial holder goes through scanEnd just like a finished
                // scan.
                btn_stop_scan.setEnabled(false);
                btn_stop_scan.setText("正在停止");
                mCleanManager.privateAppScanCancel();
                break;
        }
    }

    /** 开始动画 */
    private void startScanAnim() {
        //开启扫描动画
        int deviceWidth = DeviceUtils.getDeviceWidth(mContext);
        // The width is known here because this runs from the global layout callback.
        int width = view_scan_line.getWidth();
        view_scan_line.setVisibility(View.VISIBLE);
        // Moves from fully off the left edge to half past the right: with width 200 and a device
        // width of 1080, translationX runs from -200 to 980, so the line spans 980 to 1180 at the
        // end.
        scanAnim = ObjectAnimator.ofFloat(view_scan_line, "translationX",
                new float[] { -width, deviceWidth - width / 2 });
        // Each sweep takes 1600 ms, speeds up along the way and restarts from the left until
        // stopScanAnim ends it.
        scanAnim.setDuration(1600);
        scanAnim.setInterpolator(new AccelerateInterpolator(1.1f));
        scanAnim.setRepeatMode(ValueAnimator.RESTART);
        scanAnim.setRepeatCount(ValueAnimator.INFINITE);
        scanAnim.start();
    }

    /**
     * Turns the scan result into list data, then switches the UI from scanning to result mode;
     * every terminal callback calls it, and the scanning guard makes only the first call do any
     * work.
     */
    private void scanEnd() {
        if (!scanning) {
            return;
        }
        // Skips all list work once the activity is finishing, leaving scanning true.
        if (ActivityUtils.isFinished(mActivity)) {
            return;
        }
        //整理垃圾数据在界面上
        if (mRubbishHolder.getmInstallRubbishes() != null) {
            // The entity map's values are copied into a list so they can be sorted with
            // RubbishSizeComparator before being handed to the groups in that order.
            List<RubbishEntity> rubbishEntities =
                    new ArrayList<>(mRubbishHolder.getmInstallRubbishes().values());
            //按大小排序后再遍历
            Collections.sort(rubbishEntities, new RubbishSizeComparator());
            for (RubbishEntity rubbishEntity : rubbishEntities) {
                // The header total grows per entity and is pushed to the UI each time, so it
                // counts up while the groups fill.
                lastTotalSize = lastTotalSize + rubbishEntity.getSize();
                updateScanSize();
                //建议删除的垃圾文件，放到列表最上面展示
                if (rubbishEntity.isSuggest()) {
                    QQJunkGroup junkGroup = qqJunkAdapter.junkGroups.get(0);
                    QQJunkItem junkItem = new QQJunkItem();
                    junkItem.groupType = junkGroup.type;
                    junkItem.title = rubbishEntity.getDescription();
                    junkItem.desc = rubbishEntity.getmCleanTips();
                    junkItem.showCheckBox = true;
                    junkItem.size = rubbishEntity.getSize();
                    junkItem.isChecked = true;
                    List<String> rubbishKey = rubbishEntity.getRubbishKey();
                    for (String key : rubbishKey) {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.path = new File(key);
                        fileInfo.isSelect = true;
                        fileInfo.size = FileUtils.getFileSize(fileInfo.path);
                        // Files whose size comes back 0 or less are left out of the item's file
                        // list, but the item size still comes from the entity, not from the files
                        // kept.
                        if (fileInfo.size > 0) {
                            fileInfo.file_name = fileInfo.path.getName();
                            fileInfo.file_size = FormatUtils.formatBytesInByte(fileInfo.size);
                            junkItem.files.add(fileInfo);
                        }
                    }
                    junkGroup.size += junkItem.size;
                    // Every suggested item starts checked, so the group's selected size is simply
                    // its full size after each addition.
                    junkGroup.seletedSize = junkGroup.size;
                    junkGroup.junkItems.add(junkItem);
                } else {
                    // Uses the entity's first group id, or -1 when it has none; -1 matches no
                    // branch below and lands in the "other" group.
                    int groupType =
                            rubbishEntity.getmGroupIds() == null ||
                                    rubbishEntity.getmGroupIds().length <= 0 ? -1 :
                                    rubbishEntity.getmGroupIds()[0];
                    //图片垃圾
                    if (groupType == 8 ||
                            groupType == 9 ||
                            groupType == 1) {
                        QQJunkGroup junkGroup = qqJunkAdapter.junkGroups.get(2);
                        junkGroup.size += rubbishEntity.getSize();
                        List<String> rubbishKey = rubbishEntity.getRubbishKey();
                        for (String key : rubbishKey) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.path = new File(key);
                            fileInfo.size = FileUtils.getFileSize(fileInfo.path);
                            if (fileInfo.size > 0) {
                                fileInfo.file_name = fileInfo.path.getName();
                                fileInfo.file_size = FormatUtils.formatBytesInByte(fileInfo.size);
                                junkGroup.files.add(fileInfo);
                            }
                        }
                        // Skips the "other" handling at the bottom of the loop body; the audio and
                        // video branches end the same way.
                        continue;
                    }
                    //音频垃圾
                    if (groupType == 2) {
                        QQJunkGroup junkGroup = qqJunkAdapter.junkGroups.get(3);
                        junkGroup.size += rubbishEntity.getSize();
                        List<String> rubbishKey = rubbishEntity.getRubbishKey();
                        for (String key : rubbishKey) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.path = new File(key);
                            fileInfo.size = FileUtils.getFileSize(fileInfo.path);
                            if (fileInfo.size > 0) {
                                fileInfo.file_name = fileInfo.path.getName();
                                fileInfo.file_size = FormatUtils.formatBytesInByte(fileInfo.size);
                                junkGroup.files.add(fileInfo);
                            }
                        }
                        continue;
                    }
                    //视频垃圾
                    if (groupType == 3) {
                        QQJunkGroup junkGroup = qqJunkAdapter.junkGroups.get(4);
                        junkGroup.size += rubbishEntity.getSize();
                        List<String> rubbishKey = rubbishEntity.getRubbishKey();
                        for (String key : rubbishKey) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.path = new File(key);
                            fileInfo.size = FileUtils.getFileSize(fileInfo.path);
                            if (fileInfo.size > 0) {
                                fileInfo.file_name = fileInfo.path.getName();
                                fileInfo.file_size = FormatUtils.formatBytesInByte(fileInfo.size);
                                junkGroup.files.add(fileInfo);
                            }
                        }
                        continue;
                    }
                    //缓存垃圾
                    if (groupType == 2001) {
                        QQJunkGroup junkGroup = qqJunkAdapter.junkGroups.get(1);
                        QQJunkItem junkItem = new QQJunkItem();
                        junkItem.groupType = junkGroup.type;
                        junkItem.title = rubbishEntity.getDescription();
                        junkItem.desc = rubbishEntity.getmCleanTips();
                        junkItem.showCheckBox = true;
                        junkItem.size = rubbishEntity.getSize();
                        junkItem.isChecked = false;
                        List<String> rubbishKey = rubbishEntity.getRubbishKey();
                        for (String key : rubbishKey) {
                            FileInfo fileInfo = new FileInfo();
                            fileInfo.path = new File(key);
                            fileInfo.size = FileUtils.getFileSize(fileInfo.path);
                            if (fileInfo.size > 0) {
                                fileInfo.file_name = fileInfo.path.getName();
                                fileInfo.file_size = FormatUtils.formatBytesInByte(fileInfo.size);
                                junkItem.files.add(fileInfo);
                            }
                        }
                        junkGroup.size += junkItem.size;
                        junkGroup.junkItems.add(junkItem);
                        continue;
                    }
                    //其它垃圾
                    QQJunkGroup junkGroup = qqJunkAdapter.junkGroups.get(5);
                    QQJunkItem junkItem = new QQJunkItem();
                    junkItem.groupType = junkGroup.type;
                    junkItem.title = rubbishEntity.getDescription();
                    junkItem.desc = rubbishEntity.getmCleanTips();
                    junkItem.showArrow = true;
                    junkItem.size = rubbishEntity.getSize();
                    junkItem.isChecked = false;
                    List<String> rubbishKey = rubbishEntity.getRubbishKey();
                    for (String key : rubbishKey) {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.path = new File(key);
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
        // Cleared before the UI post so the rebind shows sizes instead of progress bars, and so
        // later terminal callbacks stop at the guard.
        scanning = false;
        runOnUiThread(new Runnable() {
            @Override public void run() {
                qqJunkAdapter.notifyDataSetChanged();
                // The scan animation and stop button are removed, then the clean button appears
                // with the selected total from updateCleanButton.
                stopScanAnim();
                btn_stop_scan.setVisibility(View.GONE);
                updateScanSize();
                btn_clean.setVisibility(View.VISIBLE);
                updateCleanButton();
            }
        });
    }

    /**
     * Puts the sum of all groups' selected sizes into the clean button's string resource; called
     * after the scan and after every selection change.
     */
    private void updateCleanButton() {
        btn_clean.setText(
                getResources().getString(R.string.btn_clean_with_size, FormatUtils.formatBytesInByte(
                        qqJunkAdapter.getSelectSize())));
    }

    /**
     * end() jumps the animator to its final value; the view is hidden first so that final frame is
     * not seen.
     */
    private void stopScanAnim() {
        if (scanAnim != null && scanAnim.isRunning()) {
            view_scan_line.clearAnimation();
            view_scan_line.setVisibility(View.INVISIBLE);
            scanAnim.end();
        }
    }

    /**
     * Sets scanning before the refresh so every row binds with its progress bar, then runs
     * privateAppScan on a new thread; results come back only through scanTaskCallBack.
     */
    private void scanQQ() {
        //开始扫描QQ
        scanning = true;
        //刷新列表，显示扫描状态
        if (qqJunkAdapter != null) {
            qqJunkAdapter.notifyDataSetChanged();
        }
        new Thread(new Runnable() {
            @Override public void run() {
                mCleanManager.privateAppScan(scanTaskCallBack, "com.tencent.mobileqq");
            }
        }).start();
    }

    /**
     * Appends the text plus a newline to the file, creating the file when it is missing; any
     * failure while opening or writing is ignored, and only a failed close is printed.
     */
    private void writeRubbishLog(String filePath, String str) {
        FileWriter fileWriter = null;
        try {
            File file = new File(filePath);
            try {
                if (!file.exists()) file.createNewFile();
            } catch (Exception ex) {
            }
            fileWriter = new FileWriter(file, true);
            fileWriter.write(str + "\n");
            fileWriter.flush();
        } catch (Exception ex) {
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void writeRubbishEntity2Log(RubbishEntity rubbishEntity, String filePath) {
        StringBuffer strBuf = new StringBuffer();
        sbtips.append("垃圾大小：")
                .append(FormatUtils.formatBytesInByte(rubbishEntity.getSize()))
                .append("\n");
        sbtips.append("垃圾描述：")
                .append(rubbishEntity.getDescription())
                .append(" ");
        if (rubbishEntity.isSuggest()) {
            sbtips.append("是否建议：")
                    .append(rubbishEntity.isSuggest())
                    .append(" TO_DEL");
            _rubbishSelectedFileCnt += rubbishEntity.getRubbishKey()
                    .size();
        } else {
            sbtips.append("是否建议：")
                    .append(rubbishEntity.isSuggest())
                    .append(" NOT_DEL");
        }
        sbtips.append("所属应用：")
                .append(rubbishEntity.getAppName())
                .append(" ");
        sbtips.append("应用包名：")
                .append(rubbishEntity.getPackageName())
                .append("\n");
        List<String> rubbishKeys = rubbishEntity.getRubbishKey();
        Collections.sort(rubbishKeys);
        if (rubbishKeys != null) {
            for (String key : rubbishKeys) {
                sbtips.append(key + " \n ");
                strBuf.append(key);
                strBuf.append("\n");
            }
        }
        _rubbishFileCnt += rubbishKeys.size();
        if (rubbishEntity.getmGroupIds() != null && mCleanManager != null) {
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
            sbtips.append("group_info_no null\n");
        }
        writeRubbishLog(filePath, sbtips.toString());
        sbtips.setLength(0);
    }

    /**
     * The animing guard, set here and cleared only after the result is shown, stops a second clean
     * and, through onBackPressed, leaving the screen mid-clean.
     */
    private void startClean() {
        if (animing) return;
        animing = true;
        rippleView.setVisibility(View.VISIBLE);
        // Deletion starts only once the ripple from the header has finished; the ripple is then
        // hidden and reset so it can run again.
        rippleView.start(rl_header, new RippleView.OnRippleEndListener() {
            @Override public void onRippleEnd() {
                CleanThread cleanThread = new CleanThread();
                cleanThread.startClean();
                rippleView.setVisibility(View.INVISIBLE);
                rippleView.setStart(false);
            }
        });
    }

    /**
     * Merges the selection made on a detail screen back into the model: request 1001 comes from a
     * single item's FileListActivity, request 2001 from an image, video or audio group screen.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            String title = data.getStringExtra("title");
            int groupPosition = data.getIntExtra("groupPosition", 0);
            int itemPosition = data.getIntExtra("itemPosition", 0);
            // The detail screen's list is read from DataHelper under the title key the adapters
            // stored it with before starting the screen.
            List<FileInfo> files = (List<FileInfo>) DataHelper.getInstance()
                    .getData(title);
            QQJunkGroup junkGroup = qqJunkAdapter.junkGroups.get(groupPosition);
            // An item whose file list comes back empty is removed from its group.
            if (files.size() == 0) {
                junkGroup.junkItems.remove(itemPosition);
            } else {
                // The item's size and selected size are rebuilt from the returned files: for
                // example 3 MB selected plus 2 MB unselected gives size 5 MB and selected size 3
                // MB.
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
            // Group totals are then rebuilt from the group's items.
            junkGroup.size = 0;
            junkGroup.seletedSize = 0;
            for (QQJunkItem junkItem : junkGroup.junkItems) {
                junkGroup.size += junkItem.size;
                junkGroup.seletedSize += junkItem.seletedSize;
            }
            // The header total is recomputed as the sum of all group sizes so removed files
            // disappear from it; the button then shows the new selected total.
            lastTotalSize = 0;
            for (QQJunkGroup group : qqJunkAdapter.junkGroups) {
                lastTotalSize += group.size;
            }
            updateScanSize();
            updateCleanButton();
            qqJunkAdapter.notifyDataSetChanged();
        } else if (requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            String title = data.getStringExtra("title");
            int groupPosition = data.getIntExtra("groupPosition", 0);
            List<FileInfo> files = (List<FileInfo>) DataHelper.getInstance()
                    .getData(title);
            QQJunkGroup junkGroup = qqJunkAdapter.junkGroups.get(groupPosition);
            // The group's flat file list is replaced by the returned list and its size and
            // selected size are summed from it, the same way as for an item above.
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
            for (QQJunkGroup group : qqJunkAdapter.junkGroups) {
                lastTotalSize += group.size;
            }
            updateScanSize();
            updateCleanButton();
            qqJunkAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Back is ignored while cleaning or its result animation is running.
     */
    @Override
    public void onBackPressed() {
        if (animing) return;
        super.onBackPressed();
    }

    /**
     * Stops the scan line, cancels any running scan and releases the manager; the field is nulled
     * so the released manager is not used again.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        stopScanAnim();
        if (mCleanManager != null) {
            mCleanManager.privateAppScanCancel();
            mCleanManager.onDestroy();
            mCleanManager = null;
        }
    }

    /** 清理垃圾线程 */
    class CleanThread extends Thread {

        /**
         * Start of cleaning, used to hold the progress display for at least 3 seconds.
         */
        private long startTime;
        /**
         * Bytes counted as cleaned so far, shown in tv_cleand_size.
         */
        private long size = 0;

        /**
         * Runs on the UI thread: shows the result overlay and spinner, records the selected total
         * through CleanHelper before any file is deleted, then start() runs run() on this new
         * thread.
         */
        public void startClean() {
            ll_result.setVisibility(View.VISIBLE);
            rotate_loading.start();
            startTime = System.currentTimeMillis();
            size = 0;
            //保存清理的垃圾总大小
            CleanHelper.addCleanRubbishSize(mContext, qqJunkAdapter.getSelectSize());
            this.start();
        }

        /**
         * Adds to the running total and posts its formatted value to the result text.
         */
        private void addCleanedSize(long addSize) {
            size = size + addSize;
            mActivity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    tv_cleand_size.setText(FormatUtils.formatBytesInByte(size));
                }
            });
        }

        /**
         * Walks every group, deleting item files and then the group's flat files, pads the run to
         * at least 3 seconds, stops the spinner, waits 1 second and then shows the result.
         */
        @Override public void run() {
            super.run();
            //开始清理垃圾
            for (int i = 0; i < qqJunkAdapter.junkGroups.size(); i++) {
                QQJunkGroup junkGroup = qqJunkAdapter.junkGroups.get(i);
                List<QQJunkItem> junkItems = junkGroup.junkItems;
                List<FileInfo> modelFiles = junkGroup.files;
                for (QQJunkItem junkItem : junkItems) {
                    if (junkItem.files != null && junkItem.files.size() > 0) {
                        for (FileInfo fileInfo : junkItem.files) {
                            // A checked item deletes all its files; an unchecked item still
                            // deletes files that were selected one by one on the detail screen.
                            if (junkItem.isChecked || fileInfo.isSelect) {
                                // The size is counted from the listed value before the delete,
                                // whatever the delete does.
                                addCleanedSize(fileInfo.size);
                                FileUtils.deleteFileByPath(fileInfo.path.getAbsolutePath());
                            }
                        }
                    }
                    // A 30 ms pause per item, and one more per group after its flat files, spreads
                    // out the progress updates.
                    sleepThread(30);
                }
                if (modelFiles != null && modelFiles.size() > 0) {
                    for (FileInfo fileInfo : modelFiles) {
                        if (fileInfo.isSelect) {
                            addCleanedSize(fileInfo.size);
                            FileUtils.deleteFileByPath(fileInfo.path.getAbsolutePath());
                        }
                    }
                    sleepThread(30);
                }
            }
            // Keeps the progress display up for at least 3 seconds: if deletion took 1200 ms, the
            // thread sleeps about 1800 ms more.
            long usedTime = System.currentTimeMillis() - startTime;
            if (usedTime < 3 * 1000) {
                long sleepTime = 3 * 1000 - (System.currentTimeMillis() - startTime);
                // If the clock has passed 3 seconds between the two reads, the sleep falls back to
                // 100 ms.
                if (sleepTime <= 0) sleepTime = 100;
                sleepThread(sleepTime);
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    rotate_loading.stop();
                }
            });
            // One second passes between stopping the spinner and showing the result.
            sleepThread(1000);
            //展示清理结果
            mActivity.runOnUiThread(new Runnable() {
                @Override public void run() {
                    // The result layout slides in only when adLoaded is true, and animing is
                    // cleared when that animation ends; otherwise animing is cleared at once.
                    if (adLoaded) {
                        //展示清理结果动画
                        Animation animation =
                                AnimationUtils.loadAnimation(mContext, R.anim.in_from_bottom);
                        animation.setDuration(350);
                        animation.setInterpolator(new DecelerateInterpolator());
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override public void onAnimationStart(Animation animation) {
                            }

                            @Override public void onAnimationEnd(Animation animation) {
                                ll_anim_layout.setVisibility(View.GONE);
                                animing = false;
                            }

                            @Override public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        ll_result_layout.setVisibility(View.VISIBLE);
                        ll_result_layout.startAnimation(animation);
                    } else {
                        //广告未加载，结束动画状态
                        animing = false;
                    }
                }
            });
        }

        /**
         * An interruption is printed and ignored, so the thread goes on with the next step.
         */
        private void sleepThread(long sleepTime) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ListView adapter for one expanded group's items; onBindViewHolder creates a new one each
     * time an open group is bound or opened.
     */
    public static class QQJunkChildAdapter extends BaseAdapter {
        private int groupPosition;
        private QQJunkGroup junkGroup;
        private QQJunkAdapter junkAdapter;
        private LayoutInflater mLayoutInflater;
        private Context mContext;

        public QQJunkChildAdapter(Context context, int groupPosition, QQJunkGroup junkGroup,
                QQJunkAdapter junkAdapter) {
            this.mContext = context;
            this.groupPosition = groupPosition;
            this.junkGroup = junkGroup;
            this.junkAdapter = junkAdapter;
            // The group keeps a reference to the child adapter most recently built for it.
            junkGroup.qqJunkChildAdapter = this;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override public int getCount() {
            return junkGroup.junkItems.size();
        }

        @Override public Object getItem(int position) {
            return junkGroup.junkItems.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses row views through the Holder tag and binds title, optional description, size,
         * arrow and checkbox from the item.
         */
        @Override public View getView(final int position, View convertView, ViewGroup parent) {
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
            final QQJunkItem junkItem = (QQJunkItem) getItem(position);
            //最后一个item，设置分割线不可见
            if (position == getCount() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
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
            // Only suggested and cache items have checkboxes; the checked state comes from the
            // model on every bind, and a click rather than a check-change listener drives updates.
            if (junkItem.showCheckBox) {
                holder.cb_checked.setVisibility(View.VISIBLE);
                holder.cb_checked.setChecked(junkItem.isChecked);
                holder.cb_checked.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Toggling cascades to each file's isSelect so CleanThread and the detail
                        // screen see the same choice, and the group's selected size moves by the
                        // item size: unchecking a 4 MB item drops 10 MB to 6 MB.
                        junkItem.isChecked = !junkItem.isChecked;
                        if (junkItem.files != null) {
                            for (FileInfo fileInfo : junkItem.files) {
                                fileInfo.isSelect = junkItem.isChecked;
                            }
                        }
                        if (junkItem.isChecked) {
                            junkGroup.seletedSize += junkItem.size;
                        } else {
                            junkGroup.seletedSize -= junkItem.size;
                        }
                        // Refreshes the clean button and rebinds the group list.
                        junkAdapter.updateSelectSize();
                    }
                });
            } else {
                holder.cb_checked.setVisibility(View.GONE);
            }
            // Rows with arrows, the "other" items, store their files under the item title and open
            // FileListActivity with request 1001 and the group and item positions onActivityResult
            // uses to find the item again.
            holder.content_view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (junkItem.showArrow) {
                        DataHelper.getInstance()
                                .saveData(junkItem.title, junkItem.files);
                        Intent intent = new Intent(mContext, FileListActivity.class);
                        intent.putExtra("size", junkItem.size);
                        intent.putExtra("title", junkItem.title);
                        intent.putExtra("groupPosition", groupPosition);
                        intent.putExtra("itemPosition", position);
                        ((Activity) mContext).startActivityForResult(intent, 1001);
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views so recycled rows skip findViewById.
         */
        private class Holder {
            private TextView tv_desc,
                    tv_title,
                    tv_size;
            private ImageView iv_arrow;
            private View content_view, divider;
            private CheckBox cb_checked;
        }
    }

    /**
     * Only the three terminal events act; each stores the holder and calls scanEnd, whose guard
     * lets just the first one fill the list.
     */
    private class ScanTaskCallBack implements IScanTaskCallBack {

        @Override public void onScanStarted() {
            DLog.d(TAG, "scanWexin onScanStarted");
        }

        @Override public void onDirectoryChange(String currentScanRootPath, int scanedDirectoryCount) {
        }

        /**
         * Logging of found entities is throttled to at most once per 50 ms using the time field.
         */
        @Override public void onRubbishFound(RubbishEntity entity) {
            if (System.currentTimeMillis() - time >= 50) {
                DLog.d(TAG, "scanWexin onRubbishFound: " + entity.getDescription());
                time = System.currentTimeMillis();
            }
        }

        @Override
        public void onScanCanceled(final RubbishHolder rubbishHolder) {
            DLog.d(TAG, "scanWexin onScanCanceled: " +
                    "总垃圾大小:" + FormatUtils.formatBytesInByte(rubbishHolder.getAllRubbishFileSize()));
            QQCleanActivity.this.mRubbishHolder = rubbishHolder;
            //执行扫描结束回调
            QQCleanActivity.this.scanEnd();
        }

        @Override
        public void onScanFinished(final RubbishHolder rubbishHolder) {
            DLog.d(TAG, "scanWexin onScanFinished: " +
                    "总垃圾大小:" + FormatUtils.formatBytesInByte(rubbishHolder.getAllRubbishFileSize()));
            QQCleanActivity.this.mRubbishHolder = rubbishHolder;
            //执行扫描结束回调
            QQCleanActivity.this.scanEnd();
        }

        @Override
        public void onScanError(int errorCode, final RubbishHolder rubbishHolder) {
            DLog.d(TAG, "scanWexin onScanError: " + errorCode + "_" +
                    "总垃圾大小:" + FormatUtils.formatBytesInByte(rubbishHolder.getAllRubbishFileSize()));
            QQCleanActivity.this.mRubbishHolder = rubbishHolder;
            //执行扫描结束回调
            QQCleanActivity.this.scanEnd();
        }
    }

    /**
     * RecyclerView adapter with one row per group; rows show either a scanning indicator or the
     * group's size with an arrow and optional inline item list.
     */
    private class QQJunkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<QQJunkGroup> junkGroups;

        public QQJunkAdapter(List<QQJunkGroup> qqJunkGroups) {
            this.junkGroups = qqJunkGroups;
        }

        /**
         * Called by the child adapter after a checkbox change.
         */
        public void updateSelectSize() {
            updateCleanButton();
            notifyDataSetChanged();
        }

        /**
         * Sums every group's selected size by reading the activity's qqJunkAdapter field, which
         * holds this same adapter; with 5 MB selected in group 0 and nothing elsewhere it returns
         * 5 MB.
         */
        public long getSelectSize() {
            long seletedSize = 0;
            for (QQJunkGroup group : qqJunkAdapter.junkGroups) {
                seletedSize += group.seletedSize;
            }
            return seletedSize;
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate =
                    LayoutInflater.from(mContext).inflate(R.layout.item_wechat_junk_group, parent, false);
            return new ViewHolder(inflate);
        }

        /**
         * While scanning, a row shows only its progress bar; afterwards it shows the size and,
         * depending on the group flags, a right arrow, an up or down arrow with the inline list,
         * or no arrow.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            final QQJunkGroup junkGroup = junkGroups.get(position);
            viewHolder.tv_title.setText(junkGroup.title);
            if (!TextUtils.isEmpty(junkGroup.desc)) {
                viewHolder.tv_desc.setVisibility(View.VISIBLE);
                viewHolder.tv_desc.setText(junkGroup.desc);
                viewHolder.tv_desc.setTextColor(junkGroup.descColor);
            } else {
                viewHolder.tv_desc.setVisibility(View.GONE);
            }
            viewHolder.iv_icon.setImageResource(junkGroup.icon);
            if (scanning) {
                viewHolder.tv_size.setVisibility(View.GONE);
                viewHolder.iv_arrow.setVisibility(View.GONE);
                viewHolder.pb_scanning.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_size.setVisibility(View.VISIBLE);
                // showArrow is checked first, so an arrow group never shows the inline list even
                // when canOpen is also set.
                if (junkGroup.showArrow) {
                    viewHolder.iv_arrow.setVisibility(View.VISIBLE);
                    viewHolder.iv_arrow.setImageResource(R.drawable.list_indicator_right);
                    viewHolder.lv_junk.setVisibility(View.GONE);
                } else if (junkGroup.canOpen) {
                    viewHolder.iv_arrow.setVisibility(View.VISIBLE);
                    if (junkGroup.isOpen) {
                        viewHolder.iv_arrow.setImageResource(R.drawable.list_indicator_up);
                    } else {
                        viewHolder.iv_arrow.setImageResource(R.drawable.list_indicator_down);
                    }
                    // A fresh child adapter is installed on every bind of an open group, so the
                    // inline list always reflects the current items.
                    if (junkGroup.isOpen) {
                        viewHolder.lv_junk.setAdapter(
                                new QQJunkChildAdapter(mContext, position, junkGroup, qqJunkAdapter));
                        viewHolder.lv_junk.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.lv_junk.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.iv_arrow.setVisibility(View.GONE);
                    viewHolder.lv_junk.setVisibility(View.GONE);
                }
                viewHolder.pb_scanning.setVisibility(View.GONE);
                viewHolder.tv_size.setText(FormatUtils.formatBytesInByte(junkGroup.size));
            }
            // Taps are ignored while scanning; expandable groups toggle in place without a rebind,
            // and arrow groups open their media list screen.
            viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (scanning) return;
                    if (junkGroup.canOpen) {
                        // The open state lives on the group, so it survives row recycling and the
                        // next notifyDataSetChanged.
                        junkGroup.isOpen = !junkGroup.isOpen;
                        if (junkGroup.isOpen) {
                            viewHolder.iv_arrow.setImageResource(R.drawable.list_indicator_up);
                        } else {
                            viewHolder.iv_arrow.setImageResource(R.drawable.list_indicator_down);
                        }
                        if (junkGroup.isOpen) {
                            viewHolder.lv_junk.setAdapter(
                                    new QQJunkChildAdapter(mContext, position, junkGroup,
                                            qqJunkAdapter));
                            viewHolder.lv_junk.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.lv_junk.setVisibility(View.GONE);
                        }
                    } else if (junkGroup.showArrow) {
                        // Image, video and audio groups store their flat files in DataHelper under
                        // the group title and open their own screen with request 2001, which
                        // onActivityResult merges back by groupPosition.
                        if (junkGroup.type == QQJunkGroup.type_image) {
                            DataHelper.getInstance()
                                    .saveData(junkGroup.title, junkGroup.files);
                            Intent intent = new Intent(mContext, ImageListActivity.class);
                            intent.putExtra("title", junkGroup.title);
                            intent.putExtra("groupPosition", position);
                            ((Activity) mContext).startActivityForResult(intent, 2001);
                        } else if (junkGroup.type == QQJunkGroup.type_video) {
                            DataHelper.getInstance()
                                    .saveData(junkGroup.title, junkGroup.files);
                            Intent intent = new Intent(mContext, VideoListActivity.class);
                            intent.putExtra("title", junkGroup.title);
                            intent.putExtra("groupPosition", position);
                            ((Activity) mContext).startActivityForResult(intent, 2001);
                        } else if (junkGroup.type == QQJunkGroup.type_audio) {
                            DataHelper.getInstance()
                                    .saveData(junkGroup.title, junkGroup.files);
                            Intent intent = new Intent(mContext, AudioListActivity.class);
                            intent.putExtra("title", junkGroup.title);
                            intent.putExtra("groupPosition", position);
                            ((Activity) mContext).startActivityForResult(intent, 2001);
                        }
                    }
                }
            });
        }

        @Override public int getItemCount() {
            return junkGroups.size();
        }

        /**
         * Returns the position as the id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the group row's views once per inflated row.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            private View contentView;
            private TextView tv_title,
                    tv_desc,
                    tv_size;
            private ImageView iv_arrow, iv_icon;
            private ProgressBar pb_scanning;
            private ListView lv_junk;
            private View divider;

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
}
