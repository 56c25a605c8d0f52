/*
 * Holds a text effect style (shape, text, font, size, zoom, color, picture and on/off choices) as
 * a DoorsObject that a DoorsRecord can copy and save. getBytes writes the fields to a byte array
 * in a fixed order, calling the before-save and after-save hooks around the write. Those hooks,
 * like the open, clear and move hooks, do nothing here. Copying goes through clone, which
 * duplicates the picture bytes.
 */
package app.ui.widget;

import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;

public class TextEffectStyle
        implements DoorsObject
{
    private int shape;
    private boolean bold;
    private float zoomSize;
    private boolean lunge;
    private String text;
    private String family;
    private int fontSize;
    private com.android.a.a.g color;
    private boolean lean;
    private boolean semiTransparent;
    private boolean picture;
    private boolean shadow;
    private String pictureName;
    private byte[] pictureData;

    @Override
    public void adjustAfterOpen(DoorsRecord paramDoorsRecord, int paramInt1, int paramInt2)
    {
    }

    @Override
    public void adjustAfterSave(DoorsRecord paramDoorsRecord, int paramInt1, int paramInt2)
    {
    }

    @Override
    public void adjustBeforeSave(DoorsRecord paramDoorsRecord, int paramInt1, int paramInt2)
    {
    }

    @Override
    public void clear(DoorsRecord paramDoorsRecord, int paramInt1, int paramInt2)
    {
    }

    @Override
    public DoorsObject clone(DoorsRecord paramDoorsRecord1, int paramInt1, DoorsRecord paramDoorsRecord2, int paramInt2, int paramInt3)
    {
        // The record and position arguments are ignored. The result is a plain clone and can be
        // null when that clone fails.
        return (DoorsObject)clone();
    }

    @Override
    public Object clone()
    {
        try
        {
            TextEffectStyle localTextEffectStyle = (TextEffectStyle)super.clone();

            // The picture bytes get their own array, while color and the strings remain shared
            // references.
            localTextEffectStyle.pictureData = (this.pictureData != null ? (byte[])this.pictureData.clone() : null);

            return localTextEffectStyle;
        }
        catch (CloneNotSupportedException localCloneNotSupportedException)
        {
        }
        // Reached only when super.clone throws CloneNotSupportedException.
        return null;
    }

    @Override
    public boolean equals(Object paramObject)
    {
        if (paramObject == this)
            return true;

        if ((paramObject != null) && ((paramObject instanceof TextEffectStyle)))
        {
            TextEffectStyle localTextEffectStyle = (TextEffectStyle)paramObject;

            // Calls equals on the argument's pictureName, color, family and text, so those must be
            // non-null or a NullPointerException is thrown. shadow and pictureData are not
            // compared, so styles that differ only in those fields compare equal.
            return (localTextEffectStyle.pictureName.equals(this.pictureName)) && (localTextEffectStyle.color.equals(this.color)) && (localTextEffectStyle.family.equals(this.family)) && (localTextEffectStyle.text.equals(this.text)) && (localTextEffectStyle.lean == this.lean) && (localTextEffectStyle.picture == this.picture) && (localTextEffectStyle.semiTransparent == this.semiTransparent) && (localTextEffectStyle.bold == this.bold) && (localTextEffectStyle.fontSize == this.fontSize) && (localTextEffectStyle.shape == this.shape) && (localTextEffectStyle.zoomSize == this.zoomSize) && (localTextEffectStyle.lunge == this.lunge);
        }

        return false;
    }

    @Override
    public byte[] getBytes(DoorsRecord paramDoorsRecord, int paramInt)
    {
        // Both hooks are empty here, so nothing happens before or after the write.
        adjustBeforeSave(paramDoorsRecord, -1, -1);
        ByteBuf localByteBuf = new ByteBuf();

        // Four-byte ints follow in this order: shape, bold as 1 or 0, zoomSize as its
        // Float.floatToIntBits value, and lunge as 1 or 0.
        localByteBuf.reserve(4);
        ArrayCodec.writeInt(localByteBuf.buffer, localByteBuf.size - 4, this.shape);
        localByteBuf.reserve(4);
        ArrayCodec.writeInt(localByteBuf.buffer, localByteBuf.size - 4, this.bold ? 1 : 0);
        localByteBuf.reserve(4);
        ArrayCodec.writeInt(localByteBuf.buffer, localByteBuf.size - 4, Float.floatToIntBits(this.zoomSize));
        localByteBuf.reserve(4);
        ArrayCodec.writeInt(localByteBuf.buffer, localByteBuf.size - 4, this.lunge ? 1 : 0);

        // A null string is skipped with no marker, so every later value shifts position. A reader
        // has to know which fields were present.
        if (this.text != null)
            localByteBuf.writeBytes(ArrayCodec.encodeString(this.text));

        if (this.family != null)
            localByteBuf.writeBytes(ArrayCodec.encodeString(this.family));

        localByteBuf.reserve(4);
        ArrayCodec.writeInt(localByteBuf.buffer, localByteBuf.size - 4, this.fontSize);

        // The color slot is likewise written only when color is non-null.
        if (this.color != null)
        {
            localByteBuf.reserve(4);
            ArrayCodec.writeInt(localByteBuf.buffer, localByteBuf.size - 4, this.color.d());
        }

        // Next come lean, semiTransparent, picture and shadow, each written as 1 or 0.
        localByteBuf.reserve(4);
        ArrayCodec.writeInt(localByteBuf.buffer, localByteBuf.size - 4, this.lean ? 1 : 0);
        localByteBuf.reserve(4);
        ArrayCodec.writeInt(localByteBuf.buffer, localByteBuf.size - 4, this.semiTransparent ? 1 : 0);
        localByteBuf.reserve(4);
        ArrayCodec.writeInt(localByteBuf.buffer, localByteBuf.size - 4, this.picture ? 1 : 0);
        localByteBuf.reserve(4);
        ArrayCodec.writeInt(localByteBuf.buffer, localByteBuf.size - 4, this.shadow ? 1 : 0);

        if (this.pictureName != null)
            localByteBuf.writeBytes(ArrayCodec.encodeString(this.pictureName));

        // The picture bytes are appended last, raw, with no length written before them.
        if (this.pictureData != null)
            localByteBuf.writeBytes(this.pictureData);

        adjustAfterSave(paramDoorsRecord, -1, -1);

        return localByteBuf.toByteArray();
    }

    @Override
    public int getDoorsObjectType()
    {
        // getInternalType returns the same constant.
        return 917504;
    }

    @Override
    public int getInternalType()
    {
        return 917504;
    }

    @Override
    public int getSharedAttrIndex()
    {
        return 0;
    }

    @Override
    public void prepareMove(DoorsRecord paramDoorsRecord1, int paramInt1, DoorsRecord paramDoorsRecord2, int paramInt2, int paramInt3, int paramInt4)
    {
    }

    @Override
    public String toString()
    {
        return getClass().getName() + ": [ Text = " + this.text + ", Color = " + this.color + ", Family = " + this.family + ", fontSize = " + this.fontSize + ", zoomSize = " + this.zoomSize + ", islunge = " + this.lunge + ", isLean = " + this.lean + ", isSemiTransparent = " + this.semiTransparent + ", isPicture = " + this.picture + ", pictrue = " + this.pictureName;
    }
}
