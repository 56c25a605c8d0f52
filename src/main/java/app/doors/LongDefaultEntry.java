package app.doors;

/**
 * A node of a singly linked chain, holding a key and its value.
 */
class LongDefaultEntry {
	long key;
	long value;
	LongDefaultEntry next;
}
