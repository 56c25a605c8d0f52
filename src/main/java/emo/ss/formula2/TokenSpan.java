/*
 * Holds a token's kind, start, length, end and flags in public mutable fields that the constructor
 * sets and plain getters read; nothing ties end to start plus length.
 */
package emo.ss.formula2;

public class TokenSpan {

	public int kind;
	public int start;
	public int length;
	public int end;
	public int flags;

	public TokenSpan(int kind, int start, int length, int end, int flags) {
		this.kind = kind;
		this.start = start;
		this.length = length;
		this.end = end;
		this.flags = flags;
	}

	public int getKind() {
		return this.kind;
	}

	public int getLength() {
		return this.length;
	}

	public int getStart() {
		return this.start;
	}

	public int getEnd() {
		return this.end;
	}

	public int getFlags() {
		return this.flags;
	}

}
