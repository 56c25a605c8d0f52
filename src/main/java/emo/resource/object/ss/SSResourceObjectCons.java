package emo.resource.object.ss;

import emo.resource.object.format.CellsConstantsObj;
import emo.resource.object.format.CurrencyItemObj;

/**
 * The spreadsheet's resource constants: the cell number-format strings (special, Chinese date and
 * time formats and their samples) are the arrays of CellsConstantsObj; the currency symbols
 * (formatSym) and the currency list (stringCurrency) are those of CurrencyItemObj.
 */
public interface SSResourceObjectCons extends CellsConstantsObj, CurrencyItemObj {
}
