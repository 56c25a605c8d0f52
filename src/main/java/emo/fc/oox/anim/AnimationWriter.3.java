package emo.fc.oox.anim;

import app.doors.Host;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.fc.html.StyleParser;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.shape.TextAnimation;
import java.util.Vector;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

/**
 * 将演示文稿对象的动画写为 OOXML 的时间节点（cTn、anim、tav 等）。
 */
public class AnimationWriter {

	private Host document;            // 文档，用于取得形状对象
	private AnimationContext context; // 动画写入上下文
	private Namespace presentationNs; // 时间节点元素所用的命名空间
	private Namespace drawingNs;

	private int idCounter;      // 节点递增 ID 计数器，每添加一个 cTn 递增
	private int groupCounter;   // 当前 par 节点中 cTn 的 ID
	private int accumulatedDelay;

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
					int presetId = anim.getPresetId();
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
					if (anim.isLoop()) {
						timeNode.addAttribute("accel", "50000");
					}

					if (!anim.isRotating()) {
						return;
					}

					timeNode.addAttribute("decel", "50000");
					break;
				case 0:
					presetId = anim.getPresetId();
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
			this.finishTimeNode(timeNode, anim, shapeName);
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
			if (anim.getEffectType() == 0 && anim.getPresetId() >= 12
					|| anim.getEffectType() == 1 && anim.getPresetId() != 28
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
					EditableObject shape = (ShapeObject) this.document.getModel().getObject(49, group.positionAt(index));
					String name = this.context.shapeNames.getName(shape.getAttrValue());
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
	 * Maps the repeat count to a value in thousandths of a percent. Count -1 scales the scale
	 * value, so 1.5 becomes 150000. Counts 0 to 3 use fixed steps. Any other count adds no
	 * attribute at all.
	 */
	private void addTimeAttribute(Element element, String attributeName, TextAnimation anim) {
		int repeatCount = anim.getRepeatCount();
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
			int presetId = anim.getPresetId();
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
		if (this.context.shapeNames.contains(name)) {
			return false;
		}
		return anim.getParagraphIndex() == -1;
	}

	/**
	 * The speed tier comes from getStartIndexValue and is compared exactly as a float. Tiers 0 to
	 * 4 scale the same base times by 1, 0.6, 0.4, 0.2 and 0.1. For example, the default is 5000,
	 * 3000, 2000, 1000 and 500.
	 */
	private String getDuration(TextAnimation anim) {
		int effectType = anim.getEffectType();
		int presetId = anim.getPresetId();
		float speed = anim.getStartIndexValue();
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
			// Tier -1 converts the span between the scale values to milliseconds and truncates it.
			// For example, start 0.5 and end 2.5 give 2000.
			duration = Integer.toString((int) ((anim.getEndScaleValue() - anim.getStartScaleValue()) * 1000.0F));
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
		float speed = anim.getStartIndexValue();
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
		float speed = anim.getStartIndexValue();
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

}
