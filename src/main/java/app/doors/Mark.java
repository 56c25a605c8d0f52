package app.doors;

/**
 * The copy mark of a cell range (the marked source of a copy); a null mark clears it.
 */
public class Mark {
}
