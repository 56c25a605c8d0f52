/*
 * Wraps one OPath, so that disposing the area also disposes the path and drops it.
 */
package emo.ofd.oobject;

public class OArea {
	private OPath path;
	public OArea(OPath path){
		this.path=path;
	}
	public void dispose(){
		if(path!=null){
			path.dispose();
		}
		path=null;
	}
	public OPath getPath(){
		return path;
	}
}
