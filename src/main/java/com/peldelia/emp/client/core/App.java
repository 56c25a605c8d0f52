/*
 * Application subclass that sets up the client process and holds its shared runtime state.
 * onCreate installs the crash handler and registers this instance with AppManager. It fills a
 * fixed list of fifteen activity slots and fills a pool of JavaScript engines: one synchronously,
 * five more on a background thread. It also registers a broadcast receiver that forwards messages
 * to the last entry of activities. Slots are claimed through getInstance, released by setUnUsed,
 * and pushed onto stack, which works as the navigation history with its top at the end. Callers
 * take engines from the pool through getJavascripetEngine.
 */
package com.peldelia.emp.client.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.javascriptEngine.JavascriptEngineFactory;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.extend.ExtenedManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.CrashHandler;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class App extends Application {

	/**
	 * Engines ready for use; getJavascripetEngine always takes index 0, and onCreate, the pool
	 * thread, initStartJsContext and addJsContext append at the end.
	 */
	List<IJavascriptEngine> jsContextList;
	/**
	 * Read by loginOutApp, which finishes each entry, and by the broadcast receiver, which treats
	 * the last entry as the message target.
	 */
	ArrayList<Activity> activities;

	public String coreJs;

	private BroadcastReceiver receiver;
	/**
	 * Passed to JavascriptEngineFactory for every engine this class creates; onCreate sets it to 3
	 * before the first engine is built.
	 */
	private static int javascriptEngineType;

	public boolean isInit() {
		return isInit;
	}

	public void setInit(boolean isInit) {
		this.isInit = isInit;
	}

	private boolean isInit = false;
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext so classes in secondary dex files can be loaded before
		// onCreate executes.
		MultiDex.install(this);
	}

	// 退出应用程序
	public void loginOutApp() {
		// Both slot lists are cleared and every tracked activity is finished before the process is
		// stopped below.
		stack.clear();
		mobelList.clear();
		for (int i = 0; i < activities.size(); i++) {
			activities.get(i).finish();
		}
		
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// The package restart request comes first, then this process kills itself by pid, with
		// System.exit as the final step.
		am.restartPackage(getPackageName());
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		System.exit(0);

	}

	@Override
	public void onCreate() {
		super.onCreate();

		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext(), this);
		// getApplicationContext returns this same Application object, so the cast holds and
		// AppManager can reach the pools and slots.
		AppManager.setApp((App) getApplicationContext());
		SharedPreferences sp = getApplicationContext().getSharedPreferences(
				"data", Activity.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		// Writes this instance's toString under key "app" in the private "data" preferences;
		// commit writes synchronously.
		e.putString("app", this.toString());
		e.commit();
		// Final copy captured by the anonymous receiver below.
		final App _app = this;

		// Must be set before the factory calls below, including those made on the pool thread
		// started by InitJavascriptEnginePool.
		javascriptEngineType = 3;

		// The lists are created before anything in this method reads or fills them.
		mobelList = new ArrayList<ActivityModel>();
		this.stack = new ArrayList<ActivityModel>();
		this.activities = new ArrayList<Activity>();
		// Called before any loadSysteLibaray call in this method, which evaluates
		// ExtenedManager.extendWidgetJavascript.
		ExtenedManager.loadExtendWidget();

		// Fifteen slots, Activity1 through Activity15, all start unused and typed "utile", so
		// getInstance(template) finds a slot only when template is "utile".
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core"
				+ ".activitys" + ".Activity1", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core"
				+ ".activitys" + ".Activity2", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core"
				+ ".activitys" + ".Activity3", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core"
				+ ".activitys" + ".Activity4", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core"
				+ ".activitys" + ".Activity5", "utile"));

		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core"
				+ ".activitys" + ".Activity6", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core"
				+ ".activitys" + ".Activity7", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core"
				+ ".activitys" + ".Activity8", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core"
				+ ".activitys" + ".Activity9", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core"
				+ ".activitys" + ".Activity10", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core"
				+ ".activitys" + ".Activity11", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core"
				+ ".activitys" + ".Activity12", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core"
				+ ".activitys" + ".Activity13", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core"
				+ ".activitys" + ".Activity14", "utile"));
		mobelList.add(new ActivityModel(false, "com.peldelia.emp.client.core"
				+ ".activitys" + ".Activity15", "utile"));
		
		ResourceManager.init(this.getPackageName());
		jsContextList = new ArrayList<IJavascriptEngine>();

		// The first engine is built and loaded on the main thread, so the pool is non-empty as
		// soon as onCreate returns.
		IJavascriptEngine jsx = JavascriptEngineFactory
				.getInstance(javascriptEngineType);
		loadSysteLibaray(jsx);
		jsContextList.add(jsx);
		// Adds five more engines from a background thread.
		InitJavascriptEnginePool();
		// The receiver reads the string extras "type" and "args" from intents with this action.
		IntentFilter filter = new IntentFilter(
				"com.peldelia.mobile.msg.broadcast");
		
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String event = intent.getStringExtra("type");
				String message = intent.getStringExtra("args");
				if (_app.activities.size() != 0) {
					// The target is the last entry in activities, cast to BaseActivity, and the
					// callback fires only if that activity has an engine.
					BaseActivity a = (BaseActivity) _app.activities.get(_app.activities.size() - 1);

					if(a.getJavascriptEngine()!=null){
						EventManager.callBack(a, "1onMsgReceive", event, message);
					}
				}
			}

		};
		registerReceiver(receiver, filter);
	}

	private void asyncLoadLibs() {
		new Thread() {
			public void run() {

			}
		}.start();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Fixed slot list built in onCreate; each slot's used flag marks it as taken.
	 */
	List<ActivityModel> mobelList;


	public void addActivity(Activity a) {
	}

	/**
	 * Returns the first unused slot in list order, or null once every slot is used; it does not
	 * set the used flag itself.
	 */
	public ActivityModel getInstance() {
		for (int i = 0; i < mobelList.size(); i++) {
			if (!mobelList.get(i).isUsed()) {
				return mobelList.get(i);
			}
		}
		return null;
	}

	/**
	 * Same as getInstance() but also requires the slot type to equal template; a null template
	 * throws NullPointerException on the first unused slot.
	 */
	public ActivityModel getInstance(String template) {
		for (int i = 0; i < mobelList.size(); i++) {
			if (!mobelList.get(i).isUsed()
					&& template.equals(mobelList.get(i).getType())) {
				return mobelList.get(i);
			}
		}
		return null;
	}


	/**
	 * Frees the first slot whose class name equals clazz: clears its flag and both URLs and drops
	 * it from stack. An unknown name changes nothing.
	 */
	public void setUnUsed(String clazz) {
		for (int i = 0; i < mobelList.size(); i++) {
			if (mobelList.get(i).getClassName().equals(clazz)) {
				mobelList.get(i).setUsed(false);
				mobelList.get(i).setPageUrl(null);
				mobelList.get(i).setPreUrl(null);
				this.stack.remove(mobelList.get(i));
				break;
			}
		}
	}

	/**
	 * Matches the first slot whose page URL equals pageUrl, whether used or not; returns null for
	 * input Tools.isStrEmpty treats as empty.
	 */
	public ActivityModel getActivityModelByPageUrl(String pageUrl) {
		if (Tools.isStrEmpty(pageUrl)) {
			return null;
		}
		for (int i = 0; i < mobelList.size(); i++) {
			if (pageUrl.equals(mobelList.get(i).getPageUrl())) {
				return mobelList.get(i);
			}
		}
		return null;
	}


	public String getCoreJs() {
		return coreJs;
	}

	public void setCoreJs(String coreJs) {
		this.coreJs = coreJs;
	}

	/**
	 * Pops the head of the pool, e.g. size 3 returns index 0 and leaves 2. With an empty pool it
	 * builds and loads a new engine on the calling thread and does not add it to the pool.
	 */
	public IJavascriptEngine getJavascripetEngine() {

		if (jsContextList.size() == 0) {
			IJavascriptEngine jsx = JavascriptEngineFactory
					.getInstance(javascriptEngineType);
			loadSysteLibaray(jsx);
			return jsx;
		} else {
			Log4j.debug("引擎数量+==" + jsContextList.size());
			IJavascriptEngine jsx = jsContextList.get(0);
			jsContextList.remove(0);
			return jsx;
		}
	}

	public int getContextListSize() {
		return jsContextList.size();
	}

	public void addJsContext(IJavascriptEngine jsc) {
		jsContextList.add(jsc);
	}

	/**
	 * Builds five engines one after another on a new thread. When debugging is on, it logs
	 * creation and library-load times in milliseconds, then appends each engine to the pool.
	 */
	public void InitJavascriptEnginePool() {
		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < 5; i++) {
					long a = System.currentTimeMillis();
					IJavascriptEngine jsx = JavascriptEngineFactory
							.getInstance(javascriptEngineType);
					long s = System.currentTimeMillis();
					if (Log.isDebug()) {
						Log.d("create context", (s - a) + "");
					}
					a = System.currentTimeMillis();
					loadSysteLibaray(jsx);
					// releaseLocker is called after the libraries are evaluated and before the
					// engine is added to the pool.
					jsx.releaseLocker();

					s = System.currentTimeMillis();
					if (Log.isDebug()) {
						Log.d("load core", (s - a) + "");
					}
					addJsContext(jsx);
				}
			}

		}).start();
	}

	public void addModel(ActivityModel model) {
		stack.add(model);
	}

	public List<ActivityModel> getStack() {
		return stack;
	}

	public void setStack(List<ActivityModel> stack) {
		this.stack = stack;
	}

	/**
	 * Navigation history of claimed slots, top at the last index; addModel pushes and setUnUsed
	 * removes.
	 */
	List<ActivityModel> stack;

	/**
	 * Searches from the top down for url, truncates everything above the match and returns it,
	 * still in the stack. E.g. [A,B,C,D] with B's URL removes D and C, leaving [A,B].
	 */
	public ActivityModel getTopActivityModelByUrl(String url) {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (stack.get(i).getPageUrl().equals(url)) {
				ActivityModel am = stack.get(i);
				removeByIndex(i);
				return am;
			}
		}
		return null;
	}

	/**
	 * Pops the top and returns the entry now on top. E.g. [A,B,C] becomes [A,B] and returns B;
	 * with fewer than two entries it returns null and leaves the stack as is.
	 */
	public ActivityModel getNextTop() {
		ActivityModel model = null;
		if ((stack.size() - 2) >= 0) {
			model = stack.get(stack.size() - 2);
			stack.remove(stack.size() - 1);
		}
		return model;
	}

	/**
	 * Peeks the top without removing it; null when the stack is empty.
	 */
	public ActivityModel getTop() {
		ActivityModel model = null;
		if ((stack.size() - 1) >= 0) {
			model = stack.get(stack.size() - 1);
		}
		return model;
	}

	private void removeByIndex(int index) {
		// Removes from the end down to index+1, so earlier indexes stay valid during removal.
		for (int i = stack.size() - 1; i > index; i--) {
			stack.remove(i);
		}
	}

	/**
	 * Evaluates utils.js, core.js and class.js from assets in that order, then each extension
	 * script. An IOException on any asset skips everything after it and is only printed.
	 */
	public void loadSysteLibaray(IJavascriptEngine jsx0) {
		try {
			InputStream is = getApplicationContext().getAssets().open(
					"js/utils.js");
			IJavascriptEngine jsx = jsx0;
			jsx.evaluate(is);
			is = getApplicationContext().getAssets().open("js/core.js");
			jsx.evaluate(is);
			is = getApplicationContext().getAssets().open("js/class.js");

			jsx.evaluate(is);
			Iterator<String> it = ExtenedManager.extendWidgetJavascript
					.iterator();
			while (it.hasNext()) {
				jsx.evaluate(it.next());
			}
		} catch (IOException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Evaluates only the extension scripts, not the asset libraries.
	 */
	public void loadExtendWidget(IJavascriptEngine jsx0) {
		if (ExtenedManager.extendWidgetJavascript.size() > 0) {
			Iterator<String> it = ExtenedManager.extendWidgetJavascript
					.iterator();
			while (it.hasNext()) {
				jsx0.evaluate(it.next());
			}
		}
	}

	/**
	 * Builds, loads, releases and pools three engines synchronously on the calling thread, using
	 * the same steps as the pool thread.
	 */
	public void initStartJsContext() {
		IJavascriptEngine jsx1 = JavascriptEngineFactory
				.getInstance(javascriptEngineType);
		loadSysteLibaray(jsx1);
		jsx1.releaseLocker();
		addJsContext(jsx1);
		IJavascriptEngine jsx2 = JavascriptEngineFactory
				.getInstance(javascriptEngineType);
		loadSysteLibaray(jsx2);
		jsx2.releaseLocker();
		addJsContext(jsx2);
		IJavascriptEngine jsx3 = JavascriptEngineFactory
				.getInstance(javascriptEngineType);
		loadSysteLibaray(jsx3);
		jsx3.releaseLocker();
		addJsContext(jsx3);

	}
}
