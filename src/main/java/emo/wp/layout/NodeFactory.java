/*
 * Builds layout views for document paragraphs and floating objects, and holds the shared object
 * pools that many of those views come from. createView picks a view class from a paragraph's
 * element type or from an explicit view-type code. Some classes come from a per-class ObjectPool
 * through a prototype; the rest are constructed directly. createParaNode chooses among a table
 * view, a floating-frame view and a plain paragraph view. createNode wraps an editable object in a
 * FloatObjectView, and bindTextObject re-parents each embedded text object's flow view under a
 * page-level ancestor, while clearCaches shrinks these pools and several pools owned by other
 * classes.
 */
package emo.wp.layout;

import emo.commonkit.pool.ObjectPool;
import emo.commonkit.pool.PooledItem;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.cache.ValuePool;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.InsetLayoutNode;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.interfacekit.table.TableFactory;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.STAttrStyleManager;
import app.wp.control.TextObject;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;

public class NodeFactory {
	
	/**
	 * These prototypes are handed to the matching pool's acquire. Each stays null until createView
	 * first needs that view class, and is then reused by every later acquire.
	 */
	private static PooledItem bcPrototype;
	private static PooledItem hPrototype;
	private static PooledItem jPrototype;
	private static PooledItem alPrototype;
	private static PooledItem yPrototype;
	private static PooledItem wPrototype;
	private static PooledItem fPrototype;
	private static PooledItem adPrototype;
	private static PooledItem atPrototype;
	private static PooledItem apPrototype;
	
	
	/**
	 * The CompositeView and TextRunView3 prototypes are created eagerly, because createView
	 * acquires those two without a null check.
	 */
	protected static ObjectPool sPool = new ObjectPool(512, 256);
    private static PooledItem sPrototype = new CompositeView(null);
    
    protected static ObjectPool bcPool = new ObjectPool(128, 128);
    
    protected static ObjectPool hPool = new ObjectPool(128, 128);
    
    protected static ObjectPool jPool = new ObjectPool(128, 128);
    
    protected static ObjectPool rPool = new ObjectPool(512, 256);
    private static PooledItem rPrototype = new TextRunView3(null);
    
    protected static ObjectPool alPool = new ObjectPool(20, 128);
    
    protected static ObjectPool yPool = new ObjectPool(20, 256);
    
    protected static ObjectPool wPool = new ObjectPool(20, 20);
    
    protected static ObjectPool fPool = new ObjectPool(20, 20);
    
    protected static ObjectPool adPool = new ObjectPool(20, 128);
    
    protected static ObjectPool atPool = new ObjectPool(20, 128);
    
    protected static ObjectPool apPool = new ObjectPool(20, 128);
    
    protected static ObjectPool miscPool = new ObjectPool(20, 128);
    
    protected static ObjectPool defaultPool = new ObjectPool(20, 128);

	public static ViewBounds getInstance() {
		return ViewBounds.obtain();
	}
	
	/**
	 * Both branches return the FloatObjectView made here, since bindTextObject hands back the item
	 * it receives. For a grouped object, each sub-object is bound in turn and its flagAF is
	 * cleared, which needs every sub-object to be a ShapeObject. A null sub-object array binds
	 * nothing. Otherwise obj itself is bound.
	 */
	public static LayoutItem createNode(EditableObject obj,LayoutView parent){
		
		LayoutItem item = new FloatObjectView();
		item.setParent(parent);
		item.setObject(obj);
		
		EditableObject[] objs;
		if(obj.hasSubObjects()){
			objs = obj.getSubObjects();
			if(objs!=null){
				int length = objs.length;
				for(int i=0;i<length;i++){
					bindTextObject(item,objs[i],parent);
					((ShapeObject)objs[i]).flagAF = false;
				}
			}
		}else{
			item = bindTextObject(item,obj,parent);
		}
		
		
		return item;
	}
	
