/*
 * Builds a player view from a full-size VideoView, a centered loading image and a bottom control
 * bar holding a play button, a seek bar and a full-screen button. loadAndStartVideo sets the
 * source, shows the loading image, registers a connectivity receiver and starts a 500 ms progress
 * loop on a main-thread handler. The prepared listener then hides the loading image and starts
 * playback when autoplay is set. Play, pause, completion, error and full-screen changes go to the
 * IPlayerImpl controller, and completion and error also go to EventManager once an activity and
 * model ID are set. unRegisterNetworkReceiver removes the receiver and every pending handler task,
 * including the progress loop and the hide timer.
 */
package com.peldelia.emp.client.core.nativeAbility.myvideo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;

/**
 * 视频播放控件：视频画面，下方控制条（播放/暂停、进度、全屏/退出全屏），加载中图标；
 * 控制条在播放 3 秒后自动隐藏，点击画面重新显示
 */
public class VideoPlayer extends FrameLayout {

	/**
	 * Delay in milliseconds between sendAutoHideBarsMsg and the run of hideBars.
	 */
	private static final int HIDE_DELAY = 3000;

	/** 加载后是否自动播放 */
	public boolean autoplay = false;
	/** 是否显示全屏按钮 */
	public boolean enableFullScreen = true;

	private final VideoView videoView;
	private final LinearLayout bar;
	private final ImageView playButton;
	private final ImageView fullButton;
	private final ImageView loading;
	private final SeekBar seekBar;
	/**
	 * Runs both hideBars and the progress loop, so their view changes happen on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Each stays null until its setter is called; updatePlayIcon and updateFullIcon then set a
	 * null drawable, which leaves that button blank.
	 */
	private Drawable iconPlay, iconPause, iconExpand, iconShrink;
	/**
	 * Never null, because setPlayerController turns null into a do-nothing IPlayerImpl, so
	 * callbacks are made without checks.
	 */
	private IPlayerImpl controller = new IPlayerImpl();
	/**
	 * Prefix for event names: event("onComplete") sends the ID followed by "onComplete".
	 */
	private String nativeModelID;
	/**
	 * Set only by loadAndStartVideo; until then event() sends nothing.
	 */
	private BaseActivity activity;
	private boolean fullScreen;
	/**
	 * True from the prepared callback until the next load or stopPlay. It gates the progress loop
	 * and onHostResume.
	 */
	private boolean prepared;
	/**
	 * Non-null only while registered, which keeps registerNetworkReceiver from registering twice.
	 */
	private BroadcastReceiver networkReceiver;

	private final Runnable hideBars = new Runnable() {
		@Override
		public void run() {
			// Hides only while playing, so a paused or finished video keeps its bar on screen.
			if (videoView.isPlaying()) {
				bar.setVisibility(GONE);
			}
		}
	};

	private final Runnable progress = new Runnable() {
		@Override
		public void run() {
			// Waits for a prepared source with a positive duration. The max is set again on every
			// tick, so seek bar units are milliseconds of the video.
			if (prepared && videoView.getDuration() > 0) {
				seekBar.setMax(videoView.getDuration());
				seekBar.setProgress(videoView.getCurrentPosition());
			}
			// Reposts itself every 500 ms whatever the state. Only stopPlay or
			// unRegisterNetworkReceiver removes it.
			handler.postDelayed(this, 500);
		}
	};

