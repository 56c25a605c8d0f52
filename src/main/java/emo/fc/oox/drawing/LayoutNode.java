/*
 * Builds a tree of LayoutNode objects from a dom4j element and its nested choose, if, else,
 * forEach and layoutNode elements. The constructor first reads the element's own attributes,
 * chosen by its element name. It then walks the child elements: alg, constrLst, presOf, ruleLst,
 * varLst, shape and extLst fill fields on this node, and each nested control or layout element
 * recursively constructs a child linked back through parent. While the tree is built, flags are
 * pushed upward: a layoutNode marks every ancestor's hasLayoutChild, and a shape under an if or
 * else marks the enclosing chain of choose/if/else nodes with hasShape. release() walks the tree
 * depth first, empties the dom4j elements it kept and drops its references.
 */
package emo.fc.oox.drawing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import emo.fc.ooxml.OoxConstants;
import org.dom4j.Element;

/**
 * One node of the parsed tree; structural links and flags are public fields, while most attribute
 * and algorithm parameter values are private strings kept exactly as read, or as a default from
 * applyDefaults.
 */
public class LayoutNode
{
	/**
	 * Codes stored in nodeType, picked by the constructor from the element name; nodeType stays 0
	 * for a null element or any other name.
	 */
	public static final int LAYOUT_NODE = 1;
	public static final int CHOOSE_NODE = 2;
	public static final int IF_NODE = 3;
	public static final int ELSE_NODE = 4;
	public static final int FOR_EACH_NODE = 5;

	private String alignTx;
	private String animLvl;
	private String animOne;
	private String aspectRatio;
	private String arg;
	private String autoTxRot;
	private String axis;
	private String begPts;
	private String begSty;
	private String bendPt;
	private String bkpt;
	private String bkPtFixedVal;
	private String bulletEnabled;
	private String chAlign;
	private String chOrder;
	private String chMax;
	private String chPref;
	private String cnt;
	private String connRout;
	private String contDir;
	/**
	 * One map per constr child, keyed by attribute name plus "extLst"; null until a constrLst with
	 * at least one child element is read, and later constrLst elements append to the same list.
	 */
	public List<HashMap<String,Object>> constraints;
	private String ctrShpMap;
	private String dimVal;
	private String dir;
	private String dstNode;
	private String endPts;
	private String endSty;
	public Element extLst;
	private String func;
	private String flowDir;
	private String grDir;
	private String hideLastTrans;
	private String hierAlign;
	private String hierBranch;
	private String horzAlign;
	/**
	 * Set by loadAlgorithm to the 1-based position of the alg type in OoxConstants.layoutTypes
	 * (index 0 gives 1, index 9 gives 10); stays 0 when there is no alg child or the type matches
	 * none of those ten entries.
	 */
	public int algType; // str -> int
	public Element algExtLst;
	/**
	 * Set to true on every ancestor of a node built from a layoutNode element, but never on that
	 * node itself.
	 */
	public boolean hasLayoutChild;
	private String linDir;
	private String lnSpAfChP;
	private String lnSpAfParP;
	private String lnSpCh;
	private String lnSpPar;
	private String moveWith;
	public String name;
	private String nodeHorzAlign;
	private String nodeVertAlign;
	private String offVal; // off
	private String op;
	private String orgChart;
	/**
	 * Assigned before any child is parsed, so the upward walks started during construction can
	 * already climb through it to the root.
	 */
	public LayoutNode parent;
	private String parTxLTRAlign;
	private String parTxRTLAlign;
	private String presOfAxis;
	private String presOfCnt;
	public Element presOfExtLst;
	private String presOfHideLastTrans;
	private String presOfPtType;
	private String presOfSt;
	private String presOfStep;
	private String ptType;
	private String pyraAcctBkgdNode;
	private String pyraAcctPos;
	private String pyraAcctTxMar;
	private String pyraLvlNode;
	private String pyraTxBkgdNode;
	private String ref;
	private String resizeHandles;
	private String rotPath;
	/**
	 * Like constraints, but fact, max and val hold the string "NaN" instead of null when the
	 * attribute is missing.
	 */
	public List<HashMap<String,Object>> rules;
	private String secChAlign;
	private String secLinDir;
	public Element shape;
	/**
	 * True when this node has its own shape child, or when it is a choose, if or else node above
	 * an if or else that has one.
	 */
	public boolean hasShape;
	private String shpTxLTRAlignCh;
	private String shpTxRTLAlignCh;
	private String spanAng;
	private String spareVal;
	private String srcNode;
	private String stAng;
	private String st;
	private String stBulletLvl;
	private String stElem;
	private String step;
	public int nodeType; // str -> int
	public String styleLabel;
	/**
	 * Null until the first nested control or layout element is seen; entries keep document order.
	 */
	public List<LayoutNode> children;
	private String txAnchorHorz;
	private String txAnchorHorzCh;
	private String txAnchorVert;
	private String txAnchorVertCh;
	private String txBlDir;
	private String txDir;
	private String val;
	private String vertAlign;
	public boolean isLayoutNode;
	
