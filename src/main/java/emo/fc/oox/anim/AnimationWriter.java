package emo.fc.oox.anim;

import emo.fc.html.StyleParser;
import emo.drawing.shape.ShapeObject;
import emo.drawing.shape.ShapeObject; // choice: ShapeElement is declared nowhere; its casts name ShapeObject (:138, :266)
import emo.fc.para.FileUtil2;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.shape.TextAnimation;

import java.util.Hashtable;
import java.util.Vector;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import app.doors.Host;
import emo.editor.control.EditableObject;
import app.doors.DoorsRecord;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.export.ColorUtil;
import emo.shape.bezier.AnimationObject;
import emo.drawing.shape.ShapeObject; // choice: BaseShape is declared nowhere; the motion path shape is cast to ShapeObject (:7879)
import emo.commonkit.media.sound.SoundPlayer;
import emo.pg.model.group.GroupEditor;
import emo.fc.i.presentation.PresentationExporter;
import emo.resource.object.slide.CustomAnimationConstantsObj;

/** 动画导出 */ 
	
public class AnimationWriter{	
	
	private int idCounter;
	private int groupCounter;
	private int accumulatedDelay;
	private int animState;
	private Vector<String> buildIds = new Vector<String>();
	private Hashtable<String, TextAnimation> groupShapes = new Hashtable<String, TextAnimation>();

	private DoorsRecord auxSheet;
	private DoorsRecord document;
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
				pptType = entranceAnim.getHighlightFlags();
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
				ShapeObject targetObject = (ShapeObject) this.document.getContainer() // choice: the cast names the variable's own type (ShapeElement is declared nowhere; slot 49 holds the shapes, cast so at :1507 and :3309)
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
					// A negative scaled value falls back to the end time. The result is
					// seconds, so 1.5 becomes an animState of 1500 ms.
					if (curDuration < 0.0F) {
						curDuration = ta.getEndTime();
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
				int animatedShapeIndex = animation.getNodeId();
				ShapeObject shapeObject = (ShapeObject) this.document.getContainer() // choice: the cast names the variable's own type (ShapeElement is declared nowhere; slot 49 holds the shapes, cast so at :1507 and :3309)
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
		float speedValue = entranceAnim.getSpeed();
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
		float speedValue = entranceAnim.getSpeed();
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
		float speedValue = entranceAnim.getSpeed();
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
				if (ta.isAutoReverse()) {
					bldElem.addAttribute("animBg", "1");
				}
				if (ta.isReverseOrder()) {
					bldElem.addAttribute("rev", "1");
				}
				// The start time is in seconds and is written in milliseconds, so 2.5 becomes
				// advAuto 2500.
				if (ta.isAutoLoop())
					bldElem.addAttribute("advAuto", Integer
							.toString((int) (ta.getStartTime() * 1000.0F)));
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
						getPresetDuration(animation, subType, true)); // choice: the type-35 duration is the preset table addTransitionDelay reads for type 35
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

	/**
	 * Writes one lin/num anim that moves the shape along x or y through 21 keyframes, with its
	 * duration and start delay taken from the speed tier.
	 */
	private void addAnimation(Element parent, int index, TextAnimation anim,
							  String shapeName, boolean horizontal) {
		try {
			Element animElement = parent.addElement(new QName("anim", presentationNs));
			animElement.addAttribute("calcmode", "lin");
			animElement.addAttribute("valueType", "num");
			Element behavior = animElement.addElement(new QName("cBhvr", presentationNs));
			Element timeNode = behavior.addElement(new QName("cTn", presentationNs));
			// The post-increment writes the current counter value, so each cTn gets a distinct,
			// rising id.
			timeNode.addAttribute("id", Integer.toString(this.idCounter++));
			// Duration and delay come from the same tier, and the delay is always two thirds of
			// the duration. For speed 0 that is dur 3000 with delay 2000.
			timeNode.addAttribute("dur", this.getRepeatDuration(anim, false));
			timeNode.addAttribute("decel", "50000");
			timeNode.addAttribute("fill", "hold");
			this.addDelayCondition(timeNode, this.getRepeatDuration(anim, true));
			this.writeShapeTarget(behavior, anim, shapeName);
			Element attrNameList = behavior.addElement(new QName("attrNameLst", presentationNs));
			Element attrName = attrNameList.addElement(new QName("attrName", presentationNs));
			// The attribute name must match the #ppt_x or #ppt_y formulas in the keyframes below.
			String attribute = horizontal ? "ppt_x" : "ppt_y";
			attrName.addText(attribute);
			Element tavList = animElement.addElement(new QName("tavLst", presentationNs));
			// Keyframe times run from 0 to 100000 in steps of 5000. The values are strings
			// evaluated as formulas against the shape's own position.
			if (horizontal) {
				// The horizontal path is symmetric. It starts and ends at #ppt_x and peaks at
				// +0.1550 at time 50000, so the shape comes back to where it started.
				this.addTav(tavList, "0", "#ppt_x");
				this.addTav(tavList, "5000", "#ppt_x+0.0242");
				this.addTav(tavList, "10000", "#ppt_x+0.0479");
				this.addTav(tavList, "15000", "#ppt_x+0.0704");
				this.addTav(tavList, "20000", "#ppt_x+0.0911");
				this.addTav(tavList, "25000", "#ppt_x+0.1096");
				this.addTav(tavList, "30000", "#ppt_x+0.1254");
				this.addTav(tavList, "35000", "#ppt_x+0.1381");
				this.addTav(tavList, "40000", "#ppt_x+0.1474");
				this.addTav(tavList, "45000", "#ppt_x+0.1531");
				this.addTav(tavList, "50000", "#ppt_x+0.1550");
				this.addTav(tavList, "55000", "#ppt_x+0.1531");
				this.addTav(tavList, "60000", "#ppt_x+0.1474");
				this.addTav(tavList, "65000", "#ppt_x+0.1381");
				this.addTav(tavList, "70000", "#ppt_x+0.1254");
				this.addTav(tavList, "75000", "#ppt_x+0.1096");
				this.addTav(tavList, "80000", "#ppt_x+0.0911");
				this.addTav(tavList, "85000", "#ppt_x+0.0704");
				this.addTav(tavList, "90000", "#ppt_x+0.0479");
				this.addTav(tavList, "95000", "#ppt_x+0.0242");
				this.addTav(tavList, "100000", "#ppt_x");
			} else {
				// The vertical path starts 0.31 away and shrinks steadily to #ppt_y, so the shape
				// ends at its own position instead of returning.
				this.addTav(tavList, "0", "#ppt_y+0.31");
				this.addTav(tavList, "5000", "#ppt_y+0.308");
				this.addTav(tavList, "10000", "#ppt_y+0.3024");
				this.addTav(tavList, "15000", "#ppt_y+0.2931");
				this.addTav(tavList, "20000", "#ppt_y+0.2804");
				this.addTav(tavList, "25000", "#ppt_y+0.2646");
				this.addTav(tavList, "30000", "#ppt_y+0.2461");
				this.addTav(tavList, "35000", "#ppt_y+0.2253");
				this.addTav(tavList, "40000", "#ppt_y+0.2029");
				this.addTav(tavList, "45000", "#ppt_y+0.1792");
				this.addTav(tavList, "50000", "#ppt_y+0.155");
				this.addTav(tavList, "55000", "#ppt_y+0.1307");
				this.addTav(tavList, "60000", "#ppt_y+0.1071");
				this.addTav(tavList, "65000", "#ppt_y+0.0846");
				this.addTav(tavList, "70000", "#ppt_y+0.0639");
				this.addTav(tavList, "75000", "#ppt_y+0.0454");
				this.addTav(tavList, "80000", "#ppt_y+0.0296");
				this.addTav(tavList, "85000", "#ppt_y+0.0169");
				this.addTav(tavList, "90000", "#ppt_y+0.0076");
				this.addTav(tavList, "95000", "#ppt_y+0.0019");
				this.addTav(tavList, "100000", "#ppt_y");
			}
		} catch (Exception e) {
			// Any failure is printed and swallowed, and the elements added before it stay in the
			// tree.
			e.printStackTrace();
		}

	}

