package emo.ss1.check;

/**
 * Named by the pivot border code (BorderCalc) among its imports; no member of it is used there.
 */
public class RangeInspector {
}
