/*
 * Small static helpers: one reads a stream into text, and the others read and write long values in
 * the default shared preferences used by the reminders and screens.
 */
package code.softgames.battleofclans.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads streams and keeps the play and notification times in the default
 * shared preferences
 */
public final class StreamReader {

	/**
	 * Read the whole stream into a string
	 */
	public static String readAll(InputStream in) throws IOException {
		// Bytes are collected first and decoded once at the end, so a UTF-8 character split
		// between two reads still decodes correctly. The stream is left open for the caller.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	public static void setLastPlay(Context context, long time) {
		putLong(context, "pref_last_play", time);
	}

	public static long getNotificationCounter(Context context) {
		// Returns 0 when the counter was never stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_notification_counter", 0);
	}

	public static void setNotificationCounter(Context context, long counter) {
		putLong(context, "pref_notification_counter", counter);
	}

	private static void putLong(Context context, String key, long value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putLong(key, value);
		// commit writes before it returns, so a read made right afterwards sees the value.
		editor.commit();
	}
}
