/*
 * Holds a fixed table of parameter-type strings for function ids 200 to 1023 and answers lookups
 * of the type at a given position. A static initializer calls buildTable once at class load. It
 * expands each compact entry of encodedTable into decodedTable, indexed by id minus
 * FUNC_BUILT_IN_START, so the two accessors only ever read expanded strings. Variadic entries are
 * widened to a fixed length of at most 256 type chars, which limits how many positions a lookup
 * can describe. getFirstChar reads position 0 of an expanded string and getCharAt reads later
 * positions; both return char 0 for ids outside the range.
 */
package emo.ss.formula;

public class FunctionTable {
    static final char PARAM_VARIABLE = '…';

    /**
     * Inclusive id bounds shared by the accessors and buildTable; decodedTable gets END - START +
     * 1 = 824 slots, so an encoded id char outside these bounds would index outside the array
     * while the table is built.
     */
    public static final int FUNC_BUILT_IN_START = 200;
    public static final int FUNC_BUILT_IN_END = 1023;

    /**
     * Expanded strings with the id char removed; slot i belongs to id 200 + i. Slots whose id has
     * no encoded entry stay null, so the accessors must only be given ids that appear in
     * encodedTable.
     */
    private static String[] decodedTable;

    // First char of each entry is the function id, the rest are its parameter types.
    // A trailing ellipsis repeats the last parameter (or the parenthesized group).
    private static String[] encodedTable = {
            "\u00c8VVV",
            "\u00c9VVV",
            "\u00caVVV",
            "\u00cbVVV",
            "\u00ccVVV",
            "\u00cdVVV",
            "\u00ceVVV",
            "\u00cfVVV",
            "\u00d0VVV",
            "\u00d1VVV",
            "\u00d2VVV",
            "\u00d3RRR",
            "\u00d4VVV",
            "\u00d5VVV",
            "\u00d6RRR",
            "\u00d8VVV",
            "\u00d9VV",
            "\u00ffRRR",
            "\u01a4VV",
            "\u0161VVVVVVVV",
            "\u012cVVVVVV",
            "\u01a5VV",
            "\u01a6VV",
            "\u0258VVVVVV",
            "\u015cVVVVVVVV",
            "\u0157VVVVVVVV",
            "\u0317VR\u2026",
            "\u0259VR",
            "\u0294VV",
            "\u01a7VV",
            "\u01a8VV",
            "\u01a9VV",
            "\u01aaVVV",
            "\u01abVV",
            "\u01f4VR\u2026",
            "\u01f5VR\u2026",
            "\u01f6VR\u2026",
            "\u0307VVV",
            "\u0308VVV",
            "\u0309VVV",
            "\u030aVVV",
            "\u023dVVVVVV",
            "\u022fVVVVVV",
            "\u02e4VV",
            "\u02e6VV",
            "\u02e5VV",
            "\u01f7VVVVV",
            "\u01acVVV",
            "\u02c7VVR",
            "\u0295VV",
            "\u0230VVV",
            "\u023cVVV",
            "\u0231VAA",
            "\u025aRVR\u2026",
            "\u0296VV",
            "\u0297VV",
            "\u025bVR",
            "\u025cVr",
            "\u01adVVV",
            "\u02e7VVVV",
            "\u0298VV\u2026",
            "\u01f8VVVV",
            "\u02e8VVVV",
            "\u01f9VAA",
            "\u01aeVV",
            "\u01afVV",
            "\u01faVR\u2026",
            "\u01fbVR\u2026",
            "\u02c8VR",
            "\u01b0VRV",
            "\u01e0V(RV)\u2026",
            "\u012dVVVVV",
            "\u012eVVVVV",
            "\u012fVVVVV",
            "\u0130VVVVV",
            "\u0131VVVVV",
            "\u0132VVVVV",
            "\u01fcVAA",
            "\u01fdVVVV",
            "\u0133VVVVVVVV",
            "\u0134VVVVVVVV",
            "\u017cVVVV",
            "\u017dVVVV",
            "\u017eVV",
            "\u0276VRRR",
            "\u017fVV",
            "\u0180VVVVV",
            "\u0135VVVVVV",
            "\u029eVV",
            "\u0277VRRR",
            "\u0278VRRR",
            "\u0136VVVVVV",
            "\u02e9VVV",
            "\u02eaVVV",
            "\u02ebVVV",
            "\u01b1VV",
            "\u02ecVVV",
            "\u01feVR\u2026",
            "\u0279VRRR",
            "\u0137VVVVVV",
            "\u027aVRRR",
            "\u027bVRRR",
            "\u0138VVV",
            "\u0139VVV",
            "\u027cVRRR",
            "\u027dVRRR",
            "\u027eVRRR",
            "\u027fVRRR",
            "\u013aVVVVVVVV",
            "\u0280VRRR",
            "\u0281VRRR",
            "\u0181VVV",
            "\u013bVVV",
            "\u0182VVV",
            "\u02edVVV",
            "\u02eeVV",
            "\u02c9VV",
            "\u0322VV",
            "\u01b2VV",
            "\u029aVVV",
            "\u01b3VV",
            "\u01ffVVVV",
            "\u01b4VV",
            "\u01b5VV",
            "\u0316V",
            "\u0233VVVV",
            "\u029bVVVV",
            "\u029cVVVV",
            "\u0232VVVV",
            "\u0200VV",
            "\u0201VV",
            "\u029dVVV",
            "\u01b6VVV",
            "\u0202VVAA",
            "\u0238ARR",
            "\u0234VAA",
            "\u013cVVVVVV",
            "\u013dVVR",
            "\u0235VVVVV",
            "\u023fVVVV",
            "\u0203VV",
            "\u01b7VR\u2026",
            "\u0204VR\u2026",
            "\u02efVVV",
            "\u0282VV\u2026",
            "\u0205ARRRV",
            "\u0206VR\u2026",
            "\u02f0VV",
            "\u02f1VV",
            "\u02f2VV",
            "\u025dVVRVV",
            "\u0183VV",
            "\u025eVVV",
            "\u0207VVVVV",
            "\u0318RVRR",
            "\u02f3VV",
            "\u02f4VV",
            "\u02f5VV",
            "\u02f6VV",
            "\u02f7VV",
            "\u02f8VVV",
            "\u02f9VVV",
            "\u02faVV",
            "\u02fbVV",
            "\u02fcVV",
            "\u02fdVVV",
            "\u02feVR\u2026",
            "\u02ffVVV",
            "\u0300VV",
            "\u0301VV",
            "\u0302VV",
            "\u0303VR\u2026",
            "\u025fRrVVV",
            "\u0266RVV",
            "\u02caVV",
            "\u01b8VV",
            "\u0208VAA",
            "\u013eVVVVVV",
            "\u013fVVVVVVV",
            "\u0140VrV",
            "\u02cbVV",
            "\u02ccVV",
            "\u02cdVV",
            "\u02c6VV",
            "\u02ceVVV",
            "\u02cfVV",
            "\u02d0VV",
            "\u02d1VV",
            "\u02d4VV",
            "\u0141VVVVV",
            "\u02d2VR",
            "\u02d3VV",
            "\u0191V",
            "\u0209VR\u2026",
            "\u020aVRV",
            "\u01b9VR\u2026",
            "\u029fVVV",
            "\u02a0VVV",
            "\u02a1VV",
            "\u02a2VV",
            "\u0241ARRVV",
            "\u01baVV",
            "\u01bbVVV",
            "\u01bcVV",
            "\u0237ARRVV",
            "\u020bVVVV",
            "\u020cVVVV",
            "\u0260VVrR",
            "\u02a3VV",
            "\u0261VVRV",
            "\u020dVR\u2026",
            "\u020eVR\u2026",
            "\u01bdVA",
            "\u0142VVVVVVVV",
            "\u020fVR\u2026",
            "\u02a4VVVV",
            "\u02a5VVVV",
            "\u0210VR\u2026",
            "\u0211VR\u2026",
            "\u0184VV",
            "\u01beAA",
            "\u0143VRVV",
            "\u01bfAAA",
            "\u01c0VVV",
            "\u0212VA\u2026",
            "\u0185VV",
            "\u01c1VVV",
            "\u01c2VR\u2026",
            "\u02d5VV",
            "\u02d6V\u2026",
            "\u0213VVVV",
            "\u0186VVVR",
            "\u0144VVV",
            "\u0214VVVVV",
            "\u0236VVVV",
            "\u0216VV",
            "\u0215VV",
            "\u0319VV",
            "\u0187V\u2026",
            "\u0145VVVVVV",
            "\u0146VVR\u2026",
            "\u02b6VVV",
            "\u015bVVV",
            "\u0304VVV",
            "\u0305VV",
            "\u0306VVV",
            "\u01c3VV",
            "\u0163VVVVVVVVVV",
            "\u0162VVVVVVVVVV",
            "\u015dVVVVVVVVV",
            "\u015eVVVVVVVVV",
            "\u0262RRVVVV",
            "\u031aVR\u2026",
            "\u0217VAA",
            "\u0218VRV",
            "\u0240VRVV",
            "\u0219VVV",
            "\u01c4V",
            "\u0147VVVVVV",
            "\u021aVVVV",
            "\u0159VVVV",
            "\u01c5VVV",
            "\u0148VVVVVVV",
            "\u0158VVVV",
            "\u015fVVVVVVVV",
            "\u0149VVVVVV",
            "\u014aVVVVVVV",
            "\u021bVAAVV",
            "\u01c6VR\u2026",
            "\u02a6VV",
            "\u014bVVVVVV",
            "\u021cVRV",
            "\u01c7VVV",
            "\u01c8VV",
            "\u01c9V\u2026",
            "\u01caVVV",
            "\u0320VR",
            "\u021dVVRV",
            "\u014cVVVVVVV",
            "\u014dVVVVVV",
            "\u02a7VVVVV",
            "\u02a8VVVVV",
            "\u02a9VVV",
            "\u02aaVVV",
            "\u02abVVV",
            "\u02b4VVV",
            "\u01cbVVV",
            "\u01ccVVV",
            "\u01cdVVV",
            "\u01ceVVV",
            "\u0263VR",
            "\u0264Vr",
            "\u021eVAA",
            "\u02acVVVV",
            "\u02adVVVV",
            "\u0188VV",
            "\u01cfVVVVR",
            "\u01d0VV",
            "\u01d1VV",
            "\u01d2VV",
            "\u021fVR\u2026",
            "\u014eVVVV",
            "\u0220VAA",
            "\u0221VRV",
            "\u01d3VV",
            "\u01d4VVV",
            "\u0222VVVV",
            "\u0223VR\u2026",
            "\u0224VR\u2026",
            "\u0225VR\u2026",
            "\u0226VR\u2026",
            "\u0227VAA",
            "\u02aeVVVVV",
            "\u01d5VVR\u2026",
            "\u01d6VR\u2026",
            "\u01d7VRVR",
            "\u01e1VR(RV)\u2026",
            "\u01d8VA\u2026",
            "\u01d9VR\u2026",
            "\u01daVAA",
            "\u01dbVAA",
            "\u01dcVAA",
            "\u014fVVVVV",
            "\u02afVV",
            "\u01ddVV",
            "\u01deVV",
            "\u015aVVVV",
            "\u0150VVVV",
            "\u0151VVVV",
            "\u023eVVV",
            "\u02b5VVV",
            "\u0189VVVV",
            "\u018aVV",
            "\u023bVVV",
            "\u018bV\u2026",
            "\u0267AA",
            "\u0228ARRRV",
            "\u02b0VV",
            "\u0229VRV",
            "\u031bV",
            "\u01dfVV",
            "\u0239VAAVV",
            "\u02d7VV",
            "\u02b1VV",
            "\u0299VVV",
            "\u02b2VV",
            "\u022aVR\u2026",
            "\u022bVR\u2026",
            "\u022cVR\u2026",
            "\u022dVR\u2026",
            "\u0152VVVVVVVV",
            "\u0265VVRVV",
            "\u018cVVV",
            "\u018dVVV",
            "\u022eVVVVV",
            "\u018eVVVR",
            "\u0153VRRV",
            "\u0154VVRR",
            "\u018fVV",
            "\u0190VVVV",
            "\u0160VVVVVVVV",
            "\u0155VVVVVV",
            "\u0156VVVVVVV",
            "\u023aVRVV",
            "\u03e8VVVAA",
            "\u03e9VVV",
            "\u0192VVV",
            "\u0193VV",
            "\u01e2VV",
            "\u01e3VV",
            "\u01e4VV",
            "\u01e5VVV",
            "\u01e6VVV",
            "\u01e7VV",
            "\u01e8VV",
            "\u01e9VV",
            "\u01eaVV",
            "\u01ebVVV",
            "\u01ecVV",
            "\u01edVV",
            "\u0268VR",
            "\u02d8VR",
            "\u02d9VV",
            "\u02daVR",
            "\u031cRVR",
            "\u031dRVR",
            "\u031eVR\u2026"
    };

