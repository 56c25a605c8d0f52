package emo.base;

/**
 * The state of a scan over a pivot table's cells (held by BorderCalc). No member of it is read
 * yet; the class only gives the field its type.
 */
public class ScanState {
}
