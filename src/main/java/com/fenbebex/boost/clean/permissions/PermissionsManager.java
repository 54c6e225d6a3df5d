/*
 * Keeps one shared manager. requestPermissionsIfNecessaryForResult checks each permission: if none
 * is missing it runs the action at once, and otherwise it queues the action with its missing set
 * and asks the system for just those. notifyPermissionsChange takes an answer, removes every
 * queued action and calls onGranted or onDenied on it. Both methods are synchronized on the single
 * instance, which guards the queue.
 */
package com.fenbebex.boost.clean.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Asks only for the permissions still missing, and hands the answer to the pending actions.
 */
public class PermissionsManager {
    /**
     * Every request uses this same code, so answers cannot be told apart by code.
     */
    private static final int REQUEST_CODE = 1;
    private static PermissionsManager instance;

    private final List<Pending> pending = new ArrayList<>();

    public static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Nothing missing means no system dialog, and the action runs straight away on the
        // caller's thread.
        if (missing.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        // A null action still triggers the request, but nothing waits for the answer.
        if (action != null) {
            pending.add(new Pending(action, missing));
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public synchronized void notifyPermissionsChange(String[] permissions, int[] results) {
        Set<String> granted = new HashSet<>();
        String denied = null;
        // Stops at the shorter array, so an empty answer grants nothing and every queued action is
        // denied.
        for (int i = 0; i < permissions.length && i < results.length; i++) {
            if (results[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            }
        }
        Iterator<Pending> iterator = pending.iterator();
        while (iterator.hasNext()) {
            Pending item = iterator.next();
            // Reset for each item, so one item's refusal does not carry over to the next.
            denied = null;
            for (String permission : item.permissions) {
                if (!granted.contains(permission)) {
                    denied = permission;
                    break;
                }
            }
            // Any one answer settles every queued item. A permission absent from this answer
            // counts as refused. For example, an item waiting on a camera permission gets onDenied
            // for it when the answer covers only a storage permission.
            iterator.remove();
            if (denied == null) {
                item.action.onGranted();
            } else {
                item.action.onDenied(denied);
            }
        }
    }

    private static class Pending {
        final PermissionsResultAction action;
        final Set<String> permissions;

        Pending(PermissionsResultAction action, List<String> permissions) {
            this.action = action;
            this.permissions = new HashSet<>(permissions);
        }
    }
}
