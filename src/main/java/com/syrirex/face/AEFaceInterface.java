/*
 * Callback contract reporting start, progress, finish and prompt events, each as an integer code
 * with a string payload.
 */
package com.syrirex.face;

public interface AEFaceInterface
{
	void onStart(int errorCode, String message);		//ERROR_FACE_START
	
	void onProcess(int errorCode, String xy);			//ERROR_FACE_PROCESS
	
	void onFinish(int errorCode, String faceByte);		//ERROR_FACE_FINISH
	
	void onPrompt(int errorCode, String message);		//errorCode为负数时，直接显示message错误
}
