/*
 * Draws line and curve shapes together with the layered copies built around them, through one
 * shared instance made on first use. drawWithScale paints through an ElementStyle cache, whose
 * update calls buildShapes. drawElement reads fill, line and char-style attributes from the
 * object's attribute table and picks a stroke and one or two colors. It then builds layer sets
 * with buildShapes and paints them through drawLayers and drawShape, or draws the object's picture
 * once per layer. buildShapes keeps an ArrowBuilder between calls, and releaseInstance or
 * clearCache drops it.
 */
package app.shape.edit;

import com.android.a.a.ag;
import com.android.a.a.ah;
import com.android.a.a.e_2;
import com.android.a.a.p;
import com.android.a.a.q;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import emo.draw.style.defaults.ColorConstants;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.EditableObject;
import emo.gradient.ShapeFactory;
import emo.image.ShapePaints;
import emo.drawing.shape.ShapeHelper;
import emo.elbow.ShapeObject;
import emo.graphics.shape.animation.AnimationObject;
import emo.shape.style.BorderAttrs;
import emo.g.style.CharAttrs;
import emo.style.PictureObject;
import app.shape.edit.ArrowBuilder;
import app.shape.edit.ElementStyle;

public class ShapeDrawer {
	private static ShapeDrawer instance;
	
	/**
	 * The instance is made on first call and kept until releaseInstance; after that the next call
	 * makes a fresh drawer whose arrow cache is empty.
	 */
	public static ShapeDrawer getInstance() {
		if (instance == null) {
			instance = new ShapeDrawer();
		}
		return instance;
	}
	
	/**
	 * Created in buildShapes on first need and shared by every object this drawer draws;
	 * clearCache sets it back to null.
	 */
	private ArrowBuilder cache;

	/**
	 * The scale factors must be non-zero, because the scale is undone by multiplying with 1/scaleX
	 * and 1/scaleY. The style draws in the translated and scaled space set up here.
	 */
	public static final void drawWithScale(p gg, EditableObject obj, ElementStyle style, double scaleX, double scaleY, com.android.a.a.d.n location, boolean showTextBox, int drawImageState, boolean printBlack) {
        q g = (q)gg;
        if(location != null) {
            g.translate(location.a(), location.b());
        }
        g.scale(scaleX, scaleY);
        // The outline is rebuilt from the model's frame path only when the style is marked changed
        // or has no outline yet; a style shifted with offset keeps its moved geometry.
        if(style.needsUpdate()) {
            style.update(obj.toShape(((ShapeObject) obj.getShapeModel()).getFramePath(obj)), obj);
        }
        style.draw(g,
                showTextBox, drawImageState, scaleX,scaleY,
                location, printBlack);
        // The setup is undone in reverse order, scale before translate, so g returns to the
        // transform it came in with.
        g.scale(1.0/scaleX, 1.0/scaleY);
        if(location != null) {
            g.translate(-location.a(), -location.b());
        }
    }
	
	/**
	 * Paints one layer set in one color. For kinds outside the listed set, or when fill is on, the
	 * middle path is filled; with layer1 it fills the union of middle and layer1 instead. For kind
	 * 2 that branch paints nothing. Otherwise only the outline of middle is stroked. layer2 is
	 * filled on top in every case.
	 */
	private void drawLayers(q g, int type, boolean drawFill, boolean drawLine, ag middle, ag layer1, ag layer2, com.android.a.a.g color, boolean printBlack) {
        g.setPaint(color);
        if ((type != 1 && type != 2 && type != 7
                && type != 28 && type != 18 && type != 10
                && type != 15 && type != 21) || drawFill) {
            if(layer1 != null) {
                if (type != 2) {
                    // fill the area covered by the shape and its stroked outline
                    com.android.a.a.d.c shape = new com.android.a.a.d.c(middle);
                    shape.a(new com.android.a.a.d.c(layer1));
                    ShapeHelper.fillShape(g, -1, color, shape, printBlack, false);
                }
            } else {
                if (type != 2) {
                	ShapeHelper.fillShape(g, -1, color, middle, printBlack, false);
                	if(drawLine) {
                        drawShape(g, middle, color, printBlack);
                    }
                }
            }
        } else  {
            drawShape(g, middle, color, printBlack);
        }
        // layer2 is a shadow-path layer from drawElement, filled after the body in the same color.
        if(layer2 != null) {
        	ShapeHelper.fillShape(g, -1, color, layer2, printBlack, false);
        }
    }
	
