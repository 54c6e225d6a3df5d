package com.fenbebex.boost.clean.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * Launcher shortcuts.
 */
public class ShortcutUtils {

    /**
     * Asks the launcher to pin a shortcut that starts the given intent, with the given icon and
     * label (the label also names the shortcut, so asking again replaces it). From O on the
     * launcher asks the user; before O the INSTALL_SHORTCUT broadcast adds it.
     */
    public static void createShortCut(Context context, Intent intent, int iconResId, int labelResId) {
        // A shortcut intent must carry an action.
        if (intent.getAction() == null) {
            intent.setAction(Intent.ACTION_MAIN);
        }
        String label = context.getString(labelResId);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, label)
                .setIcon(IconCompat.createWithResource(context, iconResId))
                .setShortLabel(label)
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
