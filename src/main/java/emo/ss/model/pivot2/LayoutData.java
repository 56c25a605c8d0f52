package emo.ss.model.pivot2;

/**
 * Layout data of a pivot table (held by BorderCalc). No member of it is read yet;
 * the class only gives the field its type.
 */
public class LayoutData {
}
