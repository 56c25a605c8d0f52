package app.doors;

/**
 * The picture that a sheet keeps under its background key (201, 26), made from the path the sheet
 * was given; readers take it as the ImagePictureObject it is.
 */
public class Header extends ImagePictureObject {

	public Header(String path) {
		super(path);
	}
}
