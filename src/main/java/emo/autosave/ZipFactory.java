/*
 * A DocumentReader whose readDocument returns a new ZipFileWriter on each call.
 */
package emo.autosave;

public class ZipFactory extends DocumentReader {
	@Override
	public CacheFormat readDocument() {
		return new ZipFileWriter();
	}
}
