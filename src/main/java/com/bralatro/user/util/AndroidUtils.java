/*
 * Static helpers with no state: format checks, version lookup, phone masking, the appointment day
 * list used by the booking dialog, resource lookups for order kinds and bank logos, a connectivity
 * check and screen metrics. Failures fall back to plain values: an empty string, the generic bank
 * icon, or false for no network.
 */
package com.bralatro.user.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bralatro.user.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Checks, conversions and device facts shared by the screens.
 */
public class AndroidUtils {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	/** Days offered for an appointment, starting at the given one. */
	private static final int APPOINT_DAYS = 7;

	/** An 11-digit mainland mobile number. */
	public static boolean isMobileNO(String phone) {
		return phone != null && MOBILE.matcher(phone).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 13800000000 shows as 138****0000; anything but 11 characters is returned as it is. */
	public static String getHideMobileNum(String phone) {
		if (phone == null || phone.length() != 11) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/** The days offered for an appointment: the given day and the six after it. */
	public static List<Date> dateToWeek(Date date) {
		List<Date> days = new ArrayList<Date>();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		for (int i = 0; i < APPOINT_DAYS; i++) {
			days.add(calendar.getTime());
			// Adding to DAY_OF_MONTH rolls over into the next month or year as needed, so the
			// seven days are always consecutive.
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return days;
	}

	/** The kind of an order: 1 big item, 2 mobile phone, 3 computer, 4 appliance. */
	public static String getOrderStr(Context context, int classid) {
		switch (classid) {
		case 1:
			return context.getString(R.string.big);
		case 2:
			return context.getString(R.string.mobile_phone);
		case 3:
			return context.getString(R.string.pc);
		case 4:
			return context.getString(R.string.dianqi);
		default:
			// An unknown classid gives an empty string.
			return "";
		}
	}

	/** The logo at the bank's index in R.array.bankname, or the plain bank card icon. */
	public static Drawable getBankDrawable(Context context, String bankname) {
		// indexOf returns -1 for a name that is not listed, which selects the fallback icon. This
		// lookup relies on R.array.bankname and R.array.banklogo listing the banks in the same
		// order.
		int index = Arrays.asList(context.getResources().getStringArray(R.array.bankname)).indexOf(bankname);
		TypedArray logos = context.getResources().obtainTypedArray(R.array.banklogo);
		int resId = index < 0 ? R.drawable.yinhang : logos.getResourceId(index, R.drawable.yinhang);
		// recycle frees the TypedArray once the id is read. The id is a plain int and stays
		// usable.
		logos.recycle();
		return context.getResources().getDrawable(resId);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static float getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// which gives 5 rather than 4.
		return (int) (dpValue * getDeviceDisplayDensity(context) + 0.5f);
	}

	public static float getDeviceDisplayDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
