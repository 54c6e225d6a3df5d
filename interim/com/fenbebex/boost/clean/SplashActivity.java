// TEMPORARY stand-in for the app's own com.fenbebex.boost.clean.SplashActivity (src/main/java),
// which cannot compile before HomeActivity joins the build. The notification screens start it when
// they close after being opened from the clean-box notification; only the class is needed here.
// Delete this file when src/main/java/com/fenbebex/boost/clean/SplashActivity.java leaves the
// compiler excludes (javac reports a duplicate class otherwise).
package com.fenbebex.boost.clean;

import android.app.Activity;

public class SplashActivity extends Activity {
}
