/*
 * Declares grammar-checking calls that are all native, backed by a shared library the static block
 * loads once at class initialization. Most calls take an int session id or problem index.
 */
package emo.commonkit.spell.grammar;

import emo.ebeans.ThemeColors;

public class GramCheck {

	static {
		// A failed load is swallowed, so the error only shows up later as UnsatisfiedLinkError
		// when a native method is first called.
		try {
			// A zero dpiScaleX loads by library name through the library path; any other value
			// loads a fixed absolute path.
			if (ThemeColors.dpiScaleX == 0) {
				System.loadLibrary("wgram");
			} else {
				System.load("/usr/lib/libwgram.so");
			}
		} catch (UnsatisfiedLinkError e) {
		}
		

	}

	public native int loadPatternFile(int sessionId, String filename);

	public native int openSession(String lang, String optionAttrString);

	public native int getProblemCategory(int problemIndex);

	public native int getProblemNumber(int problemIndex);

	public native void setText(int sessionId, String text);

	public native int run(int sessionId);

	public native int getProblemOffset(int index);

	public native int getProblemLength(int index);

	public native int getProblemIndex(int id);

	public native String getProblemReplacement(int problemIndex, int index);

	public native void ignoreProblem(int sessionId, int problemIndex,
			boolean allSessions);

	public native int makeProblemID(int category, int number);

	public native int getProblemId(int index);
}
