/*
 * Extends CellRange with a text, a label, a sheet index, a column index and a byte of flags.
 * getBytes serializes them after the superclass bytes: encoded text, encoded label, then a
 * nine-byte trailer. getEffectiveSheetIndex resolves a negative sheet index against the active
 * sheet of the current binder. getFullText joins label and text. The editor methods from
 * SolidObjectEditor do nothing or return false, null or -1, so this object never takes part in
 * editing or painting.
 */
package emo.doors.object;

import android.view.View;
import android.view.ViewGroup;

import com.android.a.a.d.n;
import com.android.a.a.p;

import app.doors.CellRange;
import app.doors.Copyable;
import app.doors.DocumentRegistry;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.editor.control.SolidObjectEditor;

public class NamedDoorsObject extends CellRange
  implements Copyable, SolidObjectEditor
{
  /**
   * -1 means no sheet is set; the no-argument constructor leaves it there.
   */
  private int sheetIndex;
  private int columnIndex;
  private String label = "";

  private String text = "";

  /**
   * Bit 0x1 locked, 0x2 selectable, 0x4 printable, 0x8 fixed; each setter changes only its own
   * bit.
   */
  private byte flags = 0;

  public NamedDoorsObject()
  {
    this.sheetIndex = -1;
    this.columnIndex = -1;
  }

  /**
   * The first two ints are sheet and column; the superclass receives the remaining four in the
   * order 3, 5, 4, 6. The first string becomes the text and the second the label.
   */
  public NamedDoorsObject(int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, String paramString1, String paramString2)
  {
    super(paramInt3, paramInt5, paramInt4, paramInt6);
    this.text = paramString1;
    this.label = paramString2;
    this.sheetIndex = paramInt1;
    this.columnIndex = paramInt2;
  }

  public void beginEdit(ViewGroup paramViewGroup, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, double paramDouble, float paramFloat5)
  {
  }

  public boolean canEdit()
  {
    return false;
  }

  public Object clone()
  {
    return super.clone();
  }

  public void dispose()
  {
  }

  public void fireAttrChange(int paramInt)
  {
  }

  /**
   * Layout: superclass bytes if any, then text, then label, then sheet index at offset 0, column
   * index at 4 and flags at 8 of the trailer. A null text or label writes nothing for that field.
   */
  public byte[] getBytes(DoorsRecord paramDoorsRecord, int paramInt)
  {
    byte[] arrayOfByte = super.getBytes(paramDoorsRecord, paramInt);

    ByteBuf localByteBuf = new ByteBuf();

    if (arrayOfByte != null)
    {
      localByteBuf.writeBytes(arrayOfByte);
    }

    if (this.text != null)
    {
      arrayOfByte = ArrayCodec.encodeString(this.text);

      localByteBuf.writeBytes(arrayOfByte);
    }
    if (this.label != null)
    {
      arrayOfByte = ArrayCodec.encodeString(this.label);

      localByteBuf.writeBytes(arrayOfByte);
    }

    // trailer: sheet index, column index and the flag byte
    arrayOfByte = new byte[9];
    ArrayCodec.writeInt(arrayOfByte, 0, this.sheetIndex);
    ArrayCodec.writeInt(arrayOfByte, 4, this.columnIndex);
    arrayOfByte[8] = this.flags;
    localByteBuf.writeBytes(arrayOfByte);

    return localByteBuf.toByteArray();
  }

  public int getClickMode()
  {
    return -1;
  }

  public int getColumnIndex()
  {
    return this.columnIndex;
  }

  public int getContentType()
  {
    return 9;
  }

  public int getDoorsObjectType()
  {
    return 987136;
  }

  public int getEffectiveSheetIndex()
  {
    int i = this.sheetIndex;

    // a negative index falls back to the current document's sheet
    if (i < 0)
    {
      // Queried on every call, so the result follows whichever sheet is active at that moment.
      i = DocumentRegistry.getCurrentBinder().getActiveSheetIndex();
    }

    return i;
  }

  public View getEditor()
  {
    return null;
  }

  public n getEditorOffset()
  {
    return new n.b(0.0F, 0.0F);
  }

  /**
   * Null if either part is null; otherwise label comes first, e.g. label "Total:" and text "42"
   * give "Total:42".
   */
  public String getFullText()
  {
    if ((this.label == null) || (this.text == null)) {
      return null;
    }

    return this.label + this.text;
  }

  public int getInternalType()
  {
    return 987136;
  }

  public String getLabel()
  {
    return this.label;
  }

  public int getSheetIndex()
  {
    return this.sheetIndex;
  }

  public Object getSolidObject()
  {
    return null;
  }

  public String getText()
  {
    return this.text;
  }

  public boolean hasContent()
  {
    return false;
  }

  public boolean isEditing()
  {
    return false;
  }

  public void paint(p paramGraphics, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, float paramFloat5, int paramInt1, float paramFloat6, float paramFloat7, boolean paramBoolean1, int paramInt2, boolean paramBoolean2)
  {
  }

  public void resetSize(float paramFloat1, float paramFloat2)
  {
  }

  public void resetSize(float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4, double paramDouble)
  {
  }

  public void setColumnIndex(int paramInt)
  {
    this.columnIndex = paramInt;
  }

  public void setFixed(boolean paramBoolean)
  {
    // Setting ORs in 0x8; clearing ANDs with the int mask ~0x8 and casts back to byte. For
    // example, flags 0x0F with setFixed(false) become 0x07.
    this.flags = (byte)(paramBoolean ? this.flags | 0x8 : this.flags & 0xFFFFFFF7);
  }

  public void setLabel(String paramString)
  {
    this.label = paramString;
  }

  public void setLocked(boolean paramBoolean)
  {
    this.flags = (byte)(paramBoolean ? this.flags | 0x1 : this.flags & 0xFFFFFFFE);
  }

  public void setPrintable(boolean paramBoolean)
  {
    this.flags = (byte)(paramBoolean ? this.flags | 0x4 : this.flags & 0xFFFFFFFB);
  }

  public void setSelectable(boolean paramBoolean)
  {
    this.flags = (byte)(paramBoolean ? this.flags | 0x2 : this.flags & 0xFFFFFFFD);
  }

  public void setSheetIndex(int paramInt)
  {
    this.sheetIndex = paramInt;
  }

  public void setSolidObject(Object paramObject)
  {
  }

  public void setText(String paramString)
  {
    this.text = paramString;
  }

  public void stopEdit(ViewGroup paramViewGroup)
  {
  }
}
