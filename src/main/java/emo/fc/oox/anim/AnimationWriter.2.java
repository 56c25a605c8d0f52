package emo.fc.oox.anim;

import emo.pg.model.shape.TextAnimation;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

/**
 * Builds presentation-timing XML for text animations. Every cTn it writes takes its id from
 * idCounter, so ids only stay unique while one writer instance is shared by all nodes of a timing
 * tree.
 */
public class AnimationWriter {
	private int idCounter;
	private AnimationContext context;
	private Namespace presentationNs;
	private Namespace drawingNs;

	/**
	 * Writes the name of the animated attribute for the given effect type.
	 */
	private void addAttrNameText(Element node, int type, int subType, int seq) {
		// Only the (type, seq) or (type, subType) pairs listed here write text. Any other pair
		// leaves the attrName element empty, with no error.
		try {
			// Types 3 and 5 are handled before the switch and share the seq rule: 1 gives x, 2
			// gives y.
			if (type == 3 || type == 5) {
				if (seq == 1) {
					node.addText("ppt_x");
				} else if (seq == 2) {
					node.addText("ppt_y");
				}
				return;
			}
			// Type 11 picks the axis from subType, not seq. 0 and 3 move vertically, 1 and 2
			// horizontally.
			if (type == 11) {
				if (subType == 0 || subType == 3) {
					node.addText("ppt_y");
				} else if (subType == 1 || subType == 2) {
					node.addText("ppt_x");
				}
				return;
			}
			switch (type) {
			case 49:
				if (seq == 1) {
					node.addText("ppt_w");
				} else if (seq == 2) {
					node.addText("ppt_h");
				}
				return;
			case 48:
				if (seq == 1) {
					node.addText("ppt_h");
				} else if (seq == 2) {
					node.addText("ppt_w");
				} else if (seq == 3) {
					node.addText("ppt_x");
				} else if (seq == 4) {
					node.addText("ppt_y");
				}
				return;
			case 27:
				if (seq == 1) {
					if (subType == 1 || subType == 2 || subType == 3
							|| subType == 4) {
						node.addText("ppt_x");
					} else {
						node.addText("ppt_w");
					}
				} else if (seq == 2) {
					if (subType == 1 || subType == 2 || subType == 3
							|| subType == 4) {
						node.addText("ppt_y");
					} else {
						node.addText("ppt_h");
					}
				} else if (seq == 3) {
					node.addText("ppt_w");
				} else if (seq == 4) {
					node.addText("ppt_h");
				}
				return;
			case 28:
				if (seq == 1) {
					node.addText("ppt_x");
				} else if (seq == 2 || seq == 3) {
					node.addText("ppt_y");
				}
				return;
			case 51:
			case 33:
			case 34:
				if (seq == 1) {
					node.addText("ppt_x");
				} else if (seq == 2) {
					node.addText("ppt_y");
				}
				return;
			case 35:
			case 36:
				if (seq == 1) {
					node.addText("ppt_x");
				} else {
					node.addText("ppt_y");
				}
				return;
			case 25:
			case 26:
				if (seq == 1) {
					node.addText("ppt_x");
				} else if (seq == 2) {
					node.addText("ppt_y");
				}
				return;
			case 39:
				if (seq == 1 || seq == 3) {
					node.addText("ppt_x");
				} else if (seq == 2) {
					node.addText("xshear");
				}
				return;
			case 43:
				if (seq == 1) {
					node.addText("ppt_w");
				} else if (seq == 2) {
					node.addText("ppt_x");
				} else if (seq == 3) {
					node.addText("ppt_y");
				} else if (seq == 4) {
					node.addText("r");
				}
				return;
			case 50:
				if (seq == 1) {
					node.addText("ppt_w");
				} else if (seq == 2) {
					node.addText("ppt_h");
				} else if (seq == 3) {
					node.addText("ppt_x");
				} else if (seq == 4) {
					node.addText("ppt_y");
				}
				return;
			case 20:
			case 21:
			case 22:
				if (seq == 1) {
					node.addText("ppt_w");
				} else if (seq == 2) {
					node.addText("ppt_h");
				}
				return;
			case 23:
			case 24:
				if (seq == 1) {
					node.addText("ppt_w");
				} else if (seq == 2) {
					node.addText("ppt_h");
				} else if (seq == 3) {
					node.addText("style.rotation");
				}
				return;
			case 29:
				if (seq == 1) {
					node.addText("ppt_w");
				} else if (seq == 2) {
					node.addText("ppt_h");
				} else if (seq == 3) {
					node.addText("ppt_x");
				} else if (seq == 4) {
					node.addText("ppt_y");
				}
				return;
			case 31:
				if (seq == 1) {
					node.addText("ppt_w");
				} else if (seq == 2) {
					node.addText("ppt_h");
				}
				return;
			case 30:
				if (seq == 1) {
					node.addText("ppt_x");
				} else if (seq == 2) {
					node.addText("ppt_y");
				}
				return;
			case 38:
				if (seq == 1) {
					node.addText("style.rotation");
				} else if (seq == 2 || seq == 4) {
					node.addText("ppt_x");
				} else if (seq == 3 || seq == 5) {
					node.addText("ppt_y");
				}
				return;
			case 46:
				if (seq == 1) {
					node.addText("style.rotation");
				} else if (seq == 2) {
					node.addText("ppt_x");
				} else if (seq == 3) {
					node.addText("ppt_y");
				}
				return;
			case 42:
				if (seq == 1) {
					node.addText("style.rotation");
				} else if (seq == 2 || seq == 3 || seq == 4) {
					node.addText("ppt_y");
				}
				return;
			case 37:
				if (seq == 1) {
					node.addText("style.rotation");
				} else if (seq == 2 || seq == 3) {
					node.addText("ppt_w");
				} else if (seq == 4) {
					node.addText("ppt_h");
				} else if (seq == 5) {
					node.addText("ppt_x");
				} else if (seq == 6 || seq == 7) {
					node.addText("ppt_y");
				}
				return;
			case 47:
				if (seq == 1) {
					node.addText("style.rotation");
				} else if (seq == 2) {
					node.addText("ppt_h");
				} else if (seq == 3) {
					node.addText("ppt_w");
				}
				return;
			case 44:
				if (seq == 1) {
					node.addText("ppt_w");
				} else if (seq == 2) {
					node.addText("ppt_h");
				} else if (seq == 3) {
					node.addText("ppt_x");
				} else if (seq == 4) {
					node.addText("ppt_y");
				}
				return;
			case 41:
				if (seq == 1) {
					node.addText("ppt_x");
				} else if (seq == 2) {
					node.addText("ppt_y");
				} else if (seq == 3) {
					node.addText("ppt_h");
				} else if (seq == 4) {
					node.addText("ppt_w");
				}
				return;
			case 40:
				if (seq == 1) {
					node.addText("ppt_w");
				} else if (seq == 2) {
					node.addText("ppt_h");
				} else if (seq == 3) {
					node.addText("ppt_x");
				} else if (seq == 4) {
					node.addText("ppt_y");
				}
				return;
			case 32:
				if (seq == 1) {
					node.addText("style.color");
				} else if (seq == 2) {
					node.addText("fillcolor");
				}
				return;
			}
		} catch (Exception e) {
			// The exception is only printed, so the node can be left with no text while the caller
			// carries on.
			e.printStackTrace();
		}
	}

