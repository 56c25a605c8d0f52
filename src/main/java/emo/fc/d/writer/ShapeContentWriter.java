package emo.fc.d.writer;

/**
 * One interactive action (hyperlink, slide jump, macro, program run) of the text that the
 * presentation writer has written: what it points at and how, kept in the writer's list of action
 * entries in the order the text runs carry them.
 */
public class ShapeContentWriter {

    private int index;
    private int actionType;
    private int hyperlinkType;
    private String target;
    private int slideId;
    private int slideIndex;
    private int flags;
    private String address;
    private boolean navigable;
    private int hyperlinkId;

    /** The action's index in the document's interactive-info list. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /** The action kind: 0 none, 2 macro, 7 program, others jumps and hyperlinks. */
    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    /** The jump kind of a hyperlink; 255 when it names no jump. */
    public int getHyperlinkType() {
        return hyperlinkType;
    }

    public void setHyperlinkType(int hyperlinkType) {
        this.hyperlinkType = hyperlinkType;
    }

    /** The link's target (file, address or macro name). */
    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public int getSlideId() {
        return slideId;
    }

    public void setSlideId(int slideId) {
        this.slideId = slideId;
    }

    public int getSlideIndex() {
        return slideIndex;
    }

    public void setSlideIndex(int slideIndex) {
        this.slideIndex = slideIndex;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** The sub-address (bookmark or slide name) within the target. */
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** Whether following the link moves to it (false for macros and links without a jump). */
    public boolean isNavigable() {
        return navigable;
    }

    public void setNavigable(boolean navigable) {
        this.navigable = navigable;
    }

    /** The id of the hyperlink record the action refers to; 0 when none. */
    public int getHyperlinkId() {
        return hyperlinkId;
    }

    public void setHyperlinkId(int hyperlinkId) {
        this.hyperlinkId = hyperlinkId;
    }
}
