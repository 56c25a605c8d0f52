/*
 * A DocumentReader whose readDocument returns a new ZipCacheFormat on each call.
 */
package emo.autosave;

public class PlainFactory extends DocumentReader {

	@Override
	public CacheFormat readDocument() {
		return new ZipCacheFormat();
	}
}
