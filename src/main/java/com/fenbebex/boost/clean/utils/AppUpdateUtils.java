/*
 * Checks for a newer app version and walks the user through downloading and installing it.
 * checkUpdate fetches and parses the server answer on a worker thread, then posts onChecked to the
 * main thread through mHandler. onChecked stores the versionCode and may show the dialog, whose
 * update button starts download. download again works on a worker thread and posts progress and
 * its result back. The dialog field is shared state: showProgress and onDownloaded use it, so they
 * depend on onChecked having created it first.
 */
package com.fenbebex.boost.clean.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenbebex.boost.clean.BuildConfig;
import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.dialog.AppUpdateTipsDialog;
import com.fenbebex.boost.clean.http.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Update check. The server (the "update_url" setting, by default R.string.update_url) answers
 * the latest version as JSON: {"versionCode":2,"versionName":"1.1","content":"...",
 * "url":"<apk address>","force":false}. The answer's versionCode is remembered for isNewVersion.
 */
public class AppUpdateUtils {

    /**
     * Preference key that onChecked fills and isNewVersion reads with 0 as default, so before any
     * answer no newer version is reported.
     */
    private static final String KEY_NEW_VERSION_CODE = "new_version_code";

    private Context mContext;
    /**
     * Bound to the main looper, so every dialog and toast call posted from the worker threads runs
     * on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created in onChecked before its update button exists to be tapped; showProgress and
     * onDownloaded dereference it without a null check.
     */
    private AppUpdateTipsDialog dialog;

    public AppUpdateUtils(Context context) {
        mContext = context;
    }

    /**
     * Whether the last answer of the server named a version newer than this one.
     */
    public static boolean isNewVersion(Context context) {
        return ConfigUtils.getInt(context, KEY_NEW_VERSION_CODE, 0) > BuildConfig.VERSION_CODE;
    }

    /**
     * Asks the server on a worker thread. A newer version shows AppUpdateTipsDialog. A manual
     * check (the user asked) also says when this is the latest version or the server did not
     * answer.
     */
    public void checkUpdate(final boolean manual) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A stored "update_url" setting takes precedence over the resource default.
                String url = ConfigUtils.getString(mContext, "update_url", mContext.getString(R.string.update_url));
                // A null answer from okHttpGet becomes a null UpdateInfo, which onChecked treats
                // as a failed check.
                final UpdateInfo info = parse(OkHttpUtils.okHttpGet(url));
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onChecked(info, manual);
                    }
                });
            }
        }).start();
    }

    /**
     * getInt and getString throw when "versionCode" or "url" is missing, so such an answer also
     * counts as failed; the optional fields fall back to "" and false.
     */
    private UpdateInfo parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            UpdateInfo info = new UpdateInfo();
            info.versionCode = object.getInt("versionCode");
            info.versionName = object.optString("versionName");
            info.content = object.optString("content");
            info.url = object.getString("url");
            info.force = object.optBoolean("force");
            return info;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void onChecked(final UpdateInfo info, boolean manual) {
        if (info == null) {
            if (manual) {
                ToastUtils.show(mContext, R.string.update_failed);
            }
            return;
        }
        // Stored even when not newer, so once the app is updated an answer equal to
        // BuildConfig.VERSION_CODE makes isNewVersion false again (stored 2, app 2).
        ConfigUtils.setInt(mContext, KEY_NEW_VERSION_CODE, info.versionCode);
        if (info.versionCode > BuildConfig.VERSION_CODE) {
            // The answer may come after the screen that asked has closed.
            if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                return;
            }
            dialog = new AppUpdateTipsDialog(mContext, new AppUpdateTipsDialog.OnButtonClickListener() {
                @Override
                public void onUpdateClick() {
                    download(info);
                }
            });
            // The message resource is filled with versionName first, then content.
            dialog.setUpdateMessage(mContext.getString(R.string.update_message, info.versionName, info.content));
            dialog.setForceUpdate(info.force);
            dialog.show();
        } else if (manual) {
            ToastUtils.show(mContext, R.string.update_latest);
        }
    }

    /**
     * Downloads the APK into Constants.DOWNLOAD_PATH on a worker thread, showing the progress on
     * the dialog's button, then hands it to the installer. A failed download lets the button
     * try again.
     */
    private void download(final UpdateInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(Constants.DOWNLOAD_PATH);
                dir.mkdirs();
                // Named from package and versionName, e.g. "<package>_1.1.apk", so a second
                // download of the same version writes over the first.
                final File apk = new File(dir, mContext.getPackageName() + "_" + info.versionName + ".apk");
                boolean ok = false;
                try {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();
                    Response response = client.newCall(new Request.Builder().url(info.url).build()).execute();
                    ResponseBody body = response.body();
                    // A non-200 code or a missing body leaves ok false, which sends the user to
                    // the retry path.
                    if (response.code() == 200 && body != null) {
                        // contentLength is -1 when the server sends no length; then no progress is
                        // posted, yet the download still completes.
                        long total = body.contentLength();
                        InputStream in = body.byteStream();
                        OutputStream out = new FileOutputStream(apk);
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            done += count;
                            // Posts only when the whole percent changes, so at most about 101
                            // posts. Example: total 819200 bytes, each 8192-byte chunk moves
                            // done*100/total up by exactly 1.
                            if (total > 0 && done * 100 / total != lastPercent) {
                                lastPercent = (int) (done * 100 / total);
                                showProgress(lastPercent);
                            }
                        }
                        out.close();
                        // Reached only when the loop ends without an exception; any exception
                        // leaves ok false.
                        ok = true;
                    }
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the posted Runnable can read it.
                final boolean downloaded = ok;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDownloaded(downloaded, apk, info.force);
                    }
                });
            }
        }).start();
    }

    private void showProgress(final int percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The percent fills the update_downloading format string.
                dialog.setButton(mContext.getString(R.string.update_downloading, percent));
            }
        });
    }

    private void onDownloaded(boolean downloaded, File apk, boolean force) {
        if (downloaded) {
            PackageUtils.installApp(mContext, apk.getAbsolutePath());
            if (!force) {
                dialog.dismiss();
                return;
            }
            // A forced update stays up, so the installer can be opened again.
            dialog.setButton(mContext.getString(R.string.update_now));
        } else {
            // Removes whatever a failed or partial download left before the user retries.
            apk.delete();
            dialog.setButton(mContext.getString(R.string.update_retry));
        }
        // Enables the button in both the forced and the retry case so it can be tapped again.
        dialog.setButtonEnable(true);
    }

    /**
     * One parsed answer, passed from parse to onChecked and on to download.
     */
    private static class UpdateInfo {
        int versionCode;
        String versionName;
        String content;
        String url;
        boolean force;
    }
}
