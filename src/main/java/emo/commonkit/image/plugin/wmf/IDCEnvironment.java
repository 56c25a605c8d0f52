package emo.commonkit.image.plugin.wmf;

import com.android.graphics.awt.ColorValue;
import com.android.graphics.awt.Point2;
import com.android.graphics.awt.Rect2;

public interface IDCEnvironment
{

	int adjustX(int x);

    double adjustX_(int x);

	int adjustY(int y);

    double adjustY_(int y);

	ColorValue changeColor(ColorValue in_wmfColor);

	ColorValue getBKColor( );

	int getBKMode( );

	ColorValue[] getChangeColor();

	BasicBrush getCurrentBrush( );

	Point2 getCurrentPos( );

	int getTextAlign( );

	ColorValue getTextColor( );

	Rect2 getViewport();

	Rect2 getWindow();

	void moveTo(int x, int y);

	void setChangeColor(ColorValue[] changeColor);

	void setCurrentFont(BasicFont f);

	void setCurrentPen(BasicPen pen);
}
