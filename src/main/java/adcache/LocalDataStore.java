package adcache;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The dispatcher DiscoverySdk hands out: opens ad targets on the device and keeps values in its
 * preferences. Ad and event reports go to the ad server, which is not rebuilt here, so they are
 * dropped.
 */
public class LocalDataStore implements AdDispatcher {
    private final Context context;

    public LocalDataStore(Context context) {
        this.context = context;
    }

    @Override
    public void report(AdDisplayModel displayModel) {
    }

    @Override
    public void dispatchEvent(String variable, boolean status, int what, boolean sync, Bundle extParam) {
    }

    @Override
    public void putString(String path, String value) {
        context.getSharedPreferences("LocalDataStore", Context.MODE_PRIVATE).edit().putString(path, value).apply();
    }

    /** An app ad with no page to open: its download url. */
    @Override
    public void openAd(AdDisplayModel displayModel) {
        if (!TextUtils.isEmpty(displayModel.appDownloadUrl)) {
            CollectionUtils.launchUrl(displayModel.appDownloadUrl);
        }
    }

    @Override
    public void openUrl(String url, boolean inner, int requestCode, boolean isDeepLink, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            intent.putExtras(extras);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn("LocalDataStore", "no app for " + url);
        }
    }

    @Override
    public void openPackage(String packageName, String channelId) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
