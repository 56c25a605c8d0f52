package emo.i.build;

import java.io.File;
import java.io.IOException;

/**
 * Storage target with open, save, flush, release and byte export steps.
 */
public abstract interface BuildStore {
	public abstract void open();

	/**
	 * Reports success as a boolean; I/O failure comes as an exception.
	 */
	public abstract boolean save(Object st, File targetFile, String zipEntryName) throws IOException;

	/** Writers that keep no pending state have nothing to flush. */
	public default void flush() {
	}

	public abstract void release();

	public abstract byte[] toBytes();

	/** Drops the data held for writing; the store is not used afterwards. */
	public abstract void dispose();

	/** Releases the store's resources and drops its data; it is not used afterwards. */
	public default void close() throws IOException {
		release();
		dispose();
	}
}
