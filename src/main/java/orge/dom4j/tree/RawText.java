package orge.dom4j.tree;

import org.dom4j.tree.DefaultText;

/**
 * <p>
 * <code>RawText</code> is text that is already in its written form (escaped markup, a script or
 * style sheet body): the writers of the file formats put it out as it is.
 * </p>
 */
public class RawText extends DefaultText {

    public RawText(String text) {
        super(text);
    }
}
