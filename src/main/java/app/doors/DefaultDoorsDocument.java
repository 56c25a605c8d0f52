package app.doors;

/**
 * A doors document with the default set-up (see Document2()), such as one made for the clipboard.
 */
public class DefaultDoorsDocument extends Document2 {

	public DefaultDoorsDocument() {
		super();
	}
}
