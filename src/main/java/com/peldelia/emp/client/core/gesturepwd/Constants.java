/*
 * Holds integer codes for a point's normal, selected and wrong states, plus two mutable static
 * fields.
 */
package com.peldelia.emp.client.core.gesturepwd;

public class Constants {
	public static boolean flag = false;

	public static final int POINT_STATE_NORMAL = 0;

	public static final int POINT_STATE_SELECTED = 1;

	public static final int POINT_STATE_WRONG = 2;

	public static int i = 0;
}
