/*
 * Turns a backend path plus ordered parameters into a full request address.
 */
package com.bralatro.user.util;

import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * Builds the backend's addresses: the base address from the manifest setting BASE_URL, then the
 * path, then each parameter as one more path segment, in order.
 */
public class HttpUrlConstants {

	public static String getUrl(Context context, String path, List<Object> params) {
		StringBuilder url = new StringBuilder(ChannelUtil.getMetaData(context, "BASE_URL")).append(path);
		for (Object param : params) {
			// Each parameter is turned into a string and percent-encoded so it stays one segment;
			// e.g. "/app/scan" with 1, "tok", "H-1" gives the base address plus
			// "/app/scan/1/tok/H-1".
			url.append('/').append(Uri.encode(String.valueOf(param)));
		}
		return url.toString();
	}
}
