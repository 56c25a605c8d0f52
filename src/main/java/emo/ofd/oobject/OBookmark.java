/*
 * Pairs a bookmark name with its Dest; dispose disposes the destination and clears it, leaving the
 * name in place.
 */
package emo.ofd.oobject;

public class OBookmark {
	private String name;
	private Dest dest;
	public OBookmark(String name,Dest dest){
		this.name=name;
		this.dest=dest;
	}
	public void dispose(){
		name=name;
		if(dest!=null){
			dest.dispose();
			dest=null;
		}
	}
	public Dest getDest(){
		return dest;
	}
	public String getName(){
		return name;
	}
}
