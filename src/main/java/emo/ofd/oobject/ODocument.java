/*
 * Root of an OFD document model: it holds the page array, document info, common data, outline,
 * bookmarks and tag tree. It hands out object IDs from one counter and creates its library, image
 * library and content converter on first request. Path annotations are added to, listed from and
 * removed from a page's content layer. addUndoListener keeps one IUndoListener registered, and
 * fireUndoableEditUpdate forwards edits to it. dispose releases the parts in turn, after which the
 * lazily creating accessors build new instances.
 */
package emo.ofd.oobject;

import android.graphics.RectF;

import com.android.a.a.g;
import com.android.a.a.d.i;
import com.javax.swing.event.EventListenerList;

import emo.doors.undo.Edit;
import emo.doc.model.Document2;
import emo.doc.model.IUndoListener;
import emo.commonkit.image.ImageLib;
import emo.ofd.convert.OContentConvert;
import emo.ofd.convert.OLib;
import emo.ofd.convert.SemanticTree;
import emo.simpletext.model.ElementEvent;
import emo.simpletext.model.undo.UndoManager;
import emo.wp.funcs.bookmark.Bookmark;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ODocument {

    private OPage[] pages; //页面
    private ODocInfo docInfo;  //doc 具体描述信息
    private OCommonData commonData;

    /**
     * maxID is the last ID issued; setObjectMaxID reseeds it so that later IDs follow on from a
     * loaded maximum.
     */
    private int maxID;

    private OutlineElem rootOutline;    //大纲的树形结构

    private transient SemanticTree semanticTree;//语义树
    private transient Document2 wpDoc;

    private transient ImageLib imageLib;
    private transient OLib lib;
    private transient OContentConvert convert;
    private transient IUndoListener undoListener;
    private transient EventListenerList listenerList = new EventListenerList();
    private ODocElement tagTree;
    private transient int undoflags;
    private OBookmark[] bookmarks;


    public ODocument() {
    }

    public ODocument(Document2 doc) {
        this.wpDoc = doc;
    }

    /**
     * 增加路径标注
     */
    public int addPathAnnot(com.android.a.a.d.i inkPath, RectF page, int color, int idx) {
        // An index outside the page array returns -1; otherwise the mark goes into the content
        // layer's annotations and its ID is returned.
        if (idx >= pages.length || idx < 0)
            return -1;
        OPathMark mark = new OPathMark(inkPath, this.getObjectID());
        mark.setBound(new OBox(page.left, page.top, page.width(), page.height()));
        // Alpha is the top byte of the ARGB int. For example, 0x80112233 gives alpha 0x80 (128),
        // and after the red and blue swap the fill becomes 0x80332211.
        mark.setAlpha((0xff000000 & color) >>> 24);
        // 交换红、蓝分量，保留透明度
        mark.setFillColor(new com.android.a.a.g(((0xff000000 & color) | (color & 0xff) << 16 | (color & 0x00ff00) | (color & 0xff0000) >> 16)));
        OLayer layer = pages[idx].getLayer(OLayer.LAYERTYPE_CONTENT);
        Vector<GraphicUnit> units = layer.getAnnots();
        // getAnnots may return null, so a new vector is made and set back on the layer; an
        // existing vector is appended to and set again.
        if (units == null) {
            units = new Vector<GraphicUnit>();
        }
        units.add(mark);
        layer.setAnnots(units);
        return mark.getID();

    }


    public void addUndoListener(IUndoListener ectListener) {
        if (ectListener == null) return;
        // A listener that is already registered returns at once, so the same listener is never
        // added twice.
        Object[] eventListeners = this.listenerList.getListeners(IUndoListener.class);
        for (int i = 0; i < eventListeners.length; i++) {
            if (eventListeners[i].equals(ectListener)) {
                return;
            }
        }
        // Every other IUndoListener is removed first, leaving the new one as the only registered
        // undo listener and the one getUndoListener returns.
        for (int i = 0; i < eventListeners.length; i++) {
            removeUndoListener((IUndoListener) eventListeners[i]);
        }
        this.getEventListenerList().add(IUndoListener.class, ectListener);
        undoListener = ectListener;
    }

    public void createSematicTree(Bookmark[] fieldMarks) {
        this.semanticTree = new SemanticTree(this, fieldMarks);
    }

    public void dispose() {

        if (lib != null) {
            lib.dispose();
            lib = null;
        }
        if (convert != null) {
            convert.dispose();
            convert = null;
        }
        if (docInfo != null) {
            docInfo.dispose();
            docInfo = null;
        }

        if (commonData != null) {
            commonData.dispose();
            commonData = null;
        }

        pages = null;

        if (imageLib != null)
            imageLib.dispose();
        if (tagTree != null) {
            tagTree.dispose();
            tagTree = null;
        }
        if (semanticTree != null) {
            semanticTree.dispose();
            semanticTree = null;
        }
        wpDoc = null;

        if (rootOutline != null) {
            rootOutline.dispose();
            rootOutline = null;
        }
        if (bookmarks != null) {

            for (int i = 0; i < bookmarks.length; i++) {
                bookmarks[i].dispose();
                bookmarks[i] = null;
            }
            bookmarks = null;
        }

        // The list stores each class and its listener in adjacent slots, so slots are nulled two
        // at a time from the end. The list is then dropped, and getEventListenerList builds a
        // fresh one on next use.
        if (listenerList != null) {

            Object[] Listeners = this.listenerList.getListenerList();
            for (int i = Listeners.length - 2; i >= 0; i -= 2) {
                Listeners[i] = null;
                Listeners[i + 1] = null;
            }

            listenerList = null;
        }

        // An UndoManager is unregistered before the reference is cleared.
        if (undoListener != null && undoListener instanceof UndoManager) {
            ((UndoManager) undoListener).unregister();
        }
        undoListener = null;
    }

    /**
     * element undo or redo listener
     *
     * @param edit
     */
    public void fireUndoableEditUpdate(Edit edit) {
        // A null edit is ignored; otherwise it is wrapped in an ElementEvent with this document as
        // its source.
        if (edit == null) return;
        this.fireUndoableEditUpdate(new ElementEvent(this, edit));

    }

    protected void fireUndoableEditUpdate(ElementEvent e) {
        Object[] listeners = this.listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Only IUndoListener entries are notified; the slot at i+1 holds the listener paired
            // with the class at i.
            if (listeners[i] == IUndoListener.class) {
                ((IUndoListener) listeners[i + 1]).addUndoableEdit(e);
            }
        }
    }

    public OBookmark[] getBookmarks() {
        return bookmarks;
    }

    public OCommonData getCommonData() {
        return commonData;
    }

    public OContentConvert getContentConvert() {
        // Created on first use and cached until dispose clears it.
        if (convert == null)
            convert = new OContentConvert(this);
        return convert;
    }

    public ODocInfo getDocInfo() {
        return docInfo;
    }

    public EventListenerList getEventListenerList() {
        // Builds a new list when the field is null, for example after dispose.
        return listenerList == null ? (listenerList = new EventListenerList()) : listenerList;
    }

    public ImageLib getImageLib() {
        if (imageLib == null)
            imageLib = new ImageLib();
        return imageLib;
    }

    public OLib getLib() {
        if (lib == null) {
            lib = new OLib();
        }
        return lib;
    }

    public int getObjectID() {
        // Pre-increment: with maxID at 5 this returns 6 and stores 6, so each call yields a new
        // value, while getObjectMaxID reads without advancing.
        return ++maxID;
    }

    public int getObjectMaxID() {
        return maxID;
    }

    public List<OPath> getOfdPathAnnots(int idx) {
        // Returns a new list, which is empty when the index is out of range, the page has no
        // content layer or the layer has no annotations. Only annotations that are OPath instances
        // are kept.
        List<OPath> list = new ArrayList<OPath>();
        if (idx >= pages.length || idx < 0)
            return list;
        OLayer layer = pages[idx].getLayer(OLayer.LAYERTYPE_CONTENT);
        if (layer == null)
            return list;
        List<GraphicUnit> annots = layer.getAnnots();
        if (annots == null) {
            return list;
        }
        for (GraphicUnit a : annots) {
            if (a instanceof OPath) {
                list.add((OPath) a);
            }
        }
        return list;
    }

    public OPage[] getPages() {
        return pages;
    }

    public OutlineElem getRootOutline() {
        return rootOutline;
    }

    public SemanticTree getSemanticTree() {
        return semanticTree;
    }

    public ODocElement getTagTree() {
        return tagTree;
    }

    public IUndoListener getUndoListener() {
        return undoListener;
    }

    public Document2 getWPDocument() {
        return wpDoc;
    }

    public void removePathAnnot(int Id, int idx) {
        // Removes only the first annotation with the given ID; breaking right after the removal
        // stops the for-each loop from iterating over a vector it just changed.
        if (idx >= pages.length || idx < 0)
            return;
        OLayer layer = pages[idx].getLayer(OLayer.LAYERTYPE_CONTENT);
        Vector<GraphicUnit> annots = layer.getAnnots();
        if (annots == null) return;
        for (GraphicUnit a : annots) {
            if (a.getID() == Id) {
                annots.remove(a);
                break;
            }
        }
    }

    public void removeUndoListener(IUndoListener ectListener) {
        this.getEventListenerList().remove(IUndoListener.class, ectListener);
        // undoListener is cleared only when it is the listener being removed.
        if (ectListener == this.undoListener) {
            undoListener = null;
        }
    }

    public void setBookmarks(OBookmark[] bookmarks) {
        this.bookmarks = bookmarks;
    }

    public void setCommonData(OCommonData commonData) {
        this.commonData = commonData;
    }

    public void setDocInfo(ODocInfo docInfo) {
        this.docInfo = docInfo;
    }

    public void setObjectMaxID(int maxID) {
        this.maxID = maxID;
    }


    public void setPages(OPage[] pages) {
        this.pages = pages;
    }

    public void setRootOutline(OutlineElem rootOutline) {
        this.rootOutline = rootOutline;
    }

    public void setTagTree(ODocElement tagTree) {
        this.tagTree = tagTree;
    }

    public void setWPDocument(Document2 doc) {
        this.wpDoc = doc;
    }
}
