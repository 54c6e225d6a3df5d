/*
 * A plain Serializable value class holding one ad's fields. AdDao stores the whole object as a
 * serialized blob in the data column, so stored rows are read back into this class.
 */
package adcache;

import java.io.Serializable;

/**
 * One ad as the server sends it and the cache keeps it. Times are epoch seconds; contentType 2 is
 * an app download and 7 opens a package; jumpType 1 is a deep link.
 */
public class UnifiedAdData implements Serializable {
    /**
     * Keys the ad's row in AdDao and its entry in AdStore; two ads with the same key overwrite
     * each other in both.
     */
    public String uniqueKey;
    public String adName;
    public int requestId;
    public int positionId;
    public int templateType;
    public boolean needGuide;
    public int percentSpent;
    public int notifyInterval;
    public String notifyContent;
    public String text1;
    public String text2;
    public String text3;
    public String text4;
    public String imageUrl1;
    public String imageUrl2;
    public String imageUrl3;
    public String videoUrl;
    public String zipUrl;
    public int effectiveTime;
    /**
     * AdRecord.isExpired compares this with the current epoch second, so an ad stays usable up to
     * and including this second.
     */
    public int expireTime;
    public int continuousExposureTime;
    public int exposureInterval;
    public int scenes;
    public long predisplayTime;
    public String packageName;
    public String jumpUrl;
    public String appDownloadUrl;
    public String channelId;
    public String deepLinkUrl;
    public boolean isAutoAppDownload;
    public boolean isDeepLink;
    public int contentType;
    public int jumpType;

    @Override
    public String toString() {
        // Lists only the identifying, timing and target fields; the texts, media urls and download
        // url are left out.
        return "UnifiedAdData [uniqueKey=" + uniqueKey + ", adName=" + adName + ", requestId=" + requestId
                + ", positionId=" + positionId + ", templateType=" + templateType + ", effectiveTime=" + effectiveTime
                + ", expireTime=" + expireTime + ", contentType=" + contentType + ", jumpType=" + jumpType
                + ", packageName=" + packageName + ", jumpUrl=" + jumpUrl + "]";
    }
}
