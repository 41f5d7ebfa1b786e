package com.dorsario.lock.library.prefs;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * Utility class for safely calling Android version specific APIs in
 * SharedPreferences.
 */
public class SharedPreferencesCompat {

	private static Method applyMethod;
	private static Method getStringSetMethod;
	private static Method putStringSetMethod;

	static {
		// Looked up once per class load; a null method means the platform lacks it.
		try {
			applyMethod = SharedPreferences.Editor.class.getMethod("apply");
		} catch (NoSuchMethodException e) {
			// Not supported.
			applyMethod = null;
		}

		try {
			getStringSetMethod = SharedPreferences.class.getMethod(
					"getStringSet", new Class[] { String.class, Set.class });
			putStringSetMethod = SharedPreferences.Editor.class.getMethod(
					"putStringSet", new Class[] { String.class, Set.class });
		} catch (NoSuchMethodException e) {
			// Not supported.
			getStringSetMethod = null;
			putStringSetMethod = null;
		}
	}

	/**
	 * Uses apply() when the running platform has it, otherwise commits synchronously; a failed
	 * reflective call also falls back to commit().
	 */
	public static void applyOrCommit(SharedPreferences.Editor editor) {
		if (applyMethod != null) {
			try {
				applyMethod.invoke(editor);
				return;
			} catch (IllegalAccessException e) {
				// Fall back to commit() below.
			} catch (InvocationTargetException e) {
				// Fall back to commit() below.
			}
		}

		// Reached when apply() is unavailable or its invocation threw, so the edits are never
		// silently dropped.
		editor.commit();
	}
}
