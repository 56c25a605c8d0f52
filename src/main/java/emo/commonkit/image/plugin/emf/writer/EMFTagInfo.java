package emo.commonkit.image.plugin.emf.writer;

/**
 * The values of the next record that EMFTag writes: an int, an int array or an object (a
 * transform, an image, or the string and position of a text), set by EMFGraphics2D and
 * EMFPathConstructor just before EMFTag.write.
 */
public class EMFTagInfo {
	private int intValue;
	private int[] intValues;
	private Object object;

	public void setIntValue(int value) {
		this.intValue = value;
	}

	public int getIntValue() {
		return intValue;
	}

	public void setIntValues(int[] values) {
		this.intValues = values;
	}

	public int[] getIntValues() {
		return intValues;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}
}
