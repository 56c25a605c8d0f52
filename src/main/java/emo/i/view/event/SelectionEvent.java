/*
 * Selection-change event: the constructor stores the source and an index, and setters then add
 * selected indexes, an ActionMode2, slide states and a level.
 */
package emo.i.view.event;

import emo.i.view.ActionMode2;
import emo.i.view.CellState;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public final class SelectionEvent extends EventObject
{
  private int[] indexes;
  private ActionMode2 mode;
  private List<CellState> shapes;
  private int index;
  private int level;
  
  public SelectionEvent(Object s, int index)
  {
    super(s);
    this.index = index;
  }
  
  
  
  public int getIndex()
  {
    return this.index;
  }
  
  /**
   * Replaces indexes with a one-element array holding i; the index field set by the constructor
   * stays as it was.
   */
  public void setIndex(int i)
  {
    this.indexes = new int[1];
    this.indexes[0] = i;
  }
  
  public void setMode(ActionMode2 mode)
  {
    this.mode = mode;
  }
  
  public void setShapes(List<CellState> shapes)
  {
    this.shapes = shapes;
  }
  
  public void setIndexes(int[] is)
  {
    this.indexes = is;
  }
  
  /**
   * Leaves shapes as they are for a null or empty array; otherwise it copies the elements into a
   * new list.
   */
  public void setShapeArray(CellState[] shapes)
  {
    if ((shapes == null) || (shapes.length == 0)) {
		return;
	}
    this.shapes = new ArrayList(shapes.length);
    for (CellState shape : shapes) {
		this.shapes.add(shape);
	}
  }
  
  public void setLevel(int level)
  {
    this.level = level;
  }
  
  public int[] getIndexes()
  {
    return this.indexes;
  }
  
  /**
   * Returns -1 while indexes is null, otherwise the first element; for example, it returns 4 for
   * {4, 7}.
   */
  public int getFirstIndex()
  {
    if (this.indexes != null) {
		return this.indexes[0];
	}
    return -1;
  }
  
  public ActionMode2 getMode()
  {
    return this.mode;
  }
  
}
