package com.fenbebex.boost.clean.model;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Total and free bytes of the internal data partition and of a removable SD card.
 */
public class StorageUtil {

    /**
     * The removable card mounted as external storage, or null when there is none (emulated
     * external storage shares the data partition, so it is not counted again).
     */
    public static SDCardInfo getSDCardInfo() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            return null;
        }
        return spaceOf(Environment.getExternalStorageDirectory());
    }

    public static SDCardInfo getSystemSpaceInfo(Context context) {
        return spaceOf(Environment.getDataDirectory());
    }

    private static SDCardInfo spaceOf(File path) {
        StatFs statFs = new StatFs(path.getPath());
        SDCardInfo info = new SDCardInfo();
        info.total = statFs.getBlockCountLong() * statFs.getBlockSizeLong();
        info.free = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        return info;
    }
}
