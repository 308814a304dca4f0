/*
 * Writes every level through android.util.Log under the single tag "PP", prefixing the caller's
 * simple class name, and drops lines whose level the tag does not allow.
 */
package com.brareno.base.logger;

import android.util.Log;

import java.util.Locale;

/** Writes to android.util.Log under one tag, each line led by the class's name. */
public class PPLoggerImpl implements PPLogger {
	private static final String TAG = "PP";
	private final String mName;

	PPLoggerImpl(Class<?> clazz) {
		mName = clazz.getSimpleName();
	}

	/** Whether the platform logs at this android.util.Log level. */
	public static boolean isLoggable(int level) {
		// Android's default level for a tag is INFO, so d() lines appear only once the "PP" tag is
		// set lower.
		return Log.isLoggable(TAG, level);
	}

	@Override
	public void d(String format, Object... args) {
		log(Log.DEBUG, format, args);
	}

	@Override
	public void i(String format, Object... args) {
		log(Log.INFO, format, args);
	}

	@Override
	public void w(String format, Object... args) {
		log(Log.WARN, format, args);
	}

	@Override
	public void e(String format, Object... args) {
		log(Log.ERROR, format, args);
	}

	@Override
	public void e(String message, Throwable throwable) {
		if (isLoggable(Log.ERROR)) {
			Log.e(TAG, mName + ": " + message, throwable);
		}
	}

	private void log(int level, String format, Object... args) {
		if (isLoggable(level)) {
			// When there are no args the format is printed as it is, so a literal '%' in a plain
			// message cannot make String.format throw. Locale.ROOT keeps number formatting the
			// same on every device.
			Log.println(level, TAG, mName + ": " + (args.length == 0 ? format : String.format(Locale.ROOT, format, args)));
		}
	}
}
