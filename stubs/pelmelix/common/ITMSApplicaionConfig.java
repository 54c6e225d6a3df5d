/*
 * Stand-in for the cleaning SDK's configuration hook (no registry serves the SDK): the app hands
 * one to PELMELIXContext.init to adjust the SDK's settings.
 */
package pelmelix.common;

import java.util.HashMap;
import java.util.Map;

public interface ITMSApplicaionConfig {
    HashMap<String, String> config(Map<String, String> oringinConfigs);
}
