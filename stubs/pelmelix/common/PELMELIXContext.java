/*
 * Stand-in for the cleaning SDK's context (no registry serves the SDK): init keeps the
 * application context and the app's service for the SDK's replacement classes in stubs/.
 */
package pelmelix.common;

import android.app.Service;
import android.content.Context;

import java.util.HashMap;

public class PELMELIXContext {
    private static Context applicationContext;
    private static boolean logEnable;

    public static void setPELMELIXLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static boolean init(Context context, Class<? extends Service> secureService, ITMSApplicaionConfig config) {
        applicationContext = context.getApplicationContext();
        if (config != null) {
            config.config(new HashMap<String, String>());
        }
        return true;
    }

    public static Context getApplicaionContext() {
        return applicationContext;
    }
}
