/*
 * Holds one annotation element from an XML tree. load reads the element's id attribute and keeps
 * the element itself. Callers in the package set flag and time separately, and hasTime
 * distinguishes a stored time of zero from a time that was never set.
 */
package emo.fc.oox.notes;

import org.dom4j.Element;

public class AnnotationInfo {

    private boolean flag;
    private String id;
    private boolean hasTime;
    private long time;
    private Element element;

    public AnnotationInfo() {
    }

    protected Element getElement() {
        return this.element;
    }

    protected void setTime(long time) {
        this.time = time;
        this.hasTime = true;
    }

    /**
     * A null element is ignored, so any id and element loaded earlier stay in place.
     */
    protected void load(Element element) {
        if (element != null) {
            this.id = element.attributeValue("id");
            this.element = element;
        }

    }

    protected void setFlag(boolean flag) {
        this.flag = flag;
    }

    protected boolean isFlag() {
        return this.flag;
    }

    protected String getId() {
        return this.id;
    }

    protected long getTime() {
        return this.time;
    }

    protected boolean hasTime() {
        return this.hasTime;
    }
}
