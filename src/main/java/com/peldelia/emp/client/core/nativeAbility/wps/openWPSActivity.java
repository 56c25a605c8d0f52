/*
 * Activity that hands a file to WPS and waits for it to close. onCreate builds the loading view,
 * registers a receiver for the WPS close broadcast, and then starts WPS with paths and params
 * taken from the launching intent's extras. The flag records that the activity has stopped at
 * least once, so returning to it shows the loading state again. Either the back key or the close
 * broadcast finishes the activity and unregisters the receiver.
 */
package com.peldelia.emp.client.core.nativeAbility.wps;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ResourceUtil;

/**
* 自定义activity，用于跳转打开wps
 *
* */
public class openWPSActivity extends Activity {

    private HHEmptyView emptyView;
    private TextView textView;
    private WPSCloseBroadcastReceiver receiver;

    Context context;
    /**
     * Stays false until the first onStop, so the onResume right after onCreate does not show
     * loading.
     */
    boolean flag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "openwps_activity"));

        emptyView = (HHEmptyView) findViewById(ResourceUtil.getId(this, "hh_empty_view"));

        textView = (TextView) findViewById(ResourceUtil.getId(this, "name"));

        emptyView.bindView(textView);

        View loadingView = getLayoutInflater().inflate(ResourceUtil.getLayoutId(this, "openwps_loading_view"), null);

        emptyView.setCustomLoadingView(loadingView);
        // Must be set before registReceiveWPSClose, which registers through this field.
        context = this;

        registReceiveWPSClose();

        // The params extra is a JSON string parsed into a JSONObject before it is passed on.
        openWPS(getIntent().getStringExtra("wpsSourcePath"),getIntent().getStringExtra("wpsDestinationPath"), (JSONObject)JSONObject.parse(getIntent().getStringExtra("params")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(flag){
            emptyView.loading();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("stop","stop");
        // Marks that WPS (or another screen) has covered this activity, so the next onResume calls
        // loading.
        flag = true;
        emptyView.success();
    }

    /**
     *功能：注册接收WPS关闭时发出的广播
     */
    private void registReceiveWPSClose() {
        IntentFilter m_intentFilter = new IntentFilter();
        m_intentFilter.addAction("com.peldelia.mobile.onWPSClose");
        receiver = new WPSCloseBroadcastReceiver();
        context.registerReceiver(receiver, m_intentFilter);
    }

    public void openWPS(String filePath, String requestFilePath, JSONObject params){
        String openPath,saveDir;
        openPath = ResourceManager.getResourcePathFromInstallRoot(filePath);
        // Both paths are resolved against the install root before they go into the intent.
        saveDir = ResourceManager.getResourcePathFromInstallRoot(requestFilePath);

       Intent openIntent= Util.getOpenIntent(this.getApplicationContext(),openPath, saveDir,params,false);
        try {
            startActivity(openIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            emptyView.success();
            // Wrapped in try because the close broadcast may already have unregistered the
            // receiver, and Android throws when unregistering one that is not registered.
            try{
                context.unregisterReceiver(receiver);
                receiver = null;
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Listens for the "com.peldelia.mobile.onWPSClose" action; it closes this page once WPS is
     * closed.
     */
    private class WPSCloseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            /*WPS关闭后结束当前页面并注销广播*/
            finish();
            emptyView.success();
            try{
                // Uses the activity's stored context, the one it registered with, rather than the
                // context passed to onReceive.
                openWPSActivity.this.context.unregisterReceiver(receiver);
                receiver = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
