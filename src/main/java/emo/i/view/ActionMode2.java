/*
 * Modes a SelectionEvent carries, set with setMode and read with getMode.
 */
package emo.i.view;

public enum ActionMode2
{
  All,  Select,  Master,  ReApply,  PairMaster;
}
