package emo.fc.export;

import app.doors.IntHashtable2;
import emo.simpletext.segment.TextSegment;

import java.util.Vector;

/**
 * Plain mutable holder of per-document export state; no field is initialised.
 */
public class DocumentState {

	public int index;

	public int level;
	
	public int count;
	
	public long startTime;
	
	public long endTime;
	
	public boolean readOnly;
	
	public boolean modified;
	
	public Vector<NodeInfo> nodes;
	
	public Vector<TextSegment> styles;
	
	public emo.fc.html.DocumentState layout;

	public IntHashtable2 sheet;
	
	public String title;
	
	public String author;

	public int version;

	// the importer's block index and current style table, saved with the rest of the push
	public int blockIndex;

	public IntHashtable2 currentStyle;

}
