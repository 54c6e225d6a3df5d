/*
 * TextView that applies the ROBOTO-REGULAR.TTF font from assets/fonts in every constructor. The
 * Typeface is cached by file name in the application-wide typefaceCache, so the asset is loaded on
 * the first use and then shared by all instances.
 */
package com.fenbebex.boost.clean.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.fenbebex.boost.clean.application.MyApplication;

public class FontTextView extends AppCompatTextView {

    private String name = "ROBOTO-REGULAR.TTF";

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeFace(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeFace(context);
    }

    public FontTextView(Context context) {
        super(context);
        setTypeFace(context);
    }

    /**
     * Checks the shared cache first; only on a miss does it load the font from assets and store it
     * for later views.
     */
    public void setTypeFace(Context context) {
        Typeface typeface = MyApplication.getInstance().typefaceCache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            MyApplication.getInstance().typefaceCache.put(name, typeface);
        }
        setTypeface(typeface);
    }

}
