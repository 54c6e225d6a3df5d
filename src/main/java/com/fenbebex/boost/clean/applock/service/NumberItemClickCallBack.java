/*
 * Passes a tapped keypad position from the number grid to its listener.
 */
package com.fenbebex.boost.clean.applock.service;

public interface NumberItemClickCallBack {
    void onItemClickCallBack(int position);
}
