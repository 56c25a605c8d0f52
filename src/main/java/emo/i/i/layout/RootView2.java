package emo.i.i.layout;

/**
 * Size limits and a scale factor for a root that may be fixed-size.
 */
public interface RootView2 {
	public boolean isFixedSize();
	public float getMinWidth();
	public float getMinHeight();
	public float getMaxWidth();
	public void setScaleFactor(double scaleFactor);
}
