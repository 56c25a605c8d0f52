package emo.fc.oox.anim;

import app.doors.Sheet;
import emo.fc.html.StyleParser;
import emo.drawing.shape.ShapeObject;
import emo.graphics.shape.ShapeElement;
import emo.fc.para.FileUtil2;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.shape.TextAnimation;

import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

/** 动画导出 */ 
	
public class AnimationWriter{	
	
	private int idCounter;
	private int groupCounter;
	private int accumulatedDelay;
	private int animState;
	private Vector<String> buildIds = new Vector<String>();
	private Hashtable<String, TextAnimation> groupShapes = new Hashtable<String, TextAnimation>();

	private Sheet auxSheet;
	private Sheet document;
	private Namespace presentationNs;
	private Namespace drawingNs;
	
	String[] soundNames;
	
	private AnimationContext context;
	
	/** 创建 AnimationWriter 对象 */

    public AnimationWriter(AnimationContext context){
    	this.context = context;
    	this.document = context.mainSheet;
    	this.auxSheet = context.auxSheet;
    	this.presentationNs = context.pptNameSpace;
    	this.drawingNs = context.appNameSpace;
    	this.soundNames = context.soundSource.getNames();
    }
	
	
	private int transitionType(int pptType , TextAnimation entranceAnim) {
		int slideType = entranceAnim.getEffectType();
		int entryStyle = entranceAnim.getPresetType();
		if (slideType == 0) {
			if (entryStyle == 29) {
				int mirrorDirection = entranceAnim.getCurrentFlag();
				if (mirrorDirection == 3) {
					pptType = 32;
				} else if (mirrorDirection == 4) {
					pptType = 36;
				} else if (mirrorDirection == 5) {
					pptType = 288;
				}
			}
		} else if (slideType == 1) {
			if (entryStyle == 2 || entryStyle == 3 || entryStyle == 5) {
				pptType = 2;
			} else if (entryStyle == 4 || entryStyle == 8 || entryStyle == 10
					|| entryStyle == 11 || entryStyle == 15 || entryStyle == 17
					|| entryStyle == 20 || entryStyle == 21 || entryStyle == 26) {
				pptType = 0;
			} else if (entryStyle == 6) {
				pptType = entranceAnim.getFlags();
			}
		} else if (slideType == 2) {
			if (entryStyle == 29) {
				int mirrorDirection = entranceAnim.getCurrentFlag();
				if (mirrorDirection == 0) {
					pptType = 32;
				} else if (mirrorDirection == 1) {
					pptType = 544;
				} else if (mirrorDirection == 2) {
					pptType = 288;
				} else if (mirrorDirection == 3) {
					pptType = 16;
				} else if (mirrorDirection == 4) {
					pptType = 20;
				} else if (mirrorDirection == 5) {
					pptType = 272;
				}
			}
		}
		return pptType;
	}
		
