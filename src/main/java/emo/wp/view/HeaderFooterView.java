package emo.wp.view;

import emo.doc.model.Paragraph;
import emo.wp.layout.CompositeView;

/**
 * The header or footer laid out on a page: a composite view of the header or footer story that
 * is shown or hidden with the page's header and footer.
 */
public class HeaderFooterView extends CompositeView {

	private boolean shown = true;
	private final boolean header;

	public HeaderFooterView(Paragraph element, boolean header) {
		super(element);
		this.header = header;
	}

	public boolean isHeader() {
		return header;
	}

	public boolean isShown() {
		return shown;
	}

	public void setShown(boolean shown) {
		this.shown = shown;
	}
}
