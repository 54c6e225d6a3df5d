/*
 * Replacement for the cleaning SDK's scan callback (no registry serves the SDK). A scan calls
 * onScanStarted, then any number of onDirectoryChange/onRubbishFound, then exactly one of
 * onScanFinished, onScanCanceled (with what was found so far) or onScanError. Calls come on the
 * scanning thread.
 */
package pelmelix.fg.module.cleanV2;

public interface IScanTaskCallBack {
    void onScanStarted();

    void onRubbishFound(RubbishEntity rubbish);

    void onScanFinished(RubbishHolder holder);

    void onScanCanceled(RubbishHolder holder);

    void onScanError(int errorCode, RubbishHolder holder);

    void onDirectoryChange(String currentScanRootPath, int scanedDirectoryCount);
}
