/*
 * Keeps cleaning statistics and a once-a-day rule update in preferences through ConfigUtils. A
 * lifetime total only grows, while a "today" total is reset whenever the stored day of the month
 * differs from the current one. addCleanRubbishSize and getTodayRubbishSize share the "cleanDay"
 * and "todayRubbishSize" keys and the same reset check. Sizes are returned already formatted for
 * display.
 */
package com.fenbebex.boost.clean.helper;

import android.content.Context;
import android.content.Intent;

import com.fenbebex.boost.clean.utils.ConfigUtils;
import com.fenbebex.boost.clean.utils.Constants;
import com.fenbebex.boost.clean.utils.DLog;
import com.fenbebex.boost.clean.utils.FormatUtils;

import java.util.Calendar;

import pelmelix.fg.creator.ManagerCreatorF;
import pelmelix.fg.module.cleanV2.CleanManager;
import pelmelix.fg.module.cleanV2.IUpdateCallBack;

public class CleanHelper {

	public static void updateRubbishDB(final Context context) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.DATE is the day of the month, 1 to 31, so only that number is compared with the
		// stored value.
		int date = calendar.get(Calendar.DATE);
		// The day is stored before the request, so at most one update is started per day even if
		// it fails. The callback only logs the error code.
		if (ConfigUtils.getInt(context, "updateRubbishDB") != date) {
			ConfigUtils.setInt(context, "updateRubbishDB", date);
			ManagerCreatorF.getManager(CleanManager.class).updateRule(new IUpdateCallBack() {
				@Override
				public void updateEnd(int error) {
					DLog.d("CleanUtils", "updateRubbishDB updateEnd: " + error);
				}
			}, -1L);
		}
	}

	/**
	 * Example: stored day 14, today 15, cleanedSize 500. The today total resets to 0 and then
	 * becomes 500, while the lifetime total grows by 500.
	 */
	public static void addCleanRubbishSize(Context context, long cleanedSize) {
		int date = Calendar.getInstance().get(Calendar.DATE);
		if (ConfigUtils.getInt(context, "cleanDay", 0) != date) {
			ConfigUtils.setInt(context, "cleanDay", date);
			ConfigUtils.setLong(context, "todayRubbishSize", 0L);
		}
		ConfigUtils.setLong(context, "totalRubbishSize", ConfigUtils.getLong(context, "totalRubbishSize", 0L) + cleanedSize);
		ConfigUtils.setLong(context, "todayRubbishSize", ConfigUtils.getLong(context, "todayRubbishSize", 0L) + cleanedSize);
		/**
		 * 广播今日可清理
		 */
		Intent intent = new Intent(Constants.ACTION_UPDATE_CLEAN_SIZE);
		// Sent after both totals are saved, so receivers that read the values get the new numbers.
		context.sendBroadcast(intent);
	}

	public static String getTotalRubbishSize(Context context) {
		return FormatUtils.formatBytesInByte2(ConfigUtils.getLong(context, "totalRubbishSize"));
	}

	/**
	 * Applies the same day check as addCleanRubbishSize, so reading on a new day shows zero before
	 * anything has been cleaned.
	 */
	public static String getTodayRubbishSize(Context context) {
		int date = Calendar.getInstance().get(Calendar.DATE);
		if (ConfigUtils.getInt(context, "cleanDay", 0) != date) {
			ConfigUtils.setInt(context, "cleanDay", date);
			ConfigUtils.setLong(context, "todayRubbishSize", 0L);
		}
		return FormatUtils.formatBytesInByte2(ConfigUtils.getLong(context, "todayRubbishSize"));
	}
}
