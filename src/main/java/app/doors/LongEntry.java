/*
 * One link of a LongHashtable bucket chain: key, value, next.
 */
package app.doors;

class LongEntry {

    long key;

    Object value;

    LongEntry next;

    LongEntry() {
    }
}
