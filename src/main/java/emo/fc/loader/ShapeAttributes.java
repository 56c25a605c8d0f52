/*
 * Plain holder of public, mutable fields with no behavior: the three times and level start at -1,
 * the strings start empty, and each of the five vectors starts empty and belongs to its own
 * instance.
 */
package emo.fc.loader;

import emo.doc.model.AttributeSet2;
import emo.simpletext.model.SimpleAttributeSet;

import java.util.Vector;

public class ShapeAttributes {
   public int index;
   public AttributeSet2 drawing;
   public boolean visible;
   public boolean overlay;
   public boolean primary;
   public long startTime = -1L;
   public long endTime = -1L;
   public long duration = -1L;
   public String label = "";
   public int level = -1;
   public Vector<String> keys = new Vector();
   public Vector<SimpleAttributeSet> elements = new Vector();
   public Vector<AttributeSet2> elementList = new Vector();
   public String note = "";
   public Vector<String> noteKeys = new Vector();
   public Vector<AttributeSet2> noteElements = new Vector();
}
