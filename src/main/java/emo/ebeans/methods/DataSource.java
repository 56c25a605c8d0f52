package emo.ebeans.methods;

/**
 * Provides binary data together with an associated object.
 */
public interface DataSource {
	/**
	 * Get the byte data.
	 */
	public byte []getBytes();

	/**
	 * Object handed back alongside the bytes.
	 */
	public Object getTag();
}
