/*
 * One link of an IntHashtable2 bucket chain: key, value, next.
 */
package app.doors;

class IntEntry  {

    int key;
	
	Object value;

    IntEntry next;
    
    IntEntry() {}
	
}
