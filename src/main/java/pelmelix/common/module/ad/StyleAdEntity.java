/*
 * Converts ad display models into styled ad entities. A static table maps template ids to an
 * AD_STYLE. parserFormAdDisplayModel looks up the model's templateType there, copies the shared
 * text, icon, link and package fields, and then stores imageUrl1 in the picture field that the
 * style uses. parserFormAdDisplayModelList applies it to each model and drops those that yield
 * null. toString prints only the picture and link fields that match the entity's style and type.
 */
package pelmelix.common.module.ad;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pelmelix.common.utils.TmsLog;

import adcache.AdDisplayModel;

public class StyleAdEntity extends BaseAdEntity {

	/**
	 * Several ids share a style: 198 and 185 both give NORMAL_AD, and 200 and 232 both give
	 * BIG_PIC_AD. An id that is missing from this table makes the parser return null.
	 */
	private static final SparseArray<AD_STYLE> styleByTemplateId = new SparseArray<StyleAdEntity.AD_STYLE>();

	static {
		styleByTemplateId.put(199, AD_STYLE.TITLE_AD);
		styleByTemplateId.put(198, AD_STYLE.NORMAL_AD);
		styleByTemplateId.put(200, AD_STYLE.BIG_PIC_AD);
		styleByTemplateId.put(201, AD_STYLE.THREE_PIC_AD);
		styleByTemplateId.put(210, AD_STYLE.FULL_SCREEN_AD);
		styleByTemplateId.put(232, AD_STYLE.BIG_PIC_AD);
		styleByTemplateId.put(238, AD_STYLE.LARGE_AD);
		styleByTemplateId.put(185, AD_STYLE.NORMAL_AD);
		
	}

	public static enum AD_TYPE {
		H5, APP;
	}

	public static enum AD_STYLE {

		NORMAL_AD, // 普通广告 icon+单行title
		TITLE_AD, // 无图正文广告 单行title+多行title
		THREE_PIC_AD, // 多图广告 多行title+多图
		BIG_PIC_AD, // 大图广告 4行title+大图
		FULL_SCREEN_AD, // 全屏广告，适用于弹屏
		LARGE_AD; // 大图广告 1行title+大图
	}

	/**
	 * Raw templateType of the source model; mAdStyle is its lookup in the table.
	 */
	public int mStyleId;
	public AD_STYLE mAdStyle;
	public AD_TYPE mAdType;

	public String mMainTitle;
	public String mSubTitle;
	public String mBtnText;

	public String mIconUrl;
	public String mBigPicUrl;
	public String mThreePicUrl;
	public String mFullScreenPicUrl;

	public String mJumpUrl;

	public String mDownloadUrl;
	public String mPkgName;

	/**
	 * Returns null for a null model or an unknown template id, so callers must check for null.
	 */
	public static StyleAdEntity parserFormAdDisplayModel(AdDisplayModel displayModel) {

		StyleAdEntity styleAdEntity = null;
		if (displayModel == null) {
			return null;
		}

		// Checked up front, so mAdStyle below is never null on a built entity.
		if (styleByTemplateId.get(displayModel.templateType) == null) {
			TmsLog.warn("StyleAdEntity", "[templateType : " + displayModel.templateType
					+ "]" + " no style index");
			return null;
		}

		styleAdEntity = new StyleAdEntity();

		// A contentType of 2 gives APP; every other value, including 0, gives H5.
		styleAdEntity.mAdType = (displayModel.contentType == 2) ? AD_TYPE.APP
				: AD_TYPE.H5;

		styleAdEntity.mStyleId = displayModel.templateType;
		styleAdEntity.mAdStyle = styleByTemplateId
				.get(styleAdEntity.mStyleId);

		styleAdEntity.mMainTitle = displayModel.text1;
		styleAdEntity.mSubTitle = displayModel.text2;
		styleAdEntity.mBtnText = displayModel.text3;

		// The icon always comes from imageUrl2, while imageUrl1 feeds the style-specific picture
		// below.
		styleAdEntity.mIconUrl = displayModel.imageUrl2;

		styleAdEntity.mJumpUrl = displayModel.jumpUrl;

		styleAdEntity.mDownloadUrl = displayModel.appDownloadUrl;
		styleAdEntity.mPkgName = displayModel.packageName;

		// NORMAL_AD and TITLE_AD get no picture URL; BIG_PIC_AD and LARGE_AD both write to
		// mBigPicUrl, so template 238 fills the same field as 200.
		if (styleAdEntity.mAdStyle == AD_STYLE.BIG_PIC_AD) {
			styleAdEntity.mBigPicUrl = displayModel.imageUrl1;
		} else if (styleAdEntity.mAdStyle == AD_STYLE.THREE_PIC_AD) {
			styleAdEntity.mThreePicUrl = displayModel.imageUrl1;
		} else if (styleAdEntity.mAdStyle == AD_STYLE.FULL_SCREEN_AD) {
			styleAdEntity.mFullScreenPicUrl = displayModel.imageUrl1;
		} else if (styleAdEntity.mAdStyle == AD_STYLE.LARGE_AD) {
			styleAdEntity.mBigPicUrl = displayModel.imageUrl1;
		}

		return styleAdEntity;
	}

	/**
	 * A null list gives null, but a list whose models all fail gives an empty list; the surviving
	 * entities keep their input order.
	 */
	public static List<StyleAdEntity> parserFormAdDisplayModelList(
			List<AdDisplayModel> mAdDisplayModels) {

		if (mAdDisplayModels == null) {
			return null;
		}

		List<StyleAdEntity> styleAdEntities = new ArrayList<StyleAdEntity>();

		for (AdDisplayModel adDisplayModel : mAdDisplayModels) {

			StyleAdEntity styleAdEntity = parserFormAdDisplayModel(adDisplayModel);
			if (styleAdEntity != null) {
				styleAdEntities.add(styleAdEntity);
			}
		}
		return styleAdEntities;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("mAdStyle : [" + mAdStyle + "]\n");
		builder.append("mStyleId : [" + mStyleId + "]\n");
		builder.append("mAdType : [" + mAdType + "]\n");

		builder.append("mMainTitle : [" + mMainTitle + "]\n");
		builder.append("mSubTitle :[" + mSubTitle + "]\n");
		builder.append("mBtnText : [" + mBtnText + "]\n");

		builder.append("mIconUrl : [" + mIconUrl + "]");

		// Mirrors the parser's branches, so only the picture field that this style filled is
		// printed.
		if (mAdStyle == AD_STYLE.BIG_PIC_AD) {
			builder.append("\nmBigPicUrl : [" + mBigPicUrl + "]");
		} else if (mAdStyle == AD_STYLE.THREE_PIC_AD) {
			builder.append("\nmThreePicUrl : [" + mThreePicUrl + "]");
		} else if (mAdStyle == AD_STYLE.FULL_SCREEN_AD) {
			builder.append("\nmFullScreenPicUrl : [" + mFullScreenPicUrl + "]");
		}
		else if (mAdStyle == AD_STYLE.LARGE_AD) {
			builder.append("\nmBigPicUrl : [" + mBigPicUrl + "]");
		}

		// APP entities print their package name and download URL and H5 ones print only the jump
		// URL, although the parser fills all three for both types.
		if (mAdType == AD_TYPE.APP) {
			builder.append("\nmPkgName : [" + mPkgName + "]");
			builder.append("\nmDownloadUrl : [" + mDownloadUrl + "]");
		} else
			builder.append("\nmJumpUrl : [" + mJumpUrl + "]");
		return builder.toString();
	}
}
