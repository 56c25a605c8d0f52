/*
 * Plays a local or online audio file for the script layer and returns each outcome as a ResultUtil
 * JSON string. One MediaPlayer is created lazily and driven through the state field. readyPlayer
 * loads a file and returns false while loading. onPrepared then applies any pending seek and
 * starts playback unless prepareOnly is set. start, seekTo, pause, stop and the position queries
 * read state to decide whether the player may be touched. The volume methods act on the system
 * music stream, not on the player.
 */
package com.peldelia.emp.client.baseauth;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaRecorder;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.CommonDialog;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.Log4j;

import java.io.IOException;
import java.util.List;

/**
 * 播放音频能力
 */
public class AudioPlay extends AbilityNativeModel implements OnCompletionListener,
		OnPreparedListener,OnErrorListener {
	private static final long serialVersionUID = 1L;
	private static final String LOG_TAG = "baseauth";
	/**
	 * Set to PLAY by playMode and back to NONE by stop. RECORD would block playback, but nothing
	 * here sets it.
	 */
	private MODE mode = MODE.NONE;

	/**
	 * Drives the branches in readyPlayer, pause, stop and getCurrentPosition. Its ordinal is what
	 * failure results and getState report.
	 */
	private STATE state = STATE.MEDIA_NONE;
	/**
	 * Path or URL last given to doStart. seekTo reloads from it, and readyPlayer compares against
	 * it in MEDIA_STOPPED to decide whether a reload is needed.
	 */
	private String audioFile = null;
	/**
	 * Seconds, filled after each prepare from getDurationInSeconds; -1 until the first one.
	 */
	private float duration = -1;
	private MediaRecorder recorder = null;
	private MediaPlayer player = null;
	/**
	 * While true, onPrepared only moves to MEDIA_STARTING. doStart and a start during loading
	 * clear it so that preparation ends in playback, and onPrepared sets it back afterwards.
	 */
	private boolean prepareOnly = true;
	/**
	 * Milliseconds to seek to once prepared. seekTo stores it when the player is not ready, and it
	 * is cleared only when playback actually starts.
	 */
	private int seekOnPrepared = 0;

	/**
	 * 模块模式的枚举
	 */
	public enum MODE {
		NONE, PLAY, RECORD
	};

	/**
	 * 模块状态的枚举
	 */
	public enum STATE {
		MEDIA_NONE, MEDIA_RUNNING, MEDIA_PAUSED, MEDIA_STARTING, MEDIA_STOPPED, MEDIA_LOADING
	};

	/**
	 * 播放音频文件或在线音频（从开始播放）
	 * 
	 * @param value
	 *            JSON 字符串，url 为本地音频文件路径或在线音频地址，
	 *            isLooping 为是否循环播放，true表示循环播放
	 * @return 操作结果
	 */
	public String start(final String value) {
		// On API 23 and above, success is returned as soon as the request is made. Playback
		// happens later in onGranted, and only if every storage permission was granted.
		if (Build.VERSION.SDK_INT >= 23) {
			XXPermissions.with(context)
					.permission(Permission.Group.STORAGE)
					.request(new OnPermissionCallback() {
						@Override
						public void onGranted(List<String> permissions, boolean all) {
							if (all) {
								doStart(value);
							}
						}
						@Override
						public void onDenied(List<String> permissions, boolean never) {
							// never means the user blocked further prompts, so the dialog offers
							// the system settings screen instead of asking again.
							if (never) {
								final CommonDialog commonDialog = new CommonDialog(context);
								commonDialog.setMessage("播放音频功能，需要授权获取设备存储权限，如果您拒绝的话，会影响操作播放音频功能正常使用。")
								.setTitle("检测到您还未授权获取设备存储权限")
								.setNegtive("暂不同意").setPositive("同意")
								.setSingle(false).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {            //点击事件的回调
									@Override
									public void onPositiveClick(BaseActivity activity) {
										XXPermissions.startPermissionActivity(context, Permission.Group.STORAGE);
										commonDialog.dismiss();
									}
									
									@Override
									public void onNegtiveClick() {
										commonDialog.dismiss();
									}
								});
								commonDialog.show();
							} else {
								ToastUtils.show("获取存储权限失败");
							}
						}
					});
			return ResultUtil.getSuccessResult().toString();	
		}else {
			return doStart(value);
		}
	}
	
	/**
	 * value must hold both url and isLooping. isLooping is unboxed into a primitive, so a missing
	 * key throws.
	 */
	private String doStart(String value) {
		JSONObject json = JSONObject.parseObject(value);
		String filePath = json.getString("url");
		boolean isLooping = json.getBoolean("isLooping");
		// readyPlayer returns true only for a player that is already prepared. false means loading
		// has begun, so prepareOnly is cleared and onPrepared starts playback. It compares
		// filePath with the file loaded so far, so audioFile is set only after it.
		boolean ready = readyPlayer(filePath);
		audioFile = filePath;
		// Prepared player: it starts at once and any pending seek is dropped.
		if (ready && (this.player != null)) {
			this.player.start();
			this.player.setLooping(isLooping);
			setState(STATE.MEDIA_RUNNING);
			this.seekOnPrepared = 0; // reset only when played
			return ResultUtil.getFailureResult("false").toString();
		} else {
			// Loading player: looping is applied now, and clearing prepareOnly makes onPrepared
			// start playback.
			this.player.setLooping(isLooping);
			this.prepareOnly = false;
		}
		return ResultUtil.getSuccessResult().toString();
	}

	/**
	 * 返回音频是否循环播放
	 * 
	 * @return 返回true 为循环播放，false 为单次播放
	 */
	public String isLooping() {
		if (this.player.isLooping())
			return ResultUtil.getSuccessResult().toString();
		else
			return ResultUtil.getFailureResult("false").toString();
	}

	/**
	 * 音频指定位置播放
	 * 
	 * @param value
	 *            开始播放时长 单位是秒
	 * @return 操作结果，false 表示播放器尚未就绪
	 */
	public String seekTo(final String value) {
		// value is whole seconds, e.g. "5" becomes 5000 ms. Non-numeric text throws
		// NumberFormatException.
		int position = Integer.parseInt(value);

		int milliseconds = position * 1000;
		// readyPlayer may itself begin loading audioFile. When the player isn't ready, the
		// position is kept for onPrepared and false is returned.
		if (readyPlayer(this.audioFile) == true) {
			this.player.seekTo(milliseconds);
			Log.d(LOG_TAG, "Send a onStatus update for the new seek");
			return ResultUtil.getSuccessResult().toString();
		} else {
			this.seekOnPrepared = milliseconds;
			return ResultUtil.getFailureResult("false").toString();
		}
	}

	/**
	 * 暂停播放
	 * 
	 * @return 操作结果，失败时为当前状态
	 */
	public String pause() {
		// Only a running player can pause. Otherwise the failure carries the state ordinal, e.g.
		// "3" for MEDIA_STARTING.
		if (this.state == STATE.MEDIA_RUNNING
				&& this.player != null) {
			this.player.pause();
			setState(STATE.MEDIA_PAUSED);
			return ResultUtil.getSuccessResult().toString();
		} else {
			Log.d(LOG_TAG,
					"AudioPlayer Error: pausePlaying() called during invalid state: "
							+ this.state.ordinal());
			return ResultUtil.getFailureResult(this.state.ordinal()+"").toString();
		}

	}

	/**
	 * 停止播放
	 * 
	 * @return 操作结果，失败时为当前状态
	 */
	public String stop() {
		if (this.state == STATE.MEDIA_RUNNING
				|| this.state == STATE.MEDIA_PAUSED) {
			// Stopping is a pause plus a rewind. The player is kept rather than released, so
			// readyPlayer's MEDIA_STOPPED branch can reuse it for the same file. The final state
			// is MEDIA_STOPPED, because the MEDIA_NONE set just before is overwritten.
			this.player.pause();
			this.player.seekTo(0);
			setMode(MODE.NONE);
			setState(STATE.MEDIA_NONE);
			Log.d(LOG_TAG, "stopPlaying is calling stopped");
			setState(STATE.MEDIA_STOPPED);
			return ResultUtil.getSuccessResult().toString();
		} else {
			Log.d(LOG_TAG,
					"AudioPlayer Error: stopPlaying() called during invalid state: "
							+ this.state.ordinal());
			return ResultUtil.getFailureResult(this.state.ordinal() + "").toString();
		}
	}
	/**
	 * 获取当前音量
	 * 
	 * @return 返回操作结果
	 */
	public String getVolume() {
		Log4j.debug(LOG_TAG, "进入音量获取");
		// Reads the system music stream's volume index, not a volume owned by this player.
		AudioManager mAm = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE); // 音频管理者
		int currentVolume = mAm.getStreamVolume(AudioManager.STREAM_MUSIC); // 当前媒体音量
		Log4j.debug(LOG_TAG, "当前音量：" + currentVolume);
		Log4j.debug(LOG_TAG, "返回结果：" + ResultUtil.getSuccessResult(currentVolume + ""));
		return ResultUtil.getSuccessResult(currentVolume + "").toString();
	}
     /**
      * 调高音量
      * 
      * @return 返回操作结果
      */
	public String volumeUp() {
		AudioManager mAm = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE); // 音频管理者
		mAm.adjustStreamVolume(AudioManager.STREAM_MUSIC,// 媒体音量
				AudioManager.ADJUST_RAISE,// 提高音量
				1);// 显示音量控制面板
		// The result is the volume read back after the adjustment, so the caller sees the new
		// level.
		return getVolume();
	}
	/**
	 * 调低音量
	 * 
	 * @return 返回操作结果
	 */
	public String volumeDown() {
		AudioManager mAm = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE); // 音频管理者
		mAm.adjustStreamVolume(AudioManager.STREAM_MUSIC,// 媒体音量
				AudioManager.ADJUST_LOWER,// 降低音量
				1);// 显示音量控制面板
		return getVolume();
	}
	
	/**
	 * 设置音量
	 * 
	 * @return 返回操作结果
	 */
	public String setVolume(String volume) {
	    try {
		        // Only integer text is accepted. Text such as "0.1" lands in the catch and returns
		        // a failure without changing the volume.
		        int menuVolume=Integer.parseInt(volume);
		        AudioManager mAm = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE); // 音频管理者
				mAm.setStreamVolume(AudioManager.STREAM_MUSIC,// 媒体音量	
						menuVolume,0);
				return ResultUtil.getSuccessResult().toString();
	    }catch(NumberFormatException e) {
	    	return ResultUtil.getFailureResult("设置音量失败").toString();
	    }
	}

	/**
	 * 在音频播放结束时触发，回调 onStop 事件
	 * 
	 * @param player 播放器
	 */
	@Override
	public void onCompletion(MediaPlayer player) {
		Log.d(LOG_TAG, "on completion is calling stopped");
		// The event name is the model id with onStop appended, and the argument is empty.
		EventManager.callBack(getContext(),getModelId() + "onStop","");
		setState(STATE.MEDIA_STOPPED);
	}

	/**
	 * 获取当前播放位置
	 * 
	 * @return 正常播放时，返回当前播放位置，否则为0
	 */
	public String getCurrentPosition() {
		// The position is in milliseconds. In any other state 0 is returned and the player is not
		// touched.
		if ((this.state == STATE.MEDIA_RUNNING || this.state == STATE.MEDIA_PAUSED)) {
			return ResultUtil.getSuccessResult(this.player.getCurrentPosition()+"").toString();			
		} else {
			return ResultUtil.getSuccessResult("0").toString();
		}
	}

	/**
	 * 判断播放地址是否为在线地址
	 * 
	 * @param file
	 *            文件地址
	 * @return true 为在线地址
	 */
	public boolean isStreaming(String file) {
		if (file.contains("http://") || file.contains("https://")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 得到音频总播放时间
	 * 
	 * @return 音频时长（毫秒），无播放器时为0
	 */
	public String getDuration() {
		String ss = "0";
		// Duration in milliseconds as the player reports it; "0" before any player exists.
		if(player!=null){
			ss = player.getDuration()+"";
		}
		Log4j.debug(LOG_TAG, "音频长度："+ss);
		return ResultUtil.getSuccessResult(ss).toString();	
	}

	/**
	 * Callback when the audio is ready to play
	 * 
	 * @param player
	 */
	@Override
	public void onPrepared(MediaPlayer player) {
		// Completion events are wired only here, so they fire only for a player that has finished
		// preparing.
		this.player.setOnCompletionListener(this);
		// seek to any location received while not prepared (stored in milliseconds)
		seekTo((this.seekOnPrepared / 1000) + "");

		// When playback starts here, the pending seek is cleared; when prepareOnly is set, the
		// state only becomes MEDIA_STARTING and the seek is kept.
		if (!this.prepareOnly) {
			this.player.start();
			setState(STATE.MEDIA_RUNNING);
			this.seekOnPrepared = 0; // reset only when played
		} else {
			setState(STATE.MEDIA_STARTING);
		}
		this.duration = Float.parseFloat(getDurationInSeconds());
		// Reset so that a later prepare doesn't auto-play unless something clears the flag again.
		this.prepareOnly = true; 
	}

	/**
	 * Get the duration of the audio in seconds
	 * 
	 * @return The duration.
	 */
	public String getDurationInSeconds() {
		// Float division keeps the fraction: 12500 ms gives "12.5".
		return (this.player.getDuration() / 1000.0f) + "";
	}

	/**
	 * 在播放过程中发生错误，停止并释放播放器
	 * 
	 * @param player
	 * @param arg1
	 * @param arg2
	 * @return false
	 */
	@Override
	public boolean onError(MediaPlayer player, int arg1, int arg2) {
		Log.d(LOG_TAG, "AudioPlayer.onError(" + arg1 + ", " + arg2 + ")");
		// Returning false tells MediaPlayer the error was not handled, so it also calls the
		// completion listener if one is set.
		this.player.stop();
		this.player.release();
		return false;
	}


	// Set the state.
	private void setState(STATE state) {
		this.state = state;
	}

	// Set the mode.
	private void setMode(MODE mode) {
		this.mode = mode;
	}

	/**
	 * Reports the state as its ordinal, e.g. "1" for MEDIA_RUNNING.
	 */
	public String getState() {
		return ResultUtil.getSuccessResult(this.state.ordinal()+"").toString();			
	}


	/**
	 * Switch to play mode if possible.
	 * 
	 * @return true if play audio
	 */
	private boolean playMode() {
		// NONE becomes PLAY. False is returned only in RECORD mode.
		switch (this.mode) {
		case NONE:
			setMode(MODE.PLAY);
			break;
		case PLAY:
			break;
		case RECORD:
			Log.d(LOG_TAG, "AudioPlayer Error: Can't play in record mode.");
			return false; // Can't play in record mode
		}
		return true;
	}

	/**
	 * Returns true only when the player holds a prepared file, and false when loading has just
	 * begun or is still under way. In MEDIA_NONE the player is created lazily before loading. Load
	 * errors are swallowed, so a failed load also returns false.
	 */
	public boolean readyPlayer(String file) {
		if (playMode()) {
			switch (this.state) {
			case MEDIA_NONE:
				if (this.player == null) {
					this.player = new MediaPlayer();
				}
				try {
					loadAudioFile(file);
				} catch (Exception e) {
				}
				return false;
			case MEDIA_LOADING:
				Log.d(LOG_TAG,
						"AudioPlayer Loading: startPlaying() called during media preparation: "
								+ STATE.MEDIA_STARTING.ordinal());
				// A start that arrives during loading asks onPrepared to begin playback.
				this.prepareOnly = false;
				return false;
			case MEDIA_STARTING:
			case MEDIA_RUNNING:
			case MEDIA_PAUSED:
				return true;
			case MEDIA_STOPPED:
				// if we are readying the same file
				if (this.audioFile.compareTo(file) == 0) {
					this.player.seekTo(0);
					this.player.pause();
					return true;
				} else {
					// A different file needs reset before setDataSource can be called on this
					// player again.
					this.player.reset();
					try {
						loadAudioFile(file);
					} catch (Exception e) {
					}
					return false;
				}
			default:
				Log.d(LOG_TAG,
						"AudioPlayer Error: startPlaying() called during invalid state: "
								+ this.state);
			}
		}
		return false;
	}
	
	/**
	 * 加载音频文件
	 * @param file 音频文件
	 */
	private void loadAudioFile(String file) throws IOException {
		// Online audio is prepared asynchronously and finishes in onPrepared. Local audio is
		// prepared synchronously, so its duration is known when this returns.
		if (isStreaming(file)) {
			setVolume("0.1");
			setMode(MODE.PLAY);
			setState(STATE.MEDIA_STARTING);
			this.player.setDataSource(file);
			
			this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.player.setOnPreparedListener(this);
			this.player.prepareAsync();
		} else {
			// The local path is resolved against the install root. If no file exists there, the
			// install app directory prefix is replaced with systemTemplate/apps/ and that path is
			// opened from the bundled assets.
			file = ResourceManager.getResourcePathFromInstallRoot(file);
			if(!FileUtil.isFileExist(file)){
				String temp = file.replace(ResourceManager.getInstAppDir(),"systemTemplate/apps/");
				AssetFileDescriptor fd = AppManager.getApp().getAssets().openFd(temp);
				this.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			}else{
				this.player.setDataSource(file);
			}
			setState(STATE.MEDIA_STARTING);
			this.player.setOnPreparedListener(this);
			this.player.prepare();
			this.duration = Float.parseFloat(getDurationInSeconds());
		}
		
	}

}
