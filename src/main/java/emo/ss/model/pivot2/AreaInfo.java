package emo.ss.model.pivot2;

/**
 * One area of a pivot table's layout (BorderCalc keeps a first and a second one). No member of it is read yet;
 * the class only gives the field its type.
 */
public class AreaInfo {
}
