/*
 * Runs a face recognition session from AEFacePack and returns its outcome to the activity that
 * started it. onCreate parses the "params" intent extra as JSON, and startRecog turns its optional
 * keys into a Bundle of integer settings, registers this activity as the listener and begins
 * recognition. The session ends either in onFinish, which passes the result code and message back
 * through setResult, or in onKeyDown on Back, which returns -9 with an empty "faceResult".
 */
package com.peldelia.emp.client.core.nativeAbility.faceRecognition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.syrirex.face.AEFaceInterface;
import com.syrirex.face.AEFacePack;
import com.alibaba.fastjson.JSONObject;

public class openFaceRecognitionActivity extends Activity implements
		AEFaceInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must hold a JSON object, because startRecog reads it without a null check.
		JSONObject jsonObject = (JSONObject) JSONObject.parse(getIntent()
				.getStringExtra("params"));
		startRecog(jsonObject);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v("stop", "stop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void startRecog(JSONObject jsonObject) {
		// If the environment check against 200 * 1024 * 1024 (209,715,200) fails, startRecog
		// returns before any listener is set, so no result is set and the activity stays open.
		if (!AEFacePack.getInstance().AEYE_EnvCheck(openFaceRecognitionActivity.this, 200 * 1024 * 1024))
			return;
		AEFacePack.getInstance().AEYE_Init(openFaceRecognitionActivity.this);
		// Bundle中存放的key均为字符串
		Bundle bundle = new Bundle();
		// 单个活体动作时间(单位：毫秒)
		if(jsonObject.getString("single_alive_motion_time")!=null&&!jsonObject.getString("single_alive_motion_time").equals("")){
			// Each optional key is copied only when it is present and non-empty; a non-numeric
			// value makes Integer.valueOf throw NumberFormatException outside the try, and the
			// exception leaves onCreate.
			bundle.putInt("SingleAliveMotionTime", Integer.valueOf(jsonObject.getString("single_alive_motion_time")));
		}
		// 活体开关
		if(jsonObject.getString("alive_switch")!=null&&!jsonObject.getString("alive_switch").equals("")){
			bundle.putInt("AliveSwitch", Integer.valueOf(jsonObject.getString("alive_switch")));
		}
		// 语音开关
		if(jsonObject.getString("voice_switch")!=null&&!jsonObject.getString("voice_switch").equals("")){
			bundle.putInt("VoiceSwitch", Integer.valueOf(jsonObject.getString("voice_switch")));
		}
		// 质量开关
		bundle.putInt("QualitySwitch", 1);
		// 活体动作数量
		if(jsonObject.getString("alive_motion_num")!=null&&!jsonObject.getString("alive_motion_num").equals("")){
			bundle.putInt("AliveMotionNum", Integer.valueOf(jsonObject.getString("alive_motion_num")));
		}
		// 活体难度等级
		if(jsonObject.getString("alive_level")!=null&&!jsonObject.getString("alive_level").equals("")){
			bundle.putInt("AliveLevel", Integer.valueOf(jsonObject.getString("alive_level")));
		}
		// 活体首个动作
		bundle.putInt("AliveFirstMotion", 0);
		// 连续动作数量
		bundle.putInt("ContinueSuccessDetectNum", 3);
		// 是否显示动作介绍
		bundle.putInt("ShowIntroduce", 0);
		bundle.putInt("StrictMode", 1);
		// 摄像头采集界面的背景颜色
		if(jsonObject.getString("use_white_background")!=null&&!jsonObject.getString("use_white_background").equals("")){
			bundle.putInt("WhiteBackgroud", Integer.valueOf(jsonObject.getString("use_white_background")));
		}
		bundle.putInt("FaceStartTimer", 1);
		bundle.putInt("SimpleAnim", 1);
		bundle.putInt("ShowPrepare", 0);
		bundle.putInt("ShowBackButton", 1);		
		//顶部标题名称
		bundle.putString("toptitle", "");		
		
		try {
			//使用上面的Bundle设置参数
			AEFacePack.getInstance().AEYE_SetListener(openFaceRecognitionActivity.this);
			AEFacePack.getInstance().AEYE_SetParameter(bundle);
			AEFacePack.getInstance().AEYE_BeginRecog(openFaceRecognitionActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(int code, String msg) {
	}

	@Override
	public void onProcess(int progress, String processing_frame_path) {
	}

	@Override
	public void onPrompt(int prompt_code, String prompt_msg) {
	}

	@Override
	public void onFinish(int result_code, String result_msg) {
		Intent mIntent = getIntent();
		// result_code becomes the activity result code unchanged, and result_msg travels in the
		// "faceResult" extra of the starting intent.
		mIntent.putExtra("faceResult", result_msg);
		// 设置结果，并进行传送
		this.setResult(result_code, mIntent);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent mIntent = getIntent();
			mIntent.putExtra("faceResult", "");
			// 设置结果，并进行传送
			this.setResult(-9, mIntent);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
