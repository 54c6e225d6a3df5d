/*
 * Replacement for the cleaning SDK's manager factory (no registry serves the SDK): one manager of
 * each class, made on first use with the application context that PELMELIXContext.init kept.
 */
package pelmelix.fg.creator;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import pelmelix.common.PELMELIXContext;

public class ManagerCreatorF {
    private static final Map<Class<?>, Object> managers = new HashMap<>();

    public static synchronized <T> T getManager(Class<T> type) {
        Object manager = managers.get(type);
        if (manager == null) {
            try {
                manager = type.getConstructor(Context.class).newInstance(PELMELIXContext.getApplicaionContext());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no manager " + type.getName(), e);
            }
            managers.put(type, manager);
        }
        return type.cast(manager);
    }
}
