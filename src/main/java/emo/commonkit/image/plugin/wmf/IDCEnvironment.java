/*
 * View of the environment that GdiObject.selectObject receives. It covers coordinate mapping in
 * int and double, color remapping, background and text settings, window and viewport, the current
 * position, and setters that let a selected font or pen make itself current. DCEnvironment
 * implements it.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.g;
import com.android.a.a.ac;
import com.android.a.a.ae;

public interface IDCEnvironment
{

	int adjustX(int x);

    double adjustX_(int x);

	int adjustY(int y);

    double adjustY_(int y);

	com.android.a.a.g changeColor(com.android.a.a.g in_wmfColor);

	com.android.a.a.g getBKColor( );

	int getBKMode( );

	com.android.a.a.g[] getChangeColor();

	BasicBrush getCurrentBrush( );

	com.android.a.a.ac getCurrentPos( );

	int getTextAlign( );

	com.android.a.a.g getTextColor( );

	/**
	 * GdiPen reads the extents from here and from getWindow to scale its stroke width.
	 */
	com.android.a.a.ae getViewport();

	com.android.a.a.ae getWindow();

	void moveTo(int x, int y);

	void setChangeColor(com.android.a.a.g[] changeColor);

	void setCurrentFont(BasicFont f);

	void setCurrentPen(BasicPen pen);
}
