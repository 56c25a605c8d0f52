package emo.pg.ptext;

import emo.commonkit.ChartAttributes;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import emo.api.content.ContentHolder;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.api.text.model.AttributeSet;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.interfacekit.lookup.PackedTable;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.Slide;
import emo.pg.model.PresentationModel;
import emo.pg.undo.SelectionUndo2;
import emo.pg.undo.SlideAdjustEdit;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.STWord;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import emo.style2.ShapeStyle;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;
import emo.system.link.paste.LinkOptions;
import app.wp.control.TextObject;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.list.PListHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.SheetNode;

import java.util.ArrayList;
import java.util.Arrays;

final public class PModelUtil {

	   /**
	    * Builds one empty slide at index, gives it a master and layout, selects it and records one
	    * undo step.
	    */
	   public static void insertOneSlide(PresentationModel model,int index,boolean single){
	       emo.i.view.event.SelectionEvent e;
	       // Read before the insert so the undo step keeps the column that was current before the
	       // slide existed.
	       int opIndex = model.getColumn();
		   Slide center;
		   center=new Slide();

		   model.insertSlide(index,center);
		   // After the insert, index - 1 is still the slide in front of the new one; it is null
		   // when inserting at 0.
		   Slide prev = model.getSlideAt(index - 1); 
		   int type;
		   // Type 0 is used for the first position or when getPage() is 1, and type 2 everywhere
		   // else.
		   if(model.getPage()==1 || index == 0) type = 0;
		   else type = 2;

		   MasterPage master = null;
		   if(prev!=null) {
			   master = prev.isAutoFitWidth();
			   // A linked master from the previous slide is used directly only for type 0; other
			   // types take its parent master.
			   if(master.isLinkedType()){
				   if(type!=0){
					   master = master.getMaster();
				   }
			   }
		   }
		   else {
			   master = model.getMasterAt(0);
			   // Without a previous slide, type 0 prefers the parent of the first master when it
			   // has one.
			   if(type==0){
				   if(master.getMaster()!=null){
					   master = master.getMaster();
				   }
			   }
		   }

		   center.setLayout(master);
		   center.applyLayoutIndex(index , type, single);

		   model.setIndex(index);
		   e = new emo.i.view.event.SelectionEvent(model, 103);
		   model.postEvent(e);

	       if(model.getViewPort().getUndoFlag()){
		       SelectionUndo2 undoEdit = new SelectionUndo2 (model,
		    		   new Slide[]{center}, opIndex);
		       model.getViewPort().fireUndoableEditUpdate(undoEdit);
	       }

	   }


		 public static void insertPGTextBox( EditableObject object, ViewController controller, boolean vertical  ){
			 
			 TextObject aObject =(TextObject) object.getShape();
			 AttributeTable exAttrTable = object.getAttributes();
			 int index = object.getTypeCode();
			 
			 int value = object.getBaseValue();
			 // Each setter returns the updated packed value, so the result is threaded through all
			 // three and stored once.
			 value = ChartAttributes.setVisible( exAttrTable, index, value, true );
			 value = ChartAttributes.setEnabled( exAttrTable, index, value, true );
			 value = ChartAttributes.setMode( exAttrTable, index, value, vertical );
			 object.setAttrValue(value);
			 setPGShapeStyle(aObject);
		 }
		/**
		 * 在pg中插入多张幻灯片
		 * @param model
		 * @param index
		 * @param count
		 */
		public static void insertSlides(PresentationModel model,int index, int count, boolean single){
			// Unlike insertOneSlide, every new slide takes the previous slide's master as is, and
			// index 0 alone does not choose type 0.
			Slide prev = model.getSlideAt(index - 1); 

			MasterPage master = null;
			if(prev!=null){
				master = prev.isAutoFitWidth();
			} else
				master = model.getMasterAt(0);
			Slide[] slides = new Slide[count];
			for(int i = 0; i < count; i++){
				slides[i] = (new Slide());
			}

			int opIndex = model.getColumn();

			model.insertSlides(index, slides);
			for(Slide s : slides){
				s.setLayout(master);
				// Every slide in the batch is given the same index; the type depends only on
				// getPage().
				s.applyLayoutIndex(index, model.getPage()==1 ? 0 : 2 , single);
			}
			model.setIndex(index);
			emo.i.view.event.SelectionEvent ev = new emo.i.view.event.SelectionEvent(model, 103);
			ev.setShapeArray(slides);
			model.postEvent(ev);
			if(model.getViewPort().getUndoFlag()){
				SelectionUndo2 undoEdit = new SelectionUndo2(model, slides, opIndex);
				model.getViewPort().fireUndoableEditUpdate(undoEdit);
			}
		}
		/**
		 * True for a document with no paragraphs; false at the first collapsed paragraph.
		 */
		public static boolean isAllExpand( Document2 doc ){
			int paraCount = doc.getParagraphCount0( 0L );
			for(int i=0; i<paraCount; i++){
				Paragraph para = doc.getParagraph0( 0L, i );
				AttributeSet attrSet = para.getAttributes( );
				if( ((AttributeStyleManager)doc.getAttributeStyleManager( ) ).isParaCollapse( attrSet ) )
					return false;
			}

			return true;
		}

