package com.peldelia.emp.client.baseauth;

import android.Manifest;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.AbilityNativeModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.CommonDialog;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Record extends AbilityNativeModel {

	private static final long serialVersionUID = 1L;
	private static final String LOG_TAG = "baseauth";

	/**
	 * Stays set after a recording, so a later start writes to the same file unless setPath changes
	 * it.
	 */
	private String path = ""; // Path to audio file
	/**
	 * Seconds. doStartRecord multiplies by 1000 for setMaxDuration, so the default cap is one
	 * hour.
	 */
	private int maxTime = 3600; // Maximum recording time in seconds
	private MediaRecorder recorder = null;
	private boolean isRecord = false;


	/**
	 * Constructor.
	 */
	public Record() {
		recorder = new MediaRecorder();
	}

	/**
	 * 获取已录制音频的时长
	 * 
	 * @return 录音时长（毫秒），未录制或正在录音时为0
	 */
	public String getRecordTime() {
		// Returns 0 while recording or before a path is known, since the file is then incomplete
		// or absent.
		if(Tools.isStrEmpty(this.path) || isRecord){
			return ResultUtil.getSuccessResult("0").toString();	
		}
		MediaPlayer player = new MediaPlayer();
		int ss;
		File file = new File(this.path);
		if (!file.exists()) {
			return ResultUtil.getSuccessResult("0").toString();	
		}
		try{
			FileInputStream fis = new FileInputStream(this.path);
			player.setDataSource(fis.getFD());
			
			// The length is measured by preparing a temporary player on the file. Any failure
			// yields "0" rather than an error.
			player.prepare();
			ss = player.getDuration();
			player.release();
		}catch(Exception ex){
			return ResultUtil.getSuccessResult("0").toString();	
		}	
		Log4j.debug(LOG_TAG, "录音时长："+ss);
		return ResultUtil.getSuccessResult(ss + "").toString();	
	}

	/**
	 * 取得音频文件录制路径
	 * 
	 * @return 录制的音频文件（带目录）
	 */
	public String getPath() {
		return ResultUtil.getSuccessResult(this.path).toString();
	}

	/**
	 * 设置最大录制时间
	 * 
	 * @param t
	 *            时间（秒）
	 * @return 操作结果，失败时为失败原因
	 */
	public String setMaxTime(String t) {
		String msg=null;
		if (t != null) {
			// Non-numeric text throws NumberFormatException. Only null is reported as a failure
			// result.
			this.maxTime = Integer.parseInt(t);
			return ResultUtil.getSuccessResult().toString();	
		} else {
			msg="时间不正确";
			return ResultUtil.getFailureResult(msg).toString();
		}
	}

	/**
	 * 得到最大录制时间
	 * 
	 * @return 最大录制时间
	 */
	public String getMaxTime() {
		return ResultUtil.getSuccessResult(this.maxTime + "").toString();
	}

	/**
	 * 设置录制文件路径文件将覆盖
	 * 
	 * @param filename
	 *            录制音频文件名
	 */
	public void setPath(String filename) {
		if (filename != null) {
			// The name is resolved against the install root. null leaves the current path
			// unchanged.
			this.path = ResourceManager.getResourcePathFromInstallRoot(filename).toString();
		}
	}

	public void startRecord() {
		if (Build.VERSION.SDK_INT >= 23) {
			XXPermissions.with(context)
					.permission(Manifest.permission.RECORD_AUDIO)
					.permission(Permission.Group.STORAGE)
					.request(new OnPermissionCallback() {
						@Override
						public void onGranted(List<String> permissions, boolean all) {
							if (all) {
								doStartRecord();
							}
						}
						@Override
						public void onDenied(List<String> permissions, boolean never) {
							// never means the user blocked further prompts, so the dialog offers
							// the settings screen instead of asking again.
							if (never) {
								final CommonDialog commonDialog = new CommonDialog(context);
								commonDialog.setMessage("录制音频功能，需要授权获取设备录音和存储权限，如果您拒绝的话，会影响操作录制音频功能正常使用。")
								.setTitle("检测到您还未授权获取录音和设备存储权限")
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
								ToastUtils.show("获取录音和存储权限失败");
							}
						}
					});
		}else {
			doStartRecord();
		}

	}

	
	/**
	 * 开始录制
	 */
	private void doStartRecord() {
		// MediaRecorder requires source, output format and encoder to be set in this order, before
		// the output file and prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setAudioSamplingRate(8000); // 8000=8k采样率。
		recorder.setAudioEncodingBitRate(2);
		
		File destDir = new File(ResourceManager.getResourcePathFormRes("sd://DCIM/RECORD/"));
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		// Path priority: the value from setPath, then the path property, then a default named
		// recored_yyyyMMdd_HHmmss.amr.
		if (this.path == null || "".equals(this.path)) {
			this.path = ResourceManager.getResourcePathFromInstallRoot(getProperty("path"));
		}
		if (this.path == null || "".equals(this.path)) {
			this.path = ResourceManager.getResourcePathFromInstallRoot("sd://DCIM/RECORD/recored_"
					+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
					+ ".amr");
		}
		File file = new File(this.path);
		// mkdirs followed by delete on the file path itself creates the parent directories and
		// leaves no file or directory at the path.
		if (!file.exists()) {
			file.mkdirs();
			file.delete();
		}
		recorder.setOutputFile(this.path);
		// The default 3600 s becomes 3,600,000 ms.
		recorder.setMaxDuration(this.maxTime * 1000);
		try {
			recorder.prepare();
			recorder.start();
			// isRecord is set only after start succeeds. On failure the exception is printed and
			// the flag stays false.
			isRecord = true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	public void stopRecord() {
		recorder.stop();
		// isRecord is cleared before the event fires, so getRecordTime can measure the finished
		// file from the event handler.
		isRecord = false;
		EventManager.callBack(getContext(),getModelId() + "onSuccess",EventManager.getArgs(this.path));
	}
	
	public String isRecord() {
		if (isRecord){
			return ResultUtil.getSuccessResult().toString();
		}else {
			return ResultUtil.getFailureResult("不在录音").toString();
		}
			
	}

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
		MEDIA_NONE, MEDIA_STARTING, MEDIA_RUNNING, MEDIA_PAUSED, MEDIA_STOPPED, MEDIA_LOADING
	};

}
