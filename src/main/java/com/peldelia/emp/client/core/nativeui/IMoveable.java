package com.peldelia.emp.client.core.nativeui;

/**
 * move interface
 */
public interface IMoveable {

	/**
	 * move
	 * 
	 * @param toX
	 *            target x position
	 * @param toY
	 *            target y position
	 * @param duration
	 *            lasting of time
	 */
	void moveTo(int toX, int toY, int duration);

	/**
	 * move
	 * 
	 * @param toX
	 *            target x position
	 * @param duration
	 *            lasting of time
	 */
	void moveToX(int toX, int duration);

	/**
	 * move
	 * 
	 * @param toY
	 *            target y position
	 * @param duration
	 *            lasting of time
	 */
	void moveToY(int toY, int duration);

}
