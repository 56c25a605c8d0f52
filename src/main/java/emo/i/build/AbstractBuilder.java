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
	
	
}
