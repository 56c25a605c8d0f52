package emo.api.table.state;

/**
 * The table state of a word as its controls see it: the kind of table selection that is active,
 * -1 when none is (TableCellEditor keeps it as its selection type).
 */
public interface FTState {

    int getSelectionType();

    void setSelectionType(int selectionType);

    /** The active table selection kind, -1 for none. */
    default int getActiveType() {
        return getSelectionType(); // choice: "active type" read as the table selection type (same -1 reset as FTControlUtil.getSelectionType)
    }

    default void setActiveType(int type) {
        setSelectionType(type);
    }
}
