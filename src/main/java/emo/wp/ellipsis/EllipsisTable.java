package emo.wp.ellipsis;

/**
 * The leader samples of the tab stops, by leader code: 0 none, 1 dots, 2 hyphens, 3 underline,
 * 4 middle dots (the order of RtfConstants.tabLeaderTypes: tldot, tlhyph, tlul, tlmdot).
 * FindUtility adds the sample to a tab stop's tip.
 */
public final class EllipsisTable {

    public static final String[] ellipses = {
        "", "........", "--------", "________", "\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7\u00b7"
    };

    private EllipsisTable() {
    }
}
