/*
 * Each call returns a new PPLoggerImpl named after the given class.
 */
package com.brareno.base.logger;

public class PPLoggerFactory {
	private PPLoggerFactory() {
	}

	public static PPLogger getLogger(Class<?> clazz) {
		return new PPLoggerImpl(clazz);
	}
}