		public static boolean isEditingEword( Document2 sed ){
			int type = sed.getContentType( );
			if(type == 8){ //对于大纲来说，其根本不是用文字框编辑的，简单判断一下是不是聚焦于其上即可
				PresentationModel model = (PresentationModel)ColorHelper.getSheetFromDocument( sed );
				PresentationView view = model.clearElements( );
				return view.getOutlinePane( ).hasFocus( ) || view.getCurrentFocusView( ) == 1;
			}else if(type == 11){
				PresentationModel model = (PresentationModel)ColorHelper.getSheetFromDocument( sed );
				PresentationView view = model.clearElements( );
				return view.getNotePane( ).hasFocus( ) || view.getCurrentFocusView( ) == 3;
			}else{
				// Any other content type is editing only while its text editor has a text object
				// that reports it is editing.
				STWord word = ContentTypeUtil.getInstance( ).getTextEditor( sed.getAuxSheet( ), type );
				if(word.getTextObject( ) != null)
					return word.getTextObject( ).isEditing( );
				else return false;
			}
		}

		private static void leaveSpecialAttributes( AttributeStyleManager asm, SimpleAttributeSet attr, AttributeSet attrSet){
			ShapeStyle style = asm.getClickActionInfo( attrSet );
			if(style != null){
				asm.setClickActionInfo( attr, style );
			}
			if((style = asm.getMoveActionInfo( attrSet )) != null){
				asm.setMoveActionInfo( attr, style );
			}
			int type = asm.getPGFieldType( attrSet );
			// Only field types 1 to 4 are copied; a target is copied when above 0 and a source
			// when 0 or above.
			if( type>= 1 && type <= 4 )
				asm.setPGFieldType( attr, type  );
			int value = asm.getTarget(attrSet);
			if( value > 0 ){
				asm.setTarget( attr, value );
			}
			value = asm.getSource(attrSet);
			if(value > -1){
				asm.setSource( attr, value );
			}
		}
	   
