package pelmelix.common.module.ad;

/**
 * Returned by the AdManager app report methods for each report call.
 */
public enum AdAppReportResult {
	/** 上报成功 */
	SUCCEED,
	/** 文件不存在 */
	APP_FILE_NOT_EXIST,
	/** 应用没有安装 */
	APP_NOT_INSTALL,
	/** 应用没有被激活 */
	APP_NOT_ACTIVE,
	/** H5广告无下载、安装、激活 */
	H5_NOT_DOWN_INSTALL_ACTIVE;
}
