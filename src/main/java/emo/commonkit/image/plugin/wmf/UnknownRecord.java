/*
 * Stores the type code, length and optional name of a metafile record that gets no drawing; its
 * paint does nothing.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.q;

public class UnknownRecord extends Record {

	String name;
	int record;
	int len;

	public UnknownRecord(int type, int len) {
		this(null, type, len);
	}

	public UnknownRecord(String name, int type, int len) {
		this.name = name;
		this.record = type;
		this.len = len;
	}

	@Override
	public void paint(q g, DCEnvironment env) {
	}
}
