package emo.simpletext.fill;

/**
 * A gradient fill of text: its kind and angle (degrees), the stops in percent with their colors,
 * the stop values and transparencies (percent) of the colors, and the focus (placement) of the
 * gradient.
 */
public class GradientFillInfo implements Cloneable {
	public byte type;
	public float angle;
	public float[] positions = new float[0];
	public float[] stopValues;
	public com.android.a.a.g[] colors;
	public float[] transparencies;
	public int focus;

	@Override
	public GradientFillInfo clone() {
		try {
			return (GradientFillInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