	   /**
		 * 移动某些幻灯片到给定的位置
		 * @param model
		 * @param srcIndex
		 * @param destIndex
		 */
		public static void moveSlide( PresentationModel model, int[] srcIndex, int destIndex ){

		   Document2 doc2;

		   STWord word = model.clearElements( ).getOutlinePane( );
		   if(word == null)
			   return;
		   word.stopViewEvent( );
		   // Sorting ascending lets the loop below delete from the highest section down, so bounds
		   // of lower sections stay valid after each delete.
		   int[] srcIndices = srcIndex.clone( );//因为要改动，所以不直接修改原数组
		   Arrays.sort( srcIndices );
		   word.initActiveCompoundEdit( );
		   doc2 = word.getDocument( );
		   TextUtils2.logoutSynchronize(model);
		   // Holds the start offset in [0] and the end offset in [1] of one section.
		   long buffer[] = new long[2];
		   // Stays set for the whole cut and paste and is cleared only at the very end.
		   LinkOptions.setLinkDirty( true );
		   ClipItem[] items = new ClipItem[srcIndices.length];
		   for(int i = srcIndices.length - 1; i>=0; i--){
			   TextUtils2.getSectionBounds( doc2, srcIndices[i], buffer );
					ClipItem tempItem = ClipBoard.createClipItem( );
			   PModelUtil2.mcopy( doc2, buffer[0], buffer[1], tempItem );
			   items[i] = tempItem;
			   long startOffset = buffer[0];
					long len = buffer[1] - startOffset;
			   ((WPDocument)doc2).deleteRange( startOffset, len );
		   }

		   // destIndex is resolved against the document after the sources were removed.
		   TextUtils2.getSectionBounds( doc2, destIndex, buffer );
		   long pasteOffset = buffer[0];
		   if(destIndex == TextUtils2.countLevelZeroParagraphs( doc2 ))
			   pasteOffset = buffer[1];//目标位置等于当前的幻灯片数，则是放在最后面，那么选择长度取目标区段的结束点
		   // Pasting the last item first at one fixed offset pushes it right, so the block ends up
		   // in ascending source order.
		   for(int i =srcIndices.length - 1; i >= 0; i--){
			   PModelUtil2.mpaste( doc2, pasteOffset, items[i] );
					   }
		   int ver = destIndex - 1;
		   PModelUtil.adjustSlideDoc( ver, model );
		   if(doc2.getUndoFlag( ) ){
			   SlideAdjustEdit edit = new SlideAdjustEdit( model , ver, false);
			   doc2.fireUndoableEditUpdate( edit );
		   }
		   // The bound is inclusive, so this adjusts srcIndices.length + 1 slides, from the first
		   // moved slide to the one after the block; the slide in front was adjusted above.
		   for(int i = 0; i <= srcIndices.length; i++){
			   ver = destIndex + i;
			   PModelUtil.adjustSlideDoc( ver, model );
			   if(doc2.getUndoFlag( ) ){
				   SlideAdjustEdit edit = new SlideAdjustEdit( model , ver, false);
				   doc2.fireUndoableEditUpdate( edit );
			   }
		   }


		   //同步模型中的信息
		   TextUtils2.loginSynchronize(model);

		   //开始汇报事件
		   word.startViewEvent( );

		   //保存之
		   PUtilities.instantSaveTextObject( model.getDocument6( ) );
		   LinkOptions.setLinkDirty( false );
		}

