/*
 * Replacement for the cleaning SDK's rubbish entry (no registry serves the SDK): one piece of
 * junk, made of absolute paths (files or folders) with their total size in bytes. Status 1 means
 * selected for cleaning; every entry starts selected.
 */
package pelmelix.fg.module.cleanV2;

import java.util.ArrayList;
import java.util.List;

public class RubbishEntity {
    private final List<String> rubbishKey = new ArrayList<>();
    private long size;
    private String description;
    private String appName;
    private String packageName;
    private int status = 1;
    private boolean suggest;
    private Integer[] mGroupIds;
    private String mCleanTips;

    RubbishEntity(String description, String appName, String packageName) {
        this.description = description;
        this.appName = appName;
        this.packageName = packageName;
    }

    void addPath(String path, long pathSize) {
        rubbishKey.add(path);
        size += pathSize;
    }

    void setGroup(int groupId, String cleanTips, boolean suggest) {
        this.mGroupIds = new Integer[]{groupId};
        this.mCleanTips = cleanTips;
        this.suggest = suggest;
    }

    public long getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The paths of this entry; the list itself, so a caller may reorder it.
     */
    public List<String> getRubbishKey() {
        return rubbishKey;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuggest() {
        return suggest;
    }

    public Integer[] getmGroupIds() {
        return mGroupIds;
    }

    public String getmCleanTips() {
        return mCleanTips;
    }
}
