package emo.resource.object.ss;

import emo.resource.object.format.CellsConstantsObj;

/**
 * The spreadsheet's resource constants: the cell number-format strings (special, Chinese date and
 * time formats and their samples) are the arrays of CellsConstantsObj.
 */
public interface SSResourceObjectCons extends CellsConstantsObj {
}
