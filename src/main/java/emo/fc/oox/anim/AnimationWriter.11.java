package emo.fc.oox.anim;

import app.doors.Host;
import emo.pg.model.shape.TextAnimation;

import orge.dom4j.Element;
import orge.dom4j.Namespace;
import orge.dom4j.QName;

public class AnimationWriter
{
	private AnimationContext context;
	private Host document;
	private Namespace presentationNs;
	private Namespace drawingNs;
	/**
	 * Source of the cTn ids. It is incremented after each use, so its value is the next free id.
	 */
	private int idCounter;//用于生成id
	private int animState;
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
				int scale = anim.getRepeatCount();
				// A repeat count of -1 takes the custom scale value from the animation. Counts 0
				// to 3 pick fixed factors 0.25, 0.5, 1.5 and 4. Any other count adds no "to"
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
	 * Dispatches on anim.getStyle() and appends the child behaviour nodes in a fixed order. Loops
	 * run from 1, and their upper bound is exclusive, so "i < 3" means flags 1 and 2. Each writer
	 * decides from the flag which attribute or value it emits.
	 */
	private void addAnimations(Element ele,TextAnimation anim,String shapeValue){
		try {
			int style = anim.getStyle();
			switch (style) {
				case 0:{
					writeParamValue(ele, style, anim, shapeValue, 1);
				}
				break;
				case 1:{
					writeScaleAnimation(ele, style, anim, shapeValue, 1);
					for (int i = 1; i < 3; i++) {
						writeSetAnimation(ele, style, anim, shapeValue, i);
					}
				}
				break;
				case 2:{
					writeScaleAnimation(ele, style, anim, shapeValue, 1);
					writeSetAnimation(ele, style, anim, shapeValue, 1);
				}
				break;
				case 22:{
					for (int i = 1; i < 3; i++) {
						writeScaleAnimation(ele, style, anim, shapeValue, i);
					}
					writeSetAnimation(ele, style, anim, shapeValue, 1);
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
					writeSetAnimation(ele, style, anim, shapeValue, 1);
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
						writeSetAnimation(ele, style, anim, shapeValue, i);
					}
				}
				break;
				case 7:{
					writeSetAnimation(ele, style, anim, shapeValue, 1);
					writeRotation(ele, style, anim, shapeValue);
				}
				break;
				case 25:{
					writeParamValue(ele, style, anim, shapeValue, 1);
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
					writeSetAnimation(ele, style, anim, shapeValue, 1);
				}
				break;
				case 14:{
					for (int i = 1; i < 3; i++) {
						writeScaleAnimation(ele, style, anim, shapeValue, i);
					}
					for (int i = 1; i < 3; i++) {
						writeSetAnimation(ele, style, anim, shapeValue, i);
					}
					writeParamValue(ele, style, anim, shapeValue, 1);
				}
				break;
				case 16:{
					writeRotation(ele, style, anim, shapeValue);
					writeParamValue(ele, style, anim, shapeValue, 1);
				}
				break;
				case 17:
				case 24:{
					for (int i = 1; i < 3; i++) {
						writeScaleAnimation(ele, style, anim, shapeValue, i);
					}
					for (int i = 1; i < 3; i++) {
						writeSetAnimation(ele, style, anim, shapeValue, i);
					}
				}
				break;
				case 23:{
					for (int i = 1; i < 3; i++) {
						writeScaleAnimation(ele, style, anim, shapeValue, i);
					}
					for (int i = 1; i < 3; i++) {
						writeSetAnimation(ele, style, anim, shapeValue, i);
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
						writeSetAnimation(ele, style, anim, shapeValue, i);
					}
					for (int i = 1; i < 4; i++) {
						writeParamValue(ele, style, anim, shapeValue, i);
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
						writeSetAnimation(ele, style, anim, shapeValue, i);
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
}
