package emo.wp.funcs.wpshape;

import emo.commonkit.MeasureUtil;
import emo.editor.control.EditableObject;
import emo.editor.control.Object2;
import emo.doc.model.AttributeSet2;
import emo.i.i.document.DocumentHolder;
import emo.doc.model.ObjectHandler;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.CellChange;
import app.shape.edit.ShapeFlags;
import app.shape.edit.ShapeLayoutAction;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.simpletext.model.STAttrStyleManager;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import java.util.Comparator;

public class WPShapeMediator extends CellChange implements ObjectHandler, Comparator{

	/**
	 * 文字方向改变时，调整指定范围内图形的对齐方式和位置。
	 *
	 */
    public void changeObjectsDirection(int oldTextWarpEffect, int newTextWarpEffect, long x, long x2){
    	// Pairs 0/4 and 1/3 are handled identically in every group below, so switching within a
    	// pair changes nothing. The method returns before any undo edit or event is produced.
    	if((oldTextWarpEffect == 0 && newTextWarpEffect == 4)
    			|| (oldTextWarpEffect == 4 && newTextWarpEffect == 0)
    			|| (oldTextWarpEffect == 1 && newTextWarpEffect == 3)
    			|| (oldTextWarpEffect == 3 && newTextWarpEffect == 1))
    	{
    		return;
    	}
    	
    	STWord stWord = getWord();
		if(stWord == null){return;}
		
    	DocumentHolder model = stWord.getDocument();
    	EditableObject[] objs = TableHelper.findObjectsInRange(model, x, x2);
		// A null result stops here. An empty array still fires the selection event, the refresh
		// and the undo edit below.
		if(objs == null)
		{
			return;
		}
		// This is created before the loop changes any object and posted only after the loop ends,
		// so every change below falls inside this one undoable edit.
		ShapeLayoutAction action = new ShapeLayoutAction(this, objs, 10);
		
		STAttrStyleManager asMgr =  model.getAttributeStyleManager();
		// Margins and paper size come from the section at x only. Every object in the range is
		// placed against that one section's page geometry.
		AttributeSet2 as = ControlUtil.getSectionElement(this.getWord(), x).getAttributes();
		short[] margins = asMgr.getSectionMargin(as);
		short[] paper = asMgr.getSectionPaper(as);
		// Margins and paper size are multiplied by MeasureUtil.SCALE before they are mixed with
		// shape coordinates in the formulas below.
		float up = asMgr.getAboveMargin(margins) * MeasureUtil.SCALE;
		float down = asMgr.getBelowMargin(margins) * MeasureUtil.SCALE;
		float left = asMgr.getLeftMargin(margins) * MeasureUtil.SCALE;
		float right = asMgr.getRightMargin(margins) * MeasureUtil.SCALE;
		float width = asMgr.getPaperWidth(paper) * MeasureUtil.SCALE;
		float height = asMgr.getPaperHeight(paper) * MeasureUtil.SCALE;
		// A transition that no group matches, for example 2 to 2 or a value outside 0..4, still
		// reaches the coordinate state and text fit below for every object.
		for(int i= 0; i < objs.length; i++)
		{
			// All eight values are read before any setter runs, so the swaps below use the
			// object's values from before this call. Reading a getter after a setter here would
			// see a half-updated object.
			byte newHAlignToW = objs[i].getHorAlignType();
			byte newHAlignToF = objs[i].getHorAlignTo();
			byte newVAlignToW = objs[i].getVerAlignType();
			byte newVAlignToF = objs[i].getVerAlignTo();
			float xxx = objs[i].getShapeX(true);
			float yyy = objs[i].getShapeY(true);
			float objSizeW = objs[i].getShapeWidth();
			float objSizeH = objs[i].getShapeHeight();
			
			// Going from 0 or 4 to 1 or 3 rotates the axes. The new x is counted back from the
			// paper width using the old y and the shape height, and the new y is the old x.
			// Example: width 600, margins 50 and 50, old y 100, height 40 gives x = 600 - 50 - 50
			// - 100 - 40 = 360.
			if((oldTextWarpEffect == 0 && newTextWarpEffect == 1) || (oldTextWarpEffect == 0 && newTextWarpEffect == 3)
					|| (oldTextWarpEffect == 4 && newTextWarpEffect == 1) || (oldTextWarpEffect == 4 && newTextWarpEffect == 3))
			{
				// Branches are keyed on which alignment types are -1. An axis whose type ends up
				// -1 gets a computed coordinate, and an axis that ends up with a type gets
				// coordinate 0. Every branch needs both anchors set, so an object with either
				// anchor at -1 is not moved or realigned here.
				if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					objs[i].setHorAlignTo(newVAlignToF);
					objs[i].setVerAlignTo(newHAlignToF);
					float _x;
					// The subtracted terms follow the old vertical anchor. Anchor 0 uses the width
					// inside the left and right margins, and 1 uses the full paper width. Anything
					// else, including a horizontal anchor outside 0..3, just negates the old far
					// edge (old y plus height).
					if(newHAlignToF >= 0 && newHAlignToF <= 3 && newVAlignToF == 0)
					{
						_x = width - left - right - yyy - objSizeH;
					}
					else if(newHAlignToF >= 0 && newHAlignToF <= 3 && newVAlignToF == 1)
					{
						_x = width - yyy - objSizeH;
					}
					else
					{
						_x = -(yyy + objSizeH);
					}
					objs[i].setShapeLocation(_x, xxx, true);
				}
				else if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					// The vertical type moves to the horizontal axis mirrored: 0→2, 1→1, 2→0, 3→4,
					// 4→3. A vertical anchor of 3 becomes horizontal anchor 2, except when the
					// type is 0.
					if(newVAlignToW == 0)
					{
						objs[i].setHorAlignType((byte) 2);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					else
					{
						if(newVAlignToW == 1)
						{
							objs[i].setHorAlignType((byte) 1);
						}
						else if(newVAlignToW == 2)
						{
							objs[i].setHorAlignType((byte) 0);
						}
						else if(newVAlignToW == 3)
						{
							objs[i].setHorAlignType((byte) 4);
						}
						else if(newVAlignToW == 4)
						{
							objs[i].setHorAlignType((byte) 3);
						}
						if(newVAlignToF == 3)
						{
							objs[i].setHorAlignTo((byte) 2);
						}
						else
						{
							objs[i].setHorAlignTo(newVAlignToF);
						}
					}
					// The old horizontal anchor becomes the vertical one with no type. x is set to
					// 0 because the horizontal axis now carries a type, and the new y is the old
					// x.
					objs[i].setVerAlignType((byte) -1);
					objs[i].setVerAlignTo(newHAlignToF);
					objs[i].setShapeLocation(0.0F, xxx, true);
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					objs[i].setHorAlignType((byte) -1);
					objs[i].setHorAlignTo(newVAlignToF);
					if(newVAlignToF == 0)
					{
						objs[i].setShapeLocation(width - left - right - yyy - objSizeH, 0.0F, true);
					}
					else if(newVAlignToF == 1)
					{
						objs[i].setShapeLocation(width - yyy - objSizeH, 0.0F, true);
					}
					else if(newVAlignToF == 2 || newVAlignToF == 3)
					{
						objs[i].setShapeLocation(-(yyy + objSizeH), 0.0F, true);
					}
					if(newHAlignToW == 0)
					{
						if(newHAlignToF == 0)
						{
							objs[i].setVerAlignTo(newHAlignToW);
							objs[i].setVerAlignType(newHAlignToF);
						}
						else if(newHAlignToF == 1)
						{
							objs[i].setVerAlignType((byte) 0);
							objs[i].setVerAlignTo(newHAlignToF);
						}
						else if(newHAlignToF == 2 || newHAlignToF == 3)
						{
							objs[i].setVerAlignType((byte) 0);
							objs[i].setVerAlignTo((byte) 3);
						}
					}
					else
					{
						objs[i].setVerAlignType(newHAlignToW);
						objs[i].setVerAlignTo(newHAlignToF);
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					// This is not an else-if chain. For a vertical type of 0 or 1, the trailing
					// else below also runs. It keeps the type but rewrites HorAlignTo, turning a
					// vertical anchor of 3 into 2.
					if(newVAlignToW == 0)
					{
						objs[i].setHorAlignType((byte) 2);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					if(newVAlignToW == 1)
					{
						if(newVAlignToF == 3)
						{
							objs[i].setHorAlignType(newVAlignToW);
							objs[i].setHorAlignTo((byte) 2);
						}
						else
						{
							objs[i].setHorAlignType(newVAlignToW);
							objs[i].setHorAlignTo(newVAlignToF);
						}
					}
					if(newVAlignToW == 2)
					{
						if(newVAlignToF == 3)
						{
							objs[i].setHorAlignType((byte) 0);
							objs[i].setHorAlignTo((byte) 2);
						}
						else
						{
							objs[i].setHorAlignType((byte) 0);
							objs[i].setHorAlignTo(newVAlignToF);
						}
					}
					else
					{
						if(newVAlignToW == 3)
						{
							objs[i].setHorAlignType((byte) 4);
						}
						else if(newVAlignToW == 4)
						{
							objs[i].setHorAlignType((byte) 3);
						}
						if(newVAlignToF == 3)
						{
							objs[i].setHorAlignTo((byte) 2);
						}
						else
						{
							objs[i].setHorAlignTo(newVAlignToF);
						}
					}
					objs[i].setVerAlignType(newHAlignToW);
					objs[i].setVerAlignTo(newHAlignToF);
				}
			}
			else if((oldTextWarpEffect == 0 && newTextWarpEffect == 2) || (oldTextWarpEffect == 4 && newTextWarpEffect == 2))
			{
				if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					objs[i].setHorAlignTo(newVAlignToF);
					objs[i].setVerAlignTo(newHAlignToF);
					if(newHAlignToF == 0 || newHAlignToF == 2)
					{
						objs[i].setShapeLocation(yyy, height - up - down - xxx - objSizeW, true);
					}
					else if(newHAlignToF == 1)
					{
						objs[i].setShapeLocation(yyy, height - xxx - objSizeW, true);
					}
					else if(newHAlignToF == 3)
					{
						objs[i].setShapeLocation(yyy, -xxx - objSizeW, true);
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					// Here the vertical type carries over unmapped. Only type 1 with anchor 3 has
					// its anchor changed to 2.
					if(newVAlignToW == 0)
					{
						objs[i].setHorAlignType((byte) 0);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					else if(newVAlignToW == 1)
					{
						objs[i].setHorAlignType((byte) 1);
						if(newVAlignToF == 3)
						{
							objs[i].setHorAlignTo((byte) 2);
						}
						else
						{
							objs[i].setHorAlignTo(newVAlignToF);
						}
					}
					else if(newVAlignToW == 2)
					{
						objs[i].setHorAlignTo(newVAlignToF);
						objs[i].setHorAlignType((byte) 2);
					}
					else
					{
						objs[i].setHorAlignType(newVAlignToW);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					objs[i].setVerAlignType((byte) -1);
					objs[i].setVerAlignTo(newHAlignToF);
					if(newHAlignToF == 0 || newHAlignToF == 2)
					{
						objs[i].setShapeLocation(0.0F, height - up - down - xxx - objSizeW, true);
					}
					else if(newHAlignToF == 1)
					{
						objs[i].setShapeLocation(0.0F, height - xxx - objSizeW, true);
					}
					else if(newHAlignToF == 3)
					{
						objs[i].setShapeLocation(0.0F, -xxx - objSizeW, true);
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					objs[i].setHorAlignType((byte) -1);
					objs[i].setHorAlignTo(newVAlignToF);
					objs[i].setShapeLocation(yyy, 0.0F, true);
					if(newHAlignToW == 0)
					{
						objs[i].setVerAlignType((byte) 2);
					}
					else if(newHAlignToW == 1)
					{
						objs[i].setVerAlignType(newHAlignToW);
					}
					else if(newHAlignToW == 2)
					{
						objs[i].setVerAlignType((byte) 0);
					}
					else if(newHAlignToW == 3)
					{
						objs[i].setVerAlignType((byte) 4);
					}
					else if(newHAlignToW == 4)
					{
						objs[i].setVerAlignType((byte) 3);
					}
					objs[i].setVerAlignTo(newHAlignToF);
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					objs[i].setHorAlignType(newVAlignToW);
					objs[i].setHorAlignTo(newVAlignToF);
					if(newHAlignToW == 0)
					{
						objs[i].setVerAlignType((byte) 2);
					}
					else if(newHAlignToW == 1)
					{
						objs[i].setVerAlignType(newHAlignToW);
					}
					else if(newHAlignToW == 2)
					{
						objs[i].setVerAlignType((byte) 0);
					}
					else if(newHAlignToW == 3)
					{
						objs[i].setVerAlignType((byte) 4);
					}
					else if(newHAlignToW == 4)
					{
						objs[i].setVerAlignType((byte) 3);
					}
					objs[i].setVerAlignTo(newHAlignToF);
				}
			}
			else if((oldTextWarpEffect == 1 && newTextWarpEffect == 0) || (oldTextWarpEffect == 1 && newTextWarpEffect == 4)
					|| (oldTextWarpEffect == 3 && newTextWarpEffect == 0) || (oldTextWarpEffect == 3 && newTextWarpEffect == 4))
			{
				if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					objs[i].setHorAlignTo(newVAlignToF);
					objs[i].setVerAlignTo(newHAlignToF);
					float _y;
					if(newHAlignToF == 0 && newVAlignToF >= 0 && newHAlignToF <= 3)
					{
						_y = height - up - down - xxx - objSizeH;
					}
					else if(newHAlignToF == 1 && newVAlignToF >= 0 && newHAlignToF <= 3)
					{
						_y = height - xxx - objSizeH;
					}
					else
					{
						_y = -xxx - objSizeH;
					}
					objs[i].setShapeLocation(yyy, _y, true);
				}
				else if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					objs[i].setHorAlignType(newVAlignToW);
					objs[i].setHorAlignTo(newVAlignToF);
					objs[i].setVerAlignType((byte) -1);
					objs[i].setVerAlignTo(newHAlignToF);
					if(newHAlignToF == 0)
					{
						objs[i].setShapeLocation(0.0F, height - up - down - xxx - objSizeW, true);
					}
					else if(newHAlignToF == 1)
					{
						objs[i].setShapeLocation(0.0F, height - xxx - objSizeW, true);
					}
					else if(newHAlignToF == 2 || newHAlignToF == 3)
					{
						objs[i].setShapeLocation(0.0F, -xxx - objSizeH, true);
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					objs[i].setHorAlignType((byte) -1);
					objs[i].setHorAlignTo(newVAlignToF);
					objs[i].setShapeLocation(yyy, 0.0F, true);
					if(newHAlignToW == 0)
					{
						if(newHAlignToF == 0 || newHAlignToF == 1)
						{
							objs[i].setVerAlignType((byte) 2);
						}
						else if(newHAlignToF == 2)
						{
							objs[i].setVerAlignType((byte) 2);
						}
						else if(newHAlignToF == 3)
						{
							objs[i].setVerAlignType((byte) 0);
						}
					}
					else if(newHAlignToW == 1)
					{
						objs[i].setVerAlignType(newHAlignToW);
					}
					else if(newHAlignToW == 2)
					{
						objs[i].setVerAlignType((byte) 0);
					}
					else if(newHAlignToW == 3)
					{
						objs[i].setVerAlignType((byte) 4);
					}
					else if(newHAlignToW == 4)
					{
						objs[i].setVerAlignType((byte) 3);
					}
					objs[i].setVerAlignTo(newHAlignToF);
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					// This block is entered only for horizontal type 0 with a vertical type in
					// 0..4 and a vertical anchor of 0, 1 or 3. The two blocks below repeat the
					// test for types 1 and 2. Any other combination, such as vertical anchor 2 or
					// horizontal type 3 or 4, leaves this object's alignment untouched.
					if((newHAlignToW == 0 && newHAlignToF == 0 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 0 && newHAlignToF == 1 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 0 && newHAlignToF == 2 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 0 && newHAlignToF == 3 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3)))
					{
						if(newVAlignToW == 1 && newVAlignToF == 3)
						{
							objs[i].setHorAlignType((byte) 0);
							objs[i].setHorAlignTo((byte) 2);
						}
						else
						{
							objs[i].setHorAlignType(newVAlignToW);
							objs[i].setHorAlignTo(newVAlignToF);
						}
						if(newHAlignToF == 0)
						{
							objs[i].setVerAlignType((byte) 2);
							objs[i].setVerAlignTo(newHAlignToW);
						}
						else if(newHAlignToF == 1)
						{
							objs[i].setVerAlignType((byte) 2);
							objs[i].setVerAlignTo(newHAlignToF);
						}
						else if(newHAlignToF == 2)
						{
							objs[i].setVerAlignType((byte) 2);
							objs[i].setVerAlignTo((byte) 3);
						}
						else if(newHAlignToF == 3)
						{
							objs[i].setVerAlignType((byte) 0);
							objs[i].setVerAlignTo(newHAlignToF);
						}
					}
					if((newHAlignToW == 1 && newHAlignToF == 0 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 1 && newHAlignToF == 1 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 1 && newHAlignToF == 2 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 1 && newHAlignToF == 3 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3)))
					{
						objs[i].setHorAlignType(newVAlignToW);
						objs[i].setHorAlignTo(newVAlignToF);
						if(newHAlignToF == 2)
						{
							objs[i].setVerAlignType(newHAlignToW);
							objs[i].setVerAlignTo((byte) 3);
						}
						else
						{
							objs[i].setVerAlignType(newHAlignToW);
							objs[i].setVerAlignTo(newHAlignToF);
						}
					}
					if((newHAlignToW == 2 && newHAlignToF == 0 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 2 && newHAlignToF == 1 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 2 && newHAlignToF == 2 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3))
							|| (newHAlignToW == 2 && newHAlignToF == 3 && newVAlignToW >= 0 && newVAlignToW <= 4
							&& (newVAlignToF == 0 || newVAlignToF == 1 || newVAlignToF == 3)))
					{
						objs[i].setHorAlignType(newVAlignToW);
						objs[i].setHorAlignTo(newVAlignToF);
						if(newHAlignToF == 2)
						{
							objs[i].setVerAlignType((byte) 0);
							objs[i].setVerAlignTo((byte) 3);
						}
						else
						{
							objs[i].setVerAlignType((byte) 0);
							objs[i].setVerAlignTo(newHAlignToF);
						}
					}
				}
			}
			else if((oldTextWarpEffect == 2 && newTextWarpEffect == 0) || (oldTextWarpEffect == 2 && newTextWarpEffect == 4))
			{
				if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					objs[i].setHorAlignTo(newVAlignToF);
					objs[i].setVerAlignTo(newHAlignToF);
					if(newVAlignToF == 0 || newVAlignToF == 2)
					{
						objs[i].setShapeLocation(width - left - right - yyy - objSizeW, xxx, true);
					}
					else if(newVAlignToF == 1)
					{
						objs[i].setShapeLocation(width - yyy - objSizeW, xxx, true);
					}
					else if(newVAlignToF == 3)
					{
						objs[i].setShapeLocation(-yyy, xxx, true);
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					if(newVAlignToW == 0)
					{
						objs[i].setHorAlignType((byte) 2);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					else if(newVAlignToW == 1)
					{
						objs[i].setHorAlignType((byte) 1);
						if(newVAlignToF == 3)
						{
							objs[i].setHorAlignTo((byte) 3);
						}
						else
						{
							objs[i].setHorAlignTo(newVAlignToF);
						}
					}
					else if(newVAlignToW == 2)
					{
						objs[i].setHorAlignTo(newVAlignToF);
						objs[i].setHorAlignType((byte) 0);
					}
					else if(newVAlignToW == 3)
					{
						objs[i].setHorAlignType((byte) 4);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					else if(newVAlignToW == 4)
					{
						objs[i].setHorAlignType((byte) 3);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					objs[i].setVerAlignType((byte) -1);
					objs[i].setVerAlignTo(newHAlignToF);
					objs[i].setShapeLocation(0.0F, xxx, true);
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					objs[i].setHorAlignType((byte) -1);
					objs[i].setHorAlignTo(newVAlignToF);
					if(newVAlignToF == 0 || newVAlignToF == 2)
					{
						objs[i].setShapeLocation(width - left - right - yyy - objSizeW, 0.0F, true);
					}
					else if(newVAlignToF == 1)
					{
						objs[i].setShapeLocation(width - yyy - objSizeW, 0.0F, true);
					}
					else if(newVAlignToF == 3)
					{
						objs[i].setShapeLocation(-yyy, 0.0F, true);
					}
					if(newHAlignToW == 0)
					{
						objs[i].setVerAlignType((byte) 0);
					}
					else if(newHAlignToW == 1)
					{
						objs[i].setVerAlignType(newHAlignToW);
					}
					else if(newHAlignToW == 2)
					{
						objs[i].setVerAlignType((byte) 2);
					}
					else
					{
						objs[i].setVerAlignType(newHAlignToW);
					}
					objs[i].setVerAlignTo(newHAlignToF);
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					if(newVAlignToW == 0)
					{
						objs[i].setHorAlignType((byte) 2);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					else if(newVAlignToW == 1)
					{
						objs[i].setHorAlignType((byte) 1);
						if(newVAlignToF == 3)
						{
							objs[i].setHorAlignTo((byte) 3);
						}
						else
						{
							objs[i].setHorAlignTo(newVAlignToF);
						}
					}
					else if(newVAlignToW == 2)
					{
						objs[i].setHorAlignTo(newVAlignToF);
						objs[i].setHorAlignType((byte) 0);
					}
					else if(newVAlignToW == 3)
					{
						objs[i].setHorAlignType((byte) 4);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					else if(newVAlignToW == 4)
					{
						objs[i].setHorAlignType((byte) 3);
						objs[i].setHorAlignTo(newVAlignToF);
					}
					if(newHAlignToW == 0)
					{
						objs[i].setVerAlignType((byte) 0);
					}
					else if(newHAlignToW == 1)
					{
						objs[i].setVerAlignType(newHAlignToW);
					}
					else if(newHAlignToW == 2)
					{
						objs[i].setVerAlignType((byte) 2);
					}
					else
					{
						objs[i].setVerAlignType(newHAlignToW);
					}
					objs[i].setVerAlignTo(newHAlignToF);
				}
			}
			else if((oldTextWarpEffect == 2 && newTextWarpEffect == 1) || (oldTextWarpEffect == 2 && newTextWarpEffect == 3)
					|| (oldTextWarpEffect == 1 && newTextWarpEffect == 2) || (oldTextWarpEffect == 3 && newTextWarpEffect == 2))
			{
				if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					float _y1 = height - up - down - yyy - objSizeW;
					float _y2 = height - yyy - objSizeW;
					float _y3 = -yyy - objSizeW;
					float _x;
					if(newHAlignToF == 0)
					{
						_x = width - left - right - xxx - objSizeH;
						if(newVAlignToF == 0 || newVAlignToF == 2)
						{
							objs[i].setShapeLocation(_x, _y1, true);
						}
						else if(newVAlignToF == 1)
						{
							objs[i].setShapeLocation(_x, _y2, true);
						}
						else if(newVAlignToF == 3)
						{
							objs[i].setShapeLocation(_x, _y3, true);
						}
					}
					else if(newHAlignToF == 1)
					{
						_x = width - xxx - objSizeH;
						if(newVAlignToF == 0 || newVAlignToF == 2)
						{
							objs[i].setShapeLocation(_x, _y1, true);
						}
						else if(newVAlignToF == 1)
						{
							objs[i].setShapeLocation(_x, _y2, true);
						}
						else if(newVAlignToF == 3)
						{
							objs[i].setShapeLocation(_x, _y3, true);
						}
					}
					else if(newHAlignToF == 2 || newHAlignToF == 3)
					{
						_x = -xxx - objSizeH;
						if(newVAlignToF == 0 || newVAlignToF == 2)
						{
							objs[i].setShapeLocation(_x, _y1, true);
						}
						else if(newVAlignToF == 1)
						{
							objs[i].setShapeLocation(_x, _y2, true);
						}
						else if(newVAlignToF == 3)
						{
							objs[i].setShapeLocation(_x, _y3, true);
						}
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW == -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					if(newHAlignToF == 0)
					{
						objs[i].setShapeLocation(width - left - right - xxx - objSizeH, 0.0F, true);
					}
					else if(newHAlignToF == 1)
					{
						objs[i].setShapeLocation(width - xxx - objSizeH, 0.0F, true);
					}
					else if(newHAlignToF == 2 || newHAlignToF == 3)
					{
						objs[i].setShapeLocation(-xxx - objSizeH, 0.0F, true);
					}
					if(newVAlignToW == 0)
					{
						objs[i].setVerAlignType((byte) 2);
					}
					else if(newVAlignToW == 2)
					{
						objs[i].setVerAlignType((byte) 0);
					}
					else if(newVAlignToW == 3)
					{
						objs[i].setVerAlignType((byte) 4);
					}
					else if(newVAlignToW == 4)
					{
						objs[i].setVerAlignType((byte) 3);
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW == -1)
				{
					if(newHAlignToW == 0)
					{
						objs[i].setHorAlignType((byte) 2);
					}
					else if(newHAlignToW == 2)
					{
						objs[i].setHorAlignType((byte) 0);
					}
					else if(newHAlignToW == 3)
					{
						objs[i].setHorAlignType((byte) 4);
					}
					else if(newHAlignToW == 4)
					{
						objs[i].setHorAlignType((byte) 3);
					}
					float _y1 = height - up - down - yyy - objSizeW;
					float _y2 = height - yyy - objSizeW;
					float _y3 = -yyy - objSizeW;
					if(newVAlignToF == 0 || newVAlignToF == 2)
					{
						objs[i].setShapeLocation(0.0F, _y1, true);
					}
					else if(newVAlignToF == 1)
					{
						objs[i].setShapeLocation(0.0F, _y2, true);
					}
					else if(newVAlignToF == 3)
					{
						objs[i].setShapeLocation(0.0F, _y3, true);
					}
				}
				else if(newHAlignToF != -1 && newHAlignToW != -1 && newVAlignToF != -1 && newVAlignToW != -1)
				{
					if(newHAlignToW == 0)
					{
						objs[i].setHorAlignType((byte) 2);
					}
					else if(newHAlignToW == 2)
					{
						objs[i].setHorAlignType((byte) 0);
					}
					else if(newHAlignToW == 3)
					{
						objs[i].setHorAlignType((byte) 4);
					}
					else if(newHAlignToW == 4)
					{
						objs[i].setHorAlignType((byte) 3);
					}
					if(newVAlignToW == 0)
					{
						objs[i].setVerAlignType((byte) 2);
					}
					else if(newVAlignToW == 2)
					{
						objs[i].setVerAlignType((byte) 0);
					}
					else if(newVAlignToW == 3)
					{
						objs[i].setVerAlignType((byte) 4);
					}
					else if(newVAlignToW == 4)
					{
						objs[i].setVerAlignType((byte) 3);
					}
				}
			}
			
			// This is set for every object in the range, including ones whose alignment no branch
			// changed.
			objs[i].setCoordinateState((byte) 1);
			Object2 obj = objs[i].getContentObject();
			// Text boxes are refit only after their new location and alignment are in place.
			if(obj instanceof TextObject){
				((TextObject)obj).fitTextBoxByWH(objs[i], this.getView(), true);
			}
		}
		// Listeners and the shape refresh see the final state of all objects. The undo edit is
		// posted last.
		fireStateChangeEvent(ShapeSelectionEvent.obtain(this.getView(), objs));
		ShapeFlags.refreshShapes(objs);
		model.fireUndoableEditUpdate(action);
	}
}