	/**
	 * Writes the main click sequence and returns how many animations were placed in it. The
	 * sequence element is removed again when that count stays zero, so a slide with no resolvable
	 * targets gets no empty main sequence.
	 */
	private int writeMainSequence(Element timingRoot, ShapeGroup targetShapes,
			Vector<TextAnimation> mainAnimations, int totalAnimationCount) {
		int totalCreatedCount = 0;
		try {
			Element rootSeq = timingRoot.addElement(new QName("seq",
					this.presentationNs));
			rootSeq.addAttribute("concurrent", "1");
			rootSeq.addAttribute("nextAc", "seek");

			Element seqCtn = rootSeq.addElement(new QName("cTn",
					this.presentationNs));
			seqCtn.addAttribute("id", Integer.toString(this.idCounter++));
			seqCtn.addAttribute("dur", "indefinite");
			seqCtn.addAttribute("nodeType", "mainSeq");

			Element childTnLst = seqCtn.addElement(new QName("childTnLst",
					this.presentationNs));

			Vector bkOnAnimations = new Vector();
			Vector bkOnTargets = new Vector();

			int i;
			int cnt;
			int l;
			for (i = 0; i < totalAnimationCount; i++) {
				String entName = null;

				int targetIdx = targetShapes.positionAt(i);
				ShapeObject targetObject = (ShapeElement) this.document.getSharedSheet()
						.getObject(49, targetIdx);
				entName = this.context.idTable.resolveId(targetObject.getAttrValue());
				// A shape without a resolvable id is skipped entirely. It is neither counted nor
				// queued for a media node, so the returned count can be lower than
				// totalAnimationCount.
				if (!StyleParser.hasText(entName)) {
					continue;
				}
				TextAnimation ta = mainAnimations.get(i);
				// only the first animation or one that starts on its own opens a time node
				if ((ta.getDirection() == 0) || (i == 0)) {
					float curDuration = FileUtil2.computeScaledValue(ta);
					// A negative scaled value falls back to the end scale value. The result is
					// seconds, so 1.5 becomes an animState of 1500 ms.
					if (curDuration < 0.0F) {
						curDuration = ta.getEndScaleValue();
					}
					// Each new par restarts the running delay, so delays added for following
					// animations are measured from this node only.
					this.accumulatedDelay = 0;
					this.animState = (int) (curDuration * 1000.0F);
					Element parNode = childTnLst.addElement(new QName("par",
							this.presentationNs));
					addTimeNode(parNode, ta, entName, false, targetShapes,
							mainAnimations, totalAnimationCount, i);
				}
				if (ta.getEffectType() == 4) {
					bkOnAnimations.add(ta);
					bkOnTargets.add(entName);
				}

				totalCreatedCount++;
			}

			Element prevCondLst = rootSeq.addElement(new QName("prevCondLst",
					this.presentationNs));
			Element condNode = prevCondLst.addElement(new QName("cond",
					this.presentationNs));
			condNode.addAttribute("evt", "onPrev");
			condNode.addAttribute("delay", "0");
			condNode.addElement(new QName("tgtEl", this.presentationNs))
					.addElement(new QName("sldTgt", this.presentationNs));

			Element nextCondLst = rootSeq.addElement(new QName("nextCondLst",
					this.presentationNs));
			condNode = nextCondLst.addElement(new QName("cond",
					this.presentationNs));

			condNode.addAttribute("evt", "onNext");
			condNode.addAttribute("delay", "0");
			condNode.addElement(new QName("tgtEl", this.presentationNs))
					.addElement(new QName("sldTgt", this.presentationNs));

			// Media nodes are appended to timingRoot after the sequence is complete, in the same
			// order in which their animations were met.
			cnt = bkOnTargets.size();
			for (l = 0; l < cnt; l++) {
				writeMediaNode(timingRoot, (TextAnimation) bkOnAnimations
						.elementAt(l), (String) bkOnTargets.elementAt(l));
			}
			// The sequence has already been added to timingRoot by this point, so it is detached
			// rather than never added. An exception caught below leaves a partly built sequence in
			// place and returns the count reached so far.
			if (totalCreatedCount == 0)
				rootSeq.detach();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return totalCreatedCount;
	}

	/**
	 * Each row of mainAnimationIds holds a trigger shape id at index 0, followed by animation ids.
	 * A row with only the trigger produces no children and is detached.
	 */
	private int writeInteractiveSequence(Element timingRoot,
		int[][] mainAnimationIds, int mainAnimationIndex) {
		int totalCreatedCount = 0;
		try {
			Element interactSeq = timingRoot.addElement(new QName("seq",
					this.presentationNs));
			interactSeq.addAttribute("concurrent", "1");
			interactSeq.addAttribute("nextAc", "seek");

			Element seqCtn = interactSeq.addElement(new QName("cTn",
					this.presentationNs));
			seqCtn.addAttribute("id", Integer.toString(this.idCounter++));
			seqCtn.addAttribute("restart", "whenNotActive");
			seqCtn.addAttribute("fill", "hold");
			seqCtn.addAttribute("evtFilter", "cancelBubble");
			seqCtn.addAttribute("nodeType", "interactiveSeq");

			Element stCondLst = seqCtn.addElement(new QName("stCondLst",
					this.presentationNs));
			Element condNode = stCondLst.addElement(new QName("cond",
					this.presentationNs));
			condNode.addAttribute("evt", "onClick");
			condNode.addAttribute("delay", "0");
			Element targetShape = condNode.addElement(new QName("tgtEl",
					this.presentationNs)).addElement(new QName("spTgt",
					this.presentationNs));

			// the first entry of each row is the trigger shape
			String shapeId = this.context.idTable.resolveId(mainAnimationIds[mainAnimationIndex][0]);
			targetShape.addAttribute("spid", shapeId);

			Element endCond = seqCtn.addElement(new QName("endSync",
					this.presentationNs));
			endCond.addAttribute("evt", "end");
			endCond.addAttribute("delay", "0");
			endCond.addElement(new QName("rtn", this.presentationNs))
					.addAttribute("val", "all");

			Element childTnLst = seqCtn.addElement(new QName("childTnLst",
					this.presentationNs));

			Vector onClickAnimationAnimations = new Vector();
			Vector onClickAnimationIds = new Vector();

			int animationCount = mainAnimationIds[mainAnimationIndex].length;
			for (
					int h = 1; h < animationCount; h++) {
				TextAnimation animation = (TextAnimation) this.auxSheet
						.getObject(76, mainAnimationIds[mainAnimationIndex][h]);
				if (animation == null)
					continue;
				int animatedShapeIndex = animation.getColorIndex();
				ShapeObject shapeObject = (ShapeElement) this.document.getSharedSheet()
						.getObject(49, animatedShapeIndex);
				String animatedShapeId = this.context.idTable.resolveId(shapeObject.getAttrValue());
				if (!StyleParser.hasText(animatedShapeId)) {
					continue;
				}
				Element parNode = childTnLst.addElement(new QName("par",
						this.presentationNs));
				// Interactive animations are written one par each, with no main list, so index h -
				// 1 is their position within the row rather than within the slide.
				addTimeNode(parNode, animation, animatedShapeId, true,
						null, null, -1, h - 1);
				if (animation.getEffectType() == 4) {
					onClickAnimationAnimations.add(animation);
					onClickAnimationIds.add(animatedShapeId);
				}

				totalCreatedCount++;
			}

			Element nextCondLst = interactSeq.addElement(new QName(
					"nextCondLst", this.presentationNs));
			condNode = nextCondLst.addElement(new QName("cond",
					this.presentationNs));
			condNode.addAttribute("evt", "onClick");
			condNode.addAttribute("delay", "0");
			// The sequence advances on another click of the same trigger shape that started it.
			condNode.addElement(new QName("tgtEl", this.presentationNs))
					.addElement(new QName("spTgt", this.presentationNs))
					.addAttribute("spid", shapeId);

			int cnt = onClickAnimationIds.size();
			for (int i = 0; i < cnt; i++) {
				writeMediaNode(timingRoot,
						(TextAnimation) onClickAnimationAnimations.elementAt(i),
						(String) onClickAnimationIds.elementAt(i));
			}

			if (totalCreatedCount == 0)
				interactSeq.detach();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return totalCreatedCount;
	}
	
	/**
	 * Returns a timing string for the speed index 0..4 and a sub-step i of 1..3. Each speed level
	 * scales all three values together, for example speed 0 gives 780 and speed 4 gives 78 for i
	 * == 1. Any other speed or i gives 400.
	 */
	private String getSpeedAttr(TextAnimation entranceAnim, int i) {
		float speedValue = entranceAnim.getStartIndexValue();
		if (speedValue == 0.0F) {
			if (i == 1)
				return "780";
			if (i == 2)
				return "680";
			if (i == 3)
				return "4320";
		} else if (speedValue == 1.0F) {
			if (i == 1)
				return "468";
			if (i == 2)
				return "408";
			if (i == 3)
				return "2592";
		} else if (speedValue == 2.0F) {
			if (i == 1)
				return "312";
			if (i == 2)
				return "272";
			if (i == 3)
				return "1728";
		} else if (speedValue == 3.0F) {
			if (i == 1)
				return "156";
			if (i == 2)
				return "136";
			if (i == 3)
				return "864";
		} else if (speedValue == 4.0F) {
			if (i == 1)
				return "78";
			if (i == 2)
				return "68";
			if (i == 3)
				return "432";
		}
		return "400";
	}
	
	/**
	 * Preset types 2 and 3 share a duration. For types 4 and 5 the trimmed flag picks a shorter
	 * value, for example 3310 against 830 at speed 0. Unknown speeds or types give 664.
	 */
	private String getPresetDuration(TextAnimation entranceAnim, int presetType,
			boolean trimmed) {
		float speedValue = entranceAnim.getStartIndexValue();
		if (speedValue == 0.0F) {
			if (presetType == 1)
				return "4555";
			if ((presetType == 2) || (presetType == 3))
				return "1660";
			if (presetType == 4)
				return (trimmed) ? "830" : "3310";
			if (presetType == 5)
				return (trimmed) ? "410" : "4140";
		} else if (speedValue == 1.0F) {
			if (presetType == 1)
				return "2733";
			if ((presetType == 2) || (presetType == 3))
				return "996";
			if (presetType == 4)
				return (trimmed) ? "498" : "1986";
			if (presetType == 5)
				return (trimmed) ? "246" : "2484";
		} else if (speedValue == 2.0F) {
			if (presetType == 1)
				return "1822";
			if ((presetType == 2) || (presetType == 3))
				return "664";
			if (presetType == 4) {
				return (trimmed) ? "332" : "1324";
			}
			if (presetType == 5)
				return (trimmed) ? "164" : "1656";
		} else if (speedValue == 3.0F) {
			if (presetType == 1)
				return "911";
			if ((presetType == 2) || (presetType == 3))
				return "332";
			if (presetType == 4)
				return (trimmed) ? "166" : "662";
			if (presetType == 5)
				return (trimmed) ? "82" : "828";
		} else if (speedValue == 4.0F) {
			if (presetType == 1)
				return "456";
			if ((presetType == 2) || (presetType == 3)) {
				return "166";
			}
			if (presetType == 4)
				return (trimmed) ? "83" : "331";
			if (presetType == 5)
				return (trimmed) ? "41" : "414";
		}
		return "664";
	}
	
	/**
	 * Trimmed and untrimmed delays always add up to the same total per speed, for example 4500 +
	 * 500 = 5000 at speed 0 and 450 + 50 = 500 at speed 4. Unknown speeds give 900.
	 */
	private String getDelayValue(TextAnimation entranceAnim, boolean trimmed) {
		float speedValue = entranceAnim.getStartIndexValue();
		if (speedValue == 0.0F)
			return (trimmed) ? "4500" : "500";
		if (speedValue == 1.0F)
			return (trimmed) ? "2700" : "300";
		if (speedValue == 2.0F)
			return (trimmed) ? "1800" : "200";
		if (speedValue == 3.0F)
			return (trimmed) ? "900" : "100";
		if (speedValue == 4.0F) {
			return (trimmed) ? "450" : "50";
		}
		return "900";
	}
	
	/**
	 * Maps the preset id and the current direction flag to a filter string on cTn. Wipe presets
	 * write the attribute directly and return. Presets 2, 3 and 5, unknown presets, and some box
	 * or diamond directions write no filter at all.
	 */
	private void applyTransitionFilter(TextAnimation ta, Element cTn, int presetID) {
		String filterValue = null;
		int i = ta.getCurrentFlag();
		switch (presetID) {
		case 0:
			if (i == 0)
				filterValue = "blinds(horizontal)";
			else if (i == 1)
				filterValue = "blinds(vertical)";
			break;
		case 1:
			if (i == 0)
				cTn.addAttribute("filter", "wipe(down)");
			else if (i == 1)
				cTn.addAttribute("filter", "wipe(left)");
			else if (i == 2)
				cTn.addAttribute("filter", "wipe(right)");
			else if (i == 3)
				cTn.addAttribute("filter", "wipe(up)");
			return;
		case 2:
		case 3:
		case 5:
			return;
		case 4:
			if (i == 0)
				filterValue = "box(in)";
			else if (i == 1)
				filterValue = "box(out)";
			else if (i == 2)
				return;
			else if (i == 3)
				return;
			break;
		case 6:
			if (i == 0)
				filterValue = "strips(downLeft)";
			else if (i == 1)
				filterValue = "strips(upLeft)";
			else if (i == 2)
				filterValue = "strips(downRight)";
			else if (i == 3)
				filterValue = "strips(upRight)";
			break;
		case 7:
			if (i == 0)
				filterValue = "diamond(in)";
			else if (i == 1)
				filterValue = "diamond(out)";
			else if (i == 2)
				return;
			else if (i == 3)
				return;
			break;
		case 8:
			if (i == 0)
				filterValue = "wheel(1)";
			else if (i == 1)
				filterValue = "wheel(2)";
			else if (i == 2)
				filterValue = "wheel(3)";
			else if (i == 3)
				filterValue = "wheel(4)";
			else if (i == 4)
				filterValue = "wheel(8)";
			break;
		case 9:
			if (i == 0)
				filterValue = "barn(inHorizontal)";
			else if (i == 1)
				filterValue = "barn(outHorizontal)";
			else if (i == 2)
				filterValue = "barn(inVertical)";
			else if (i == 3)
				filterValue = "barn(outVertical)";
			break;
		case 10:
			if (i == 0)
				filterValue = "checkerboard(across)";
			else if (i == 1)
				filterValue = "checkerboard(down)";
			break;
		case 11:
			if (i == 0)
				cTn.addAttribute("filter", "wipe(up)");
			else if (i == 1)
				cTn.addAttribute("filter", "wipe(right)");
			else if (i == 2)
				cTn.addAttribute("filter", "wipe(left)");
			else if (i == 3)
				cTn.addAttribute("filter", "wipe(down)");
			return;
		case 13:
			filterValue = "wedge";
			break;
		case 14:
			if (i == 0)
				filterValue = "plus(in)";
			else if (i == 1)
				filterValue = "plus(out)";
			break;
		case 15:
			if (i == 0)
				filterValue = "randombar(horizontal)";
			else if (i == 1)
				filterValue = "randombar(vertical)";
			break;
		case 17:
			filterValue = "dissolve";
			break;
		case 18:
			if (i == 0)
				filterValue = "circle(in)";
			else if (i == 1)
				filterValue = "circle(out)";
			break;
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		case 26:
		case 28:
		case 30:
		case 31:
		case 33:
		case 34:
		case 36:
		case 37:
		case 38:
		case 40:
		case 41:
		case 45:
		case 46:
		case 47:
		case 50:
			filterValue = "fade";
			break;
		// This is the only preset that also sets a property list, giving the wipe a soft edge.
		case 25:
			cTn.addAttribute("filter", "wipe(right)");
			cTn.addAttribute("prLst", "gradientSize: 0.1");
			return;
		case 35:
			cTn.addAttribute("filter", "wipe(down)");
			return;
		default:
			return;
		}
		// no filter is written when the direction has no matching value
		if (filterValue != null)
			cTn.addAttribute("filter", filterValue);
	}
	
	/**
	 * Writes one bldP for each recorded build id that has an entry in groupShapes. Nothing is
	 * written when no builds were recorded.
	 */
	private void writeBuildList(Element slideRoot) {
		try {
			int cnt = this.buildIds.size();
			if (cnt <= 0) {
				return;
			}
			Element bldRoot = slideRoot.addElement(new QName("bldLst",
					this.presentationNs));
			for (int i = 0; i < cnt; i++) {
				String shapeId = this.buildIds.elementAt(i);
				if (shapeId == null)
					continue;
				TextAnimation ta = this.groupShapes.get(shapeId);
				if (ta == null) {
					continue;
				}
				Element bldElem = bldRoot.addElement(new QName("bldP",
						this.presentationNs));
				bldElem.addAttribute("spid", shapeId);

				// the group id counts earlier builds of the same shape
				int sintCount = 0;
				for (int j = 0; j < i; j++) {
					if (!shapeId.equals(this.buildIds.elementAt(j)))
						continue;
					sintCount++;
				}

				bldElem.addAttribute("grpId", Integer.toString(sintCount));

				// A start index of 1 builds all at once. Values 2..6 become paragraph level 1..5,
				// and anything above 6 is capped at level 5. A value of 0 or below writes no build
				// attribute.
				int reverseType = ta.getStartIndex();
				if (reverseType == 1) {
					bldElem.addAttribute("build", "allAtOnce");
				} else if ((reverseType >= 2) && (reverseType <= 6)) {
					bldElem.addAttribute("build", "p");
					reverseType--;
					bldElem
							.addAttribute("bldLvl", Integer.toString(reverseType));
				} else if (reverseType > 6) {
					bldElem.addAttribute("build", "p");
					reverseType = 5;
					bldElem
							.addAttribute("bldLvl", Integer.toString(reverseType));
				}
				if (ta.hasReversePath()) {
					bldElem.addAttribute("animBg", "1");
				}
				if (ta.isColorLocked()) {
					bldElem.addAttribute("rev", "1");
				}
				// The start scale is in seconds and is written in milliseconds, so 2.5 becomes
				// advAuto 2500.
				if (ta.isAutoLoop())
					bldElem.addAttribute("advAuto", Integer
							.toString((int) (ta.getStartScale() * 1000.0F)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Adds extra time values for a few presets. Entry styles without a mapping add nothing. Only
	 * presets 41 and 48 go on to write a formula at time 50000.
	 */
	private void applyMotionAdjust(Element behavior, int presetId, int entryStyle) {
		try {
			String adjustName = null;
			if (presetId == 41) {
				if (entryStyle == 4) {
					adjustName = "#ppt_w+.01";
				} else if (entryStyle == 3) {
					adjustName = "#ppt_h+.01";
				} else if (entryStyle == 1)
					adjustName = "#ppt_x+.1";
				else
					return;
			} else if (presetId == 42) {
				if (entryStyle == 1) {
					addTimeValue(behavior, "69900", "45");
					return;
				}
				return;
			} else if (presetId == 46) {
				if (entryStyle == 1) {
					// The same time value is added twice, giving two identical entries.
					for (int offset = 0; offset < 2; offset++)
						addTimeValue(behavior, "80000", "90");
					return;
				}
				if (entryStyle == 2) {
					addTimeValue(behavior, "50000", "0.95");
					return;
				}
				return;
			} else if (presetId == 48) {
				if (entryStyle == 1) {
					adjustName = "#ppt_h/20";
				} else if (entryStyle == 2) {
					adjustName = "#ppt_w+.3";
				} else if (entryStyle == 3)
					adjustName = "#ppt_x";
				else
					return;
			} else
				return;
			addTav(behavior, "50000", adjustName);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
