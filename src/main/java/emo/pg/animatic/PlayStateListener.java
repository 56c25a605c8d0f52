/*
 * Callbacks for changes of slide index, step and play state.
 */
package emo.pg.animatic;

public interface PlayStateListener {

	public void onSlideChanged(int index);
	
	public void onStepChanged(int step);
	
	public void onPlayStateChanged(int state);
}
