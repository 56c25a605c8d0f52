package emo.api;

public interface LabelProvider
{
	/**
	 * Returns the secondary label shown with the main label.
	 */
	public String getSecondaryLabel();
	public String getLabel();

	/** The name of the file the object comes from (a picture's source). */
	default String getSource() {
		return getSecondaryLabel();
	}

	/** The path of the file the object is read from. */
	default String getPath() {
		return getLabel();
	}

	default String getFileName() {
		return getSource();
	}

	default String getFilePath() {
		return getPath();
	}

	/** The path a linked object points at, as stored (see getFilePath). */
	default String getLinkPath() {
		return getFilePath();
	}

	/** The path of the picture file, resolved (see getPath). */
	default String getPicturePath() {
		return getPath();
	}
}