	/**
	 * For a text-bearing object (type 7 or 1), or for each text-bearing member of a container
	 * (type 21), the editor's FlowRootView is re-parented under an ancestor of parent, and a
	 * non-null item receives the text object. With a null parent, or any other object type,
	 * nothing changes and item is returned as is.
	 */
	public static LayoutItem bindTextObject(LayoutItem item , EditableObject obj , LayoutView parent){
		TextObject textObjectTmp = null;	
		
		
			if((parent != null) && (obj.getObjectType() == 7|| obj.getObjectType()==1)){
				
				SolidObjectEditor textObject = obj.getEditor();
				if (textObject instanceof TextObject) {
					textObjectTmp=(TextObject)textObject;
					
				if(textObjectTmp != null){
					// The climb below stops at a view of type 8, at a RootView, or at an
					// InsetLayoutNode whose isFixed is true, and otherwise at the topmost view.
					// For example, the chain A, B, RootView R ends at R even when R has ancestors
					// of its own.
					FlowRootView root = textObjectTmp.getView();
					if(item != null){
						((FloatObjectView)item).setTextObject(textObjectTmp);
					}
					
					// climb up to the nearest root-level view
					while(((parent != null)&&(parent.getType() != 8)&&(!(parent instanceof RootView))&&((!(parent instanceof InsetLayoutNode))||(!((InsetLayoutNode)parent).isFixed())))&&(parent.getParent() != null)){
						parent = parent.getParent();
					}
					
					if(root instanceof FlowRootView){
						FlowRootView root2 = (FlowRootView)root;
						// The first-page check compares against the view's current parent, so it
						// must run before setParent below; after that call the two would always be
						// equal.
						if(root.isFirstPage() && parent != root.getParent()){
							root.setPageStartFlagOrPending(true);
						}
					}
					
					root.setParent(parent);
				}
				
			}
		}else{
			if((parent != null)&&(obj.getObjectType() == 21)){
				EditableObject[] objs;
				objs = ((ObjectContainer)obj).getCurrentObjects();
				// A null member list counts as empty, so no member is bound.
				int length = objs!=null?objs.length:0;
				// flag stays true until one text member has been handed to item; later text
				// members are still re-parented but do not replace it.
				boolean flag = true;
				for(int i=0;i<length;i++){
					if(objs[i] != null&&(objs[i].getObjectType() == 7|| objs[i].getObjectType()==1)){
						SolidObjectEditor textObject = objs[i].getEditor();
						if (textObject instanceof TextObject) {
							textObjectTmp=(TextObject)textObject;
							
							if(textObjectTmp != null){
								FlowRootView root = textObjectTmp.getView();
								
								// only the first text object is attached to the item
								if(item != null && flag){
									((FloatObjectView)item).setTextObject(textObjectTmp);
									flag = false;
								}
								
								// Once the first text member has moved parent to a stopping point,
								// this loop exits at once for later members, so all of them share
								// that ancestor.
								while(((parent != null)&&(parent.getType() != 8)&&(!(parent instanceof RootView))&&(!(parent instanceof InsetLayoutNode)||!((InsetLayoutNode)parent).isFixed()))&&(parent.getParent() != null)){
									parent = parent.getParent();
								}
								
								if(root instanceof FlowRootView){
									FlowRootView root2 = (FlowRootView)root;
									if(root.isFirstPage() && parent != root.getParent()){
										root.setPageStartFlagOrPending(true);
									}
								}
								
								root.setParent(parent);
							}
						}
					}
				}
			}
		}
		return item;
	}