		public static void pasteParaStyleForPG( Document2 doc,final Paragraph[] paras, ContentHolder ch, long flag ){
			SheetNode sn= (SheetNode)ch ;
			if(paras == null)
				return;
			DoorsDocument doc1 = sn.getDocument();
			if(doc1 == null )
				return ;
			AttributeTable attrTable2 = doc.getSysSheet().getSheetData().getTable();
			AttributeStyleManager asm = (AttributeStyleManager)doc.getAttributeStyleManager( );
			ArrayList<Integer> styleKeys = sn.getStyleKeys();
			ArrayList<Integer> styleValues = sn.getStyleValues();
			// Filled in the same order as styleValues; the loop over paras reads it with positions
			// found in styleKeys, so both lists must line up.
			ArrayList<Integer> tempArray = new ArrayList<>();

			ArrayList<Integer> listKeys = sn.getListKeys();
			ArrayList<Integer> listValues = sn.getListValues();
			if(styleKeys == null || styleValues == null)
				return;
			for(int k = 0,len=styleValues.size(); k < len; k++){
				int styleID = ((Integer)styleValues.get(k)).intValue();
				int baseKey = AttributeTable.mergeAtWithDefault(doc1.getAttributeTable(), attrTable2, 268435469, styleID, 536870912);
				int newStyleID = attrTable2.removeValue( 268435469, baseKey, -328 );
				if(listValues != null&&listValues.size()>0){
					short[] attrs = attrTable2.getShorts( 268435469, newStyleID );
					if(AttributeTextBuilder.hasAttr( attrs, -54 ) ||
							AttributeTextBuilder.hasAttr( attrs, -10 ) ){
						int spaceValue=-1, olid;
						// Uses 0 as the list index when the style has no -328 entry.
						int listIndex=AttributeTextBuilder.hasAttr( attrs, -328 )?PackedTable.lookup(attrs, -328):0;
						olid = PackedTable.lookup( attrs, -10 );
						if(olid >= 0 ){
							int templid = listKeys.indexOf( olid  );
							if(templid >= 0){
								olid = ((Integer)listValues.get( templid )).intValue( );
								if(sn.getPasteMode( ) == 0)
									spaceValue = PListHandler.pasteStyleForWP( doc, olid, sn, flag,listIndex );
								else if(sn.getPasteMode( ) == 2){
									spaceValue = ListHandler.pasteStyle( doc, olid, sn, flag, -1 );
								}
							}
						}
						// When the source list was mapped and pasted, -10 points at the new list
						// and -54 is cleared; otherwise both are dropped from the style.
						if(spaceValue >= 0){
							int temp = attrTable2.setInt( 268435469, newStyleID, -10, spaceValue );
							newStyleID = attrTable2.setInt(268435469, temp, -54, 0);}
						else{
							newStyleID = attrTable2.removeValue( 268435469, newStyleID, -10 );
							newStyleID = attrTable2.removeValue( 268435469, newStyleID, -54 );

						}

					}

				}

				tempArray.add(Integer.valueOf( newStyleID ));

			}

			// Default base of 27 is kept unless shadowing is on; case styles 2 to 9 then add 1 to
			// 8, so style 5 with base 27 gives 31.
			int shadowFormat = 27 ;
			if( ColorHelper.shadowEnabled ){
				PresentationModel model = (PresentationModel)ColorHelper.getSheetFromDocument( doc );
				shadowFormat = model.getStyleSheet( ).getStyleIndex( "SLIDE"+String.valueOf( 0 ) ,model.getActiveSheet( ));
			}
			// Declared outside the loop so a type 4 paragraph uses the style text of the last type
			// 3 paragraph before it.
			short[] paraAttrsText = null;
			for(int i = 0; i < paras.length; i++){
				byte type = paras[i].getType( doc );
				int index;
				int paraID;
				short[]  attr2;
				short[] attrs;
				// Table paragraphs are handled by recursing into their cell paragraphs with the
				// same mappings.
				if(type == 0){
					Paragraph[] cellPars = TableHelper.getTableParagraphs(
							paras[i], doc);
					pasteParaStyleForPG( doc, cellPars, ch, flag );}
				else if(type == 3){
					int basedStyleID = asm.getBasedStyle( paras[i] );
					index = styleKeys.indexOf( basedStyleID );
					if(index < 0){
						continue;}
					else{
						paraID = ((Integer)tempArray.get( index )).intValue();
						if(paraID < 0){
							continue;}
						else {
							paraAttrsText = attrTable2.getShorts( 268435469, paraID );}}
					if(paraAttrsText == null){
						continue;}
					attr2 = TableHelper.filterAttrs( paraAttrsText, doc.getContentType() );
					attrs = AttributeTextBuilder.filterByKey( attr2, -307 );
					if( paras[i].getAttributes( ).getAttributes( doc ) == null){
						continue;
					} else {
						if( sn.getPasteMode( ) != 2 && ( AttributeTextBuilder.hasAttr( attrs, -54 ) ||
								AttributeTextBuilder.hasAttr( attrs, -10 ) ) ){
							short[] paraAttrsPara = paras[i].getAttributes( doc );
							// Skipped in paste mode 2; in other modes the style's -10 is copied in
							// only when the paragraph has -54 above 0.
							if(PackedTable.lookup( paraAttrsPara, -54 ) > 0){
								AttributeTextBuilder.setAttr( paraAttrsPara, -10, PackedTable.lookup( attrs, -10 ) );
								AttributeTextBuilder.setAttr( paraAttrsPara, -54, 0 );
							}
						}
						attrs = asm.addAttrToShortArray( attrs, paras[i].getAttributes( ) );
						paraID = doc.getSharedAttrLib().lookupIndex( attrs, 268435469 );
						if( sn.getPasteMode( ) == 0 )
							paraID = doc.getSharedAttrLib().removeValue( 268435469, paraID, -307 );
						if( ColorHelper.shadowEnabled ){
							switch(asm.getStyleID( paraAttrsText )){
								case 2:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+1 );
									break;
								case 3:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+2 );
									break;
								case 4:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+3 );
									break;
								case 5:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+4 );
									break;
								case 6:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+5 );
									break;
								case 7:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+6 );
									break;
								case 8:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+7 );
									break;
								case 9:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat+8 );
									break;
								default:
									paraID = doc.getSharedAttrLib().setInt( 268435469, paraID, -307, shadowFormat );
									break;
							}
						}
						paras[i].setAttrsID( paraID, doc );
						asm.resetAttrMemory( );
					}
				}
				else if(type == 4){
					attr2=paras[i].getAttributes( ).getAttributes( doc );
					// With no type 3 style seen yet, the paragraph only loses its -307 entry,
					// falling back to fresh element attributes if removal yields no valid id.
					if(paraAttrsText==null){
						if(attr2!=null && AttributeTextBuilder.hasAttr( attr2, -307 )){
							int tempAttrID=doc.getSharedAttrLib().removeValue( 268435470, paras[i].getAttrsID(), -307 );
							if (tempAttrID<0){
								tempAttrID=asm.createElementAttrs( -1, 268435470 );}
							paras[i].setAttrsID( tempAttrID, doc );
							asm.resetAttrMemory( );
						}
						continue;
					}
					if(attr2==null){
						continue;}
					// Read before any rewrite because later steps replace the paragraph's
					// attribute id.
					boolean has303 = AttributeTextBuilder.hasAttr( attr2, -303 );
					boolean has7 = AttributeTextBuilder.hasAttr( attr2, -7 );
					if(sn.getPasteMode( ) == 0){
						int basedStyleID = asm.getBasedStyle( paras[i] );
						if(basedStyleID >= 0){
							index = styleKeys.indexOf( basedStyleID );
							if(index >= 0){
								int styleAttrID = ((Integer)tempArray.get( index )).intValue();
								if(styleAttrID >= 0){
									short[] styleAttrs = attrTable2.getShorts( 268435469, styleAttrID );
									int styleID = asm.getStyleID( styleAttrs );
									// Because && binds tighter than ||, styles other than 85 and
									// 86 always pass; 85 and 86 pass only when the paragraph lacks
									// 32728.
									if(styleID != 85 && styleID != 86 || !AttributeTextBuilder.hasAttr( paras[i].getAttributes( doc ), 32728 )){
										attrs=asm.addAttrToShortArray( TableHelper.filterAltAttrsByType(styleAttrs,
												doc.getContentType()), paras[i].getAttributes( ) );
										paraID=doc.getSharedAttrLib().lookupIndex( attrs, 268435470 );
										paras[i].setAttrsID( paraID, doc );
										asm.resetAttrMemory( );
									}
								}
							}
						}
					}
					attrs=asm.addAttrToShortArray( AttributeTextBuilder.filterByKey( TableHelper.filterAltAttrsByType(paraAttrsText,
							doc.getContentType()), -307 ), paras[i].getAttributes( ) );
					paraID=doc.getSharedAttrLib().lookupIndex( attrs, 268435470 );
					paraID=doc.getSharedAttrLib().removeValue( 268435470, paraID, -307 );
					paraID=doc.getSharedAttrLib().removeValue( 268435470, paraID, 16040 );
					// keys -303 and -7 exclude each other: the one the paragraph sets wins, -303 first
					if(has303){
						paraID=doc.getSharedAttrLib().removeValue( 268435470, paraID, -7 );
					} else if(has7){
						paraID=doc.getSharedAttrLib().removeValue( 268435470, paraID, -303 );
					}
					// A negative id from the lookups is replaced by a newly created element
					// attribute set.
					if (paraID<0){
						paraID=asm.createElementAttrs( -1, 268435470 );}
					paras[i].setAttrsID( paraID, doc );
					asm.resetAttrMemory( );
				}
			}
		}
}
