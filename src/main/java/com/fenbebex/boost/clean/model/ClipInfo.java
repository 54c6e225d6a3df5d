/*
 * Plain record of one clipboard text with an id, a time and a check flag.
 */
package com.fenbebex.boost.clean.model;

/**
 * 剪切板数据
 *
 */
public class ClipInfo {
    public int id;
    public boolean isCheck;
    public String text;
    public long time;
}
