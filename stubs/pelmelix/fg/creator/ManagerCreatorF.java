/*
 * Replacement for the cleaning SDK's manager factory (no registry serves the SDK): a new manager
 * for each call, made with the application context that PELMELIXContext.init kept. Each screen
 * destroys the manager it got, so one screen's onDestroy never stops another screen's scan.
 */
package pelmelix.fg.creator;

import android.content.Context;

import pelmelix.common.PELMELIXContext;

public class ManagerCreatorF {

    public static <T> T getManager(Class<T> type) {
        try {
            return type.getConstructor(Context.class).newInstance(PELMELIXContext.getApplicaionContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no manager " + type.getName(), e);
        }
    }
}
