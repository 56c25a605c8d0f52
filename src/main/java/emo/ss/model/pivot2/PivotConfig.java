package emo.ss.model.pivot2;

/**
 * Settings of a pivot table's styles (held by BorderCalc's style state). No member of it is read yet;
 * the class only gives the field its type.
 */
public class PivotConfig {
}
