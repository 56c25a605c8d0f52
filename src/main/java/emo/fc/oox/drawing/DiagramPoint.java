/*
 * Holds one diagram point read from a data-model XML element. The constructor maps the element's
 * type attribute to a numeric code, and that code decides which prSet attributes and child
 * elements are copied into fields. Callers then link points into a graph through the setter and
 * add methods. Each of those methods checks the type codes on both ends and silently ignores a
 * link its rules reject. Child lists are positional and may hold null gaps, and clear() drops
 * every link and empties the held XML elements.
 */
package emo.fc.oox.drawing;

import emo.fc.ooxml.OoxConstants;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class DiagramPoint {
	// point type code; 1 to 6 follow the order of OoxConstants.POINT_TYPES
	public int type = 2;
    public String modelId;
    public String loTypeId;
    public String loCatId;
    public String csCatId;
    public String csTypeId;
    public String qsCatId;
    public String qsTypeId;
	/**
	 * Becomes true only when a prSet child of a type 1, 2 or 6 point has phldr equal to exactly
	 * "1"; a value such as "true" leaves it false.
	 */
	private boolean placeholder;
    
    /**
     * Assigned only through setParent, which keeps the old value when the offered parent has an
     * unsuitable type.
     */
    private DiagramPoint parent;
    
    /**
     * Created on the first accepted addChild; positions follow the caller's index, so entries can
     * be null padding.
     */
    private List<DiagramPoint> children;

    // presLayoutVars values
    private String animLevel;
    private String animOne;
    private String bulletEnabled;
    private String chMax;
    private String chPref;
    private String dir;
    private String hierBranch;
    private String orgChart;
    private String resizeHandles;

    /**
     * Copied from prSet only for type 5 points and null when the attribute is missing; presAssocId
     * reads the attribute spelled presAssocID.
     */
    private String presAssocId;
    private String presName;
    private String presStyleLbl;
    private String presStyleIdx;
    private String presStyleCnt;

    /**
     * Raw attribute strings from a type 5 prSet, kept unparsed; parsing and defaults are left to
     * whoever reads them.
     */
    private String coherent3DOff;
    private String custAng;
    private String custFlipHor;
    private String custFlipVert;
    private String custLinFactNeighborX;
    private String custLinFactX;
    private String custLinFactNeighborY;
    private String custLinFactY;
    private String custRadScaleInc;
    private String custRadScaleRad;
    private String custScaleX;
    private String custScaleY;
    private String custSzX;
    private String custSzY;
    private String custT;
	
	/**
	 * Read from the phldrT attribute of prSet, for type 2 and 6 points only.
	 */
	private String placeholderText;
	
	
    /**
     * Filled on a non-type-5 point with type 5 entries by addShapeChild; skipped indexes hold
     * null.
     */
    private List<DiagramPoint> shapeChildren;
    /**
     * Set only on a type 5 point, and only to a non-null point whose type is not 5.
     */
    private DiagramPoint shapeRef;
    /**
     * Used only on type 5 points, holding entries of any other type.
     */
    private List<DiagramPoint> presChildren;
 
    /**
     * Set only on type 2 or 6 points, and only to a type 4 point.
     */
    private DiagramPoint transition; 
    /** For a transition point (parTrans, sibTrans): the point whose transition it is. */
    private DiagramPoint transitionOwner;
    
    private DiagramPoint connector; 
    
    private DiagramPoint textXfrm;
	
//	properties
	public Element styleRef;
	public Element shapeProperties;
	public Element textBody;
	
	
    /**
     * Resolves the type first because every later branch depends on it: an element whose type
     * equals POINT_TYPES[4] gets code 5 and takes the prSet and presLayoutVars branch.
     */
    public DiagramPoint(Element source) {
    	String ptype = source.attributeValue("type");
    	if(OoxConstants.POINT_TYPES[0].equals(ptype)) {
    		type = 1;
    	} else if(OoxConstants.POINT_TYPES[1].equals(ptype)) {
    		type = 2;
    	} else if(OoxConstants.POINT_TYPES[2].equals(ptype)) {
    		type = 3;
    	} else if(OoxConstants.POINT_TYPES[3].equals(ptype)) {
    		type = 4;
    	} else if(OoxConstants.POINT_TYPES[4].equals(ptype)) {
    		type = 5;
    	} else if(OoxConstants.POINT_TYPES[5].equals(ptype)) {
    		type = 6;
    	}
    	// Read for every type and before the early return, so even a childless point keeps its id.
    	modelId = source.attributeValue("modelId");
    	
    	List<Element> pts = source.elements();
    	// A point with no child elements keeps only its type and modelId.
    	if(pts == null || pts.size() == 0) {
    		return;
    	}
    	// Only prSet is looked at here; if several are present, later ones overwrite the ids, but
    	// placeholder stays true once set.
    	if(type == 1) {
    		for(int i = 0, size = pts.size(); i < size; i ++) {
    			Element ele = pts.get(i);
    			if("prSet".equals(ele.getName())) {
    				loTypeId = ele.attributeValue("loTypeId");
    				loCatId = ele.attributeValue("loCatId");
    				csCatId = ele.attributeValue("csCatId");
    				csTypeId = ele.attributeValue("csTypeId");
    				qsCatId = ele.attributeValue("qsCatId");
    				qsTypeId = ele.attributeValue("qsTypeId");
    				if("1".equals(ele.attributeValue("phldr"))) {
    					placeholder = true;
    				}
    			}
    		}
    	} else if(type == 2 || type == 6) {
    		for(int i = 0, size = pts.size(); i < size; i ++) {
    			Element ele = pts.get(i);
    			String name = ele.getName();
    			if("prSet".equals(name)) {
    				placeholderText = ele.attributeValue("phldrT");
    				if("1".equals(ele.attributeValue("phldr"))) {
    					placeholder = true;
    				}
    			} else if("t".equals(name)) {
    				textBody = ele;
    			} else if("spPr".equals(name)) {
    				shapeProperties = ele;
    			}
    		}
    	} else if(type == 5) {
    		for(int i = 0, size = pts.size(); i < size; i ++) {
    			Element ele = pts.get(i);
    			String name = ele.getName();
    			if("prSet".equals(name)) {
    				presAssocId = ele.attributeValue("presAssocID");
    				presName = ele.attributeValue("presName");
    				presStyleLbl = ele.attributeValue("presStyleLbl");
    				presStyleIdx = ele.attributeValue("presStyleIdx");
    				presStyleCnt = ele.attributeValue("presStyleCnt");

    				coherent3DOff = ele.attributeValue("coherent3DOff");
    				custAng = ele.attributeValue("custAng");
    				custFlipHor = ele.attributeValue("custFlipHor");
    				custFlipVert = ele.attributeValue("custFlipVert");
    				custLinFactNeighborX = ele.attributeValue("custLinFactNeighborX");
    				custLinFactX = ele.attributeValue("custLinFactX");
    				custLinFactNeighborY = ele.attributeValue("custLinFactNeighborY");
    				custLinFactY = ele.attributeValue("custLinFactY");
    				custRadScaleInc = ele.attributeValue("custRadScaleInc");
    				custRadScaleRad = ele.attributeValue("custRadScaleRad");
    				custScaleX = ele.attributeValue("custScaleX");
    				custScaleY = ele.attributeValue("custScaleY");
    				custSzX = ele.attributeValue("custSzX");
    				custSzY = ele.attributeValue("custSzY");
    				custT = ele.attributeValue("custT");
    				
    				// element(name) finds a direct child of prSet, and the first one when there
    				// are several.
    				Element layoutVarsEle = ele.element("presLayoutVars");
    				if(layoutVarsEle != null)
    					readLayoutVars(layoutVarsEle);
    				
    				Element style = ele.element("style");
    				if(style != null)
    					styleRef = style;
    			} else if("spPr".equals(name)) {
    				shapeProperties = ele;
    			}
    		}
    	} else if(type == 3 || type == 4) {
    		for(int i = 0, size = pts.size(); i < size; i ++) {
    			Element ele = pts.get(i);
    			String name = ele.getName();
    			if("t".equals(name)) {
    				textBody = ele;
    			} else if("spPr".equals(name)) {
    				shapeProperties = ele;
    			}
    		}
    	}
    }
    
    /**
     * Visits every direct child and copies the val attribute of each of the nine known names;
     * unknown names are skipped, and a repeated name keeps its last value.
     */
    private void readLayoutVars(Element source) {
    	List<Element> eles = source.elements();
    	if(eles == null || eles.size() == 0)
    		return;
    	for(int i = 0, size = eles.size(); i < size; i ++) {
    		Element ele = eles.get(i);
    		String name = ele.getName();
    		if("animLvl".equals(name)) {
    			animLevel = ele.attributeValue("val");
    		} else if("animOne".equals(name)) {
    			animOne = ele.attributeValue("val");
    		} else if("bulletEnabled".equals(name)) {
    			bulletEnabled = ele.attributeValue("val");
    		} else if("chMax".equals(name)) {
    			chMax = ele.attributeValue("val");
    		} else if("chPref".equals(name)) {
    			chPref = ele.attributeValue("val");
    		} else if("dir".equals(name)) {
    			dir = ele.attributeValue("val");
    		} else if("hierBranch".equals(name)) {
    			hierBranch = ele.attributeValue("val");
    		} else if("orgChart".equals(name)) {
    			orgChart = ele.attributeValue("val");
    		} else if("resizeHandles".equals(name)) {
    			resizeHandles = ele.attributeValue("val");
    		}
    	}
    }
	    
    /**
     * Nulls the strings and links and empties each child list before dropping it. It calls
     * clearContent on styleRef, shapeProperties and textBody, which empties those nodes inside
     * their DOM for every holder. type, placeholder and transitionOwner keep their values.
     */
    public void clear() {
		animLevel = null;
		animOne = null;
		// Emptying the list first also affects a caller that still holds the list from
		// getChildren.
		if(children != null) {
			children.clear();
		}
		children = null;
		chMax = null;
		chPref = null;
		csCatId = null;
		csTypeId = null;
		custAng = null;
		custRadScaleInc = null;
		custRadScaleRad = null;
		custT = null;
		dir = null;
		custSzY = null;
		custScaleY = null;
		hierBranch = null;
		coherent3DOff = null;
		custFlipHor = null;
		custFlipVert = null;
		loCatId = null;
		loTypeId = null;
		modelId = null;
		orgChart = null;
		parent = null;
		transition = null;
		presAssocId = null;
		shapeRef = null;
		presName = null;
		if(shapeChildren != null) {
			shapeChildren.clear();
		}
		shapeChildren = null;
		presStyleCnt = null;
		presStyleIdx = null;
		presStyleLbl = null;
		qsCatId = null;
		qsTypeId = null;
		resizeHandles = null;
		bulletEnabled = null;
		connector = null;
		if(shapeProperties != null) {
			shapeProperties.clearContent();
			shapeProperties = null;
		}
		textXfrm = null;
		if(presChildren != null) {
			presChildren.clear();
		}
		presChildren = null;
		if(styleRef != null) {
			styleRef.clearContent();
			styleRef = null;
		}
		if(textBody != null) {
			textBody.clearContent();
			textBody = null;
		}

		placeholderText = null;
		custSzX = null;
		custScaleX = null;
		custLinFactNeighborX = null;
		custLinFactX = null;
		custLinFactNeighborY = null;
		custLinFactY = null;
    }
    
    
    // types 2 and 6 accept a parent of type 1, 2 or 6; type 5 only a parent of type 5
	public void setParent(DiagramPoint value) {
		// Reads value.type first, so a null argument throws NullPointerException; a rejected
		// parent leaves any earlier parent in place.
		int pType = value.type;
		if(type == 2 || type == 6) {
			if(pType == 1 || pType == 2 || pType == 6) 
				parent = value;
		} else if(type == 5 && pType == 5) {
			parent = value;
		}
		
	}

	/**
	 * Type 0, 3 and 4 points take no children, types 1, 2 and 6 accept only children of type 2 or
	 * 6, and type 5 accepts only type 5; a null child throws because child.type is read first.
	 */
	public void addChild(DiagramPoint child, int index) {
		int cType = child.type;
		if(type == 0 || type == 3 || type == 4)
			return;
		if((type == 1 || type == 2 || type == 6)
				&& (cType != 2 && cType != 6))
			return;
		if(type == 5 && cType != 5) {
			return;
		}
		if(index < 0)
			return;
		if(children == null)
			children = new ArrayList<>();
		// With size 2 and index 4, nulls fill slots 2 and 3 and the child lands at 4; index 1
		// overwrites slot 1, and index 2 appends.
		int size = children.size();
		// pad with nulls up to the index, or replace an existing entry
		if(index > size) {
			for(int i = size; i < index; i ++) {
				children.add(i, null);
			}
		} else if(index != size) {
			children.set(index, child);
			return;
		}
		children.add(index, child);
		
	}

	
	public void setShapeRef(DiagramPoint value) {
		// Only type 5 points hold a shape reference.
		if(type != 5)
			return;
		if(value != null && value.type != 5) { // a missing point (unknown id) leaves the link unset
			shapeRef = value;	
		}
	};
	
	public void addShapeChild(DiagramPoint value, int index) {
		// Pairs types the same way as setShapeRef: type 5 entries collected by a non-type-5 point;
		// a negative index is ignored and padding works as in addChild.
		if(value.type != 5)
			return;
		if(type == 5) {
			return;
		}
		if(index < 0 ) 
			return;
		if(shapeChildren == null) 
			shapeChildren = new ArrayList<DiagramPoint>();
		int size = shapeChildren.size();
		// pad with nulls up to the index, or replace an existing entry
		if(index > size) {
			for(int i = size; i < index; i ++) {
				shapeChildren.add(i, null);
			}
		} else if(index != size) {
			shapeChildren.set(index, value);
			return;
		}
		shapeChildren.add(index, value);
	};


	public boolean isPlaceholder() {
		return placeholder;
	}

	public String getPlaceholderText() {
		return placeholderText;
	}

	public void setTransition(DiagramPoint value) {
		// choice: the owner is recorded for both transition kinds (3 parTrans, 4 sibTrans), as the layout conditions read either through it
		if (value != null && (value.type == 3 || value.type == 4)) {
			value.transitionOwner = this;
		}
		// The owner link above is recorded even when this point rejects the forward link, so a
		// type 3 value gets an owner but fills no transition field.
		if((type != 6 && type != 2) || value == null || value.type != 4) {
			return;
		}
		transition = value;
	}
	
	public void addPresChild(DiagramPoint child, int index) {
		// Accepts only on a type 5 point and only non-type-5 children; a null child throws because
		// child.type is read.
		if(type != 5) 
			return;
		if(child.type == 5)
			return;
		if(index < 0) {
			return;
		}
		if(presChildren == null)
			presChildren = new ArrayList<DiagramPoint>();
		int size = presChildren.size();
		// pad with nulls up to the index, or replace an existing entry
		if(index > size) {
			for(int i = size; i < index; i ++) {
				presChildren.add(i, null);
			}
		} else if(index != size) {
			presChildren.set(index, child);
			return;
		}
		presChildren.add(index, child);
	}


	public String getPresAssocId() {
		return presAssocId;
	}

	public String getPresName() {
		return presName;
	}

	public String getAnimLevel() {
		return animLevel;
	}

	public String getAnimOne() {
		return animOne;
	}

	public String getBulletEnabled() {
		return bulletEnabled;
	}

	public String getChMax() {
		return chMax;
	}

	public String getChPref() {
		return chPref;
	}

	public String getDir() {
		return dir;
	}

	public String getHierBranch() {
		return hierBranch;
	}

	public String getOrgChart() {
		return orgChart;
	}

	public String getResizeHandles() {
		return resizeHandles;
	}

	public DiagramPoint getParent() {
		return parent;
	}
	/**
	 * Returns the live internal list, or null before the first accepted addChild; entries may be
	 * null padding.
	 */
	public List<DiagramPoint> getChildren() {
		return children;
	}

	/**
	 * Live lists as well, null until their first accepted add.
	 */
	public List<DiagramPoint> getShapeChildren() {
		return shapeChildren;
	}
	public List<DiagramPoint> getPresChildren() {
		return presChildren;
	}

	public DiagramPoint getShapeRef() {
		return shapeRef;
	}

	public DiagramPoint getTextXfrm() {
		return textXfrm;
	}

	/** The point whose transition this (parTrans or sibTrans) point is, or null. */
	public DiagramPoint getTransitionOwner() {
		return transitionOwner;
	}
	
	
}