	/**
	 * Every branch sets dur. After the chain, fill="hold" is added for every type except 11 and
	 * 32, unless a branch returns early.
	 */
	private void addTimingAttributes(Element node, int type,
			TextAnimation animation, int subType) {
		try {
			if (type == 16) {
				node.addAttribute("dur", "1");
			} else if (type == 28 && (subType == 2 || subType == 3)) {
				if (subType == 2) {
					node.addAttribute("dur",
							getDelayValue(animation, true));
				} else if (subType == 3) {
					node.addAttribute("dur",
							getDelayValue(animation, false));
					addDelayCondition(node,
							getDelayValue(animation, true));
				}
				// Percent attributes are in thousandths of a percent. 100000 is full deceleration
				// and 50000 below is half.
				node.addAttribute("decel", "100000");
			} else if (type == 34) {
				node.addAttribute("dur",
						getRepeatDuration(animation, true));
			} else if (type == 35) {
				node.addAttribute("dur",
						getSpeedAttr(animation, subType, true));
				// Each filter is a list of "time,progress" pairs that starts at 0,0 and ends at
				// 1,1, so only the pacing between the ends changes.
				String tmFilter = subType == 1 ? "0,0; 0.14,0.36; 0.43,0.73; 0.71,0.91; 1.0,1.0"
						: (subType == 2 ? "0.0,0.0; 0.25,0.07; 0.50,0.2; 0.75,0.467; 1.0,1.0"
								: "0, 0; 0.125,0.2665; 0.25,0.4; 0.375,0.465; 0.5,0.5;  0.625,0.535; 0.75,0.6; 0.875,0.7335; 1,1");
				node.addAttribute("tmFilter", tmFilter);
				// This return skips the fill="hold" step below, so type 35 nodes do not hold their
				// end value.
				return;
			} else if (type == 36) {
				node.addAttribute("dur",
						getEffectDuration(animation));
				node.addAttribute("accel", "100000");
			} else if (type == 38) {
				if (subType == 4 || subType == 5) {
					node.addAttribute("dur",
							getEffectDuration(animation));
					node.addAttribute("accel", "100000");
				} else {
					node.addAttribute("dur",
							getDuration(animation));
					node.addAttribute("decel", "100000");
				}
			} else if (type == 42) {
				if (subType == 3) {
					node.addAttribute("dur", getSpeedAttr(
							animation, 1));
					node.addAttribute("decel", "50000");
					node.addAttribute("autoRev", "1");
				} else if (subType == 4) {
					node.addAttribute("dur", getSpeedAttr(
							animation, 2));
				} else {
					node.addAttribute("dur",
							getDuration(animation));
				}
			} 
			else if (type == 37) {
				if(subType == 4){
					node.addAttribute("dur",
							getDuration(animation));
				}else {
					node.addAttribute("dur",
							getEffectDuration(animation));		
					if(subType == 3 || subType == 7){
						node.addAttribute("accel", "50000");
					} else {
						node.addAttribute("decel", "50000");
					}
				}
			} 
			else if (type == 39) {
				if (subType == 1) {
					node.addAttribute("dur",
							getDuration(animation));
				} else if (subType == 2) {
					node.addAttribute("dur",
							getEffectDuration(animation));		
					node.addAttribute("decel", "50000");
					node.addAttribute("autoRev", "1");
				} else if (subType == 3) {
					node.addAttribute("dur",
							getEffectDuration(animation));		
					node.addAttribute("decel", "100000");
					node.addAttribute("autoRev", "1");
				} 
			} 
			else if (type == 43) {
				if (subType == 1) {
					node.addAttribute("dur",
							getEffectDuration(animation));		
					node.addAttribute("autoRev", "1");
				} else if (subType == 2) {
					node.addAttribute("dur",
							getEffectDuration(animation));		
					node.addAttribute("decel", "50000");
					node.addAttribute("autoRev", "1");
				} else {
					node.addAttribute("dur",
							getDuration(animation));
				}
			} 
			else {
				node.addAttribute("dur",
						getDuration(animation));
			}
			// Types 11 and 32 keep their default fill, so their effect is not held after the node
			// ends.
			if (type != 11 && type != 32) {
				node.addAttribute("fill", "hold");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Add the "set" node 
	 */
	private void addSetNode(Element animateElement, int type,
			TextAnimation animation, String shapeId) {
		try {
			Element setElement = animateElement.addElement(new QName(
					"set", presentationNs));

			Element cBhvrElement = setElement.addElement(new QName("cBhvr", presentationNs));
			Element cTnElement = cBhvrElement.addElement(new QName(
					"cTn", presentationNs));
			// The post-increment uses one id per node. Reordering node creation changes which node
			// gets which id.
			cTnElement.addAttribute("id", Integer.toString(idCounter++));

			// Type 12 keeps the element visible for the whole effect duration. Every other type
			// sets visibility in a 1 ms step and holds it.
			if (type == 12) {
				cTnElement.addAttribute("dur",
						getDuration(animation));
			} else {
				cTnElement.addAttribute("dur", "1");
				cTnElement.addAttribute("fill", "hold");
			}

			// A zero delay makes the element visible at the very start of the parent node, before
			// the effect that follows.
			addDelayCondition(cTnElement, "0");
			writeShapeTarget(cBhvrElement, animation, shapeId);
			Element attrNameLstElement = cBhvrElement.addElement(new QName(
					"attrNameLst", presentationNs));
			attrNameLstElement
					.addElement(new QName("attrName", presentationNs))
					.addText("style.visibility");

			Element toElement = setElement.addElement(new QName("to", presentationNs));
			toElement.addElement(new QName("strVal", presentationNs))
					.addAttribute("val", "visible");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds an "anim" or "animRot" behavior node.
	 */
	private void addAnimNode(Element tnLstElement, int type,
			TextAnimation animation, String shapeId, int subType) {
		try {
			Element anmRotElement = null;
			if (type == 43 && subType == 4) {
				anmRotElement = tnLstElement.addElement(new QName(
						"animRot", presentationNs));
				// Rotation is measured in 60000ths of a degree, so 21600000 is one full turn: 360
				// × 60000.
				anmRotElement.addAttribute("by", "21600000");
			} else {
				anmRotElement = tnLstElement.addElement(new QName(
						"anim", presentationNs));

				if (type == 32) {
					anmRotElement.addAttribute("calcmode", "discrete");
					anmRotElement.addAttribute("valueType", "clr");
				} else {
					if (type == 36) {
						if (subType == 1) {
							anmRotElement.addAttribute("from", "(0.5)");
							anmRotElement.addAttribute("to", "(#ppt_x)");
						} else if (subType == 2) {
							anmRotElement.addAttribute("from",
									"(#ppt_y+0.4)");
							anmRotElement.addAttribute("to", "(#ppt_y)");
						}
					} else if (type == 39) {
						if (subType == 1) {
							anmRotElement.addAttribute("from", "(-#ppt_w/2)");
							anmRotElement.addAttribute("to", "(#ppt_x)");
						} else if (subType == 2) {
							anmRotElement.addAttribute("from", "0");
							anmRotElement.addAttribute("to", "-1.0");
						} else if (subType == 3) {
							anmRotElement.addAttribute("by",
									"(#ppt_h/3+#ppt_w*0.1)");
						}
					} else if (type == 43) {
						if (subType == 2) {
							anmRotElement.addAttribute("by", "(#ppt_w*0.50)");
						} else if (subType == 3) {
							anmRotElement.addAttribute("from", "(-#ppt_h/2)");
							anmRotElement.addAttribute("to", "(#ppt_y)");
						} else if (subType == 1) {
							anmRotElement.addAttribute("by", "(-#ppt_w*2)");
						}
					}
					anmRotElement.addAttribute("calcmode", "lin");
					anmRotElement.addAttribute("valueType", "num");
				}
			}

			Element cbhElement = anmRotElement.addElement(new QName(
					"cBhvr", presentationNs));

			// Types 3, 5 and 11 animate from the shape's base value, not from whatever earlier
			// effects left.
			if (type == 3 || type == 5 || type == 11) {
				cbhElement.addAttribute("additive", "base");
			} else if (type == 32 && subType == 1) {
				cbhElement.addAttribute("override", "childStyle");
			} else if (type == 39 && subType == 3) {
				cbhElement.addAttribute("additive", "sum");
			} else if (type == 43 && subType == 1) {
				cbhElement.addAttribute("rctx", "PPT");
			}

			Element ctElement = cbhElement.addElement(new QName("cTn", presentationNs));
			ctElement.addAttribute("id", Integer.toString(idCounter++));
			addTimingAttributes(ctElement, type, animation,
					subType);
			// Only types numbered 35 and above get an extra transition delay on top of the timing
			// attributes.
			if (type >= 35) {
				addTransitionDelay(ctElement, type, animation,
						subType);
			}
			writeShapeTarget(cbhElement, animation, shapeId);
			Element attrNameTextElement = cbhElement.addElement(new QName(
					"attrNameLst", presentationNs)).addElement(new QName("attrName", presentationNs));
			// Type 16 stops here. It keeps an empty attrName and gets no keyframe list.
			if (type == 16) {
				return;
			}
			int seq = animation
					.getCurrentFlag();
			addAttrNameText(attrNameTextElement, type, seq,
					subType);
			
			// These types are fully described by from/to/by attributes set above, so they get no
			// tavLst.
			if(type == 36 || type == 39 || type == 43) {
				return;
			}

			Element tavLstElement = anmRotElement.addElement(new QName(
					"tavLst", presentationNs));
			Element tavElement = tavLstElement.addElement(new QName("tav", presentationNs));
			// Keyframe times use the same thousandths-of-a-percent scale: 0 is the start and
			// 100000 is the end.
			tavElement.addAttribute("tm", "0");
			if((type == 20) && (subType == 1)){
				// sin(2.5·π·$) swings through a full cycle and a quarter. At $ = 1 it equals 1, so
				// the value ends at #ppt_w.
				tavElement.addAttribute("fmla", "#ppt_w*sin(2.5*pi*$)");
			}else if((type == 49)&&(seq == 0)&&(subType == 1)){
				tavElement.addAttribute("fmla", "#ppt_w*sin(2.5*pi*$)");
			}else if((type == 49)&&(seq == 1)&&(subType == 2)){
				tavElement.addAttribute("fmla", "#ppt_h*sin(2.5*pi*$)");
			}else if(type == 44 && subType == 3){
				// This rotates the offset by -2π(1-$) and scales it by (1-$). At $ = 1 both
				// factors vanish, so the shape settles at #ppt_x; the formula on the next branch
				// does the same for #ppt_y.
				tavElement.addAttribute("fmla", "#ppt_x+(cos(-2*pi*(1-$))*-#ppt_x-sin(-2*pi*(1-$))*(1-#ppt_y))*(1-$)");

			}else if(type == 44&&subType == 4){
				tavElement.addAttribute("fmla", "#ppt_y+(sin(-2*pi*(1-$))*-#ppt_x+cos(-2*pi*(1-$))*(1-#ppt_y))*(1-$)");							
			}
			writeEffectValue(tavElement, type, seq, subType);
    		
			// Any keyframes added here land between the first and last tav, because tavLst keeps
			// them in insertion order. Moving this call after the second tav would put them out of
			// time order.
			applyMotionAdjust(tavLstElement, type, subType);
			tavElement = tavLstElement.addElement(new QName("tav", presentationNs));
			if (type == 32) {
				// Colour type 32 places its second key at the halfway point. With discrete
				// calcmode the value jumps there.
				tavElement.addAttribute("tm", "50000");
			} else {
				tavElement.addAttribute("tm", "100000");
			}
			// The last keyframe is written after any added by the motion adjustment, so it stays
			// the final entry in the list.
			writeGuide(tavElement, type, seq, subType);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
