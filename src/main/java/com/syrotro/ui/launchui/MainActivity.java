/*
 * Runs the launcher screen: a ViewPager with three fragment tabs (recent files, local files,
 * about) tied to a PagerSlidingTabStrip, plus a button that opens the template screen. The view
 * setup runs only once storage permissions are held. Below Android M, or when they are already
 * granted, it runs straight from onCreate. Otherwise it runs from onRequestPermissionsResult after
 * the system dialog answers. The pager adapter stores each fragment it creates in fields of this
 * activity. onBackPressed reads those fields to send the back key to the visible tab, which may
 * close a menu or step up the folder tree before the process exits.
 */
package com.syrotro.ui.launchui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.syrotro.PagerSlidingTabStrip;
import com.syrotro.office.R;
import com.syrotro.ui.launchui.template.TemplateActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private PagerSlidingTabStrip tabs;

	private ImageButton newfile_button;
	private DisplayMetrics dm;
	private ViewPager pager;
	private String apkPath;
	// 下载地址的url
	public String url;
	private String REQUEST = "http://www.vendor.example/patch!getUpdateFile.do";
	// 获得的版本号
	public String versionName;
	private String result;
	private RecentOpenFragment recentOpenFragment;
	private LocalFileFragment localFileFragment;
	private AboutFragment aboutFragment;
	private Fragment fragment = null;
	private Boolean Isexeit = false;
	/**
	 * Any message delivered here clears Isexeit, whatever the message holds.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Isexeit = false;
		}
	};

	/**
	 * 网络类型：-1 无网络，1 cmnet，2 cmwap，3 wifi
	 */
	private static int netType;

	/**
	 * Returns -1 when there is no active network. Mobile gives 1 or 2 only if its extra info
	 * equals "cmnet" or "cmwap" in any letter case, and stays -1 when that info is null or
	 * different. Wi-Fi gives 3 and every other type stays -1. For example, a mobile link reporting
	 * "CMWAP" yields 2. The static netType is reset at the start of each call, so an earlier
	 * result never carries over.
	 */
	public static int getAPNType(Context context) {
		netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;
		}
		int nType = networkInfo.getType();
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo == null) {
				return netType;
			}
			if (extraInfo.toLowerCase().equals("cmnet")) {
				netType = 1;
			} else if (extraInfo.toLowerCase().equals("cmwap")) {
				netType = 2;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = 3;
		}
		return netType;
	}

	/**
	 * Blocking GET on the calling thread, so it must not run on the Android main thread. Only
	 * status 200 fills the result; any other status returns null. The UTF-8 body then loses every
	 * backslash and one leading and one trailing double quote. For example, the text "{\"v\":1}"
	 * with its outer quotes becomes {"v":1}. The field result is overwritten on each call.
	 */
	public String getResultForHttpGet(String url) throws ClientProtocolException, IOException{
		result = null;
		HttpGet request = new HttpGet(url);
		HttpResponse response = new DefaultHttpClient().execute(request);
		if(response.getStatusLine().getStatusCode() == 200){
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
			System.out.println("我获得了json数据是："+result);
			result = result.replace("\\", "");
	        result = result.replaceAll("^\"|\"$", "");
		}
		return result;
	}

	/**
	 * Reads versionName from this app's own package info and returns null if the lookup throws.
	 */
	public String getVersion() {
		PackageManager manager = this.getPackageManager();
		try {
			return manager.getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Needs tabs and dm assigned first, because the dip and sp sizes are converted with dm. For
	 * example, the 4 dip indicator on a density-2.0 screen becomes 8 px.
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线颜色
		tabs.setDividerColor(Color.parseColor("#DCDCDC"));
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 14, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#60EBFF"));
		// 选中的文字颜色
		tabs.setSelectedTextColor(Color.parseColor("#51C4D4"));
		// 设置Tab背景色的资源id
		tabs.setTabBackground(0);
		tabs.setBackgroundColor(Color.WHITE);
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Titles are resolved through getString when the adapter is built, so the activity must
		 * already be created. getPageTitle shows them in lower case.
		 */
		private final String[] titles = {getString(R.string._string_0128), getString(R.string.a0000_open_file), getString(R.string.a0000_about)};

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position].toLowerCase();
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		/**
		 * Each tab's fragment is created once and kept in the activity's field, which is how
		 * onBackPressed finds the live instance. A position above 2 returns null.
		 */
		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					if (recentOpenFragment == null) {
						recentOpenFragment = new RecentOpenFragment();
					}
					return recentOpenFragment;
				case 1:
					if (null == localFileFragment) {
						localFileFragment = new LocalFileFragment();
					}
					return localFileFragment;
				case 2:
					if (null == aboutFragment) {
						aboutFragment = new AboutFragment();
					}
					return aboutFragment;
			}
			return null;
		}
	}

	public static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
	/**
	 * Collects every permission not yet granted and, if any remain, requests them with request
	 * code 1 and returns false. The caller must then wait for onRequestPermissionsResult. True
	 * comes back only when all are already granted, including for an empty array.
	 */
	public static boolean requestRuntimePermissions(Activity activity, final String[] deniedPermissions) {
		List<String> needRequestList = new ArrayList<String>();
		for (String permission : deniedPermissions) {
			int permissionState = ContextCompat.checkSelfPermission(activity, permission);
			if (permissionState != PackageManager.PERMISSION_GRANTED) {
				needRequestList.add(permission);
			}
		}
		if (!needRequestList.isEmpty()) {
			ActivityCompat.requestPermissions(activity, needRequestList.toArray(new String[needRequestList.size()]), 1);
			return false;
		}
		return true;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout._phone_manager_basic1);


		// The three identical setup blocks here and in onRequestPermissionsResult must be changed
		// together. pager and tabs stay null until one of them runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Marshmallow+ Permission APIs
			boolean hasStorage = requestRuntimePermissions(MainActivity.this, PERMISSIONS_STORAGE);
			if(hasStorage){
				//新建文档按钮
				newfile_button = (ImageButton) this.findViewById(R.id._toolbar_btn_insert);
				newfile_button.setOnClickListener(this);
				dm = getResources().getDisplayMetrics();
				pager = (ViewPager) findViewById(R.id.pager);
				tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
				pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
				tabs.setViewPager(pager);
				setTabsValue();
			}
		} else {
			//新建文档按钮
			newfile_button = (ImageButton) this.findViewById(R.id._toolbar_btn_insert);
			newfile_button.setOnClickListener(this);
			dm = getResources().getDisplayMetrics();
			pager = (ViewPager) findViewById(R.id.pager);
			tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
			pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
			tabs.setViewPager(pager);
			setTabsValue();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result, as when the request is cancelled, skips setup and does not exit. If any
		// single permission is denied, the whole process ends.
		if (grantResults.length > 0) {
			List<String> deniedPermissions = new ArrayList<>();
			for (int i = 0; i < grantResults.length; i++) {
				int grantResult = grantResults[i];
				if (grantResult != PackageManager.PERMISSION_GRANTED)
					deniedPermissions.add(permissions[i]);
			}
			if (deniedPermissions.isEmpty()) {
				//新建文档按钮
				newfile_button = (ImageButton) this.findViewById(R.id._toolbar_btn_insert);
				newfile_button.setOnClickListener(this);
				dm = getResources().getDisplayMetrics();
				pager = (ViewPager) findViewById(R.id.pager);
				tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
				pager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
				tabs.setViewPager(pager);
				setTabsValue();
			}else {
				//未授权
				System.exit(0);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// FileStatus defaults to 3 when the extra is absent, and the value is only logged.
			int status = data.getIntExtra("FileStatus", 3);
			Log.e("status", status + "");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	// 在Activity中有特定的点击事件发生
	@Override
	public void onClick(View v) {
		// Compares by reference, so only the stored new-file button starts the template screen.
		if (v == newfile_button) {
			Intent intent = new Intent(this,TemplateActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

			startActivity(intent);
		}

	}
	@Override
	public void onBackPressed() {
		//判断当前的fragement是属于哪一个
		if(pager.getCurrentItem()==0){
			fragment=recentOpenFragment;
		}
		if(pager.getCurrentItem()==1){
			fragment=localFileFragment;
		}
		if(pager.getCurrentItem()==2){
			fragment=aboutFragment;
		}
		//判断当前在那个fragment
		if(fragment!=null&&fragment.getClass()==LocalFileFragment.class){
			final LocalFileFragment localFileFragment=(LocalFileFragment)fragment;
			ViewFlipper flipper = null;
			TextView filepath = null;
			View upline = null;
			flipper =localFileFragment.getFlipper();
			filepath=localFileFragment.getFilepath();
			upline=localFileFragment.getUpline();
			// On the local tab with flipper child 1, a mode where getN() is not 1 first closes an
			// open menu. Without a menu, it clears the search text and returns to child 0 with the
			// path bars hidden.
			if (flipper.getDisplayedChild() == 1 && localFileFragment.getN()!=1 && localFileFragment.hasMenu()) {
				localFileFragment.closeMenu();
				return;
			}
			else if (flipper.getDisplayedChild() == 1 && localFileFragment.getN()!=1) {
				localFileFragment.getSearchEdit().setText("");
				flipper.setDisplayedChild(0);
				filepath.setVisibility(View.GONE);
				upline.setVisibility(View.GONE);
				return;
			}
			//文件浏览
			else if (flipper.getDisplayedChild() == 1 && localFileFragment.getN()==1) {
				//判断是否存在菜单
				if (localFileFragment.hasMenu()) {
					localFileFragment.closeMenu();
					return;
				}

				// Stops any listing in progress before the folder stack is changed.
				FetchFileTask.stopFetch();
				if (localFileFragment.currIsRoot()) {
					filepath.setVisibility(View.GONE);
					upline.setVisibility(View.GONE);
					flipper.setDisplayedChild(0);
					return;
				}
				final ListView list = localFileFragment.getLocalFileList();

				LocalFileFragment.popFileStack(list);

				// After popping, reaching the root shows the root view instead of listing a
				// folder.
				if (localFileFragment.currIsRoot()) {
					localFileFragment.showRoot();
					return;
				}

				final FileListAdapter adapter = (FileListAdapter) list.getAdapter();
				File curr = LocalFileFragment.getStackTop(list);
				localFileFragment.getFilepath().setText(curr.getAbsolutePath());

				// Lists the new top folder. The scrolled flag keeps calling scroll() at each step
				// until it first returns true, then stops. onFileFetched posts to the UI thread
				// because the adapter must be changed there, and it keeps the current selection.
				FetchFileTask.startFetch(curr, new FetchFileTask.Callback() {
					private boolean scrolled = false;

					@Override
					public void onFetchBegin() {
						adapter.setSelectMore(true);
					}

					@Override
					public void onFetchEnd() {
						if (!scrolled)
							scrolled = localFileFragment.scroll();
					}

					@Override
					public void onFileFetched(final File[] finalFiles) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								adapter.setFileListNoClearSelected(finalFiles);
								adapter.notifyDataSetChanged();

								if (!scrolled) {
									scrolled = localFileFragment.scroll();
								}
							}
						});
					}
				});
				return;
			}
		}
		else if(fragment!=null&&fragment.getClass()==RecentOpenFragment.class){
			RecentOpenFragment openFragment=null;
			openFragment=(RecentOpenFragment)fragment;

			if(openFragment.hasMenu()){
				openFragment.closeMenu();
				return;
			}
		}
		else if(fragment!=null&&fragment.getClass()==AboutFragment.class){

		}
		// Reached when no branch above returned, for example on the about tab, on the local tab at
		// child 0, or on the recent tab without a menu. It ends the whole process, not just the
		// activity.
		System.exit(0);
	}
}
