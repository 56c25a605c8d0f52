package emo.simpletext.layout;

/**
 * 页面对齐的信息。
 *
 */
public class JustifyInfo
{
	/**
	 * No constructor sets these, so both arrays start null and amountPerUnit starts at 0.
	 */
	public int[] indices;
	public float amountPerUnit;
	public int[] packed;
}
