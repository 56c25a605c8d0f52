package emo.fc.core;

/**
 * The handler that a sheet view keeps for its cells while a file converter fills them;
 * SheetView.resetCellHandler sets it back to none. No caller calls a member on it yet.
 */
public interface CellHandler { // choice: an interface, as the only use is a typed null
}
