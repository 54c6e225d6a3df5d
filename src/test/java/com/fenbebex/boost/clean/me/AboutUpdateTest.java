/*
 * Checks the About screen opened from the me tab's settings list: its version label, the two web
 * pages its first rows open, and the update check behind row 2. For the update tests, serve starts
 * an UpdateServer with a given version and APK bytes and stores its URL under update_url. The
 * screen's check then runs in the background, and the local waitFor alternates main-looper idles
 * with sleeps until a dialog, toast or install intent appears. tearDown stops any server a test
 * left running.
 */
package com.fenbebex.boost.clean.me;

import com.fenbebex.boost.clean.FromHome;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenbebex.boost.clean.R;
import com.fenbebex.boost.clean.activity.AboutActivity;
import com.fenbebex.boost.clean.activity.WebViewActivity;
import com.fenbebex.boost.clean.dialog.AppUpdateTipsDialog;
import com.fenbebex.boost.clean.utils.AppUpdateUtils;
import com.fenbebex.boost.clean.utils.ConfigUtils;
import com.fenbebex.boost.clean.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.Callable;

import updateserver.UpdateServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * About: version, agreement and privacy pages, and the update check against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {
    /**
     * Bytes the server hands out as the APK; the download test compares the saved file with them
     * byte for byte.
     */
    private static final byte[] APK = "stand-in apk bytes".getBytes();
    private Application app;
    private UpdateServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Constants fixed its paths when first loaded; the installer's FileProvider must see the
        // same external storage, and forget roots cached by earlier tests.
        File external = new File(Constants.FILEPATH).getParentFile();
        external.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(external.toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void tearDown() {
        // server is still null in tests that never call serve, and a test that stops the server
        // itself sets it to null, so each server is stopped once.
        if (server != null) {
            server.stop();
        }
    }

    private void serve(int versionCode, String versionName) throws Exception {
        server = new UpdateServer(versionCode, versionName, "修复问题", APK);
        server.start(0);
        // Set before open(), so the screen's check goes to this server's URL.
        ConfigUtils.setString(app, "update_url", server.getUpdateUrl());
    }

    /** As the me tab's About row opens the screen. */
    private AboutActivity open() {
        return FromHome.open(AboutActivity.class, FromHome.tapRow(FromHome.ME_TAB, R.id.lv_settings, 1)).get();
    }

    private static View row(AboutActivity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.rv_settings);
        // findViewHolderForAdapterPosition returns null for a position that has not been laid out,
        // which makes this throw.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(AboutActivity activity, int position) {
        row(activity, position).findViewById(R.id.content_view).performClick();
    }

    /**
     * Up to 500 rounds of 20 ms, about 10 s in all: idle() runs whatever the main looper has due,
     * and the sleep gives background threads real time to progress.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            if (condition.call()) {
                return;
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        fail("timed out");
    }

    @Test
    public void showsVersionAndOpensAgreementAndPrivacy() {
        AboutActivity activity = open();
        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        // Row 0 opens the user agreement in WebViewActivity, carrying title and url extras; row 1
        // opens the privacy policy the same way.
        tap(activity, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户协议", page.getStringExtra("title"));
        assertEquals("http://www.vendor.example/user_agreement.html", page.getStringExtra("url"));

        tap(activity, 1);
        page = shadowOf(activity).getNextStartedActivity();
        assertEquals("隐私政策", page.getStringExtra("title"));
        assertEquals("http://www.vendor.example/privacy_policy.html", page.getStringExtra("url"));
    }

    @Test
    public void newerVersionShowsDialogThatDownloadsAndInstalls() throws Exception {
        // The check treats version code 2 as newer than the installed app.
        serve(2, "1.1");
        final AboutActivity activity = open();
        tap(activity, 2);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AppUpdateTipsDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_content)).getText().toString().contains("1.1"));
        // The newer code is remembered, so a second About screen shows the update-available label
        // on row 2.
        assertTrue(AppUpdateUtils.isNewVersion(app));
        // The About row says so the next time.
        assertEquals("可更新", ((TextView) row(open(), 2).findViewById(R.id.tv_remind)).getText().toString());

        dialog.findViewById(R.id.btn_update).performClick();
        // getNextStartedActivity removes the intent it returns, so the one non-null result is kept
        // in an array the lambda can write to.
        final Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The download is saved under DOWNLOAD_PATH as the package name plus the version name,
        // here ending in _1.1.apk.
        File apk = new File(Constants.DOWNLOAD_PATH, app.getPackageName() + "_1.1.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameVersionSaysLatestAndNoAnswerSaysSo() throws Exception {
        // A newer version remembered from an earlier answer is forgotten when the server says 1.
        ConfigUtils.setInt(app, "new_version_code", 2);
        // The server now reports code 1, which clears the remembered 2, so isNewVersion is false
        // and only the latest-version toast appears.
        serve(1, "1.0");
        AboutActivity activity = open();
        tap(activity, 2);
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppUpdateUtils.isNewVersion(app));
        assertNull(ShadowDialog.getLatestDialog());

        // With the server stopped the next check cannot connect; setting server to null keeps
        // tearDown from stopping it a second time.
        server.stop();
        server = null;
        tap(activity, 2);
        waitFor(() -> "检查更新失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
