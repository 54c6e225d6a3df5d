package com.fenbebex.boost.clean.ads;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the splash-ad network, which can't be had here: there is never an ad, so it answers
 * onAdFailed() once and puts nothing in the container.
 */
public class SplashUtils {

    public void getView(Activity activity, ViewGroup container, OnSplashListener listener) {
        listener.onAdFailed();
    }

    public interface OnSplashListener {
        void onAdDismissed();

        void onAdFailed();

        void onAdPresent();

        void onAdClick();

        void onADTick(long l);

        void onCancel();

        void onADExposure();
    }
}
