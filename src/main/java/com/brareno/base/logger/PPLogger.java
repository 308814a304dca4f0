/*
 * Four levels of formatted logging, plus an error form taking a Throwable; PPLoggerImpl implements
 * it.
 */
package com.brareno.base.logger;

/** Logs with format arguments (String.format). */
public interface PPLogger {
	void d(String format, Object... args);

	void i(String format, Object... args);

	void w(String format, Object... args);

	void e(String format, Object... args);

	void e(String message, Throwable throwable);
}
