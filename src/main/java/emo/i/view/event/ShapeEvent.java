/*
 * Event about editable objects on a slide state. It holds the source CellState, a level that
 * getType also returns, the affected objects, and an enabled flag that starts as true.
 */
package emo.i.view.event;

import emo.editor.control.EditableObject;

import emo.i.view.CellState;

import java.util.EventObject;

public final class ShapeEvent extends EventObject
{
  private boolean enabled = true;
  private EditableObject[] shapes;
  private int level;
  
  public ShapeEvent(CellState source, int level, EditableObject[] shapes)
  {
    super(source);
    this.level = level;
    this.shapes = shapes;
  }
  
  /**
   * Wraps the single shape in a one-element array and passes it to the array constructor.
   */
  public ShapeEvent(CellState source, int level, EditableObject shape)
  {
    this(source, level, new EditableObject[] { shape });
  }
  
  public int getLevel()
  {
    return this.level;
  }
  
  public void setEnabled(boolean b)
  {
    this.enabled = b;
  }
  
  public EditableObject[] getShapes()
  {
    return this.shapes;
  }

  /** The kind of the event (200 selection, 201 edit, 203 repaint ...), given as its level. */
  public int getType()
  {
    return this.level;
  }
}
