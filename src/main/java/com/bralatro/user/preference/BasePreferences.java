/*
 * Wraps one private SharedPreferences file named by the caller. Subclasses pass a ContentValues
 * batch to write, which puts every entry through a single editor and one commit. The getters read
 * single values back and fall back to the given default, 0 or null when the key is absent.
 */
package com.bralatro.user.preference;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * One SharedPreferences file; write stores each value under its key by the value's type.
 */
public class BasePreferences {
	protected SharedPreferences preferenses;

	public BasePreferences(Context context, String name) {
		preferenses = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	protected void write(ContentValues values) {
		SharedPreferences.Editor editor = preferenses.edit();
		for (Map.Entry<String, Object> entry : values.valueSet()) {
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) value);
			} else if (value instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(entry.getKey(), (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(entry.getKey(), (Float) value);
			} else if (value == null) {
				editor.remove(entry.getKey());
			} else {
				// Any other type, such as a String or a Double, is kept as its toString text and
				// reads back only through getString.
				editor.putString(entry.getKey(), value.toString());
			}
		}
		// commit writes the whole batch at once on the calling thread.
		editor.commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferenses.getBoolean(key, defValue);
	}

	public int getInt(String key) {
		return preferenses.getInt(key, 0);
	}

	public String getString(String key) {
		return preferenses.getString(key, null);
	}
}