	/**
	 * Strokes the shape. When printing black and the color's alpha is not 255, it strokes in the
	 * same red, green and blue rebuilt without alpha, then sets the original color back.
	 */
	private void drawShape(q g, ag shape, com.android.a.a.g color, boolean printBlack) {
        if (printBlack && color.g() != 255) {
        	g.setColor(ConstantPool.colorFromRgb(color.c(), color.e(), color.f()));
            g.draw(shape);
            g.setColor(color);
        } else {
            g.draw(shape);
        }
    }
	
	public static void releaseInstance() {
		ShapeDrawer current = ShapeDrawer.instance;
		if (current != null) {
			current.clearCache();
			ShapeDrawer.instance = null;
		}
	}
	
	/**
	 * Draws one object with its layers at the given scale and location. It first returns early if
	 * nothing would show or the char style is unsupported. It then sets up stroke and colors and
	 * draws either vector layers or picture copies. Finally it restores the composite, transform
	 * and stroke it found on g.
	 */
	public void drawElement(p g1, EditableObject obj, double scaleX, double scaleY, com.android.a.a.d.n location, int drawImageState, boolean printBlack) {
		AttributeTable sheet = obj.getAttributeTable();
		int shapType = obj.getShapeKind();
        int depth = obj.getShapeType();
        int fillDP = obj.getFillDataIndex();
        int fillAttr = obj.getFillAttrIndex();
        boolean drawFill = FillAttrKit.isVisible(sheet, fillDP, fillAttr);
        int lineAttr = obj.getAuxType();
        boolean drawLine = FillAttrKit.isVisible(sheet, fillDP, lineAttr);
        boolean hasTexture = ShapeFlags.hasTexture(obj); 
        if (!drawFill && !drawLine && !hasTexture) {
            return;
        }
        int lineDP = obj.getTypeCodeE();
        int lineAttr0 = obj.getBottomIndex();
        int arrowType = CharAttrs.getCharStyle(sheet, lineDP, lineAttr0);
        // The same test as in buildShapes: isSupported needs a line shape and a non-negative
        // style, and style 20 also draws nothing.
        if (!CurveUtil.isSupported(obj, arrowType) || arrowType == 20) {
        	return;
        }
        // A bold char style turns the fill on even when the fill attributes are hidden.
        if(!drawFill) {
            drawFill = CharAttrs.isCharBold(sheet, lineDP, lineAttr0);
        }
        
        ag scaleShape = obj.getScaledShape();
		int beginDP = obj.getBorderDataIndex();
        int beginAttr = obj.getBorderAttrIndex();
        if (obj.getObjectType() == 11) {
            drawLine = false;
        }
		
        q g = (q)g1;
        // The transform and stroke saved here, and the composite saved below, are put back on g at
        // the end of the method.
        com.android.a.a.d.a at = g.getTransform();
		ah s = g.getStroke();
		if(location != null) {
            g.translate(location.a(), location.b());
        }
        g.scale(scaleX, scaleY);
        com.android.a.a.h cps = g.getComposite();
		int lineStyle = CharAttrs.getAlpha(sheet, lineDP, lineAttr0);
        // The border width is scaled by 4/3, so a width of 3 becomes 4.
        float w = BorderAttrs.getWidth(sheet, beginDP, beginAttr) * 4.0f / 3.0f;
        
        // A thin line under a fill is dropped. Without a line the width is fixed at 1.7, so the
        // later w <= 1.7 tests treat the shape as thin. For example, width 1.2 becomes 1.6 and the
        // line is dropped.
        if(drawLine && w <= 1.7 && drawFill) {
            drawLine = false;
        }
        if(!drawLine) {
            w = 1.7f;
        }
        
        ShapeObject model = (ShapeObject) obj.getShapeModel();
        boolean arrowBlack = false;
        e_2 stroke = null;
        int lineArrow = BorderAttrs.getDashType(sheet, beginDP, beginAttr);
        // With fill, the stroke is solid (dash 0). For a kind other than 2 with alpha in 0 to 254,
        // arrowBlack makes the layers below get their stroked outlines as layer1. Otherwise the
        // dash style is applied to g.
        if(drawFill) {
        	int wrim = BorderAttrs.getJoinType(sheet, beginDP, beginAttr);
            if(wrim == -1) {
                wrim = ((ShapeObject) obj.getShapeModel()).getDefaultJoinType();
            }
            stroke = ShapeFactory.getSymbol(0, w, wrim, BorderAttrs.getCapType(sheet, beginDP, beginAttr));
            if (shapType != 2 && lineStyle >= 0 && lineStyle < 255) {
                arrowBlack = true;
            } else {
            	ShapePaints.applyStrokeStyle(lineArrow + 100, stroke, g);
                arrowBlack = false;
            }
         } else {
            int edgeStyle = BorderAttrs.getJoinType(sheet, beginDP, beginAttr);
            if(edgeStyle == -1) {
            	edgeStyle = model.getDefaultJoinType();
            }
            // Without fill, the stroke takes the border's dash type directly.
            stroke = ShapeFactory.getSymbol(BorderAttrs.getDashType(sheet, beginDP, beginAttr), w, edgeStyle, BorderAttrs.getCapType(sheet, beginDP, beginAttr));
            ShapePaints.applyStrokeStyle(lineArrow + 100, stroke, g);
            arrowBlack = false;
        }
        
        com.android.a.a.g sColor = ShapeFlags.resolveColor(sheet, obj, CharAttrs.getCharColor(sheet, lineDP, lineAttr0, obj.getCellState() == null ? null : obj.getCellState().getColorScheme(), drawImageState), lineStyle, arrowType, drawImageState, ShapeFlags.getBaseColor(sheet, obj, arrowType, drawImageState));
        com.android.a.a.g eColor = null;
        // Styles 12, 16 and 17 get a second, lighter color for the back layer. Each channel is
        // raised by 102 and capped at 255, with alpha kept; for example (200, 50, 0) becomes (255,
        // 152, 102).
        switch (arrowType) {
            case 12:
            case 16:
            case 17: {
                // lighter shade of the main color for the back layer
                int red = sColor.c() + 102;
                int green = sColor.e() + 102;
                int blue = sColor.f() + 102;
                eColor = ConstantPool.colorFromArgb(red > 255 ? 255 : red, green > 255 ? 255 : green, blue > 255 ? 255 : blue, sColor.g());
                break;
            }
        }
        // In draw state 2 fixed colors replace both. The primary state color is used only when the
        // alpha is exactly 128 and there is no second color.
        if (drawImageState == 2) {
        	if (sColor.g() != 128 || eColor != null) {
        		sColor = com.android.a.a.g.j;
        	} else {
        		sColor = ColorConstants.statePrimary;
        	}
        	if (eColor != null) {
        		eColor = ColorConstants.stateSecondary;
        	}
        }
        // For kind 2 printed black, both colors are rebuilt from red, green and blue alone.
        if(printBlack && shapType == 2) {
        	if(sColor != null) {
        		sColor = ConstantPool.colorFromRgb(sColor.c(), sColor.e(), sColor.f());
            }
        	if(eColor != null) {
        		eColor = ConstantPool.colorFromRgb(eColor.c(), eColor.e(), eColor.f());
            }
        }
        
        // Vector layers are drawn unless the object has a texture and no fill; that case goes to
        // the picture branch below.
        if(!hasTexture || drawFill) {
        	if(hasTexture) {
        		((PictureObject)obj.getContent()).setLineColor((com.android.a.a.g) null);
        		if(drawLine) {
                    scaleShape = stroke.a(scaleShape);
                }
        	}
        	ag[] outdarks = null;
        	boolean over = false;
        	// A placeholder whose model is fillable, or which has a fill, builds its layers from
        	// the model's own path and skips the general cases.
        	if (ShapeHelper.isPlaceholderType(depth, false)) {
        		AnimationObject am = (AnimationObject)model;
        		if(am.isFillable() || drawFill) {
        			scaleShape = obj.toShape(am.getPath());
        			outdarks = buildShapes(obj, scaleShape);
        			over = true;
        		}
        	}
        	if (!over) {
        		// Simple and special types build their layers from the outline path. With fill,
        		// they switch to a stroke with the dash type and clear drawFill, so drawLayers
        		// strokes their layers rather than filling them.
        		if (!ShapeUtils2.isSimpleType(depth) && !ShapeUtils2.isSpecialType(depth, false)) {
					outdarks = buildShapes(obj, scaleShape);
        		} else {
        			if(drawFill) {
    					int wrim = BorderAttrs.getJoinType(sheet, beginDP, beginAttr);
                        if(wrim == -1) {
                            wrim = model.getDefaultJoinType();
                        }
        				stroke = ShapeFactory.getSymbol(lineArrow, w, wrim, BorderAttrs.getCapType(sheet, beginDP, beginAttr));
        				ShapePaints.applyStrokeStyle(lineArrow + 100, stroke, g);
        					
        				drawFill = false;
        			}
        			outdarks = buildShapes(obj, obj.toShape(model.getOutlinePath(obj)));
        		}
        	}
        	// For a styled model each layer is replaced by its clone, and a second set is built
        	// from the shadow path and passed to drawLayers as layer2.
        	boolean drawLine2 = model.isStyled();
        	ag[] outPaths;
            if(drawLine2) {
                if(outdarks != null) {
                    for(int i = 0; i < outdarks.length; ++i) {
                        com.android.a.a.d.i path = (com.android.a.a.d.i) outdarks[i];
                        outdarks[i] = (ag) path.clone();
                    }
                }
                outPaths = buildShapes(obj, obj.toShape(model.getShadowPath()));
            } else {
                outPaths = null;
            }
            boolean drawFill2 = ShapeHelper.isGraphicType(depth);
            // Graphic types get a third set from the outline path, stroked on top. With w <= 1.7
            // both that set and the shadow layers are turned off.
            if (drawFill2 && w <= 1.7f) {
                drawFill2 = false;
                drawLine2 = false;
            }
            ag[] outSpecials;

            if (drawFill2) {
                if(drawLine2) {
                    if(outPaths != null) {
                        for(int i = 0; i < outPaths.length; ++i) {
                            com.android.a.a.d.i path = (com.android.a.a.d.i) outPaths[i];
                            outPaths[i] = (ag) path.clone();
                        }
                    }
                } else
					if(outdarks != null) {
						for(int i = 0; i < outdarks.length; ++i) {
							com.android.a.a.d.i path = (com.android.a.a.d.i)outdarks[i];
							outdarks[i] = (ag) path.clone();
						}
					}
				
				outSpecials = buildShapes(obj, obj.toShape(model.getOutlinePath(obj)));
			} else {
				outSpecials = null;
			}
            
            // With a second color, layer 1 is drawn first in it and layer 0 then goes over it in
            // the main color. This needs at least two layers in each set used.
            if(outdarks != null) {
                if(eColor != null) {
        		    ag darkPath1 = arrowBlack ? stroke.a(outdarks[1]) : null;
        		    this.drawLayers(g, shapType, drawFill, drawLine, outdarks[1], darkPath1, drawLine2 && outPaths != null ? outPaths[1] : null, eColor, printBlack);
        		    ag darkPath2 = arrowBlack ? stroke.a(outdarks[0]) : null;
        		    this.drawLayers(g, shapType, drawFill, drawLine, outdarks[0], darkPath2, drawLine2 && outPaths != null ? outPaths[0] : null, sColor, printBlack);
				    if(drawFill2 && outSpecials != null) {
        			    int wrim = BorderAttrs.getJoinType(sheet, beginDP, beginAttr);
					    ShapePaints.applyStrokeStyle(lineArrow + 100, ShapeFactory.getSymbol(lineArrow, w, wrim == -1 ? model.getDefaultJoinType() : wrim, BorderAttrs.getCapType(sheet, beginDP, beginAttr)), g);
					    this.drawShape(g, outSpecials[1], eColor, printBlack);
					    this.drawShape(g, outSpecials[0], sColor, printBlack);
				    }
                } else {
            	    // With one color only layer 0 of each set is drawn.
            	    ag darkPath = arrowBlack && outdarks[0] != null ? stroke.a(outdarks[0]) : null;
            	    this.drawLayers(g, shapType, drawFill, drawLine, outdarks[0], darkPath, drawLine2 && outPaths != null ? outPaths[0] : null, sColor, printBlack);
                    if(drawFill2 && outSpecials != null) {
                	    int wrim = BorderAttrs.getJoinType(sheet, beginDP, beginAttr);
					    ShapePaints.applyStrokeStyle(lineArrow + 100, ShapeFactory.getSymbol(lineArrow, w, wrim == -1 ? model.getDefaultJoinType() : wrim, BorderAttrs.getCapType(sheet, beginDP, beginAttr)), g);
					    this.drawShape(g, outSpecials[0], sColor, printBlack);
				    }
                }
            }
        } else {
        	// Textured object without fill: the picture's image is drawn into each layer's bounds
        	// instead of filling paths.
        	SolidObjectEditor content = obj.getContent();
        	PictureObject picture;
        	if (content instanceof PictureObject) {
        		picture = (PictureObject) content;
        	} else {
        		picture = null;
        	}
        	if (picture != null) {
        		picture.setScale(scaleX, scaleY);
        		picture.setBounds(0.0f, 0.0f, obj.getWidth(), obj.getHeight());
        		com.android.a.a.e.e image = picture.getImage();
        		if (image != null) {
        			picture.setLineColor((com.android.a.a.g) null);
        			// The rotation is converted from degrees to radians.
        			float angle = (float) (obj.getRotation() * 3.141592653589793 / 180.0);
        			com.android.a.a.d.p flip = obj.getFlipScale();
        			// A negative horizontal or vertical flip-scale factor marks a mirror on that
        			// axis.
        			boolean flipX = flip.d() < 0.0;
        			double flipScale = flip.c();
        			boolean flipY = flipScale < 0.0;
        			boolean showBorder = FillAttrKit.isVisible(sheet, fillDP, lineAttr);
        			float borderWidth;
        			// The border is at least 1 wide and otherwise rounded, so 0.8 gives 1 and 2.4
        			// gives 2; a hidden line gives 0.
        			if (showBorder) {
        				if (w < 1.0f) {
        					borderWidth = 1.0f;
        				} else {
        					borderWidth = Math.round(w);
        				}
        			} else {
        				borderWidth = 0.0f;
        			}
        			com.android.a.a.e.e[] images = obj.createImages(image, sColor, eColor);
        			// build the layers from the shape turned back to no rotation
        			com.android.a.a.d.a rotation = new com.android.a.a.d.a();
        			com.android.a.a.ae bounds = scaleShape.getBounds();
        			rotation.a(-angle, bounds.o(), bounds.p());
        			ag[] layers = buildShapes(obj, rotation.a(scaleShape));
        			if (layers == null) {
        				return;
        			}
        			// Half of one plus the border, truncated: a border of 2 gives an inset of 1.
        			int inset = (int) ((1.0f + borderWidth) / 2.0f);
        			lineArrow += 100;
        			ShapePaints.applyStrokeStyle(lineArrow, stroke, g);
        			// Layers are drawn from the last index down to 0, so layer 0 ends on top. The
        			// rotation is set on g at the first drawn layer and stays for the rest.
        			for (int i = layers.length - 1; i >= 0; i--) {
        				com.android.a.a.ae layerBounds = layers[i].getBounds();
        				// Layers with zero or negative width or height are skipped.
        				if (layerBounds.c > 0 && layerBounds.d > 0) {
        					if (angle != 0.0f && i == layers.length - 1) {
        						g.rotate(angle, layerBounds.o(), layerBounds.p());
        					}
        					// signX is -1 exactly when flipX is set, and signY is -1 exactly when
        					// flipY is set.
        					int signX;
        					if (!flipX && (!flipX || !flipY)) {
        						signX = 1;
        					} else {
        						signX = -1;
        					}
        					int signY;
        					if (!flipY && (!flipX || !flipY)) {
        						signY = 1;
        					} else {
        						signY = -1;
        					}
        					// mirror the image around the layer center
        					if (signX != 1 || signY != 1) {
        						int centerX = (int) layerBounds.o();
        						int centerY = (int) layerBounds.p();
        						g.translate(centerX, centerY);
        						g.scale(signX, signY);
        						g.translate(-centerX, -centerY);
        					}
        					// The image index matches the layer index; createImages is given both
        					// colors.
        					g.drawImage(images[i], layerBounds.a, layerBounds.b, Math.abs(layerBounds.c), Math.abs(layerBounds.d), null);
        					com.android.a.a.ae borderBounds = layers[i].getBounds();
        					// The border rectangle starts inset up and left, and grows by the
        					// border width in each dimension.
        					borderBounds.b(borderBounds.a - inset, borderBounds.b - inset, borderBounds.c + borderWidth, borderBounds.d + borderWidth);
        					if (showBorder) {
        						// Layer 0 takes the main color and every other layer the second
        						// color.
        						g.setColor(i == 0 ? sColor : eColor);
        						g.draw(borderBounds);
        					}
        				}
        			}
        		} else {
        			// With no image, only border rectangles around the layers are drawn, and only
        			// when the line is on.
        			float borderWidth = 0.0f;
        			if (drawLine) {
        				picture.setLineColor((com.android.a.a.g) null);
        				if (FillAttrKit.isVisible(sheet, fillDP, lineAttr)) {
        					if (w < 1.0f) {
        						borderWidth = 1.0f;
        					} else {
        						borderWidth = Math.round(w);
        					}
        				}
        				ag[] layers = buildShapes(obj, scaleShape);
        				if (layers == null) {
        					return;
        				}
        				int inset = (int) ((borderWidth + 1.0f) / 2.0f);
        				ShapePaints.applyStrokeStyle(lineArrow, stroke, g);
        				for (int i = layers.length - 1; i >= 0; i--) {
        					com.android.a.a.ae bounds = layers[i].getBounds();
        					if (bounds.c > 0 && bounds.d > 0) {
        						bounds.b(bounds.a - inset, bounds.b - inset, bounds.c + borderWidth, bounds.d + borderWidth);
        						g.setColor(i == 0 ? sColor : eColor);
        						g.draw(bounds);
        					}
        				}
        			}
        		}
        	}
        }
        
        g.setComposite(cps);
		g.setTransform(at);
		g.setStroke(s);
    }
	
