package emo.i.build;

import emo.fc.d.charfmt.DocReadUtility;

/**
 * Default Builder that reports build-all, accepts every part, type 0 and has no pending edit.
 */
public abstract class AbstractBuilder implements Builder {

	
	@Override
	public boolean isBuildAll() {
		return true;
	}

	@Override
	public boolean buildFilePart(int nextind) {
		return true;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void buildDispos() {
	}
	
	@Override
	public DocReadUtility.PendingEdit getDos(){
		return null;
	}

	/** Parts built so far, as reported by getProgress. */
	protected int progress;

	/** Set by cancel; builders check it between parts. */
	protected volatile boolean cancelled;

	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	/** Starts a build: clears the progress and a cancel left from an earlier build. */
	@Override
	public void prepare() {
		progress = 0;
		cancelled = false;
	}

	/** Builders whose type code is the file's format code report it as the file type. */
	@Override
	public int getFileType() {
		return getType();
	}
}
