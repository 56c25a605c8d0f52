/*
 * Rates the face in a camera frame through the QualityAssessmentUtil singleton, reached via one
 * lazily created shared instance. AEYE_FaceQuality_Init sets up the assessment parameters.
 * AEYE_FaceQuality passes the face box in and reads brightness and size flags back, mapping them
 * to one QUALITY_ code. AEYE_FaceQuality_Destory releases the library.
 */
package com.syrirex.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;

import com.syrirex.android.util.recog.QualityAssessmentUtil;

public class AEFaceQuality {
	
	public static final int QUALITY_UNKNOW = -1;
	public static final int QUALITY_OK = 0;
	public static final int QUALITY_UNEVEN = 1;
	public static final int QUALITY_DARK = 2;
	public static final int QUALITY_BRIGHT = 3;
	public static final int QUALITY_NEAR = 4;
	public static final int QUALITY_FAR = 5;

	private static AEFaceQuality mInstance;

	public static AEFaceQuality getInstance(){
		if (mInstance == null){
			mInstance = new AEFaceQuality();
		}
		return mInstance;
	}

	/**
	 * 获得人脸服务SDK版本号
	 *
	 * @return 版本号
	 */
	public String AEYE_FaceQuality_GetVersion() {
		return QualityAssessmentUtil.getInstance().getVersion();
	}

	/**
	 * 初始化识别服务
	 *
	 * @param ctx
	 *            上下文
	 * @return 服务初始化错误码
	 */
	public long AEYE_FaceQuality_Init(Context ctx, Bundle bundle) {
		long nRes = QualityAssessmentUtil.getInstance()._InitImageQAParams(false, true);
		Log.d("AEYE", "AEFaceQuality AEYE_FaceQuality_Init " + nRes);

		if(nRes != 0) {
			// Any nonzero library code becomes 11001, so callers lose the specific failure value.
			return 11001L;
		}

		return 0;
	}

	/**
	 * 人脸质量评估
	 *
	 * @param faceData
	 * @param nSizeX
	 * @param nSizeY
	 *            图片宽高
	 * @param faceRect
	 * @return 人脸质量评估结果
	 */
	public int AEYE_FaceQuality(byte[] faceData, int nSizeX, int nSizeY,
							Rect faceRect) {

		int bBrightResult, bFaceResult, detSize = 30;
		float[] ResultThread = new float[8];

		// slot 0: brightness result, slot 2: face size result
		int[] resultFlags = new int[8];
		// Preset to -1 so that a slot the library leaves untouched matches no branch and the
		// result falls through to QUALITY_UNKNOW.
		resultFlags[0] = -1;
		resultFlags[2] = -1;

		int faceRegion[] = new int[6];

		// Slot order is left, right, top, bottom, unlike Rect's left, top, right, bottom; the last
		// two slots reuse detSize 30 as eye width and height.
		faceRegion[0] = faceRect.left;//bounding box
		faceRegion[1] = faceRect.right;
		faceRegion[2] = faceRect.top;
		faceRegion[3] = faceRect.bottom;
		faceRegion[4] = detSize; //eye width
		faceRegion[5] = detSize; //eye hight

		QualityAssessmentUtil.getInstance()._ImageQAProcessAfterDet(faceData,
				nSizeX, nSizeY, resultFlags, faceRegion, ResultThread, true, true, true);
		bBrightResult = resultFlags[0];
		bFaceResult = resultFlags[2];

		// Brightness wins over size: flags 2 and 1 give QUALITY_DARK, not QUALITY_NEAR.
		if((bBrightResult == 0) && (bFaceResult == 0))
		{
			return QUALITY_OK;
		}
		else if(bBrightResult == 1)
		{
			return QUALITY_UNEVEN;
		}
		else if(bBrightResult == 2)
		{
			return QUALITY_DARK;
		}
		else if(bBrightResult == 3)
		{
			return QUALITY_BRIGHT;
		}
		else if(bFaceResult == 1)
		{
			return QUALITY_NEAR;
		}
		else if(bFaceResult == 2)
		{
			return QUALITY_FAR;
		}

		return QUALITY_UNKNOW;
	}
	
	/**
	 * 释放评估库
	 * 
	 * @return 返回销毁状态
	 */
	public int AEYE_FaceQuality_Destory() {
		// The library's long status is narrowed to int by the cast.
		return (int) QualityAssessmentUtil.getInstance()._DestroyImageQAParams();
		
	}
	
}
