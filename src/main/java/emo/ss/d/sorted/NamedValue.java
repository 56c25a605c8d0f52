package emo.ss.d.sorted;

import emo.commonkit.CharCodes;

/**
 * Basic class describing an object with a {@code String} name and an
 * {@code Object} value, sortable first by the numeric value of the
 * {@code Object} then, in the event of a tie, by the order of the names.
 * 
 */
class NamedValue implements Comparable
{

	/**
	 * The name of this object.
	 */
	protected String name;

	/**
	 * The value of this object. Only {@code Number} values take part in
	 * ordering.
	 * 
	 * @see java.lang.Number
	 */
	protected Object value;

	/**
	 * Compares this <code>NamedValue</code> with the specified
	 * <code>NamedValue</code>. Returns 0 if either value is not a
	 * {@code Number}.
	 * 
	 * @see java.lang.Comparable
	 */
	public int compareNamed(NamedValue namedValue)
	{
		// Non-numeric values on either side compare as equal, so ordering among them depends on
		// where the sort places them.
		Object valueToCompare = namedValue.value;
		if ((valueToCompare instanceof Number)
				&& (value instanceof Number))
		{
			int result = Double.compare(((Number) value).doubleValue(),
					((Number) valueToCompare).doubleValue());
			if (result != 0)
			{
				return result;
			}
			else
			{
				// Equal numbers fall back to a case-insensitive name comparison, which gives a
				// stable tie order.
				return CharCodes.compare(name, namedValue.name, false);
			}
		}
		else
		{
			return 0;
		}
	}

	public int compareTo(Object o)
	{
		return compareNamed((NamedValue) o);
	}

	/**
	 * Equality uses the name only, while compareTo uses the value first, so two objects can be
	 * equal yet compare as nonzero.
	 */
	public boolean equals(Object ob)
	{
		return ob instanceof NamedValue
				? name.equals(((NamedValue) ob).name)
				: false;
	}

	public String toString()
	{
		return name;
	}

}
