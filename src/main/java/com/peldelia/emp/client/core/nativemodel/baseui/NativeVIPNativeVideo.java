/*
 * Wraps a VideoPlayer as a native widget. creatUi builds the player, picks each control icon from
 * a configured resource path with a bundled drawable as fallback, and publishes the player under
 * "videoPlayer" in the activity's function map. render then applies the autoPlay, enableFullScreen
 * and url properties in that order. Loading a url or starting playback first checks storage read
 * permission on API 23 and above. Host activity lifecycle events arrive as "activityEvent"
 * broadcasts and are forwarded to the player. creatUi must run before render and the control
 * methods, since they all dereference myVideoPlayer.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.nativeAbility.myvideo.IPlayerImpl;
import com.peldelia.emp.client.core.nativeAbility.myvideo.VideoPlayer;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.permissions.AbstractPermissionHandler;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeVIPNativeVideo extends BaseWidgetModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Created in creatUi; null until then.
     */
    private VideoPlayer myVideoPlayer = null;
    /**
     * Defaults are kept when the matching property is empty, so playback is manual and full screen
     * is allowed unless configured otherwise.
     */
    private boolean autoPlay = false;
    private boolean enableFullScreen = true;

    /**
     * Kept so the onDestroy branch can unregister the same instance that was registered.
     */
    private ActivityBroadcast receiver = null;

    public NativeVIPNativeVideo(BaseActivity context) {
        super(context);
        // Registered at construction, so the receiver stays active until an "onDestroy" event
        // arrives, even if creatUi never runs.
        registerActivityListener();
    }

    private void registerActivityListener() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActivityBroadcast.BROAD_CONST);
        this.receiver = new ActivityBroadcast();
        context.registerReceiver(receiver, filter);
    }

    @Override
    @SuppressLint("JavascriptInterface")
    public void creatUi() {
        myVideoPlayer = new VideoPlayer(context);
        myVideoPlayer.setNativeModelID(modelId);
        String playIcon = getFinalProperty("playIcon");
        String pauseIcon = getFinalProperty("pauseIcon");
        String fullScreenIcon = getFinalProperty("fullScreenIcon");
        String shrinkIcon = getFinalProperty("shrinkIcon");
        String loadingIcon = getFinalProperty("loadingIcon");
        // For play, pause, expand and shrink, a null or whitespace-only property, or a path that
        // yields no bitmap, falls back to the named bundled drawable.
        if(playIcon!=null && !playIcon.trim().equals("")){
            Bitmap bitmapIcon = getLocalIcon(playIcon);
            if(bitmapIcon==null){
                myVideoPlayer.setIconPlay(ResourceUtil.getDrawableId(context, "play_new"));
            }else{
                myVideoPlayer.setIconPlay(bitmapIcon);
            }
        }else{
            myVideoPlayer.setIconPlay(ResourceUtil.getDrawableId(context, "play_new"));
        }
        if(pauseIcon!=null && !pauseIcon.trim().equals("")){
            Bitmap bitmapIcon = getLocalIcon(pauseIcon);
            if(bitmapIcon==null){
                myVideoPlayer.setIconPause(ResourceUtil.getDrawableId(context, "pause_new"));
            }else{
                myVideoPlayer.setIconPause(bitmapIcon);
            }
        }else{
            myVideoPlayer.setIconPause(ResourceUtil.getDrawableId(context, "pause_new"));
        }
        if(fullScreenIcon!=null && !fullScreenIcon.trim().equals("")){
            Bitmap bitmapIcon = getLocalIcon(fullScreenIcon);
            if(bitmapIcon==null){
                myVideoPlayer.setIconExpand(ResourceUtil.getDrawableId(context, "expand_new"));
            }else{
                myVideoPlayer.setIconExpand(bitmapIcon);
            }
        }else{
            myVideoPlayer.setIconExpand(ResourceUtil.getDrawableId(context, "expand_new"));
        }
        if(shrinkIcon!=null && !shrinkIcon.trim().equals("")){
            Bitmap bitmapIcon = getLocalIcon(shrinkIcon);
            if(bitmapIcon==null){
                myVideoPlayer.setIconShrink(ResourceUtil.getDrawableId(context, "shrink_new"));
            }else{
                myVideoPlayer.setIconShrink(bitmapIcon);
            }
        }else{
            myVideoPlayer.setIconShrink(ResourceUtil.getDrawableId(context, "shrink_new"));
        }
        // The loading icon is handled differently. The path is resolved here and then again inside
        // getLocalIcon, and a configured path that yields no bitmap leaves the loading icon unset
        // instead of falling back to loading_red.
        if(loadingIcon!=null && !loadingIcon.trim().equals("")){
            String localpath = ResourceManager.getResourcePathFormRes(loadingIcon);
            if(!FileUtil.isFileExist(localpath)){
                localpath = ResourceManager.convertToAssetPath(localpath);
            }
            Bitmap bm = getLocalIcon(localpath);
            if(bm!=null){
                myVideoPlayer.setIconLoading(ImageUtil.bitmap2Drawable(bm));
            }
        }else{
            myVideoPlayer.setIconLoading(context.getResources().getDrawable(ResourceUtil.getDrawableId(context,"loading_red")));
        }
        myVideoPlayer.setProgressThumbDrawable(ResourceUtil.getDrawableId(context, "progress_thumb_new"));

        myVideoPlayer.setProgressLayerDrawables(R.id.action_settings);
        IPlayerImpl playerImpl = new IPlayerImpl() {

        };
        myVideoPlayer.setPlayerController(playerImpl);
        // Only after this call is the player registered as this model's widget, which render and
        // the control methods build on.
        setNativeWidget(myVideoPlayer);

        // 添加跨业务获取组件的方法
        context.getFunctions().put("videoPlayer", myVideoPlayer);
    }

    @Override
    public void setValue(String value) {

    }

    @Override
    public void render() {
        super.render();

        // Re-read on every render; an empty property leaves the previous field value untouched.
        setAutoPlay(getProperty("autoPlay"));
        setEnableFullScreen(getProperty("enableFullScreen"));
        // Runs after enableFullScreen has been copied onto the player, so it sees this render's
        // value.
        myVideoPlayer.setFullScreenBtn();
        // The url is applied last, after autoplay is already set on the player.
        setUrl(getProperty("url"));

    }

    /**
     * Resolves a resource path to a local file. If no file exists there, it converts the path to
     * its asset form, then loads the bitmap through the shared image cache; the result may be
     * null.
     */
    private Bitmap getLocalIcon(String path){
        String localpath = ResourceManager.getResourcePathFormRes(path);
        if(!FileUtil.isFileExist(localpath)){
            localpath = ResourceManager.convertToAssetPath(localpath);
        }
        return ImageUtil.getIImageCache().getBitmapFromLocal(localpath, context, true);
    }

    private void setAutoPlay(String autoPlay) {
        if (!Tools.isStrEmpty(autoPlay)) {
            // parseBoolean gives true only for "true", ignoring case, so a value such as "yes" or
            // "1" sets false.
            this.autoPlay = Boolean.parseBoolean(autoPlay);
            myVideoPlayer.autoplay = this.autoPlay;
        }
    }

    private void setEnableFullScreen(String enableFullScreen) {
        if (!Tools.isStrEmpty(enableFullScreen)) {
            this.enableFullScreen = Boolean.parseBoolean(enableFullScreen);
            myVideoPlayer.enableFullScreen = this.enableFullScreen;
        }
    }


    /**
     * Below API 23 there is no runtime permission, so the url loads at once. Otherwise it loads
     * immediately if read access is granted, or after a read-and-write request. If that request is
     * denied, nothing is loaded.
     */
    public void setUrl(final String url) {
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            doSetUrl(url);
        }else{
            int checkCallPhonePermission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if(checkCallPhonePermission==PackageManager.PERMISSION_GRANTED){
                doSetUrl(url);
            }else {
                AbstractPermissionHandler pCallback = new AbstractPermissionHandler(791, 520) {
                    @Override
                    public void onPermissionCallback(int requestCode, String[] permissions, int[] result) {
                        if(requestCode==this.getRequestCode()){
                            // result[0] is taken as the outcome for READ_EXTERNAL_STORAGE, the
                            // first permission in the array requested below.
                            if(result[0]==PackageManager.PERMISSION_GRANTED){
                                doSetUrl(url);
                            }
                        }
                    }
                };
                context.requestGroupPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, pCallback);
            }
        }

    }

    /**
     * Example: "videos/intro.mp4" has no scheme. If the install-root file exists it plays
     * directly; otherwise it plays cacheDir+"intro.mp4", copied from assets when absent. An http
     * or https url plays the install-root-mapped path as is, and an empty url only schedules
     * hiding the control bars.
     */
    private void doSetUrl(String url) {
        if (!Tools.isStrEmpty(url)) {
            String videoPath = ResourceManager.getResourcePathFromInstallRoot(url);
            if (!"http".equalsIgnoreCase(Uri.parse(url).getScheme()) && !"https".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                if(FileUtil.isFileExist(videoPath)){

                    myVideoPlayer.loadAndStartVideo(context, videoPath);
                }else {
                    // With no '/' in the url, lastIndexOf gives -1, so the whole url becomes the
                    // file name.
                    String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
                    String cacheVideo = ResourceManager.getCacheDir()+fileName;
                    // The asset copy happens only when no cached file exists, so later loads reuse
                    // the cached copy.
                    if(!FileUtil.isFileExist(cacheVideo)){
                        // The asset path is derived by replacing the install directory prefix with
                        // "systemTemplate/apps/".
                        String relativePath4Asset = videoPath.replace(ResourceManager.getInstAppDir(), "systemTemplate/apps/");
                        FileUtil.copyFileFromAssets(relativePath4Asset, cacheVideo);
                    }
                    myVideoPlayer.loadAndStartVideo(context, cacheVideo);
                }
            } else {
                myVideoPlayer.loadAndStartVideo(context, videoPath);
            }
        } else {
            myVideoPlayer.sendAutoHideBarsMsg();
        }
    }

    /**
     * Goes through the same permission gate as setUrl.
     */
    public void resetUrl(final String url) {
        setUrl(url);
    }

    public void stop() {
        myVideoPlayer.stopPlay();
    }

    /**
     * Mirrors setUrl: playback starts only once read permission is held or granted.
     */
    public void start() {
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            doStart();
        }else {
            int checkCallPhonePermission = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (checkCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
                doStart();
            } else {
                AbstractPermissionHandler pCallback = new AbstractPermissionHandler(792, 520) {
                    @Override
                    public void onPermissionCallback(int requestCode, String[] permissions, int[] result) {
                        if(requestCode==this.getRequestCode()){
                            if(result[0]==PackageManager.PERMISSION_GRANTED){
                                doStart();
                            }
                        }
                    }
                };
                context.requestGroupPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, pCallback);

            }
        }
    }

    /**
     * Public and skips the permission check that start performs.
     */
    public void doStart() {
        myVideoPlayer.startVideo();
    }


    public void pause() {
        myVideoPlayer.pausePlay();
    }

    /**
     *
     * activity监听器
     *
     *
     */
    private class ActivityBroadcast extends BroadcastReceiver {
        /**
         * Action name that the constructor's filter subscribes to.
         */
        public static final String BROAD_CONST = "activityEvent";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "onDestroy", "onPause" and "onResume" act; any other event type is ignored.
            String typeString = intent.getStringExtra("eventType");
            // After both unregistrations, no further pause or resume events reach the player.
            if (typeString.equals("onDestroy")) {
                // 注销网络广播接收器
                myVideoPlayer.unRegisterNetworkReceiver();

                // 注销activity广播接收器
                NativeVIPNativeVideo.this.context.unregisterReceiver(receiver);
            } else if (typeString.equals("onPause")) {
                myVideoPlayer.onHostPause();
            } else if (typeString.equals("onResume")) {
                myVideoPlayer.onHostResume();
            }
        }
    }
}
