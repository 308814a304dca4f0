/*
 * Formats the current instant in Asia/Seoul, so any device gets Korea's calendar day; 23:30 UTC on
 * one day yields the next day's date.
 */
package com.brareno.base.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PPDateUtil {
	private PPDateUtil() {
	}

	/** Today's date in Korea's time zone, as yyyyMMdd. */
	public static String getTodayKor(Context context) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		return format.format(new Date());
	}
}
