/*
 * Replacement for the cleaning SDK's rule-update callback (no registry serves the SDK).
 */
package pelmelix.fg.module.cleanV2;

public interface IUpdateCallBack {
    /**
     * error is 0 when the rules are up to date.
     */
    void updateEnd(int error);
}
