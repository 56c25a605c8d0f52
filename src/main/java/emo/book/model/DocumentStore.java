package emo.book.model;

import emo.style.FormulaToken;
import emo.style2.ColorScheme;

/**
 * Named store that maps workbooks to item names and holds raw byte data.
 */
public interface DocumentStore{

    void putItem(Workbook v, String value);

    boolean containsItem(SheetView v);

    String getName();

    void setName(String file);

    String getItemName(Workbook v);

    boolean removeName(String paragraph);

    int getCount();

    void setCount(int len);

    void flush();

    FormulaToken[] getItemsFor(SheetView v);

    boolean isDirty();

    /**
     * Extra data is set apart from setData, which replaces the main buffer.
     */
    void setExtraData(byte[] buffer);

    byte[] getData();

    void setData(byte[] buffer);

    String getSignature();

    String getPath();

    int indexOfItem(Workbook v);

    /** The formula that the name stands for. */
    ValueWrapper getHeader();

    /** Whether the name belongs to one sheet rather than to the book: it holds a sheet's index. */
    default boolean isLocalName() {
        return getCount() >= 0; // choice: getCount is the name's sheet index (see DefinedName)
    }
}
