package emo.commonkit.border;

/**
 * 可循环利用对象的接口。
 */
public interface Recyclable {
	
	/**
	 * Releases what this object holds so it can be reused; implementations decide what is cleared.
	 */
	void recycle();

	/** Hands the object back for reuse (see recycle). */
	default void release() {
		recycle();
	}
}
