package emo.fc.html;

import emo.commonkit.AttrHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.link.FileLink;
import emo.chart.attr.ChartObject;
import emo.drawing.shape.ShapeHelper;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.elbow.ShapeObject;
import emo.elbow.GuideFormula;
import emo.drawing.geometry.line.AnimationObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.util.TableLookup;
import emo.layout.ColorHelper;
import emo.doors.settings.PropertyWriter;
import app.doors.DoorsRecord;
import emo.style2.ShapeStyle;
import app.wp.control.TextObject;
import java.util.ArrayList;
import java.util.HashMap;
import orge.dom4j.Element;
import orge.dom4j.QName;

// Writes the VML child elements of a shape
// (callout, extrusion, fill, image data, shadow, stroke, text box, formulas and client data).
public class VmlShapeWriter {

   // 导出器的上下文
    protected ExportResources context;

    private ViewFactory anchorHolder;

    private CurrentState groupHolder;

    private boolean groupFlag;

    private int baseZIndex;

    protected boolean convertToGif;

    // 文档类型
    private int docType;

    private EditableObject shape;

    private ShapeExporter exporter;

    private SheetView context2;

    private ElementAttributes primaryHolder;

    private LongMap defaultTextAlign;

    protected HashMap<Integer, String> idMap;

    protected boolean exportFlag;

    private boolean layoutFlag;

    private HashMap<String, String> attrCache;

    private boolean converted;

