/*
 * Stores the user's session and profile in the SharedPreferences file "user_info" through
 * BasePreferences. Each setter first throws NullPointerException if the preferences or the context
 * is null. It then packs the values into ContentValues and hands them to write(). Exceptions from
 * building or writing are printed, not rethrown. Getters read back through getBoolean, getInt and
 * getString, and clearUserInfo drops the session and profile keys in one commit.
 */
package com.bralatro.user.preference;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.bralatro.user.bean.result.UserInfoResult;
import com.bralatro.user.util.Encryption;

public class UserInfoPreference extends BasePreferences {
	/**
	 * Name of the preferences file passed to BasePreferences; changing it orphans values already
	 * saved under the old name.
	 */
	private static final String PERFERENCE_NAME = "user_info";

	private static final String LOGIN_STATE = "login_state";
	private static final String USERID = "userid";
	private static final String PHONE = "phone";
	private static final String TOKEN = "token";
	private static final String PASSWORD = "password";
	private static final String REALNAME = "realname";
	private static final String AGE = "age";
	private static final String GENDER = "gender";
	private static final String EMAIL = "email";
	private static final String GUIDE = "guide";
	private static final String WITHDRAWPWD = "withdrawpwd";
	private static final String ISSHOWREDDOT = "isShowRedDot";

	private static final String DEGREE = "degree";// 学历
	private Context context;

	public UserInfoPreference(Context context) {
		super(context, PERFERENCE_NAME);
		this.context = context;
	}

	/* Set config */
	public void setOpenGuide(boolean isOpenGuide) {
		// Failing fast here means nothing is written when the preferences were not opened.
		if (preferenses == null) {
			throw new NullPointerException("SharedPreferences is null!");
		}
		if (context == null) {
			throw new NullPointerException("context is null!");
		}
		ContentValues cv = new ContentValues();
		cv.put(GUIDE, isOpenGuide);
		try {
			write(cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Get config */
	public boolean getOpenGuide() {
		// Defaults to true, so the guide counts as enabled until setOpenGuide(false) is stored.
		return getBoolean(GUIDE, true);
	}
	
	/**
	 * 是否展示小红点
	 * @param isShowRedDot
	 */
	public void setIsShowRedDot(boolean isShowRedDot) {
		if (preferenses == null) {
			throw new NullPointerException("SharedPreferences is null!");
		}
		if (context == null) {
			throw new NullPointerException("context is null!");
		}
		ContentValues cv = new ContentValues();
		cv.put(ISSHOWREDDOT, isShowRedDot);
		try {
			write(cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 是否设置提现密码
	 * @param withdrawpwd
	 */
	public void setWithdrawPwd(int withdrawpwd) {
		if (preferenses == null) {
			throw new NullPointerException("SharedPreferences is null!");
		}
		if (context == null) {
			throw new NullPointerException("context is null!");
		}
		ContentValues cv = new ContentValues();
		cv.put(WITHDRAWPWD, withdrawpwd);
		try {
			write(cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取是否展示小红点
	 *
	 */
	public boolean getIsShowRedDot() {
		// Defaults to false until setIsShowRedDot(true) is stored.
		return getBoolean(ISSHOWREDDOT, false);
	}

	/* Set config */
	public void setLoginState(boolean isLogin) {
		if (preferenses == null) {
			throw new NullPointerException("SharedPreferences is null!");
		}
		if (context == null) {
			throw new NullPointerException("context is null!");
		}
		ContentValues cv = new ContentValues();
		cv.put(LOGIN_STATE, isLogin);
		try {
			write(cv);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 保存登录信息，密码加密后存储
	 */
	public void saveLoginInfo(String userName, String password, int userid, String token) {

		if (preferenses == null) {
			throw new NullPointerException("SharedPreferences is null!");
		}
		if (context == null) {
			throw new NullPointerException("context is null!");
		}
		ContentValues cv = new ContentValues();

		// If encrypt throws, cv keeps only the entries put before it (here PHONE), and write still
		// stores that partial set.
		try {
			cv.put(PHONE, userName);
			// The password is never stored in plain form; Encryption.encrypt receives the user
			// name along with it.
			cv.put(PASSWORD, Encryption.encrypt(userName, password));
			cv.put(USERID, userid);
			cv.put(TOKEN, token);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			write(cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 存储用户信息
	 */
	public void saveUserInfo(UserInfoResult result) {

		if (preferenses == null) {
			throw new NullPointerException("SharedPreferences is null!");
		}
		if (context == null) {
			throw new NullPointerException("context is null!");
		}
		ContentValues cv = new ContentValues();
		// A null result throws on the first getter and is caught, so write runs with an empty
		// ContentValues.
		try {
			cv.put(REALNAME, result.getRealname());
			cv.put(AGE, result.getAge());
			cv.put(GENDER, result.getGender());
			cv.put(EMAIL, result.getEmail());
			cv.put(DEGREE, result.getDegree());
			// The same key is written by setWithdrawPwd and read back by getWithdrawPwd as an int.
			cv.put(WITHDRAWPWD, result.getWithdrawpwd());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			write(cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Get config */
	public boolean getLoginState() {
		// Defaults to false, so a fresh install reads as logged out.
		return getBoolean(LOGIN_STATE, false);
	}

	/* Get config */
	public int getUserId() {
		return getInt(USERID);
	}

	/* Get config */
	public String getPhone() {
		return getString(PHONE);
	}

	/* Get config */
	public String getToken() {
		String token = getString(TOKEN);
		// Null and empty values both become "", so callers never receive null.
		if (TextUtils.isEmpty(token)) {
			token = "";
		}
		return token;
	}

	/* Get config */
	public String getRealName() {
		return getString(REALNAME);
	}
	
	/* Get config */
	public String getAge() {
		return getString(AGE);
	}
	
	/* Get config */
	public String getGender() {
		return getString(GENDER);
	}
	
	/* Get config */
	public String getDegree() {
		return getString(DEGREE);
	}

	/* Get config */
	public String getEmail() {
		return getString(EMAIL);
	}

	/**
	 * 是否设置提现密码
	 */
	public int getWithdrawPwd() {
		return getInt(WITHDRAWPWD);
	}


	/**
	 * 清除用户信息（手机号和登录状态保留）
	 */
	public void clearUserInfo() {

		if (preferenses == null) {
			throw new NullPointerException("SharedPreferences is null!");
		}
		if (context == null) {
			throw new NullPointerException("context is null!");
		}
		// PHONE, LOGIN_STATE, GUIDE and ISSHOWREDDOT are not removed; commit writes synchronously
		// and its boolean result is ignored.
		preferenses.edit().remove(USERID).remove(TOKEN).remove(PASSWORD).remove(REALNAME).remove(AGE).remove(DEGREE).remove(GENDER).remove(EMAIL).remove(WITHDRAWPWD).commit();
	}

}