	/**
	 * A null element returns at once and leaves every field at its default, including a null
	 * parent and nodeType 0.
	 */
	public LayoutNode(Element element, LayoutNode parent)
	{
		if (element == null) return;
		
		this.parent = parent;
		String elemName = element.getName();

		if ("layoutNode".equals(elemName)) {
			nodeType = LAYOUT_NODE;
			
			name = element.attributeValue("name");
			chOrder = element.attributeValue("chOrder");
			styleLabel = element.attributeValue("styleLbl");
			moveWith = element.attributeValue("moveWith");
			isLayoutNode = true;
			// Starts the upward walk at the parent, before this node's own children are parsed, so
			// hasLayoutChild is already set on every ancestor when their constructors resume.
			markVisibleUp(this.parent);
		} else if ("choose".equals(elemName)) {
			nodeType = CHOOSE_NODE;

			name = element.attributeValue("name");
		} else if ("if".equals(elemName)) {
			nodeType = IF_NODE;
			
			name = element.attributeValue("name");
			
			arg = element.attributeValue("arg");
			axis = element.attributeValue("axis");
			cnt = element.attributeValue("cnt");
			func = element.attributeValue("func");
			hideLastTrans = element.attributeValue("hideLastTrans");
			op = element.attributeValue("op");
			ptType = element.attributeValue("ptType");
			st = element.attributeValue("st");
			step = element.attributeValue("step");
			val = element.attributeValue("val");
		} else if ("else".equals(elemName)) {
			nodeType = ELSE_NODE;
			
			name = element.attributeValue("name");
		} else if ("forEach".equals(elemName)) {
			nodeType = FOR_EACH_NODE;
			
			name = element.attributeValue("name");
			
			axis = element.attributeValue("axis");
			cnt = element.attributeValue("cnt");
			hideLastTrans = element.attributeValue("hideLastTrans");
			ptType = element.attributeValue("ptType");
			ref = element.attributeValue("ref");
			st = element.attributeValue("st");
			step = element.attributeValue("step");
		}
		
		// Children are handled in document order; a repeated alg, presOf or varLst child
		// overwrites fields set by an earlier one, while constrLst and ruleLst add to the existing
		// lists.
		List list = element.elements();
		if (list == null || list.size() == 0) return;
		
		int size = list.size();
		
		for (int i = 0; i < size; i++) {
			Element child = (Element)list.get(i);
			
			elemName = child.getName();
			if ("alg".equals(elemName)) {
				loadAlgorithm(child);
			} else if ("constrLst".equals(elemName)) {
				loadConstraints(child);
			} else if ("extLst".equals(elemName)) {
				// The element is kept by reference, not copied, so release() later empties it
				// inside the source document.
				if (child.elements() != null)
					extLst = child;
			} else if ("presOf".equals(elemName)) {
				loadPresOf(child);
			} else if ("ruleLst".equals(elemName)) {
				loadRules(child);
			} else if ("shape".equals(elemName)) {
				shape = child;
				hasShape = true;
				// Only a shape under an if or else propagates upward. Example: layoutNode > choose
				// > if with shape sets hasShape on the if here, markChooseUp then sets it on the
				// choose and stops at the layoutNode.
				switch (nodeType) {
				case IF_NODE:
				case ELSE_NODE:
					markChooseUp(parent);
				}
			} else if ("varLst".equals(elemName)) {
				loadVarLst(child);
			} else if ("choose".equals(elemName)) {
				if (children == null)
					children = new ArrayList();
				// Each recursive constructor call parses the whole subtree before the loop moves
				// on, so recursion depth equals the element nesting depth.
				children.add(new LayoutNode(child, this));
			} else if ("if".equals(elemName)) {
				if (children == null)
					children = new ArrayList();
				children.add(new LayoutNode(child, this));
			} else if ("else".equals(elemName)) {
				if (children == null)
					children = new ArrayList();
				children.add(new LayoutNode(child, this));
			} else if ("forEach".equals(elemName)) {
				if (children == null)
					children = new ArrayList();
				children.add(new LayoutNode(child, this));
			} else if ("layoutNode".equals(elemName)) {
				if (children == null)
					children = new ArrayList();
				children.add(new LayoutNode(child, this));
			}	
		}
	}
	
