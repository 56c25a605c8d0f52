package com.syrirex.sdk;

/**
 * Callbacks for a liveness check; each frame reports the current step and its completion fraction,
 * and the finish callback's return value decides whether the client exits.
 */
public interface AEFaceAliveListener {

	/**
	 * 活体探测每一帧回调
	 * 
	 * @param iStep 当前活体动作
	 * @param percent 当前活体动作的完成度，0.0~1.0
	 * @param pstuData 当前帧的人脸信息
	 */
	public void onAliveFrame(int iStep, double percent, Object pstuData);

	/**
	 * 活体姿态判断 
	 * 
	 * @param result 0.正面姿态  -1.侧脸  -2.低头
	 * @param percent 姿态达到正面的完成度，0.0~1.0
	 * @param pstuData 当前帧的人脸信息
	 */
	public int onAlivePose(int result, double percent, Object pstuData);
	
	/**
	 * 活体探测流程完成回调
	 * 
	 * @param iResult 结果标志，返回0 为通过，其他值为未通过 
	 * @param pstuData 当前帧的人脸信息
	 * @return  0.未通过(客户端不退出) 1.通过（客户端退出） 2.不处理
	 */
	public int onAliveFinish(int iResult, Object pstuData);
	
	
}
