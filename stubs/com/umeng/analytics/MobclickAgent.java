/*
 * Stand-in for Umeng's analytics agent (an analytics service that no registry serves): it
 * records nothing and sends nothing.
 */
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
