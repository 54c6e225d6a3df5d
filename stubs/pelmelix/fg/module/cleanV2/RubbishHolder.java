/*
 * Replacement for the cleaning SDK's scan result (no registry serves the SDK): the entries of one
 * scan in four kinds, system junk, caches of installed apps, APK files and leftovers of apps no
 * longer installed. Maps are keyed by the entry's first path. A private app scan fills the
 * installed kind only.
 */
package pelmelix.fg.module.cleanV2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RubbishHolder {
    private final Map<String, RubbishEntity> mSystemRubbishes = new LinkedHashMap<>();
    private final Map<String, RubbishEntity> mInstallRubbishes = new LinkedHashMap<>();
    private final List<RubbishEntity> mApkRubbishes = new ArrayList<>();
    private final Map<String, RubbishEntity> mUnInstallRubbishes = new LinkedHashMap<>();

    RubbishHolder() {
    }

    public Map<String, RubbishEntity> getmSystemRubbishes() {
        return mSystemRubbishes;
    }

    public Map<String, RubbishEntity> getmInstallRubbishes() {
        return mInstallRubbishes;
    }

    public List<RubbishEntity> getmApkRubbishes() {
        return mApkRubbishes;
    }

    public Map<String, RubbishEntity> getmUnInstallRubbishes() {
        return mUnInstallRubbishes;
    }

    public long getAllRubbishFileSize() {
        long size = 0;
        for (RubbishEntity e : mSystemRubbishes.values()) size += e.getSize();
        for (RubbishEntity e : mInstallRubbishes.values()) size += e.getSize();
        for (RubbishEntity e : mApkRubbishes) size += e.getSize();
        for (RubbishEntity e : mUnInstallRubbishes.values()) size += e.getSize();
        return size;
    }
}