    // 写形状的元素
    // 形状是附加到该元素上
    private void writeShape(Element el, Element shapeEl, int shapeType, boolean focus) {
	Element e;
	Element shadowEl;
	int shapeQ = this.shape.getObjectType();
	  if (ShapeHelper.isGraphicTypeChecked(this.shape.getShapeType(), false, false)) {
	        e = shapeEl.addElement(new QName("CALLOUT", this.context.officeNs));
	        try {
	            writeCallout(e);
	        } catch (Exception ex) {
	            shapeEl.remove(e);
	            ShapeUtil.logException(ex);
	        }
	    }
	  if((shapeQ == 1) || (shapeQ == 7) || (shapeQ == 18) || (shapeQ == 2) || shapeQ == 10){
		  Element threeDEl = shapeEl.addElement(new QName("EXTRUSION", this.context.officeNs));
		  try {
			  if (addThreeD(threeDEl) == false){
				  shapeEl.remove(threeDEl);
			  }
		  } catch (Exception ex) {
			  ShapeUtil.logException(ex);
		  }
	  }
	  Element fill = shapeEl.addElement(new QName("FILL", this.context.vmlNs));
	  Element imageDataEl;
	  Element lineEl;
	  QName encoding;
	  try {	      
		// When the shape is drawn as a picture, writeFill is never called, because of the
		// short-circuit, and the empty fill element is kept.
		if ((this.shape.isDrawnAsPicture() || writeFill(fill, shape.getFormat().getFill().getColor(), shape.getBackground(), shape.getOpacity()))){
			
		} else {
			// Fill was not written here. For docType 1 and 2 the empty fill is removed, except for
			// object type 21 in docType 2, which keeps it so that it can carry detectmouseclick.
			if ((this.docType == 1) || (this.docType == 2)){
				if ((this.docType == 2) && (this.shape.getObjectType() == 21)){
					QName ENCODING = new QName("detectmouseclick", this.context.officeNs);
					 fill.addAttribute(ENCODING, "t");
				}else {
					shapeEl.remove(fill);
				}
			}else {
				// For the other document types, these placeholder types keep an empty fill marked
				// detectmouseclick. Any other placeholder type drops the fill.
				int type = this.shape.getPlaceholderType();
				if ((type == 19) || (type == 20) || (type == 22) || (type == 21) || (type == 24)
						|| (type == 23)) {
					QName ENCODING = new QName("detectmouseclick", this.context.officeNs);
					fill.addAttribute(ENCODING, "t");
			    } else {
					shapeEl.remove(fill);
				}
			}
		}
	} catch (Exception ex) {
		shapeEl.remove(fill);
	    ShapeUtil.logException(ex);
	}
      // This is reset before the picture step so that state left over from the previous shape does
      // not carry into this one.
      this.converted = false;
	  // Image data is written for the picture-like object types, for anything the exporter or
	  // ShapeUtil reports as a picture, and for type 3 in docType 1 when clipMode is on.
	  if(((shapeQ == 0) || (shapeQ == 17) || (shapeQ == 5) || (shapeQ == 6)
			  || (shapeQ == 12) || (shapeQ == 16) || ((shapeQ == 11) && (shapeType == 75)) || (shapeQ == 8))
			  || ((this.exporter != null) && (this.exporter.isPictureShape(this.shape)))
			  || ((shapeQ == 31) || (shapeQ == 32) || (shapeQ == 9) || (shapeQ == 24)
					  || (ShapeUtil.getPictureIndex(this.shape) != -1) || (this.shape.isDrawnAsPicture())
					  || ((this.docType == 1) && (shapeQ == 3) && (this.context.clipMode)))){
		  imageDataEl = shapeEl.addElement(new QName("IMAGEDATA", this.context.vmlNs));
		  try {
			  writePicture(imageDataEl);
		  } catch (Exception ex) {
			  shapeEl.remove(imageDataEl);
			  ShapeUtil.logException(ex);
		  }
	  }else if(((shapeQ == 13) || (shapeQ == 14)) && (shapeType == 75)){
		  imageDataEl = shapeEl.addElement(new QName("IMAGEDATA", this.context.vmlNs));
		  try {
			  writePicture(imageDataEl);
		  } catch (Exception ex) {
			  shapeEl.remove(imageDataEl);
			  ShapeUtil.logException(ex);
		  }
	  }
      if (this.shape.getAspectLock() == 1) {
	    	  lineEl = shapeEl.addElement(new QName("LOCK", this.context.officeNs));
	    	  try {
    	        lineEl.addAttribute("aspectratio", "t");
    	    } catch (Exception ex) {
    	        shapeEl.remove(lineEl);
    	        ShapeUtil.logException(ex);
    	    }
    	}
          // A straight line (type 1, shape type 0) gets a path for its arrows unless its line kind
          // is 3. An ink annotation also gets an INK element.
          if ((shapeQ == 1) && (this.shape.getShapeType() == 0)) {
        	  if(((AnimationObject) this.shape.getGeometry()).getLineKind() != 3){
        		  Element pathEl = shapeEl.addElement(new QName("PATH", this.context.vmlNs));
        	      try {
        	          writeArrow(pathEl);
        	      } catch (Exception ex) {
        	          shapeEl.remove(pathEl);
        	          ShapeUtil.logException(ex);
        	      }
        	      if(((AnimationObject) this.shape.getGeometry()).isInkAnnotation()){
        	      Element inkEl = shapeEl.addElement(new QName("INK", this.context.officeNs));
        	      inkEl.addAttribute("annotation", "t");              
        	      }
        	  }
          } else if((shapeQ == 1) && (this.shape.getShapeType() == 100)){
        	  ShapeObject curve = this.shape.getGeometry();
        	  StringBuffer coordSize =  new StringBuffer();
        	  coordSize.append(curve.getCoordWidth());
        	  coordSize.append(",");
        	  coordSize.append(curve.getCoordHeight());
        	  shapeEl.addAttribute("coordsize", coordSize.toString());
        	  // The buffer is reused for coordorigin, so it must be cleared after coordsize is
        	  // written.
        	  coordSize.setLength(0);
        	  coordSize.append(curve.getCoordOriginX());
        	  coordSize.append(",");
        	  coordSize.append(curve.getCoordOriginY());
        	  shapeEl.addAttribute("coordorigin", coordSize.toString());
        	  String value = curve.getPath();
        	  if(value != null)
        		  shapeEl.addAttribute("path", value);
          }
          else if((this.docType == 7) && ((this.shape != null) && (this.shape.getPlaceholderType() == 4))){
        	  Element pathEl = shapeEl.addElement(new QName("PATH", this.context.vmlNs));
	      	  pathEl.addAttribute("gradientshapeok", "t");
	      	  pathEl.addAttribute("fillok", "f");
	      	  pathEl.addAttribute(new QName("connecttype", this.context.officeNs), "rect");
          }
          
          // The shadow element is dropped both when addShadowChild returns false and when it
          // throws.
          shadowEl = shapeEl.addElement(new QName("SHADOW", this.context.vmlNs));
          try {
	          if (addShadowChild(shadowEl) == false)
	        	  shapeEl.remove(shadowEl);
          } catch (Exception ex) {
	          shapeEl.remove(shadowEl);
        	  ShapeUtil.logException(ex);
          }
          lineEl = shapeEl.addElement(new QName("STROKE", this.context.vmlNs));
          // Pictures and shapes without a stroke still get a stroke element, written as on="f", so
          // the outline is explicitly turned off rather than left out.
          if((ShapeUtil.hasNoStroke(this.shape)) || (ShapeUtil.getPictureIndex(this.shape) != -1)
        		  || (this.shape.isDrawnAsPicture())){
        	  lineEl.addAttribute("on", "f");
          } else {
          try {
        	  writeLine(lineEl);
          } catch (Exception ex) {
        	  shapeEl.remove(lineEl);
        	  ShapeUtil.logException(ex);
        	    }
    	  }
          
          // A text box is written only for content type 7 that has text and is not drawn as a
          // picture.
          if((this.shape.getDataObject() != null) && (this.shape.getDataObject().getContentType() == 7)
        		  && (this.shape.getTextLength() > 0) && (!this.shape.isDrawnAsPicture())){
          Element textBoxEl = shapeEl.addElement(new QName("TEXTBOX", this.context.vmlNs));
            try {
            	addTextBoxStyle(shapeEl, textBoxEl);
            } catch (Exception ex) {
            	shapeEl.remove(textBoxEl);
                ShapeUtil.logException(ex);
            }
          }
          
          // This is the second pass for shape type 100, which adds handles, formulas and limo. It
          // runs after the shadow and stroke steps, so these children follow them. Formulas whose
          // equation is null are skipped, and no FORMULAS element is written when the list is
          // empty.
          if (shapeQ == 1 && this.shape.getShapeType() == 100){
        	  ShapeObject curve = this.shape.getGeometry();
        	  this.writeHandles(curve, shapeEl);
        	  ArrayList<GuideFormula> formulas = curve.getFormulas();
        	  if(formulas != null){
        		  int len = formulas.size();
        		  if(len > 0){
        			  Element pointsEl = shapeEl.addElement(new QName("FORMULAS", this.context.vmlNs));
        			  for(int i = 0; i < len;i++){
        				  String value = formulas.get(i).getEquation();
        				  if(value != null){
        					  pointsEl.addElement(new QName("F", this.context.vmlNs)).addAttribute("eqn", value);
        				  }
        			  }
        		  }
        	  }
        	  if(curve.hasLimo()){
        		  shapeEl.addElement(new QName("PATH", this.context.vmlNs)).addAttribute("limo", "500,500");
        	  }
          }
	       if (shapeQ == 2) {
	            Element textPathEl = shapeEl.addElement(new QName("TEXTPATH", this.context.vmlNs));
	                try {
	                    if (writeTextStyle(textPathEl) == false)
	                    	shapeEl.remove(textPathEl);
	                } catch (Exception ex) {
	                    shapeEl.remove(textPathEl);
	                    ShapeUtil.logException(ex);
	                }
	       }
	       if (shapeQ == 17) {
	    	   // In docType 1 and 2 the OLE object is wrapped in an "[if gte mso 9]" conditional
	    	   // under el. In other document types it goes directly under el.
	    	   Element ifEl = el;
	    	   if ((this.docType == 2) || (this.docType == 1))
	    		   ifEl = el.addIFElement("[if gte mso 9]", (short) 15);
	           Element olePara = ifEl.addElement(new QName("OLEObject", this.context.officeNs));
	           try {
	                writeOleObject(olePara);
	           } catch (Exception ex) {
	        	   ifEl.remove(olePara);
	                ShapeUtil.logException(ex);
	           }
	    	}
        // This branch covers document types other than 1 and 2. Placeholder types in the range 1
        // to 29 get an edit lock and a placeholder element.
        if((this.docType != 1) && (this.docType != 2)){
        	int type = this.shape.getPlaceholderType();
        	if ((type > 0) && (type < 30)){
        		Element lockEl = shapeEl.addElement(new QName("LOCK", this.context.officeNs));
        		try {
        			encoding = new QName("ext", this.context.vmlNs);
                    lockEl.addAttribute(encoding, "edit");
                    lockEl.addAttribute("text", "f");
                } catch (Exception ex) {
                    shapeEl.remove(lockEl);
                    ShapeUtil.logException(ex);
                }
        		Element phEl = shapeEl.addElement(new QName("PLACEHOLDER", this.context.pptNs));
            	try {
            	    writePlaceholder(phEl, type, this.shape);
                } catch (Exception ex) {
                	shapeEl.remove(phEl);
                    ShapeUtil.logException(ex);
                }
            }
        	
        	// Integer.MAX_VALUE and negative values mean there is no style reference. The line
        	// style is used only when there is no fill style reference. The effect style is
        	// written independently of both, at level 1.
        	int refer = this.shape.getFillStyleIndex();
        	ShapeStyle style = null;
        	if( (refer != Integer.MAX_VALUE) && (refer >= 0)){
        		try {
        			style = (ShapeStyle) this.exporter.document.getStyleObject(29, refer);
        			if (style != null)
        				this.exporter.writeStyle(shapeEl, shapeEl, 0, style, style.getPaint());
                } catch (Exception ex) {
        			ShapeUtil.logException(ex);
                }
        	}else {
        		refer = this.shape.getLineStyleIndex();
        		if ((refer != Integer.MAX_VALUE)
        				&& (refer >= 0)) {
        			try {
        				FileLink line = (FileLink) this.exporter.document.getStyleObject(30, refer);
        				if (line != null)
        					this.exporter.writeStyle(shapeEl, shapeEl, 0,
        							ColorHelper.createStyle(this.exporter.document, line), line);
        			} catch (Exception ex) {
        				ShapeUtil.logException(ex);
        			}
        		}
           	}
        	
        	refer = this.shape.getEffectStyleIndex();
        	if ((refer != Integer.MAX_VALUE) && (refer >= 0)) {
        		try {
        			style = (ShapeStyle) this.exporter.document.getStyleObject(29, refer);
        			if (style != null){
        				this.exporter.writeStyle(shapeEl, shapeEl, 1, style, style.getPaint());
        			}
        		} catch (Exception ex) {
        			ShapeUtil.logException(ex);
        		}
        	}
			
			 // The map is probed with an int key but read with a boxed Integer key. Both autobox
			 // to the same key.
			 if ((this.exporter != null) && (this.exporter.shapeDataMap != null) && (this.exporter.shapeDataMap.get(this.shape.getShapeId()) != null)) {
				 writeExtraData(shapeEl, this.exporter.shapeDataMap.get(Integer.valueOf(this.shape.getShapeId())));
			 }
			
			if ((shapeQ == 5) || (shapeQ == 6) || (shapeQ == 12)) {
				 Element medaiEl = shapeEl.addElement(new QName("MEDIA", this.context.pptNs));
				 try {
					 writeMedia(medaiEl);
				 } catch (Exception ex) {
					 shapeEl.remove(medaiEl);
					 ShapeUtil.logException(ex);
					}
			}
        }else if ((this.docType == 2) && (!focus)){
        	addTextWrap(shapeEl, this.shape);
        	// An anchor lock is written when the shape is anchor-locked, or when it has layout
        	// type 6, is of type 0 or 1, and is rotated.
        	if ((this.shape.isAnchorLock())
        			|| ((this.shape.getLayoutType() == 6)
        					&& ((shapeQ == 0) || (shapeQ == 1)) && (this.shape.getRotation() != 0.0F))){
	        		encoding = new QName("anchorlock", this.context.wordNs);
            		shapeEl.addElement(encoding);
        	}
        }else if (this.docType == 1){
        	Element clientEl = shapeEl.addElement(new QName("ClientData", this.context.excelNs));
        	int layoutType = this.shape.getCellAnchorType();
        	QName positionEl;
        	if (shapeQ == 10){
        		clientEl.addAttribute("ObjectType", "Note");
        		// Cell anchor type 1 writes SizeWithCells only. Type 2 writes both MoveWithCells
        		// and SizeWithCells. Any other value writes neither.
        		if (layoutType == 1){
        			positionEl = new QName("SizeWithCells", this.context.excelNs);
        			clientEl.addElement(positionEl);
        		} else if(layoutType == 2){
        			positionEl = new QName("MoveWithCells", this.context.excelNs);
        			clientEl.addElement(positionEl);
        			positionEl = new QName("SizeWithCells", this.context.excelNs);
        			clientEl.addElement(positionEl);
        		}
        		clientEl.addElement(new QName("AutoFill", this.context.excelNs)).addText("False");
        		int hAlign;
        		int vAlign;
        		// Alignment comes from primaryHolder when one is set, otherwise from
        		// defaultTextAlign. A value of 0 writes no alignment element.
        		if(this.primaryHolder != null){
        			hAlign = this.primaryHolder.getHorizontalAlign();
        		}else{
        			hAlign = this.defaultTextAlign.getHorizontalAlign();
        		}
        		if(this.primaryHolder != null){
        			vAlign = this.primaryHolder.getVerticalAlign();
        		}else{
        			vAlign = this.defaultTextAlign.getVerticalAlign();
        		}
        		if (hAlign != 0){
        			clientEl.addElement(new QName("TextHAlign", this.context.excelNs)).addText(TableLookup.valueAt(PresetTables.horizontalAlignments, hAlign));
        		}
        		if (vAlign != 0){
        			clientEl.addElement(new QName("TextVAlign", this.context.excelNs)).addText(TableLookup.valueAt(PresetTables.verticalAlignments, vAlign));
        		}
        		clientEl.addElement(new QName("Row", this.context.excelNs)).addText(Integer.toString(this.shape.getRow()));
        		clientEl.addElement(new QName("Column", this.context.excelNs)).addText(Integer.toString(this.shape.getColumn()));
        		String content = PropertyWriter.getAuthorName(context2.getDocument());
        		if((content != null) && (content.length() != 0))
        			clientEl.addElement(new QName("Author", this.context.excelNs)).addText(content);
        		if (this.shape.getCommentVisible() == 1){
        			encoding = new QName("Visible", this.context.excelNs);
        			clientEl.addElement(encoding);
        		}
	        }
            else if((this.shape.getDataObject() instanceof TextObject)){
	        		clientEl.addAttribute("ObjectType", this.shape.getShapeType() == 202 ? "Text" : "Shape");
	              
	        		if(layoutType == 1){
	        			positionEl = new QName("SizeWithCells", this.context.excelNs);
	        			clientEl.addElement(positionEl);
	        		}else if (layoutType == 2){
	        			positionEl = new QName("MoveWithCells", this.context.excelNs);
	        			clientEl.addElement(positionEl);
	        			positionEl = new QName("SizeWithCells", this.context.excelNs);
	        			clientEl.addElement(positionEl);
	        		}
		        	// Unlike notes, text shapes always write both alignments. When the table
		        	// lookup returns null, they fall back to the first table entry.
		        	String hName = TableLookup.valueAt(PresetTables.horizontalAlignments,
		        			this.primaryHolder != null ? this.primaryHolder.getHorizontalAlign() : this.defaultTextAlign.getHorizontalAlign());
		        	String vName = TableLookup.valueAt(PresetTables.verticalAlignments,
		        			this.primaryHolder != null ? this.primaryHolder.getVerticalAlign() : this.defaultTextAlign.getVerticalAlign());
	        		clientEl.addElement(new QName("TextHAlign", this.context.excelNs))
	        		        .addText((hName == null) ? PresetTables.horizontalAlignments[0] : hName);
	        		clientEl.addElement(new QName("TextVAlign", this.context.excelNs))
	        		        .addText((vName == null) ? PresetTables.verticalAlignments[0] : vName);
            }
            else if((shapeQ == 3) && (!this.context.clipMode) && (this.primaryHolder != null)){
            		clientEl.addAttribute("ObjectType", "Chart");
            		DoorsRecord doc = this.context2.getRecord();
            		int record = ((ChartObject) this.shape.getDataObject()).getChartIndex();
            		FloatView view = new FloatView(doc, record, this, this.primaryHolder);
            		// factor is the smaller of width and height scaling from the stored chart size
            		// to the shape size in points. For example, a shape of 400 by 300 px at 4/3 px
            		// per point over a stored 600 by 450 gives 0.5 for both, so factor is 0.5.
            		// Missing, non-positive or MAX_VALUE sizes keep factor at 1.
            		float factor = 1.0F, pw = this.shape.getWidth(), pv = this.shape.getHeight();
            		int w = AttrHelper.getIntAttrNoDefault(doc, record,
            				196608, 16197);
            		int v = AttrHelper.getIntAttrNoDefault(doc, record,
            				196608, 16198);
            		if ((w > 0) && (v > 0) && (w != Integer.MAX_VALUE) && (v != Integer.MAX_VALUE)
            				&& (pw > 0.0F) && (pv > 0.0F)){
            			float fw = pw / MeasureUtil.pixelsPerPoint / w;
	                	float fh = pv / MeasureUtil.pixelsPerPoint / v;
	                	factor = fw < fh ? fw : fh;
            		}
            		view.write(clientEl.addElement(new QName("WebChart", this.context.excelNs)), 0, factor);
            }else{
            	  // Type 17 is written as "Pict" and everything else as "Shape".
            	  clientEl.addAttribute("ObjectType", shapeQ == 17 ? "Pict" : "Shape");
                  if(layoutType == 1){
                	  positionEl = new QName("SizeWithCells", this.context.excelNs);
                	  clientEl.addElement(positionEl);
                  }else if (layoutType == 2){
                	  positionEl = new QName("MoveWithCells", this.context.excelNs);
                	  clientEl.addElement(positionEl);
                	  positionEl = new QName("SizeWithCells", this.context.excelNs);
                	  clientEl.addElement(positionEl);
                  }
            }
        	
        	// Anchor mode 2 writes the two-cell anchor as "col, offset, row, offset" for the
        	// left/top corner and then the right/bottom corner, with each offset rounded. The text
        	// starts with a space.
        	if(this.shape.getAnchorMode() == 2){
        		String inner_string = " " + this.shape.getLeftColumn() + ", " ;
        		inner_string += Math.round(this.shape.getLeftOffset()) + ", ";
        		inner_string += this.shape.getTopRow() + ", ";
        		inner_string += Math.round(this.shape.getTopOffset()) + ", ";
        		inner_string += this.shape.getRightColumn() + ", ";
        		inner_string += Math.round(this.shape.getRightOffset()) + ", ";
        		inner_string += this.shape.getBottomRow() + ", ";
        		inner_string += Math.round(this.shape.getBottomOffset());
        		clientEl.addElement(new QName("Anchor", this.context.excelNs)).addText(inner_string);
        	}
        	// A ClientData element with no children is removed. Attributes alone do not keep it.
        	if (clientEl.elements().size() == 0){
        		shapeEl.remove(clientEl);
        	}
        }
    }
}
