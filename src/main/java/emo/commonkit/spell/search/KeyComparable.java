package emo.commonkit.spell.search;

/**
 * <h3>KeyComparable</h3>
 */
public interface KeyComparable {
	
	/**
	 * Returns negative if this key is less than the key argument, 0 if it equals the key argument, and 
	 * positive if it greater.
	 */
	public int compareWith(KeyComparable key);
	
}
