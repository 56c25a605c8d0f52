/*
 * Holds one frame's formatting state: on/off flags, an index, a size, a mode byte and an owning
 * AttributeTable, set through setters and read through a few getters. Its one derived value comes
 * from buildLayout, which passes the owner and the current size to FillAttrKit.getFillColor2. For
 * that reason the owner and the size should be set before buildLayout is called. clone gives a
 * field-by-field copy that shares the owner table.
 */
package app.ui.widget;

import emo.doc.model.Document2;
import emo.commonkit.FillAttrKit;
import app.doors.AttributeTable;
import emo.simpletext.model.CodeClassifier;

public class FrameFormat implements Cloneable
{
    private boolean enabled;
    private AttributeTable owner;
    private int index;
    private int size;
    private boolean selected;
    private boolean linked;
    private boolean dirty;
    private boolean hidden;
    private boolean bold;
    private boolean italic;
    private boolean underlined;
    private boolean struck;
    private byte mode;
    private boolean wrap;
    private boolean visible;
    private boolean sealed;
    private boolean printable;
    private boolean shadowed;
    private boolean outlined;
    private boolean shaded;
    private boolean embossed;
    private boolean engraved;
    private boolean kerned;

    /**
     * The owner stays null until setOwner is called. reset leaves the index at -1 and the size at
     * 0.
     */
    public FrameFormat()
    {
        reset();
    }

    /**
     * Uses the document's system sheet defaults from CodeClassifier as the owner table, after
     * reset has set the index and size.
     */
    public FrameFormat(Document2 paramDocument2)
    {
        reset();
        setOwner(CodeClassifier.getSysSheetDefaults(paramDocument2));
    }

    /**
     * Sets index to -1 and size to 0 and clears selected, linked, dirty and hidden. Owner, mode,
     * wrap and the other flags keep their values, so an object that is reused carries them over.
     */
    public void reset()
    {
        this.index = -1;
        this.size = 0;
        this.selected = false;
        this.linked = false;
        this.dirty = false;
        this.hidden = false;
    }

    public void setMode(byte paramByte)
    {
        this.mode = paramByte;
    }

    public void setIndex(int paramInt)
    {
        this.index = paramInt;
    }

    public void setOwner(AttributeTable paramAttributeTable)
    {
        this.owner = paramAttributeTable;
    }

    public void setHidden(boolean paramBoolean)
    {
        this.hidden = paramBoolean;
    }

    public int getIndex()
    {
        return this.index;
    }

    public void setSize(int paramInt)
    {
        this.size = paramInt;
    }

    public void setWrap(boolean paramBoolean)
    {
        this.wrap = paramBoolean;
    }

    /**
     * The size is read through getSize, so on a fresh or just reset object this call passes size 0
     * together with the owner as last set.
     */
    public com.android.a.a.g buildLayout()
    {
        return FillAttrKit.getFillColor2(this.owner, 268435479, getSize());
    }

    public void setVisible(boolean paramBoolean)
    {
        this.visible = paramBoolean;
    }

    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
            // The class implements Cloneable, so Object.clone does not throw here and this branch
            // is not expected to run.
            throw new InternalError(localCloneNotSupportedException.toString());
        }
    }

    public int getSize()
    {
        return this.size;
    }

    public void setSealed(boolean paramBoolean)
    {
        this.sealed = paramBoolean;
    }

    public void setPrintable(boolean paramBoolean)
    {
        this.printable = paramBoolean;
    }

    public boolean isHidden()
    {
        return this.hidden;
    }

    public void setShadowed(boolean paramBoolean)
    {
        this.shadowed = paramBoolean;
    }

    public boolean isUnderlined()
    {
        return this.underlined;
    }

    public void setOutlined(boolean paramBoolean)
    {
        this.outlined = paramBoolean;
    }

    public boolean isStruck()
    {
        return this.struck;
    }

    public byte getMode()
    {
        return this.mode;
    }

    public void setShaded(boolean paramBoolean)
    {
        this.shaded = paramBoolean;
    }

    public void setEmbossed(boolean paramBoolean)
    {
        this.embossed = paramBoolean;
    }

    public void setEngraved(boolean paramBoolean)
    {
        this.engraved = paramBoolean;
    }

    public void setKerned(boolean paramBoolean)
    {
        this.kerned = paramBoolean;
    }

    public void setBold(boolean paramBoolean)
    {
        this.bold = paramBoolean;
    }

    public void setItalic(boolean paramBoolean)
    {
        this.italic = paramBoolean;
    }

    public void setUnderlined(boolean paramBoolean)
    {
        this.underlined = paramBoolean;
    }

    public void setEnabled(boolean paramBoolean)
    {
        this.enabled = paramBoolean;
    }

    public void setStruck(boolean paramBoolean)
    {
        this.struck = paramBoolean;
    }
}