	/**
	 * Builds the layer outlines for obj around shape, or returns null for null input or an
	 * unsupported char style. ElementStyle.update and drawElement both use it. The ArrowBuilder
	 * receives a new path made from the shape.
	 */
	public ag[] buildShapes(EditableObject obj, ag shape) {
		ag[] outPaths = null;
        if (obj == null || shape == null) {
            return outPaths;
        }
        AttributeTable attrSheet = obj.getAttributeTable();
        int strokeDP = obj.getTypeCodeE();
        int lineAttr0 = obj.getBottomIndex();
        int arrowType = CharAttrs.getCharStyle(attrSheet, strokeDP, lineAttr0);
        if(!CurveUtil.isSupported(obj, arrowType) || arrowType == 20) {
        	return outPaths;
        }
        if(cache == null) {
        	cache = new ArrowBuilder();
        }
        outPaths = cache.createShapes(obj, new com.android.a.a.d.i(shape), 
        		attrSheet, strokeDP, lineAttr0, arrowType);
        int m3NumShapeType = obj.getShapeType();
        // Only for types that are neither placeholders nor special: with the bold style on, each
        // layer may have the shape cut out of it.
        if(!ShapeHelper.isPlaceholderType(m3NumShapeType, true) && !ShapeUtils2.isSpecialType(m3NumShapeType, false)) {
            if(outPaths == null || outPaths.length <= 0) {
                return outPaths;
            }
            boolean drawFill = CharAttrs.isCharBold(attrSheet, strokeDP, lineAttr0);
            if(!drawFill) {
                return outPaths;
            }
            int fillDP = obj.getFillDataIndex();
            int fillAttr = obj.getFillAttrIndex();
            // A visible fill of fill type 0 keeps the layers whole.
            if(FillAttrKit.isVisible(attrSheet, fillDP, fillAttr) && FillAttrKit.getFillType(attrSheet, fillDP, fillAttr) == 0) {
                return outPaths;
            }
            // cut the original shape out of each layer
            for(int i = outPaths.length - 1; i >= 0; --i) {
                com.android.a.a.d.c area = new com.android.a.a.d.c(outPaths[i]);
                area.b(new com.android.a.a.d.c(shape));
                outPaths[i] = area;
            }
        }
        return outPaths;
	}
	
	/**
	 * The next buildShapes call makes a new ArrowBuilder.
	 */
	public void clearCache() {
		this.cache = null;
	}
}
