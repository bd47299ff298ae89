/*
 * Logs each uncaught exception to a file, then passes it on. init keeps the application context
 * and installs the shared instance as the default handler, remembering the one installed before
 * it. writeCrash needs that context, so init must run before a crash can be logged.
 * uncaughtException writes the log, then delegates to the earlier handler, so the usual crash
 * handling still follows.
 */
package com.bralatro.user;

import android.content.Context;
import android.os.Build;

import com.bralatro.user.util.AndroidUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The default handler of uncaught exceptions: writes the crash, with its time, the device and the
 * stack trace, to a file in the app's storage, then hands it to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private static final String CRASH_DIR = "crash";

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Without this check a second init would store the handler itself as the earlier one, and
		// uncaughtException would then call itself.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// A failed write is only printed, so the delegation below still runs.
		try {
			writeCrash(ex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}

	private void writeCrash(Throwable ex) throws Exception {
		Date now = new Date();
		File dir = new File(context.getFilesDir(), CRASH_DIR);
		dir.mkdirs();
		// Milliseconds in the name keep crashes in the same second apart, e.g. a name ending
		// -150405-006.log.
		String name = "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now) + ".log";
		PrintWriter writer = new PrintWriter(new FileOutputStream(new File(dir, name)));
		try {
			writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
			writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
					+ ", app " + AndroidUtils.getVersionName(context));
			ex.printStackTrace(writer);
		} finally {
			writer.close();
		}
	}
}
