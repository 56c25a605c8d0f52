package orge.html;

import java.util.HashMap;
import java.util.Locale;

/**
 * Gives each element name a code, the same for every spelling case of the name, so that
 * elements can be matched by code.
 */
public class HTMLElements {

	private static final HashMap<String, Element>	ELEMENTS	= new HashMap<String, Element>();

	public static class Element {

		/**
		 * The code of the element.
		 */
		public final int	code;
		/**
		 * The name in upper case.
		 */
		public final String	name;

		Element(int code, String name) {
			this.code = code;
			this.name = name;
		}
	}

	/**
	 * Returns the element of the name; a name not seen before gets the next free code.
	 */
	public static synchronized Element getElement(String name) {
		String key = name == null ? "" : name.toUpperCase(Locale.ENGLISH);
		Element element = ELEMENTS.get(key);
		if (element == null) {
			element = new Element(ELEMENTS.size(), key);
			ELEMENTS.put(key, element);
		}
		return element;
	}
}
