/*
 * Carries one ad's content, timing and link data as public mutable fields and lets them be written
 * to and read from a Parcel. writeToParcel and the Parcel constructor, reached through CREATOR,
 * must handle the same fields in the same order with the same types, because a Parcel stores
 * values without names. toString prints every field for logging.
 */
package adcache;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 广告展示模型
 */
public class AdDisplayModel implements Parcelable {
    /********** 通用参数 ************/
    /** 广告位id */
    public int positionId;
    /** 模板类型 */
    public int templateType;
    /** 素材标题：string */
    public String text1;
    /** 素材描述：string */
    public String text2;
    /** 素材按钮：string */
    public String text3;
    public String text4;

    /** 广告请求ID */
    public int requestId;
    /**
     * Kept as an int rather than a boolean, and carried as a full int in the Parcel.
     */
    public int isNeedGuide;
    /** 素材图片1：string */
    public String imageUrl1;
    /** 素材图片2：string */
    public String imageUrl2;
    /** 素材图片3：string */
    public String imageUrl3;
    /** 该广告重新通知给终端的间隔时间。 */
    public int notifyInterval;
    /** 该广告通知给终端的内容。 */
    public String notifyContent = "";
    /** 标识广告的唯一性。 */
    public String uniqueKey;

    /** 广告素材显示时间占总规定时间的百分比 */
    public int percentSpent;
    /** 表示取模板的有效时间 */
    public int effectiveTime;
    /** 广告连续曝光时间 */
    public int continuousExposureTime;
    /** 广告频次间隔 */
    public int exposureInterval;
    /** 场景 */
    public int scenes;
    /** 是否需要跳转url */
    public boolean jumpUrlEnable = true;
    /** 预生效时间 */
    public long predisplayTime;
    //zip包url
    public String zipUrl;
    //zip包md5
    public String zipMd5;
    /** 包名 */
    public String packageName;
    /** 是否自动下载 */
    public boolean isAutoAppDownload;
    //跳转url
    public String jumpUrl;
    //下载url
    public String appDownloadUrl;
    //是否deeplink
    public boolean isDeepLink;
    //渠道id
    public String channelId;
    /** 终端处理类型 */
    public int contentType;

    public boolean isJumpUrlEnable() {
        return this.jumpUrlEnable;
    }

    @Override
    public String toString() {
        // Uses the lowercase labels isneedGuide, jumpurlenable and predisplaytime, so log searches
        // must match these spellings.
        return "AdDisplayModel [isneedGuide=" + isNeedGuide + ", requestId="
            + requestId + ", positionId=" + positionId + ", templateType="
            + templateType + ", text1=" + text1 + ", text2=" + text2
            + ", text3=" + text3 + ", text4=" + text4 + ", imageUrl1="
            + imageUrl1 + ", imageUrl2=" + imageUrl2 + ", imageUrl3="
            + imageUrl3 + ", notifyInterval=" + notifyInterval
            + ", notifyContent=" + notifyContent + ", uniqueKey=" + uniqueKey
            + ", percentSpent=" + percentSpent + ", effectiveTime="
            + effectiveTime + ", continuousExposureTime="
            + continuousExposureTime + ", exposureInterval=" + exposureInterval
            + ", scenes=" + scenes + ", jumpurlenable=" + jumpUrlEnable
            + ", predisplaytime="+ predisplayTime +", videoUrl="+ videoUrl +", imgMd5=" + imgMd5 + ", videoMd5="+ videoMd5 +", zipMd5="+
            zipMd5 + ", zipUrl="+zipUrl+", packageName="+packageName+", isAutoAppDownload="+isAutoAppDownload+
            ", jumpUrl="+jumpUrl+", appDownloadUrl="+appDownloadUrl+", "
            +"isDeepLink=" + isDeepLink + ", channelId=" + channelId +", contentType=" + contentType +"]";
    }

