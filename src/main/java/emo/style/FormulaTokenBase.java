/*
 * Shared reference fields: four indices that default to unset (-1), each with a flag that defaults
 * to false, plus sheetName, sheetAlias and baseName as empty strings.
 */
package emo.style;

public class FormulaTokenBase {
    public int indexA = -1;
    public boolean flagA = false;
    public int indexB = -1;
    public boolean flagB = false;
    public int indexC = -1;
    public boolean flagC = false;
    public int indexD = -1;
    public boolean flagD = false;
    public String sheetName = "";
    public String sheetAlias = "";
    public String baseName = "";
}
