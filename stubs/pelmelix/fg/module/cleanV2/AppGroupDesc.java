/*
 * Replacement for the cleaning SDK's group description (no registry serves the SDK): the title
 * and description of a group id of an app's private scan.
 */
package pelmelix.fg.module.cleanV2;

public class AppGroupDesc {
    public String mTitle;
    public String mDesc;

    AppGroupDesc(String title, String desc) {
        mTitle = title;
        mDesc = desc;
    }
}
