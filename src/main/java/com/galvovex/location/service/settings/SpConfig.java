/*
 * Keeps string settings in one private SharedPreferences file per section, keyed within that file.
 */
package com.galvovex.location.service.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置存取：每个section一个SharedPreferences文件。
 */
public class SpConfig {

	public static void addConfig(Context context, String section, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(section, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes before it returns, so a getConfig made right after reads the new value.
		editor.commit();
	}

	public static String getConfig(Context context, String section, String key, String defValue) {
		return context.getSharedPreferences(section, Context.MODE_PRIVATE).getString(key, defValue);
	}
}
