package emo.simpletext.fill;

/**
 * A picture (texture) fill of text. Style ids 0 to 31 are the built-in textures, which have no
 * picture file; from 32 on imagePath names the picture. Offsets are in points, scales are factors,
 * transparency is in percent.
 */
public class TextureFillInfo implements Cloneable {
	public int styleId;
	public String imagePath;
	public int transparency;
	/** 3 stretches the picture over the area; other modes tile it. */
	public int fillMode;
	public float offsetX;
	public float offsetY;
	public float scaleX = 1;
	public float scaleY = 1;
	public int alignment;
	public int mirror;

	@Override
	public TextureFillInfo clone() {
		try {
			return (TextureFillInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
