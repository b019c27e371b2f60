/*
 * Thin static wrappers over one private SharedPreferences file: typed getters that return the
 * caller's default when a key is absent, and typed setters that each write one key. Every call
 * reopens the file by name with mode 0, the private mode.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil
{
	private static final String PREFS_NAME = "j";

	/**
	 * Arguments run context, default, key, and the setters mirror this as context, value, key; for
	 * strings, swapping value and key still compiles and writes the wrong entry.
	 */
	public static boolean getBoolean2(Context co, boolean def, String key)
	{
		SharedPreferences settings;
		boolean val;

		settings = co.getSharedPreferences(PREFS_NAME, 0);
		val = settings.getBoolean(key, def);
		return val;
	}

	public static float getFloat2(Context co, float def, String key)
	{
		SharedPreferences settings = co.getSharedPreferences(PREFS_NAME, 0);
		float val = settings.getFloat(key, def);
		return val;
	}

	public static int getInt2(Context co, int def, String key)
	{
		SharedPreferences settings = co.getSharedPreferences(PREFS_NAME, 0);
		int val = settings.getInt(key, def);
		return val;
	}

	/**
	 * Reading a key that was stored with another type throws ClassCastException from
	 * SharedPreferences.
	 */
	public static String getString2(Context co, String def, String key)
	{
		SharedPreferences settings = co.getSharedPreferences(PREFS_NAME, 0);
		String val = settings.getString(key, def);
		return val;
	}

	public static void putBoolean(Context co, boolean newVal, String key)
	{
		SharedPreferences settings;
		SharedPreferences.Editor editor;

		settings = co.getSharedPreferences(PREFS_NAME, 0);
		editor = settings.edit();
		editor.putBoolean(key, newVal);
		// commit writes synchronously and blocks the caller until the file is saved; its boolean
		// result is dropped.
		editor.commit();
	}

	public static void putFloat(Context co, float newVal, String key)
	{
		SharedPreferences settings = co.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, newVal);
		editor.commit();
	}

	public static void putInt(Context co, int newVal, String key)
	{
		SharedPreferences settings = co.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, newVal);
		editor.commit();
	}

	public static void putString(Context co, String newVal, String key)
	{
		SharedPreferences settings = co.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, newVal);
		editor.commit();
	}
}
