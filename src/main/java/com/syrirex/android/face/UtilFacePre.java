/*
 * Declares native face-processing calls from the "FacePre_jni" library that share a long handle:
 * FacePreCreate returns it, and the other three calls take it to load a model and config file,
 * transform an int image of width w by height h into caller-supplied float arrays, and release it.
 * getInstance hands out a single lazily created instance.
 */
package com.syrirex.android.face;

public class UtilFacePre {
	static {
		// Runs once when the class is initialized, so the native methods are bound before any
		// instance exists.
		System.loadLibrary("FacePre_jni");
	}

	/* JNI function */
	public native long FacePreCreate();

	public native void FacePreUnserialize(long hCoreLetl, String pModelFile, String pConfigFile);

	public native void FacePreDestroy(long hCoreLetl);

	public native float FacePreTransform(long hCoreLetl, int[] image, int w, int h,
			Object FaceRect, float[] afVectorLandmark, 
			float[] plane_param, float[] afVectorQuality,
			float[] confidence, float[] confidence2,
			float[] confidence3,
			float[] confidence4);
			
	
	
	private static UtilFacePre mInstanse = null;
	
	private final static String VERSION = "FCAL0V22020160913";
	
	private long hFaceRec = 0;
	private boolean inited = false;
	private float[] mLandmark = new float[166];
	private float[] axis = new float[3];
	private float[] quality = new float[2];
	

	/**
	 * Returns the shared instance, creating it on first use.
	 */
	public static UtilFacePre getInstance() {
		if (mInstanse == null) {
			// Created only while no instance exists, so later calls return this same object.
			mInstanse = new UtilFacePre();
		}
		return mInstanse;
	}

	/**
	 * Returns the algorithm version string.
	 */
	public String getVersion() {
		return VERSION;
	}
}