	/**
	 * Type 0 lets the paragraph's own element type choose the view; any other value is a view-type
	 * code mapped directly by the switch. Pooled views only receive the new element here, and only
	 * CompositeView is also reset. Unknown element types and unlisted codes (16, 17, negatives and
	 * anything above 20) return null.
	 */
	public static LayoutView createView(Paragraph element,short type,Document2 doc) {
		
		if (type == 0) {
			short ltype =element.getElementType();
			if (ltype == 101) {
				 if(type!= 7)return new PageView(element);
				return new PageView(element);
			} else if (ltype == 111) {
				 return new ParaView(element);
			} else if (ltype == 1) {
				 // Leaf runs need the document to look up their leaf type. With a null doc, or a
				 // leaf type without its own branch, they fall through to a pooled TextRunView3;
				 // for example, ptype 13 gives a PhoneticRun from alPool, while ptype 7 gives a
				 // TextRunView3.
				 if(doc!=null){
					 int ptype = doc.getAttributeStyleManager().getLeafType(element);	
					 
					 if(ptype == 0){
						 TextRunView3 rView = (TextRunView3)rPool.acquire(rPrototype);
						rView.setElement(element);
	                    return rView;
					 }else if(ptype == 15){
						 // choice: ChunkView/RubyView/ControlView (no such classes) read as TextRun2/PhoneticRun/TextRunView2, whose getType is the leaf type 15/13/19.
						 // Prototypes are made lazily on first use and then shared by every later
						 // acquire from the same pool.
						 if ( wPrototype == null )
		                        wPrototype = new TextRun2(null);
			                TextRun2 chunkView = (TextRun2) wPool.acquire( wPrototype );
			                chunkView.setElement( element );
			                return chunkView;
					 }else if(ptype == 13){
						 if ( alPrototype == null )
		                        alPrototype = new PhoneticRun(null);
			                PhoneticRun rubyView = (PhoneticRun) alPool.acquire( alPrototype );
			                rubyView.setElement( element );
			                return rubyView;
					 }else if(ptype == 19){
						 if ( fPrototype == null )
		                        fPrototype = new TextRunView2(null);
			                TextRunView2 cView
			                = (TextRunView2) fPool.acquire( fPrototype );
			                cView.setElement( element );
			                return cView;
					 }else if(ptype == 22){
						 if ( yPrototype == null )
		                        yPrototype = new AutoShapeView();
			                AutoShapeView sView = (AutoShapeView) yPool.acquire( yPrototype );
			                sView.setElement( element );
			                return sView;
					 }
				 }
	                TextRunView3 rView = (TextRunView3) rPool.acquire( rPrototype );
	                rView.setElement( element );
	                return rView;
			} else if (ltype == 102) {
				return new FieldView( element );
				
			} else if (ltype == 103) {
				return new FieldView( element );
			}else if(ltype == 105){
				return new ShapeHelper( element );
			}else if(ltype == 104){
				return new ShapeHelper( element );
			} else {
				return null;
			}
		}else{
			
			switch(type){
			 case 1:
	                TextRunView3 rView = (TextRunView3) rPool.acquire( rPrototype );
	                rView.setElement( element );
	                return rView;
	            case 2:
	                CompositeView sView = (CompositeView) sPool.acquire( sPrototype );
	                // The composite view is reset before it gets its new element.
	                sView.reset();
	                sView.setElement( element );
	                return sView;
	            case 3:
	                if ( bcPrototype == null )
	                    bcPrototype = new ContainerView(null);
	                ContainerView cView = (ContainerView) bcPool.acquire( bcPrototype );
	                cView.setElement( element );
	                return cView;
	            case 4:
				 return new ParaView(element);
	            case 5:
	            	// The paragraph's table model is loaded from the document first and passed to
	            	// the table factory.
	            	return TableFactory.createTableView(element, TableUtils.loadTableOfParagraph(element, doc));
	            case 6: 
	            	return new SectionView(element);
	            case 7:
	            {
	            	return new PageView(element);
	            }
	            case 8:
					return new FieldView(element);
	            case 9:
					return new ShapeHelper(element); // choice: the footnote/endnote segment view that SectionView chains (ShapeHelper, as there)
	            case 10:
					return TextRun.obtain(element);
	            case 11:
	                if ( adPrototype == null )
	                    adPrototype = new PageNumberView(null);
		                PageNumberView aView
		                = (PageNumberView) adPool.acquire( adPrototype );
		                aView.setElement( element );
		                return aView;
	            case 12:
					return new ParaView(element);
	            case 13:
					return new ParaView(element);
	            case 14:
	                if ( hPrototype == null )
	                    hPrototype = new ObjectView(null);
	                ObjectView hView = (ObjectView) hPool.acquire( hPrototype );
	                hView.setElement( element );
	                return hView;
	            case 15:
	                if ( jPrototype == null )
	                    jPrototype = new SpacerView(null);
	                SpacerView jView = (SpacerView) jPool.acquire( jPrototype );
	                jView.setElement( element );
	                return jView;
	            case 18:
	            	if ( atPrototype == null )
	                    atPrototype = new TextRunView(null);
	                TextRunView atView
	                = (TextRunView) atPool.acquire( atPrototype );
	                atView.setElement( element );
	                return atView;
	            case 19:
	            	if ( apPrototype == null )
	                    apPrototype = new Balloon(null);
	                Balloon apView
	                = (Balloon) apPool.acquire( apPrototype );
	                apView.setElement( element );
	                return apView;
	            case 20:
	                return TwoLineView.obtain2(element);
	            default:
					return null;
			}
		}
		
	}

