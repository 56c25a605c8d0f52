/*
 * Collects shape content for writing. For type 2 it makes an objects list, and unless cbf is set
 * it also opens two temporary file streams for raw records plus lists for shapes, models, keys and
 * indexes. Every instance has a map of byte blobs by index. A reference count lets callers release
 * it in turns, and close resets the streams and clears the collections.
 */
package emo.fc.convert;

import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.fc.para.FileUtil2;
import emo.simpletext.model.TextRangeElement;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import emo.drawing.shape.ShapeHelper;

public class ShapeContentWriter
{

    private HashMap< Integer, byte[] > blobs = new HashMap< Integer, byte[] >();

    public Vector<ShapeHelper> objects;
    public Vector<EditableObject> shapes;
    public ArrayList<TextRangeElement> models;
    public ArrayList<Long> keys ;
    public ArrayList<Integer> indexes;

    private DataStream primaryStream;
    private DataStream secondaryStream;

    private byte type;

    private int refCount;

    public ShapeContentWriter( byte type, boolean cbf )
    {
        init( type, cbf );
    }

    private void init( byte type, boolean cbf )
    {
        this.type = type;

        // Other types leave every stream and list null, so writePrimary and writeSecondary need
        // type 2 without cbf.
        if ( type == 2 )
        {
            if ( !cbf )
            {
                primaryStream = FileUtil2.openStorage( new File( FileUtil2.createTempPathInFcDir( "cbfspaStream.txt" ) ), "rw", false );
                secondaryStream = FileUtil2.openStorage( new File( FileUtil2.createTempPathInFcDir( "cbftxbxsStream.txt" ) ), "rw", false );

                shapes = new Vector<EditableObject>();
                models = new ArrayList<TextRangeElement>();
                keys = new ArrayList<Long>();
                indexes = new ArrayList<Integer>();
            }

            objects = new Vector<ShapeHelper>();
        }
    }

    /**
     * Counts down but never below zero: from 1 it returns 0, and it returns 0 again on every later
     * call.
     */
    public int releaseRef()
    {
        if ( refCount > 0 )
        {
            refCount--;
        }

        return refCount;
    }

    public void setRefCount( int refCount )
    {
        this.refCount = refCount;
    }

    public void putBlob( int index, byte[] blob )
    {
        blobs.put( index, blob );
    }

    public void writePrimary( byte[] record )
    {
        primaryStream.writeBytes( record );
    }
    
    public DataStream getPrimaryStream() {
    	// When readVersion reports 0, callers get null instead of the stream, so they must check
    	// for it.
    	int count = primaryStream.readVersion();
    	return count != 0 ? primaryStream : null;
    }

    public void writeSecondary( byte[] record )
    {
        secondaryStream.writeBytes( record );
    }

    public byte[] getBlob( int index )
    {
        return blobs.get( index );
    }

    public void close()
    {
        // The streams are reset but kept; blobs and the lists are cleared and nulled, while
        // objects is left as it is.
        if ( primaryStream != null )
            primaryStream.reset();
        if ( secondaryStream != null )
            secondaryStream.reset();
        if ( blobs != null )
        {
            blobs.clear();
            blobs = null;
        }
        if ( shapes != null )
        {
            shapes.clear();
            shapes = null;
        }
        if ( models != null )
        {
            models.clear();
            models = null;
        }
        if ( keys != null )
        {
            keys.clear();
            keys = null;
        }
        if ( indexes != null )
        {
            indexes.clear();
            indexes = null;
        }
    }

}