    /**
     * Leaves jumpUrlEnable true and notifyContent empty; every other field starts at its Java
     * default of 0, false or null.
     */
    public AdDisplayModel() {
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /* parcel流读取 */
    AdDisplayModel(Parcel in) {
        // Read order mirrors writeToParcel exactly; adding a field on one side only shifts every
        // later read onto the wrong value.
        isNeedGuide = in.readInt();
        requestId = in.readInt();
        positionId = in.readInt();
        templateType = in.readInt();
        text1 = in.readString();
        text2 = in.readString();
        text3 = in.readString();
        text4 = in.readString();
        imageUrl1 = in.readString();
        imageUrl2 = in.readString();
        imageUrl3 = in.readString();
        notifyInterval = in.readInt();
        // A null written by writeToParcel reads back as null here, replacing the empty-string
        // default.
        notifyContent = in.readString();
        uniqueKey = in.readString();
        percentSpent = in.readInt();
        effectiveTime = in.readInt();
        continuousExposureTime = in.readInt();
        exposureInterval = in.readInt();
        scenes = in.readInt();
        // Any nonzero byte reads as true; writeToParcel stores 1 or 0.
        jumpUrlEnable = in.readByte() != 0;
        predisplayTime = in.readLong();
        // videoUrl, imgMd5 and videoMd5 sit between predisplayTime and zipUrl in the stream even
        // though their fields are declared at the end of the class.
        videoUrl = in.readString();
        imgMd5 = in.readString();
        videoMd5 = in.readString();
        zipUrl = in.readString();
        zipMd5 = in.readString();
        // This flag uses inverted encoding: writeToParcel stores 0 for true and 1 for false, so a
        // 0 byte reads back as true.
        isAutoAppDownload = in.readByte() == 0;
        jumpUrl = in.readString();
        appDownloadUrl = in.readString();
        packageName = in.readString();
        // Only a byte of exactly 1 reads as true, unlike jumpUrlEnable, which accepts any nonzero
        // value.
        isDeepLink = in.readByte() == 1;
        channelId = in.readString();
        contentType = in.readInt();
    }

    /* parcel流输出 */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags argument is not consulted; each field is written in the order the Parcel
        // constructor reads it.
        dest.writeInt(this.isNeedGuide);
        dest.writeInt(this.requestId);
        dest.writeInt(this.positionId);
        dest.writeInt(this.templateType);
        dest.writeString(this.text1);
        dest.writeString(this.text2);
        dest.writeString(this.text3);
        dest.writeString(this.text4);
        dest.writeString(this.imageUrl1);
        dest.writeString(this.imageUrl2);
        dest.writeString(this.imageUrl3);
        dest.writeInt(this.notifyInterval);
        dest.writeString(this.notifyContent);
        dest.writeString(this.uniqueKey);
        dest.writeInt(this.percentSpent);
        dest.writeInt(this.effectiveTime);
        dest.writeInt(this.continuousExposureTime);
        dest.writeInt(this.exposureInterval);
        dest.writeInt(this.scenes);
        dest.writeByte((byte) (this.jumpUrlEnable ? 1 : 0));
        dest.writeLong(this.predisplayTime);
        dest.writeString(videoUrl);
        dest.writeString(imgMd5);
        dest.writeString(videoMd5);
        dest.writeString(zipUrl);
        dest.writeString(zipMd5);
        // Stores 0 for true and 1 for false, matching the == 0 test in the Parcel constructor.
        dest.writeByte((byte) (isAutoAppDownload ? 0 : 1));
        dest.writeString(jumpUrl);
        dest.writeString(appDownloadUrl);
        dest.writeString(packageName);
        dest.writeByte((byte) (isDeepLink ? 1 : 0));
        dest.writeString(channelId);
        dest.writeInt(contentType);
    }

    /* 必须存在的 CREATOR  */
    public static final Parcelable.Creator<AdDisplayModel> CREATOR = new Creator<AdDisplayModel>() {
        // Delegates to the package-private Parcel constructor, so the read order lives in one
        // place.
        public AdDisplayModel createFromParcel(Parcel in) {
            return new AdDisplayModel(in);
        }

        public AdDisplayModel[] newArray(int size) {
            // Allocates an array of the requested size whose entries start as null.
            return new AdDisplayModel[size];
        }
    };

    //图片md5
    public String imgMd5;
    //视频md5
    public String videoMd5;
    //视频url
    public String videoUrl;
}