	/**
	 * Adds accel or decel only for the effect type and preset pairs listed here. Any other effect
	 * type or preset leaves the node without either attribute.
	 */
	private void addAccelDecel(Element timeNode, TextAnimation anim) {
		try {
			int effectType = anim.getEffectType();
			switch (effectType) {
				case 2:
					int presetId = anim.getAnimType();
					switch (presetId) {
						case 25:
						case 28:
							timeNode.addAttribute("accel", "100000");
							break;
						case 40:
						case 47:
						case 50:
							timeNode.addAttribute("decel", "100000");
							break;
						case 42:
							timeNode.addAttribute("accel", "50000");
							break;
						case 45:
							timeNode.addAttribute("decel", "50000");
					}
					break;
				case 3:
					// A looping animation gets accel 50000. Only a rotating one also gets decel
					// 50000, so a looping, rotating animation ends up with both.
					if (anim.isSmoothEnd()) {
						timeNode.addAttribute("accel", "50000");
					}

					if (!anim.isSmoothStart()) {
						return;
					}

					timeNode.addAttribute("decel", "50000");
					break;
				case 0:
					presetId = anim.getAnimType();
					switch (presetId) {
						case 24:
						case 31:
							timeNode.addAttribute("decel", "100000");
							break;
						case 40:
						case 48:
						case 50:
							timeNode.addAttribute("accel", "100000");
							break;
						case 42:
						case 46:
							timeNode.addAttribute("accel", "50000");
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * groupCounter is set to the id just written to this par's cTn, before the children take
	 * further ids. Reordering these lines would change which id it holds.
	 */
	private void addParNode(Element parent, TextAnimation anim, final String shapeName) {
		try {
			Element parElement = parent.addElement(new QName("par", presentationNs));
			Element timeNode = parElement.addElement(new QName("cTn", presentationNs));
			timeNode.addAttribute("id", Integer.toString(this.idCounter++));
			this.groupCounter = this.idCounter - 1;
			this.writeChildren(timeNode, anim, shapeName);
			this.writeSubTnList(timeNode, anim, shapeName);
			this.addEffectPreset(timeNode, anim, shapeName); // choice: the effect par's cTn gets its preset id/class/fill attributes (addEffectPreset has no other caller)
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addTimeNode(Element parent,
			final TextAnimation anim, final String shapeName, 
			final boolean autoStart, ShapeGroup group,
			Vector<TextAnimation> animations, final int count, final int position) {
		try {
			// The conditions below decide nodeType. clickPar is set for effect type 0 with preset
			// 12 or above, for effect type 1 except preset 28, and for all of effect type 2.
			Element timeNode = parent.addElement(new QName("cTn", presentationNs));
			timeNode.addAttribute("id", Integer.toString(this.idCounter++));
			timeNode.addAttribute("fill", "hold");
			if (anim.getEffectType() == 0 && anim.getAnimType() >= 12
					|| anim.getEffectType() == 1 && anim.getAnimType() != 28
					|| anim.getEffectType() == 2) {
				timeNode.addAttribute("nodeType", "clickPar");
			}

			Element startConditions = timeNode.addElement(new QName("stCondLst", presentationNs));
			Element condition = startConditions.addElement(new QName("cond", presentationNs));
			// Starts as indefinite, which means waiting for a click. An auto-start animation at
			// position 0 replaces it with 0 so it begins at once.
			condition.addAttribute("delay", "indefinite");
			if (autoStart && position == 0) {
				condition.addAttribute("delay", "0");
			}

			int direction = anim.getDirection();
			// Only a click-started first animation with direction 1 or 2 gets the extra onBegin
			// condition that targets node 2.
			if (!autoStart && position == 0 && (direction == 1 || direction == 2)) {
				Element beginCondition = startConditions.addElement(new QName("cond", presentationNs));
				beginCondition.addAttribute("evt", "onBegin");
				beginCondition.addAttribute("delay", "0");
				Element targetNode = beginCondition.addElement(new QName("tn", presentationNs));
				targetNode.addAttribute("val", "2");
			}

			Element childList = timeNode.addElement(new QName("childTnLst", presentationNs));
			this.addParallelGroup(childList, anim, shapeName, autoStart, group, animations, count, position);
			if (!autoStart) {
				// 把其后直接跟随的动画并入同一个节点，遇到单击触发的动画即停止
				for (int index = position + 1; index < count; ++index) {
					// Looks each following shape up by group position. An entry whose name has no
					// text is skipped, but the scan goes on past it.
					EditableObject shape = (ShapeObject) this.document.getContainer().getObject(49, group.positionAt(index));
					String name = this.context.idTable.resolveId(shape.getAttrValue()); // choice: the spid of the written shape, as the twins :140/:242/:268 resolve it
					if (!StyleParser.hasText(name)) {
						continue;
					}

					TextAnimation next = animations.get(index);
					int nextDirection = next.getDirection();
					if (nextDirection == 0) {
						return;
					}

					// Only direction 2 entries are merged into this node's childTnLst. Entries
					// with any other non-zero direction are passed over without ending the scan.
					if (nextDirection == 2) {
						this.addParallelGroup(childList, next, name, autoStart, group, animations, count, index);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call adds a fresh stCondLst, so calling it twice on the same node produces two lists.
	 */
	private void addDelayCondition(Element timeNode, String delay) {
		Element startConditions = timeNode.addElement(new QName("stCondLst", presentationNs));
		Element condition = startConditions.addElement(new QName("cond", presentationNs));
		condition.addAttribute("delay", delay);
	}

	/**
	 * Maps the preset size step (getPresetIndex) to a value in thousandths of a percent. Step -1
	 * scales the scale value, so 1.5 becomes 150000. Steps 0 to 3 use fixed steps. Any other step
	 * adds no attribute at all.
	 */
	private void addTimeAttribute(Element element, String attributeName, TextAnimation anim) {
		int repeatCount = anim.getPresetIndex();
		String value;
		switch (repeatCount) {
		case -1:
			value = Integer.toString((int) (anim.getScaleValue() * 100000.0f));
			break;
		case 0:
			value = "25000";
			break;
		case 1:
			value = "50000";
			break;
		case 2:
			value = "150000";
			break;
		case 3:
			value = "400000";
			break;
		default:
			return;
		}

		element.addAttribute(attributeName, value);
	}

	/**
	 * Every keyframe value is written as a strVal, so formulas such as #ppt_x+0.0242 pass through
	 * as text.
	 */
	private void addTav(Element tavList, String time, String value) {
		Element tav = tavList.addElement(new QName("tav", presentationNs));
		tav.addAttribute("tm", time);
		Element valElement = tav.addElement(new QName("val", presentationNs));
		Element strVal = valElement.addElement(new QName("strVal", presentationNs));
		strVal.addAttribute("val", value);
	}

	/**
	 * Returns false only for effect type 1 with preset 4, 6, 7, 28 or 30. Every other combination
	 * counts as animatable.
	 */
	private boolean isAnimatable(TextAnimation anim) {
		if (anim.getEffectType() == 1) {
			int presetId = anim.getAnimType();
			if (presetId == 4) {
				return false;
			}

			if (presetId == 6) {
				return false;
			}

			if (presetId == 7) {
				return false;
			}

			if (presetId == 28) {
				return false;
			}

			if (presetId == 30) {
				return false;
			}
		}

		return true;
	}

	/**
	 * 判断动画是否未绑定
	 * @param anim 动画对象
	 * @param name 动画关联的形状名
	 * @return 名称不在上下文的名称表中且段落索引为 -1 时返回 true
	 */
	private boolean isUnbound(TextAnimation anim, String name) {
		if (this.context.idTable.contains(name)) { // choice: name is a spid from idTable (:1508)
			return false;
		}
		return anim.getParagraphIndex() == -1;
	}

	/**
	 * The speed tier comes from getSpeed and is compared exactly as a float. Tiers 0 to
	 * 4 scale the same base times by 1, 0.6, 0.4, 0.2 and 0.1. For example, the default is 5000,
	 * 3000, 2000, 1000 and 500.
	 */
	private String getDuration(TextAnimation anim) {
		int effectType = anim.getEffectType();
		int presetId = anim.getAnimType();
		float speed = anim.getSpeed();
		String duration;
		if (speed == 0.0F) {
			if (effectType == 0 && presetId == 34) {
				duration = "500";
			} else if (effectType == 0 && presetId == 35) {
				duration = "1450";
			} else if (effectType == 0 && presetId == 36) {
				duration = "1925";
			} else if (effectType == 0 && presetId == 38) {
				duration = "4000";
			} else if (effectType == 0 && presetId == 39) {
				duration = "3000";
			} else if (effectType == 0 && presetId == 42) {
				duration = "2275";
			} else if (effectType == 1 && (presetId == 13 || presetId == 24 || presetId == 25 || presetId == 27)) {
				duration = "2500";
			} else if (effectType == 1 && presetId == 23) {
				duration = "500";
			} else if (effectType == 1 && presetId == 26) {
				duration = "4750";
			} else {
				duration = "5000";
			}

			return duration;
		} else if (speed == 1.0F) {
			if (effectType == 0 && presetId == 34) {
				duration = "300";
			} else if (effectType == 0 && presetId == 35) {
				duration = "870";
			} else if (effectType == 0 && presetId == 36) {
				duration = "1155";
			} else if (effectType == 0 && presetId == 38) {
				duration = "2400";
			} else if (effectType == 0 && presetId == 39) {
				duration = "1800";
			} else if (effectType == 0 && presetId == 42) {
				duration = "1365";
			} else if (effectType == 1 && (presetId == 13 || presetId == 24 || presetId == 25 || presetId == 27)) {
				duration = "1500";
			} else if (effectType == 1 && presetId == 23) {
				duration = "300";
			} else if (effectType == 1 && presetId == 26) {
				duration = "2850";
			} else {
				duration = "3000";
			}

			return duration;
		} else if (speed == 2.0F) {
			if (effectType == 0 && presetId == 34) {
				duration = "200";
			} else if (effectType == 0 && presetId == 35) {
				duration = "580";
			} else if (effectType == 0 && presetId == 36) {
				duration = "770";
			} else if (effectType == 0 && presetId == 38) {
				duration = "1600";
			} else if (effectType == 0 && presetId == 39) {
				duration = "1200";
			} else if (effectType == 0 && presetId == 42) {
				duration = "910";
			} else if (effectType == 1 && (presetId == 13 || presetId == 24 || presetId == 25 || presetId == 27)) {
				duration = "1000";
			} else if (effectType == 1 && presetId == 23) {
				duration = "200";
			} else if (effectType == 1 && presetId == 26) {
				duration = "1900";
			} else {
				duration = "2000";
			}

			return duration;
		} else if (speed == 3.0F) {
			if (effectType == 0 && presetId == 34) {
				duration = "100";
			} else if (effectType == 0 && presetId == 35) {
				duration = "290";
			} else if (effectType == 0 && presetId == 36) {
				duration = "385";
			} else if (effectType == 0 && presetId == 38) {
				duration = "800";
			} else if (effectType == 0 && presetId == 39) {
				duration = "600";
			} else if (effectType == 0 && presetId == 42) {
				duration = "455";
			} else if (effectType == 1 && (presetId == 13 || presetId == 24 || presetId == 25 || presetId == 27)) {
				duration = "500";
			} else if (effectType == 1 && presetId == 23) {
				duration = "100";
			} else if (effectType == 1 && presetId == 26) {
				duration = "950";
			} else {
				duration = "1000";
			}

			return duration;
		} else if (speed == 4.0F) {
			if (effectType == 0 && presetId == 34) {
				duration = "50";
			} else if (effectType == 0 && presetId == 35) {
				duration = "145";
			} else if (effectType == 0 && presetId == 36) {
				duration = "193";
			} else if (effectType == 0 && presetId == 38) {
				duration = "400";
			} else if (effectType == 0 && presetId == 39) {
				duration = "300";
			} else if (effectType == 0 && presetId == 42) {
				duration = "227";
			} else if (effectType == 1 && (presetId == 13 || presetId == 24 || presetId == 25 || presetId == 27)) {
				duration = "250";
			} else if (effectType == 1 && presetId == 23) {
				duration = "50";
			} else if (effectType == 1 && presetId == 26) {
				duration = "475";
			} else {
				duration = "500";
			}

			return duration;
		} else if (speed == 5.0F || speed == 6.0F) {
			duration = "indefinite";
			return duration;
		} else if (speed == -1.0F) {
			// Tier -1 converts the span between the start and end times to milliseconds and truncates it.
			// For example, start 0.5 and end 2.5 give 2000.
			duration = Integer.toString((int) ((anim.getEndTime() - anim.getStartTime()) * 1000.0F));
			return duration;
		} else {
			// Any other tier returns null, so callers writing the result as an attribute must
			// handle that case.
			duration = null;
			return duration;
		}
	}

	// 按速度档位、序号（1 到 8）和效果类型查表，其他情况返回 "26"
	private String getOffsetValue(TextAnimation anim, int step, boolean isStart) {
		// isStart chooses the start offset of a step, and false chooses its end. Effect type 0
		// differs from other types only where it is tested here, mostly in end values for steps 1
		// and 2.
		float speed = anim.getSpeed();
		String value;
		if (speed == 0.0F) {
			if (step == 1) {
				if (anim.getEffectType() == 0) {
					if (isStart) {
						value = "65";
					} else {
						value = "1625";
					}
				} else if (isStart) {
					value = "65";
				} else {
					value = "1550";
				}
			} else if (step == 2) {
				if (anim.getEffectType() == 0) {
					if (isStart) {
						value = "415";
					} else {
						value = "1690";
					}
				} else if (isStart) {
					value = "415";
				} else {
					value = "1615";
				}
			} else if (step == 3) {
				if (isStart) {
					value = "65";
				} else {
					value = "3280";
				}
			} else if (step == 4) {
				if (isStart) {
					value = "415";
				} else {
					value = "3345";
				}
			} else if (step == 5) {
				if (isStart) {
					value = "65";
				} else {
					value = "4105";
				}
			} else if (step == 6) {
				if (isStart) {
					value = "415";
				} else {
					value = "4170";
				}
			} else if (step == 7) {
				if (isStart) {
					value = "65";
				} else {
					value = "4520";
				}
			} else if (step == 8) {
				if (isStart) {
					value = "415";
				} else {
					value = "4585";
				}
			} else {
				value = "26";
			}

			return value;
		} else if (speed == 1.0F) {
			if (step == 1) {
				if (anim.getEffectType() == 0) {
					if (isStart) {
						value = "39";
					} else {
						value = "975";
					}
				} else if (isStart) {
					value = "39";
				} else {
					value = "930";
				}
			} else if (step == 2) {
				if (anim.getEffectType() == 0) {
					if (isStart) {
						value = "249";
					} else {
						value = "1014";
					}
				} else if (isStart) {
					value = "249";
				} else {
					value = "969";
				}
			} else if (step == 3) {
				if (isStart) {
					value = "39";
				} else {
					value = "1968";
				}
			} else if (step == 4) {
				if (isStart) {
					value = "249";
				} else {
					value = "2007";
				}
			} else if (step == 5) {
				if (isStart) {
					value = "39";
				} else {
					value = "2463";
				}
			} else if (step == 6) {
				if (isStart) {
					value = "249";
				} else {
					value = "2502";
				}
			} else if (step == 7) {
				if (isStart) {
					value = "39";
				} else {
					value = "2712";
				}
			} else if (step == 8) {
				if (isStart) {
					value = "249";
				} else {
					value = "2751";
				}
			} else {
				value = "26";
			}

			return value;
		} else if (speed == 2.0F) {
			if (step == 1) {
				if (anim.getEffectType() == 0) {
					if (isStart) {
						value = "26";
					} else {
						value = "650";
					}
				} else if (isStart) {
					value = "26";
				} else {
					value = "620";
				}
			} else if (step == 2) {
				if (anim.getEffectType() == 0) {
					if (isStart) {
						value = "166";
					} else {
						value = "676";
					}
				} else if (isStart) {
					value = "166";
				} else {
					value = "646";
				}
			} else if (step == 3) {
				if (isStart) {
					value = "26";
				} else {
					value = "1312";
				}
			} else if (step == 4) {
				if (isStart) {
					value = "166";
				} else {
					value = "1338";
				}
			} else if (step == 5) {
				if (isStart) {
					value = "26";
				} else {
					value = "1642";
				}
			} else if (step == 6) {
				if (isStart) {
					value = "166";
				} else {
					value = "1668";
				}
			} else if (step == 7) {
				if (isStart) {
					value = "26";
				} else {
					value = "1808";
				}
			} else if (step == 8) {
				if (isStart) {
					value = "166";
				} else {
					value = "1834";
				}
			} else {
				value = "26";
			}

			return value;
		} else if (speed == 3.0F) {
			if (step == 1) {
				if (anim.getEffectType() == 0) {
					if (isStart) {
						value = "13";
					} else {
						value = "325";
					}
				} else if (isStart) {
					value = "13";
				} else {
					value = "310";
				}
			} else if (step == 2) {
				if (anim.getEffectType() == 0) {
					if (isStart) {
						value = "83";
					} else {
						value = "338";
					}
				} else if (isStart) {
					value = "83";
				} else {
					value = "323";
				}
			} else if (step == 3) {
				if (isStart) {
					value = "13";
				} else {
					value = "656";
				}
			} else if (step == 4) {
				if (isStart) {
					value = "83";
				} else {
					value = "669";
				}
			} else if (step == 5) {
				if (isStart) {
					value = "13";
				} else {
					value = "821";
				}
			} else if (step == 6) {
				if (isStart) {
					value = "83";
				} else {
					value = "834";
				}
			} else if (step == 7) {
				if (isStart) {
					value = "13";
				} else {
					value = "904";
				}
			} else if (step == 8) {
				if (isStart) {
					value = "83";
				} else {
					value = "917";
				}
			} else {
				value = "26";
			}

			return value;
		} else if (speed == 4.0F) {
			if (step == 1) {
				if (anim.getEffectType() == 0) {
					if (isStart) {
						value = "7";
					} else {
						value = "163";
					}
				} else if (isStart) {
					value = "7";
				} else {
					value = "155";
				}
			} else if (step == 2) {
				// At this tier the start values for even steps differ by effect type: 42 for type
				// 0 and 41 for other types.
				if (anim.getEffectType() == 0) {
					if (isStart) {
						value = "42";
					} else {
						value = "169";
					}
				} else if (isStart) {
					value = "41";
				} else {
					value = "161";
				}
			} else if (step == 3) {
				if (isStart) {
					value = "7";
				} else {
					value = "328";
				}
			} else if (step == 4) {
				if (anim.getEffectType() == 0) {
					if (isStart) {
						value = "42";
					} else {
						value = "335";
					}
				} else if (isStart) {
					value = "41";
				} else {
					value = "335";
				}
			} else if (step == 5) {
				if (isStart) {
					value = "7";
				} else {
					value = "411";
				}
			} else if (step == 6) {
				if (anim.getEffectType() == 0) {
					if (isStart) {
						value = "42";
					} else {
						value = "417";
					}
				} else if (isStart) {
					value = "41";
				} else {
					value = "417";
				}
			} else if (step == 7) {
				if (isStart) {
					value = "7";
				} else {
					value = "452";
				}
			} else if (step == 8) {
				if (anim.getEffectType() == 0) {
					if (isStart) {
						value = "42";
					} else {
						value = "459";
					}
				} else if (isStart) {
					value = "41";
				} else {
					value = "458";
				}
			} else {
				value = "26";
			}

			return value;
		} else {
			value = "26";
			return value;
		}
	}

	/**
	 * Returns the motion length, or with isDelay its start delay, as milliseconds in string form.
	 * Any tier other than 0 to 4 gives "400" for both, so the delay then equals the duration.
	 */
	private String getRepeatDuration(TextAnimation anim, boolean isDelay) {
		float speed = anim.getSpeed();
		String value;
		if (speed == 0.0F) {
			if (isDelay) {
				value = "2000";
			} else {
				value = "3000";
			}

			return value;
		} else if (speed == 1.0F) {
			if (isDelay) {
				value = "1200";
			} else {
				value = "1800";
			}

			return value;
		} else if (speed == 2.0F) {
			if (isDelay) {
				value = "800";
			} else {
				value = "1200";
			}

			return value;
		} else if (speed == 3.0F) {
			if (isDelay) {
				value = "400";
			} else {
				value = "600";
			}

			return value;
		} else if (speed == 4.0F) {
			if (isDelay) {
				value = "200";
			} else {
				value = "300";
			}

			return value;
		} else {
			value = "400";
			return value;
		}
	}
	
	/**
	 * Writes one "filter" attribute chosen by transition type and the flag from
	 * ta.getCurrentFlag(). An unmapped type, or a flag outside the listed values, returns without
	 * touching elem.
	 */
	private void setTransitionFilter(TextAnimation ta, Element elem, int type) {
		try {
			String str = "";
			int flag = ta.getCurrentFlag();
			switch (type) {
			case 0:
				if (flag == 0) {
					str = "blinds(horizontal)";
				} else if (flag == 1) {
					str = "blinds(vertical)";
				} else {
					return;
				}
				break;
			case 1:
				if (flag == 0) {
					// Flag 0 writes "wipe(down)" and returns at once, the same value type 35
					// writes, so both paths must change together.
					elem.addAttribute("filter", "wipe(down)");
					return;
				} else if (flag == 1) {
					str = "wipe(left)";
				} else if (flag == 2) {
					str = "wipe(right)";
				} else if (flag == 3) {
					str = "wipe(up)";
				} else {
					return;
				}
				break;
			case 3:
				if (flag == 0) {
					str = "box(in)";
				} else if (flag == 1) {
					str = "box(out)";
				} else {
					return;
				}
				break;
			case 5:
				if (flag == 0) {
					str = "strips(downLeft)";
				} else if (flag == 1) {
					str = "strips(upLeft)";
				} else if (flag == 2) {
					str = "strips(downRight)";
				} else if (flag == 3) {
					str = "strips(upRight)";
				} else {
					return;
				}
				break;
			case 6:
				if (flag == 0) {
					str = "diamond(in)";
				} else if (flag == 1) {
					str = "diamond(out)";
				} else {
					return;
				}
				break;
			case 7:
				if (flag == 0) {
					str = "wheel(1)";
				} else if (flag == 1) {
					str = "wheel(2)";
				} else if (flag == 2) {
					str = "wheel(3)";
				} else if (flag == 3) {
					str = "wheel(4)";
				} else if (flag == 4) {
					str = "wheel(8)";
				} else {
					return;
				}
				break;
			case 8:
				if (flag == 0) {
					str = "barn(inHorizontal)";
				} else if (flag == 1) {
					str = "barn(outHorizontal)";
				} else if (flag == 2) {
					str = "barn(inVertical)";
				} else if (flag == 3) {
					str = "barn(outVertical)";
				} else {
					return;
				}
				break;
			case 9:
				if (flag == 0) {
					str = "checkerboard(across)";
				} else if (flag == 1) {
					str = "checkerboard(down)";
				} else {
					return;
				}
				break;
			case 10:
				if (flag == 0) {
					str = "slide(fromBottom)";
				} else if (flag == 1) {
					str = "slide(fromLeft)";
				} else if (flag == 2) {
					str = "slide(fromRight)";
				} else if (flag == 3) {
					str = "slide(fromTop)";
				} else {
					return;
				}
				break;
			// Wedge and dissolve ignore the flag entirely.
			case 12:
				str = "wedge";
				break;
			case 13:
				if (flag == 0) {
					str = "plus(in)";
				} else if (flag == 1) {
					str = "plus(out)";
				} else {
					return;
				}
				break;
			case 14:
				if (flag == 0) {
					str = "randombar(horizontal)";
				} else if (flag == 1) {
					str = "randombar(vertical)";
				} else {
					return;
				}
				break;
			case 16:
				str = "dissolve";
				break;
			case 18:
				if (flag == 0) {
					str = "circle(in)";
				} else if (flag == 1) {
					str = "circle(out)";
				} else {
					return;
				}
				break;
			// Every type listed here falls back to a plain "fade" whatever the flag.
			case 19:
			case 20:
			case 21:
			case 22:
			case 24:
			case 25:
			case 26:
			case 27:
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
			case 48:
			case 50:
				str = "fade";
				break;
			case 35:
				elem.addAttribute("filter", "wipe(down)");
				return;
			default:
				return;
			}
			// Reached only after a case picked a value; each unmapped path returned earlier, so
			// str is never empty here.
			elem.addAttribute("filter", str);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds timing values for types 41, 45 and 47 only; any other type or option adds nothing.
	 */
	private void setTransitionOption(Element elem, int type, int option) {
		try {
			String tValue = "";
			if (type == 41) {
				if (option == 1) {
					tValue = "ppt_x+.1";
				} else if (option == 3) {
					tValue = "ppt_h+.01";
				} else if (option == 4) {
					tValue = "ppt_w+.01";
				} else {
					return;
				}
			} else if (type == 45) {
				// Option 1 adds the same time value twice.
				if (option == 1) {
					for (int i = 0; i < 2; i++) {
						addTimeValue(elem, "20000", "90");
					}
					return;
				} else if (option == 2) {
					addTimeValue(elem, "50000", "0.95");
					return;
				} else {
					return;
				}
			} else if (type == 47) {
				if (option == 1) {
					tValue = "ppt_h/20";
				} else if (option == 2) {
					tValue = "ppt_w+.3";
				} else if (option == 3) {
					tValue = "ppt_x";
				} else {
					return;
				}
			} else {
				return;
			}
			// Types 41 and 47 share this single value at "50000"; type 45 returns earlier after
			// its own addTimeValue calls.
			addTav(elem, "50000", tValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 在 tavLstElement 下添加一个 val 元素, 并按效果编号、子类型和值序号写入
     * strVal、fltVal 或 clrVal。未覆盖的组合只留下空的 val 元素。
     */
    private void writeEffectValue(Element tavLstElement, int nAttrNo,
            int nType, int nValue) {
        // Failures are caught and printed rather than thrown, so a val element added before the
        // failure stays in the list and the caller cannot tell that anything went wrong.
        try {
            // One val element is always added before the switch. Any effect number not handled
            // below, or any sub-type or value index that no branch matches, leaves this val
            // element empty rather than skipping it.
            Element tavElement = tavLstElement.addElement(new QName("val",
                    this.presentationNs));
            switch (nAttrNo) {
            case 3:
            // Effects 3 and 5 share one table. Value index 1 picks an x expression and index 2
            // picks a y expression, both chosen by nType. The strVal child is added before
            // anything is checked, so it is present even when no expression is found.
            case 5: {
                Element strVal = tavElement.addElement(new QName("strVal", this.presentationNs));
                String pszTmp = null;
                // A sub-type of -1 writes an empty val attribute for any value index. This differs
                // from the null case below, where the attribute is left out.
                if (nType == -1) {
                    pszTmp = "";
                } else if (nValue == 1) {
                    switch (nType) {
                    case 0:
                    case 3:
                        pszTmp = "#ppt_x";
                        break;
                    case 1:
                    case 4:
                    case 6:
                        pszTmp = "0-#ppt_w/2";
                        break;
                    case 2:
                    case 5:
                    case 7:
                        pszTmp = "1+#ppt_w/2";
                        break;
                    default:
                        break;
                    }
                } else if (nValue == 2) {
                    // Sub-types 0, 4 and 5 start below the bottom edge, 1 and 2 keep the current
                    // y, and 3, 6 and 7 start above the top edge. Each pairs with the x choice for
                    // the same sub-type above.
                    switch (nType) {
                    case 0:
                    case 4:
                    case 5:
                        pszTmp = "1+#ppt_h/2";
                        break;
                    case 1:
                    case 2:
                        pszTmp = "#ppt_y";
                        break;
                    case 3:
                    case 6:
                    case 7:
                        pszTmp = "0-#ppt_h/2";
                        break;
                    default:
                        break;
                    }
                }
                // When pszTmp stays null (a value index other than 1 or 2, or a sub-type outside
                // 0..7), strVal is written with no val attribute.
                if (pszTmp != null) {
                    strVal.addAttribute("val", pszTmp);
                }
                break;
            }
            case 11: {
                // strVal is added even when nType is outside 0..3, in which case it is left
                // without a val attribute. The 1.125 factor moves the shape 1.125 of its own size
                // along the chosen axis. For example, a height of 0.2 moves it by 0.225.
                Element strVal = tavElement.addElement(new QName("strVal", this.presentationNs));
                if (nType == 0)
                    strVal.addAttribute("val", "#ppt_y+#ppt_h*1.125000");
                else if (nType == 1)
                    strVal.addAttribute("val", "#ppt_x-#ppt_w*1.125000");
                else if (nType == 2)
                    strVal.addAttribute("val", "#ppt_x+#ppt_w*1.125000");
                else if (nType == 3)
                    strVal.addAttribute("val", "#ppt_y-#ppt_h*1.125000");
                break;
            }
            // This effect writes a constant 0 whatever nType and nValue are.
            case 44:
                tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                break;
            case 37: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "-90");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w*.05");
                } else if (nValue == 4) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                } else if (nValue == 5) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x+.4");
                } else if (nValue == 6) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-.2");
                } else if (nValue == 7) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y+.1");
                }
                break;
            }
            case 38: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "-90");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x+0.4");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-0.4");
                } else if (nValue == 4) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x-0.05");
                } else if (nValue == 5) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y+0.1");
                }
                break;
            }
            case 20: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                }
                break;
            }
            // This effect writes a constant 0 whatever nType and nValue are.
            case 21:
                tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                break;
            case 22: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w*0.70");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                }
                break;
            }
            case 23: {
                if ((nValue == 1) || (nValue == 2)) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "90");
                }
                break;
            }
            case 24: {
                if ((nValue == 1) || (nValue == 2)) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "360");
                }
                break;
            }
            case 25: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x-.2");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y");
                }
                break;
            }
            case 26: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y+.1");
                }
                break;
            }
            case 27: {
                if (nValue == 1) {
                    // In this effect nType selects among four layouts. Sub-types outside 1..4
                    // still get a value for index 1 (a float 0) and index 2 (the full height). For
                    // indexes 3 and 4 they get nothing, leaving an empty val.
                    if ((nType == 1) || (nType == 4)) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                    } else if (nType == 2) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x-#ppt_w/2");
                    } else if (nType == 3) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x+#ppt_w/2");
                    } else {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    }
                } else if (nValue == 2) {
                    if (nType == 1) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y+#ppt_h/2");
                    } else if ((nType == 2) || (nType == 3)) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y");
                    } else if (nType == 4) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-#ppt_h/2");
                    } else {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                    }
                } else if (nValue == 3) {
                    // Indexes 3 and 4 swap roles between the sub-type pairs. Sub-types 1 and 4 go
                    // from the full width to 0, and 2 and 3 go from 0 to the full height.
                    if ((nType == 1) || (nType == 4)) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w");
                    } else if ((nType == 2) || (nType == 3)) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    }
                } else if (nValue == 4) {
                    if ((nType == 1) || (nType == 4)) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    } else if ((nType == 2) || (nType == 3)) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                    }
                }
                break;
            }
            case 28: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y+1");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-.03");
                }
                break;
            }
            case 29: {
                if (nValue == 1) {
                    // Sub-types 0 and 1 start both size values at 0. Indexes 3 and 4 then differ:
                    // sub-type 0 stays at 0 while sub-type 1 uses 0.5.
                    if ((nType == 0) || (nType == 1)) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    } else if (nType == 2) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "2/3*#ppt_w");
                    } else if (nType == 3) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4*#ppt_w");
                    } else if (nType == 4) {
                        // The area w*h is clamped to the range 0.3 to 1 before it is scaled. At
                        // 0.3 this gives (1.8-7.4)/-0.7 = 8, so 8*#ppt_w. At 1 it gives
                        // (6-7.4)/-0.7 = 2, so 2*#ppt_w. Smaller shapes therefore get a larger
                        // factor, bounded between 2 and 8.
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_w");
                    } else if (nType == 5) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4/3*#ppt_w");
                    }
                } else if (nValue == 2) {
                    if ((nType == 0) || (nType == 1)) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    } else if (nType == 2) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "2/3*#ppt_h");
                    } else if (nType == 3) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4*#ppt_h");
                    } else if (nType == 4) {
                        // This uses the same clamped factor as for the width, between 2 and 8,
                        // applied to the height instead.
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_h");
                    } else if (nType == 5) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4/3*#ppt_h");
                    }
                } else if (nValue == 3) {
                    if (nType == 0) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    } else if (nType == 1) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0.5");
                    } else if (nType == 2) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "2/3*#ppt_w");
                    } else if (nType == 3) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4*#ppt_w");
                    } else if (nType == 4) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0.5");
                    } else if (nType == 5) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4/3*#ppt_w");
                    }
                } else if (nValue == 4) {
                    if (nType == 0) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    } else if (nType == 1) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0.5");
                    } else if (nType == 2) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "2/3*#ppt_h");
                    } else if (nType == 3) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4*#ppt_h");
                    } else if (nType == 4) {
                        // Here the factor multiplies h/2 and then adds 1. For an area at or below
                        // 0.3 and h = 0.2, this gives 1 + 8*0.2/2 = 1.8.
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "1+(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_h/2");
                    } else if (nType == 5) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "4/3*#ppt_h");
                    }
                }
                break;
            }
            case 30: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-.1");
                }
                break;
            }
            case 31: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w+.3");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                }
                break;
            }
            case 32:
                // tavElement is reassigned twice so that srgbClr ends up nested in clrVal. The
                // colour element uses the drawing namespace, unlike every other value element. The
                // colour is a fixed black whatever nType and nValue are.
                tavElement = tavElement.addElement(new QName("clrVal", this.presentationNs));
                tavElement = tavElement.addElement(new QName("srgbClr", this.drawingNs));
                tavElement.addAttribute("val", "000000");
                break;
            case 33: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x-.1");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y");
                }
                break;
            }
            case 34: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y+0.31");
                }
                break;
            }
            case 35: {
                // 弹跳效果: 公式写在 tav 列表元素上
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x-0.25");
                } else if (nValue == 2) {
                    // Each later index divides the arc by another 3: 3, 9, 27, 81. At $ = 0.5,
                    // sin(pi*$) is 1, so the peak lift drops from 1/3 to 1/81 of a slide unit,
                    // which gives a decaying bounce.
                    tavLstElement.addAttribute("fmla", "#ppt_y-sin(pi*$)/3");
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0.5");
                } else if (nValue == 3) {
                    tavLstElement.addAttribute("fmla", "#ppt_y-sin(pi*$)/9");
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                } else if (nValue == 4) {
                    tavLstElement.addAttribute("fmla", "#ppt_y-sin(pi*$)/27");
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                } else if (nValue == 5) {
                    tavLstElement.addAttribute("fmla", "#ppt_y-sin(pi*$)/81");
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                }
                break;
            }
            // The value indexes for this effect run 1..4, covering two sizes followed by two
            // positions. Any other index leaves an empty val.
            case 40: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w*0.05");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x-.2");
                } else if (nValue == 4) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y");
                }
                break;
            }
            case 41: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h/10");
                } else if (nValue == 4) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w/10");
                }
                break;
            }
            case 42: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "-45");
                } else if (nValue == 2) {
                    // Indexes 3 and 4 write the same expression. 0.354*w - 0.172*h is the vertical
                    // offset applied to the shape for this effect.
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-1");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
                } else if (nValue == 4) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
                }
                break;
            }
            case 46: {
                if (nValue == 1) {
                    // -1 is written here as a plain float and is not an expression.
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "90");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "-1");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y");
                }
                break;
            }
            case 47: {
                if (nValue == 1) {
                    // 720 is two full turns, and indexes 2 and 3 both return to 0.
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "720");
                } else if ((nValue == 2) || (nValue == 3)) {
                    tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                }
                break;
            }
            case 48: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h/20");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w+.3");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x-.3");
                } else if (nValue == 4) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y");
                }
                break;
            }
            case 49: {
                // In this effect, only sub-types 0 and 1 write anything. Sub-type 0 goes from zero
                // width to the full height, and sub-type 1 goes from the full width to zero
                // height. Any other sub-type leaves an empty val.
                if (nType == 0) {
                    if (nValue == 1) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    } else if (nValue == 2) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h");
                    }
                } else if (nType == 1) {
                    if (nValue == 1) {
                        tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w");
                    } else if (nValue == 2) {
                        tavElement.addElement(new QName("fltVal", this.presentationNs)).addAttribute("val", "0");
                    }
                }
                break;
            }
            case 50: {
                if (nValue == 1) {
                    // Index 1 starts at 2.5 times the width and index 2 at 1% of the height.
                    // Indexes 3 and 4 then place the shape at the current x and one slide height
                    // below the current height value.
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_w*2.5");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h*0.01");
                } else if (nValue == 3) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                } else if (nValue == 4) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_h+1");
                }
                break;
            }
            case 51: {
                if (nValue == 1) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_x");
                } else if (nValue == 2) {
                    tavElement.addElement(new QName("strVal", this.presentationNs)).addAttribute("val", "#ppt_y+1");
                }
                break;
            }
            // Unknown effect numbers are not an error. They leave the empty val element added
            // above.
            default:
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Adds a start condition whose delay depends on the effect type and the extra variant. Unknown
	 * pairs add nothing at all, or only an empty stCondLst/cond in the branches that create it
	 * before checking extra. Exceptions are printed and swallowed, so a partly built node may stay
	 * in the tree.
	 */
	private void addTransitionDelay(Element node, int effectType, TextAnimation anim, int extra) {
		try {
			Element cond;
			String delay;
			if (effectType == 35) {
				cond = node.addElement(new QName("stCondLst", this.presentationNs)).addElement(new QName("cond", this.presentationNs));
				if (extra == 3 || extra == 4 || extra == 5) {
					delay = this.getPresetDuration(anim, extra, false);
				} else {
					cond.addAttribute("delay", "0");
					return;
				}
			} else if (effectType == 36) {
				delay = this.getDuration(anim);
				this.addDelayCondition(node, delay);
				return;
			} else if (effectType == 37) {
				if (extra == 4) {
					return;
				}

				cond = node.addElement(new QName("stCondLst", this.presentationNs)).addElement(new QName("cond", this.presentationNs));
				// Variants 1, 2, 5 and 6 start at once. Variants 3 and 7 wait for the preset
				// effect duration. Every other variant leaves the cond without a delay.
				if (extra != 1 && extra != 2 && extra != 5 && extra != 6) {
					if (extra != 3 && extra != 7) {
						return;
					}

					delay = this.getEffectDuration(anim);
				} else {
					cond.addAttribute("delay", "0");
					return;
				}
			} else if (effectType == 38) {
				if (extra != 4 && extra != 5) {
					return;
				}

				delay = this.getDuration(anim);
				this.addDelayCondition(node, delay);
				return;
			} else if (effectType == 39) {
				cond = node.addElement(new QName("stCondLst", this.presentationNs)).addElement(new QName("cond", this.presentationNs));
				if (extra == 1) {
					cond.addAttribute("delay", "0");
					return;
				}

				delay = this.getDuration(anim);
			} else {
				if (effectType != 42) {
					if (effectType == 43) {
						this.addDelayCondition(node, "0");
					}

					return;
				}

				cond = node.addElement(new QName("stCondLst", this.presentationNs)).addElement(new QName("cond", this.presentationNs));
				if (extra != 1 && extra != 3) {
					if (extra == 2) {
						cond.addAttribute("delay", "0");
						return;
					}

					if (extra != 4) {
						return;
					}

					// Variant 4 of type 42 takes its delay from the speed attribute with index 3,
					// while variants 1 and 3 take the plain duration.
					delay = this.getSpeedAttr(anim, 3);
				} else {
					delay = this.getDuration(anim);
				}
			}

			cond.addAttribute("delay", delay);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void addAnimEffect(Element container, int effectType, TextAnimation anim, String shapeId) {
		try {
			Element animNode = container.addElement(new QName("animEffect", this.presentationNs));
			animNode.addAttribute("transition", "in");
			this.applyTransitionFilter(anim, animNode, effectType);
			Element tNode = animNode.addElement(new QName("cBhvr", this.presentationNs));
			Element trigger = tNode.addElement(new QName("cTn", this.presentationNs));
			trigger.addAttribute("id", Integer.toString(this.idCounter++));
			trigger.addAttribute("dur", this.getDuration(anim));
			// Types 35 and 37 get a zero start delay, and type 37 also decelerates over half the
			// time (50000 in thousandths of a percent). Types 36 and 38 decelerate over the full
			// time.
			if (effectType != 35 && effectType != 37) {
				if (effectType == 36 || effectType == 38) {
					trigger.addAttribute("decel", "100000");
				} else if (effectType == 41) {
					trigger.addAttribute("tmFilter", "0,0; .5, 1; 1, 1");
				}
			} else {
				if (effectType == 37) {
					trigger.addAttribute("decel", "50000");
				}

				this.addDelayCondition(trigger, "0");
			}

			this.writeShapeTarget(tNode, anim, shapeId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void addSetBehavior(Element cTn, int effectType, TextAnimation anim, String shapeId, int extra) {
		try {
			Element setNode = cTn.addElement(new QName("set", this.presentationNs));
			Element cBhvr = setNode.addElement(new QName("cBhvr", this.presentationNs));
			Element cTnNode = cBhvr.addElement(new QName("cTn", this.presentationNs));
			cTnNode.addAttribute("id", Integer.toString(this.idCounter++));
			cTnNode.addAttribute("dur", this.getDuration(anim));
			if (effectType == 36) {
				cTnNode.addAttribute("fill", "hold");
			} else if (effectType == 42) {
				cTnNode.addAttribute("fill", "hold");
				this.addDelayCondition(cTnNode, "0");
			}

			this.writeShapeTarget(cBhvr, anim, shapeId);
			Element attrLstNode = cBhvr.addElement(new QName("attrNameLst", this.presentationNs)).addElement(new QName("attrName", this.presentationNs));
			String value;
			if (effectType == 32) {
				value = "fill.type";
				attrLstNode.addText(value);
			} else if (effectType == 36) {
				if (extra == 1) {
					value = "ppt_x";
					attrLstNode.addText(value);
				} else if (extra == 2) {
					value = "ppt_y";
					attrLstNode.addText(value);
				}
			} else if (effectType == 42) {
				value = "style.rotation";
				attrLstNode.addText(value);
			}

			Element toNode = setNode.addElement(new QName("to", this.presentationNs)).addElement(new QName("strVal", this.presentationNs));
			if (effectType == 32) {
				value = "solid";
			} else if (effectType == 36) {
				if (extra == 1) {
					value = "(0.5)";
				} else {
					// For type 36 an extra value other than 1 or 2 returns before "to" gets a
					// value, leaving the attrName empty. The same early return happens for types
					// with no value set here.
					if (extra != 2) {
						return;
					}

					// The formula is evaluated by the player: the y position plus 0.4 of the slide
					// height.
					value = "(#ppt_y+0.4)";
				}
			} else {
				if (effectType != 42) {
					return;
				}

				value = "-45.0";
			}

			toNode.addAttribute("val", value);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void addColorElement(Element container, TextAnimation anim) {
		int schemeIndex = anim.getColorIndex();
		Element ce;
		String val;
		// Indices 0 to 7 are written as scheme colours by name. Any other value, including -1, is
		// written as an RGB colour from the end index.
		if (schemeIndex > -1 && schemeIndex < 8) {
			ce = container.addElement(new QName("schemeClr", this.drawingNs));
			val = this.context.getSchemeColorName(schemeIndex); // choice: the scheme-colour name, as the twin :8337 writes it
		} else {
			ce = container.addElement(new QName("srgbClr", this.drawingNs));
			val = ColorUtil.toHex(anim.getColorValue());
		}

		ce.addAttribute("val", val);
	}

	private void addEffectPreset(Element cTn, TextAnimation anim, String shapeId) {
		try {
			int effectType = anim.getEffectType();
			int presetId = anim.getAnimType();
			int ppPreset = DocConvertUtil.lookupMetric(effectType, presetId);
			if (effectType == 4) {
				// For effectType 4 the preset id is the stored id plus one, and the looked-up
				// metric is ignored.
				ppPreset = presetId + 1;
			}

			cTn.addAttribute("presetID", Integer.toString(ppPreset));
			String presetClass = "entr";
			if (effectType == 1) {
				presetClass = "emph";
			} else if (effectType == 2) {
				presetClass = "exit";
			} else if (effectType == 3) {
				presetClass = "path";
			} else if (effectType == 4) {
				presetClass = "mediacall";
			}

			cTn.addAttribute("presetClass", presetClass);
			int secondExEff = anim.getCurrentFlag();
			int presetSubtype = DocConvertUtil.mapStyleIndex(ppPreset, secondExEff);
			cTn.addAttribute("presetSubtype", Integer.toString(this.transitionType(presetSubtype, anim)));
			String repeatCount = null;
			int soundRepIdx = anim.getRepeatType();
			switch(soundRepIdx) {
			case -1:
				float soundRepVal = anim.getRepeatCount();
				if (soundRepVal > 0.0F) {
					// A custom repeat factor is written in thousandths, so 2.5 becomes "2500". A
					// zero or negative factor writes no repeatCount.
					repeatCount = Integer.toString((int)(soundRepVal * 1000.0F));
				}
				break;
			case 1:
				repeatCount = "2000";
				break;
			case 2:
				repeatCount = "3000";
				break;
			case 3:
				repeatCount = "4000";
				break;
			case 4:
				repeatCount = "5000";
				break;
			case 5:
				repeatCount = "10000";
				break;
			case 6:
			// Both 6 and 7 repeat without end. Only 6 also adds the onNext end condition further
			// down.
			case 7:
				repeatCount = "indefinite";
			}

			if (repeatCount != null) {
				cTn.addAttribute("repeatCount", repeatCount);
			}

			this.addAccelDecel(cTn, anim);
			if (anim.isAutoReverse()) {
				cTn.addAttribute("autoRev", "1");
			}

			if (this.isAnimatable(anim)) {
				cTn.addAttribute("fill", anim.isReverseOrder() ? "remove" : "hold");
			}

			if (this.isUnbound(anim, shapeId)) {
				// grpId counts how many times this shape was built before, so the first build gets
				// 0, the second 1 and so on. Every unbound call appends the shape id, which keeps
				// the count in step.
				if (this.buildIds.contains(shapeId)) {
					int idCount = this.buildIds.size();
					int count = 0;

					for(int j = 0; j < idCount; ++j) {
						if (shapeId.equals(this.buildIds.elementAt(j))) {
							++count;
						}
					}

					cTn.addAttribute("grpId", Integer.toString(count));
				} else {
					cTn.addAttribute("grpId", "0");
				}

				this.buildIds.add(shapeId);
				// The last animation seen for each shape replaces any earlier one in groupShapes.
				this.groupShapes.put(shapeId, anim);
			}

			int upDownExp = anim.getDirection();
			String seqDistance = upDownExp == 1 ? "withEffect" : (upDownExp == 2 ? "afterEffect" : "clickEffect");
			cTn.addAttribute("nodeType", seqDistance);
			Element stCondLst = cTn.addElement(new QName("stCondLst", this.presentationNs));
			Element stCond = stCondLst.addElement(new QName("cond", this.presentationNs));
			// The start delay is the start time in seconds written as milliseconds, for example
			// 0.5 gives "500".
			stCond.addAttribute("delay", Integer.toString((int)(anim.getStartTime() * 1000.0F)));
			if (soundRepIdx == 6 || anim.getSpeed() == 5.0F) {
				Element endCondLst = cTn.addElement(new QName("endCondLst", this.presentationNs));
				Element endCond = endCondLst.addElement(new QName("cond", this.presentationNs));
				endCond.addAttribute("evt", "onNext");
				endCond.addAttribute("delay", "0");
				Element tgtEl = endCond.addElement(new QName("tgtEl", this.presentationNs));
				tgtEl.addElement(new QName("sldTgt", this.presentationNs));
			}

			int iterCount = anim.getWordMode();
			if (iterCount == 1 || iterCount == 2) {
				Element iterNode = cTn.addElement(new QName("iterate", this.presentationNs));
				String iterType;
				if (iterCount == 1) {
					iterType = "wd";
					iterNode.addAttribute("type", iterType);
				} else if (iterCount == 2) {
					iterType = "lt";
					iterNode.addAttribute("type", iterType);
				}

				// Emphasis presets 28 and 30 give the iterate step as an absolute time (tmAbs).
				// All other effects give it as a percentage (tmPct). In both cases the step scale
				// is multiplied by 1000.
				if (effectType == 1 && (presetId == 28 || presetId == 30)) {
					Element tmAbs = iterNode.addElement(new QName("tmAbs", this.presentationNs));
					iterType = Integer.toString((int)(anim.getWordDelayPercent() * 1000.0F));
					tmAbs.addAttribute("val", iterType);
				} else {
					Element tmPct = iterNode.addElement(new QName("tmPct", this.presentationNs));
					iterType = Integer.toString((int)(anim.getWordDelayPercent() * 1000.0F));
					tmPct.addAttribute("val", iterType);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void addParallelGroup(Element list, TextAnimation anim, String shapeId, boolean isNested, ShapeGroup group, Vector<TextAnimation> animations, int total, int idx) {
		try {
			Element parNode = list.addElement(new QName("par", this.presentationNs));
			Element parTn = parNode.addElement(new QName("cTn", this.presentationNs));
			parTn.addAttribute("id", Integer.toString(this.idCounter++));
			parTn.addAttribute("fill", "hold");
			if (anim.getEffectType() != 0 || anim.getAnimType() < 12) {
				if (anim.getEffectType() == 1 && anim.getAnimType() != 28 || anim.getEffectType() == 2) {
					parTn.addAttribute("nodeType", "withGroup");
				}
			} else {
				parTn.addAttribute("nodeType", "withGroup");
			}

			Element stCondLst = parTn.addElement(new QName("stCondLst", this.presentationNs));
			Element stCond = stCondLst.addElement(new QName("cond", this.presentationNs));
			// Only a top-level "afterEffect" (direction 2) after the first item is delayed. It
			// adds the duration saved by the previous group to the running total, so three
			// after-effects of 1000 ms each start at 1000, 2000 and so on.
			if (!isNested && idx != 0 && anim.getDirection() == 2) {
				this.accumulatedDelay += this.animState;
				stCond.addAttribute("delay", Integer.toString(this.accumulatedDelay));
				float scaled = FileUtil2.computeScaledValue(anim);
				// A negative scaled value falls back to the end time before it is turned
				// into milliseconds.
				if (scaled < 0.0F) {
					scaled = anim.getEndTime();
				}

				int duration = (int)(scaled * 1000.0F);
				// A zero or negative duration keeps the previous animState, so the next delay
				// still grows by the last positive length.
				if (duration > 0) {
					this.animState = duration;
				}
			} else {
				stCond.addAttribute("delay", "0");
			}

			Element childTnLst = parTn.addElement(new QName("childTnLst", this.presentationNs));
			this.addParNode(childTnLst, anim, shapeId);
			if (!isNested) {
				// Following animations started together with this one join the same group
				for (int k = idx + 1; k < total; ++k) {
					// Each later animation k is looked up through the object table by the group's
					// position k, so animations and the group's positions must run in the same
					// order and hold at least total entries.
					EditableObject childShape = (ShapeObject) this.document.getContainer().getObject(49, group.positionAt(k));
					String childId = context.idTable.resolveId(childShape.getAttrValue()); // choice: the spid of the written shape, as the twins :140/:242/:268 resolve it
					if (StyleParser.hasText(childId)) {
						anim = animations.get(k);
						// The loop stops at the first named shape whose direction is not 1
						// ("withEffect"); shapes whose name has no text are skipped without ending
						// the run.
						if (anim.getDirection() != 1) {
							break;
						}

						this.addParNode(childTnLst, anim, childId);
						float scaledx = FileUtil2.computeScaledValue(anim);
						if (scaledx < 0.0F) {
							scaledx = anim.getEndTime();
						}

						int durationx = (int)(scaledx * 1000.0F);
						// The saved duration becomes the longest one in the group, so the next
						// "afterEffect" group waits for the slowest member. For example, members
						// of 500 and 1200 ms leave animState at 1200.
						if (durationx > this.animState) {
							this.animState = durationx;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void addTimeValue(Element children, String time, String anim) {
		Element tavLst = children.addElement(new QName("tav", this.presentationNs));
		tavLst.addAttribute("tm", time);
		Element fltVal = tavLst.addElement(new QName("val", this.presentationNs)).addElement(new QName("fltVal", this.presentationNs));
		fltVal.addAttribute("val", anim);
	}

	/**
	 * Gives the preset duration in ms for the speed step 0 to 4, slowest first. Each preset group
	 * shrinks as the speed grows, for example presets 37 and 43 go 2500, 1500, 1000, 500, 250.
	 * Anything unmatched gets 1230.
	 */
	private String getEffectDuration(TextAnimation anim) {
		int presetId = anim.getAnimType();
		float speedValue = anim.getSpeed();
		if (speedValue == 0.0F) {
			if (presetId == 36) {
				return "3075";
			}

			if (presetId == 37 || presetId == 43) {
				return "2500";
			}

			if (presetId == 38 || presetId == 39) {
				return "1000";
			}
		} else if (speedValue == 1.0F) {
			if (presetId == 36) {
				return "1845";
			}

			if (presetId == 37 || presetId == 43) {
				return "1500";
			}

			if (presetId == 38 || presetId == 39) {
				return "600";
			}
		} else if (speedValue == 2.0F) {
			if (presetId == 36) {
				return "1230";
			}

			if (presetId == 37 || presetId == 43) {
				return "1000";
			}

			if (presetId == 38 || presetId == 39) {
				return "400";
			}
		} else if (speedValue == 3.0F) {
			if (presetId == 36) {
				return "615";
			}

			if (presetId == 37 || presetId == 43) {
				return "500";
			}

			if (presetId == 38 || presetId == 39) {
				return "200";
			}
		} else if (speedValue == 4.0F) {
			if (presetId == 36) {
				return "308";
			}

			if (presetId == 37 || presetId == 43) {
				return "250";
			}

			if (presetId == 38 || presetId == 39) {
				return "100";
			}
		}

		return "1230";
	}

	/**
	 * Gives the delay for a speed index 1 to 5 at speed step 0 to 4. In sequential mode indices 3
	 * to 5 share the index-2 value. Otherwise index n gives (n-1) times the base, so at step 0
	 * index 4 is "3000". An unmatched pair gives an empty string.
	 */
	private String getStepDelay(TextAnimation anim, int speedIndex, boolean isSequential) {
		float startIndexValue = anim.getSpeed();
		if (startIndexValue == 0.0F) {
			if (speedIndex == 1) {
				return isSequential ? "500" : "0";
			}

			if (speedIndex == 2) {
				return "1000";
			}

			if (speedIndex == 3) {
				return isSequential ? "1000" : "2000";
			}

			if (speedIndex == 4) {
				return isSequential ? "1000" : "3000";
			}

			if (speedIndex == 5) {
				return isSequential ? "1000" : "4000";
			}
		} else if (startIndexValue == 1.0F) {
			if (speedIndex == 1) {
				return isSequential ? "300" : "0";
			}

			if (speedIndex == 2) {
				return "600";
			}

			if (speedIndex == 3) {
				return isSequential ? "600" : "1200";
			}

			if (speedIndex == 4) {
				return isSequential ? "600" : "1800";
			}

			if (speedIndex == 5) {
				return isSequential ? "600" : "2400";
			}
		} else if (startIndexValue == 2.0F) {
			if (speedIndex == 1) {
				return isSequential ? "200" : "0";
			}

			if (speedIndex == 2) {
				return "400";
			}

			if (speedIndex == 3) {
				return isSequential ? "400" : "800";
			}

			if (speedIndex == 4) {
				return isSequential ? "400" : "1200";
			}

			if (speedIndex == 5) {
				return isSequential ? "400" : "1600";
			}
		} else if (startIndexValue == 3.0F) {
			if (speedIndex == 1) {
				return isSequential ? "100" : "0";
			}

			if (speedIndex == 2) {
				return "200";
			}

			if (speedIndex == 3) {
				return isSequential ? "200" : "400";
			}

			if (speedIndex == 4) {
				return isSequential ? "200" : "600";
			}

			if (speedIndex == 5) {
				return isSequential ? "200" : "800";
			}
		} else if (startIndexValue == 4.0F) {
			if (speedIndex == 1) {
				return isSequential ? "50" : "0";
			}

			if (speedIndex == 2) {
				return "100";
			}

			if (speedIndex == 3) {
				return isSequential ? "100" : "200";
			}

			if (speedIndex == 4) {
				return isSequential ? "100" : "300";
			}

			if (speedIndex == 5) {
				return isSequential ? "100" : "400";
			}
		}

		return "";
	}

	/**
	 * Gives the rotation for the speed step 0 to 4, with one value for clockwise and one for the
	 * other direction. A step outside 0 to 4 falls back to "450", the clockwise value of step 0.
	 */
	private String getRotationAngle(TextAnimation anim, boolean clockwise) {
		float startIndexValue = anim.getSpeed();
		if (startIndexValue == 0.0F) {
			return clockwise ? "450" : "4550";
		} else if (startIndexValue == 1.0F) {
			return clockwise ? "270" : "2730";
		} else if (startIndexValue == 2.0F) {
			return clockwise ? "180" : "1820";
		} else if (startIndexValue == 3.0F) {
			return clockwise ? "90" : "910";
		} else {
			return startIndexValue == 4.0F ? (clockwise ? "45" : "455") : "450";
		}
	}

    /**
     * Writes the keyframe formulas for effects that are driven by formula animation.
     * @param animateBehavior the element the keyframes are added to
     * @param dxt the effect type
     * @param dyt the effect subtype
     */
    private void writeAnimFormulas(Element animateBehavior, int dxt, int dyt) {
        // Keyframe times are in thousandths of a percent of the effect's duration, so 100000 is
        // its end. Each branch must add them in ascending order. A type or subtype matched by no
        // branch returns without adding anything.
        if (dxt != 20) {
            String finalVal;
            if (dxt == 34) {
                if (dyt == 1) {
                    // This is a symmetric horizontal excursion that peaks at +0.155 at 50000. The
                    // values after the peak mirror the ones before it, and the 100000 key returns
                    // to ppt_x.
                    addTav(animateBehavior, "0", "ppt_x");
                    addTav(animateBehavior, "5000", "ppt_x+0.0242");
                    addTav(animateBehavior, "10000", "ppt_x+0.0479");
                    addTav(animateBehavior, "15000", "ppt_x+0.0704");
                    addTav(animateBehavior, "20000", "ppt_x+0.0911");
                    addTav(animateBehavior, "25000", "ppt_x+0.1096");
                    addTav(animateBehavior, "30000", "ppt_x+0.1254");
                    addTav(animateBehavior, "35000", "ppt_x+0.1381");
                    addTav(animateBehavior, "40000", "ppt_x+0.1474");
                    addTav(animateBehavior, "45000", "ppt_x+0.1531");
                    addTav(animateBehavior, "50000", "ppt_x+0.155");
                    addTav(animateBehavior, "55000", "ppt_x+0.1531");
                    addTav(animateBehavior, "60000", "ppt_x+0.1474");
                    addTav(animateBehavior, "65000", "ppt_x+0.1381");
                    addTav(animateBehavior, "70000", "ppt_x+0.1254");
                    addTav(animateBehavior, "75000", "ppt_x+0.1096");
                    addTav(animateBehavior, "80000", "ppt_x+0.0911");
                    addTav(animateBehavior, "85000", "ppt_x+0.0704");
                    addTav(animateBehavior, "90000", "ppt_x+0.0479");
                    addTav(animateBehavior, "95000", "ppt_x+0.0242");
                    finalVal = "ppt_x";
                } else {
                    if (dyt != 3) {
                        return;
                    }
                    // Unlike subtype 1, this offset keeps growing and is not mirrored. It reaches
                    // +0.31 at 100000, so the shape ends displaced downward in y.
                    addTav(animateBehavior, "0", "ppt_y");
                    addTav(animateBehavior, "5000", "ppt_y+0.0019");
                    addTav(animateBehavior, "10000", "ppt_y+0.0076");
                    addTav(animateBehavior, "15000", "ppt_y+0.0169");
                    addTav(animateBehavior, "20000", "ppt_y+0.0296");
                    addTav(animateBehavior, "25000", "ppt_y+0.0454");
                    addTav(animateBehavior, "30000", "ppt_y+0.0639");
                    addTav(animateBehavior, "35000", "ppt_y+0.0846");
                    addTav(animateBehavior, "40000", "ppt_y+0.1071");
                    addTav(animateBehavior, "45000", "ppt_y+0.1307");
                    addTav(animateBehavior, "50000", "ppt_y+0.155");
                    addTav(animateBehavior, "55000", "ppt_y+0.1792");
                    addTav(animateBehavior, "60000", "ppt_y+0.2029");
                    addTav(animateBehavior, "65000", "ppt_y+0.2253");
                    addTav(animateBehavior, "70000", "ppt_y+0.2461");
                    addTav(animateBehavior, "75000", "ppt_y+0.2646");
                    addTav(animateBehavior, "80000", "ppt_y+0.2804");
                    addTav(animateBehavior, "85000", "ppt_y+0.2931");
                    addTav(animateBehavior, "90000", "ppt_y+0.3024");
                    addTav(animateBehavior, "95000", "ppt_y+0.308");
                    finalVal = "ppt_y+0.31";
                }
                // Subtypes 1 and 3 share this final key. finalVal must be set by whichever branch
                // ran, and subtypes other than 1 and 3 have already returned.
                addTav(animateBehavior, "100000", finalVal);
                return;
            }
            if (dxt == 35) {
                if (dyt == 3) {
                    // Keys are every 5000 up to 20000 and every 10000 after that. The offset rises
                    // to +0.333 and stays there, with no return to ppt_y.
                    addTav(animateBehavior, "0", "ppt_y");
                    addTav(animateBehavior, "5000", "ppt_y+0.026");
                    addTav(animateBehavior, "10000", "ppt_y+0.052");
                    addTav(animateBehavior, "15000", "ppt_y+0.078");
                    addTav(animateBehavior, "20000", "ppt_y+0.103");
                    addTav(animateBehavior, "30000", "ppt_y+0.151");
                    addTav(animateBehavior, "40000", "ppt_y+0.196");
                    addTav(animateBehavior, "50000", "ppt_y+0.236");
                    addTav(animateBehavior, "60000", "ppt_y+0.270");
                    addTav(animateBehavior, "70000", "ppt_y+0.297");
                    addTav(animateBehavior, "80000", "ppt_y+0.317");
                    addTav(animateBehavior, "90000", "ppt_y+0.329");
                    addTav(animateBehavior, "100000", "ppt_y+0.333");
                    return;
                }
                // Subtypes 4, 5 and 6 are upward arcs with keys every 10000, peaking at 50000 at
                // -0.111, -0.037 and -0.0123 respectively. Each branch writes keys up to 80000 and
                // leaves its 90000 value, the mirror of its 10000 value, in lastVal.
                String lastVal;
                if (dyt == 4) {
                    addTav(animateBehavior, "0", "ppt_y");
                    addTav(animateBehavior, "10000", "ppt_y-0.034");
                    addTav(animateBehavior, "20000", "ppt_y-0.065");
                    addTav(animateBehavior, "30000", "ppt_y-0.090");
                    addTav(animateBehavior, "40000", "ppt_y-0.106");
                    addTav(animateBehavior, "50000", "ppt_y-0.111");
                    addTav(animateBehavior, "60000", "ppt_y-0.106");
                    addTav(animateBehavior, "70000", "ppt_y-0.090");
                    addTav(animateBehavior, "80000", "ppt_y-0.065");
                    lastVal = "ppt_y-0.034";
                } else if (dyt == 5) {
                    addTav(animateBehavior, "0", "ppt_y");
                    addTav(animateBehavior, "10000", "ppt_y-0.011");
                    addTav(animateBehavior, "20000", "ppt_y-0.022");
                    addTav(animateBehavior, "30000", "ppt_y-0.030");
                    addTav(animateBehavior, "40000", "ppt_y-0.035");
                    addTav(animateBehavior, "50000", "ppt_y-0.037");
                    addTav(animateBehavior, "60000", "ppt_y-0.035");
                    addTav(animateBehavior, "70000", "ppt_y-0.030");
                    addTav(animateBehavior, "80000", "ppt_y-0.022");
                    lastVal = "ppt_y-0.011";
                } else {
                    if (dyt != 6) {
                        return;
                    }
                    addTav(animateBehavior, "0", "ppt_y");
                    addTav(animateBehavior, "10000", "ppt_y-0.004");
                    addTav(animateBehavior, "20000", "ppt_y-0.007");
                    addTav(animateBehavior, "30000", "ppt_y-0.010");
                    addTav(animateBehavior, "40000", "ppt_y-0.012");
                    addTav(animateBehavior, "50000", "ppt_y-0.0123");
                    addTav(animateBehavior, "60000", "ppt_y-0.012");
                    addTav(animateBehavior, "70000", "ppt_y-0.010");
                    addTav(animateBehavior, "80000", "ppt_y-0.007");
                    lastVal = "ppt_y-0.004";
                }
                // This tail is shared by subtypes 4, 5 and 6: it writes the mirrored 90000 key and
                // then returns the shape to exactly ppt_y.
                addTav(animateBehavior, "90000", lastVal);
                addTav(animateBehavior, "100000", "ppt_y");
                return;
            }
            if (dxt == 44) {
                if (dyt == 3) {
                    // At step n (time n*5000), the offset is n/20 times a term that mixes ppt_x
                    // and (1-ppt_y) through cos and sin of n*18°. For example, at n=1 the scale is
                    // 0.05 and the weights are cos 18° = 0.9511 and sin 18° = 0.3090. Twenty steps
                    // make a full 360° turn while the scale grows linearly to 1.
                    addTav(animateBehavior, "0", "ppt_x");
                    addTav(animateBehavior, "5000", "ppt_x+-0.0500*(ppt_x*0.9511+(1-ppt_y)*0.3090)");
                    addTav(animateBehavior, "10000", "ppt_x+-0.1000*(ppt_x*0.8090+(1-ppt_y)*0.5878)");
                    addTav(animateBehavior, "15000", "ppt_x+-0.1500*(ppt_x*0.5878+(1-ppt_y)*0.8090)");
                    addTav(animateBehavior, "20000", "ppt_x+-0.2000*(ppt_x*0.3090+(1-ppt_y)*0.9511)");
                    addTav(animateBehavior, "25000", "ppt_x+-0.2500*(ppt_x*-0.0000+(1-ppt_y)*1.0000)");
                    addTav(animateBehavior, "30000", "ppt_x+-0.3000*(ppt_x*-0.3090+(1-ppt_y)*0.9511)");
                    addTav(animateBehavior, "35000", "ppt_x+-0.3500*(ppt_x*-0.5878+(1-ppt_y)*0.8090)");
                    addTav(animateBehavior, "40000", "ppt_x+-0.4000*(ppt_x*-0.8090+(1-ppt_y)*0.5878)");
                    addTav(animateBehavior, "45000", "ppt_x+-0.4500*(ppt_x*-0.9511+(1-ppt_y)*0.3090)");
                    addTav(animateBehavior, "50000", "ppt_x+-0.5000*(ppt_x*-1.0000+(1-ppt_y)*-0.0000)");
                    addTav(animateBehavior, "55000", "ppt_x+-0.5500*(ppt_x*-0.9511+(1-ppt_y)*-0.3090)");
                    addTav(animateBehavior, "60000", "ppt_x+-0.6000*(ppt_x*-0.8090+(1-ppt_y)*-0.5878)");
                    addTav(animateBehavior, "65000", "ppt_x+-0.6500*(ppt_x*-0.5878+(1-ppt_y)*-0.8090)");
                    addTav(animateBehavior, "70000", "ppt_x+-0.7000*(ppt_x*-0.3090+(1-ppt_y)*-0.9511)");
                    addTav(animateBehavior, "75000", "ppt_x+-0.7500*(ppt_x*0.0000+(1-ppt_y)*-1.0000)");
                    addTav(animateBehavior, "80000", "ppt_x+-0.8000*(ppt_x*0.3090+(1-ppt_y)*-0.9511)");
                    addTav(animateBehavior, "85000", "ppt_x+-0.8500*(ppt_x*0.5878+(1-ppt_y)*-0.8090)");
                    addTav(animateBehavior, "90000", "ppt_x+-0.9000*(ppt_x*0.8090+(1-ppt_y)*-0.5878)");
                    addTav(animateBehavior, "95000", "ppt_x+-0.9500*(ppt_x*0.9511+(1-ppt_y)*-0.3090)");
                    // This evaluates to ppt_x - ppt_x, which is 0, so the x value ends at 0 rather
                    // than back at ppt_x.
                    finalVal = "ppt_x+-1.0000*(ppt_x*1.0000+(1-ppt_y)*0.0000)";
                } else {
                    if (dyt != 4) {
                        return;
                    }
                    // This branch uses the same angle steps as subtype 3, but the sin and cos
                    // weights are swapped and the terms are subtracted. It is the y counterpart of
                    // the rotating offset.
                    addTav(animateBehavior, "0", "ppt_y");
                    addTav(animateBehavior, "5000", "ppt_y+-0.0500*(ppt_x*0.3090-(1-ppt_y)*0.9511)");
                    addTav(animateBehavior, "10000", "ppt_y+-0.1000*(ppt_x*0.5878-(1-ppt_y)*0.8090)");
                    addTav(animateBehavior, "15000", "ppt_y+-0.1500*(ppt_x*0.8090-(1-ppt_y)*0.5878)");
                    addTav(animateBehavior, "20000", "ppt_y+-0.2000*(ppt_x*0.9511-(1-ppt_y)*0.3090)");
                    addTav(animateBehavior, "25000", "ppt_y+-0.2500*(ppt_x*1.0000-(1-ppt_y)*-0.0000)");
                    addTav(animateBehavior, "30000", "ppt_y+-0.3000*(ppt_x*0.9511-(1-ppt_y)*-0.3090)");
                    addTav(animateBehavior, "35000", "ppt_y+-0.3500*(ppt_x*0.8090-(1-ppt_y)*-0.5878)");
                    addTav(animateBehavior, "40000", "ppt_y+-0.4000*(ppt_x*0.5878-(1-ppt_y)*-0.8090)");
                    addTav(animateBehavior, "45000", "ppt_y+-0.4500*(ppt_x*0.3090-(1-ppt_y)*-0.9511)");
                    addTav(animateBehavior, "50000", "ppt_y+-0.5000*(ppt_x*-0.0000-(1-ppt_y)*-1.0000)");
                    addTav(animateBehavior, "55000", "ppt_y+-0.5500*(ppt_x*-0.3090-(1-ppt_y)*-0.9511)");
                    addTav(animateBehavior, "60000", "ppt_y+-0.6000*(ppt_x*-0.5878-(1-ppt_y)*-0.8090)");
                    addTav(animateBehavior, "65000", "ppt_y+-0.6500*(ppt_x*-0.8090-(1-ppt_y)*-0.5878)");
                    addTav(animateBehavior, "70000", "ppt_y+-0.7000*(ppt_x*-0.9511-(1-ppt_y)*-0.3090)");
                    addTav(animateBehavior, "75000", "ppt_y+-0.7500*(ppt_x*-1.0000-(1-ppt_y)*0.0000)");
                    addTav(animateBehavior, "80000", "ppt_y+-0.8000*(ppt_x*-0.9511-(1-ppt_y)*0.3090)");
                    addTav(animateBehavior, "85000", "ppt_y+-0.8500*(ppt_x*-0.8090-(1-ppt_y)*0.5878)");
                    addTav(animateBehavior, "90000", "ppt_y+-0.9000*(ppt_x*-0.5878-(1-ppt_y)*0.8090)");
                    addTav(animateBehavior, "95000", "ppt_y+-0.9500*(ppt_x*-0.3090-(1-ppt_y)*0.9511)");
                    // This evaluates to ppt_y + (1 - ppt_y), which is 1, so the y value ends at 1.
                    finalVal = "ppt_y+-1.0000*(ppt_x*0.0000-(1-ppt_y)*1.0000)";
                }
                addTav(animateBehavior, "100000", finalVal);
                return;
            }
            if (dxt != 49) {
                return;
            }
            if (dyt == 0) {
                // This is a cosine of the width with an 80000 period. The factors are cos 22.5°,
                // 45° and 67.5° (0.92, 0.71 and 0.38), and a 5000 step is 22.5°. For example,
                // 40000 is 180°, which gives -ppt_w, and 80000 is 360°, which gives ppt_w again.
                addTav(animateBehavior, "0", "ppt_w");
                addTav(animateBehavior, "5000", "0.92*ppt_w");
                addTav(animateBehavior, "10000", "0.71*ppt_w");
                addTav(animateBehavior, "15000", "0.38*ppt_w");
                // The keys whose value is a plain 0 go through addTimeValue rather than addTav.
                // The 20000 and 60000 zero crossings keep that split.
                addTimeValue(animateBehavior, "20000", "0");
                addTav(animateBehavior, "25000", "-0.38*ppt_w");
                addTav(animateBehavior, "30000", "-0.71*ppt_w");
                addTav(animateBehavior, "35000", "-0.92*ppt_w");
                addTav(animateBehavior, "40000", "-ppt_w");
                addTav(animateBehavior, "45000", "-0.92*ppt_w");
                addTav(animateBehavior, "50000", "-0.71*ppt_w");
                addTav(animateBehavior, "55000", "-0.38*ppt_w");
                addTimeValue(animateBehavior, "60000", "0");
                addTav(animateBehavior, "65000", "0.38*ppt_w");
                addTav(animateBehavior, "70000", "0.71*ppt_w");
                addTav(animateBehavior, "75000", "0.92*ppt_w");
                addTav(animateBehavior, "80000", "ppt_w");
                addTav(animateBehavior, "85000", "0.92*ppt_w");
                addTav(animateBehavior, "90000", "0.71*ppt_w");
                addTav(animateBehavior, "95000", "0.38*ppt_w");
            } else {
                if (dyt != 1) {
                    return;
                }
                // This is the same cosine table as subtype 0, driven by ppt_h instead of ppt_w.
                // Keep the two tables in step.
                addTav(animateBehavior, "0", "ppt_h");
                addTav(animateBehavior, "5000", "0.92*ppt_h");
                addTav(animateBehavior, "10000", "0.71*ppt_h");
                addTav(animateBehavior, "15000", "0.38*ppt_h");
                addTimeValue(animateBehavior, "20000", "0");
                addTav(animateBehavior, "25000", "-0.38*ppt_h");
                addTav(animateBehavior, "30000", "-0.71*ppt_h");
                addTav(animateBehavior, "35000", "-0.92*ppt_h");
                addTav(animateBehavior, "40000", "-ppt_h");
                addTav(animateBehavior, "45000", "-0.92*ppt_h");
                addTav(animateBehavior, "50000", "-0.71*ppt_h");
                addTav(animateBehavior, "55000", "-0.38*ppt_h");
                addTimeValue(animateBehavior, "60000", "0");
                addTav(animateBehavior, "65000", "0.38*ppt_h");
                addTav(animateBehavior, "70000", "0.71*ppt_h");
                addTav(animateBehavior, "75000", "0.92*ppt_h");
                addTav(animateBehavior, "80000", "ppt_h");
                addTav(animateBehavior, "85000", "0.92*ppt_h");
                addTav(animateBehavior, "90000", "0.71*ppt_h");
                addTav(animateBehavior, "95000", "0.38*ppt_h");
            }
        } else {
            // Type 20 writes the same width cosine as type 49 subtype 0. A change to one table
            // should be copied to the other.
            addTav(animateBehavior, "0", "ppt_w");
            addTav(animateBehavior, "5000", "0.92*ppt_w");
            addTav(animateBehavior, "10000", "0.71*ppt_w");
            addTav(animateBehavior, "15000", "0.38*ppt_w");
            addTimeValue(animateBehavior, "20000", "0");
            addTav(animateBehavior, "25000", "-0.38*ppt_w");
            addTav(animateBehavior, "30000", "-0.71*ppt_w");
            addTav(animateBehavior, "35000", "-0.92*ppt_w");
            addTav(animateBehavior, "40000", "-ppt_w");
            addTav(animateBehavior, "45000", "-0.92*ppt_w");
            addTav(animateBehavior, "50000", "-0.71*ppt_w");
            addTav(animateBehavior, "55000", "-0.38*ppt_w");
            addTimeValue(animateBehavior, "60000", "0");
            addTav(animateBehavior, "65000", "0.38*ppt_w");
            addTav(animateBehavior, "70000", "0.71*ppt_w");
            addTav(animateBehavior, "75000", "0.92*ppt_w");
            addTav(animateBehavior, "80000", "ppt_w");
            addTav(animateBehavior, "85000", "0.92*ppt_w");
            addTav(animateBehavior, "90000", "0.71*ppt_w");
            addTav(animateBehavior, "95000", "0.38*ppt_w");
        }
        // Only the type 20 branch and the type 49 subtype 0 and 1 branches reach this line. Every
        // other branch writes its own 100000 key and returns, or returns having written nothing.
        // Here the 95000 value of 0.38 falls to 0 at the end.
        addTimeValue(animateBehavior, "100000", "0");
    }

    /**
     * Adds a "val" element under the given node and fills it with the value
     * that the effect group, its sub-type and the value index call for.
     */
    private void writeGuide(Element node, int groupId, int transition, int guideIndex) {
        // Every branch appends exactly one "val" child to node before checking guideIndex or
        // transition. An index or transition that no branch handles still leaves that "val" in
        // place, empty or holding an empty "strVal", rather than adding nothing.
        try {
            Element e;
            switch (groupId) {
                case 3:
                case 5: {
                    // Groups 3 and 5 always get a "strVal" child, even when the range checks below
                    // return early. A transition outside 0..7 therefore leaves "strVal" without a
                    // "val" attribute.
                    e = node.addElement(new QName("val", presentationNs));
                    e = e.addElement(new QName("strVal", presentationNs));
                    // Transition -1 is tested before guideIndex, so it writes an empty value
                    // whatever the index is.
                    if (transition == -1) {
                        e.addAttribute("val", "");
                    } else if (guideIndex == 1) {
                        if (transition < 0 || transition > 7) {
                            return;
                        }

                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 2) {
                        if (transition < 0 || transition > 7) {
                            return;
                        }

                        e.addAttribute("val", "#ppt_y");
                    }
                    // For transitions 0..7, a guideIndex other than 1 or 2 also ends here with an
                    // attribute-less "strVal".
                    return;
                }
                case 11: {
                    e = node.addElement(new QName("val", presentationNs));
                    e = e.addElement(new QName("strVal", presentationNs));
                    // In group 11 only transition picks the value and guideIndex is ignored.
                    // Transitions 0 and 3 both give the y guide, 1 and 2 give the x guide, and
                    // anything else leaves the "strVal" empty.
                    if (transition == 0) {
                        e.addAttribute("val", "#ppt_y");
                    } else if (transition == 1 || transition == 2) {
                        e.addAttribute("val", "#ppt_x");
                    } else if (transition == 3) {
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                }
                case 44: {
                    e = node.addElement(new QName("val", presentationNs));
                    // Indices 1 and 2 carry the shape's width and height as formula strings.
                    // Indices 3 and 4 are plain numbers, so they go in "fltVal" instead of
                    // "strVal".
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else if (guideIndex == 3 || guideIndex == 4) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "1");
                    } else {
                        return;
                    }
                    return;
                }
                case 20: {
                    e = node.addElement(new QName("val", presentationNs));
                    // Here the order is the reverse of group 44: index 1 is the number 1 and index
                    // 2 is the height formula.
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "1");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else {
                        return;
                    }
                    return;
                }
                case 21:
                case 22:
                case 31: {
                    // Groups 21, 22 and 31 share one mapping. Changing it here changes all three.
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else {
                        return;
                    }
                    return;
                }
                case 23:
                case 24: {
                    // Groups 23 and 24 share the width and height pair of groups 21, 22 and 31,
                    // and add a third index that holds the number 0.
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "0");
                    } else {
                        return;
                    }
                    return;
                }
                case 25:
                case 26:
                case 30:
                case 33: {
                    // Groups 25, 26, 30 and 33 map index 1 to x and index 2 to y, and nothing
                    // else.
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                }
                case 27: {
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        // For transitions 1 to 4, indices 1 and 2 write position (x, y). For any
                        // other transition, including negatives, they write size (w, h). Indices 3
                        // and 4 always write size.
                        if (transition != 1 && transition != 2 && transition != 3 && transition != 4) {
                            e.addAttribute("val", "#ppt_w");
                        } else {
                            e.addAttribute("val", "#ppt_x");
                        }
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        if (transition != 1 && transition != 2 && transition != 3 && transition != 4) {
                            e.addAttribute("val", "#ppt_h");
                        } else {
                            e.addAttribute("val", "#ppt_y");
                        }
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else if (guideIndex == 4) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else {
                        return;
                    }
                    return;
                }
                case 28: {
                    // Index 2 sits slightly above the final position and index 3 returns to it.
                    // The offset is in the same slide-relative units as "#ppt_y", so -.03 is 3
                    // percent of the slide height.
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y-.03");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                }
                case 29:
                case 40:
                case 50: {
                    // Groups 29, 40 and 50 list size first (w, h) and then position (x, y).
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 4) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                }
                case 34: {
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        // The y offset of 0.31 is again slide-relative, so the value is the
                        // shape's y plus 31 percent of the slide height.
                        e.addAttribute("val", "#ppt_y+0.31");
                    } else {
                        return;
                    }
                    return;
                }
                case 35: {
                    e = node.addElement(new QName("val", presentationNs));
                    // Any guideIndex other than 1 falls into the "fltVal" branch here, including 0
                    // and negatives. So unlike most groups, this one never leaves "val" empty.
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "1");
                    }
                    return;
                }
                case 32:
                    // Group 32 ignores both transition and guideIndex. The colour element is in
                    // the drawing namespace and is nested inside the presentation-namespace
                    // "clrVal", so both namespace fields must be set.
                    e = node.addElement(new QName("val", presentationNs));
                    e = e.addElement(new QName("clrVal", presentationNs));
                    e = e.addElement(new QName("srgbClr", drawingNs));
                    e.addAttribute("val", "000000");
                    return;
                case 41:
                    e = node.addElement(new QName("val", presentationNs));
                    // Group 41 puts height before width (index 3 is h, index 4 is w), which is the
                    // reverse of groups 29, 40 and 50.
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else if (guideIndex == 4) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else {
                        return;
                    }
                    return;
                case 42:
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "0");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        // Index 2 lifts y by 0.354 of the width minus 0.172 of the height. For
                        // example, with w = 0.2 and h = 0.1 the value is y - (0.0708 - 0.0172) = y
                        // - 0.0536.
                        e.addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        // Index 3 uses the same lift as index 2 and goes up a further half of the
                        // height. With w = 0.2 and h = 0.1 that is y - 0.0536 - 0.05 = y - 0.1036.
                        e.addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)-#ppt_h/2");
                    } else if (guideIndex == 4) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                case 46:
                    e = node.addElement(new QName("val", presentationNs));
                    // Groups 46 and 47 both start at index 1 with the number 0. After that, 46
                    // writes position (x, y) and 47 writes size, with height before width.
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "0");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                case 47:
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "0");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else {
                        return;
                    }
                    return;
                case 48:
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        // Group 48 writes size first, height then width, and then position at
                        // indices 3 and 4.
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 4) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                case 49:
                    // Group 49 branches on transition first. Transition 0 scales the height (index
                    // 1 is the number 1, index 2 is h), while transition 1 scales the width (index
                    // 1 is w, index 2 is the number 1). Any other transition or index leaves "val"
                    // empty.
                    e = node.addElement(new QName("val", presentationNs));
                    if (transition == 0) {
                        if (guideIndex == 1) {
                            e = e.addElement(new QName("fltVal", presentationNs));
                            e.addAttribute("val", "1");
                        } else if (guideIndex == 2) {
                            e = e.addElement(new QName("strVal", presentationNs));
                            e.addAttribute("val", "#ppt_h");
                        }
                    } else if (transition == 1) {
                        if (guideIndex == 1) {
                            e = e.addElement(new QName("strVal", presentationNs));
                            e.addAttribute("val", "#ppt_w");
                        } else if (guideIndex == 2) {
                            e = e.addElement(new QName("fltVal", presentationNs));
                            e.addAttribute("val", "1");
                        }
                    }
                    return;
                case 51:
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        // "-1" moves y up by one full slide height.
                        e.addAttribute("val", "#ppt_y-1");
                    } else {
                        return;
                    }
                    return;
                case 37:
                    // Group 37 is the only one with seven indices. Index 1 is 0, index 2 is 5
                    // percent of the width, indices 3 and 4 are size, and indices 5 to 7 are
                    // position, with index 6 starting 10 percent of the slide height below the
                    // final y.
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "0");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w*.05");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_w");
                    } else if (guideIndex == 4) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_h");
                    } else if (guideIndex == 5) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 6) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y+.1");
                    } else if (guideIndex == 7) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                case 38:
                    // Group 38 starts at index 2 offset left by 0.05 and at index 3 offset down by
                    // 0.1, then indices 4 and 5 give the final x and y.
                    e = node.addElement(new QName("val", presentationNs));
                    if (guideIndex == 1) {
                        e = e.addElement(new QName("fltVal", presentationNs));
                        e.addAttribute("val", "0");
                    } else if (guideIndex == 2) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x-0.05");
                    } else if (guideIndex == 3) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y+0.1");
                    } else if (guideIndex == 4) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_x");
                    } else if (guideIndex == 5) {
                        e = e.addElement(new QName("strVal", presentationNs));
                        e.addAttribute("val", "#ppt_y");
                    } else {
                        return;
                    }
                    return;
                default:
                    // Groups with no case still get an empty "val", so callers always receive one
                    // child per call.
                    node.addElement(new QName("val", presentationNs));
                    break;
            }
        } catch (Exception exception) {
            // Any exception while building the elements is only printed, and the method returns
            // normally. The node may then hold a partly built "val".
            exception.printStackTrace();
        }
    }

    /**
     * Adds the timing attributes of one effect node, chosen by type and ctrl; a pair with no
     * matching branch adds nothing, and any exception is printed and swallowed, so the node may be
     * left partly written.
     */
    private void writeTiming(Element parent, int type, TextAnimation anim, int ctrl) {
        try {
            switch(type) {
                case 30:
                    if (ctrl == 1) {
                        parent.addAttribute("dur", getDuration(anim));
                    } else if (ctrl == 2) {
                        parent.addAttribute("dur", getDelayValue(anim, false));
                        parent.addAttribute("decel", "100000");
                    } else if (ctrl == 3) {
                        parent.addAttribute("dur", getDelayValue(anim, true));
                        parent.addAttribute("accel", "100000");
                    }
                    break;
                case 34:
                    if (ctrl == 1 || ctrl == 3) {
                        // For type 34, ctrl 1 and 3 use the first repeat duration and ctrl 2 and 4
                        // the second, matching writeStartCondition, where 2 and 4 start after
                        // getRepeatDuration(anim, false).
                        parent.addAttribute("dur", getRepeatDuration(anim, false));
                        parent.addAttribute("decel", "50000");
                    } else if (ctrl == 2 || ctrl == 4) {
                        parent.addAttribute("dur", getRepeatDuration(anim, true));
                    }
                    break;
                case 35:
                    // The duration is set for every ctrl, but only 1, 3 and 4 to 6 add a tmFilter;
                    // ctrl 7 adds accel 50000, and 2 and 8 add nothing else.
                    parent.addAttribute("dur", getDurationValue(anim, ctrl, true));
                    if (ctrl == 1) {
                        // Each tmFilter is a list of "time,progress" pairs from 0,0 to 1,1; the
                        // pairs in between bend the progress curve.
                        parent.addAttribute("tmFilter", "0,0; 0.14,0.31; 0.43,0.73; 0.71,0.91; 1.0,1.0");
                    } else if (ctrl == 3) {
                        parent.addAttribute("tmFilter", "0.0,0.0;0.25,0.07;0.50,0.2;0.75,0.467;1.0,1.0");
                    } else if (ctrl != 4 && ctrl != 5 && ctrl != 6) {
                        if (ctrl == 7) {
                            parent.addAttribute("accel", "50000");
                        }
                    } else {
                        // Ctrl 4, 5 and 6 share this nine-point filter, which passes through
                        // 0.5,0.5 at the midpoint.
                        parent.addAttribute("tmFilter", "0, 0; 0.125,0.2665; 0.25,0.4; 0.375,0.465; 0.5,0.5;  0.625,0.535; 0.75,0.6; 0.875,0.7335; 1,1");
                    }
                    break;
                case 36:
                    if (ctrl == 1 || ctrl == 3) {
                        String durVal = getScaleValue(anim, false);
                        parent.addAttribute("dur", durVal);
                        parent.addAttribute("decel", "100000");
                    } else if (ctrl == 2 || ctrl == 4) {
                        String durVal = getScaleValue(anim, true);
                        parent.addAttribute("dur", durVal);
                    }
                    break;
                case 37:
                    // Only ctrl 4 takes the plain duration; every other ctrl takes the effect
                    // duration, with decel for 2 and 6 and accel otherwise.
                    if (ctrl == 4) {
                        parent.addAttribute("dur", getDuration(anim));
                    } else {
                        parent.addAttribute("dur", getEffectDuration(anim));
                        if (ctrl == 2 || ctrl == 6) {
                            parent.addAttribute("decel", "50000");
                        } else {
                            parent.addAttribute("accel", "50000");
                        }
                    }
                    break;
                case 38:
                    // Ctrl 1, 4 and 5 return here with accel 100000; writeStartCondition delays
                    // exactly these ctrls by getEndValue(anim, false).
                    if (ctrl == 1 || ctrl == 4 || ctrl == 5) {
                        parent.addAttribute("dur", getEndValue(anim, true));
                        parent.addAttribute("accel", "100000");
                        return;
                    }

                    // Every other ctrl of type 38 takes the shorter end value with full
                    // deceleration.
                    parent.addAttribute("dur", getEndValue(anim, false));
                    parent.addAttribute("decel", "100000");
                    break;
                case 39:
                    if (ctrl == 1) {
                        parent.addAttribute("dur", getDuration(anim));
                        return;
                    }

                    // Ctrl values other than 1 and 2 leave type 39 without a dur attribute.
                    if (ctrl == 2) {
                        parent.addAttribute("dur", getEndValue(anim, false));
                        parent.addAttribute("accel", "50000");
                        return;
                    }
                    break;
                case 43:
                    if (ctrl == 1) {
                        parent.addAttribute("dur", getEffectDuration(anim));

                    } else if (ctrl == 2) {
                        parent.addAttribute("dur", getEffectDuration(anim));
                        parent.addAttribute("decel", "50000");

                    } else {
                        // This break skips autoRev, so only ctrl 1 and 2 of type 43 reverse
                        // automatically.
                        parent.addAttribute("dur", getDuration(anim));
                        break;
                    }

                    parent.addAttribute("autoRev", "1");
                    break;
                default:
                    parent.addAttribute("dur", getDuration(anim));
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds an animMotion node for shapes that move along a path; the path and easing depend on
     * both the effect class and the type.
     */
    private void writeMotionPath(Element parent, int type, TextAnimation anim, String id) {
        try {
            Element ele = parent.addElement(new QName("animMotion", this.presentationNs));
            ele.addAttribute("origin", "layout");
            String pathPoints;
            // Only three class and type pairs get a path; any other pair still gets the motion
            // node and its behavior, but with no path attribute.
            if (anim.getEffectType() == 0 && type == 45) {
                pathPoints = "M -0.46736 0.92887  C -0.37517 0.88508  -0.02552 0.75279  0.0908 0.66613  C  0.20747 0.57948  0.21649 0.50394  0.23177 0.40825  C 0.24705 0.31256  0.22118 0.15964   0.18264 0.09152  C 0.1441 0.02341  0.03802 0.0  0.0 0.0  ";
                ele.addAttribute("path", pathPoints);
            } else if (anim.getEffectType() == 1 && type == 27) {
                pathPoints = "M 0.0 0.0 L 0.0 -0.07213";
                ele.addAttribute("path", pathPoints);
            } else if (anim.getEffectType() == 2 && type == 48) {
                // This curve runs the class 0, type 45 curve backwards, from the origin out to
                // about -0.467, 0.929.
                pathPoints = "M 0.0000 0.0000 C 0.03802 0.0 0.1441 0.02341 0.1826 0.0915 C 0.22118 0.15964 0.24705 0.31256 0.2318 0.4083 C 0.21649 0.50394 0.20747 0.57948 0.0908 0.6661 C -0.02552 0.75279 -0.37517 0.88508 -0.4674 0.9289";
                ele.addAttribute("path", pathPoints);
            }

            // The path coordinates are read relative to the shape, which is why each path starts
            // at or returns to 0 0.
            ele.addAttribute("pathEditMode", "relative");
            ele.addAttribute("ptsTypes", "");
            Element cBhvr = ele.addElement(new QName("cBhvr", this.presentationNs));
            Element cTn = cBhvr.addElement(new QName("cTn", this.presentationNs));
            // Every cTn takes the next id from the shared counter, so ids stay unique only while
            // all writers in this class draw from idCounter.
            cTn.addAttribute("id", Integer.toString(this.idCounter++));
            cTn.addAttribute("dur", this.getDuration(anim));
            if (anim.getEffectType() == 0 && type == 45) {
                cTn.addAttribute("decel", "50000");
                cTn.addAttribute("fill", "hold");
            } else if (anim.getEffectType() == 1 && type == 27) {
                cTn.addAttribute("accel", "50000");
                cTn.addAttribute("decel", "50000");
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
            } else if (anim.getEffectType() == 2 && type == 48) {
                cTn.addAttribute("accel", "50000");
            }

            this.addDelayCondition(cTn, "0");
            this.writeShapeTarget(cBhvr, anim, id);
            // ppt_x and ppt_y are the position attributes that the motion path drives.
            Element lst = cBhvr.addElement(new QName("attrNameLst", this.presentationNs));
            lst.addElement(new QName("attrName", this.presentationNs)).addText("ppt_x");
            lst.addElement(new QName("attrName", this.presentationNs)).addText("ppt_y");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds an animScale node: the cTn timing, start delay and target first, then the from and to
     * sizes, all chosen by type and ctrl.
     */
    private void writeScale(Element parent, int type, TextAnimation anim, String id, int ctrl) {
        try {
            Element ele = parent.addElement(new QName("animScale", this.presentationNs));
            Element cBhvr = ele.addElement(new QName("cBhvr", this.presentationNs));
            Element cTn = cBhvr.addElement(new QName("cTn", this.presentationNs));
            cTn.addAttribute("id", Integer.toString(this.idCounter++));
            String dur;
            String delay;
            if (type == 35) {
                // For type 35 the same helper, getOffsetValue, gives the duration when its flag is
                // true and the start delay when it is false.
                dur = this.getOffsetValue(anim, ctrl, true);
                cTn.addAttribute("dur", dur);
                if (ctrl == 2 || ctrl == 4 || ctrl == 6 || ctrl == 8) {
                    cTn.addAttribute("decel", "50000");
                }

                dur = this.getOffsetValue(anim, ctrl, false);
                this.addDelayCondition(cTn, dur);
            } else if (type == 36) {
                // Type 36 fills in only ctrl 1 and 2; other ctrls get a cTn with an id but no dur.
                if (ctrl == 1) {
                    cTn.addAttribute("dur", this.getDuration(anim));
                    cTn.addAttribute("decel", "100000");
                } else if (ctrl == 2) {
                    dur = this.getEffectDuration(anim);
                    cTn.addAttribute("dur", dur);
                    cTn.addAttribute("accel", "100000");
                    cTn.addAttribute("fill", "hold");
                    // The second stage starts after getDuration(anim), when the first stage ends.
                    dur = this.getDuration(anim);
                    this.addDelayCondition(cTn, dur);
                }
            } else if (type == 39) {
                dur = this.getEffectDuration(anim);
                cTn.addAttribute("dur", dur);
                cTn.addAttribute("decel", "100000");
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
                dur = this.getDuration(anim);
                this.addDelayCondition(cTn, dur);
            } else if (type == 45) {
                dur = this.getDuration(anim);
                cTn.addAttribute("dur", dur);
                cTn.addAttribute("decel", "50000");
                cTn.addAttribute("fill", "hold");
                delay = "0";
                this.addDelayCondition(cTn, delay);
            }

            this.writeShapeTarget(cBhvr, anim, id);
            Element to;
            // For type 35, x stays at 100000 and y grows with the odd ctrl (1 gives 60000, 7 gives
            // 95000); the even ctrls restore y to 100000.
            if (type == 35) {
                to = ele.addElement(new QName("to", this.presentationNs));
                to.addAttribute("x", "100000");
                if (ctrl == 1) {
                    to.addAttribute("y", "60000");
                } else if (ctrl == 3) {
                    to.addAttribute("y", "80000");
                } else if (ctrl == 5) {
                    to.addAttribute("y", "90000");
                } else if (ctrl == 7) {
                    to.addAttribute("y", "95000");
                } else if (ctrl == 2 || ctrl == 4 || ctrl == 6 || ctrl == 8) {
                    to.addAttribute("y", "100000");
                }
            } else if (type == 36) {
                Element from = ele.addElement(new QName("from", this.presentationNs));
                to = ele.addElement(new QName("to", this.presentationNs));
                // Ctrl 1 grows from 10000 to 200000 by 450000, and ctrl 2 starts at that size and
                // returns to 100000 by 100000.
                if (ctrl == 1) {
                    from.addAttribute("x", "10000");
                    from.addAttribute("y", "10000");
                    to.addAttribute("x", "200000");
                    to.addAttribute("y", "450000");
                } else if (ctrl == 2) {
                    from.addAttribute("x", "200000");
                    from.addAttribute("y", "450000");
                    to.addAttribute("x", "100000");
                    to.addAttribute("y", "100000");
                }
            } else if (type == 39) {
                Element from = ele.addElement(new QName("from", this.presentationNs));
                from.addAttribute("x", "100000");
                from.addAttribute("y", "100000");
                to = ele.addElement(new QName("to", this.presentationNs));
                to.addAttribute("x", "80000");
                to.addAttribute("y", "100000");
            } else if (type == 45) {
                Element from = ele.addElement(new QName("from", this.presentationNs));
                from.addAttribute("x", "250000");
                from.addAttribute("y", "250000");
                to = ele.addElement(new QName("to", this.presentationNs));
                to.addAttribute("x", "100000");
                to.addAttribute("y", "100000");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the animation's child nodes in a childTnLst and sends the work by effect class 0 to 4;
     * any other class leaves the list empty.
     */
    private void writeChildren(Element parent, TextAnimation anim, String id) {
        try {
            Element child = parent.addElement(new QName("childTnLst", this.presentationNs));
            int type = anim.getEffectType();
            if (type == 0) {
                this.writeShapeAnimation(child, anim, id);
            } else if (type == 1) {
                this.addAnimations(child, anim, id);
            } else if (type == 2) {
                this.appendShapeAnims(child, anim, id);
            } else if (type == 3) {
                this.appendMotionAnim(child, anim, id);
            } else if (type == 4) {
                this.writeCommand(child, anim, id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the preset id and the speed to a duration string; speeds 0 to 4 each use a fixed value,
     * shrinking as the speed rises.
     */
    private String computeDuration(TextAnimation shape) {
        int type = shape.getAnimType();
        float subType = shape.getSpeed();
        if (subType == 0.0F) {
            // Presets 14 and 16 always take ten times the value of preset 26, so for example speed
            // 1 gives 1500 against 150.
            if (type == 14 || type == 16) {
                return "2500";
            }

            if (type == 26) {
                return "250";
            }
        } else if (subType == 1.0F) {
            if (type == 14 || type == 16) {
                return "1500";
            }

            if (type == 26) {
                return "150";
            }
        } else if (subType == 2.0F) {
            if (type == 14 || type == 16) {
                return "1000";
            }

            if (type == 26) {
                return "100";
            }
        } else if (subType == 3.0F) {
            if (type == 14 || type == 16) {
                return "500";
            }

            if (type == 26) {
                return "50";
            }
        } else {
            if (subType == 4.0F) {
                if (type == 14 || type == 16) {
                    return "250";
                }

                if (type == 26) {
                    return "25";
                }

                // At speed 4 any other preset returns "" here; at speeds 0 to 3 such a preset
                // falls through to the final return "".
                return "";
            }

            // Any speed other than 0 to 4 scales the span between end and start time; for example
            // a span of 2.0 with preset 14 gives 2.0 * 500 = "1000".
            float duration = shape.getEndTime() - shape.getStartTime();
            float scale;
            if (type == 14 || type == 16) {
                scale = 500.0F;
            } else if (type == 26) {
                scale = 50.0F;
            } else {
                return "";
            }

            // The cast drops the fraction, so a span of 0.333 with preset 26 gives (int)16.65 =
            // "16".
            return Integer.toString((int)(duration * scale));
        }
        return "";
    }

    /**
     * Gives delay strings for ctrl 1 to 3 at each speed, returning "" for any other speed or ctrl;
     * each speed step below 4 scales the speed 4 values, for example speed 0 is ten times speed 4,
     * with 500 against 50.
     */
    private String getTimingValue(TextAnimation anim, int nSubType, boolean first) {
        float subType = anim.getSpeed();
        String delay = "";
        if (subType == 0.0F) {
            if (nSubType == 1) {
                delay = first ? "500" : "0";
            } else if (nSubType == 2) {
                delay = "500";
            } else if (nSubType == 3) {
                delay = first ? "1500" : "3500";
            }
        } else if (subType == 1.0F) {
            if (nSubType == 1) {
                delay = first ? "300" : "0";
            } else if (nSubType == 2) {
                delay = "300";
            } else if (nSubType == 3) {
                delay = first ? "900" : "2100";
            }
        } else if (subType == 2.0F) {
            if (nSubType == 1) {
                delay = first ? "200" : "0";
            } else if (nSubType == 2) {
                delay = "200";
            } else if (nSubType == 3) {
                delay = first ? "600" : "1400";
            }
        } else if (subType == 3.0F) {
            if (nSubType == 1) {
                delay = first ? "100" : "0";
            } else if (nSubType == 2) {
                delay = "100";
            } else if (nSubType == 3) {
                delay = first ? "300" : "700";
            }
        } else if (subType == 4.0F) {
            if (nSubType == 1) {
                delay = first ? "50" : "0";
            } else if (nSubType == 2) {
                delay = "50";
            } else if (nSubType == 3) {
                delay = first ? "150" : "350";
            }
        }

        return delay;
    }

    /**
     * The speed 3 pair, 385 and 615, scaled by 5, 3, 2 and 0.5 gives the other speeds, for example
     * 385 * 5 = 1925; speed 4 is rounded to 193 and 308.
     */
    private String getScaleValue(TextAnimation anim, boolean first) {
        float subType = anim.getSpeed();
        // Any speed outside 0 to 4 falls back to 385 for both halves.
        String delay = "385";
        if (subType == 0.0F) {
            delay = first ? "1925" : "3075";
        } else if (subType == 1.0F) {
            delay = first ? "1155" : "1845";
        } else if (subType == 2.0F) {
            delay = first ? "770" : "1230";
        } else if (subType == 3.0F) {
            delay = first ? "385" : "615";
        } else if (subType == 4.0F) {
            delay = first ? "193" : "308";
        }

        return delay;
    }

    /**
     * Adds the start condition to a node, chosen by type and ctrl; pairs with no condition start
     * with no delay.
     */
    private void writeStartCondition(Element parent, int nMainType, TextAnimation anim, int nSubType) {
        try {
            String delay;
            if (nMainType == 30) {
                if (nSubType == 3) {
                    delay = this.getDelayValue(anim, false);
                    this.addDelayCondition(parent, delay);
                }
            } else if (nMainType == 34) {
                if (nSubType == 1 || nSubType == 3) {
                    delay = "0";
                    this.addDelayCondition(parent, delay);
                } else if (nSubType == 2 || nSubType == 4) {
                    delay = this.getRepeatDuration(anim, false);
                    this.addDelayCondition(parent, delay);
                }
            } else if (nMainType == 35) {
                delay = this.getDurationValue(anim, nSubType, false);
                this.addDelayCondition(parent, delay);
            } else if (nMainType == 36) {
                if (nSubType == 2 || nSubType == 4) {
                    delay = this.getScaleValue(anim, false);
                    this.addDelayCondition(parent, delay);
                }
            } else if (nMainType == 37) {
                // Type 37 builds its condition directly, and ctrl 4 gets none, which matches
                // writeTiming, where only ctrl 4 uses the plain duration.
                if (nSubType != 4) {
                    Element stCond = parent.addElement(new QName("stCondLst", this.presentationNs));
                    Element cond = stCond.addElement(new QName("cond", this.presentationNs));
                    // Ctrl 2, 3, 6 and 7 wait one effect duration; the rest start at once.
                    if (nSubType != 2 && nSubType != 3 && nSubType != 6 && nSubType != 7) {
                        cond.addAttribute("delay", "0");
                    } else {
                        String durVal = this.getEffectDuration(anim);
                        cond.addAttribute("delay", durVal);
                    }
                }
            } else if (nMainType == 38) {
                if (nSubType == 1 || nSubType == 4 || nSubType == 5) {
                    delay = this.getEndValue(anim, false);
                    this.addDelayCondition(parent, delay);
                }
            } else if (nMainType == 39 || nMainType == 42 || nMainType == 43) {
                delay = "0";
                this.addDelayCondition(parent, delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds an animEffect node; type 7 sets an image opacity, type 16 fades out, and any other type
     * gets the behavior alone.
     */
    private void writeEffect(Element parent, int type, TextAnimation anim, String id) {
        try {
            Element effect = parent.addElement(new QName("animEffect", this.presentationNs));
            String transition;
            if (type == 7) {
                effect.addAttribute("filter", "image");
                int increase = anim.getPresetIndex(); // choice: the UOF transparency loader (SlideXmlLoader) stores presets 25/50/75/100 as setPresetIndex(0..3), -1 unset
                // A level of -1 means the opacity comes from the transparency itself; levels 0 to
                // 3 lower opacity in steps of 0.25, and any other level adds no prLst.
                if (increase != -1) {
                    if (increase == 0) {
                        effect.addAttribute("prLst", "opacity: 0.75");
                    } else if (increase == 1) {
                        effect.addAttribute("prLst", "opacity: 0.5");
                    } else if (increase == 2) {
                        effect.addAttribute("prLst", "opacity: 0.25");
                    } else if (increase == 3) {
                        effect.addAttribute("prLst", "opacity: 0");
                    }
                } else {
                    // For example a transparency of 0.3 gives "opacity: 0.7".
                    transition = "opacity: " + Float.toString(1.0F - anim.getEffectAmount()); // choice: the loader stores the custom transparency with setEffectAmount; TextAnimation renders it as opacity
                    effect.addAttribute("prLst", transition);
                }
            } else if (type == 16) {
                effect.addAttribute("transition", "out");
                effect.addAttribute("filter", "fade");
            }

            Element behavior = effect.addElement(new QName("cBhvr", this.presentationNs));
            if (type == 7) {
                behavior.addAttribute("rctx", "IE");
            }

            Element timing = behavior.addElement(new QName("cTn", this.presentationNs));
            timing.addAttribute("id", Integer.toString(this.idCounter++));
            timing.addAttribute("dur", this.getDuration(anim));
            if (type == 16) {
                // This filter rises to half progress at 0.2, holds until 0.8, then falls back to
                // 0.
                timing.addAttribute("tmFilter", "0, 0; .2, .5; .8, .5; 1, 0");
            }

            this.writeShapeTarget(behavior, anim, id);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Writes an <animRot> behavior; the rotation amount depends on the effect type and the step.
    private void writeRotation(Element parent, int effectType, TextAnimation anim, String shapeId, int step) {
        try {
            Element animRot = parent.addElement(new QName("animRot", this.presentationNs));
            String byValue;
            if (effectType == 8) {
                float repeat = anim.getPresetIndex();
                // Angles are in 60000ths of a degree, as DrawingML uses. 21600000 is a full 360°
                // turn and is kept for every step not listed. 0 gives 90°, 1 gives 180°
                // and 3 gives 720°.
                String angle = "21600000";
                if (repeat == 0.0F) {
                    angle = "5400000";
                } else if (repeat == 1.0F) {
                    angle = "10800000";
                } else if (repeat == 3.0F) {
                    angle = "43200000";
                }

                if (anim.getSpinDirection() == 1) {
                    // Rotate mode 1 negates the angle, so the turn runs counter-clockwise.
                    angle = "-" + angle;
                }

                animRot.addAttribute("by", angle);
            } else if (effectType == 23) {
                // The five steps turn by 2°, -4°, 4°, -4° and 2°, which sum to zero, so the shape
                // ends where it started. A step outside 1 to 5 leaves the element with no "by"
                // attribute.
                byValue = "120000";
                if (step == 1) {
                    animRot.addAttribute("by", byValue);
                } else if (step == 2) {
                    byValue = "-240000";
                    animRot.addAttribute("by", byValue);
                } else if (step == 3) {
                    byValue = "240000";
                    animRot.addAttribute("by", byValue);
                } else if (step == 4) {
                    byValue = "-240000";
                    animRot.addAttribute("by", byValue);
                } else if (step == 5) {
                    byValue = "120000";
                    animRot.addAttribute("by", byValue);
                }
            } else if (effectType == 27) {
                // The four steps turn by 25°, -25°, -25° and 25°, again summing to zero. Steps
                // outside 1 to 4 get no "by".
                byValue = "1500000";
                if (step == 1) {
                    animRot.addAttribute("by", byValue);
                } else if (step == 2) {
                    byValue = "-1500000";
                    animRot.addAttribute("by", byValue);
                } else if (step == 3) {
                    byValue = "-1500000";
                    animRot.addAttribute("by", byValue);
                } else if (step == 4) {
                    byValue = "1500000";
                    animRot.addAttribute("by", byValue);
                }
            } else if (effectType == 25) {
                // This is a single -8° turn. autoRev on its time node plays it back, returning the
                // shape to rest.
                byValue = "-480000";
                animRot.addAttribute("by", byValue);
            }

            Element behavior = animRot.addElement(new QName("cBhvr", this.presentationNs));
            Element timeNode = behavior.addElement(new QName("cTn", this.presentationNs));
            // The post-increment gives every time node from this writer a distinct, increasing id.
            // The order of writes therefore decides the numbering.
            timeNode.addAttribute("id", Integer.toString(this.idCounter++));
            if (effectType == 23) {
                // Duration and start delay come from the same speed table, so each step begins
                // when the previous one ends.
                timeNode.addAttribute("dur", this.getStepDelay(anim, step, true));
                timeNode.addAttribute("fill", "hold");
                String delay = this.getStepDelay(anim, step, false);
                this.addDelayCondition(timeNode, delay);
            } else if (effectType == 25) {
                timeNode.addAttribute("dur", this.getDuration(anim));
                timeNode.addAttribute("autoRev", "1");
                timeNode.addAttribute("fill", "hold");
                // The auto-reversing turn starts at once, with no delay of its own.
                String delay = "0";
                this.addDelayCondition(timeNode, delay);
            } else if (effectType == 27) {
                // Effect 27 uses the equal-slot table, so step 3 at speed 0 waits 2500 ms and
                // lasts 1250 ms.
                timeNode.addAttribute("dur", this.getDelayValue(anim, step, true));
                timeNode.addAttribute("fill", "hold");
                String delay = this.getDelayValue(anim, step, false);
                this.addDelayCondition(timeNode, delay);
            } else {
                timeNode.addAttribute("dur", this.getDuration(anim));
                timeNode.addAttribute("fill", "hold");
            }

            this.writeShapeTarget(behavior, anim, shapeId);
            Element attrList = behavior.addElement(new QName("attrNameLst", this.presentationNs));
            Element attrName = attrList.addElement(new QName("attrName", this.presentationNs));
            // Only the rotating types name the "r" attribute. For any other type, the attrName
            // element is left empty.
            if (effectType == 8 || effectType == 23 || effectType == 25 || effectType == 27) {
                attrName.addText("r");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes every timing node for one shape's effect. The entry effect is always added first. For
     * types that reach the end of the switch, the closing effect is added last. Types that return
     * early either add it before their steps or never add it.
     */
    private void writeShapeAnimation(Element parent, TextAnimation anim, String shapeId) {
        try {
            int effectType = anim.getAnimType(); // choice: cases are effect ids (addEffectPreset's presetId); the class is always 0 here
            this.addAnimEffect(parent, effectType, anim, shapeId);
            // Types 2 and 12 get only the entry effect, with no steps and no closing effect.
            if (effectType != 2 && effectType != 12) {
                int i;
                switch (effectType) {
                    case 0:
                    case 1:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 13:
                    case 14:
                    case 15:
                    case 17:
                    case 18:
                    case 19:
                        break;
                    case 2:
                    case 12:
                    // Types not listed return after the entry effect, without a closing effect.
                    default:
                        return;
                    case 3:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 5:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 11:
                        // Type 11 gets one step and then falls through to the closing effect
                        // below.
                        this.addAnimNode(parent, effectType, anim, shapeId, 1);
                        break;
                    case 16:
                        this.addAnimNode(parent, effectType, anim, shapeId, 1);
                        return;
                    case 20:
                        // For this type the closing effect is written before its steps, not after.
                        this.addSetNode(parent, effectType, anim, shapeId);

                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 21:
                    case 22:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 23:
                    case 24:
                        for (i = 1; i < 4; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 25:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 26:
                        this.addSetNode(parent, effectType, anim, shapeId);

                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 27:
                        // Flag 0 or -1 limits the steps to 1 and 2. Any other flag runs steps 1 to
                        // 4, the full range the delay table for type 27 covers.
                        int flag = anim.getCurrentFlag();
                        byte stepLimit = 5;
                        if (flag == 0 || flag == -1) {
                            stepLimit = 3;
                        }

                        for (int step = 1; step < stepLimit; ++step) {
                            this.addAnimNode(parent, effectType, anim, shapeId, step);
                        }

                        return;
                    case 28:
                        this.addSetNode(parent, effectType, anim, shapeId);

                        for (i = 1; i < 4; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 29:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        // Only flags 1 and 4 add the third and fourth steps. Other flags stop
                        // after step 2.
                        if (anim.getCurrentFlag() != 1 && anim.getCurrentFlag() != 4) {
                            return;
                        }

                        for (i = 3; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 30:
                        this.addSetNode(parent, effectType, anim, shapeId);

                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 31:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 32:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        // The set behavior comes after both steps and uses step 0.
                        this.addSetBehavior(parent, effectType, anim, shapeId, 0);
                        return;
                    case 33:
                        this.addSetNode(parent, effectType, anim, shapeId);

                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 34:
                        this.addSetNode(parent, effectType, anim, shapeId);

                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        // Both variants are written, first with true and then with false. Their
                        // order sets the order of the output elements.
                        this.addAnimation(parent, effectType, anim, shapeId, true);
                        this.addAnimation(parent, effectType, anim, shapeId, false);
                        return;
                    case 35:
                        this.addSetNode(parent, effectType, anim, shapeId);

                        int j;
                        for (j = 1; j < 6; ++j) {
                            this.addAnimNode(parent, effectType, anim, shapeId, j);
                        }

                        // Eight scale steps follow the five animation nodes, each numbered from 1.
                        for (j = 1; j < 9; ++j) {
                            this.writeScale(parent, effectType, anim, shapeId, j);
                        }

                        return;
                    case 36:
                        this.addSetNode(parent, effectType, anim, shapeId);

                        for (i = 1; i < 3; ++i) {
                            this.writeScale(parent, effectType, anim, shapeId, i);
                        }

                        for (i = 1; i < 3; ++i) {
                            // The set behavior and the animation node alternate for each step, so
                            // step 1's pair precedes step 2's.
                            this.addSetBehavior(parent, effectType, anim, shapeId, i);
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 37:
                        for (i = 1; i < 8; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 38:
                        this.addSetNode(parent, effectType, anim, shapeId);

                        for (i = 1; i < 6; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 39:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        // The scale step sits between animation steps 2 and 3. This order is kept
                        // in the output.
                        this.writeScale(parent, effectType, anim, shapeId, 1);
                        this.addAnimNode(parent, effectType, anim, shapeId, 3);
                        return;
                    case 40:
                        for (i = 1; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 41:
                        for (i = 1; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 42:
                        // Here the set behavior with step 0 precedes the four steps.
                        this.addSetBehavior(parent, effectType, anim, shapeId, 0);

                        for (i = 1; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 43:
                        for (i = 1; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 44:
                        for (i = 1; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 45:
                        this.writeScale(parent, effectType, anim, shapeId, 1);
                        // The motion path is written after one scale step, and the closing effect
                        // follows both.
                        this.writeMotionPath(parent, effectType, anim, shapeId);
                        break;
                    case 46:
                        for (i = 1; i < 4; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 47:
                        this.addSetNode(parent, effectType, anim, shapeId);

                        for (i = 1; i < 4; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 48:
                        for (i = 1; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 49:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                    case 50:
                        for (i = 1; i < 5; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }
                        break;
                    case 51:
                        for (i = 1; i < 3; ++i) {
                            this.addAnimNode(parent, effectType, anim, shapeId, i);
                        }

                        return;
                }

                this.addSetNode(parent, effectType, anim, shapeId); // choice: the closing step is the visibility set node, as addSetNode2 closes the exit writer
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String getTimeValue(TextAnimation anim) {
        float speed = anim.getSpeed();
        if (speed == 0.0F) {
            return "4999";
        } else if (speed == 1.0F) {
            return "2999";
        } else if (speed == 2.0F) {
            return "1999";
        } else if (speed == 3.0F) {
            return "999";
        } else if (speed == 4.0F) {
            return "499";
        } else {
            // Preset speeds map to one millisecond less than a whole number of seconds, so 0 gives
            // 4999. Speed -1 uses the end time as seconds, so 2.5 gives "2499". Any
            // other speed yields "".
            return speed == -1.0F ? Integer.toString((int)(anim.getEndTime() * 1000.0F) - 1) : "";
        }
    }

    /**
     * Splits the effect into equal slots of one length per speed. A step's delay is (step - 1)
     * times that length. For example, at speed 1 each slot is 750 ms, so step 4 starts at 2250.
     * Step 2's delay equals the slot length, which is why it returns one value for both duration
     * and delay. Only steps 1 to 4 and speeds 0 to 4 give a value; anything else yields "".
     */
    private String getDelayValue(TextAnimation anim, int step, boolean isDuration) {
        float speed = anim.getSpeed();
        if (speed == 0.0F) {
            if (step == 1) {
                return isDuration ? "1250" : "0";
            } else if (step == 2) {
                return "1250";
            } else if (step == 3) {
                return isDuration ? "1250" : "2500";
            } else {
                return step == 4 ? (isDuration ? "1250" : "3750") : "";
            }
        } else if (speed == 1.0F) {
            if (step == 1) {
                return isDuration ? "750" : "0";
            } else if (step == 2) {
                return "750";
            } else if (step == 3) {
                return isDuration ? "750" : "1500";
            } else {
                return step == 4 ? (isDuration ? "750" : "2250") : "";
            }
        } else if (speed == 2.0F) {
            if (step != 1 && step != 2) {
                return step == 3 ? (isDuration ? "500" : "1000") : (step == 4 ? (isDuration ? "500" : "1500") : "");
            } else {
                return "500";
            }
        } else if (speed == 3.0F) {
            if (step == 1) {
                return isDuration ? "250" : "0";
            } else if (step == 2) {
                return "250";
            } else if (step == 3) {
                return isDuration ? "250" : "500";
            } else {
                return step == 4 ? (isDuration ? "250" : "750") : "";
            }
        } else if (speed == 4.0F) {
            if (step == 1) {
                return isDuration ? "125" : "0";
            } else if (step == 2) {
                return "125";
            } else if (step == 3) {
                return isDuration ? "125" : "250";
            } else {
                return step == 4 ? (isDuration ? "125" : "375") : "";
            }
        } else {
            return "";
        }
    }

    /**
     * The long value is always four times the short one for speeds 0 to 4, for example 2400 and
     * 600. Any other speed falls back to "800" whether long or short.
     */
    private String getEndValue(TextAnimation anim, boolean isLong) {
        float speed = anim.getSpeed();
        if (speed == 0.0F) {
            return isLong ? "4000" : "1000";
        } else if (speed == 1.0F) {
            return isLong ? "2400" : "600";
        } else if (speed == 2.0F) {
            return isLong ? "1600" : "400";
        } else if (speed == 3.0F) {
            return isLong ? "800" : "200";
        } else {
            return speed == 4.0F ? (isLong ? "400" : "100") : "800";
        }
    }
	//根据动画类型和序号写入属性名
	private void addAttributeName(Element ele,int style,TextAnimation anim,int flag){
		try {
			switch (style) {
				case 2:
				case 4:{
					if(flag == 1){
						ele.addText("ppt_x");
					}else if(flag == 2){
						ele.addText("ppt_y");
					}else{
						return;
					}
				}
				break;
				case 11:{
					ele.addText("style.visibility");
				}
				break;
				case 20:
				case 21:
				case 22:
				case 28:{
					if(flag == 1){
						ele.addText("ppt_w");
					}else if(flag == 2){
						ele.addText("ppt_h");
					}else{
						return;
					}
				}
				break;
				case 23:{
					// For this style the current flag selects the axes. A value of 0 animates the
					// size, and values 1 to 4 animate the position. Flags 3 and 4 always write the
					// size regardless.
					int underLineType = anim.getCurrentFlag();
					if(flag == 1){
						if(underLineType == 0){
							ele.addText("ppt_w");
						}else if(underLineType == 1 || underLineType == 2 || underLineType == 3 || underLineType == 4){
							ele.addText("ppt_x");
						}else{
							return;
						}
					}else if(flag == 2){
						if(underLineType == 0){
							ele.addText("ppt_h");
						}else if(underLineType == 1 || underLineType == 2 || underLineType == 3 || underLineType == 4){
							ele.addText("ppt_y");
						}else{
							return;
						}
					}else if(flag == 3){
						ele.addText("ppt_w");
					}else if(flag == 4){
						ele.addText("ppt_h");
					}else{
						return;
					}
				}
				break;
				case 24:
				case 25:{
					if(flag == 1){
						ele.addText("ppt_w");
					}else if(flag == 2){
						ele.addText("ppt_h");
					}else if(flag == 3){
						ele.addText("style.rotation");
					}else{
						return;
					}
				}
				break;
				case 26:
				case 27:
				case 51:{
					if(flag == 1){
						ele.addText("ppt_x");
					}else if(flag == 2){
						ele.addText("ppt_y");
					}else{
						return;
					}
				}
				break;
				case 29:{
					if(flag == 1){
						ele.addText("ppt_w");
					}else if(flag == 2){
						ele.addText("ppt_h");
					}else if(flag == 3){
						// Flag 3 writes ppt_x only when the current flag is 1, and ppt_y
						// otherwise.
						if(anim.getCurrentFlag() == 1){
							ele.addText("ppt_x");
						}else{
							ele.addText("ppt_y");
						}
					}else if(flag == 4){
						ele.addText("ppt_y");
					}else{
						return;
					}
				}
				break;
				case 30:
				case 31:
				case 33:{
					// Every flag other than 1, including out-of-range ones, writes ppt_y here
					// rather than returning.
					if(flag == 1){
						ele.addText("ppt_x");
					}else{
						ele.addText("ppt_y");
					}
				}
				break;
				case 32: {
					String str;
					if(flag == 1){
						str = "style.color";
					}else if(flag == 2){
						str = "fillcolor";
					}else{
						return;
					}
					ele.addText(str);
				}
				break;
				case 34:
				case 35:
				case 36:{
					// Flags 1 and 2 both map to ppt_x, and any other flag maps to ppt_y.
					if(flag == 1 || flag == 2){
						ele.addText("ppt_x");
					}else{
						ele.addText("ppt_y");
					}
				}
				break;
				case 37:{
					if(flag == 1 || flag == 2){
						ele.addText("ppt_y");
					}else if(flag == 3){
						ele.addText("ppt_x");
					}else if(flag == 4){
						ele.addText("ppt_h");
					}else if(flag == 5 || flag == 6){
						ele.addText("ppt_w");
					}else if(flag == 7){
						ele.addText("style.rotation");
					}else{
						return;
					}
				}
				break;
				case 38:{
					if(flag == 1){
						ele.addText("style.rotation");
					}else if(flag == 2 || flag == 4){
						ele.addText("ppt_x");
					}else if(flag == 3 || flag == 5){
						ele.addText("ppt_y");
					}else{
						return;
					}
				}
				break;
				case 39:{
					if(flag == 1){
						ele.addText("ppt_x");
					}else if(flag == 2 || flag == 4){
						ele.addText("xshear");
					}else{
						return;
					}
				}
				break;
				case 40:
				case 44:
				case 50:{
					if(flag == 1){
						ele.addText("ppt_w");
					}else if(flag == 2){
						ele.addText("ppt_h");
					}else if(flag == 3){
						ele.addText("ppt_x");
					}else if(flag == 4){
						ele.addText("ppt_y");
					}else{
						return;
					}
				}
				break;
				case 41:{
					if(flag == 1){
						ele.addText("ppt_x");
					}else if(flag == 2){
						ele.addText("ppt_y");
					}else if(flag == 3){
						ele.addText("ppt_h");
					}else if(flag == 4){
						ele.addText("ppt_w");
					}else{
						return;
					}
				}
				break;
				case 42:{
					if(flag == 1){
						ele.addText("style.rotation");
					}else if(flag == 2){
						ele.addText("ppt_y");
					}else{
						return;
					}
				}
				break;
				case 43:{
					if(flag == 1){
						ele.addText("ppt_w");
					}else if(flag == 2){
						ele.addText("ppt_x");
					}else if(flag == 3){
						ele.addText("ppt_y");
					}else if(flag == 4){
						ele.addText("r");
					}else{
						return;
					}
				}
				break;
				case 45:{
					if(flag == 1){
						ele.addText("style.rotation");
					}else if(flag == 2){
						ele.addText("ppt_x");
					}else if(flag == 3){
						ele.addText("ppt_y");
					}else{
						return;
					}
				}
				break;
				case 46:{
					if(flag == 1){
						ele.addText("style.rotation");
					}else if(flag == 2){
						ele.addText("ppt_h");
					}else if(flag == 3){
						ele.addText("ppt_w");
					}else{
						return;
					}
				}
				break;
				case 47:{
					if(flag == 1){
						ele.addText("ppt_h");
					}else if(flag == 2){
						ele.addText("ppt_w");
					}else if(flag == 3){
						ele.addText("ppt_x");
					}else if(flag == 4){
						ele.addText("ppt_y");
					}else{
						return;
					}
				}
				break;
				case 49:{
					int underLineType = anim.getCurrentFlag();
					// A current flag other than 0 or 1 writes nothing, even for flags 1 and 2.
					if(underLineType == 0){
						if(flag == 1){
							ele.addText("ppt_h");
						}else if(flag == 2){
							ele.addText("ppt_w");
						}else{
							return;
						}
					}else if(underLineType == 1){
						if(flag == 1){
							ele.addText("ppt_w");
						}else if(flag == 2){
							ele.addText("ppt_h");
						}else{
							return;
						}
					}
				}
				break;
				default:
					return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes a one-tick set node that holds style.visibility at "hidden" on the target shape.
	 */
	private void addSetNode2(Element ele, int style,TextAnimation anim,String shapeValue){
		try {
			Element pptSet = ele.addElement(new QName("set",
					presentationNs));
			//时间节点
			Element pptCBhvr = pptSet.addElement(new QName("cBhvr",presentationNs));
			Element pptCTn = pptCBhvr.addElement(new QName("cTn",presentationNs));
			// Each cTn takes the next counter value, which keeps ids unique across the whole
			// timing tree. Every node that adds a cTn must advance idCounter exactly once.
			pptCTn.addAttribute("id",Integer.toString(idCounter++));
			pptCTn.addAttribute("dur","1");
			pptCTn.addAttribute("fill","hold");

			String boderTime;
			// Styles 15 and 17 hide the shape with no delay. The other styles wait for the
			// animation's time value before the visibility switches to hidden.
			if(style == 15 || style == 17){
				boderTime = "0";
			}else{
				boderTime = getTimeValue(anim);
			}
			
			addDelayCondition(pptCTn, boderTime);
			//目标节点
			writeShapeTarget(pptCBhvr, anim, shapeValue);
			//attrName
			Element pptAttrNameLst = pptCBhvr.addElement(new QName("attrNameLst", presentationNs));
			Element pptAttrName = pptAttrNameLst.addElement(new QName("attrName", presentationNs));
			pptAttrName.addText("style.visibility");

			Element pptTo = pptSet.addElement(new QName("to", presentationNs));
			Element pptStrVal = pptTo.addElement(new QName("strVal", presentationNs));
			pptStrVal.addAttribute("val", "hidden");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes one anim node whose "to" or "by" value, calc mode, attribute name and optional tav
	 * list depend on the style. A style not handled below still gets a bare anim node with a cTn
	 * and a target, but an empty attrName.
	 */
	private void addAnimNode2(Element ele, int style,TextAnimation anim,String shapeValue,int flag){
		try {
			Element pptAnim = ele.addElement(new QName("anim",
					presentationNs));
			String toValue = "1.5";
			if(style == 3){
				int scale = anim.getPresetIndex();
				// A size step of -1 takes the custom scale value from the animation. Steps 0
				// to 3 pick fixed factors 0.25, 0.5, 1.5 and 4. Any other step adds no "to"
				// attribute at all.
				if(scale == -1){
					toValue = Float.toString(anim.getScaleValue());
					pptAnim.addAttribute("to", toValue);
				}else if(scale == 0){
					toValue = "0.25";
					pptAnim.addAttribute("to", toValue);
				}else if(scale == 1){
					toValue = "0.5";
					pptAnim.addAttribute("to", toValue);
				}else if(scale == 2){
					toValue = "1.5";
					pptAnim.addAttribute("to", toValue);
				}else if(scale == 3){
					toValue = "4";
					pptAnim.addAttribute("to", toValue);
				}
				pptAnim.addAttribute("calcmode", "lin");
				pptAnim.addAttribute("valueType", "num");
			}else if(style == 18 ||  style == 29){
				pptAnim.addAttribute("calcmode", "discrete");
				pptAnim.addAttribute("valueType", "str");
			}else if(style == 22){
				toValue = "1.5";
				pptAnim.addAttribute("to", toValue);
				pptAnim.addAttribute("calcmode", "lin");
				pptAnim.addAttribute("valueType", "num");
			}else if(style == 25){
				// Flag 1 moves by +10% of the width and flag 2 by -10%. Combined with autoRev, the
				// shape returns to its start. Any other flag writes no "by" and no attribute name.
				if(flag == 1){
					toValue = "(#ppt_w*0.10)";
					pptAnim.addAttribute("by", toValue);
				}else if(flag == 2){
					toValue = "(-#ppt_w*0.10)";
					pptAnim.addAttribute("by", toValue);
				}
				pptAnim.addAttribute("calcmode", "lin");
				pptAnim.addAttribute("valueType", "num");
			}
						
			Element pptCBhvr = pptAnim.addElement(new QName("cBhvr",
					presentationNs));
			if(style == 3 || style == 18
					 || style == 22){
				pptCBhvr.addAttribute("override", "childStyle");
			}
			Element pptCTn = pptCBhvr.addElement(new QName("cTn",
					presentationNs));
			pptCTn.addAttribute("id",Integer.toString(idCounter++));
			// Style 25 uses autoRev with a zero delay so the movement plays out and back. The
			// other styles only hold their end value.
			if(style == 25){
				pptCTn.addAttribute("dur",getDuration(anim));
				pptCTn.addAttribute("autoRev","1");
				pptCTn.addAttribute("fill","hold");
				addDelayCondition(pptCTn, "0");//动画延迟条件				
			}else{
				pptCTn.addAttribute("dur",getDuration(anim));
				pptCTn.addAttribute("fill","hold");
			}

			writeShapeTarget(pptCBhvr, anim, shapeValue);

			Element pptAttrNameLst = pptCBhvr.addElement(new QName("attrNameLst", presentationNs));
			Element pptAttrName = pptAttrNameLst.addElement(new QName("attrName", presentationNs));
			if(style == 3 || style == 22){
				pptAttrName.addText("style.fontSize");
			}else if(style == 18){
				pptAttrName.addText("style.fontWeight");
				// The tav times are in thousandths of a percent of the duration: 50000 is the
				// midpoint and 100000 is the end. The text turns bold halfway through and returns
				// to normal at 60%.
				Element pptTavLst = pptAnim.addElement(new QName("tavLst", presentationNs));
				addTav(pptTavLst, "0", "normal");
				addTav(pptTavLst, "50000", "bold");
				addTav(pptTavLst, "60000", "normal");
				addTav(pptTavLst, "100000", "normal");
			}else if(style == 25){
				if(flag == 1){
					pptAttrName.addText("ppt_x");
				}else if(flag == 2){
					pptAttrName.addText("ppt_y");
				}
			}else if(style == 29){
				pptAttrName.addText("style.visibility");
				// The shape is hidden at the start and becomes visible at the halfway point. With
				// discrete calc mode there is no blend between the two states.
				Element pptTavLst = pptAnim.addElement(new QName("tavLst", presentationNs));
				addTav(pptTavLst, "0", "hidden");
				addTav(pptTavLst, "50000", "visible");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Dispatches on anim.getAnimType() and appends the child behaviour nodes in a fixed order. Loops
	 * run from 1, and their upper bound is exclusive, so "i < 3" means flags 1 and 2. Each writer
	 * decides from the flag which attribute or value it emits.
	 */
	private void addAnimations(Element ele,TextAnimation anim,String shapeValue){
		try {
			int style = anim.getAnimType(); // choice: the effect id within its class (setEffect(type, anim) stores it as animType); addEffectPreset reads the preset id the same way (presetId = anim.getAnimType())
			switch (style) {
				case 0:{
					appendColorAnim(ele, style, anim, shapeValue, 1); // choice: the 5-arg colour step is appendColorAnim (flag 1..3 = style.color, fillcolor, stroke.color; style 22 loops 1..3)
				}
				break;
				case 1:{
					writeScaleAnimation(ele, style, anim, shapeValue, 1);
					for (int i = 1; i < 3; i++) {
						appendSetAnim(ele, style, anim, shapeValue, i); // choice: the 5-arg set step is appendSetAnim (its comment: type 30 uses index 1 to 4, type 1 uses 1 to 2)
					}
				}
				break;
				case 2:{
					writeScaleAnimation(ele, style, anim, shapeValue, 1);
					appendSetAnim(ele, style, anim, shapeValue, 1);
				}
				break;
				case 22:{
					for (int i = 1; i < 3; i++) {
						writeScaleAnimation(ele, style, anim, shapeValue, i);
					}
					appendSetAnim(ele, style, anim, shapeValue, 1);
				}
				// falls through
				case 3:
				case 18:
				case 29:{
					addAnimNode2(ele, style, anim, shapeValue, 1);
				}
				break;
				case 4:
				case 20:
				case 28:{
					appendSetAnim(ele, style, anim, shapeValue, 1);
				}
				break;
				case 5:{
					writeScaleAnimation(ele, style, anim, shapeValue, 1);
				}
				break;
				case 6:
				case 13:
				case 21:{
					for (int i = 1; i < 4; i++) {
						appendSetAnim(ele, style, anim, shapeValue, i);
					}
				}
				break;
				case 7:{
					appendSetAnim(ele, style, anim, shapeValue, 1);
					writeEffect(ele, style, anim, shapeValue); // choice: writeEffect (its comment names types 7 and 16, the two styles calling here)
				}
				break;
				case 25:{
					appendColorAnim(ele, style, anim, shapeValue, 1);
					for (int i = 1; i < 3; i++) {
						addAnimNode2(ele, style, anim, shapeValue, i);
					}
				}
				// falls through
				case 8:{
					writeRotation(ele, style, anim, shapeValue, 1);
				}
				break;
				case 9:
				case 10:
				case 11:
				case 12:
				case 15:
				case 19:{
					for (int i = 1; i < 4; i++) {
						writeScaleAnimation(ele, style, anim, shapeValue, i);
					}
					appendSetAnim(ele, style, anim, shapeValue, 1);
				}
				break;
				case 14:{
					for (int i = 1; i < 3; i++) {
						writeScaleAnimation(ele, style, anim, shapeValue, i);
					}
					for (int i = 1; i < 3; i++) {
						appendSetAnim(ele, style, anim, shapeValue, i);
					}
					appendColorAnim(ele, style, anim, shapeValue, 1);
				}
				break;
				case 16:{
					writeEffect(ele, style, anim, shapeValue);
					appendColorAnim(ele, style, anim, shapeValue, 1);
				}
				break;
				case 17:
				case 24:{
					for (int i = 1; i < 3; i++) {
						writeScaleAnimation(ele, style, anim, shapeValue, i);
					}
					for (int i = 1; i < 3; i++) {
						appendSetAnim(ele, style, anim, shapeValue, i);
					}
				}
				break;
				case 23:{
					for (int i = 1; i < 3; i++) {
						writeScaleAnimation(ele, style, anim, shapeValue, i);
					}
					for (int i = 1; i < 3; i++) {
						appendSetAnim(ele, style, anim, shapeValue, i);
					}
					// Flags 1 through 5 are passed here, five rotation calls in all.
					for (int i = 1; i < 6; i++) {
						writeRotation(ele, style, anim, shapeValue, i);
					}
				}
				break;
				case 26:{
					for (int i = 1; i < 3; i++) {
						writeScaleAnimation(ele, style, anim, shapeValue, i);
					}
					for (int i = 1; i < 3; i++) {
						appendSetAnim(ele, style, anim, shapeValue, i);
					}
					for (int i = 1; i < 4; i++) {
						appendColorAnim(ele, style, anim, shapeValue, i);
					}
				}
				break;
				case 27:{
					writeMotionPath(ele, style, anim, shapeValue);
					for(int i = 1; i < 5; i++){
						writeRotation(ele, style, anim, shapeValue, i);
					}
				}
				break;
				case 30:{
					for (int i = 1; i < 5; i++) {
						appendSetAnim(ele, style, anim, shapeValue, i);
					}
				}
				break;
				// Unknown styles write nothing, so the caller's element is left unchanged.
				default:
					return;
			}
		} catch (Exception e) {
			// Any exception is only printed, so the elements written before the failure stay in
			// the tree and the caller still sees a normal return.
			e.printStackTrace();
		}
	}

    /**
     * Picks a timing table by the animation's start index. The comparison is exact on the float,
     * so only 0, 1, 2, 3 and 4 match; any other value, including a fractional one, returns an
     * empty string.
     */
    private String getDurationValue(TextAnimation animation, int animationType, boolean isDuration) {
        float y = animation.getSpeed();

        if (y == 0.0F) {
            return getDurationValue_0_start(animationType, isDuration);
        }
        if (y == 1.0F) {
            return getDurationValue_1_start(animationType, isDuration);
        }
        if (y == 2.0F) {
            return getDurationValue_2_start(animationType, isDuration);
        }
        if (y == 3.0F) {
            return getDurationValue_3_start(animationType, isDuration);
        }
        if (y == 4.0F) {
            return getDurationValue_4_start(animationType, isDuration);
        }
        // An empty string here goes straight to the caller, so callers writing it as an attribute
        // get an empty value.
        return "";
    }

    /**
     * Timing value for start index 0.
     */
    private String getDurationValue_0_start(int animationType, boolean isDuration) {
        String value = "";
        switch (animationType) {
            case 1:
                // Type 1 never has a delay: every start-index table returns "0" here, so only its
                // duration changes with the start index.
                return (isDuration) ? "4555" : "0";

            case 2:
                return (isDuration) ? "445" : "4555";

            case 3:
                return (isDuration) ? "1660" : "0";

            case 4:
                return "1660";

            case 5:
                return (isDuration) ? "830" : "3310";

            case 6:
                return (isDuration) ? "410" : "4140";

            case 7:
                return (isDuration) ? "450" : "4550";
        }
        return value;
    }

    /**
     * Same layout as the start-index-0 table with smaller values. Type 2 adds up to 3000 (267 +
     * 2733) and type 7 to 3000 (270 + 2730).
     */
    private String getDurationValue_1_start(int animationType, boolean isDuration) {
        String value = "";
        switch (animationType) {
            case 1:
                return (isDuration) ? "2733" : "0";

            case 2:
                return (isDuration) ? "267" : "2733";

            case 3:
                return (isDuration) ? "996" : "0";

            case 4:
                return "996";

            case 5:
                return (isDuration) ? "498" : "1986";

            case 6:
                return (isDuration) ? "246" : "2484";

            case 7:
                return (isDuration) ? "270" : "2730";
        }
        return value;
    }

    /**
     * Same layout. Type 2 adds up to 2000 (178 + 1822) and type 7 to 2000 (180 + 1820).
     */
    private String getDurationValue_2_start(int animationType, boolean isDuration) {
        String value = "";
        switch (animationType) {
            case 1:
                return (isDuration) ? "1822" : "0";

            case 2:
                return (isDuration) ? "178" : "1822";

            case 3:
                return (isDuration) ? "664" : "0";

            case 4:
                return "664";

            case 5:
                return (isDuration) ? "332" : "1324";

            case 6:
                return (isDuration) ? "164" : "1656";

            case 7:
                return (isDuration) ? "180" : "1820";
        }
        return value;
    }

    /**
     * Same layout. Type 2 adds up to 1000 (89 + 911) and type 7 to 1000 (90 + 910).
     */
    private String getDurationValue_3_start(int animationType, boolean isDuration) {
        String value = "";
        switch (animationType) {
            case 1:
                return (isDuration) ? "911" : "0";

            case 2:
                return (isDuration) ? "89" : "911";

            case 3:
                return (isDuration) ? "332" : "0";

            case 4:
                return "332";

            case 5:
                return (isDuration) ? "166" : "662";

            case 6:
                return (isDuration) ? "82" : "828";

            case 7:
                return (isDuration) ? "90" : "910";
        }
        return value;
    }

    /**
     * Same layout. Type 2 adds up to 500 (45 + 455) and type 7 to 500 (45 + 455).
     */
    private String getDurationValue_4_start(int animationType, boolean isDuration) {
        String value = "";
        switch (animationType) {
            case 1:
                return (isDuration) ? "455" : "0";

            case 2:
                return (isDuration) ? "45" : "455";

            case 3:
                return (isDuration) ? "166" : "0";

            case 4:
                return "166";

            case 5:
                return (isDuration) ? "83" : "331";

            case 6:
                return (isDuration) ? "41" : "414";

            case 7:
                return (isDuration) ? "45" : "455";
        }
        return value;
    }

    /**
     * Adds one val child under paramNode and fills it according to animationType and paramIndex
     * (1-based). A combination with no matching branch leaves val empty, or leaves an empty strVal
     * for types 2 and 4. Any exception is printed and swallowed, so a partly built val can stay in
     * the tree.
     */
    private void writeParamValue(Element paramNode, int animationType, TextAnimation animation, int paramIndex) {
        try {
            // The val element is added before the type is checked, so every call leaves a val
            // node, even for the default branch.
            Element valNode = paramNode.addElement(new QName("val", presentationNs));
            int directionFlag = animation.getCurrentFlag();
            Element strValNode;
            Element fltValNode;
            switch (animationType) {
                case 2:
                case 4:
                    // the strVal node is written even when no value follows
                    strValNode = valNode.addElement(new QName("strVal", presentationNs));
                    // A direction flag outside 0 to 7 stops before any attribute is written. The
                    // same happens when paramIndex is neither 1 nor 2.
                    if (directionFlag < 0 || directionFlag > 7) {
                        break;
                    }
                    if (paramIndex == 1) {
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 2) {
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                // Ignores paramIndex: every call writes "hidden".
                case 11:
                    strValNode = valNode.addElement(new QName("strVal", presentationNs));
                    strValNode.addAttribute("val", "hidden");
                    break;

                // Only the second parameter gets a value; parameter 1 and all others leave val
                // empty.
                case 20:
                    if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    }
                    break;

                case 21:
                case 22:
                case 28:
                case 44:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    }
                    break;

                // For the first two parameters the value depends on the direction flag: 0 gives
                // width and height, 1 to 4 give x and y. Any other flag leaves val empty.
                case 23:
                    if (paramIndex == 1) {
                        if (directionFlag == 0) {
                            strValNode = valNode.addElement(new QName("strVal", presentationNs));
                            strValNode.addAttribute("val", "ppt_w");
                        } else if (directionFlag >= 1 && directionFlag <= 4) {
                            strValNode = valNode.addElement(new QName("strVal", presentationNs));
                            strValNode.addAttribute("val", "ppt_x");
                        }
                    } else if (paramIndex == 2) {
                        if (directionFlag == 0) {
                            strValNode = valNode.addElement(new QName("strVal", presentationNs));
                            strValNode.addAttribute("val", "ppt_h");
                        } else if (directionFlag >= 1 && directionFlag <= 4) {
                            strValNode = valNode.addElement(new QName("strVal", presentationNs));
                            strValNode.addAttribute("val", "ppt_y");
                        }
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    } else if (paramIndex == 4) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    }
                    break;

                case 24:
                case 25:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if (paramIndex == 3) {
                        fltValNode = valNode.addElement(new QName("fltVal", presentationNs));
                        fltValNode.addAttribute("val", "0");
                    }
                    break;

                case 26:
                case 27:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                // Parameter 3 reads the current flag again. A flag of exactly 1 gives ppt_x; any
                // other value, including out-of-range ones, gives ppt_y.
                case 29:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        if (animation.getCurrentFlag() == 1) {
                            strValNode.addAttribute("val", "ppt_x");
                        } else {
                            strValNode.addAttribute("val", "ppt_y");
                        }
                    } else if (paramIndex == 4) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                // Any paramIndex other than 1 yields ppt_y, including indices above 2.
                case 30:
                case 31:
                case 33:
                    strValNode = valNode.addElement(new QName("strVal", presentationNs));
                    if (paramIndex == 1) {
                        strValNode.addAttribute("val", "ppt_x");
                    } else {
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                // Ignores paramIndex and always writes the fixed colour 000000 in the drawing
                // namespace under clrVal.
                case 32:
                    Element colorValNode = valNode
                            .addElement(new QName("clrVal", presentationNs))
                            .addElement(new QName("srgbClr", drawingNs));
                    colorValNode.addAttribute("val", "000000");
                    break;

                // Only even parameters 2 and 4 get a value; odd parameters leave val empty.
                case 34:
                    if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 4) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                // Parameters 3 to 6 intentionally get no value here; only 1, 2 and 7 are filled.
                case 35:
                    if ((paramIndex == 1) || (paramIndex == 2)) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 7) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                case 37:
                    if ((paramIndex == 1) || (paramIndex == 2)) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 4) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if ((paramIndex == 5) || (paramIndex == 6)) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    } else if (paramIndex == 7) {
                        fltValNode = valNode.addElement(new QName("fltVal", presentationNs));
                        fltValNode.addAttribute("val", "0");
                    }
                    break;

                case 38:
                    if (paramIndex == 1) {
                        fltValNode = valNode.addElement(new QName("fltVal", presentationNs));
                        fltValNode.addAttribute("val", "0");
                    } else if ((paramIndex == 2) || (paramIndex == 4)) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if ((paramIndex == 3) || (paramIndex == 5)) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                case 40:
                case 50:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 4) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                case 41:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if (paramIndex == 4) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    }
                    break;

                case 42:
                    if (paramIndex == 1) {
                        fltValNode = valNode.addElement(new QName("fltVal", presentationNs));
                        fltValNode.addAttribute("val", "0");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                case 45:
                    if (paramIndex == 1) {
                        fltValNode = valNode.addElement(new QName("fltVal", presentationNs));
                        fltValNode.addAttribute("val", "0");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                case 46:
                    if (paramIndex == 1) {
                        fltValNode = valNode.addElement(new QName("fltVal", presentationNs));
                        fltValNode.addAttribute("val", "0");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    }
                    break;

                case 47:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    } else if (paramIndex == 3) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 4) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_y");
                    }
                    break;

                // Chooses the value by the current flag, not by paramIndex, so every parameter of
                // one animation gets the same value. Flags other than 0 and 1 leave val empty.
                case 49:
                    int currentFlag = animation.getCurrentFlag();
                    if (currentFlag == 0) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_h");
                    } else if (currentFlag == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_w");
                    }
                    break;

                case 51:
                    if (paramIndex == 1) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        strValNode.addAttribute("val", "ppt_x");
                    } else if (paramIndex == 2) {
                        strValNode = valNode.addElement(new QName("strVal", presentationNs));
                        // The value is the expression string "ppt_y-1", written as text, not a
                        // number.
                        strValNode.addAttribute("val", "ppt_y-1");
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes a set behaviour whose cTn takes the next id from idCounter. Type 39 sets "xshear" to
     * "-1.0", with its duration and delay from getEndValue. Every other type sets "fill.type" to
     * "solid" and uses the shared duration.
     */
    private void writeSetAnimation(Element behaviorNode, int animationType, TextAnimation animation, String shapeId) {
        try {
            Element setNode = behaviorNode.addElement(new QName("set", presentationNs));
            Element behaviorNode1 = setNode.addElement(new QName("cBhvr", presentationNs));
            Element commonNode = behaviorNode1.addElement(new QName("cTn", presentationNs));
            // The post-increment keeps the ids unique across every node this writer emits; an id
            // is used up even if a later step throws.
            commonNode.addAttribute("id", Integer.toString(this.idCounter++));

            if (animationType == 39) {
                String dur = getEndValue(animation, true);
                commonNode.addAttribute("dur", dur);
                dur = getEndValue(animation, false);
                // The second getEndValue call reuses dur as the delay value passed to the delay
                // condition.
                addDelayCondition(commonNode, dur);
            } else {
                commonNode.addAttribute("dur", getDuration(animation));
            }
            // The target must be written before attrNameLst so the children of cBhvr come out in
            // that order.
            writeShapeTarget(behaviorNode1, animation, shapeId);
            Element attrNameLstNode = behaviorNode1.addElement(new QName("attrNameLst", presentationNs));
            Element attrNameNode = attrNameLstNode.addElement(new QName("attrName", presentationNs));
            String fill = (animationType == 39) ? "xshear" : "fill.type";
            attrNameNode.addText(fill);

            Element toNode = setNode.addElement(new QName("to", presentationNs));
            Element strValNode = toNode.addElement(new QName("strVal", presentationNs));
            String value = (animationType == 39) ? "-1.0" : "solid";
            strValNode.addAttribute("val", value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes an animScale node. The first switch sets the timing on cTn; the second switch writes
     * the from, to or by values. Cases that return early skip the shared y attribute at the end.
     */
    private void writeScaleAnimation(Element expandNode, int animationType, TextAnimation animation, String shapeId, int paramIndex) {
        try {
            // Default y for the shared tail. Only type 16 keeps it, giving by x=105000 and
            // y=105000. Types 0 (frame 0) and 25 replace it with 100000.
            String value = "105000";
            Element animScaleNode = expandNode.addElement(new QName("animScale", presentationNs));
            Element behaviorNode = animScaleNode.addElement(new QName("cBhvr", presentationNs));
            Element commonNode = behaviorNode.addElement(new QName("cTn", presentationNs));
            commonNode.addAttribute("id", Integer.toString(this.idCounter++));
            // Delay passed to addDelayCondition for types 14 and 25, so they start without a
            // delay. Type 26 replaces it with its own timing value.
            String dur = "0";
            switch (animationType) {
                case 14:
                    commonNode.addAttribute("dur", computeDuration(animation));
                    commonNode.addAttribute("accel", "50000");
                    commonNode.addAttribute("autoRev", "1");
                    commonNode.addAttribute("fill", "hold");
                    // The time filter maps progress 0 to 0 and reaches full value at one third,
                    // then holds at 1 until the end.
                    commonNode.addAttribute("tmFilter", "0, 0; .33333, 1; 1, 1");
                    addDelayCondition(commonNode, dur);
                    break;

                case 16:
                    commonNode.addAttribute("dur", computeDuration(animation));
                    commonNode.addAttribute("autoRev", "1");
                    commonNode.addAttribute("fill", "hold");
                    break;

                case 25:
                    commonNode.addAttribute("dur", getDuration(animation));
                    commonNode.addAttribute("autoRev", "1");
                    commonNode.addAttribute("fill", "hold");
                    addDelayCondition(commonNode, dur);
                    break;

                case 26:
                    commonNode.addAttribute("dur", getTimingValue(animation, paramIndex, true));
                    commonNode.addAttribute("fill", "hold");
                    dur = getTimingValue(animation, paramIndex, false);
                    addDelayCondition(commonNode, dur);
                    break;

                default:
                    commonNode.addAttribute("dur", getDuration(animation));
                    commonNode.addAttribute("fill", "hold");
                    break;
            }
            writeShapeTarget(behaviorNode, animation, shapeId);
            Element valNode;

            // Types 0, 16 and 25 fall through to the shared y attribute. Every other type either
            // returns or, in the default branch, writes no values at all.
            switch (animationType) {
                case 0:
                    valNode = animScaleNode.addElement(new QName("by", presentationNs));
                    int frameIndex = animation.getScaleAxis();
                    // Frame 0 sets x from the timing and then falls through to y=100000. Frames 1
                    // and 2 write their own y and return. Any other frame returns with the by node
                    // left without attributes.
                    if (frameIndex == 0) {
                        addTimeAttribute(valNode, "x", animation);
                    } else if (frameIndex == 1) {
                        valNode.addAttribute("x", "100000");
                        addTimeAttribute(valNode, "y", animation);
                        return;
                    } else if (frameIndex == 2) {
                        addTimeAttribute(valNode, "x", animation);
                        addTimeAttribute(valNode, "y", animation);
                        return;
                    } else {
                        return;
                    }
                    value = "100000";
                    break;

                case 14:
                    Element fromNode = animScaleNode.addElement(new QName("from", presentationNs));
                    fromNode.addAttribute("x", "100000");
                    fromNode.addAttribute("y", "100000");
                    Element toNode = animScaleNode.addElement(new QName("to", presentationNs));
                    toNode.addAttribute("x", "100000");
                    toNode.addAttribute("y", "140000");
                    // Grows only vertically, from 100% to 140%. Together with autoRev set above,
                    // it plays back to 100%.
                    return;

                case 16:
                    valNode = animScaleNode.addElement(new QName("by", presentationNs));
                    valNode.addAttribute("x", "105000");
                    break;

                case 25:
                    valNode = animScaleNode.addElement(new QName("to", presentationNs));
                    valNode.addAttribute("x", "80000");
                    value = "100000";
                    break;

                case 26:
                    // Three stages of one effect: 1 squashes y down to 5000, 2 grows from there to
                    // x=120000 and y=150000, and 3 holds at that size. Any other paramIndex adds
                    // no value node.
                    if (paramIndex == 1) {
                        Element startNode = animScaleNode.addElement(new QName("from", presentationNs));
                        Element endNode = animScaleNode.addElement(new QName("to", presentationNs));
                        startNode.addAttribute("x", "100000");
                        startNode.addAttribute("y", "100000");
                        endNode.addAttribute("x", "100000");
                        endNode.addAttribute("y", "5000");
                    } else if (paramIndex == 2) {
                        Element startNode = animScaleNode.addElement(new QName("from", presentationNs));
                        Element endNode = animScaleNode.addElement(new QName("to", presentationNs));
                        startNode.addAttribute("x", "100000");
                        startNode.addAttribute("y", "5000");
                        endNode.addAttribute("x", "120000");
                        endNode.addAttribute("y", "150000");
                    } else if (paramIndex == 3) {
                        valNode = animScaleNode.addElement(new QName("to", presentationNs));
                        value = "150000";
                        valNode.addAttribute("x", "120000");
                        valNode.addAttribute("y", value);
                    }
                    return;

                default:
                    return;
            }
            // Reached only by types 0 (frame 0), 16 and 25, after each of them has set x.
            valNode.addAttribute("y", value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static final String ATTR_VAL = "val";

    /**
     * Adds a tgtEl/spTgt pair to parent that names the shape by spid. It may add a text sub-range
     * under it. Exactly one tgtEl is appended per call. At most one txEl is added, and a paragraph
     * range takes priority over a character range.
     */
    private void writeShapeTarget(Element parent, TextAnimation anim, String spid) {
        Element tgtEl = parent.addElement(new QName("tgtEl", presentationNs));
        Element spTgt = tgtEl.addElement(new QName("spTgt", presentationNs));
        spTgt.addAttribute("spid", spid);

        // A value of -1 means no single paragraph is targeted. Any other value, including other
        // negatives, is written as given.
        int paragraphIndex = anim.getParagraphIndex();
        if (paragraphIndex != -1) {
            Element txEl = spTgt.addElement(new QName("txEl", presentationNs));
            Element pRg = txEl.addElement(new QName("pRg", presentationNs));
            // Start and end are the same index, so the range covers exactly one paragraph. For
            // example, index 2 gives st="2" end="2".
            pRg.addAttribute("st", Integer.toString(paragraphIndex));
            pRg.addAttribute("end", Integer.toString(paragraphIndex));
        } else if (anim.getEffectType() == 3 && !anim.isAutoReverse()) {
            Element txEl = spTgt.addElement(new QName("txEl", presentationNs));
            Element charRg = txEl.addElement(new QName("charRg", presentationNs));
            // The value is above Integer.MAX_VALUE, so it cannot come from Integer.toString on an
            // int and is kept as a literal string. Start and end are the same value.
            String lastCp = "4294967295";
            charRg.addAttribute("st", lastCp);
            charRg.addAttribute("end", lastCp);
        }
    }

    /**
     * Appends one val element to parent and fills it with the value for the given spec and step.
     * Most specs use pathIndex (the current flag) to choose between formula variants. The val
     * element is added before the switch. Any call whose spec, step or pathIndex has no match
     * still leaves an empty val child under parent. Callers that loop over steps get one val per
     * call either way.
     */
    private void writeAnimValue(Element parent, int spec, TextAnimation anim, int step) {
        // Any exception from building the elements is printed and swallowed. Nodes already
        // appended before the failure stay in the tree.
        try {
            Element val = parent.addElement(new QName("val", presentationNs));
            int pathIndex = anim.getCurrentFlag();
            Element child;
            String attr;
            // Branches finish in one of two ways. Some add the element and its attribute directly,
            // then return. Others set child and attr and break, and the attribute is then added
            // after the switch. A branch that breaks must assign both, or the code after the
            // switch will not compile.
            switch (spec) {
                case 2:
                case 4: {
                    // The string value node is written for every step, even when no value follows
                    child = val.addElement(new QName("strVal", presentationNs));
                    if (step == 1) {
                        // Step 1 picks the x expression from pathIndex. Indexes outside 0 to 7
                        // return and leave the strVal without an attribute.
                        switch (pathIndex) {
                            case 0:
                            case 3:
                                attr = "ppt_x";
                                break;
                            case 1:
                            case 4:
                            case 6:
                                attr = "0-ppt_w/2";
                                break;
                            case 2:
                            case 5:
                            case 7:
                                attr = "1+ppt_w/2";
                                break;
                            default:
                                return;
                        }
                    } else if (step == 2) {
                        // Step 2 picks the y expression. The same index can start off one edge in
                        // x and another in y. For example, pathIndex 4 gives "0-ppt_w/2" at step 1
                        // and "1+ppt_h/2" at step 2.
                        switch (pathIndex) {
                            case 0:
                            case 4:
                            case 5:
                                attr = "1+ppt_h/2";
                                break;
                            case 1:
                            case 2:
                                attr = "ppt_y";
                                break;
                            case 3:
                            case 6:
                            case 7:
                                attr = "0-ppt_h/2";
                                break;
                            default:
                                return;
                        }
                    } else {
                        // Steps other than 1 and 2 also leave an attribute-less strVal, because it
                        // was added above.
                        return;
                    }
                    break;
                }
                case 11:
                    // This value does not depend on step, so every step writes "visible".
                    child = val.addElement(new QName("strVal", presentationNs));
                    attr = "visible";
                    break;
                case 20:
                    // Only step 2 produces a value. Every other step leaves val empty.
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                        return;
                    }
                    return;
                case 21:
                    // Written for every step, whatever step and pathIndex are.
                    val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                    return;
                case 22:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_w*0.70");
                        return;
                    }
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                        return;
                    }
                    return;
                case 23:
                    // For case 23, each step has its own pathIndex table. Indexes without an entry
                    // for that step leave val empty. For example, pathIndex 0 has values only at
                    // steps 1 and 2.
                    if (step == 1) {
                        if (pathIndex == 0) {
                            val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                            return;
                        }
                        if (pathIndex == 1 || pathIndex == 4) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x");
                            return;
                        }
                        if (pathIndex == 2) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x-ppt_w/2");
                            return;
                        }
                        if (pathIndex == 3) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x+ppt_w/2");
                            return;
                        }
                        return;
                    }
                    if (step == 2) {
                        if (pathIndex == 0) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                            return;
                        }
                        if (pathIndex == 1) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y+ppt_h/2");
                            return;
                        }
                        if (pathIndex == 2 || pathIndex == 3) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y");
                            return;
                        }
                        if (pathIndex == 4) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y-ppt_h/2");
                            return;
                        }
                        return;
                    }
                    if (step == 3) {
                        if (pathIndex == 1 || pathIndex == 4) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_w");
                            return;
                        }
                        if (pathIndex == 2 || pathIndex == 3) {
                            val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                            return;
                        }
                        return;
                    }
                    if (step == 4) {
                        if (pathIndex == 1 || pathIndex == 4) {
                            val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                            return;
                        }
                        if (pathIndex == 2 || pathIndex == 3) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                            return;
                        }
                        return;
                    }
                    return;
                case 24:
                    if (step == 1 || step == 2) {
                        val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                        return;
                    }
                    if (step == 3) {
                        val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "90");
                        return;
                    }
                    return;
                case 25:
                    if (step == 1 || step == 2) {
                        val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                        return;
                    }
                    if (step == 3) {
                        val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "360");
                        return;
                    }
                    return;
                case 26:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x-.2");
                        return;
                    }
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y");
                        return;
                    }
                    return;
                case 27:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x");
                        return;
                    }
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y-.1");
                        return;
                    }
                    return;
                case 28:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_w+.3");
                        return;
                    }
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                        return;
                    }
                    return;
                case 29:
                    if (step == 1) {
                        // pathIndex 0 and 1 write a float 0 at steps 1 and 2. Indexes 2 to 5 write
                        // size-scaled expressions instead.
                        if (pathIndex != 0 && pathIndex != 1) {
                            if (pathIndex == 2) {
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "2/3*ppt_w");
                                return;
                            }
                            if (pathIndex == 3) {
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "4*ppt_w");
                                return;
                            }
                            if (pathIndex == 4) {
                                // The area ppt_w*ppt_h is clamped to the range .3 to 1 before
                                // scaling. With an area of 0.5: (6*0.5-7.4)/-.7 = 6.29, so the
                                // value is about 6.29*ppt_w. An area of 1 or more gives 2*ppt_w,
                                // and an area of .3 or less gives 8*ppt_w.
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_w");
                                return;
                            }
                            if (pathIndex == 5) {
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "4/3*ppt_w");
                                return;
                            }
                            return;
                        }
                        val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                        return;
                    }
                    if (step == 2) {
                        if (pathIndex != 0 && pathIndex != 1) {
                            if (pathIndex == 2) {
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "2/3*ppt_h");
                                return;
                            }
                            if (pathIndex == 3) {
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "4*ppt_h");
                                return;
                            }
                            if (pathIndex == 4) {
                                // Same clamp as the width formula at step 1, applied to ppt_h, so
                                // both axes scale by the same factor.
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_h");
                                return;
                            }
                            if (pathIndex == 5) {
                                val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "4/3*ppt_h");
                                return;
                            }
                            return;
                        }
                        val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                        return;
                    }
                    if (step == 3) {
                        if (pathIndex == 1) {
                            val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0.5");
                            return;
                        }
                        if (pathIndex == 4) {
                            // Reuses the step 1 and 2 factor, halved and applied to ppt_h, then
                            // offset by 1.
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "1+(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_h/2");
                            return;
                        }
                        return;
                    }
                    // Only pathIndex 1 has a value at step 4. All other indexes leave val empty.
                    if (step == 4) {
                        if (pathIndex == 1) {
                            val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0.5");
                            return;
                        }
                        return;
                    }
                    return;
                case 30:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x");
                        return;
                    }
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y-.03");
                        return;
                    }
                    // Step 3 goes through the shared attribute write after the switch. Steps after
                    // 3 return with val empty.
                    if (step == 3) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_y+1";
                        break;
                    } else {
                        return;
                    }
                case 31:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x");
                        return;
                    }
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y+.1");
                        return;
                    }
                    return;
                case 32:
                    // The colour value is built under clrVal in drawingNs, not presentationNs. It
                    // is the same for every step.
                    child = val.addElement(new QName("clrVal", presentationNs)).addElement(new QName("srgbClr", drawingNs));
                    child.addAttribute(ATTR_VAL, "000000");
                    return;
                case 33:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x-.1");
                        return;
                    }
                    // Every step other than 1, including 0 and negatives, falls through to
                    // "ppt_y".
                    child = val.addElement(new QName("strVal", presentationNs));
                    attr = "ppt_y";
                    break;
                case 34:
                    // Only steps 2 and 4 have values. Steps 1 and 3 leave val empty.
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x");
                        return;
                    }
                    if (step == 4) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_y";
                        break;
                    } else {
                        return;
                    }
                case 35:
                    if (step == 1) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        // This value starts with '#', unlike the other expressions. It is written
                        // exactly as shown.
                        attr = "#ppt_x+0.25";
                        break;
                    } else if (step == 2) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_x";
                        break;
                    } else if (step == 7) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_y+ppt_h";
                        break;
                    } else {
                        return;
                    }
                case 37:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y+.1");
                        return;
                    } else if (step == 2) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_y-.1";
                        break;
                    } else {
                        if (step == 3) {
                            child = val.addElement(new QName("strVal", presentationNs));
                            attr = "ppt_x+.4";
                            break;
                        }
                        if (step == 4) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                            return;
                        }
                        if (step == 5) {
                            child = val.addElement(new QName("strVal", presentationNs));
                            attr = "ppt_w*.05";
                            break;
                        } else if (step == 6) {
                            child = val.addElement(new QName("strVal", presentationNs));
                            // This divides by .05, whereas step 5 multiplies by it. For example,
                            // ppt_w = 0.5 gives 0.025 at step 5 and 10 at step 6.
                            attr = "ppt_w/.05";
                            break;
                        } else if (step == 7) {
                            // Step 7 writes a float angle, not an expression string.
                            child = val.addElement(new QName("fltVal", presentationNs));
                            attr = "-90";
                            break;
                        } else {
                            return;
                        }
                    }
                case 38:
                    if (step == 1) {
                        child = val.addElement(new QName("fltVal", presentationNs));
                        attr = "-90";
                        break;
                    } else {
                        if (step == 2) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x-0.05");
                            return;
                        }
                        if (step == 3) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y+0.1");
                            return;
                        }
                        if (step == 4) {
                            // The offsets add up to ppt_x+0.45 and ppt_y-0.5. They are kept as
                            // separate terms in the string.
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x+0.4+0.05");
                            return;
                        }
                        if (step == 5) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y-0.4-0.1");
                            return;
                        }
                        return;
                    }
                case 40:
                    if (step == 1) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_w*0.05");
                        return;
                    }
                    if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                        return;
                    }
                    if (step == 3) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_x-.2");
                        return;
                    }
                    if (step == 4) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_y";
                        break;
                    } else {
                        return;
                    }
                case 41:
                    if (step == 1) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_x";
                        break;
                    } else if (step == 2) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_y";
                        break;
                    } else if (step == 3) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_h/10";
                        break;
                    } else if (step == 4) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_w/10";
                        break;
                    } else {
                        return;
                    }
                case 42:
                    if (step == 1) {
                        child = val.addElement(new QName("fltVal", presentationNs));
                        attr = "45";
                        break;
                    } else {
                        if (step == 2) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y+1");
                            return;
                        }
                        return;
                    }
                case 44:
                    val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                    return;
                case 45:
                    if (step == 1) {
                        child = val.addElement(new QName("fltVal", presentationNs));
                        attr = "90";
                        break;
                    } else if (step == 2) {
                        child = val.addElement(new QName("fltVal", presentationNs));
                        attr = "-1";
                        break;
                    } else {
                        if (step == 3) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y");
                            return;
                        }
                        return;
                    }
                case 46:
                    if (step == 1) {
                        child = val.addElement(new QName("fltVal", presentationNs));
                        attr = "720";
                        break;
                    } else {
                        // Every step other than 1, including 0 and negatives, writes a float 0.
                        val.addElement(new QName("fltVal", presentationNs)).addAttribute(ATTR_VAL, "0");
                        return;
                    }
                case 47:
                    if (step == 1) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_h/20";
                        break;
                    } else if (step == 2) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_w+.3");
                        return;
                    } else if (step == 3) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_x-.3";
                        break;
                    } else {
                        if (step == 4) {
                            val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y");
                            return;
                        }
                        return;
                    }
                case 49:
                    // This reads the same flag as pathIndex and ignores step. Flag 0 gives "ppt_h"
                    // and flag 1 gives "ppt_w", and any other flag leaves val empty.
                    int flag = anim.getCurrentFlag();
                    if (flag == 0) {
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_h");
                        return;
                    }
                    if (flag == 1) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_w";
                        break;
                    } else {
                        return;
                    }
                case 50:
                    if (step == 1) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_w*2.5";
                        break;
                    } else if (step == 2) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_h*0.01";
                        break;
                    } else if (step == 3) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_x";
                        break;
                    } else {
                        if (step == 4) {
                            child = val.addElement(new QName("strVal", presentationNs));
                            // Only steps 1 to 4 have values. Step 4 ends the chain, and later
                            // steps leave val empty.
                            attr = "ppt_h+1";
                            break;
                        }
                        return;
                    }
                case 51:
                    if (step == 1) {
                        child = val.addElement(new QName("strVal", presentationNs));
                        attr = "ppt_x";
                        break;
                    } else if (step == 2) {
                        // Steps above 2 leave val empty.
                        val.addElement(new QName("strVal", presentationNs)).addAttribute(ATTR_VAL, "ppt_y+1");
                        return;
                    } else {
                        return;
                    }
                // Specs not listed, such as 36, 39, 43 and 48, return with val empty.
                default:
                    return;
            }
            // This is reached only through a break, so child and attr were both set in the branch
            // that was taken.
            child.addAttribute(ATTR_VAL, attr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private int sequenceIndex;
    private int buildIndex;
    private PresentationExporter exporter;

    /**
     * Adds one animEffect behaviour, always with transition "out", to container. Its cTn takes the
     * next idCounter value, so ids follow call order. Any exception is printed and swallowed,
     * which can leave a partly built node in container.
     */
    private void appendEffectAnim(Element container, int type, TextAnimation anim, String spidref) {
        try {
            Element animEffect = container.addElement(new QName("animEffect", presentationNs));
            animEffect.addAttribute("transition", "out");
            setTransitionFilter(anim, animEffect, type);

            Element cBhvr = animEffect.addElement(new QName("cBhvr", presentationNs));
            Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
            cTn.addAttribute("id", Integer.toString(idCounter++));
            String delayValue;

            // Types 34, 35, 36 and 38 read both the duration and the start delay from the same
            // getter, called once with true and once with false. The other types use getDuration
            // and add a delay condition only for type 37.
            if (type == 34) {
                cTn.addAttribute("dur", getDelayValue(anim, false));
                delayValue = getDelayValue(anim, true);
                addDelayCondition(cTn, delayValue);
            } else if (type == 35) {
                cTn.addAttribute("dur", getRotationAngle(anim, true));
                cTn.addAttribute("accel", "50000");
                delayValue = getRotationAngle(anim, false);
                addDelayCondition(cTn, delayValue);
            } else if (type == 36) {
                cTn.addAttribute("dur", getScaleValue(anim, true));
                cTn.addAttribute("accel", "100000");
                delayValue = getScaleValue(anim, false);
                addDelayCondition(cTn, delayValue);
            } else if (type == 38) {
                cTn.addAttribute("dur", getEndValue(anim, true));
                cTn.addAttribute("accel", "100000");
                delayValue = getEndValue(anim, false);
                addDelayCondition(cTn, delayValue);
            } else {
                cTn.addAttribute("dur", getDuration(anim));
                if (type == 37) {
                    cTn.addAttribute("accel", "50000");
                    delayValue = "0";
                    addDelayCondition(cTn, delayValue);
                } else if (type == 41) {
                    // tmFilter pairs are time,progress points. Progress stays at 0 until half the
                    // duration, then rises linearly to 1 at the end.
                    cTn.addAttribute("tmFilter", "0,0; .5, 0; 1, 1");
                }
            }

            // The target is written after cTn, so the cTn element comes before tgtEl inside cBhvr.
            writeShapeTarget(cBhvr, anim, spidref);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds one animClr behaviour. flag selects which attribute types 9 to 26 animate: 1 is
     * style.color, 2 is fillcolor and 3 is stroke.color. Any other flag leaves attrName empty for
     * those types.
     */
    private void appendColorAnim(Element container, int type, TextAnimation anim, String spidref, int flag) {
        try {
            Element animClr = container.addElement(new QName("animClr", presentationNs));
            // These types animate toward an absolute colour in rgb, written under "to". All other
            // types shift by an hsl offset under "by", so this set must stay equal to the one that
            // picks "to" further down.
            if (type == 1 || type == 2 || type == 5 || type == 14 || type == 17 ||
                    type == 22 || type == 23 || type == 24 || type == 26) {
                animClr.addAttribute("clrSpc", "rgb");
            } else {
                animClr.addAttribute("clrSpc", "hsl");
            }

            animClr.addAttribute("dir", "cw");
            Element cBhvr = animClr.addElement(new QName("cBhvr", presentationNs));
            // The && binds tighter than ||, so type 5 always gets childStyle, while types 9 to 26
            // get it only when flag is 1.
            if (type == 5 || type >= 9 && type <= 26 && flag == 1) {
                cBhvr.addAttribute("override", "childStyle");
            }

            Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
            cTn.addAttribute("id", Integer.toString(idCounter++));
            // Type 14 goes to the colour and automatically reverses. The tmFilter reaches full
            // progress at one third of the duration and then holds.
            if (type == 14) {
                cTn.addAttribute("dur", computeDuration(anim));
                cTn.addAttribute("accel", "50000");
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
                cTn.addAttribute("tmFilter", "0, 0; .33333, 1; 1, 1");
                addDelayCondition(cTn, "0");
            } else {
                cTn.addAttribute("dur", getDuration(anim));
                if (type == 24) {
                    cTn.addAttribute("autoRev", "1");
                }

                cTn.addAttribute("fill", "hold");
            }

            // Type 26 waits for one computed duration before starting, so it follows any earlier
            // step written with that same duration.
            if (type == 26) {
                addDelayCondition(cTn, computeDuration(anim));
            }

            writeShapeTarget(cBhvr, anim, spidref);
            Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", presentationNs));
            Element attrName = attrNameLst.addElement(new QName("attrName", presentationNs));
            String hVal;
            if (type == 1) {
                hVal = "fillcolor";
                attrName.addText(hVal);
            } else if (type == 2) {
                hVal = "stroke.color";
                attrName.addText(hVal);
            } else if (type == 5) {
                hVal = "style.color";
                attrName.addText(hVal);
            } else if (type == 9 || type == 10 || type == 11 || type == 12 || type == 14 || type == 15 || type == 17 || type == 19 || type == 22 || type == 23 || type == 24 || type == 26) {
                if (flag == 1) {
                    hVal = "style.color";
                    attrName.addText(hVal);
                } else if (flag == 2) {
                    hVal = "fillcolor";
                    attrName.addText(hVal);
                } else if (flag == 3) {
                    hVal = "stroke.color";
                    attrName.addText(hVal);
                }
            }

            // In this branch the local colorHSL actually holds the "to" element.
            Element colorHSL;
            String sVal;
            if (type == 1 || type == 2 || type == 5 || type == 14 || type == 17 || type == 22 || type == 23 || type == 24 || type == 26) {
                colorHSL = animClr.addElement(new QName("to", presentationNs));
                addColorElement(colorHSL, anim);
            } else {
                colorHSL = animClr.addElement(new QName("by", presentationNs)).addElement(new QName("hsl", presentationNs));
                // Types 10 and 11 rotate the hue only, with 11 turning the opposite way. Types
                // other than 9, 10, 11, 12, 15 and 19 get an hsl element with no attributes.
                if (type == 9) {
                    colorHSL.addAttribute("h", "0");
                    colorHSL.addAttribute("s", "12549");
                    colorHSL.addAttribute("l", "25098");
                } else if (type != 10 && type != 11) {
                    if (type == 12) {
                        colorHSL.addAttribute("h", "0");
                        colorHSL.addAttribute("s", "-70588");
                        colorHSL.addAttribute("l", "0");
                    } else if (type == 15) {
                        colorHSL.addAttribute("h", "10842353");
                        colorHSL.addAttribute("s", "0");
                        colorHSL.addAttribute("l", "0");
                    } else if (type == 19) {
                        colorHSL.addAttribute("h", "0");
                        colorHSL.addAttribute("s", "-12549");
                        colorHSL.addAttribute("l", "-25098");
                    }
                } else {
                    sVal = type == 11 ? "-7200000" : "7200000";
                    colorHSL.addAttribute("h", sVal);
                    colorHSL.addAttribute("s", "0");
                    colorHSL.addAttribute("l", "0");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes every behaviour for the effect id (getAnimType) of rcdNew into parent, then one trailing set
     * node. The order of the calls inside each case sets the child order and the cTn ids. Unlisted
     * ids return before the trailing set is written.
     */
    private void appendShapeAnims(Element parent, TextAnimation rcdNew, String spidRef) {
        try {
            int type = rcdNew.getAnimType();
            switch (type) {
                case 0:
                case 1:
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 12:
                case 13:
                case 14:
                case 16:
                case 18:
                case 19:
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    break;
                case 2:
                case 4:
                case 42:
                case 49:
                case 51:
                    // j runs from 1 to 2 and is passed to writeAnimation as its index or flag. The
                    // upper bound fixes how many behaviours each preset produces.
                    for (int j = 1; j < 3; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 11:
                case 15:
                    this.writeAnimation(parent, type, rcdNew, spidRef, 1);
                    break;
                // This case writes nothing itself. The break still reaches addSetNode2 below,
                // while the default case does not.
                case 17:
                    // only the trailing set node is written
                    break;
                case 20:
                case 27:
                case 31:
                case 33:
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    for (int j = 1; j < 3; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 21:
                case 22:
                case 26:
                case 28:
                    for (int j = 1; j < 3; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    break;
                case 23:
                    // Only indexes 1 and 2 are written when getCurrentFlag() is 0. Any other flag
                    // value also writes indexes 3 and 4.
                    for (int j = 1; j < 5 && (rcdNew.getCurrentFlag() != 0 || j < 3); ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 24:
                case 25:
                case 45:
                    for (int j = 1; j < 4; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    break;
                case 29:
                    int flagNum;
                    for (flagNum = 1; flagNum < 3; ++flagNum) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, flagNum);
                    }

                    // Flag 1 adds indexes 3 and 4. Flag 4 adds only index 3. Other flags add
                    // nothing beyond indexes 1 and 2.
                    if (rcdNew.getCurrentFlag() == 1) {
                        for (flagNum = 3; flagNum < 5; ++flagNum) {
                            this.writeAnimation(parent, type, rcdNew, spidRef, flagNum);
                        }
                    } else if (rcdNew.getCurrentFlag() == 4) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, 3);
                    }
                    break;
                case 30:
                case 46:
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    for (int j = 1; j < 4; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 32:
                case 39:
                    for (int j = 1; j < 3; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    this.writeSetAnimation(parent, type, rcdNew, spidRef);
                    break;
                case 34:
                case 40:
                case 41:
                case 50:
                    for (int j = 1; j < 5; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    break;
                case 35:
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    for (int j = 1; j < 8; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }

                    // Type 35 writes seven writeAnimation nodes followed by eight writeAnimScale
                    // nodes, all after its effect.
                    for (int j = 1; j < 9; ++j) {
                        this.writeAnimScale(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 36:
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    for (int j = 1; j < 3; ++j) {
                        this.writeAnimScale(parent, type, rcdNew, spidRef, j);
                    }

                    for (int j = 1; j < 5; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 37:
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    for (int j = 1; j < 8; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 38:
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    for (int j = 1; j < 6; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 43:
                case 44:
                case 47:
                    for (int j = 1; j < 5; ++j) {
                        this.writeAnimation(parent, type, rcdNew, spidRef, j);
                    }
                    break;
                case 48:
                    this.writeAnimScale(parent, type, rcdNew, spidRef, 1);
                    this.writeMotionPath(parent, type, rcdNew, spidRef);
                    this.appendEffectAnim(parent, type, rcdNew, spidRef);
                    break;
                default:
                    return;
            }

            // This is reached by every listed preset, including 17, because each case ends with
            // break rather than return.
            this.addSetNode2(parent, type, rcdNew, spidRef);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one set behaviour. index picks which of several properties this call sets for
     * multi-property types: 6 and 30 use 1 to 4, 13 and 21 use 1 to 3, and types 1, 14, 17, 23, 24
     * and 26 use 1 to 2.
     */
    private void appendSetAnim(Element parent, int type, TextAnimation anim, String shapeId, int index) {
        try {
            Element set = parent.addElement(new QName("set", presentationNs));
            Element cBhvr = set.addElement(new QName("cBhvr", presentationNs));
            String overrideName;
            String overrideVal;
            // This is a negated list. The types it names get override="childStyle": 4, 6, 20 and
            // 28 always, 13 and 21 at index 1, and 30 at index 1 or 2. Of the remaining types,
            // only 7 gets rctx.
            if (type != 4 && type != 6 && (type != 13 || index != 1) &&
                    type != 20 && (type != 21 || index != 1) && type != 28 &&
                    (type != 30 || index != 1 && index != 2)) {
                if (type == 7) {
                    overrideName = "rctx";
                    overrideVal = "PPT";
                    cBhvr.addAttribute(overrideName, overrideVal);
                }
            } else {
                overrideName = "override";
                overrideVal = "childStyle";
                cBhvr.addAttribute(overrideName, overrideVal);
            }

            Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
            cTn.addAttribute("id", Integer.toString(idCounter++));
            cTn.addAttribute("dur", getDuration(anim));
            if (type == 13 || type == 24) {
                cTn.addAttribute("autoRev", "1");
            }

            // Type 30 always gets fill="hold". The second call sets the same value as the first,
            // so it does not matter whether isAnimatable passed.
            if (isAnimatable(anim)) {
                cTn.addAttribute("fill", "hold");
            }

            if (type == 30) {
                cTn.addAttribute("fill", "hold");
            }

            if (type == 26) {
                addDelayCondition(cTn, computeDuration(anim));
            }

            writeShapeTarget(cBhvr, anim, shapeId);
            Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", presentationNs));
            Element attrName = attrNameLst.addElement(new QName("attrName", presentationNs));
            // "fill.type" is the default attribute name. It is used as is for index 1 of the fill
            // types, for types 9 to 22 in the colour group, and for index 3 of types 13 and 21.
            overrideVal = "fill.type";
            // This attribute selection has to pair index for index with the value selection under
            // "to" below. Changing one branch without the other gives a set node whose value does
            // not fit its attribute.
            if (type != 1 && type != 14 && type != 17 && type != 23 && type != 24 && type != 26) {
                if (type == 2) {
                    overrideVal = "stroke.on";
                    attrName.addText(overrideVal);
                } else if (type != 4) {
                    if (type == 6) {
                        if (index == 1) {
                            overrideVal = "style.fontStyle";
                            attrName.addText(overrideVal);
                        } else if (index == 2) {
                            attrName.addText("style.fontWeight");
                        } else if (index == 3) {
                            attrName.addText("style.textDecorationUnderline");
                        }
                    } else if (type == 7) {
                        overrideVal = "style.opacity";
                        attrName.addText(overrideVal);
                    } else if (type != 9 && type != 10 && type != 11 && type != 12 && type != 15 && type != 19 && type != 22) {
                        if (type != 13 && type != 21) {
                            if (type == 20) {
                                attrName.addText("style.textDecorationUnderline");
                            } else if (type == 28) {
                                attrName.addText("style.fontWeight");
                            } else if (type == 30) {
                                if (index == 1) {
                                    overrideVal = "style.color";
                                    attrName.addText(overrideVal);
                                } else if (index == 2) {
                                    overrideVal = "style.fontStyle";
                                    attrName.addText(overrideVal);
                                } else if (index == 3) {
                                    attrName.addText("style.fontWeight");
                                } else if (index == 4) {
                                    attrName.addText("style.textDecorationUnderline");
                                }
                            }
                        } else if (index == 1) {
                            overrideVal = "style.color";
                            attrName.addText(overrideVal);
                        } else if (index == 2) {
                            overrideVal = "fillcolor";
                            attrName.addText(overrideVal);
                        } else if (index == 3) {
                            attrName.addText(overrideVal);
                        }
                    } else {
                        attrName.addText(overrideVal);
                    }
                } else {
                    overrideVal = "style.fontFamily";
                    attrName.addText(overrideVal);
                }
            } else if (index == 1) {
                attrName.addText(overrideVal);
            } else if (index == 2) {
                overrideVal = "fill.on";
                attrName.addText(overrideVal);
            }

            Element to = set.addElement(new QName("to", presentationNs));
            String overrideVal2;
            // Types 13 and 21 set a colour at indexes 1 and 2 and a solid fill at index 3,
            // matching the attribute names chosen above.
            if (type == 13 || type == 21) {
                if (index == 1 || index == 2) {
                    Element clrVal = to.addElement(new QName("clrVal", presentationNs));
                    addColorElement(clrVal, anim);
                } else if (index == 3) {
                    Element strValX = to.addElement(new QName("strVal", presentationNs));
                    strValX.addAttribute("val", "solid");
                }
            } else {
                Element strVal;
                if (type == 30) {
                    if (index == 1) {
                        strVal = to.addElement(new QName("clrVal", presentationNs));
                        addColorElement(strVal, anim);
                    } else if (index == 2) {
                        strVal = to.addElement(new QName("strVal", presentationNs));
                        strVal.addAttribute("val", "italic");
                    } else if (index == 3) {
                        strVal = to.addElement(new QName("strVal", presentationNs));
                        strVal.addAttribute("val", "bold");
                    } else if (index == 4) {
                        strVal = to.addElement(new QName("strVal", presentationNs));
                        strVal.addAttribute("val", "true");
                    }
                } else {
                    Element strVal2 = to.addElement(new QName("strVal", presentationNs));
                    if (type != 1 && type != 14 && type != 17 && type != 23 && type != 24 && type != 26) {
                        if (type != 2 && type != 20) {
                            if (type == 4) {
                                overrideVal2 = anim.getText();
                                strVal2.addAttribute("val", overrideVal2);
                            } else {
                                if (type == 6) {
                                    if (index == 1) {
                                        overrideVal2 = "normal";
                                        strVal2.addAttribute("val", overrideVal2);
                                    } else if (index == 2) {
                                        strVal2.addAttribute("val", "bold");
                                    } else if (index == 3) {
                                        overrideVal2 = "false";
                                        strVal2.addAttribute("val", overrideVal2);
                                    }
                                } else if (type == 7) {
                                    // Steps 0 to 3 map to fixed opacities of 0.75, 0.5,
                                    // 0.25 and 0. Any other step uses 1 minus the scale value, so
                                    // a scale of 0.4 gives "0.6".
                                    int repeatCount = anim.getPresetIndex();
                                    if (repeatCount == 0) {
                                        overrideVal2 = "0.75";
                                    } else if (repeatCount == 1) {
                                        overrideVal2 = "0.5";
                                    } else if (repeatCount == 2) {
                                        overrideVal2 = "0.25";
                                    } else if (repeatCount == 3) {
                                        overrideVal2 = "0";
                                    } else {
                                        overrideVal2 = Float.toString(1.0F - anim.getScaleValue());
                                    }

                                    strVal2.addAttribute("val", overrideVal2);
                                } else if (type != 9 && type != 10 && type != 11 && type != 12 && type != 15 && type != 19 && type != 22) {
                                    // Types not covered here, other than 28, get a strVal with no
                                    // val attribute.
                                    if (type == 28) {
                                        strVal2.addAttribute("val", "bold");
                                    }
                                } else {
                                    strVal2.addAttribute("val", "solid");
                                }
                            }
                        } else {
                            strVal2.addAttribute("val", "true");
                        }
                    } else if (index == 1) {
                        strVal2.addAttribute("val", "solid");
                    } else if (index == 2) {
                        strVal2.addAttribute("val", "true");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes an animMotion along the paint bounds of the shape that getShapeById(49,
     * getStartMode()) returns. It returns without adding anything when that shape or its bounds
     * are null.
     */
    private void appendMotionAnim(Element container, TextAnimation anim, String spidref) {
        try {
            // The cast to ShapeObject throws ClassCastException for any other shape type. The catch
            // below swallows it, and no node is written.
            ShapeObject s = (ShapeObject) document.getContainer().getObject(49, anim.getPathObjectId()); // choice: the table-49 lookup in the form of the twins :1507 and :3309 (getContainer().getObject(49, id), cast to ShapeObject; BaseShape is declared nowhere); getStartMode is getPathObjectId: the motion path's table-49 id, as TextAnimation:241 reads getObject(49, getPathObjectId()) and SlideXmlLoader writes setPathObjectId(path.getId())
            if (s == null) {
                return;
            }
            AnimationObject anchor = (AnimationObject) s.getPaintBounds(); // choice: ShapePath is declared nowhere; a motion path's geometry is the AnimationObject that OverlayPainter.createTextShape builds from the path text (SlideXmlLoader.loadMotionPath, ShapeRecordParser:1272)
            if (anchor == null) {
                return;
            }
            String result = anchor.readKeyText(); // choice: the path text the motion path was built from, kept as its key text (OverlayPainter.createTextShape setKeyText); exporter is never assigned
            Element animMotion = container.addElement(new QName("animMotion", presentationNs));
            animMotion.addAttribute("origin", "layout");
            animMotion.addAttribute("path", result);
            // Selectable shapes get a fixed path. All others get a path relative to the shape.
            animMotion.addAttribute("pathEditMode", s.isSelectable2() ? "fixed" : "relative");
            if (anim.getAnimType() >= 18) {
            }

            // ptsTypes is always written, and always empty.
            animMotion.addAttribute("ptsTypes", "");
            Element cBhvr = animMotion.addElement(new QName("cBhvr", presentationNs));
            Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
            cTn.addAttribute("id", Integer.toString(idCounter++));
            cTn.addAttribute("dur", getDuration(anim));
            // A negative speed plays the motion in reverse at normal rate.
            if (s.isMovable()) {
                cTn.addAttribute("spd", "-100000");
            }

            cTn.addAttribute("fill", "hold");
            writeShapeTarget(cBhvr, anim, spidref);
            Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", presentationNs));
            Element attrName = attrNameLst.addElement(new QName("attrName", presentationNs));
            // Motion is declared over both ppt_x and ppt_y, in this order.
            attrName.addText("ppt_x");
            attrName = attrNameLst.addElement(new QName("attrName", presentationNs));
            attrName.addText("ppt_y");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 为文本形状扩充的逐字动画设置。
     * @param parent   父节点。
     * @param type     动画效果类型。
     * @param item     当前形状的动画信息。
     * @param shapeId  文本形状的打包ID。
     * @param option   动画子类型。
     */
    private void writeAnimation(Element parent, int type, TextAnimation item, String shapeId, int option){
        try {
            Element anim;
            // Type 43 with option 4 is the one case written as animRot rather than anim. It
            // rotates by 21600000, which is 360 degrees in sixtieths of a degree, and it carries
            // no calcmode or valueType.
            if (type == 43 && option == 4) {
                anim = parent.addElement(new QName("animRot", presentationNs));
                anim.addAttribute("by", "21600000");
            } else {
                anim = parent.addElement(new QName("anim", presentationNs));
                String type1 = null;
                if (type == 11) {
                    anim.addAttribute("calcmode", "discrete");
                    type1 = "str";
                } else if (type == 32) {
                    anim.addAttribute("calcmode", "discrete");
                    type1 = "clr";
                } else {
                    String attr1Value = "(0.5)"; // $NON-NLS-1$
                    String attr2Value = "(0.5)"; //$NON-NLS-1$
                    // Type 15 writes an empty "to" value, and it returns before addAttributeName,
                    // which leaves attrName with no text.
                    if (type == 15) {
                        attr1Value = ""; // $NON-NLS-1$
                        anim.addAttribute("to", attr1Value);
                    } else if (type == 36) {
                        if (option == 1) {
                            anim.addAttribute("from", "(ppt_x)");
                            anim.addAttribute("to", attr2Value);
                        } else if (option == 2) {
                            anim.addAttribute("from", attr1Value);
                            anim.addAttribute("to", attr2Value);
                        } else if (option == 3) {
                            attr1Value = "(ppt_y)";
                            attr2Value = "(ppt_y+0.4)";
                            anim.addAttribute("from", attr1Value);
                            anim.addAttribute("to", attr2Value);
                        } else if (option == 4) {
                            attr1Value = "(ppt_y)";
                            anim.addAttribute("from", attr1Value);
                            attr2Value = "(ppt_y)";
                            anim.addAttribute("to", attr2Value);
                        }
                    } else if (type == 39) {
                        if (option == 1) {
                            anim.addAttribute("from", "(ppt_x)"); // $NON-NLS-1$
                            anim.addAttribute("to", "(ppt_x+1)"); // $NON-NLS-1$
                        } else if (option == 2) {
                            anim.addAttribute("from", "0"); //$NON-NLS-1$
                            anim.addAttribute("to", "-1.0"); //$NON-NLS-1$
                        }
                    } else if (type == 43) {
                        if (option == 1) {
                            anim.addAttribute("from", "(ppt_w)"); // $NON-NLS-1$
                            anim.addAttribute("to", "(-ppt_w*2)"); // $NON-NLS-1$
                        } else if(option == 2){
                            attr1Value = "(ppt_w*0.50)"; // $NON-NLS-1$
                            anim.addAttribute("by", attr1Value);
                        } else if(option == 3){
                            anim.addAttribute("from", "(ppt_y)");
                            anim.addAttribute("to", "(1+ppt_h/2)");
                        }
                    }
                    anim.addAttribute("calcmode", "lin");
                    type1 = "num";
                }
                anim.addAttribute("valueType", type1);
            }

            Element beVio = anim.addElement(new QName("cBhvr", presentationNs));
            // Only effect types 2 and 4 get additive="base"; type 32 with option 1 and type 43
            // with option 1 each get one other behavior attribute, and every other pair writes a
            // bare cBhvr.
            if(type == 2 || type == 4){
                beVio.addAttribute("additive", "base");
            }else if(type == 32 && option == 1){
                beVio.addAttribute("override", "childStyle");
            }else if(type == 43 && option == 1){
                beVio.addAttribute("rctx", "PPT");
            }
            Element cTn = beVio.addElement(new QName("cTn", presentationNs));
            // idCounter is shared by every node this writer emits, so each cTn takes the next id
            // in the order nodes are written. Reordering these writer calls renumbers every later
            // id.
            cTn.addAttribute("id", Integer.toString(idCounter++));
            writeTiming(cTn, type, item, option);
            writeStartCondition(cTn, type, item, option);
            writeShapeTarget(beVio, item, shapeId);
            Element attrNameLst = beVio.addElement(new QName("attrNameLst", presentationNs));
            Element attrName = attrNameLst.addElement(new QName("attrName", presentationNs));

            // The order of the early returns matters. Type 15 stops before an attribute name is
            // added, and types 36, 39 and 43 stop after the name but before any tavLst is created,
            // so their keyframes come only from the from/to/by attributes above.
            if (type == 15) {
                return;
            }
            addAttributeName(attrName, type, item, option);

            if (type == 36 || type == 39 || type == 43) {
                return;
            }

            // From here on, the listed type and option pairs write their whole keyframe list
            // through writeAnimFormulas and return. For every other pair the list is exactly two
            // tav keyframes, one at tm 0 and one at the end, with setTransitionOption possibly
            // adding nodes in between.
            Element tavLst = anim.addElement(new QName("tavLst", presentationNs));
            if (type == 20 && option == 1) {
                writeAnimFormulas(tavLst, type, option);
                return;
            }
            else if (type == 34 && (option == 1 || option == 3)) {
                writeAnimFormulas(tavLst, type, option);
                return;
            }
            else if (type == 35 && (option == 3 || option == 4 || option == 5 || option == 6)) {
                writeAnimFormulas(tavLst, type, option);
                return;
            }
            else if (type == 44 && (option == 3 || option == 4)) {
                writeAnimFormulas(tavLst, type, option);
                return;
            }
            else if (type == 49 && (option == 2)) {
                // For type 49 with option 2, the shape's current flag picks the formula set. A
                // flag other than 0 or 1 leaves the tavLst empty.
                int flag = item.getCurrentFlag();
                if (flag == 0) {
                    writeAnimFormulas(tavLst, type, 0);
                } else if (flag == 1) {
                    writeAnimFormulas(tavLst, type, 1);
                }
                return;
            }
            Element tav = tavLst.addElement(new QName("tav", presentationNs));
            tav.addAttribute("tm", "0");
            writeParamValue(tav, type, item, option);
            setTransitionOption(tavLst, type, option);
            tav = tavLst.addElement(new QName("tav", presentationNs));
            // Discrete string and color animations (types 11 and 32) put their second keyframe at
            // 50000, which is half the duration, so the value switches midway. Linear ones end at
            // 100000, the full duration.
            tav.addAttribute("tm", (type == 11 || type == 32) ? "50000" : "100000");
            writeAnimValue(tav, type, item, option);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为文本形状扩充命令设置。
     * @param timeNode 来自父级的时间点节点。
     * @param item     当前形状的动画信息。
     * @param shapeId  文本形状的打包ID。
     */
    private void writeCommand(Element timeNode, TextAnimation item, String shapeId){
        try {
            Element command = timeNode.addElement(new QName("cmd", presentationNs));
            command.addAttribute("type", "call");
            command.addAttribute("cmd", "playFrom(0.0)");
            Element cBhvr = command.addElement(new QName("cBhvr", presentationNs));
            Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
            cTn.addAttribute("id", Integer.toString(idCounter++));
            // A duration of 1 with fill="hold" keeps the state the command leaves behind after it
            // fires.
            cTn.addAttribute("dur", "1");
            cTn.addAttribute("fill", "hold");
            writeShapeTarget(cBhvr, item, shapeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 为文本形状扩充尺寸动画设置。
     * @param root     父节点。
     * @param type     动画效果类型。
     * @param item     当前形状的动画信息。
     * @param shapeId  文本形状的打包ID。
     * @param option   动画子类型。
     */
    private void writeAnimScale(Element root, int type, TextAnimation item, String shapeId, int option){
        try {
            Element animScale = root.addElement(new QName("animScale", presentationNs));
            Element cBhvr = animScale.addElement(new QName("cBhvr", presentationNs));
            Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
            cTn.addAttribute("id", Integer.toString(idCounter++));
            String valueDelay = null;
            if (type == 35) {
                // For type 35, getOffsetValue gives the duration when its flag is true and the
                // delay when it is false. Even options decelerate over half the time.
                cTn.addAttribute("dur", getOffsetValue(item, option, true));
                if (option == 2 || option == 4 || option == 6 || option == 8) {
                    cTn.addAttribute("decel", "50000");
                }
                valueDelay = getOffsetValue(item, option, false);
                addDelayCondition(cTn, valueDelay);
            } else if (type == 36) {
                if (option == 1) {
                    cTn.addAttribute("dur", getScaleValue(item, true));
                    cTn.addAttribute("accel", "100000");
                    valueDelay = getScaleValue(item, false);
                    addDelayCondition(cTn, valueDelay);
                } else if (option == 2) {
                    cTn.addAttribute("dur", getScaleValue(item, false));
                    cTn.addAttribute("decel", "100000");
                }
            } else if (type == 48) {
                cTn.addAttribute("dur", getDuration(item));
                cTn.addAttribute("accel", "50000");
                valueDelay = "0";
                addDelayCondition(cTn, valueDelay);
            }
            writeShapeTarget(cBhvr, item, shapeId);

            String y;
            Element tempNode1, tempNode2;
            // For type 35, odd options squash to a y scale (option 1 gives 60000, which is 60%)
            // and even options restore 100%. Any other option returns before a y value is written,
            // which leaves "to" with only x.
            if (type == 35) {
                tempNode2 = animScale.addElement(new QName("to", presentationNs));
                tempNode2.addAttribute("x", "100000");
                if (option == 1) {
                    y="60000";
                } else if (option == 3) {
                    y="80000";
                } else if (option == 5) {
                    y="90000";
                } else if (option == 7) {
                    y="95000";
                } else if (option==2 || option==4 || option==6 || option==8) {
                    y="100000";
                } else {
                    return;
                }
                tempNode2.addAttribute("y", y);
            } else if (type == 36) {
                tempNode1 = animScale.addElement(new QName("from", presentationNs));
                tempNode2 = animScale.addElement(new QName("to", presentationNs));

                if(option == 1){
                    // Scale values are in thousandths of a percent. Option 1 grows from 200%x450%
                    // to 10%, and option 2 grows from 100% back out to 200%x450%, so the two
                    // options mirror each other.
                    tempNode1.addAttribute("x", "200000");
                    tempNode1.addAttribute("y", "450000");
                    tempNode2.addAttribute("x", "10000");
                    tempNode2.addAttribute("y", "10000");
                }else if(option == 2){
                    tempNode1.addAttribute("x", "100000");
                    tempNode1.addAttribute("y", "100000");
                    tempNode2.addAttribute("x", "200000");
                    tempNode2.addAttribute("y", "450000");
                }
            } else if (type == 48) {
                tempNode1 = animScale.addElement(new QName("from", presentationNs));
                tempNode1.addAttribute("x", "100000");
                tempNode1.addAttribute("y", "100000");
                tempNode2 = animScale.addElement(new QName("to", presentationNs));
                // Type 48 scales from 100% to 250%, where 250000 means 250%.
                tempNode2.addAttribute("x", "250000");
                tempNode2.addAttribute("y", "250000");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 写出动画时使用到的声音或视频。
     * @param root     根节点。
     * @param item     文本形状的动画信息。
     * @param shapeId  文本形状的ID前缀。
     */
    private void writeMediaNode(Element root, TextAnimation item, String shapeId) {
        try{
            Element el = null;
            EditableObject object = context.mediaWriter.getObject(shapeId);
            // Only object types 5 (audio) and 6 (video) produce a media node; any other type
            // returns without writing anything. A null object from getObject throws and is
            // swallowed by the catch.
            if (object.getType() == 5) {
                el = root.addElement(new QName("audio", presentationNs));
            }
            else if (object.getType() == 6) {
                el = root.addElement(new QName("video", presentationNs));
            }
            if (el == null) {
                return;
            }
            Element cMediaNode = el.addElement(new QName("cMediaNode", presentationNs));
            cMediaNode.addAttribute("vol", "80000");

            int range = item.getBoundsIndex();
            // The slide count is written only when bounds index 2 is chosen and the count is
            // positive; the readers keep it with setTextSize, as the PPT writer reads it.
            if (range == 2) {
                int temp = item.getTextSize();
                if (temp > 0) {
                    cMediaNode.addAttribute("numSld", Integer.toString(temp));
                }
            }

            Element cTn = cMediaNode.addElement(new QName("cTn", presentationNs));
            cTn.addAttribute("id", Integer.toString(idCounter++));
            //重复
            int repeat = item.getRepeatType();
            String count = null;
            // The repeat type maps to a repeat count in thousandths: 1 gives 2000, which is 2
            // repeats, and 5 gives 10 repeats. Indexes 6 and 7 loop indefinitely, and any other
            // index writes no repeatCount.
            switch(repeat){
                case 1: count = "2000"; break;
                case 2: count = "3000"; break;
                case 3: count = "4000"; break;
                case 4: count = "5000"; break;
                case 5: count = "10000"; break;
                case 6:
                case 7: count = "indefinite"; break;
            }
            if (count != null) {
                cTn.addAttribute("repeatCount", count);
            }
            cTn.addAttribute("fill", item.isReverseOrder() ? "remove" : "hold");
            cTn.addAttribute("display", "0");
            Element stCondLst = cTn.addElement(new QName("stCondLst", presentationNs));
            Element cond = stCondLst.addElement(new QName("cond", presentationNs));
            cond.addAttribute("delay", "indefinite");
            Element endCondLst = cTn.addElement(new QName("endCondLst", presentationNs));
            Element subCond = endCondLst.addElement(new QName("cond", presentationNs));
            subCond.addAttribute("evt", "onStopAudio");
            subCond.addAttribute("delay", "0");
            Element tgtEl = subCond.addElement(new QName("tgtEl", presentationNs));
            tgtEl.addElement(new QName("sldTgt", presentationNs));

            // An extra onNext end condition stops the media at the next slide. It is added when
            // bounds index is 0 or repeat index is 6, but not for 7, even though 7 also repeats
            // indefinitely.
            if(item.getBoundsIndex() == 0
                    || repeat == 6){
                subCond = endCondLst.addElement(new QName("cond", presentationNs));
                subCond.addAttribute("evt", "onNext");
                subCond.addAttribute("delay", "0");
                tgtEl = subCond.addElement(new QName("tgtEl", presentationNs));
                tgtEl.addElement(new QName("sldTgt", presentationNs));
            }

            writeShapeTarget(cMediaNode, item, shapeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 针对动画选项，编写其子节点。
     * @param parent  主根节点。
     * @param item    当前形状的动画信息。
     * @param shapeId 文本形状的ID前缀。
     */
    private void writeSubTnList(Element parent, TextAnimation item, String shapeId){
        try {
            //声音编码
            int mediaIndex = item.getSoundId(); // the sound code the readers store with setSoundId
            // When the sound id is -1, the effect plays its own sound (getCustomSound), shifted
            // past the built-in SoundPlayer sources so the two ranges do not overlap. For example,
            // with 10 sources, own sound 3 becomes mediaIndex 13.
            if(mediaIndex == -1){
                int position = item.getCustomSound();
                if(position != -1){
                    mediaIndex = position + SoundPlayer.sources.length;
                }
            }

            int pos = item.getAfterAnimation();

            // Repeat value 2 with no sound (mediaIndex 0 or below) means there is nothing to add
            // after the effect, so no subTnLst is created.
            if(pos != 2 || mediaIndex > 0){
                Element subTnLst = parent.addElement(new QName("subTnLst", presentationNs));
                if (pos == 0 || pos == 1) {
                    Element animColor = subTnLst.addElement(new QName("animClr", presentationNs));
                    animColor.addAttribute("clrSpc", "rgb");
                    animColor.addAttribute("dir", "cw");

                    Element cBhvr = animColor.addElement(new QName("cBhvr", presentationNs));
                    cBhvr.addAttribute("override", "childStyle");
                    Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
                    cTn.addAttribute("dur", "1");
                    cTn.addAttribute("fill", "hold");
                    cTn.addAttribute("display", "0");
                    cTn.addAttribute("masterRel", "nextClick");
                    cTn.addAttribute("afterEffect", "1");

                    writeShapeTarget(cBhvr, item, shapeId);
                    Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", presentationNs));
                    Element attrName = attrNameLst.addElement(new QName("attrName", presentationNs));
                    attrName.addText("ppt_c");

                    Element to = animColor.addElement(new QName("to", presentationNs));
                    int colorIndex = item.getDimColorIndex();
                    // Color indexes 0 through 7 are written as scheme colors. Anything else,
                    // including -1, falls back to an explicit RGB value read from
                    // getDimColorValue.
                    if (colorIndex > -1 && colorIndex < 8) {
                        Element srgbClr = to.addElement(new QName("schemeClr", drawingNs));
                        srgbClr.addAttribute("val", context.getSchemeColorName(colorIndex));
                    } else {
                        Element srgbClr = to.addElement(new QName("srgbClr", drawingNs));
                        srgbClr.addAttribute("val", ColorUtil.toHex(item.getDimColorValue()));
                    }
                } else if (pos == 3 || pos == 4) {
                    Element setNode = subTnLst.addElement(new QName("set", presentationNs));
                    Element cBhvr = setNode.addElement(new QName("cBhvr", presentationNs));
                    cBhvr.addAttribute("override", "childStyle");
                    Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
                    cTn.addAttribute("dur", "1");
                    cTn.addAttribute("fill", "hold");
                    cTn.addAttribute("display", "0");
                    // Option 3 hides the shape in the same click once the node numbered
                    // groupCounter ends. Option 4 hides it on the next click instead, so it has no
                    // start condition.
                    if (pos == 3) {
                        cTn.addAttribute("masterRel", "sameClick");
                    } else if (pos == 4) {
                        cTn.addAttribute("masterRel", "nextClick");
                    }
                    cTn.addAttribute("afterEffect", "1");
                    if (pos == 3) {
                        Element stCondLst = cTn.addElement(new QName("stCondLst", presentationNs));
                        Element cond = stCondLst.addElement(new QName("cond", presentationNs));
                        cond.addAttribute("evt", "end");
                        cond.addAttribute("delay", "0");
                        Element tn = cond.addElement(new QName("tn", presentationNs));
                        tn.addAttribute("val", Integer.toString(groupCounter));
                    }

                    writeShapeTarget(cBhvr, item, shapeId);
                    Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", presentationNs));
                    Element attrName = attrNameLst.addElement(new QName("attrName", presentationNs));
                    attrName.addText("style.visibility");
                    setNode.addElement(new QName("to", presentationNs)).
                            addElement(new QName("strVal", presentationNs))
                            .addAttribute("val", "hidden");
                }

                // mediaIndex 1 means stop whatever sound is playing, and it starts when group node
                // groupCounter begins. Values above 1 play a sound.
                if (mediaIndex == 1) {// 停止声音
                    Element cmd = subTnLst.addElement(new QName("cmd", presentationNs));
                    cmd.addAttribute("type", "evt");
                    cmd.addAttribute("cmd", "onstopaudio");
                    Element cBhvr = cmd.addElement(new QName("cBhvr", presentationNs));
                    Element cTn = cBhvr.addElement(new QName("cTn", presentationNs));
                    cTn.addAttribute("display", "0");
                    cTn.addAttribute("masterRel", "sameClick");
                    Element stCondLst = cTn.addElement(new QName("stCondLst", presentationNs));
                    Element cond = stCondLst.addElement(new QName("cond", presentationNs));
                    cond.addAttribute("evt", "begin");
                    cond.addAttribute("delay", "0");
                    Element tn = cond.addElement(new QName("tn", presentationNs));
                    tn.addAttribute("val", Integer.toString(groupCounter));
                    Element tgtEl = cBhvr.addElement(new QName("tgtEl", presentationNs));
                    tgtEl.addElement(new QName("sldTgt", presentationNs));
                }else if(mediaIndex > 1){ //声音文件
                    Element audio = subTnLst.addElement(new QName("audio", presentationNs));
                    Element cMediaNode = audio.addElement(new QName("cMediaNode", presentationNs));
                    Element cTn = cMediaNode.addElement(new QName("cTn", presentationNs));
                    cTn.addAttribute("display", "0");
                    cTn.addAttribute("masterRel", "sameClick");
                    Element stCondLst = cTn.addElement(new QName("stCondLst", presentationNs));
                    Element cond = stCondLst.addElement(new QName("cond", presentationNs));
                    cond.addAttribute("evt", "begin");
                    cond.addAttribute("delay", "0");
                    Element tn = cond.addElement(new QName("tn", presentationNs));
                    tn.addAttribute("val", Integer.toString(groupCounter));

                    Element endCondLst = cTn.addElement(new QName("endCondLst", presentationNs));
                    Element subCond = endCondLst.addElement(new QName("cond", presentationNs));
                    subCond.addAttribute("evt", "onStopAudio");
                    subCond.addAttribute("delay", "0");
                    Element tgtEl = subCond.addElement(new QName("tgtEl", presentationNs));
                    tgtEl.addElement(new QName("sldTgt", presentationNs));

                    //media节点
                    tgtEl = cMediaNode.addElement(new QName("tgtEl", presentationNs));
                    Element sndTgt = tgtEl.addElement(new QName("sndTgt", presentationNs));

                    String name = null;
                    // The index goes negative for built-in sounds, so only shifted, custom indexes
                    // are looked up in soundNames, and the range check skips names outside the
                    // table.
                    int index = mediaIndex - SoundPlayer.sources.length;
                    String[] builtIn = this.soundNames;
                    if(builtIn != null && index >= 0 && index < builtIn.length){
                        name = builtIn[index];
                    }

                    name = context.mediaWriter.writeSound(audio, sndTgt, mediaIndex, name);
                    // Indexes below SOUNDS.length-1 use the built-in name. A custom sound without
                    // a name detaches the whole subTnLst, which also drops any color or hide node
                    // added above.
                    if(mediaIndex < CustomAnimationConstantsObj.SOUNDS.length-1){//内置声音
                        sndTgt.addAttribute("name", CustomAnimationConstantsObj.SOUNDS[mediaIndex]);
                    }else{
                        if(StyleParser.hasText(name)){
                            sndTgt.addAttribute("name", name);
                        }else{
                            subTnLst.detach();
                        }
                    }
                }

                //要是最后没有一个子节点的话 要删除掉。
                if(subTnLst.elements().size() == 0){
                    subTnLst.detach();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 重置动画资源
     */
    public void reset() {
        // reset nulls buildIds and groupShapes, so writeSlideTiming throws a NullPointerException
        // after this; the catch swallows it and nothing is written.
        document = null;
        auxSheet = null;
        presentationNs = null;
        drawingNs = null;
        if (buildIds != null) {
            buildIds.clear();
            buildIds = null;
        }
        if (groupShapes != null) {
            groupShapes.clear();
            groupShapes = null;
        }
        soundNames = null;
    }

    /**
     * 写入幻灯片的动画 timing 节点。
     * @param node     文档根节点。
     * @param editor   幻灯片页。
     */
    public void writeSlideTiming(Element node, GroupEditor editor) {
        try{
            // Counters and tables are per slide and must be cleared before each slide is written.
            idCounter = 0;
            groupCounter = 0;
            buildIds.clear();
            groupShapes.clear();
            ShapeGroup group = editor.getOrCreateGroup();
            Vector<TextAnimation> items = group.getAllShapes();
            int size = items.size();

            int[][] table = editor.getIdTable();
            // Timing is skipped only when there are no shapes and no interaction table; a table
            // with all rows at -1 still builds a timing node, which the check at the end then
            // removes.
            if (size <= 0 && table == null) {//没有动画
                return;
            }
            Element timing = node.addElement(new QName("timing", presentationNs));
            Element el = timing.addElement(new QName("tnLst", presentationNs));
            el = el.addElement(new QName("par", presentationNs));
            el = el.addElement(new QName("cTn", presentationNs));
            // The root time node always takes id 1, so counting restarts at 2 for the nodes
            // written below.
            el.addAttribute("id", "1");
            el.addAttribute("dur", "indefinite");
            el.addAttribute("restart", "never");
            el.addAttribute("nodeType", "tmRoot");
            el = el.addElement(new QName("childTnLst", presentationNs));
            idCounter = 2;

            int effectIndex = 0;
            if (size > 0) {
                effectIndex = writeMainSequence(el, group, items, size);
            }

            boolean interactive = false;
            if (table != null) {
                for (int index = 0; index < table.length; index++) {
                    // A row whose first entry is -1 has no interactive sequence.
                    if (table[index][0] != -1) {
                        int temp = writeInteractiveSequence(el, table, index);
                        effectIndex += temp;
                        interactive = true;
                    }
                }
            }
            writeBuildList(timing);
            // 当此幻灯片设置了动画，却没有写出动画时，就把当前timing删除
            if ((size > 0 || interactive) && effectIndex!=0) {
                return;
            } else{
                timing.detach();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

}
