package com.fenbebex.boost.clean.permissions;

/**
 * What to do once asked permissions are answered: onGranted() when all are granted, else
 * onDenied(permission) for the first one refused.
 */
public abstract class PermissionsResultAction {

    public abstract void onGranted();

    public abstract void onDenied(String permission);
}
