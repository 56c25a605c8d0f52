package emo.wp.dialog.crossref;

/**
 * The choices of a cross reference to insert: what is referred to (kind 0 numbered item,
 * 1 heading, 2 bookmark, 3 footnote, 4 endnote, 5 caption), which source of that kind, which part
 * of it is shown, whether it is a hyperlink, and whether "above/below" is added.
 */
public class CrossRefOption {

	/** The name of the reference type as chosen (for captions, the caption label). */
	private final String refType;
	private final int refKind;
	private final int sourceIndex;
	private final int refPart;
	private final boolean hyperlink;
	private final boolean positionSwitch;

	public CrossRefOption(String refType, int refKind, int sourceIndex, int refPart, boolean hyperlink,
			boolean positionSwitch) {
		this.refType = refType;
		this.refKind = refKind;
		this.sourceIndex = sourceIndex;
		this.refPart = refPart;
		this.hyperlink = hyperlink;
		this.positionSwitch = positionSwitch;
	}

	public int getRefKind() {
		return refKind;
	}

	public int getSourceIndex() {
		return sourceIndex;
	}

	public int getRefPart() {
		return refPart;
	}

	public boolean isHyperlink() {
		return hyperlink;
	}

	public boolean isPositionSwitch() {
		return positionSwitch;
	}
}
