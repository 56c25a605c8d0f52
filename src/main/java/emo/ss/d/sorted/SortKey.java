package emo.ss.d.sorted;

import emo.commonkit.CharCodes;

/**
 * <p>
 * This class describes an object with a <code>String</code> key and a
 * <code>String</code> label, sortable first by the order of the trimmed
 * keys, then, in the event of a tie, by the order of the trimmed labels.
 * Equality compares the labels regardless of case.
 * 
 */
class SortKey implements Comparable
{

	/**
	 * The displayable, label version of the key.
	 */
	protected String label;

	/**
	 * The code key for this SortKey.
	 */
	protected String key;

	/**
	 * Compares this <code>SortKey</code> with the specified
	 * <code>SortKey</code>, first by key, then by label.
	 */
	public int compareKeys(SortKey sk)
	{
		// Keys are trimmed so that leading or trailing blanks do not affect the order.
		int result = CharCodes.compare(key.trim(), sk.key.trim(), false);
		if (result != 0)
		{
			return result;
		}
		else
		{
			return CharCodes.compare(label.trim(), sk.label.trim(), false);
		}
	}

	public int compareTo(Object o)
	{
		return compareKeys((SortKey) o);
	}

	/**
	 * Equality uses only the label, ignoring case, so it can disagree with compareTo, which also
	 * orders by key.
	 */
	public boolean equals(Object ob)
	{
		return (ob instanceof SortKey) ? label
				.equalsIgnoreCase(((SortKey) ob).label) : false;
	}

	public String toString()
	{
		return label;
	}

}