	/**
	 * Recursive climb that sets hasLayoutChild on the given node and every node above it, stopping
	 * at a null parent.
	 */
	private void markVisibleUp(LayoutNode node)
	{
		if (node == null) return;

		node.hasLayoutChild = true;
		markVisibleUp(node.parent);
	}

	/**
	 * Matches the type attribute against the ten entries of OoxConstants.layoutTypes; with no
	 * match, algType keeps whatever value it already had.
	 */
	private void loadAlgorithm(Element element)
	{
		String str = element.attributeValue("type");
		if (OoxConstants.layoutTypes[0].equals(str)) {
			algType = 1;
		} else if (OoxConstants.layoutTypes[1].equals(str)) {
			algType = 2;
		} else if (OoxConstants.layoutTypes[2].equals(str)) {
			algType = 3;
		} else if (OoxConstants.layoutTypes[3].equals(str)) {
			algType = 4;
		} else if (OoxConstants.layoutTypes[4].equals(str)) {
			algType = 5;
		} else if (OoxConstants.layoutTypes[5].equals(str)) {
			algType = 6;
		} else if (OoxConstants.layoutTypes[6].equals(str)) {
			algType = 7;
		} else if (OoxConstants.layoutTypes[7].equals(str)) {
			algType = 8;
		} else if (OoxConstants.layoutTypes[8].equals(str)) {
			algType = 9;
		} else if (OoxConstants.layoutTypes[9].equals(str)) {
			algType = 10;
		}
		
		// Defaults are applied before the param children are read, so any param present overrides
		// its default. Example: a type at layoutTypes[3] gives algType 4, linDir becomes "fromL",
		// and a param linDir="fromR" then replaces it.
		applyDefaults();
		
		List list = element.elements();
		// When alg has no child elements, the node keeps only the defaults just applied.
		if (list == null || list.size() == 0) return;

		// Each case accepts only the param types listed for that algorithm, plus horzAlign and
		// vertAlign, and keeps the last extLst child; algType 9 or 0 has no case, so no params or
		// algExtLst are read for it.
		switch (algType) {
		case 1:
			int size = list.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element)list.get(i);

				String elemName = child.getName();
				if ("param".equals(elemName)) {
					String type = child.attributeValue("type");
					String val = child.attributeValue("val");
					if ("ar".equals(type)) {
						aspectRatio = val;
					} else if ("horzAlign".equals(type)) {
						horzAlign = val;
					} else if ("vertAlign".equals(type)) {
						vertAlign = val;
					}
				} else if ("extLst".equals(elemName)) {
					algExtLst = child;
				}
					
			}
			break;
		case 2:
			size = list.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element)list.get(i);

				String elemName = child.getName();
				if ("param".equals(elemName)) {
					String type = child.attributeValue("type");
					String val = child.attributeValue("val");
					if ("srcNode".equals(type)) {
						srcNode = val;
					} else if ("dstNode".equals(type)) {
						dstNode = val;
					} else if ("begPts".equals(type)) {
						begPts = val;
					} else if ("endPts".equals(type)) {
						endPts = val;
					} else if ("bendPt".equals(type)) {
						bendPt = val;
					} else if ("connRout".equals(type)) {
						connRout = val;
					} else if ("begSty".equals(type)) {
						begSty = val;
					} else if ("endSty".equals(type)) {
						endSty = val;
					} else if ("dim".equals(type)) {
						dimVal = val;
					} else if ("alignTx".equals(type)) {
						// alignTx is only ever moved from its default "1" to "0"; a param with any
						// other value leaves "1" in place.
						if ("0".equals(val)) {
							alignTx = "0";
						}
					} else if ("horzAlign".equals(type)) {
						horzAlign = val;
					} else if ("vertAlign".equals(type)) {
						vertAlign = val;
					}
				} else if ("extLst".equals(elemName)) {
					algExtLst = child;
				}
					
			}
			break;
		case 3:
			size = list.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element)list.get(i);

				String elemName = child.getName();
				if ("param".equals(elemName)) {
					String type = child.attributeValue("type");
					String val = child.attributeValue("val");
					if ("rotPath".equals(type)) {
						rotPath = val;
					} else if ("stAng".equals(type)) {
						stAng = val;
					} else if ("spanAng".equals(type)) {
						spanAng = val;
					} else if ("stElem".equals(type)) {
						stElem = val;
					} else if ("ctrShpMap".equals(type)) {
						ctrShpMap = val;
					} else if ("horzAlign".equals(type)) {
						horzAlign = val;
					} else if ("vertAlign".equals(type)) {
						vertAlign = val;
					}
				} else if ("extLst".equals(elemName)) {
					algExtLst = child;
				}
					
			}
			break;
		case 4:
			size = list.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element)list.get(i);

				String elemName = child.getName();
				if ("param".equals(elemName)) {
					String type = child.attributeValue("type");
					String val = child.attributeValue("val");
					if ("linDir".equals(type)) {
						linDir = val;
					} else if ("chAlign".equals(type)) {
						chAlign = val;
					} else if ("secLinDir".equals(type)) {
						secLinDir = val;
					} else if ("secChAlign".equals(type)) {
						secChAlign = val;
					} else if ("horzAlign".equals(type)) {
						horzAlign = val;
					} else if ("vertAlign".equals(type)) {
						vertAlign = val;
					}
				} else if ("extLst".equals(elemName)) {
					algExtLst = child;
				}
			}
			break;
		case 5:
			size = list.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element)list.get(i);

				String elemName = child.getName();
				if ("param".equals(elemName)) {
					String type = child.attributeValue("type");
					String val = child.attributeValue("val");
					if ("hierAlign".equals(type)) {
						hierAlign = val;
					} else if ("horzAlign".equals(type)) {
						horzAlign = val;
					} else if ("vertAlign".equals(type)) {
						vertAlign = val;
					}
				} else if ("extLst".equals(elemName)) {
					algExtLst = child;
				}
			}
			break;
		case 6:
			size = list.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element)list.get(i);

				String elemName = child.getName();
				if ("param".equals(elemName)) {
					String type = child.attributeValue("type");
					String val = child.attributeValue("val");
					if ("linDir".equals(type)) {
						linDir = val;
					} else if ("nodeHorzAlign".equals(type)) {
						nodeHorzAlign = val;
					} else if ("nodeVertAlign".equals(type)) {
						nodeVertAlign = val;
					} else if ("horzAlign".equals(type)) {
						horzAlign = val;
					} else if ("vertAlign".equals(type)) {
						vertAlign = val;
					}
				} else if ("extLst".equals(elemName)) {
					algExtLst = child;
				}
			}
			break;
		case 7:
			size = list.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element)list.get(i);

				String elemName = child.getName();
				if ("param".equals(elemName)) {
					String type = child.attributeValue("type");
					String val = child.attributeValue("val");
					if ("pyraLvlNode".equals(type)) {
						pyraLvlNode = val;
					} else if ("pyraTxBkgdNode".equals(type)) {
						pyraTxBkgdNode = val;
					} else if ("pyraAcctBkgdNode".equals(type)) {
						pyraAcctBkgdNode = val;
					} else if ("linDir".equals(type)) {
						linDir = val;
					} else if ("txDir".equals(type)) {
						txDir = val;
					} else if ("pyraAcctPos".equals(type)) {
						pyraAcctPos = val;
					} else if ("pyraAcctTxMar".equals(type)) {
						pyraAcctTxMar = val;
					} else if ("horzAlign".equals(type)) {
						horzAlign = val;
					} else if ("vertAlign".equals(type)) {
						vertAlign = val;
					}
				} else if ("extLst".equals(elemName)) {
					algExtLst = child;
				}
			}
			break;
		case 8:
			size = list.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element)list.get(i);

				String elemName = child.getName();
				if ("param".equals(elemName)) {
					String type = child.attributeValue("type");
					String val = child.attributeValue("val");
					if ("bkpt".equals(type)) {
						bkpt = val;
					} else if ("bkPtFixedVal".equals(type)) {
						bkPtFixedVal = val;
					} else if ("off".equals(type)) {
						// The "off" param is stored in offVal, which applyDefaults seeds with the
						// string "off" for this algorithm.
						offVal = val;
					} else if ("contDir".equals(type)) {
						contDir = val;
					} else if ("grDir".equals(type)) {
						grDir = val;
					} else if ("flowDir".equals(type)) {
						flowDir = val;
					} else if ("horzAlign".equals(type)) {
						horzAlign = val;
					} else if ("vertAlign".equals(type)) {
						vertAlign = val;
					}
				} else if ("extLst".equals(elemName)) {
					algExtLst = child;
				}
			}
			break;
		case 10:
			size = list.size();
			for (int i = 0; i < size; i++) {
				Element child = (Element)list.get(i);

				String elemName = child.getName();
				if ("param".equals(elemName)) {
					String type = child.attributeValue("type");
					String val = child.attributeValue("val");
					if ("autoTxRot".equals(type)) {
						autoTxRot = val;
					} else if ("lnSpAfChP".equals(type)) {
						lnSpAfChP = val;
					} else if ("lnSpAfParP".equals(type)) {
						lnSpAfParP = val;
					} else if ("lnSpCh".equals(type)) {
						lnSpCh = val;
					} else if ("lnSpPar".equals(type)) {
						lnSpPar = val;
					} else if ("parTxLTRAlign".equals(type)) {
						parTxLTRAlign = val;
					} else if ("parTxRTLAlign".equals(type)) {
						parTxRTLAlign = val;
					} else if ("shpTxLTRAlignCh".equals(type)) {
						shpTxLTRAlignCh = val;
					} else if ("shpTxRTLAlignCh".equals(type)) {
						shpTxRTLAlignCh = val;
					} else if ("stBulletLvl".equals(type)) {
						stBulletLvl = val;
					} else if ("txAnchorHorz".equals(type)) {
						txAnchorHorz = val;
					} else if ("txAnchorHorzCh".equals(type)) {
						txAnchorHorzCh = val;
					} else if ("txAnchorVert".equals(type)) {
						txAnchorVert = val;
					} else if ("txAnchorVertCh".equals(type)) {
						txAnchorVertCh = val;
					} else if ("txBlDir".equals(type)) {
						txBlDir = val;
					} else if ("horzAlign".equals(type)) {
						horzAlign = val;
					} else if ("vertAlign".equals(type)) {
						vertAlign = val;
					}
				} else if ("extLst".equals(elemName)) {
					algExtLst = child;
				}
			}
		}
	}

	/**
	 * Sets hasShape on the given node and keeps climbing only while nodes are choose, if or else;
	 * the first forEach, layoutNode or null ends the walk.
	 */
	private void markChooseUp(LayoutNode node)
	{
		if (node == null) return;
		
		switch (node.nodeType) {
		case CHOOSE_NODE:
		case IF_NODE:
		case ELSE_NODE:
			node.hasShape = true;
			markChooseUp(node.parent);
		}
	}
	
	/**
	 * Copies every constr child's attributes into a map; missing attributes are stored as null
	 * values, which HashMap allows, and non-constr children are skipped.
	 */
	private void loadConstraints(Element element)
	{
		List list = element.elements();
		if (list == null || list.size() == 0) return;
		
		if (constraints == null)
			constraints = new ArrayList();
		
		int size = list.size();
		
		for (int i = 0; i < size; i++) {
			Element child = (Element)list.get(i);

			String elemName = child.getName();
			if (!"constr".equals(elemName)) continue;

			HashMap<String, Object> hashMap = new HashMap();
			hashMap.put("type", child.attributeValue("type"));
			hashMap.put("forName", child.attributeValue("forName"));
			hashMap.put("for", child.attributeValue("for"));
			hashMap.put("refType", child.attributeValue("refType"));
			hashMap.put("refFor", child.attributeValue("refFor"));
			hashMap.put("refForName", child.attributeValue("refForName"));
			hashMap.put("op", child.attributeValue("op"));
			hashMap.put("fact", child.attributeValue("fact"));
			hashMap.put("val", child.attributeValue("val"));
			hashMap.put("ptType", child.attributeValue("ptType"));
			hashMap.put("refPtType", child.attributeValue("refPtType"));
			// Holds the nested extLst element by reference, or null when the constr has none.
			hashMap.put("extLst", child.element("extLst"));
			constraints.add(hashMap);
		}
	}

	/**
	 * Copies each rule child into a map; non-rule children are skipped.
	 */
	private void loadRules(Element element)
	{
		List list = element.elements();
		if (list == null || list.size() == 0) return;

		if (rules == null)
			rules = new ArrayList();

		int size = list.size();

		for (int i = 0; i < size; i++) {
			Element child = (Element)list.get(i);
			
			String elemName = child.getName();
			if (!"rule".equals(elemName)) continue;

			HashMap<String, Object> hashMap = new HashMap();
			// Missing fact, max and val become the string "NaN", which Double.parseDouble turns
			// into NaN rather than throwing on null.
			String str = child.attributeValue("fact");
			if (str == null)
				str = "NaN";
			hashMap.put("fact", str);
			
			hashMap.put("for", child.attributeValue("for"));
			hashMap.put("forName", child.attributeValue("forName"));
			
			str = child.attributeValue("max");
			if (str == null)
				str = "NaN";
			hashMap.put("max", str);
			
			hashMap.put("ptType", child.attributeValue("ptType"));
			hashMap.put("type", child.attributeValue("type"));
			
			str = child.attributeValue("val");
			if (str == null)
				str = "NaN";
			hashMap.put("val", str);
			hashMap.put("extLst", child.element("extLst"));
			rules.add(hashMap);
		}
	}

	/**
	 * Reads all presOf attributes unconditionally, so a later presOf replaces every value from an
	 * earlier one, including with nulls.
	 */
	private void loadPresOf(Element element)
	{
		presOfAxis = element.attributeValue("axis");
		presOfCnt = element.attributeValue("cnt");
		presOfHideLastTrans = element.attributeValue("hideLastTrans");
		presOfPtType = element.attributeValue("ptType");
		presOfSt = element.attributeValue("st");
		presOfStep = element.attributeValue("step");
		presOfExtLst = element.element("extLst");
	}
	
	/**
	 * Each recognised variable element contributes its val attribute; unknown element names are
	 * ignored and a repeated name keeps the last value.
	 */
	private void loadVarLst(Element element)
	{
		List list = element.elements();
		if (list == null || list.size() == 0) return;

		int size = list.size();
		
		for (int i = 0; i < size; i++) {
			Element child = (Element)list.get(i);
			
			String elemName = child.getName();
			if ("animLvl".equals(elemName)) {
				animLvl = child.attributeValue("val");
			} else if ("animOne".equals(elemName)) {
				animOne = child.attributeValue("val");
			} else if ("bulletEnabled".equals(elemName)) {
				bulletEnabled = child.attributeValue("val");
			} else if ("chMax".equals(elemName)) {
				chMax = child.attributeValue("val");
			} else if ("chPref".equals(elemName)) {
				chPref = child.attributeValue("val");
			} else if ("dir".equals(elemName)) {
				dir = child.attributeValue("val");
			} else if ("hierBranch".equals(elemName)) {
				hierBranch = child.attributeValue("val");
			} else if ("orgChart".equals(elemName)) {
				orgChart = child.attributeValue("val");
			} else if ("resizeHandles".equals(elemName)) {
				resizeHandles = child.attributeValue("val");
			}
		}
	}

	/**
	 * Seeds the parameter fields for the current algType before loadAlgorithm reads explicit
	 * params; it is called even when algType did not change, and then resets the same fields
	 * again.
	 */
	private void applyDefaults()
	{
		switch (algType) {
		case 1:
			aspectRatio = "0";
			break;
		case 2:
			begPts = "bCtr, midL, midR, tCtr";
			endPts = "bCtr, midL, midR, tCtr";
			bendPt = "def";
			connRout = "straight";
			begSty = "noArr";
			endSty = "arr";
			dimVal = "2D";
			alignTx = "1";
			break;
		case 3:
			rotPath = "none";
			stAng = "0";
			spanAng = "360";
			stElem = "node";
			ctrShpMap = "none";
			break;
		case 4:
			linDir = "fromL";
			chAlign = "l";
			secLinDir = "none";
			secChAlign = "none";
			break;
		case 5:
			hierAlign = "tCtrCh";
			break;
		case 6:
			linDir = "fromL";
			nodeHorzAlign = "ctr";
			nodeVertAlign = "mid";
			break;
		case 7:
			linDir = "fromT";
			txDir = "fromT";
			pyraAcctPos = "bef";
			pyraAcctTxMar = "step";
			break;
		case 8:
			bkpt = "endCnv";
			bkPtFixedVal = "2";
			offVal = "off";
			contDir = "sameDir";
			grDir = "tL";
			flowDir = "row";
			break;
		case 10:
			autoTxRot = "upr";
			lnSpAfChP = "10";
			lnSpAfParP = "20";
			lnSpCh = "75";
			lnSpPar = "85";
			parTxLTRAlign = "ctr";
			parTxRTLAlign = "ctr";
			shpTxLTRAlignCh = "ctr";
			shpTxRTLAlignCh = "ctr";
			stBulletLvl = "2";
			txAnchorHorz = "none";
			txAnchorHorzCh = "none";
			txAnchorVert = "mid";
			txAnchorVertCh = "mid";
			txBlDir = "horz";
			break;
		default:
			// unknown algorithm types keep no alignment defaults
			return;
		}
		
		// Reached for types 1 through 8 and 10, so every one of those algorithms starts with
		// centred, middle alignment.
		horzAlign = "ctr";
		vertAlign = "mid";
	}
	
	/**
	 * Releases children first, depth first, then empties and drops the kept dom4j elements and
	 * nulls the string fields; nodeType, algType and the boolean flags keep their values.
	 */
	public void release() {
		if (children != null) {
			int size = children.size();
			for (int i = 0; i < size; i++) {
				// Every child releases its own subtree before the list is cleared, so the whole
				// tree below this node is emptied by one call.
				children.get(i).release();
			}

			children.clear();
			children = null;
		}

		if (algExtLst != null) {
			// clearContent empties the element that was taken from the parsed document, so the
			// source document loses that content too.
			algExtLst.clearContent();
			algExtLst = null;
		}

		alignTx = null;
		animLvl = null;
		animOne = null;
		aspectRatio = null;
		arg = null;
		autoTxRot = null;
		axis = null;
		begSty = null;
		bendPt = null;
		begPts = null;
		bkpt = null;
		bkPtFixedVal = null;
		bulletEnabled = null;
		chAlign = null;
		chOrder = null;
		chMax = null;
		chPref = null;
		connRout = null;

		if (constraints != null) {
			int size = constraints.size();
			for (int i = 0; i < size; i++) {
				// Each map is emptied before the list is dropped, so any other holder of one of
				// these maps afterwards sees it empty; the extLst element inside a map is not
				// emptied.
				constraints.get(i).clear();
			}

			constraints.clear();
			constraints = null;
		}

		contDir = null;
		cnt = null;
		ctrShpMap = null;
		dimVal = null;
		dir = null;
		dstNode = null;
		endPts = null;
		endSty = null;

		if (extLst != null) {
			extLst.clearContent();
			extLst = null;
		}

		spareVal = null;
		flowDir = null;
		func = null;
		grDir = null;
		hideLastTrans = null;
		hierAlign = null;
		hierBranch = null;
		horzAlign = null;
		linDir = null;
		lnSpAfChP = null;
		lnSpAfParP = null;
		lnSpCh = null;
		lnSpPar = null;
		moveWith = null;
		name = null;
		nodeVertAlign = null;
		nodeHorzAlign = null;
		offVal = null;
		op = null;
		orgChart = null;
		// Only this node's upward link is cut here; ancestors still hold it in their children
		// lists unless release started from them.
		parent = null;
		parTxLTRAlign = null;
		parTxRTLAlign = null;
		presOfAxis = null;
		presOfCnt = null;

		if (presOfExtLst != null) {
			presOfExtLst.clearContent();
			presOfExtLst = null;
		}

		presOfHideLastTrans = null;
		presOfPtType = null;
		presOfSt = null;
		presOfStep = null;
		ptType = null;
		pyraAcctBkgdNode = null;
		pyraAcctPos = null;
		pyraAcctTxMar = null;
		pyraLvlNode = null;
		pyraTxBkgdNode = null;
		ref = null;
		resizeHandles = null;
		rotPath = null;

		if (rules != null) {
			int size = rules.size();
			for (int i = 0; i < size; i++) {
				rules.get(i).clear();
			}

			rules.clear();
			rules = null;
		}

		secChAlign = null;
		secLinDir = null;

		if (shape != null) {
			shape.clearContent();
			shape = null;
		}

		shpTxLTRAlignCh = null;
		shpTxRTLAlignCh = null;
		spanAng = null;
		srcNode = null;
		stAng = null;
		st = null;
		stBulletLvl = null;
		stElem = null;
		step = null;
		styleLabel = null;
		txAnchorHorz = null;
		txAnchorHorzCh = null;
		txAnchorVertCh = null;
		txAnchorVert = null;
		txBlDir = null;
		txDir = null;
		val = null;
		vertAlign = null;
	}

	/**
	 * arg, func, op and val are set only for if nodes, and axis and ptType only for if or forEach
	 * nodes; for every other node type these getters return null.
	 */
	public String getArg() {
		return arg;
	}

	public String getAxis() {
		return axis;
	}

	public String getFunc() {
		return func;
	}

	public String getOp() {
		return op;
	}

	public String getPtType() {
		return ptType;
	}

	public String getVal() {
		return val;
	}
}
