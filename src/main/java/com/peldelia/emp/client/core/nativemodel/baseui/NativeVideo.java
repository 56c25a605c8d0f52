/*
 * Wraps a VideoPlayer widget in the page model and drives it from the page's design properties.
 * The constructor registers a receiver for host activity lifecycle events. creatUi builds the
 * player, sets its icons with packaged drawables as fallbacks, and publishes it to the activity.
 * render then reads autoPlay, enableFullScreen and url to configure the player and start playback.
 * creatUi must run before render, setUrl, start, stop and pause, because they all dereference
 * myVideoPlayer, which stays null until then.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.R;
import com.peldelia.emp.client.core.nativeAbility.myvideo.IPlayerImpl;
import com.peldelia.emp.client.core.nativeAbility.myvideo.VideoPlayer;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

/**
 * class  that display video
 */
public class NativeVideo extends BaseWidgetModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 视频播放器 */
    private VideoPlayer  myVideoPlayer  = null;

    /** 是否自动播放的标志位 */
    private boolean      autoPlay       = false;

    /** 是否支持全屏 */
    private boolean      enableFullScreen = true;

    /** 监听宿主事件的广播 */
    private ActivityBroadcast receiver  = null;

    /**
     * constructor of NativeVideo
     * @param context 上下文
     */
    public NativeVideo(BaseActivity context) {
        super(context);
        // The receiver is registered as soon as the model exists, and it is removed only when an
        // "onDestroy" event arrives.
        registerActivityListener();
    }

    /**
     * 注册宿主Activity广播监听
     */
    private void registerActivityListener() {
        IntentFilter intentFilter = new IntentFilter();
        // Only intents with the action "activityEvent" reach the receiver, and the kind of event
        // travels in the "eventType" extra.
        intentFilter.addAction("activityEvent");
        receiver = new ActivityBroadcast();
        context.registerReceiver(receiver, intentFilter);
    }
    
    /**
     * 创建视频播放的UI
     */
    @SuppressWarnings("deprecation")
    @Override
    public void creatUi() {
        // 创建视频控制器
        myVideoPlayer = new VideoPlayer(context);
        myVideoPlayer.setNativeModelID(modelId);
        // 从界面设计中获取相应的设置
        String playIcon = getFinalProperty("playIcon");
        String pauseIcon = getFinalProperty("pauseIcon");
        String expandIcon = getFinalProperty("fullScreenIcon");
        String shrinkIcon = getFinalProperty("shrinkIcon");
        String loadingIcon = getFinalProperty("loadingIcon");
        Bitmap bitmap;
        // A blank property uses the packaged "play_new" drawable. Otherwise the path goes through
        // getLocalIcon, and a null bitmap falls back to the same drawable. The pause, expand and
        // shrink icons below follow this same pattern.
        if (playIcon == null || playIcon.trim().equals("")) {
            myVideoPlayer.setIconPlay(ResourceUtil.getDrawableId(context, "play_new"));
        } else {
            bitmap = getLocalIcon(playIcon);
            if (bitmap == null) {
                myVideoPlayer.setIconPlay(ResourceUtil.getDrawableId(context, "play_new")); 
            } else {
                myVideoPlayer.setIconPlay(bitmap);
            }
        }
        if (pauseIcon == null || pauseIcon.trim().equals("")) {
            myVideoPlayer.setIconPause(ResourceUtil.getDrawableId(context, "pause_new"));
        } else {
            bitmap = getLocalIcon(pauseIcon);
            if (bitmap == null) {
                myVideoPlayer.setIconPause(ResourceUtil.getDrawableId(context, "pause_new"));   
            } else {
                myVideoPlayer.setIconPause(bitmap);
            }
        }
        if (expandIcon == null || expandIcon.trim().equals("")) {
            myVideoPlayer.setIconExpand(ResourceUtil.getDrawableId(context, "expand_new"));
        } else {
            bitmap = getLocalIcon(expandIcon);
            if (bitmap == null) {
                myVideoPlayer.setIconExpand(ResourceUtil.getDrawableId(context, "expand_new"));  
            } else {
                myVideoPlayer.setIconExpand(bitmap);
            }
        }
        if (shrinkIcon == null || shrinkIcon.trim().equals("")) {
            myVideoPlayer.setIconShrink(ResourceUtil.getDrawableId(context, "shrink_new"));
        } else {
            bitmap = getLocalIcon(shrinkIcon);
            if (bitmap == null) {
                myVideoPlayer.setIconShrink(ResourceUtil.getDrawableId(context, "shrink_new"));    
            } else {
                myVideoPlayer.setIconShrink(bitmap);
            }
        }
        // Unlike the other icons, a custom loading icon whose bitmap comes back null leaves
        // setIconLoading uncalled, so "loading_red" is used only when the property is blank.
        if (loadingIcon == null || loadingIcon.trim().equals("")) {
            myVideoPlayer.setIconLoading(context.getResources().getDrawable(
                    ResourceUtil.getDrawableId(context, "loading_red")));
        } else {
            String realPath = ResourceManager.getResourcePathFormRes(loadingIcon);
            if (!FileUtil.isFileExist(realPath)) {
                realPath = ResourceManager.convertToAssetPath(realPath);
            }
            bitmap = getLocalIcon(realPath);
            if (bitmap != null) {
                myVideoPlayer.setIconLoading(ImageUtil.bitmap2Drawable(bitmap));
            }
        }

        // The progress thumb and bar always come from packaged resources and have no design
        // property.
        myVideoPlayer.setProgressThumbDrawable(ResourceUtil.getDrawableId(context, "progress_thumb_new"));
        myVideoPlayer.setProgressLayerDrawables(R.drawable.biz_video_progressbar);
        
        // 设置视频播放器接口方法
        IPlayerImpl playerContorller = new IPlayerImpl() {

        };
        myVideoPlayer.setPlayerController(playerContorller);
        this.setNativeWidget(myVideoPlayer);
        // Exposes the player to other code through the activity's functions under the fixed key
        // "videoPlayer".
        context.getFunctions().put("videoPlayer", myVideoPlayer);
    }
    
    /**
     * 获取本地的ICON
     * @param localPath 获取本地ICON的路径
     * @return 本地ICON
     */
    private Bitmap getLocalIcon(String localPath) {
        // The design path is first mapped to a file path. If no file exists there, it is mapped to
        // an asset path, and the bitmap is loaded through the shared image cache.
        String realPath = ResourceManager.getResourcePathFormRes(localPath);
        if (!FileUtil.isFileExist(realPath)) {
            realPath = ResourceManager.convertToAssetPath(realPath);
        }
        return ImageUtil.getIImageCache().getBitmapFromLocal(realPath, context, true);
    }
    
    /**
     * 从界面设计中取出相应的属性值进行相应的设置
     */
    public void render() {
        // The flags are written into the player before setFullScreenBtn and setUrl, so the button
        // setup and the loading of the video see the values from the design.
        super.render();
        // 设置是否自动播放的标志位
        setAutoPlay(getProperty("autoPlay"));
        // 设置是否支持全屏
        setEnableFullScreen(getProperty("enableFullScreen"));
        // 根据是否支持全屏设置全屏按钮
        myVideoPlayer.setFullScreenBtn();
        // 根据URL播放视频
        setUrl(getProperty("url"));
    }
    
    /**
     * 播放视频
     * @param url 视频的URL
     */
    public void setUrl(String url) {
        // An empty url starts no playback and only schedules hiding the control bars.
        if (!Tools.isStrEmpty(url)) {
            // 设置视频的播放源资源信息
            String realPath = ResourceManager.getResourcePathFromInstallRoot(url);
            // The scheme check ignores case, and a url without a scheme parses to a null scheme,
            // which sends it down the local branch.
            if (!"http".equalsIgnoreCase(Uri.parse(url).getScheme())
                    && !"https".equalsIgnoreCase(Uri.parse(url).getScheme())) {
                // 判断视频所在files目录下是否存在
                if (!FileUtil.isFileExist(realPath)) {
                    // For example, "res/video/intro.mp4" gives "intro.mp4", which is appended to
                    // the cache dir. The cached copy is looked up by file name alone, so once a
                    // copy exists it is reused without copying again.
                    String urlFileName = url.substring(url.lastIndexOf('/') + 1, url.length());
                    String cacheFilePath = ResourceManager.getCacheDir() + urlFileName;
                    // 判断文件是否已复制到cache目录下
                    if (!FileUtil.isFileExist(cacheFilePath)) {
                        // The bundled asset path is formed by replacing the installed app
                        // directory prefix with "systemTemplate/apps/".
                        FileUtil.copyFileFromAssets(realPath.replace(ResourceManager.getInstAppDir(),
                                "systemTemplate/apps/"), cacheFilePath);
                    }
                    myVideoPlayer.loadAndStartVideo(context, cacheFilePath);
                } else {
                    myVideoPlayer.loadAndStartVideo(context, realPath);
                }
            } else {
                myVideoPlayer.loadAndStartVideo(context, realPath);
            }
        } else {
            // 发送自动隐藏控制按钮的消息
            myVideoPlayer.sendAutoHideBarsMsg();
        }
    }

    /**
     * 重置URL
     * @param url 视频的URL
     */
    public void resetUrl(String url){
        // Takes exactly the same path as setUrl, including starting playback.
        setUrl(url);
    }
    
    /** 停止视频的播放 */
    public void stop() {
        myVideoPlayer.stopPlay();
    }

    /** 开始播放视频 */
    public void start() {
        myVideoPlayer.startVideo();
    }

    /** 暂停视频的播放 */
    public void pause() {
        myVideoPlayer.pausePlay();
    }

    /**
     * 设置是否自动播放
     * @param value 是否自动播放的标志位
     */
    private void setAutoPlay(String value) {
        // An empty value keeps the current flag, which is false unless set before, and leaves the
        // player untouched. Boolean.parseBoolean yields true only for "true" in any case, so "yes"
        // gives false.
        if (Tools.isStrEmpty(value)) {
            return;
        }
        
        autoPlay = Boolean.parseBoolean(value);
        myVideoPlayer.autoplay = autoPlay;
    }

    /**
     * 设置是否支持全屏
     * @param value 是否支持全屏的标志位
     */
    private void setEnableFullScreen(String value) {
        // An empty value keeps the current flag, which is true unless set before. Any text other
        // than "true" (in any case) turns full screen off.
        if (Tools.isStrEmpty(value)) {
            return;
        }
        
        enableFullScreen = Boolean.parseBoolean(value);
        myVideoPlayer.enableFullScreen = enableFullScreen;
    }

    /**
     * 更新视频UI的值
     */
    public void setValue(String value) {
    }
    
    /**
     * 接收宿主Activity传递过来的广播
     */
    private class ActivityBroadcast extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses NativeVideo.this.context because the parameter named context hides the field.
            // Events other than the three handled ones are ignored.
            String eventType = intent.getStringExtra("eventType");
            if (eventType.equals("onDestroy")) {
                // 页面销毁时，取消监听网络连接的广播
                myVideoPlayer.unRegisterNetworkReceiver();
                NativeVideo.this.context.unregisterReceiver(receiver);
            } else if (eventType.equals("onPause")) {
                myVideoPlayer.onHostPause();
            } else if (eventType.equals("onResume")) {
                myVideoPlayer.onHostResume();
            }
        }
    }
}
