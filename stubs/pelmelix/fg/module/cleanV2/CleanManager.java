/*
 * Replacement for the cleaning SDK's clean manager (no registry serves the SDK). It scans the
 * device's external storage for real: easyScan walks it on its own thread for system junk, caches
 * of installed apps, APK files and leftovers of apps no longer installed; privateAppScan walks one
 * app's own folders, found through a small table of folder -> group id. Its rules are local, so a
 * rule update ends at once.
 */
package pelmelix.fg.module.cleanV2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CleanManager {
    /** Error code of a scan that could not read the external storage. */
    public static final int ERROR_NO_STORAGE = 1;
    /** Error code of a scan that stopped on an unexpected failure. */
    public static final int ERROR_SCAN = 2;

    /**
     * Where an app keeps what, relative to the external storage: package, folder ("*" stands for
     * any one folder, such as an account's), group id, description, tip, safe to clean.
     */
    private static final Object[][] APP_FOLDERS = {
            {"com.tencent.mm", "tencent/MicroMsg/*/image2", 1, "聊天图片", "聊天中收发的图片，清理后将无法查看", false},
            {"com.tencent.mm", "tencent/MicroMsg/*/sns", 9, "朋友圈图片", "浏览朋友圈时保存的图片", false},
            {"com.tencent.mm", "tencent/MicroMsg/*/voice2", 2, "聊天语音", "聊天中收发的语音，清理后将无法播放", false},
            {"com.tencent.mm", "tencent/MicroMsg/*/video", 3, "聊天视频", "聊天中收发的视频，清理后将无法播放", false},
            {"com.tencent.mm", "tencent/MicroMsg/Download", 4, "接收的文件", "聊天中接收的文件，请确认后清理", false},
            {"com.tencent.mm", "tencent/MicroMsg/WeiXin", 5, "保存的图片和视频", "从微信保存的图片和视频，请确认后清理", false},
            {"com.tencent.mm", "tencent/MicroMsg/*/avatar", 1001, "头像缓存", "清理后查看头像时会重新下载", false},
            {"com.tencent.mm", "tencent/MicroMsg/*/emoji", 1001, "表情缓存", "清理后使用表情时会重新下载", false},
            {"com.tencent.mm", "Android/data/com.tencent.mm/cache", 1001, "缓存文件", "微信运行时产生的缓存，可放心清理", true},
            {"com.tencent.mm", "tencent/MicroMsg/xlog", 1002, "日志文件", "微信运行日志，可放心清理", true},
            {"com.tencent.mm", "tencent/MicroMsg/crash", 1002, "崩溃日志", "微信崩溃时记录的日志，可放心清理", true},
            {"com.tencent.mm", "tencent/MicroMsg/.tmp", 1002, "临时文件", "微信临时文件，可放心清理", true},
            {"com.tencent.mobileqq", "tencent/MobileQQ/chatpic/chatimg", 1, "聊天图片", "聊天中收发的图片，清理后将无法查看", false},
            {"com.tencent.mobileqq", "tencent/MobileQQ/chatpic/chatthumb", 8, "聊天缩略图", "聊天图片的缩略图", false},
            {"com.tencent.mobileqq", "tencent/MobileQQ/photo", 9, "发送的图片", "聊天中发送的图片，清理后将无法查看", false},
            {"com.tencent.mobileqq", "tencent/MobileQQ/*/ptt", 2, "聊天语音", "聊天中收发的语音，清理后将无法播放", false},
            {"com.tencent.mobileqq", "tencent/MobileQQ/shortvideo", 3, "小视频", "聊天中收发的视频，清理后将无法播放", false},
            {"com.tencent.mobileqq", "tencent/QQfile_recv", 4, "接收的文件", "聊天中接收的文件，请确认后清理", false},
            {"com.tencent.mobileqq", "tencent/MobileQQ/diskcache", 2001, "图片缓存", "清理后查看图片时会重新下载", false},
            {"com.tencent.mobileqq", "tencent/MobileQQ/head", 2001, "头像缓存", "清理后查看头像时会重新下载", false},
            {"com.tencent.mobileqq", "Android/data/com.tencent.mobileqq/cache", 2001, "缓存文件", "QQ运行时产生的缓存，可放心清理", true},
            {"com.tencent.mobileqq", "tencent/MobileQQ/log", 2002, "日志文件", "QQ运行日志，可放心清理", true},
            {"com.tencent.mobileqq", "tencent/msflogs", 2002, "日志文件", "QQ网络日志，可放心清理", true},
    };

    private static final Map<Integer, AppGroupDesc> GROUPS = new HashMap<>();

    static {
        GROUPS.put(1, new AppGroupDesc("聊天图片", "聊天中收发的图片"));
        GROUPS.put(2, new AppGroupDesc("聊天语音", "聊天中收发的语音"));
        GROUPS.put(3, new AppGroupDesc("视频文件", "聊天中收发的视频"));
        GROUPS.put(4, new AppGroupDesc("接收的文件", "聊天中接收的文件"));
        GROUPS.put(5, new AppGroupDesc("保存的图片和视频", "从应用保存的图片和视频"));
        GROUPS.put(8, new AppGroupDesc("聊天缩略图", "聊天图片的缩略图"));
        GROUPS.put(9, new AppGroupDesc("其他图片", "朋友圈或发送的图片"));
        GROUPS.put(1001, new AppGroupDesc("微信缓存", "微信的缓存文件"));
        GROUPS.put(1002, new AppGroupDesc("微信日志与临时文件", "可放心清理"));
        GROUPS.put(2001, new AppGroupDesc("QQ缓存", "QQ的缓存文件"));
        GROUPS.put(2002, new AppGroupDesc("QQ日志", "可放心清理"));
    }

    private static final Map<String, String> APP_NAMES = new HashMap<>();

    static {
        APP_NAMES.put("com.tencent.mm", "微信");
        APP_NAMES.put("com.tencent.mobileqq", "QQ");
    }

    private final Context context;
    private volatile boolean destroyed;
    private volatile Scan easyScan;
    private volatile Scan privateScan;

    public CleanManager(Context context) {
        this.context = context;
    }

    public void updateRule(IUpdateCallBack callBack, long timeout) {
        callBack.updateEnd(0);
    }

    /**
     * Starts a scan of the whole external storage on its own thread and returns at once. Nothing
     * under the given paths (the caller's own folders) is offered as junk.
     */
    public void easyScan(IScanTaskCallBack callBack, Set<String> excludedPaths) {
        final Scan scan = new Scan(callBack);
        if (excludedPaths != null) {
            for (String path : excludedPaths) {
                scan.excluded.add(new File(path).getAbsolutePath());
            }
        }
        easyScan = scan;
        new Thread(new Runnable() {
            @Override
            public void run() {
                scan.runEasyScan();
            }
        }, "CleanManager-easyScan").start();
    }

    /**
     * Stops the running easyScan (type 1); it ends with onScanCanceled and what it found so far.
     */
    public void cancelScan(int type) {
        Scan scan = easyScan;
        if (scan != null) {
            scan.canceled = true;
        }
    }

    /**
     * Scans the folders of one app on the calling thread and returns when the scan has ended.
     * Results are in the holder's installed kind.
     */
    public void privateAppScan(IScanTaskCallBack callBack, String packageName) {
        Scan scan = new Scan(callBack);
        privateScan = scan;
        scan.runPrivateScan(packageName);
    }

    public void privateAppScanCancel() {
        Scan scan = privateScan;
        if (scan != null) {
            scan.canceled = true;
        }
    }

    public AppGroupDesc getGroupInfo(int groupId) {
        return GROUPS.get(groupId);
    }

    /**
     * Stops every scan of this manager; no callback comes after this.
     */
    public void onDestroy() {
        destroyed = true;
        cancelScan(1);
        privateAppScanCancel();
    }

    private boolean isInstalled(String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** One scan: its callback, its results and its cancel flag. */
    private class Scan {
        private final IScanTaskCallBack callBack;
        private final RubbishHolder holder = new RubbishHolder();
        private final List<String> excluded = new ArrayList<>();
        private volatile boolean canceled;
        private int directoryCount;

        Scan(IScanTaskCallBack callBack) {
            this.callBack = callBack;
        }

        void runEasyScan() {
            if (!destroyed) callBack.onScanStarted();
            File[] children = Environment.getExternalStorageDirectory().listFiles();
            if (children == null) {
                if (!destroyed) callBack.onScanError(ERROR_NO_STORAGE, holder);
                return;
            }
            try {
                for (File child : children) {
                    if (canceled) break;
                    if (!child.isDirectory()) {
                        checkFile(child);
                    } else if (child.getName().equals("Android")) {
                        directoryChanged(child);
                        scanAppFolders(child);
                    } else {
                        directoryChanged(child);
                        walk(child, 1);
                    }
                }
            } catch (RuntimeException e) {
                if (!destroyed) callBack.onScanError(ERROR_SCAN, holder);
                return;
            }
            end();
        }

        void runPrivateScan(String packageName) {
            if (!destroyed) callBack.onScanStarted();
            File root = Environment.getExternalStorageDirectory();
            if (root.listFiles() == null) {
                if (!destroyed) callBack.onScanError(ERROR_NO_STORAGE, holder);
                return;
            }
            String appName = APP_NAMES.containsKey(packageName) ? APP_NAMES.get(packageName) : packageName;
            try {
                for (Object[] row : APP_FOLDERS) {
                    if (canceled) break;
                    if (!row[0].equals(packageName)) continue;
                    RubbishEntity entity = new RubbishEntity((String) row[3], appName, packageName);
                    entity.setGroup((Integer) row[2], (String) row[4], (Boolean) row[5]);
                    for (File folder : match(root, ((String) row[1]).split("/"), 0)) {
                        directoryChanged(folder);
                        addFiles(entity, folder);
                    }
                    if (!entity.getRubbishKey().isEmpty()) {
                        found(holder.getmInstallRubbishes(), (String) row[1], entity);
                    }
                }
            } catch (RuntimeException e) {
                if (!destroyed) callBack.onScanError(ERROR_SCAN, holder);
                return;
            }
            end();
        }

        private void end() {
            if (destroyed) return;
            if (canceled) {
                callBack.onScanCanceled(holder);
            } else {
                callBack.onScanFinished(holder);
            }
        }

        private void directoryChanged(File dir) {
            directoryCount++;
            if (!destroyed) callBack.onDirectoryChange(dir.getAbsolutePath(), directoryCount);
        }

        private void found(Map<String, RubbishEntity> kind, String key, RubbishEntity entity) {
            kind.put(key, entity);
            if (!destroyed) callBack.onRubbishFound(entity);
        }

        private boolean isExcluded(File file) {
            String path = file.getAbsolutePath();
            for (String excludedPath : excluded) {
                if (path.equals(excludedPath) || path.startsWith(excludedPath + "/")) return true;
            }
            return false;
        }

        /** System junk and APK files outside the Android folder. */
        private void walk(File dir, int depth) {
            if (canceled || isExcluded(dir)) return;
            File[] children = dir.listFiles();
            if (children == null) return;
            if (children.length == 0 && depth >= 2) {
                systemJunk(dir, "空文件夹", 0);
                return;
            }
            for (File child : children) {
                if (canceled) return;
                if (!child.isDirectory()) {
                    checkFile(child);
                } else if (child.getName().equals(".thumbnails") && !isExcluded(child)) {
                    long size = sizeOf(child);
                    if (size > 0) systemJunk(child, "缩略图缓存", size);
                } else {
                    walk(child, depth + 1);
                }
            }
        }

        private void checkFile(File file) {
            if (isExcluded(file)) return;
            String name = file.getName().toLowerCase(Locale.US);
            if (name.endsWith(".apk")) {
                apk(file);
            } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                systemJunk(file, "临时文件", file.length());
            } else if (name.endsWith(".log")) {
                systemJunk(file, "日志文件", file.length());
            }
        }

        private void systemJunk(File file, String kind, long size) {
            RubbishEntity entity = new RubbishEntity(kind + "：" + file.getName(), kind, null);
            entity.addPath(file.getAbsolutePath(), size);
            found(holder.getmSystemRubbishes(), file.getAbsolutePath(), entity);
        }

        private void apk(File file) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
            RubbishEntity entity;
            if (info != null && info.applicationInfo != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                appInfo.sourceDir = file.getAbsolutePath();
                appInfo.publicSourceDir = file.getAbsolutePath();
                String state = isInstalled(info.packageName) ? "已安装" : "未安装";
                String version = info.versionName == null ? "" : " 版本" + info.versionName;
                entity = new RubbishEntity(state + version, appInfo.loadLabel(pm).toString(), info.packageName);
            } else {
                entity = new RubbishEntity("已损坏的安装包", file.getName(), null);
            }
            entity.addPath(file.getAbsolutePath(), file.length());
            holder.getmApkRubbishes().add(entity);
            if (!destroyed) callBack.onRubbishFound(entity);
        }

        /**
         * Android/data, obb and media: the cache of an installed app, and everything an app no
         * longer installed left there.
         */
        private void scanAppFolders(File android) {
            String[][] kinds = {{"data", "残留数据"}, {"obb", "残留数据包"}, {"media", "残留媒体文件"}};
            for (String[] kind : kinds) {
                File[] packages = new File(android, kind[0]).listFiles();
                if (packages == null) continue;
                for (File folder : packages) {
                    if (canceled) return;
                    if (!folder.isDirectory() || isExcluded(folder)) continue;
                    String packageName = folder.getName();
                    if (isInstalled(packageName)) {
                        if (!kind[0].equals("data")) continue;
                        File cache = new File(folder, "cache");
                        long size = sizeOf(cache);
                        if (size > 0) {
                            RubbishEntity entity = new RubbishEntity("缓存文件", appName(packageName), packageName);
                            entity.addPath(cache.getAbsolutePath(), size);
                            found(holder.getmInstallRubbishes(), cache.getAbsolutePath(), entity);
                        }
                    } else {
                        long size = sizeOf(folder);
                        if (size > 0) {
                            // The owner is only guessed from the folder's name.
                            RubbishEntity entity = new RubbishEntity(kind[1], "疑似" + packageName, packageName);
                            entity.addPath(folder.getAbsolutePath(), size);
                            found(holder.getmUnInstallRubbishes(), folder.getAbsolutePath(), entity);
                        }
                    }
                }
            }
        }

        private String appName(String packageName) {
            PackageManager pm = context.getPackageManager();
            try {
                return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
            } catch (PackageManager.NameNotFoundException e) {
                return packageName;
            }
        }

        private long sizeOf(File file) {
            if (file.isFile()) return file.length();
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }

        /** The folders under dir that match the pattern's segments from index i. */
        private List<File> match(File dir, String[] segments, int i) {
            List<File> result = new ArrayList<>();
            if (i == segments.length) {
                if (dir.isDirectory()) result.add(dir);
                return result;
            }
            if (segments[i].equals("*")) {
                File[] children = dir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (child.isDirectory()) result.addAll(match(child, segments, i + 1));
                    }
                }
            } else {
                result.addAll(match(new File(dir, segments[i]), segments, i + 1));
            }
            return result;
        }

        /** Every file under the folder, one path each. */
        private void addFiles(RubbishEntity entity, File dir) {
            File[] children = dir.listFiles();
            if (children == null) return;
            for (File child : children) {
                if (canceled) return;
                if (child.isDirectory()) {
                    addFiles(entity, child);
                } else {
                    entity.addPath(child.getAbsolutePath(), child.length());
                }
            }
        }
    }
}
