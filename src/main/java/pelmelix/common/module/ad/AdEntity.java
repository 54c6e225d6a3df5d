/*
 * Plain data holder for a yellow-page style ad: six public strings for name, phone, titles, logo
 * and promotion link, with a toString that prints each one on its own bracketed line.
 */
package pelmelix.common.module.ad;

public class AdEntity extends BaseAdEntity {
	public String mYellowName; // 名称
	public String mYellowNumber; // 电话
	public String mTitle; // 标题
	public String mSubTitle; // 子标题
	public String mLogoUrl; // logo
	public String mH5Url; // 推广链接

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("mYellowName:[" + mYellowName + "]\n");
		builder.append("mYellowNumber:[" + mYellowNumber + "]\n");
		builder.append("mTitle:[" + mTitle + "]\n");
		builder.append("mSubTitle:[" + mSubTitle + "]\n");
		builder.append("mLogoUrl:[" + mLogoUrl + "]\n");
		builder.append("mH5Url:[" + mH5Url + "]\n");
		return builder.toString();
	}
}
