package emo.commonkit.ink;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.cyvelia.OfdDocumentView;

import emo.commonkit.EditUndoHelper;
import emo.commonkit.FillAttrKit;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.book.model.Workbook;
import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.i.view.event.SelectionEvent;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import app.table.action.EditorControl;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.graphics.ShapeFactory;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.CellChange;
import emo.drawing.model.ShapeModel;
import emo.drawing.shape.ShapeObject;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.presentation.view.SlideView;
import emo.simpletext.model.undo.UndoManager;
import emo.ss.embed.SheetView;
import emo.table.view.FTView;
import app.wp.control.EWord;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeModel;
import emo.wp.funcs.wpshape.WPShapeView;
import emo.wp.layout.ParaView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.SectionView;
import emo.wp.layout.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class InkController {
   protected ShapeSurfaceView overlay;
   private int selectedIndex;
   private CellChange mediator;
   private ViewController view;
   private EditModel model;
   private ViewGroup component;
   private int penType = 4;
   private int penColor = -13421773;
   private int highlighterColor = -16384;
   private float[] penWidths = {1.0F, 2.0F, 3.0F, 4.0F, 5.0F, 6.0F};
   private float[] highlighterWidths = {2.0F, 4.0F, 6.0F, 8.0F, 10.0F, 12.0F};
   protected InkCanvas session = new InkCanvas(this);
   private ViewGroup container;
   protected int appType;
   private Hashtable<Integer, PenStyle> styles;

   public InkController(FrameLayout container, int appType) {
      this.container = container;
      this.appType = appType;
      Hashtable<Integer, PenStyle> styles = this.styles;
      if(styles == null) {
         this.styles = new Hashtable<>();
      } else {
         styles.clear();
      }

      this.styles.put(4, new PenStyle(this.penColor, 1));
      this.styles.put(5, new PenStyle(this.highlighterColor, 2));
      this.session.setPen(this.penType, this.getStrokeColor(), this.getCurrentWidth());
   }

   private void applyInkDefaults(EditableObject shape) {
      shape.setFillColor(FillAttrKit.resolveColor(shape.getSheet(), shape.getFillAttrType(), shape.getFillColor(), false));
      shape.setLineColor(FillAttrKit.resolveColor(shape.getSheet(), shape.getFillAttrType(), shape.getLineColor(), false));
      shape.setAuthor(AppSettings.getUserName());
      shape.setEditable(false);
      shape.setShadowVisible(false);
   }

   private float getCurrentWidth() {
      int type = this.penType;
      if(type == 4 || type == 5) {
         return this.styles.get(type).width;
      }
      return -1.0F;
   }

   // Drops empty stroke groups, sorts the others by top edge and reports whether any group still lacks an owning shape.
   private boolean hasPendingStrokes() {
      if(this.appType != 1) {
         return false;
      }
      this.session.flushPendingGroup();
      int count;
      if(this.session.items == null) {
         count = 0;
      } else {
         count = this.session.items.size();
      }

      if(count <= 0) {
         return false;
      }
      for(int i = count - 1; i >= 0; --i) {
         List group = (ArrayList)this.session.items.get(i);
         if(group != null && group.size() != 0) {
            Collections.sort(group, new DescendingYComparator());
         } else {
            this.session.items.remove(i);
            --count;
         }
      }

      if(count <= 0) {
         return false;
      }
      for(int i = 0; i < count; ++i) {
         List group = (ArrayList)this.session.items.get(i);
         int size = group == null ? 0 : group.size();
         for(int n = 0; n < size; ++n) {
            if(((ShapeGroup)group.get(n)).getFrame().getOwner() == null) {
               return true;
            }
         }
      }

      return false;
   }

   // Turns the pending stroke groups into shapes anchored at the text offset under each group.
   private void insertWordShapes() {
      if(!this.hasPendingStrokes()) {
         this.invalidateOverlay();
         return;
      }
      int count;
      if(this.session.items == null) {
         count = 0;
      } else {
         count = this.session.items.size();
      }

      Collections.sort(this.session.items, new PositionComparator());
      Document2 document = ((EWord)this.component).getDocument();
      List entries = null;
      ParagraphView paragraph = null;
      List offsets = null;
      ArrayList entry = null;
      long offset = 0L;

      for(int i = 0; i < count; ++i) {
         List group = (ArrayList)this.session.items.get(i);
         int size;
         if(group == null) {
            size = 0;
         } else {
            size = group.size();
         }

         if(size > 0) {
            ShapeFrame frame = ((ShapeGroup)group.get(size - 1)).getFrame();
            if(frame.getOwner() != null) {
               continue;
            }

            if(paragraph == null || !paragraph.contains(frame.getLeft(), frame.getTop())) {
               paragraph = ViewUtil.findViewAt((EWord)this.component, frame.getLeft(), frame.getTop(), true);
            }

            if(count >= 2) {
               float left = frame.getLeft();
               float top = frame.getTop();
               ShapeFrame firstFrame = ((ShapeGroup)group.get(0)).getFrame();
               float right = firstFrame.getLeft() + firstFrame.getWidth();
               float bottom = firstFrame.getTop() + firstFrame.getHeight();
               offset = ViewUtil.hitTestOffset((EWord)this.component, (left + right) / 2.0F, (top + bottom) / 2.0F);
            } else {
               offset = ViewUtil.hitTestOffset((EWord)this.component, frame.getLeft() + frame.getWidth() / 2.0F, frame.getTop() + frame.getHeight() / 2.0F);
            }

            long endOffset = paragraph.getEndOffset(document);
            LayoutView lastChild = paragraph.getLastChild();
            if(lastChild != null && lastChild instanceof SectionView) {
               LayoutView lastChild1 = lastChild.getLastChild();
               if(lastChild1 != null && lastChild1 instanceof ParaView) {
                  if(lastChild1 instanceof FTView) {
                     TableModel table = TableUtils.getTableContaining(offset, document);
                     if(table != null) {
                        LayoutView childView = lastChild1.getChildView(offset);
                        if(childView == null) {
                           childView = lastChild1.getChildView();
                           if(childView != null) {
                              for(LayoutView next = childView.getNextView(); next != null; next = next.getNextView()) {
                                 childView = next;
                              }
                           }
                        }

                        if(childView != null) {
                           LayoutView cellView = childView.getChildView(offset);
                           if(cellView == null) {
                              cellView = childView.getChildView();
                              for(int n = 0; n < lastChild1.getChildCount() && (cellView == null || cellView.getEndOffset(document) < offset); ++n) {
                                 cellView = cellView.getNextView();
                              }
                           }

                           if(cellView == null) {
                              childView = childView.getChildView();
                           } else {
                              childView = cellView;
                           }
                        }

                        if(childView != null) {
                           ElementContainer cell = table.getCell(offset, document);
                           if(cell != null && cell.isMerged()) {
                              LayoutView preView = childView.getPreView();
                              if(preView != null) {
                                 offset = preView.getStartOffset(document);
                              } else {
                                 --offset;
                              }
                           } else {
                              offset = childView.getStartOffset(document);
                           }
                        }
                     }
                  } else {
                     if(endOffset > 0L) {
                        long lastOffset = endOffset - 1L;
                        String textString = document.getTextString(lastOffset, 1L);
                        if(textString != null && (textString.equals(String.valueOf('\n'))
                              || textString.equals(String.valueOf('\u000e'))
                              || textString.equals(String.valueOf('\u000f'))
                              || textString.equals(String.valueOf('\f')))) {
                           endOffset = lastOffset;
                        }
                     }

                     if(offset >= endOffset) {
                        --offset;
                        long startOffset = paragraph.getStartOffset(document);
                        if(offset < startOffset) {
                           offset = startOffset;
                        }
                     }
                  }
               }
            }

            entry = new ArrayList<>();
            entry.add(paragraph);
            entry.add(Long.valueOf(offset));
            entry.addAll(group);
         }

         if(entry != null) {
            if(entries == null) {
               entries = new ArrayList<>();
            }

            if(offsets == null) {
               offsets = new ArrayList<>();
            }

            offsets.add(Long.valueOf(offset));
            Collections.sort(offsets);
            entries.add(offsets.indexOf(Long.valueOf(offset)), entry);
            entry = null;
         }
      }

      int index = (entries == null ? 0 : entries.size()) - 1;
      List created = null;

      for(; index >= 0; --index) {
         List anchorEntry = (List)entries.get(index);
         int size;
         if(anchorEntry == null) {
            size = 0;
         } else {
            size = anchorEntry.size();
         }

         if(size >= 3) {
            ParagraphView anchor = (ParagraphView)anchorEntry.get(0);
            long anchorOffset = (Long)anchorEntry.get(1);
            TableModel table = TableUtils.getTableContaining(anchorOffset, document);
            if(table != null) {
               ElementContainer cell = table.getCell(anchorOffset, document);
               if(cell != null) {
                  anchorOffset -= cell.isMerged() ? 1L : 0L;
               }
            }

            WPShapeView shapeView = (WPShapeView)this.view;
            float anchorX = anchor.getX();
            float x = ((EWord)this.component).getZoom() * anchorX;
            float anchorY = anchor.getY();
            float y = ((EWord)this.component).getZoom() * anchorY;
            shapeView.setViewLocation(new com.android.a.a.d.n.b(x, y));

            for(int n = 2; n < size; ++n) {
               ShapeGroup group = (ShapeGroup)anchorEntry.get(n);
               ShapeFrame frame = group.getFrame();
               byte[] pathData = frame.getPathData();
               InkObject inkData = new InkObject(group, pathData);
               DoorsRecord activeCellSheet = this.mediator.getActiveCellSheet();
               ShapeModel template = ShapeFactory.createShape(1);
               int[] activeMasterLibs = this.mediator.getActiveMasterLibs();
               EditableObject shape = new ShapeObject(activeCellSheet, 1001, template, activeMasterLibs, this.mediator);
               this.applyInkDefaults(shape);
               shape.setInkData(inkData);
               inkData.getBounds().setFrame(frame.getLeft(), frame.getTop() - anchor.getY(), frame.getWidth(), frame.getHeight());
               shape.setUpdateEnabled(false);
               shape.setFrame((float) (inkData.getBounds().getX() - anchor.getX()), (float) inkData.getBounds().getY(), (float) inkData.getBounds().getWidth(), (float) inkData.getBounds().getHeight());
               shape.setUpdateEnabled(true);
               shape.setLayoutType((byte)5);
               long insertOffset = ((WPShapeModel)this.model).getMediator().getInsertObjectOffset1(shape);
               ((WPShapeModel)this.model).addObject(shape, insertOffset, null, false);
               if(anchorOffset > insertOffset) {
                  ++anchorOffset;
               }

               shape.setHorAlignTo((byte)3);
               shape.setVerAlignTo((byte)3);
               shape.setTableLayout(true);
               shape.setMovedByText(true);
               shape.setCoordinateState((byte)0);
               shape.setPageX(shape.getShapeX());
               shape.setPageY(shape.getShapeY());
               document.moveShapeLeaf(document.getPosition(shape.getPositionID()), anchorOffset);
               if(table != null) {
                  this.mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(this.view, shape, true));
               }

               if(created == null) {
                  created = new ArrayList<>();
               }

               created.add(shape);
            }
         }
      }

      int createdCount;
      if(created == null) {
         createdCount = 0;
      } else {
         createdCount = created.size();
      }

      if(createdCount == 0) {
         return;
      }
      long caretOffset = ((EWord)this.component).getCaret().getOffset();
      if(((EWord)this.component).getDocument().getPosition(((EditableObject)created.get(createdCount - 1)).getPositionID()) <= caretOffset) {
         ((EWord)this.component).getCaret().setOffset(caretOffset + 1L);
      }

      this.mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(this.view, (EditableObject[])created.toArray(new EditableObject[createdCount]), 1));
   }

   private void insertSheetObjects() {
      List groups = ((emo.ss1.SheetView)MainApp.getInstance().getActiveTable().getActiveSheet()).getCurrentObjectList();
      int createdCount = 0;
      int count;
      if(groups == null) {
         count = 0;
      } else {
         count = groups.size();
      }

      if(count <= 0) {
         this.invalidateOverlay();
         return;
      }
      ArrayList created = null;

      for(int i = count - 1; i >= 0; --i) {
         ShapeGroup group = (ShapeGroup)groups.get(i);
         ShapeFrame frame = group.getFrame();
         if(frame.getOwner() == null) {
            InkObject inkData = new InkObject(group, frame.getPathData());
            EditableObject shape = new ShapeObject(this.mediator.getActiveCellSheet(), 1001, ShapeFactory.createShape(1), this.mediator.getActiveMasterLibs(), this.mediator);
            this.applyInkDefaults(shape);
            shape.setInkData(inkData);
            inkData.getBounds().setFrame(frame.getLeft(), frame.getTop(), frame.getWidth(), frame.getHeight());
            shape.setUpdateEnabled(false);
            shape.setFrame((float) inkData.getBounds().getX(), (float) inkData.getBounds().getY(), (float) inkData.getBounds().getWidth(), (float) inkData.getBounds().getHeight());
            shape.setUpdateEnabled(true);
            this.model.addObject(shape);
            if(created == null) {
               created = new ArrayList<>();
            }

            created.add(shape);
         }
      }

      if(created != null) {
         createdCount = created.size();
      }

      if(createdCount > 0) {
         this.mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(this.view, (EditableObject[])created.toArray(new EditableObject[createdCount]), 1));
      }
   }

   private void flushAnnotations() {
      List<Object> groups = this.session.items;
      int count;
      if(groups == null) {
         count = 0;
      } else {
         count = groups.size();
      }

      if(count <= 0) {
         this.invalidateOverlay();
         return;
      }
      OfdDocumentView documentView = ((MainApp)this.container).getOfdDocumentView();

      for(int i = 0; i < count; ++i) {
         ShapeGroup group = (ShapeGroup)groups.get(i);
         if(!group.fixed && !group.closedPath && group.getStatus() == -1) {
            PathShape path = group.shapes.get(0);
            group.setMode(documentView.addPathAnnot(path.getRegion(), group.getBounds(), path.getColor(), group.getDepth()));
            ShapeList list = this.session.shapeLists.get(group.getDepth());
            if(list == null) {
               list = new ShapeList(new ArrayList<>(), this.selectedIndex);
               this.session.shapeLists.put(group.getDepth(), list);
            }

            list.getItems().add(group);
         }
      }

      this.session.items.clear();
      this.invalidateOverlay();
   }

   private void applyPageObjects() {
      EditModel model = this.model;
      if(model != null && model instanceof PresentationModel) {
         int[] ids = ((PresentationModel)model).getSlideIds();
         int count = ids == null ? 0 : ids.length;

         for(int i = 0; i < count; ++i) {
            ShapeGroup2 slide = ((PresentationModel)this.model).getSlide(ids[i]);
            if(slide != null && !slide.getElements().isEmpty()) {
               this.appendObjects(slide, ids[i], slide.getElements());
            }
         }
      }
   }

   /** The ink session that holds the drawn items of the current sheet or page (same as getSession). */
   public InkCanvas getIsfDocument() {
      return this.session;
   }

   /** Drops the session's items and its changed state, as when another sheet becomes active. */
   public void resetIsf() {
      InkCanvas session = this.session;
      if(session != null) {
         session.setItems(null);
         session.clearChanged();
      }
   }

   public InkCanvas getSession() {
      return this.session;
   }

   public void setStyleKey(int type) {
      this.penType = type;
      this.session.setPen(type, this.getStrokeColor(), this.getCurrentWidth());
   }

   protected void removeAnnot(int pageIndex, int annotId) {
      ((MainApp)this.container).getOfdDocumentView().removePathAnnot(pageIndex, annotId);
   }

   public void drawOverlay(Canvas canvas, boolean flag) {
      ShapeSurfaceView overlay = this.overlay;
      if(overlay != null) {
         overlay.drawLayer(canvas, flag);
      }
   }

   public void appendObjects(ShapeGroup2 slide, int index, List<ShapeGroup> groups) {
      int createdCount = 0;
      int count;
      if(groups == null) {
         count = 0;
      } else {
         count = groups.size();
      }

      if(count <= 0) {
         return;
      }
      ArrayList created = null;

      for(int i = count - 1; i >= 0; --i) {
         ShapeGroup group = groups.get(i);
         ShapeFrame frame = group.getFrame();
         if(frame.getOwner() == null) {
            InkObject inkData = new InkObject(group, frame.getPathData());
            EditableObject shape = new ShapeObject(this.mediator.getActiveCellSheet(), 1001, ShapeFactory.createShape(1), this.mediator.getActiveMasterLibs(), this.mediator);
            this.applyInkDefaults(shape);
            shape.setInkData(inkData);
            inkData.getBounds().setFrame(frame.getLeft(), frame.getTop(), frame.getWidth(), frame.getHeight());
            shape.setUpdateEnabled(false);
            shape.setFrame((float) inkData.getBounds().getX(), (float) inkData.getBounds().getY(), (float) inkData.getBounds().getWidth(), (float) inkData.getBounds().getHeight());
            shape.setUpdateEnabled(true);
            if(created == null) {
               created = new ArrayList<>();
            }

            created.add(shape);
         }
      }

      if(created != null) {
         createdCount = created.size();
      }

      SelectionEvent event;
      PresentationModel presentation;
      if(createdCount == 0) {
         event = new SelectionEvent(slide.getModel2(), 107);
         event.setIndex(index);
         presentation = slide.getModel2();
      } else {
         EditableObject[] shapes = (EditableObject[])created.toArray(new EditableObject[createdCount]);
         slide.addChildren(shapes);
         this.mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(this.view, shapes, 1));
         event = new SelectionEvent(slide.getModel2(), 107);
         event.setIndex(index);
         presentation = slide.getModel2();
      }

      presentation.postEvent(event);
   }

   protected void removeObject(Object object) {
      if(object != null) {
         EditModel model = this.model;
         ShapeObject shape = (ShapeObject)object;
         model.removeObject(shape, 0);
         this.mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(this.view, shape, 2));
      }
   }

   public void release(boolean releaseAll) {
      ShapeSurfaceView overlay = this.overlay;
      if(overlay != null) {
         ViewGroup container = this.container;
         if(container != null) {
            container.removeView(overlay);
            if(this.appType == 38) {
               ((MainApp)this.container).getOfdDocumentView().removeIsfView();
            }
         }

         this.overlay.release();
         this.overlay = null;
         int type = this.appType;
         int i = 0;
         if(type == 0) {
            SheetView parent = (SheetView)this.component.getParent();
            if(parent != null) {
               Workbook book = parent.getModel();
               int[] sheetIDArray = book.getSheetIDArray();

               for(; i < sheetIDArray.length; ++i) {
                  emo.ss1.SheetView sheet = (emo.ss1.SheetView)book.getSheet(sheetIDArray[i]);
                  if(sheet != null) {
                     sheet.clearComments();
                  }
               }

               parent.setGainFocus(true);
            }
         } else if(type == 1) {
            ((WPShapeMediator)this.mediator).clearList();
            EWord word = (EWord)this.component;
            if(word != null) {
               word.getCaret().setVisible(true);
               word.getCaret().setActive(true);
               word.refresh();
            }
         } else if(type == 2) {
            int[] ids = ((PresentationModel)this.model).getSlideIds();
            int count = ids == null ? 0 : ids.length;

            for(; i < count; ++i) {
               ShapeGroup2 slide = ((PresentationModel)this.model).getSlide(ids[i]);
               if(slide != null && !slide.getElements().isEmpty()) {
                  slide.clearElements();
               }
            }

            ((PresentationModel)this.model).clearElements().getNormalView().setAddButtonState(true);
         }
      }

      if(!releaseAll) {
         return;
      }
      InkCanvas session = this.session;
      if(session != null) {
         session.release();
         this.session = null;
      }

      StrokeRenderer.reset();
      Hashtable<Integer, PenStyle> styles = this.styles;
      if(styles != null) {
         styles.clear();
         this.styles = null;
      }
   }

   public void refreshDisplay(boolean relayout, boolean scrollOnly) {
      if(this.overlay == null) {
         return;
      }
      int type = this.appType;
      if(type == 1) {
         if(scrollOnly) {
            float scrollX = this.component.getScrollX();
            float scrollY = this.component.getScrollY();
            float zoom = ((EWord)this.component).getZoom();
            this.overlay.updateBounds(-scrollX, -scrollY, zoom, zoom);
            this.overlay.postInvalidate();
            return;
         }

         this.session.flushPendingGroup();
         ((EWord)this.component).getHighlighter().clearHighlights();
         float scrollX = this.component.getScrollX();
         float scrollY = this.component.getScrollY();
         float zoom = ((EWord)this.component).getZoom();
         this.overlay.updateBounds(-scrollX, -scrollY, zoom, zoom);
         float left = scrollX / zoom;
         float top = scrollY / zoom;
         Vector areas = new Vector<>();
         float visibleWidth = this.overlay.getWidth() / zoom;
         float visibleHeight = this.overlay.getHeight() / zoom;
         ParagraphView paragraph = ViewUtil.getParagraphView((EWord)this.component, left, top);
         float y = top;
         HashMap<Integer, Float> pageX = null;

         // Collects the visible area of each paragraph view on screen.
         while(paragraph != null) {
            float remaining = paragraph.getWidth() - left;
            float areaWidth = remaining > visibleWidth ? visibleWidth : remaining;
            float areaHeight = paragraph.getY() + paragraph.getHeight() - y;
            areas.add(new ShapeGeometry(paragraph.getX() + left, y, areaWidth, areaHeight, paragraph.getRowCount()));
            if(pageX == null) {
               pageX = new HashMap<>();
            }

            pageX.put(paragraph.getRowCount(), paragraph.getX());
            if(areaHeight > visibleHeight) {
               break;
            }

            paragraph = (ParagraphView)paragraph.getNextView();
            if(paragraph != null && paragraph.getY() - top >= visibleHeight) {
               paragraph = null;
               continue;
            }

            if(paragraph != null) {
               y = paragraph.getY();
            }
         }

         this.session.setPageAreas((ShapeGeometry[])areas.toArray(new ShapeGeometry[areas.size()]), pageX);
      } else {
         if(type == 0) {
            float scale = (float)this.view.getViewScale();
            SheetView parent = (SheetView)this.component.getParent();
            parent.setGainFocus(false);
            if(relayout) {
               int rowHeaderWidth = parent.getRowHeaderWidth();
               int columnHeaderHeight = parent.getColumnHeaderHeight();
               this.session.setOrigin(rowHeaderWidth, columnHeaderHeight);
               this.overlay.layout(rowHeaderWidth, columnHeaderHeight,
                     MainApp.getInstance().getViewWidth() + rowHeaderWidth,
                     ((SheetView)this.component.getParent()).getViewHeight() + columnHeaderHeight);
            }

            ac currViewOffsetXY = parent.getCurrViewOffsetXY();
            this.overlay.updateBounds(currViewOffsetXY.x, currViewOffsetXY.y, scale, (float)(scale / this.view.getWHScale()));
            this.overlay.redraw();
            return;
         }

         if(type != 2) {
            return;
         }

         float scale = (float)this.view.getViewScale();
         com.android.a.a.d.n viewLocation = this.view.getViewLocation();
         this.overlay.updateBounds((float)viewLocation.a(), (float)viewLocation.b(), scale, scale);
      }

      this.overlay.postInvalidate();
   }

   public ShapeSurfaceView getOverlay() {
      return this.overlay;
   }

   public void setStrokeColor(int color) {
      this.styles.get(this.penType).setColor(color);
      this.session.setPen(this.penType, color, this.getCurrentWidth());
   }

   public void refresh2(boolean relayout) {
      this.refreshDisplay(relayout, false);
   }

   public int getPenType() {
      return this.penType == 5 ? 1 : 0;
   }

   public void setStrokeWidth(int width) {
      this.styles.get(this.penType).setWidth(width);
      this.session.setPen(this.penType, this.getStrokeColor(), width);
   }

   public int getStrokeColor() {
      return this.styles.get(this.penType).color;
   }

   public void setSessionMode(int mode) {
      this.session.setMode(mode);
   }

   public int getStrokeWidth() {
      return this.styles.get(this.penType).width;
   }

   public void setSelectedIndex(int index) {
      this.selectedIndex = index;
   }

   public void bindMediator() {
      CellChange activeMediator = MainApp.getInstance().getActiveMediator();
      this.mediator = activeMediator;
      if(activeMediator == null) {
         return;
      }
      this.view = activeMediator.getView();
      this.model = this.mediator.getModel();
      this.component = this.view.getComponent();
      if((this.appType = this.view.getAppType()) == 0) {
         this.container = (ViewGroup)this.component.getParent();
      }
   }

   // Creates the ink overlay for the active editor; existing ink shapes are drawn into its background bitmap.
   public void rebuild() {
      if(this.overlay != null) {
         if(this.appType != 38) {
            this.refreshView();
         }

         this.session.setPen(this.penType, this.getStrokeColor(), this.getCurrentWidth());
         return;
      }
      int type = this.appType;
      Bitmap bitmap = null;
      if(type == 38 && this.container != null) {
         ShapeSurfaceView host = this.overlay = new ShapeSurfaceView(this.container.getContext(), this.session, false);
         this.session.attach(host);
         this.session.setBackground((Bitmap)null);
         this.container.addView(this.overlay, new ViewGroup.LayoutParams(-1, -1));
         this.session.setPen(this.penType, this.getStrokeColor(), this.getCurrentWidth());
         this.setSessionMode(0);
         return;
      }
      CellChange mediator = this.mediator;
      if(mediator != null && this.container != null) {
         boolean hadSelection;
         if(mediator.getSelectedObjects() != null) {
            hadSelection = true;
         } else {
            hadSelection = false;
         }

         this.mediator.deSelectAll(false);
         ((InputMethodManager)this.component.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.component.getWindowToken(), 0);
         boolean canUndo = MainApp.getInstance().getCanUndo();
         int currentType = this.appType;
         if(currentType == 2) {
            if(SystemConfig.DESK && !SystemConfig.MINI_PAD) {
               ((PresentationModel)this.model).clearElements().getNormalView().cancelEditing();
            }

            if(hadSelection) {
               YozoApplication.getInstance().performActionFromApplication(439, new Object[]{4, 99, null});
            }

            ((PresentationModel)this.model).clearElements().getUndoManager().discardAllEdits();
            MainApp.getInstance().updateUndo(canUndo);
            int viewWidth = MainApp.getInstance().getViewWidth();
            int viewHeight = MainApp.getInstance().getViewHeight();
            int scrollX = this.component.getScrollX();
            int scrollY = this.component.getScrollY();
            EditableObject[] currentObjects = this.model.getCurrentObjects();
            if(currentObjects != null) {
               ArrayList inkShapes = new ArrayList<>();
               int length = currentObjects.length;

               for(int i = 0; i < length; ++i) {
                  if(currentObjects[i].getObjectType() == 1001) {
                     inkShapes.add(currentObjects[i]);
                  }
               }

               int size = inkShapes.size();
               if(size > 0) {
                  this.model.fireStateChangeEvent(ShapeSelectionEvent.obtain(this.view, (EditableObject[])inkShapes.toArray(new EditableObject[size]), 144));
                  bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                  Canvas canvas = new Canvas(bitmap);
                  canvas.drawColor(0);
                  canvas.translate(-scrollX, -scrollY);
                  canvas.clipRect(scrollX, scrollY, scrollX + viewWidth, scrollY + viewHeight);
                  ((SlideView)this.component).onDraw(canvas);
               }
            }

            this.overlay = new ShapeSurfaceView(this.component.getContext(), this.session, false);
            this.session.setOrigin(0.0F, 0.0F);
            this.overlay.layout(0, 0, viewWidth, viewHeight);
            ((PresentationModel)this.model).clearElements().getNormalView().setAddButtonState(false);
         } else if(currentType == 0) {
            if(hadSelection) {
               YozoApplication.getInstance().performActionFromApplication(439, new Object[]{3, 99, null});
            }

            EditUndoHelper.getUndoManager().discardAllEdits();
            MainApp.getInstance().updateUndo(canUndo);
            int rowHeaderWidth = ((SheetView)this.component.getParent()).getRowHeaderWidth();
            int columnHeaderHeight = ((SheetView)this.component.getParent()).getColumnHeaderHeight();
            int viewWidth = MainApp.getInstance().getViewWidth();
            int viewHeight = ((SheetView)this.component.getParent()).getViewHeight();
            EditableObject[] currentObjects = this.model.getCurrentObjects();
            if(currentObjects != null) {
               ArrayList inkShapes = new ArrayList<>();
               int length = currentObjects.length;

               for(int i = 0; i < length; ++i) {
                  if(currentObjects[i].getObjectType() == 1001) {
                     inkShapes.add(currentObjects[i]);
                  }
               }

               int size = inkShapes.size();
               if(size > 0) {
                  this.model.fireStateChangeEvent(ShapeSelectionEvent.obtain(this.view, (EditableObject[])inkShapes.toArray(new EditableObject[size]), 144));
                  SheetView parent = (SheetView)this.component.getParent();
                  bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
                  Canvas canvas = new Canvas(bitmap);
                  canvas.drawColor(0);
                  canvas.clipRect(rowHeaderWidth, columnHeaderHeight, rowHeaderWidth + viewWidth,
                        columnHeaderHeight + viewHeight);
                  parent.draw(canvas);
               }
            }

            this.overlay = new ShapeSurfaceView(this.component.getContext(), this.session, true);
            this.session.setOrigin(rowHeaderWidth, columnHeaderHeight);
            this.overlay.layout(rowHeaderWidth, columnHeaderHeight, viewWidth + rowHeaderWidth,
                  viewHeight + columnHeaderHeight);
         } else if(currentType == 1) {
            if(hadSelection) {
               YozoApplication.getInstance().performActionFromApplication(439, new Object[]{1, 99, null});
            }

            ae visibleRect = ((EWord)this.component).getVisibleRect();
            float x = (float)visibleRect.o();
            float y = (float)visibleRect.p();
            ((EWord)this.component).setHFEditing(false, null, false);
            EditorControl caret = ((EWord)this.component).getCaret();
            caret.moveToPoint(x, y);
            caret.placeCaret(((EWord)this.component).getUI().viewToModel(x, y, new boolean[]{true, true}, false), true, false, false, false);
            caret.setVisible(false);
            caret.setActive(false);
            ((WPShapeMediator)this.mediator).setMouseInEditor(false);
            ((EWord)this.component).refresh();
            ((UndoManager)((EWord)this.component).getUndoManager()).clearIfEmpty(((EWord)this.component).getDocument());
            MainApp.getInstance().updateUndo(canUndo);
            int width = this.component.getWidth();
            int height = this.component.getHeight();
            int scrollX = this.component.getScrollX();
            int scrollY = this.component.getScrollY();
            EditableObject[] currentObjects = this.model.getCurrentObjects();
            if(currentObjects != null) {
               ArrayList inkShapes = new ArrayList<>();
               int length = currentObjects.length;

               for(int i = 0; i < length; ++i) {
                  if(currentObjects[i].getObjectType() == 1001) {
                     inkShapes.add(currentObjects[i]);
                  }
               }

               if(inkShapes.size() > 0) {
                  bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                  Canvas canvas = new Canvas(bitmap);
                  canvas.drawColor(0);
                  canvas.translate(-scrollX, -scrollY);
                  canvas.clipRect(scrollX, scrollY, scrollX + width, scrollY + height);
                  ((EWord)this.component).dispatchDraw(canvas);
               }
            }

            this.overlay = new ShapeSurfaceView(this.component.getContext(), this.session, false);
            this.session.setOrigin(0.0F, 0.0F);
            this.overlay.layout(0, 0, width, height);
         }

         this.session.attach(this.overlay);
         this.container.addView(this.overlay, 1, new ViewGroup.LayoutParams(-1, -1));
         this.session.setBackground(bitmap);
         this.refreshView();
         this.session.setPen(this.penType, this.getStrokeColor(), this.getCurrentWidth());
      }
   }

   public int getSessionState() {
      InkCanvas session = this.session;
      int state = -1;
      if(session == null) {
         return -1;
      }
      int mode = session.getMode();
      if(mode == 0) {
         state = 0;
      } else if(mode == 1) {
         state = 1;
      }

      return state;
   }

   public void dispatchByType() {
      int type = this.appType;
      if(type == 0) {
         this.insertSheetObjects();
         return;
      }
      if(type == 2) {
         this.applyPageObjects();
         return;
      }
      if(type == 1) {
         this.insertWordShapes();
         return;
      }
      if(type == 38) {
         this.flushAnnotations();
      }
   }

   public void refreshView() {
      this.refresh2(false);
   }

   public void invalidateOverlay() {
      ShapeSurfaceView overlay = this.overlay;
      if(overlay != null) {
         overlay.drawn = true;
         this.overlay.postInvalidate();
      }
   }

   public int getSelectedIndex() {
      return this.selectedIndex;
   }

   private class DescendingYComparator implements Comparator<Object> {
      @Override
      public int compare(Object first, Object second) {
         float diff = ((ShapeGroup)second).getFrame().getTop() - ((ShapeGroup)first).getFrame().getTop();
         if(diff > 0.0F) {
            return 1;
         }
         if(diff < 0.0F) {
            return -1;
         }
         return 0;
      }
   }

   private class PositionComparator implements Comparator<Object> {
      @Override
      public int compare(Object first, Object second) {
         List firstGroup = (List)first;
         List secondGroup = (List)second;
         int firstSize;
         if(firstGroup == null) {
            firstSize = 0;
         } else {
            firstSize = firstGroup.size();
         }

         int secondSize;
         if(secondGroup == null) {
            secondSize = 0;
         } else {
            secondSize = secondGroup.size();
         }

         if(firstSize != 0 && secondSize != 0) {
            float diff = ((ShapeGroup)firstGroup.get(firstSize - 1)).getFrame().getTop() - ((ShapeGroup)secondGroup.get(secondSize - 1)).getFrame().getTop();
            if(diff > 0.0F) {
               return -1;
            }
            if(diff < 0.0F) {
               return 1;
            }
         }

         return 0;
      }
   }

   private static class PenStyle {
      private int color;
      private int width;

      protected PenStyle(int color, int width) {
         this.color = color;
         this.width = width;
      }

      protected void setColor(int color) {
         this.color = color;
      }

      protected void setWidth(int width) {
         this.width = width;
      }
   }
}
