/*
 * Looks up resource ids by name and type in the app's own package through Resources.getIdentifier.
 * The overloads without a Context use the application from Initializer. A name that does not exist
 * gives 0, so callers must check the id before using it.
 */
package com.pelnezo.utils;

import android.content.Context;

import com.pelnezo.application.Initializer;

/**
 * 按名称查找资源id
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	public static int getId(String name) {
		return getIdentifier(Initializer.getApplication(), name, "id");
	}

	public static int getStringId(String name) {
		return getIdentifier(Initializer.getApplication(), name, "string");
	}

	public static int getDrawableId(String name) {
		return getIdentifier(Initializer.getApplication(), name, "drawable");
	}

	public static int getRawId(String name) {
		return getIdentifier(Initializer.getApplication(), name, "raw");
	}

	private static int getIdentifier(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
