package app.doors;

/**
 * A node of a singly linked chain, holding a start and end pair.
 */
class LongDefaultEntry {
	long start;
	long end;
	LongDefaultEntry next;
}
