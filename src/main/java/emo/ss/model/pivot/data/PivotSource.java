package emo.ss.model.pivot.data;

/**
 * The source of a pivot table's data (held by BorderCalc's style state). No member of it is read yet;
 * the class only gives the field its type.
 */
public class PivotSource {
}
