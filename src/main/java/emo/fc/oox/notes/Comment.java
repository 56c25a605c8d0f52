/*
 * Wraps one comment element from an XML tree. load copies its id, author, date and initials
 * attributes as raw strings and keeps the element. The date text is parsed only when getDate is
 * called. Index, start and end times, flag and width are set separately by callers, and each time
 * has a flag that tells whether it was ever set.
 */
package emo.fc.oox.notes;

import emo.fc.html.StyleParser;
import org.dom4j.Element;

public class Comment {
    private String initials;
    private Element element;
    private int index;
    private long startTime;
    private long endTime;
    private String commentId;
    private boolean hasEndTime;
    private boolean hasStartTime;
    private String author;
    private String dateText;
    private boolean flag;
    private float width;

    public Comment() {
    }

    public String getAuthor() {
        return this.author;
    }

    /**
     * Zero counts as unset, so the first nonzero width sticks. A later call replaces the width
     * only while it is still exactly 0.0.
     */
    public void setWidthIfUnset(float width) {
        if (this.width == 0.0F) {
            this.width = width;
        }

    }

    protected void setIndex(int index) {
        this.index = index;
    }

    protected void setEndTime(long endTime) {
        this.endTime = endTime;
        this.hasEndTime = true;
    }

    /**
     * A null element is ignored and earlier values are kept. No attribute is validated here, so
     * any of them may be null when the element lacks it.
     */
    public void load(Element element) {
        if (element != null) {
            this.commentId = element.attributeValue("id");
            this.author = element.attributeValue("author");
            this.dateText = element.attributeValue("date");
            this.initials = element.attributeValue("initials");
            this.element = element;
        }

    }

    protected void setFlag(boolean flag) {
        this.flag = flag;
    }

    public Element getElement() {
        return element;
    }

    protected void setStartTime(long startTime) {
        this.startTime = startTime;
        this.hasStartTime = true;
    }

    /**
     * The stored text is parsed again on every call through StyleParser. How missing or malformed
     * date text maps to a number depends on that helper.
     */
    public long getDate() {
        return StyleParser.parseLongValue(this.dateText);
    }

    public String getInitials() {
        return this.initials;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    protected String getId() {
        return this.commentId;
    }

    public float getWidth() {
        return this.width;
    }

    protected boolean hasStart() {
        return this.hasStartTime;
    }

    protected boolean hasEnd() {
        return this.hasEndTime;
    }

    protected boolean getFlag() {
        return this.flag;
    }

    /**
     * The label is built from the initials and the one-based index. For example, initials "JS"
     * with index 0 give "JS1" inside the brackets. Null initials concatenate as the text "null".
     */
    protected String label() {
        return "批注[" + this.initials + (this.index + 1) + "]：";
    }

    /**
     * Only the loaded attributes and the element are dropped. Index, times, their presence flags,
     * flag and width keep their values after clear.
     */
    public void clear() {
        this.commentId = null;
        this.author = null;
        this.dateText = null;
        this.initials = null;
        this.element = null;
    }
}
