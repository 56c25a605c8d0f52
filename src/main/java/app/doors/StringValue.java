package app.doors;

/**
 * A picture stored by its file path under a sheet's background key (201, 26), as ShapeRecordReader
 * writes it; readers take it as the ImagePictureObject it is.
 */
public class StringValue extends ImagePictureObject {

	public StringValue(String imagePath) {
		super(imagePath);
	}
}
