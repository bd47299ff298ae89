/*
 * Reads string values from the application's manifest meta-data, such as the distribution channel
 * and the backend base address, and never throws to the caller.
 */
package com.bralatro.user.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The distribution channel, the manifest setting CHANNEL.
 */
public class ChannelUtil {

	public static String getChannel(Context context) {
		return getMetaData(context, "CHANNEL");
	}

	/** A manifest meta-data value of the application, or "" when it is missing. */
	static String getMetaData(Context context, String key) {
		try {
			String value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString(key);
			return value == null ? "" : value;
		} catch (Exception e) {
			return "";
		}
	}
}
