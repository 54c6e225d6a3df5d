/*
 * Walks a folder tree depth-first and collects each file at or above a size threshold taken from
 * settings, as FileInfo entries with file, name, raw size and formatted size.
 */
package com.fenbebex.boost.clean.utils;

import android.content.Context;

import com.fenbebex.boost.clean.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the files at or above the size chosen in Settings ("largesize": "5M" ... "100M", default
 * "10M").
 */
public class LargeFileUtils {

    private Context mContext;

    public LargeFileUtils(Context context) {
        mContext = context;
    }

    /**
     * Every file under root of at least the chosen size; never null.
     */
    public ArrayList<FileInfo> getLargeFiles(File root) {
        String largeSize = ConfigUtils.getString(mContext, "largesize", "10M");
        // Strips "M" and scales by 1024 twice: "10M" gives 10485760 bytes. A stored value other
        // than digits followed by M makes parseLong throw.
        long minSize = Long.parseLong(largeSize.replace("M", "")) * 1024 * 1024;
        ArrayList<FileInfo> fileInfos = new ArrayList<>();
        findLargeFiles(root, minSize, fileInfos);
        return fileInfos;
    }

    private void findLargeFiles(File dir, long minSize, ArrayList<FileInfo> fileInfos) {
        File[] files = dir.listFiles();
        // An unreadable folder, or a plain file passed as root, lists null and adds nothing, so
        // the result can stay empty.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findLargeFiles(file, minSize, fileInfos);
            } else if (file.length() >= minSize) {
                FileInfo fileInfo = new FileInfo();
                fileInfo.path = file;
                fileInfo.file_name = file.getName();
                fileInfo.size = file.length();
                // Formatted from the stored size, e.g. 15728640 bytes gives "15MB".
                fileInfo.file_size = FormatUtils.formatBytesInByte(fileInfo.size);
                fileInfos.add(fileInfo);
            }
        }
    }

    /**
     * The files in the same order as the list, e.g. for FileUtils.getFileSize(List).
     */
    public List<File> getAllFilesPath(ArrayList<FileInfo> fileInfos) {
        List<File> files = new ArrayList<>();
        for (FileInfo fileInfo : fileInfos) {
            files.add(fileInfo.path);
        }
        return files;
    }
}
