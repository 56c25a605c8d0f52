/*
 * Rectangle given by its x, y, width and height, with a point test.
 */
package emo.i.i.layout;

/**
 * 矩形区域即 (x1,y1,w,h)
 *
 */
public interface BoundsProvider {

	boolean contains(float x, float y);
	float getHeight();
	float getWidth();
	float getX();
	float getY();

}
