/*
 * Writes presentation slides into a record stream: writeHeader emits the document's nested header
 * records and writeSheet a slide's, each time filling in two length fields once the content is
 * written. Before a slide's shapes go to the reused StreamWriter, the slide's animation entries
 * are gathered into the DocumentWriter's shapeMap together with their segment index. Slide
 * positions and the document end offset are kept here for callers to register and read back.
 */
package emo.fc.convert;

import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.fc.d.writer.DocumentWriter;
import emo.pg.model.group.GroupEditor;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.shape.TextAnimation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class PresentationWriter {
	
	private SoundExContext context;
	
	/**
	 * Created by the first writeSheet and reset for each later slide rather than rebuilt.
	 */
	private StreamWriter streamWriter;
	
	private DocumentWriter context2;

	/** The position of each slide's record in the record stream, by slide. */
	private HashMap<ShapeGroup2, Integer> slideOffsets = new HashMap<ShapeGroup2, Integer>();

	/** The position of the document record's end in the main stream. */
	private int documentOffset;
	
	public PresentationWriter( SoundExContext context , DocumentWriter context2 ) {
		this.context = context;
		this.context2 = context2;
	}
	
	public void writeHeader( DataStream output ) throws IOException {
		// The length fields can only be known after the content is written, so the size is
		// measured from the stream position before and after.
		int start = output.available();

		ShapeUtil.writeRecord( 1035, 15, 0, output );
		ShapeUtil.writeRecord( 61440 , 15, 0, output );
		DrawingState stream = new DrawingState( output , context );
		stream.write( (byte) 3 );

		// The outer header's length field sits 4 bytes in and excludes its own 8 bytes; the nested
		// header starts 8 bytes later, with its field at 12. With 100 bytes written, 92 and 84 are
		// stored.
		int length =  output.available() - start;
		output.writeShortAt( start + 4 , length - 8 );
		output.writeShortAt( start + 12 , length - 16 );
	}
	
	/** Remembers where the record of the slide starts its drawing in the record stream. */
	public void register( ShapeGroup2 group , int position ) {
		slideOffsets.put( group , Integer.valueOf( position ) );
	}

	/** The position registered for the slide, or -1 when it has none. */
	public int getOffset( ShapeGroup2 group ) {
		Integer offset = slideOffsets.get( group );
		return offset != null ? offset.intValue() : -1;
	}

	public void setDocumentOffset( int offset ) {
		documentOffset = offset;
	}

	public int getDocumentOffset() {
		return documentOffset;
	}

	// 为动画重新赋值偏移量
	private void assignShapeIndexes( ShapeGroup2 group ) {
		// Rebuilds the animation lookup for one slide; checksum and shapeMap are reset first, so
		// entries from a previous slide never carry over.
		GroupEditor groupEditor = group.getObjectCache();
		if ( groupEditor != null ) {
			context2.checksum = 0;
			context2.shapeMap = new HashMap<Integer, TextAnimation>(  );

			ShapeGroup subGroup = groupEditor.getOrCreateGroup();
			if ( subGroup != null ) {
				Vector<Integer> vector = subGroup.getSegmentStarts();
				// Each pair of adjacent segment starts bounds segment i, from start i up to start
				// i+1, and the last start only closes the final segment. Starts {0, 3, 5} give
				// segment 0 with shapes 0-2 and segment 1 with shapes 3-4.
				for ( int i = 0 , size = vector.size(); i < size - 1; i++ ) {
					for ( int j = vector.get( i ), size2 = vector.get( i + 1 ); j < size2; j++ ) {
						TextAnimation textAnimation = subGroup.getShape( j );
						int pos = subGroup.positionAt( j );
						// Only effect types 0 and 4 are kept, and the first shape found for a
						// position wins, taking its segment index as start offset.
						if ( textAnimation != null && ( textAnimation.getEffectType() == 0 || textAnimation.getEffectType() == 4 )
								&& !( context2.shapeMap.containsKey( pos ) ) ) {
							textAnimation.setStartOffset( i );
							context2.shapeMap.put( pos , textAnimation );
						}
					}
				}
			}
			
			int[][] array = groupEditor.getIdTable();
			if ( array != null ) {
				for ( int i = 0 , length = array.length; i < length; i++ ) {
					// The last entry of every row is left out. Only effect type 4 is added, keyed
					// by node id, and a key already taken in the segment pass or an earlier row is
					// not overwritten.
					for ( int j = 0 , length_ = array[i].length - 1; j < length_; j++ ) {
						TextAnimation textAnimation = groupEditor.getShapeAt( i , j );
						if ( textAnimation != null && textAnimation.getEffectType() == 4 ) {
							int charColorId = textAnimation.getNodeId();
							if ( !( context2.shapeMap.containsKey( charColorId ) ) ) {
								textAnimation.setStartOffset( i );
								context2.shapeMap.put( charColorId , textAnimation );
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 把幻灯片写入流
	 * 
	 * @param stream
	 * @param shapeGroup2
	 * @throws IOException
	 */
	public void writeSheet( ShapeGroup2 shapeGroup2 , DataStream stream ) throws IOException {
		if ( shapeGroup2 == null ) {
			return;
		}
		EditableObject[] objects = null;
		EditableObject[] shapes = shapeGroup2.getPage();
		if ( shapes != null ) {
			assignShapeIndexes( shapeGroup2 );
			ArrayList<EditableObject> itemList = new ArrayList<EditableObject>();
			for ( int i = 0, length = shapes.length; i < length; i++ ) {
				// Objects with a tag are left out; if none remain, objects stays null and is still
				// passed to the writer.
				if ( shapes[i].getTag() == null ) {
					itemList.add( shapes[i] );
				}
			}
			if ( itemList.size() > 0 ) {
				objects = new EditableObject[itemList.size()];
				itemList.toArray( objects );
			}
		}
		
		// Cleared before every slide, so no mapping from the previous slide remains.
		context.clearIntMapping();
		int start = stream.available();
		
		ShapeUtil.writeRecord( 1036, 15, 0, stream );
		ShapeUtil.writeRecord( 61442, 15,
				0, stream );
	    if ( streamWriter == null )
	    {
	        streamWriter = new StreamWriter( (byte) 3, context );
	    }
	    else
	    {
	        streamWriter.reset();
	        streamWriter.setState( (byte) 3, context );
	    }
		streamWriter.setDocument( shapeGroup2, context2 );
		streamWriter.write( objects, true , stream );
		
		// Same length fill as writeHeader: once start moves past the outer 8-byte header, start +
		// 4 is the nested header's length field.
		int length = stream.available() - start;
		stream.writeShortAt( start + 4 , length - 8 );
		start += 8;
		stream.writeShortAt( start + 4, length - 16 );
	}
}
