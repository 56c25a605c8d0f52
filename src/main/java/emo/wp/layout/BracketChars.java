package emo.wp.layout;

/**
 * The brackets that enclose "two lines in one" text: for bracket type i, PAIRS[i * 2] is the
 * opening and PAIRS[i * 2 + 1] the closing character, each as a one-character array to draw.
 */
final class BracketChars {

    /** Round, square, angle and curly brackets, in the order of the bracket types 0 to 3. */
    static final char[][] PAIRS = {
        {'('}, {')'},
        {'['}, {']'},
        {'<'}, {'>'},
        {'{'}, {'}'}
    };

    private BracketChars() {
    }
}
