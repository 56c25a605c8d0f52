package emo.elbow;

/**
 * FormulaTables - Name tables used when parsing formulas and paths:
 * formula function names, a second list of names and a matching table of counts.
 */
public interface FormulaTables
{
    /**
     * The array order defines the GuideFormula operator codes, so entries must not be reordered.
     */
    String[] functionNames = new String[] {
        "val","sum","prod","mid","abs","min","max","if","mod","atan2","sin","cos","cosatan2","sinatan2",
        "sqrt","sumangle","ellipse","tan"
    };

    String[] constantNames = new String[] {
        "m", "l", "c", "x", "e", "t",
        "r", "v", "nf", "ns", "ae", "al",
        "at", "ar", "wa", "wr", "qx", "qy",
        "qb", "z"
    };

    /**
     * This table runs parallel to constantNames, one count per name by index, so both must stay
     * the same length.
     */
    int[] argCounts = new int[] {
        2, 2, 6, 0, 0, 2,
        2, 6, 0, 0, 6, 6,
        8, 8, 8, 8, 2, 2,
        4, 0
    };
}
