/*
 * Reports an image's pixel size, picture type, physical DPI, animation and vector support, and
 * file suffixes.
 */
package emo.commonkit.image;

public interface IMetedata {

	public int getHeight();
	
	public int getWidth();
	
	public int getPictureType();
	
	public float getPhysicalHeightDpi();
	
	public float getPhysicalWidthDpi();
	
	public boolean isSupportAnimation();
	
	public boolean isVectorGraph();
	
	public String[] getSuffix();
}