	public VideoPlayer(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		videoView = new VideoView(context);
		// The order of addView sets the drawing order: video at the bottom, then the loading
		// image, with the bar on top.
		addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		loading = new ImageView(context);
		loading.setVisibility(GONE);
		addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x80000000);
		playButton = new ImageView(context);
		seekBar = new SeekBar(context);
		fullButton = new ImageView(context);
		bar.addView(playButton);
		// Zero width with weight 1 gives the seek bar all the width left between the two buttons.
		bar.addView(seekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		bar.addView(fullButton);
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					pausePlay();
				} else {
					startVideo();
				}
			}
		});
		fullButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In full screen this passes 1 to leave it; otherwise it passes 0 to enter it.
				setOrientation(fullScreen ? 1 : 0);
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar s, int value, boolean fromUser) {
				// Only user drags seek. Without this check, the progress loop's setProgress would
				// seek to the current position every 500 ms.
				if (fromUser) {
					videoView.seekTo(value);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar s) {
				// Keeps the bar visible while the user drags; the timer starts again on release.
				handler.removeCallbacks(hideBars);
			}

			@Override
			public void onStopTrackingTouch(SeekBar s) {
				sendAutoHideBarsMsg();
			}
		});
		videoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bar.setVisibility(VISIBLE);
				sendAutoHideBarsMsg();
			}
		});
		videoView.setOnPreparedListener(mp -> {
			prepared = true;
			loading.setVisibility(GONE);
			if (autoplay) {
				startVideo();
			}
		});
		// After completion isPlaying is false, so updatePlayIcon shows the play icon and hideBars
		// will not hide the bar.
		videoView.setOnCompletionListener(mp -> {
			updatePlayIcon();
			bar.setVisibility(VISIBLE);
			controller.onComplete();
			event("onComplete");
		});
		videoView.setOnErrorListener((mp, what, extra) -> {
			loading.setVisibility(GONE);
			controller.onError(what);
			event("onError");
			// Returning true marks the error as handled, so VideoView shows no error dialog of its
			// own and does not call the completion listener.
			return true;
		});
	}

	private void event(String name) {
		if (activity != null && nativeModelID != null) {
			EventManager.callBack(activity, nativeModelID + name, "");
		}
	}

	public void setNativeModelID(String id) {
		nativeModelID = id;
	}

	public void setPlayerController(IPlayerImpl controller) {
		this.controller = controller == null ? new IPlayerImpl() : controller;
	}

	private Drawable drawable(int resId) {
		// Loads the resource with no theme; this getDrawable overload needs API 21.
		return getContext().getResources().getDrawable(resId, null);
	}

	private Drawable drawable(Bitmap b) {
		return new BitmapDrawable(getResources(), b);
	}

	public void setIconPlay(int resId) {
		iconPlay = drawable(resId);
		updatePlayIcon();
	}

	public void setIconPlay(Bitmap b) {
		iconPlay = drawable(b);
		updatePlayIcon();
	}

	public void setIconPause(int resId) {
		iconPause = drawable(resId);
		updatePlayIcon();
	}

	public void setIconPause(Bitmap b) {
		iconPause = drawable(b);
		updatePlayIcon();
	}

	public void setIconExpand(int resId) {
		iconExpand = drawable(resId);
		updateFullIcon();
	}

	public void setIconExpand(Bitmap b) {
		iconExpand = drawable(b);
		updateFullIcon();
	}

	public void setIconShrink(int resId) {
		iconShrink = drawable(resId);
		updateFullIcon();
	}

	public void setIconShrink(Bitmap b) {
		iconShrink = drawable(b);
		updateFullIcon();
	}

	public void setIconLoading(Drawable d) {
		loading.setImageDrawable(d);
	}

	public void setProgressThumbDrawable(int resId) {
		seekBar.setThumb(drawable(resId));
	}

	public void setProgressLayerDrawables(int resId) {
		seekBar.setProgressDrawable(drawable(resId));
	}

	/** 按 enableFullScreen 显示或隐藏全屏按钮 */
	public void setFullScreenBtn() {
		fullButton.setVisibility(enableFullScreen ? VISIBLE : GONE);
		updateFullIcon();
	}

	private void updatePlayIcon() {
		playButton.setImageDrawable(videoView.isPlaying() ? iconPause : iconPlay);
	}

	private void updateFullIcon() {
		fullButton.setImageDrawable(fullScreen ? iconShrink : iconExpand);
	}

	/** 加载视频（本地路径或网址），autoplay 时准备好后即播放 */
	public void loadAndStartVideo(BaseActivity activity, String path) {
		this.activity = activity;
		// Reset so that the progress loop and onHostResume wait for the new source to be prepared.
		prepared = false;
		loading.setVisibility(VISIBLE);
		Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new java.io.File(path));
		videoView.setVideoURI(uri);
		// Registers only on the first load; later loads keep the same receiver.
		registerNetworkReceiver();
		// Removed before posting, so repeated loads run a single progress loop.
		handler.removeCallbacks(progress);
		handler.post(progress);
	}

	public void startVideo() {
		videoView.start();
		updatePlayIcon();
		controller.onPlay();
		// The bar disappears three seconds later if the video is still playing by then.
		sendAutoHideBarsMsg();
	}

	public void pausePlay() {
		videoView.pause();
		updatePlayIcon();
		controller.onPause();
		// A pending hide timer may still fire, but hideBars does nothing while paused.
		bar.setVisibility(VISIBLE);
	}

	public void stopPlay() {
		videoView.stopPlayback();
		// With prepared false, onHostResume will not restart this source and the progress loop
		// stops updating.
		prepared = false;
		handler.removeCallbacks(progress);
		updatePlayIcon();
	}

	/** 3 秒后隐藏控制条（正在播放时） */
	public void sendAutoHideBarsMsg() {
		// Cancels any pending hide, so the delay counts from this call.
		handler.removeCallbacks(hideBars);
		handler.postDelayed(hideBars, HIDE_DELAY);
	}

	/** 0 全屏横屏，1 退出全屏竖屏 */
	public void setOrientation(int orientation) {
		// Any value other than 0 counts as leaving full screen.
		fullScreen = orientation == 0;
		Context c = getContext();
		// Orientation changes only when the context is an Activity; the icon and controller
		// callback update either way.
		if (c instanceof Activity) {
			((Activity) c).setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		updateFullIcon();
		controller.onFullScreen(fullScreen);
	}

	public void onHostPause() {
		if (videoView.isPlaying()) {
			pausePlay();
		}
	}

	public void onHostResume() {
		// Restarts only with autoplay, so a video the user started by hand stays paused after the
		// host resumes.
		if (prepared && autoplay) {
			startVideo();
		}
	}

	/** 网络断开时暂停网络视频 */
	private void registerNetworkReceiver() {
		if (networkReceiver != null) {
			return;
		}
		networkReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Pauses on any loss of connectivity while playing, whether the source is local or
				// remote.
				if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) && videoView.isPlaying()) {
					pausePlay();
				}
			}
		};
		// Registered on the view's context, so unRegisterNetworkReceiver must run before that
		// context is destroyed.
		getContext().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void unRegisterNetworkReceiver() {
		if (networkReceiver != null) {
			getContext().unregisterReceiver(networkReceiver);
			networkReceiver = null;
		}
		// A null token removes every pending callback and message, which stops both the progress
		// loop and the hide timer.
		handler.removeCallbacksAndMessages(null);
	}
}
