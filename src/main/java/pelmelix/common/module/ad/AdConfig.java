package pelmelix.common.module.ad;

import android.os.Bundle;

/**
 * Input to an AdManager request: the business slot and an optional Bundle of extra inputs.
 */
public class AdConfig implements Cloneable {

	public static enum YELLOPAGE_KEY {
		YELLOPAGE_NAME, // 分类名
		YELLOPAGE_NUM; // 分类号
	}

	public static enum POSITION_KEY {

		LATITUDE, // 纬度
		LONGITUDE; // 经度

	}

	public static enum LBS_MATCH_STRATEGY {

		LBS_MATCH_STRATEGY_KEY, //定位策略
		LBS_ONLY, // 仅参与LBS匹配
		LBS_FIRST; // LBS第一

	}

	/**
	 * Each business has a TMS_TEST_ twin for the TmsDemo test build, so a test slot never uses the
	 * live one.
	 */
	public static enum BUSINESS {
		CLEAN, // 清理
		TMS_TEST_CLEAN, // TmsDemo测试 清理

		YELLOW_PAGE, // 黄页
		TMS_TEST_YELLOW_PAGE, // TmsDemo测试 黄页

		CAR_OPENING_AD, // 开机广告
		TMS_TEST_CAR_OPENING_AD, // TmsDemo测试 开机广告

		NEAR_SERVICE_NET_DETAILS, // 周边服务网点
		TMS_TEST_NEAR_SERVICE_NET_DETAILS, // TmsDemo测试 周边服务网点

		NEAR_SERVICE_BUSINESS, // 周边服务广告
		TMS_TEST_NEAR_SERVICE_BUSINESS, // TmsDemo测试 周边服务广告

		NEAR_SERVICE_HOT_RECOMMEND, // 周边服务热门推荐
		TMS_TEST_NEAR_SERVICE_HOT_RECOMMEND, // TmsDemo测试 周边服务热门推荐

		TMS_TEST_NEAR_SERVICE_DEMO, // TmsDemo测试 周边服务 DEMO

		WIFI_PLUGIN_AD, // WIFI 插件广告
		TMS_TEST_WIFI_PLUGIN_AD, // TmsDemo测试 WIFI PLUGIN

		PHONE_PUSH_AD, // 安全托管广告
		TMS_TEST_PHONE_PUSH_AD; // TmsDemo测试 安全托管
	}

	private BUSINESS business;

	private Bundle otherInput;

	/**
	 * Either argument may be null; toString then prints "null" instead of throwing.
	 */
	public AdConfig(BUSINESS business, Bundle otherInput) {
		this.business = business;
		this.otherInput = otherInput;
	}

	public BUSINESS getBusiness() {
		return business;
	}

	public Bundle getOtherInput() {
		return otherInput;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Business:[" + business + "]");
		builder.append("OtherInput:[" + otherInput + "]");
		return builder.toString();
	}
}
