/*
 * Sums, deletes and copies files. Sizing and deleting share one pattern: recurse through listFiles
 * and treat a null listing, which a plain file or an unreadable folder gives, as having no
 * children.
 */
package com.fenbebex.boost.clean.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * File sizes, deletion and copying.
 */
public class FileUtils {

    /**
     * The size of a file, or of everything under a folder, in bytes.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // An unreadable folder lists null and adds nothing to the size.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * The list itself must not be null; null entries count as 0 through the single-file overload.
     */
    public static long getFileSize(List<File> files) {
        long size = 0;
        for (File file : files) {
            size += getFileSize(file);
        }
        return size;
    }

    /**
     * Deletes a file, or a folder with everything under it.
     */
    public static boolean deleteFileByPath(String path) {
        // A null path returns false without touching the disk.
        return path != null && delete(new File(path));
    }

    public static void deleteFileByList(List<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            deleteFileByPath(path);
        }
    }

    /**
     * Children go first because File.delete fails on a non-empty folder; only the top item's
     * delete is returned, so a child that stays makes the result false.
     */
    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Copies source to target, making the target's folders first; a failed copy throws.
     */
    public static void copyFile(File source, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; a folder that could not be made shows up as the
            // FileOutputStream exception.
            parent.mkdirs();
        }
        // try-with-resources closes both streams even when a read or write throws; an existing
        // target is overwritten.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
