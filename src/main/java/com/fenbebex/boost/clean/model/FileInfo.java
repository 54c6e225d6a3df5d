/*
 * Serializable record of one file that pairs its File path and numeric size with display text and
 * a selection flag.
 */
package com.fenbebex.boost.clean.model;

import java.io.File;
import java.io.Serializable;

/**
 * 文件数据封装
 *
 */
public class FileInfo implements Serializable {
    public File path;
    public String file_size;
    public boolean isSelect;
    public long size;
    public String file_name;
}
