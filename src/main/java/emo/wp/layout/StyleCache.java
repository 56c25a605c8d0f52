/*
 * Wraps a ChunkedList built with 500; clear empties it, then drops the reference.
 */
package emo.wp.layout;

import emo.wp.chunklist.ChunkedList;

public class StyleCache{
	private ChunkedList styleCache = new ChunkedList(500);
	
	public void clear(){
		styleCache.clear();
		styleCache = null;
	}
}
