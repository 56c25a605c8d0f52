package emo.api.control;

/**
 * The content held by a shape (picture, chart, sheet range, text ...), as the link code sees it:
 * it tells its content type. Every SolidObjectEditor is one.
 */
public interface ContentBox {

	int getContentType();
}
