package emo.simpletext.layout;

public class TextStyleSet implements Cloneable{

	/** The parts of the fill of a text effect, as getCharTextEffectForView builds it: its kind (0 none, 1 solid, 2 gradient, 3 picture, 4 pattern) and the part for that kind. */
	public byte fillType;
	public TextColorAttr solidFill;
	public ParaStyle gradientFill;
	public CharStyle2 pictureFill;
	public DualColorAttr patternFill;

	public ParaStyle charAttr;
	
	public CharStyle2 paraAttr;
	
	public TextColorAttr lineAttr;
	public DualColorAttr frameAttr;
	public byte flags;
	
	/**
	 * Each attribute is cleared before its reference is dropped. flags is left unchanged.
	 */
	public void clear(){
		if(null != lineAttr){
			lineAttr.clear();
			lineAttr = null;
		}
		if(null != charAttr){
			charAttr.clear();
			charAttr = null;
		}
		if(null != paraAttr){
			paraAttr.clear();
			paraAttr = null;
		}
		if(null != frameAttr){
			frameAttr.clear();
			frameAttr = null;
		}	
	}
	
	@Override
	protected Object clone(){
		
		TextStyleSet cloneSet = null;
		try {
			// super.clone copies flags. Each non-null attribute is then cloned so the copy shares
			// none of them.
			cloneSet = (TextStyleSet)super.clone();
			if(null != lineAttr){
				cloneSet.lineAttr = (TextColorAttr) lineAttr.clone();
			}
			if(null != charAttr){
				cloneSet.charAttr = (ParaStyle)charAttr.clone();
			}
			if(null != paraAttr){
				cloneSet.paraAttr = (CharStyle2)paraAttr.clone();
			}
			if(null != frameAttr){
				cloneSet.frameAttr = (DualColorAttr)frameAttr.clone();
			}
		} catch (CloneNotSupportedException e) {
			// Returns null instead of throwing if cloning fails.
			cloneSet = null;
		}
		
		return cloneSet;
	}
}
