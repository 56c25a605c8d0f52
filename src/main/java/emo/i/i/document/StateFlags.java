package emo.i.i.document;

import emo.editor.control.EditableObject;

/**
 * Enabled and ready flags, together with selection and shape handling.
 */
public interface StateFlags
{
    /**
     * @param b
     */
    public void setEnabledState(boolean b);

    /**
     * @return
     */
    public boolean isEnabled();

    /**
     * @return
     */
    public boolean isReady();

    public boolean checkRange(long start, long end, int type);

    /**
     * The start and end arguments are ints here, while offset and position are longs.
     */
    public boolean handleShape(EditableObject shape, int start, int end, EditableObject control, long offset, long position, int autoSlect, boolean show);

    /**
     * The selection is passed as an array of long offsets.
     */
    public void setSelection(long[] range);

    public void setOpenState(boolean flag);

    /** Switches the automatic refresh of updated ranges on or off (LinkUpdateTask keeps it). */
    public void setAutoRefresh(boolean autoRefresh);

    /** True while ranges wait for the link refresh run (PHElemIterator skips the full view then). */
    public boolean isUpdating();

}
