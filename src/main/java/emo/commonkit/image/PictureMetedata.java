/*
 * Holds picture metadata behind the IMetedata interface; values are set only by the constructors
 * and read only through getters.
 */
package emo.commonkit.image;

public class PictureMetedata implements IMetedata {
	private int width;
	private int height;
	private int pictureType;
	private String[] suffix;
	private boolean isVectorGraph;
	private boolean isSupportAnimation;
	/** 物理意义上的横向的DPI */
	private float physicalWidthDpi;
	/** 物理意义上的纵向的DPI */
	private float physicalHeightDpi;

	public PictureMetedata() {
		// The no-argument form marks size and DPI as -1 for unknown, leaving pictureType 0, suffix
		// null and both flags false.
		width = -1;
		height = -1;
		physicalWidthDpi = -1;
		physicalHeightDpi = -1;
	}

	public PictureMetedata(int pictureType, int width, int height,
			String[] suffix, boolean isVectorGraph, boolean isSupportAnimation) {
		// Passes -1.0f for both DPIs, the same unknown marker the no-argument constructor uses.
		this(pictureType, width, height, suffix, isVectorGraph,
				isSupportAnimation, -1.0f, -1.0f);
	}

	public PictureMetedata(int pictureType, int width, int height,
			String[] suffix, boolean isVectorGraph, boolean isSupportAnimation,
			float physicalWidthDpi, float physicalHeightDpi) {
		this.pictureType = pictureType;
		this.width = width;
		this.height = height;
		// The array is stored as given and getSuffix returns that same array, so changes made
		// through either side are shared.
		this.suffix = suffix;
		this.isVectorGraph = isVectorGraph;
		this.isSupportAnimation = isSupportAnimation;
		this.physicalWidthDpi = physicalWidthDpi;
		this.physicalHeightDpi = physicalHeightDpi;
	}

	public int getHeight() {
		return height;
	}

	public float getPhysicalHeightDpi() {
		return physicalHeightDpi;
	}

	public float getPhysicalWidthDpi() {
		return physicalWidthDpi;
	}

	public int getPictureType() {
		return pictureType;
	}

	public String[] getSuffix() {
		return suffix;
	}

	public int getWidth() {
		return width;
	}

	public boolean isSupportAnimation() {
		return isSupportAnimation;
	}

	public boolean isVectorGraph() {
		return isVectorGraph;
	}
}
