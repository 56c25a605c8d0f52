/*
 * Navigates between the app's pages, where each page is an activity described by an ActivityModel
 * that the App keeps on a stack. A lazily created singleton holds the first Activity it is given
 * and uses it for every later launch and transition animation. goTo either defers to a
 * BaseGroupActivity parent, or starts an activity for the target page. It reuses a model already
 * known for that page or takes a fresh one from the App. getActivitiesByApplication separately
 * lists live activities by reading framework fields through reflection.
 */
package com.peldelia.emp.client.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.activitys.BaseGroupActivity;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ResourceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UliftVCProgram {

	public final static String ANIMATION_SLIDELEFT = "slideleft";

	public final static String ANIMATION_SLIDERIGHT = "slideright";

	public final static String ANIMATION_SLIDEUP = "slideup";

	public final static String ANIMATION_SLIDEDOWN = "slidedown";

	public final static String ANIMATION_ZOOM = "zoom";

	public final static String ANIMATION_FADE = "fade";

	/**
	 * Set only when the singleton is first created. Later getInstance calls keep the original
	 * activity, whatever context they pass.
	 */
	static Activity myContext;

	private static UliftVCProgram activityProgram;

	private UliftVCProgram() {

	}

	/**
	 * Double-checked locking: the outer check avoids taking the lock once the instance exists. The
	 * inner check stops two threads that both saw null from each creating an instance.
	 */
	public static UliftVCProgram getInstance(Activity context) {
		if (activityProgram == null) {
			synchronized (UliftVCProgram.class) {
				if (activityProgram == null) {
					myContext = context;
					activityProgram = new UliftVCProgram();
				}
			}
		}
		return activityProgram;
	}

	public void goTo(String url, String json, String animation, boolean paramIsObject) {
		// Inside a group activity, navigation is delegated to the parent's goBack and no animation
		// is applied.
		if (myContext.getParent() instanceof BaseGroupActivity) {

			((BaseGroupActivity) myContext.getParent()).goBack(url, json, paramIsObject);

		} else {

			App app = (App) myContext.getApplicationContext();
			// Pages are looked up by their converted path, and the same converted path is what
			// goes into the jsUrl extra below.
			ActivityModel model = app.getTopActivityModelByUrl(getReallyPage(url));
			if (model == null) {
				Log.v("==========", "没有被启动过！");
				// When no model exists for the page, a new one is taken from the App. If that also
				// returns null, nothing is launched.
				ActivityModel mobel = app.getInstance();

				if (mobel != null) {
					Intent intent = new Intent();
					intent.setClassName(myContext.getApplication(), mobel.getClassName());
					// NEW_TASK together with CLEAR_TASK clears the existing task before the new
					// activity starts, so the new page becomes the task's only activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("jsonData", json);
					intent.putExtra("jsUrl", getReallyPage(url));
					intent.putExtra("model", mobel.getClassName());
					intent.putExtra("paramIsObject", paramIsObject);
					mobel.setUsed(true);
					// The model records the raw url, while the intent extras carry the converted
					// page path.
					mobel.setPageUrl(url);
					app.getStack().add(mobel);
					myContext.startActivity(intent);
					changeAnimation(animation);
				}
			} else {
				// A page that is already known is started again without flags and without the
				// model extra, and the App stack is left unchanged.
				Intent it = new Intent();
				it.setClassName(myContext.getApplication(), model.getClassName());
				it.putExtra("jsonData", json);
				it.putExtra("jsUrl", getReallyPage(url));
				it.putExtra("paramIsObject", paramIsObject);
				myContext.startActivity(it);
				changeAnimation(animation);
			}
		}
	}

	/**
	 * Must run right after startActivity to affect that transition. A null or unrecognized name
	 * falls back to the same push_right pair that slideright uses.
	 */
	private void changeAnimation(String animationType) {
		if (ANIMATION_SLIDELEFT.equals(animationType)) {
			myContext.overridePendingTransition(ResourceUtil.getAnimId(myContext, "push_left_in"),
					ResourceUtil.getAnimId(myContext, "push_left_out"));
		} else if (ANIMATION_SLIDERIGHT.equals(animationType)) {
			myContext.overridePendingTransition(ResourceUtil.getAnimId(myContext, "push_right_in"),
					ResourceUtil.getAnimId(myContext, "push_right_out"));
		} else if (ANIMATION_SLIDEUP.equals(animationType)) {
			myContext.overridePendingTransition(ResourceUtil.getAnimId(myContext, "push_up_in"),
					ResourceUtil.getAnimId(myContext, "push_up_out"));
		} else if (ANIMATION_SLIDEDOWN.equals(animationType)) {
			myContext.overridePendingTransition(ResourceUtil.getAnimId(myContext, "push_down_in"),
					ResourceUtil.getAnimId(myContext, "push_down_out"));
		} else if (ANIMATION_FADE.equals(animationType)) {
			myContext.overridePendingTransition(ResourceUtil.getAnimId(myContext, "fade_in"),
					ResourceUtil.getAnimId(myContext, "fade_out"));
		} else if (ANIMATION_ZOOM.equals(animationType)) {
			myContext.overridePendingTransition(ResourceUtil.getAnimId(myContext, "zoom_in"),
					ResourceUtil.getAnimId(myContext, "zoom_out"));
		} else {
			myContext.overridePendingTransition(ResourceUtil.getAnimId(myContext, "push_right_in"),
					ResourceUtil.getAnimId(myContext, "push_right_out"));
		}

	}

	protected String getReallyPage(String url) {

		// The url is first resolved to a resource path, and that path is then converted to the
		// html file name.
		return ResourceManager.convertHtmlFileName(ResourceManager
				.getResourcePathFromSrc(url));

	}

	/**
	 * 获取app的Activity（通过反射读取ActivityThread中的mActivities），失败时返回null
	 */
	@SuppressWarnings("unchecked")
	public List<Activity> getActivitiesByApplication(Application application) {
		List<Activity> list = new ArrayList<>();
		try {
			Class<Application> applicationClass = Application.class;
			// The chain runs from Application.mLoadedApk to its mActivityThread and then to that
			// object's mActivities map, whose values are records that each hold an activity field.
			Field mLoadedApkField = applicationClass.getDeclaredField("mLoadedApk");
			mLoadedApkField.setAccessible(true);
			Object mLoadedApk = mLoadedApkField.get(application);
			Class<?> mLoadedApkClass = mLoadedApk.getClass();
			Field mActivityThreadField = mLoadedApkClass.getDeclaredField("mActivityThread");
			mActivityThreadField.setAccessible(true);
			Object mActivityThread = mActivityThreadField.get(mLoadedApk);
			Class<?> mActivityThreadClass = mActivityThread.getClass();
			Field mActivitiesField = mActivityThreadClass.getDeclaredField("mActivities");
			mActivitiesField.setAccessible(true);
			Object mActivities = mActivitiesField.get(mActivityThread);
			// If the field does not hold a Map, an empty list is returned rather than null.
			if (mActivities instanceof Map) {
				Map<Object, Object> arrayMap = (Map<Object, Object>) mActivities;
				for (Map.Entry<Object, Object> entry : arrayMap.entrySet()) {
					Object value = entry.getValue();
					Class<?> activityClientRecordClass = value.getClass();
					String classStr = value.getClass().toString();
					Log.v("classStr=====", classStr);
					// The field is looked up on each record's runtime class, so a record without
					// it throws and the whole result becomes null.
					Field activityField = activityClientRecordClass.getDeclaredField("activity");
					activityField.setAccessible(true);
					Object activity = activityField.get(value);
					list.add((Activity) activity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;

	}
}
