package emo.api;

public interface LabelProvider
{
	/**
	 * Returns the secondary label shown with the main label.
	 */
	public String getSecondaryLabel();
	public String getLabel();
}
