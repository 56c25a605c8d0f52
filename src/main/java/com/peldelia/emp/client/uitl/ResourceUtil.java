/*
 * Looks up resource ids by name inside the app's own package; each typed helper only fixes the
 * resource type passed to getIdentifier.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;

/**
 * 按名称取 Android 资源 id（所在包为应用包名）
 */
public class ResourceUtil {

	public static int getIdentifier(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource matches the name and type, so a 0 result means
		// the lookup failed. This search by name is slower than compiled R constants.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return getIdentifier(context, name, "id");
	}

	public static int getLayoutId(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	public static int getDrawableId(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	public static int getAnimId(Context context, String name) {
		return getIdentifier(context, name, "anim");
	}

	public static int getColorId(Context context, String name) {
		return getIdentifier(context, name, "color");
	}

	public static int getStyleId(Context context, String name) {
		return getIdentifier(context, name, "style");
	}

	public static int getStringId(Context context, String name) {
		return getIdentifier(context, name, "string");
	}
}
