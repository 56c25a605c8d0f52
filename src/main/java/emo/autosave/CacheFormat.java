/*
 * Contract for turning data into bytes, saving it to a file, and checking whether data has this
 * format.
 */
package emo.autosave;

import java.io.File;
import java.io.IOException;

public interface CacheFormat {

	public byte[] toBytes(Object paramObject);

	public boolean save(Object paramObject, File paramFile);

	public boolean isValid(Object data) throws IOException;
}
