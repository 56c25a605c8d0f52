/*
 * Declares no members of its own; everything it has comes from AutoFilter.
 */
package emo.ss.d.sorted;

public class SortedTable extends AutoFilter {
}