    static {
        // Runs once when the class is loaded, so decodedTable is complete before either accessor
        // can read it.
        buildTable();
    }

    /**
     * Returns position 0 of the expanded string, which is the first type char after the id in the
     * encoded entry; ids below 200 or above 1023 give char 0 without touching the table.
     */
    public static char getFirstChar(int func) {
        char ret = 0;
        if (func >= FUNC_BUILT_IN_START && func <= FUNC_BUILT_IN_END) {
            ret = decodedTable[func - FUNC_BUILT_IN_START].charAt(0);
        }
        return ret;
    }

    /**
     * Index i maps to position i + 1 of the expanded string, so index 0 is the type right after
     * the one getFirstChar returns. For a string expanded to "VAA", indexes 0 and 1 give 'A' and
     * index 2 gives 0 because position 3 is past the end; a negative index also gives 0, since
     * position 0 is excluded by the >= 1 test.
     */
    public static char getCharAt(int func, int index) {
        char ret = 0;
        if (func >= FUNC_BUILT_IN_START && func <= FUNC_BUILT_IN_END) {
            String temp = decodedTable[func - FUNC_BUILT_IN_START];
            if (++index >= 1 && index < temp.length()) {
                ret = temp.charAt(index);
            }
        }
        return ret;
    }

    /**
     * Expands every encoded entry into the slot for its id. Fixed-arity entries are copied without
     * the id. Variadic ones are rebuilt in one shared StringBuffer that is cleared before each
     * use, so one expansion never leaks into the next. Entries are handled independently, so their
     * order does not matter, but two entries with the same id would leave only the later one.
     */
    private static void buildTable() {
        StringBuffer buff = new StringBuffer(10);
        decodedTable = new String[FUNC_BUILT_IN_END - FUNC_BUILT_IN_START + 1];
        int start, end;
        String temp;
        for (int i = 0, len = encodedTable.length; i < len; i++) {
            temp = encodedTable[i];
            // The id is the code point of the first char, so its slot is that value minus 200.
            int index = temp.charAt(0) - FUNC_BUILT_IN_START;
            end = temp.length() - 1;
            // Only an entry ending in the ellipsis is widened; any other entry keeps exactly the
            // types it lists.
            if (temp.charAt(end) == PARAM_VARIABLE) {
                buff.setLength(0);
                // A ')' just before the ellipsis means a parenthesized group repeats. For an entry
                // shaped id, V, (, R, V, ), ellipsis: length 7, end 6, start 2, param "RV", prefix
                // "V", and repeat = (255 - 1) / (5 - 3) = 127. The result is "V" followed by 127
                // copies of "RV", 255 chars.
                if (temp.charAt(end - 1) == ')') {
                    start = temp.lastIndexOf('(', end - 1);
                    String param = temp.substring(start + 1, end - 1);
                    buff.append(temp.substring(1, start));
                    // Integer division keeps the expansion at 255 chars or fewer. The group length
                    // is the divisor, so a group must hold at least one char.
                    int repeat = (255 - (start - 1)) / (end - 1 - (start + 1));
                    for (int j = 0; j < repeat; j++) {
                        buff.append(param);
                    }
                } else {
                    // For a single repeated char, an entry shaped id, V, R, ellipsis has end 3, so
                    // the prefix "VR" is copied and k runs from 253 down to 0, adding 254 more 'R'
                    // for 256 chars. The prefix length cancels out, so every entry of this shape
                    // expands to exactly 256 chars however many fixed types precede the ellipsis.
                    buff.append(temp.substring(1, end));
                    char flag = temp.charAt(end - 1);
                    for (int k = 255 - (end - 1); k >= 0; k--) {
                        buff.append(flag);
                    }
                }
                decodedTable[index] = buff.toString();
            } else {
                // A fixed-arity entry only loses its id char, so the string length equals the
                // number of types listed.
                decodedTable[index] = temp.substring(1);
            }
        }
    }
}
