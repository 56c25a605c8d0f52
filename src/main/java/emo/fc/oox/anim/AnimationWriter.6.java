package emo.fc.oox.anim;

import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.drawing.shape.ShapeObject;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.ColorUtil;
import emo.fc.para.FileUtil2;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.shape.TextAnimation;

import java.util.Hashtable;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

// Writes the timing and effect nodes of animations into the presentation XML:
// transition delays, set and animation behaviours, colour elements, effect
// presets and parallel groups.
public class AnimationWriter {

	private AnimationContext context;
	private DoorsRecord document;
	private Namespace presentationNs, drawingNs;
	private int animState;
	private int accumulatedDelay;
	private Vector<String> buildIds = new Vector<String>();
	private Hashtable<String, TextAnimation> groupShapes = new Hashtable<String, TextAnimation>();
	private int idCounter;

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
		int schemeIndex = anim.getAnimSpeed();
		Element ce;
		String val;
		// Indices 0 to 7 are written as scheme colours by name. Any other value, including -1, is
		// written as an RGB colour from the end index.
		if (schemeIndex > -1 && schemeIndex < 8) {
			ce = container.addElement(new QName("schemeClr", this.drawingNs));
			val = this.context.schemeName(schemeIndex);
		} else {
			ce = container.addElement(new QName("srgbClr", this.drawingNs));
			val = ColorUtil.formatColor(anim.getEndIndex());
		}

		ce.addAttribute("val", val);
	}

	private void addEffectPreset(Element cTn, TextAnimation anim, String shapeId) {
		try {
			int effectType = anim.getEffectType();
			int presetId = anim.getPresetId();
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
			int soundRepIdx = anim.getSpeedIndex();
			switch(soundRepIdx) {
			case -1:
				float soundRepVal = anim.getSpeedFactor();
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
			if (anim.isAnimated()) {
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
			// The start delay is the scale snap in seconds written as milliseconds, for example
			// 0.5 gives "500".
			stCond.addAttribute("delay", Integer.toString((int)(anim.getScaleSnap() * 1000.0F)));
			if (soundRepIdx == 6 || anim.getStartIndexValue() == 5.0F) {
				Element endCondLst = cTn.addElement(new QName("endCondLst", this.presentationNs));
				Element endCond = endCondLst.addElement(new QName("cond", this.presentationNs));
				endCond.addAttribute("evt", "onNext");
				endCond.addAttribute("delay", "0");
				Element tgtEl = endCond.addElement(new QName("tgtEl", this.presentationNs));
				tgtEl.addElement(new QName("sldTgt", this.presentationNs));
			}

			int iterCount = anim.getLoopCount();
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
					iterType = Integer.toString((int)(anim.getStepScale() * 1000.0F));
					tmAbs.addAttribute("val", iterType);
				} else {
					Element tmPct = iterNode.addElement(new QName("tmPct", this.presentationNs));
					iterType = Integer.toString((int)(anim.getStepScale() * 1000.0F));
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
			if (anim.getEffectType() != 0 || anim.getPresetId() < 12) {
				if (anim.getEffectType() == 1 && anim.getPresetId() != 28 || anim.getEffectType() == 2) {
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
				// A negative scaled value falls back to the end scale value before it is turned
				// into milliseconds.
				if (scaled < 0.0F) {
					scaled = anim.getEndScaleValue();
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
					EditableObject childShape = (ShapeObject) this.document.getObjectTable().getObject(49, group.positionAt(k));
					String childId = context.nameTable.lookupName(childShape.getAttrValue());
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
							scaledx = anim.getEndScaleValue();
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
		int presetId = anim.getPresetId();
		float speedValue = anim.getStartIndexValue();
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
		float startIndexValue = anim.getStartIndexValue();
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
		float startIndexValue = anim.getStartIndexValue();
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
}
