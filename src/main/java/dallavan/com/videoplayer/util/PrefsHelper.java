/*
 * Static wrappers over one private SharedPreferences file named by PREFS_NAME. Each getter returns
 * a fixed default when a key is absent, setters write with apply(), which updates the in-memory
 * value at once and saves to disk in the background, and string lists are stored as Gson JSON
 * text.
 */
package dallavan.com.videoplayer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PrefsHelper {
	/**
	 * Changing this name points every call at a different file, so all values saved earlier would
	 * read as defaults.
	 */
	public static final String PREFS_NAME = "com.Video.Player.DEF_NAME_PREF";
	public static final int DEFAULT_INT = 0;
	public static final long DEFAULT_LONG = 0l;
	public static final boolean DEFAULT_TRUE = true;
	public static final boolean DEFAULT_FALSE = false;
	private static final String SHARE_REQUEST_NOTIFY_KEY = "SHARE_REQ_NOTIFI";

	public static void setBoolean(Context c, String key, boolean value) {
		getPrefs(c).edit().putBoolean(key, value).apply();
	}

	public static SharedPreferences getPrefs(Context c) {
		return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static int getInt(Context c, String key) {
		return getPrefs(c).getInt(key, DEFAULT_INT);
	}

	public static void setInt(Context c, String key, int value) {
		getPrefs(c).edit().putInt(key, value).apply();
	}

	/**
	 * Returns null when the key is absent, unlike the numeric getters, which return 0.
	 */
	public static String getString(Context c, String key) {
		return getPrefs(c).getString(key, null);
	}

	public static long getLong(Context c, String key) {
		return getPrefs(c).getLong(key, DEFAULT_LONG);
	}

	public static void setLong(Context c, String key, long value) {
		getPrefs(c).edit().putLong(key, value).apply();
	}

	public static void setStringPref(Context c, String key, String value) {
		getPrefs(c).edit().putString(key, value).apply();
	}

	public static boolean getBoolean(Context c, String key) {
		return getPrefs(c).getBoolean(key, DEFAULT_FALSE);
	}

	public static boolean getBooleanDefaultTrue(Context c, String key) {
		return getPrefs(c).getBoolean(key, DEFAULT_TRUE);
	}

	public static float getFloat(Context c, String key) {
		return getPrefs(c).getFloat(key, 0);
	}

	public static void setString(Context c, String key, String value) {
		getPrefs(c).edit().putString(key, value).apply();
	}

	public static void setFloat(Context c, String key, float value) {
		getPrefs(c).edit().putFloat(key, value).apply();
	}

	/**
	 * An absent key gives a null json string, and Gson returns null for it, so callers get null
	 * rather than an empty list; ["a","b"] is read back as a two-item list.
	 */
	public static List<String> getStringList(Context c, String key) {
		String json = getPrefs(c).getString(key, null);
		return new Gson()
				.fromJson(json, new TypeToken<List<String>>() {
				}.getType());
	}

	/**
	 * A null list is written as the text null, which getStringList reads back as null.
	 */
	public static void setStringList(Context c, String key, List<String> list) {
		String json = new Gson().toJson(list);
		setStringPref(c, key, json);
	}

	public static void setNotifyRequest(Context c, int requestCode) {
		c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt(SHARE_REQUEST_NOTIFY_KEY, requestCode).apply();
	}

	/**
	 * Returns PermissionHelper.STORAGE_REQUEST_CODE, 10, until setNotifyRequest has stored a
	 * value.
	 */
	public static int getNotifyRequest(Context c) {
		return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(
				SHARE_REQUEST_NOTIFY_KEY, PermissionHelper.STORAGE_REQUEST_CODE);
	}
}
