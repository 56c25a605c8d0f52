package com.syrirex.android.util.recog;

import android.graphics.Bitmap;

public class QualityAssessmentUtil 
{
	static
	{
		// The native methods below are bound when this class is first initialized, so a missing
		// library fails at class load, before any call.
		System.loadLibrary("QualityAssessment");
	}
	
	
	
	/**** 软件版本号 ****/
	private static final String VERSION = "FCQA0V00120160715";
	/**** 单例模式模板 ****/
	protected static QualityAssessmentUtil m_Instance = null;
	
	
	
	/**
	 * 获取实例，只能用静态形式获取该实例
	 */
	public static QualityAssessmentUtil getInstance()
	{
		// Lazy creation with no locking: two threads arriving together while it is null can each
		// construct an instance, and the last write wins.
		if(m_Instance == null)
		{
			// Construction holds no native state; native parameters exist only between
			// _InitImageQAParams and _DestroyImageQAParams.
			m_Instance = new QualityAssessmentUtil();
		}
		
		return m_Instance;
	}
	
	
	
	/**
	 * 获取版本信息
	 * @return 返回版本信息
	 */
	public String getVersion()
	{
		// The value is fixed at compile time and does not query the native library.
		return VERSION;
	}

	

	/**
	 * 初始化图像质量评估参数，因为是单例模式，所以仅在程序启动时调用一次该函数
	 * @param enableLiveness 是否开启用户活体检测
	 * @return 返回结果代码，0-成功，-1-错误
	 */
	public native long _InitImageQAParams(boolean faceQaLevel, boolean enableLiveness);

	/**
	 * 检测图像质量，分别为光照、模糊和噪声，该函数建议在获取摄像机帧数据或者原像素数据后调用
	 * @param rawData 上下左右各裁切10%后给入的JPG格式帧数据或RGB格式数据，must be <= 4M Bytes
	 * @return 返回结果代码，0-无错误，-1-错误，-2-参数为空
	 */
	public native long _ImageQAProcessBeforeDet(byte[] rawData, int rawWidth, int rawHeight, int[] inputParams, int qaOption);
	
	/**
	 * 检测图像质量，分别为光照、模糊和噪声，该函数建议在获取摄像机帧数据或者原像素数据后调用
	 * @param bmp 待检测的图像
	 * @return 返回结果代码，0-无错误，-1-错误，-2-参数为空
	 */
	public native long _ImageQAProcessBeforeDet(Bitmap bmp, int[] inputParams, int qaOption);

	/**
	 * 释放图像质量评估参数，因为是单例模式，所以仅在APP销毁时调用一次该函数
	 * @return 返回结果代码，0-成功，-1-失败
	 */
	public native long _DestroyImageQAParams();



	/**
	 * 判断是否为真人，该函数建议在人脸检测完毕后调用
	 * @param rawData 灰度图或RGB格式数据，must be <= 4M Bytes
	 * @param face_rect 人脸位置
	 * @param qaResult 判断条件，0-系统繁忙，1-闭眼，2-低头，3-摇头，4-扬头，5-动作模糊，6-动作通过，falseScore为比对值，liveScore为活体值，方便调试更改对应阈值和策略
	 * @return 返回结果详情，如下所示：
	 * [code] 返回结果代码，0-无错误，-1-错误，-2-参数为空，-3-[face_rect]坐标越界
	 * [qa_result[0] 人脸图像质量判定结果
	 * [qa_result[1] 眼睛图像质量判定结果
	 * [qa_result[2] 是否闭眼
	 * [qa_result[3] 是否模糊
	 */
	public native long _ImageQAProcessAfterDet(byte rawData[], int srcWidth, int srcHeight, int face_rect[], int qaResult[], float falseScore[], boolean qaLevel, boolean qaDetect, boolean qaLinkage);
	
	
}