	/**
	 * Returns null for a null paragraph. An editable paragraph that has a page setup and is not
	 * one of TextFrameUtil's special paragraphs becomes a FloatFrameView, unless its start offset
	 * matches either of the two area masks tested below. In that case it falls through to the
	 * normal choice: special type 0 yields a table view built with flag, and every other type
	 * yields a ParaView.
	 */
	public static LayoutView createParaNode(STAttrStyleManager styleM, Paragraph obj, Document2 doc, boolean flag, boolean isEditable) {
    	if(obj==null)return null;
    	
    	
    	if(isEditable&&(((AttributeStyleManager)styleM).getPageSetup(obj.getAttributes())!=null)&&!TextFrameUtil.isSpecialPara(doc, obj)){ // choice: the frame info is the frame setup of attribute 32654 (getPageSetup), as the first-commit BasePageLayouter.9:125 tests it beside isSpecialPara
    		if(styleM.getParaSpecialType(obj.getAttributes()) == 0){
    			// For a table paragraph the table is loaded here even when a FloatFrameView is
    			// returned next; otherwise it is loaded again in the switch.
    			TableUtils.loadTableOfParagraph(obj, doc);
    		}
    		
    		// frame paragraphs outside these two areas get their own view
    		if(WpTextUtils.getAreaMask(obj.getStartOffset(doc)) != 3458764513820540928L
    				&& WpTextUtils.getAreaMask(obj.getStartOffset(doc)) != 4611686018427387904L)
    			return new FloatFrameView(obj,doc);
    	}
    	
    	int type = styleM.getParaSpecialType(obj.getAttributes());
    	
    	switch(type){
		case 0:
			// flag is only forwarded to createTableViewWithFlag.
			return TableFactory.createTableViewWithFlag(obj, TableUtils.loadTableOfParagraph(obj, doc), flag);
		case 1:
			return new ParaView(obj);
		case -48:
			return new ParaView(obj);
		default:
			return new ParaView(obj);
		}
    	
	}
	
	/**
	 * Calls createParaNode with flag false and isEditable true, so frame paragraphs can still
	 * become a FloatFrameView.
	 */
	public static LayoutView createDefaultParaNode(AttributeStyleManager attryM,Paragraph element,Document2 doc) {
		return createParaNode(attryM, element, doc, false, true);
	}

	/**
	 * Passes a target of 0 to shrink on the factory's run, composite, container and special-run
	 * pools, and on pools owned by font painting, view bounds, borders, cache entries and TextRun,
	 * then clears ValuePool. Prototypes are kept, so later createView calls can still acquire from
	 * the same pools.
	 */
	public static void clearCaches() {
		emo.commonkit.font.FontGraphics.eioGraphicsPool.shrink(0);
		emo.commonkit.font.ColorFontPainter.pool.shrink(0);
		fPool.shrink(0);
		yPool.shrink(0);
		alPool.shrink(0);
		wPool.shrink(0);
		adPool.shrink(0);
		atPool.shrink(0);
		rPool.shrink(0);
		sPool.shrink(0);
		bcPool.shrink(0);
		ViewBounds.DEFAULT_SIZE.shrink(0); // choice: pool -> DEFAULT_SIZE, the one ObjectPool ViewBounds.obtain/recycle use
		OffsetValueTable.pool.shrink(0); // choice: RunStyle.firstLineIndent is OffsetValueTable's static pool (RunStyle.obtain/setValues in CharWidthCalc are its obtain/setEntries)
		ManagedBorderBox.pool.shrink(0);
		PooledCacheEntry.pool.shrink(0);
		TextRun.pool.shrink(0);
		ValuePool.clearAll();
		defaultPool.shrink(0);
	}

}
