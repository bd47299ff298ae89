/*
 * Takes a 4-to-6-digit code from an SMS that matches a sender fragment and a text fragment, and
 * passes it to an AfterReceive callback. Two paths feed the same check. onReceive parses the PDUs
 * of an SMS broadcast. A ContentObserver, registered in the constructor, rereads the newest inbox
 * message whenever the SMS provider changes. The observer stays registered from construction until
 * unRegisterObserver is called, and one message can reach the callback through both paths.
 */
package com.bralatro.user.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills in a verification code from an incoming SMS: a message whose sender contains filterNum and
 * whose text contains filterContent hands the digits of its code to AfterReceive. It listens both
 * to the SMS broadcast and to the SMS inbox.
 */
public class SmsReceiver extends BroadcastReceiver {
	private static final Uri SMS_INBOX = Uri.parse("content://sms/inbox");
	/**
	 * find needs no word boundaries, so a longer run matches on its first six digits: "1234567"
	 * yields "123456".
	 */
	private static final Pattern CODE = Pattern.compile("\\d{4,6}");

	public interface AfterReceive {
		void autoFill(String code);
	}

	private final Context context;
	private final AfterReceive afterReceive;
	private final String filterNum;
	private final String filterContent;
	private final ContentObserver observer;

	public SmsReceiver(Context context, AfterReceive afterReceive, String filterNum, String filterContent) {
		this.context = context;
		this.afterReceive = afterReceive;
		this.filterNum = filterNum;
		this.filterContent = filterContent;
		// new Handler() binds to the looper of the thread that builds this object, so onChange
		// runs on that thread.
		observer = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				readInbox();
			}
		};
		context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, observer);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras == null || extras.get("pdus") == null) {
			return;
		}
		// format tells createFromPdu whether the PDUs are 3GPP or 3GPP2.
		String format = extras.getString("format");
		for (Object pdu : (Object[]) extras.get("pdus")) {
			SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu, format);
			if (message != null) {
				check(message.getOriginatingAddress(), message.getMessageBody());
			}
		}
	}

	private void readInbox() {
		Cursor cursor = context.getContentResolver().query(SMS_INBOX, new String[] { "address", "body" }, null, null,
				"date desc");
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				check(cursor.getString(0), cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
	}

	private void check(String sender, String body) {
		if (sender == null || body == null || !sender.contains(filterNum) || !body.contains(filterContent)) {
			return;
		}
		// Only the text from the first filterContent onward is searched. For the body "ref 99887
		// code 4321" with filterContent "code", the search starts at "code 4321" and yields 4321,
		// not 99887.
		Matcher matcher = CODE.matcher(body.substring(body.indexOf(filterContent)));
		if (matcher.find()) {
			afterReceive.autoFill(matcher.group());
		}
	}

	public void unRegisterObserver() {
		context.getContentResolver().unregisterContentObserver(observer);
	}
}
