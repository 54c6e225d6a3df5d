/*
 * Holds an app entry for a quiet list. Sorting places non-quiet apps before quiet ones and orders
 * each group by title.
 */
package com.fenbebex.boost.clean.notification.model;

import android.graphics.drawable.Drawable;

public class QuietAppInfo  implements Comparable<QuietAppInfo> {
    public boolean isQuietApp ;
    public String packageName ;
    public Drawable icon ;
    public String title ;

    /**
     * Titles must be non-null whenever both apps fall in the same group, since String.compareTo is
     * called on them.
     */
    @Override
    public int compareTo(QuietAppInfo o) {
        if(isQuietApp){
            if(o.isQuietApp){
                return title.compareTo(o.title);
            }else{
                return 1 ;
            }
        }else{
            if(o.isQuietApp){
                return -1;
            }else {
                return title.compareTo(o.title);
            }
        }
    }
}
