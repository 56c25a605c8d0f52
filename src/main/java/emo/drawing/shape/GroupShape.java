/*
 * Models a shape that holds other shapes by id: the point array from getPointArray lists the
 * record ids of its members in table 49 of documentRef, and getChildren resolves those ids into
 * the cached children2 array. The editing methods (insertChild, addChild, removeChild,
 * removeChildren, computeBounds) rewrite that id array, set each member's tag to the owning group,
 * and call invalidate, which drops the cached arrays and then walks up through the parent tags.
 * Drawing and bounds code (draw, getPath, getDefaultBounds, createImage) walks the members and
 * merges their results into cachedBounds. copyTo duplicates the member records, remaps their edge
 * and index references through mapIndex, and uses the static flagStack and pendingShapes so that
 * the outermost of several nested cross-book copies renumbers every copied shape once. Many state
 * setters (setIndexValue, setChanged, setMarked, setFlipped, setDirty2, dispose, commitOffset)
 * also forward the call to each member.
 */
package emo.drawing.shape;

import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.p;
import com.android.a.a.d_2;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import app.doors.CellRangeUtils;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.AnchorTool;
import emo.drawing.shape.Layout2;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ObjectEditor;
import emo.drawing.shape.IndexUndo;
import app.shape.edit.InsertUndo;
import emo.drawing.model.ShapeModel;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import app.table.action.TextEditor;
import emo.autosave.DocumentSaver;
import emo.main.MainApp;
import emo.style.PictureObject;
import emo.simpletext.control.undo.LayoutEdit;
import emo.simpletext.table.TableHelper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class GroupShape extends ShapeObject
{
    /**
     * Flattened member cache built by getChildren2, with nested groups replaced by their own
     * leaves. invalidate and prepareMove reset it to null so the next call rebuilds it.
     */
    protected transient EditableObject[] leaves;
    /**
     * Written by setSuspended and read through isSuspended. While true, getAttrSet returns only
     * the group's own attribute set for content type 21.
     */
    private transient boolean suspended;
    private transient boolean resizing;
    /**
     * Filled lazily by elements from each leaf's getElementVector. invalidateChildren clears it
     * for this group and every nested group. Every constructor creates it, because elements and
     * invalidateChildren call it without a null check.
     */
    protected transient Vector enumCache;  // for elements() enumeration
    /**
     * Scratch vector shared by every GroupShape, used by getSubObjects and removeChildren. Because
     * it is static, one use must finish before another starts. Each user clears it before filling
     * it and after reading it, so it keeps no shape references between calls.
     */
    private static transient Vector selection = new Vector();
    /**
     * Nesting depth of cross-book copyTo calls. Each such call pushes one entry on entry and pops
     * it before returning. Only the size matters, since every entry is true. When it drops back to
     * zero, the outermost call renumbers pendingShapes.
     */
    static transient ArrayList<Boolean> flagStack = new ArrayList<Boolean>();
    /**
     * The group clones and moved members collected across nested cross-book copies. The outermost
     * copyTo renumbers them together through renumberShapes and then empties the list.
     */
    static transient ArrayList<EditableObject> pendingShapes = new ArrayList<EditableObject>();
    /**
     * Every constructor sets it to true. refreshBounds(boolean) writes it and getHitSector reads
     * it. While it is true, applyFlip never sets dirty4.
     */
    private transient boolean locked2;

    /**
     * Created on first use by refreshLayout and applied to the members by reset3. A cross-book
     * copyTo gives the clone its own clone of it.
     */
    protected transient Layout2 layout; // 成员之间的布局信息

    /**
     * Shared zero-length result from getChildren2, so callers always get a non-null array. It is
     * returned directly and never stored in leaves.
     */
    private static final transient EditableObject[] EMPTY_SHAPES = new EditableObject[0];

    /**
     * A null value means the members must be resolved again from the point array. Many methods
     * assign the result of getChildren back to this field, which is the same cached reference
     * whenever the cache is already set.
     */
    protected transient EditableObject[] children2; // subshapes as objects

    /**
     * Set by applyFlip under the conditions tested there and cleared by
     * refreshBounds(EditorController). While it is true, getAttrSet for content type 21 ignores
     * the members.
     */
    protected transient boolean dirty4; // isDirty2
    /** Set while a z-order change applies to the group alone, not to its members. */
    protected transient boolean skipChildren;
    /** Set by the binary loaders once the group has been built as a container of its members. */
    public transient boolean containerCreated;
    
    /**
     * Every constructor ends the same way: locked2 starts true and enumCache is created, because
     * later methods rely on both.
     */
    public GroupShape()
    {
        super();
        locked2 = true;
        enumCache = new Vector();
    }

    /**
     * Same initialisation as the no-argument constructor, after the superclass has stored record,
     * id and kind.
     */
    public GroupShape(DoorsRecord t, int id, int kind)
    {
        super(t, id, kind);
        locked2 = true;
        enumCache = new Vector();
    }

    /**
     * Passes a null point array to the superclass. Members are added later through addChild or
     * insertChild.
     */
    public GroupShape(DoorsRecord t, int id, int kind, EditorController iCtl)
    {
        super(t, id, kind, (int[]) null, iCtl);
        locked2 = true;
        enumCache = new Vector();
    }

    public GroupShape(DoorsRecord t, int id, int kind, int[] points, EditorController iCtl)
    {
        super(t, id, kind, points, iCtl);
        locked2 = true;
        enumCache = new Vector();
    }

    /**
     * Linear lookup that translates an old member id into the id of its copy, using two parallel
     * arrays. For example, from {5,9} and to {12,13} turn 9 into 13, while a value not found, such
     * as 7 (a reference to a shape outside the group), gives -1. Only the first length entries are
     * searched.
     */
    private int mapIndex(int[] from, int[] to, int length, int val)
    {
        for (int i = 0; i < length; i++)
            if (from[i] == val)
                return to[i];
        return -1;
    }

    /**
     * Unboxes the collected ids into a new array of the same order and length. The lists passed in
     * hold ids from getId, so no entry is null.
     */
    private int[] toIntArray(ArrayList<Integer> list)
    {
        int len = list.size();
    int[] result = new int[len];
    for (int i = 0; i < len; i++)
        result[i] = list.get(i).intValue();
    return result;
    }

    /**
     * Gives every shape in the list fresh point values counted up from ShapeUtils2.maxZOrder. The
     * map is shared across all shapes, so the same old value gets the same new value everywhere.
     * Shapes are visited from last to first. For example, with maxZOrder 100, a last shape {4,7}
     * becomes {100,101} and an earlier shape {7,2} becomes {101,102}, leaving maxZOrder at 103.
     * The slot in table 27 is cleared first when the points index is valid, and DataOther is reset
     * to -1.
     */
    private static void renumberShapes(ArrayList<EditableObject> shapes)
    {
        HashMap map = new HashMap();
        int z = ShapeUtils2.maxZOrder;
        for(int des=shapes.size()-1;des>=0;des--)
        {
            EditableObject editableObject=shapes.get(des);
            int[] pts = editableObject.getPointValues();
            int index2=editableObject.getPointsIndex();
            if(CellRangeUtils.isValid(index2)&&(index2!=-1))
            {
                ((ShapeObject)editableObject).documentRef.setObject(27,index2, null);
            }
            // The shape's DataOther is reset to -1 before its point values are renumbered.
            editableObject.setDataOther(-1);

            if (pts != null)
            {
                // Cloned so the shape's own array is not edited in place before setGroupIndexList
                // receives the new one.
                pts = (int[]) pts.clone();
                int len = pts.length;
                for (int k = 0; k < len; k++)
                {
                    Integer i = (Integer) map.get(pts[k]);
                    if (i == null)
                    {
                        i = z;
                        map.put(pts[k], i);
                        z++;
                    }
                    pts[k] = i.intValue();
                }
            }
            // A shape with no point values is handed null.
            editableObject.setGroupIndexList(pts);
        }

        // Stored back so that later numbering continues past the values handed out here.
        ShapeUtils2.maxZOrder = z;
    }

    /**
     * Returns the group's path bounds in cachedBounds, recomputing them only while boundsDirty is
     * set. The result is the group's own path (type 21) or its transformed bounds (type 22),
     * merged with every member's path and, except for kind 4, with the members listed by
     * getPathPoints. Before merging, members that are hidden, being edited, have index value 1 and
     * carry attached content get their content loaded and laid out, so their paths reflect the
     * current text.
     */
    @Override
    public p.b getPath(int kind)
    {
        // Created on the first call so the methods called on it below never meet null.
        this.cachedBounds=cachedBounds==null?(new p.b(0,0,0,0)):cachedBounds;
        if ((kind == 3 || isAnimating()) && shapeType== 21) // 动画
        {
            // The document, its file info and the version are each checked for null. Any null
            // leaves xls411 false, and the normal computation runs.
            boolean xls411 = false;
            if (documentRef != null && documentRef.getDocument() != null
                    && documentRef.getDocument().getFileInfo() != null) {
                String version = documentRef.getDocument().getFileInfo().getVersion();
                if (version != null && version.startsWith("4.1.18"))
                    xls411 = true;
            }
            // For files whose version has the prefix checked above, the group's own path is
            // returned at once. No member is merged and boundsDirty is left untouched.
            if(xls411)
            {
                setLocked3(true);
                cachedBounds = super.getPath(kind);
                setLocked3(true);
                return cachedBounds;
            }
        }
        // When boundsDirty is not set, the previous cachedBounds is returned unchanged.
        if (boundsDirty)
        {

            if(shapeType==21)
            {
                cachedBounds.b(super.getPath(kind));
            }
            else if(shapeType==22)
            {
                cachedBounds.b(transform((ag) getBounds3(false)).getBounds2D());
            }

            // 取最大值
            EditableObject[] children=getChildren();
            // The mediator may be null, in which case layoutText below receives a null view.
            EditorController mediator = MainApp.getInstance().getActiveMediator();
            if (children != null)
            {
                // 编辑时重新布局
                //先取出组合串中的组合形状
                java.util.Vector objectVC = null;
                // First pass: for each qualifying member, find the first shape of its chain. The
                // contains check keeps a chain head from being added twice when several members of
                // one chain qualify.
                for (int i = 0, len = children.length; i < len; i++)
                {
                    if (((ShapeObject) children[i]).hidden
                            && ((ShapeObject) children[i]).editing
                            && children[i].getIndexValue() == 1
                            && ShapeUtils2.hasAttachedContent(children[i]))
                    {
                        if (objectVC == null)
                        {
                            objectVC = new Vector();
                        }
                        EditableObject firstO = TableHelper.getFirstInChain(children[i]);
                        if (!objectVC.contains(firstO))
                        {
                            objectVC.add(firstO);
                        }
                    }
                }
                //加载文本，重排版
                for (int i = 0, len = children.length; i < len; i++)
                {
                    if (((ShapeObject) children[i]).hidden
                            && ((ShapeObject) children[i]).editing
                            && children[i].getIndexValue() == 1
                            && ShapeUtils2.hasAttachedContent(children[i]))
                    {
                        children[i].loadContent(mediator);
                    }
                }
                //重排版
                if (objectVC != null)
                {
                    // Only chain heads whose content object is a TextEditor are laid out again.
                    for (int i = 0; i < objectVC.size(); i++)
                    {
                        if (((EditableObject) objectVC.get(i)).getContentObject() instanceof TextEditor)
                        {
                            ((TextEditor) ((EditableObject) objectVC.get(i)).getContentObject()).dolayout();
                        }
                    }
                }
                //布局分组
                if (objectVC != null)
                {
                    // Runs only when at least one chain head was found. It then covers every
                    // member with index value 1 and attached content, not just the hidden ones
                    // being edited.
                    for (int i = 0, len = children.length; i < len; i++)
                    {
                        if (children[i].getIndexValue() == 1 && ShapeUtils2.hasAttachedContent(children[i]))
                        {
                            LayoutHelper.layoutText(children[i], mediator != null ? mediator.getView() : null, ((ShapeObject) children[i]).textAttr);
                        }
                    }
                }
                
                for (int n = 0; n < children.length; n++)
                {
                    // The group-painting flag is on only while the member computes its path, and
                    // is switched off right after.
                    children[n].setGroupPainting(true);
                    p.b rect = children[n].getPath(kind);
                    children[n].setGroupPainting(false);
                    // When d() is zero, the rectangle is rebuilt with 1 in its place; otherwise, a
                    // zero c() is replaced by 1. Only one of the two is patched per member, so a
                    // degenerate member still contributes a nonzero extent to the merge.
                    if(rect.d()==0)
                    {
                        rect.a(rect.a(),rect.b(), 1, rect.c());
                    }
                    else
                    {
                        if(rect.c()==0)
                            rect.a(rect.a(),rect.b(), rect.d(), 1);
                    }
                    cachedBounds.c(rect);
                }
            }
            // Kind 4 skips the members referenced by path points.
            if (kind != 4)
            {
                int[] pes = getPathPoints();
                if (pes != null)
                {
                    // Walks the path points from last to first. getChildAt can return null for a
                    // point that names no member, and that point is skipped.
                    for (int m = pes.length - 1; m >= 0; m--)
                    {
                        EditableObject child = getChildAt(pes[m]);
                        if (child != null)
                            cachedBounds.c(child.getPath(kind));
                    }
                }
            }
            // Cleared only after all merging, so an exception part way through leaves the bounds
            // marked for recomputation.
            boundsDirty = false;
        }
        return cachedBounds;
    }

    /**
     * Removes each selected member (from getSubObjects) from its own parent group, read from its
     * tag. That parent is not always this group, because a top-level arrow group selects leaves of
     * nested groups. Removal runs from last to first inside one CompoundEdit. A LayoutEdit is
     * added first when a selection event is given, and val 0 also unlinks the removed shapes.
     * Returns null when nothing is selected.
     */
    public Edit removeChildren(int val, ShapeSelectionEvent iCtl, EditorController iMediator)
    {
        Edit rt = null;
        EditableObject[] children = getSubObjects();
        if (children != null)
        {
            // getSubObjects already emptied the shared vector, and it is cleared again before
            // being refilled.
            selection.clear();

            // The shared vector receives the selected members in reverse order, which is the order
            // used for the collection and unlinking below.
            for (int i = children.length - 1; i >= 0; i--)
                selection.add(children[i]);

            rt = new CompoundEdit();
            // hasAttr passes a null event, so no LayoutEdit is recorded and no extra shapes are
            // set.
            if (iCtl != null)
            {
                LayoutEdit edit = new LayoutEdit(iMediator, 2);
                EditableObject childrens[] = TableHelper.collectObjectsForEdit(selection, edit);
                if (childrens != null)
                {
                    iCtl.setExtraShapes(childrens);
                }
                // The layout edit is closed before it joins the compound edit.
                edit.end();
                ((CompoundEdit) rt).addEdit(edit);
            }

            super.setChanged(true);
            for (int i = children.length - 1; i >= 0; i--)
            {
                // The tag is the member's immediate parent group. A null tag means the member is
                // no longer in any group, and it is skipped.
                GroupShape group = (GroupShape) children[i].getTag();
                if (group != null)
                {
                    ((CompoundEdit) rt).addEdit(group.removeChild(children[i], val, true));
                    // Cleared here whatever the parent's type, while removeChild itself keeps the
                    // tag when it is a GroupShape2.
                    children[i].setTag((Object) null);
                    // An arrow-shape parent left with no leaves is itself removed from its own
                    // parent, and its tag is cleared. The code assumes that grandparent is a
                    // GroupShape.
                    if(group.isArrowShape())
                    {
                        EditableObject[] childrens = group.getChildren2();
                        //箭头为空时
                        if(childrens == null || childrens.length == 0)
                        {
                            ((CompoundEdit) rt).addEdit(((GroupShape) group.getTag()).removeChild(group, val, true));
                            //清除父节点
                            group.setTag((Object) null);
                        }
                    }
                }
            }
            
            // removeSelected passes 0. Any other val keeps the links between the removed shapes.
            if (val == 0)
            {
                ((CompoundEdit) rt).addEdit(ObjectEditor.unlinkObjects(selection));
            }
            // Leaves the static vector empty so it holds no references after the call.
            selection.clear();
            ((CompoundEdit) rt).end();
        }
        return rt;
    }

    /**
     * Adds child at position idx of the member id list and returns an InsertUndo when allowUndo is
     * set, or null otherwise. The child is first registered in table 49: its own id is kept if
     * that slot is empty or already holds it, and otherwise a fresh id is allocated. If the id is
     * already listed, the method returns null at that point, after the registration but with the
     * member list unchanged. Afterwards the child is tagged with this group and takes the group's
     * index value.
     */
    public Edit insertChild(int idx, EditableObject child, int archieveCase, boolean allowUndo)
    {
        InsertUndo rt = null;
        int id = child.getId();
        int oldId = id;
        // Example: a child with id 7 whose slot 7 holds a different object gets a new id from
        // addObject. If slot 7 is empty or holds this child, 7 is kept and the slot is written.
        if (id != -1)
        {
            Object o = documentRef.getObject(49, id);
            if (o != null && o != child)
            {
                id = documentRef.addObject(49, child);
                child.setId(id);
            }
            else
            {
                documentRef.setObject(49, id, child);
            }
        }
        else
        {
            id = documentRef.addObject(49, child);
            child.setId(id);
        }

        int[] points = getPointArray();
        int pos = -1;
        // An empty group gets a one-element list. pos stays -1 on this path, and the undo receives
        // idx.
        if (points == null)
        {
            points = new int[]{id};
        }
        else
        {
            int j;
            // A duplicate id leaves the list untouched. The registration above is not undone.
            for (j = points.length - 1; j >= 0; j--)
            {
                if (points[j] == id)
                {
                    return rt;
                }
            }

            // insert
            int n = points.length;
            int[] npoints = new int[n + 1];
            // An idx of -1, or any idx past the end, appends. Example: with {3,8,5} and id 9, idx
            // 1 gives pos 1 and then {3,9,8,5}; idx 10 gives pos 3 and then {3,8,5,9}.
            if (idx == -1)
                idx = n;
            if (idx <= n)
                pos = idx;
            else
            {
                pos = n;
            }
            System.arraycopy(points, 0, npoints, 0, pos);
            npoints[pos] = id;
            if (n > idx)
                System.arraycopy(points, pos, npoints, pos + 1, n - idx);

            points = npoints;
        }

        // super.setChanged marks only the group. The override of setChanged would also mark every
        // member.
        super.setChanged(true);
        setPointArray(points);
        child.setTag((Object) this);
        // Drops children2 and leaves, so the next getChildren includes the new member, and
        // refreshes the parent groups.
        invalidate();
        if(allowUndo)
        {
            // The child's offset is committed only when the insert is undoable.
            child.commitOffset();
        }
        // Children always take the group's app type.
        child.setIndexValue(getIndexValue());
        // A member with link type 1 has its id stored as the group's padding. removeChild resets
        // it to -1.
        if (child.getLinkType() == 1)
        {
            setPadding(id);
        }

        if (allowUndo)
        {
            // The undo's flag is true only when the child kept its original id and archieveCase is
            // 1.
            rt = new InsertUndo(this, child, idx, 0, (oldId == id && archieveCase == 1), id);
        }

        return rt;
    }

    /**
     * Uses case 0, which makes removeChildren unlink the shapes and removeChild delete their text.
     */
    public Edit removeSelected(ShapeSelectionEvent iCtl, EditorController iMediator)
    {
        return removeChildren(0, iCtl, iMediator);
    }

    /**
     * Delete child from group. This does not delete the child itself.
     */
    public Edit removeChild(EditableObject child, int archieveCase, boolean allowUndo)
    {
        // A child without an id cannot be a member. Nothing changes and null is returned.
        int id = child.getId();
        if (id == -1)
            return null;
        // Undoes the padding set by insertChild for a link-type-1 member.
        if( child.getLinkType()==1)
        {
            setPadding(-1);
        }
        super.setChanged(true);

        CompoundEdit ret = null;
        if (allowUndo)
        {
            ret = new CompoundEdit();
        }
        // Cases 0 and 1 release the child's slot in table 49, unless its tag is a GroupShape2.
        // Case 0 also removes the child's text, adding that edit to the undo when there is one.
        // Other cases keep the slot, and the undo flag is then archieveCase == 2.
        if (archieveCase == 0 || archieveCase == 1)
        {
            if(!(child.getTag() instanceof GroupShape2))
            {
                documentRef.setObject(49, id, null);
            }
            //删除子文本
            if (archieveCase == 0)
            {
                Edit e2 = documentRef.getDocument().getTextManager().removeText(documentRef, child);
                if (ret != null)
                    ret.addEdit(e2);
            }
        }

        int[] points = getPointArray();
        int idx = -1;
        if (points != null)
        {
            int j, n = points.length;
            // With a single member, the list becomes null when that member is the child. A
            // one-element list that does not hold the id returns null.
            if (n == 1)
            {
                if (id == points[0])
                {
                    if (!(child.getTag() instanceof GroupShape2))
                    {
                        child.setTag((Object) null);
                    }
                    setPointArray((int[]) null);

                    invalidate();

                    if (ret != null)
                    {
                        ret.addEdit(new InsertUndo(this, child, 0, 1, (archieveCase == 2), id));
                        ret.end();
                    }

                    return ret;
                }
                else
                {
                    return null;
                }
            }

            // Compacts the remaining ids into an array one shorter, reusing n as the write count.
            // The n < npoints.length guard stops the copy when the id is absent. In that case idx
            // stays -1 and the new array is never applied.
            int[] npoints = new int[n - 1];
            for (j = 0, n = 0, idx = -1; j < points.length; j++)
            {
                if (points[j] != id)
                {
                    if (n < npoints.length)
                    {
                        npoints[n] = points[j];
                        n++;
                    }
                }
                else
                    idx = j;
            }

            // idx is the removed member's old position, which the undo uses to reinsert it at the
            // same place.
            if (idx != -1)
            {
                if (!(child.getTag() instanceof GroupShape2))
                {
                    child.setTag((Object) null);
                }
                setPointArray(npoints);

                invalidate();

                if (ret != null)
                {
                    ret.addEdit(new InsertUndo(this, child, idx, 1, (archieveCase == 2), id));
                    ret.end();
                }

                return ret;
            }
        }
        // When the id was not in the list, the slot and text changes above have still happened.
        // The returned compound edit holds only the text edit, if any.
        if (ret != null)
        {
            ret.end();
        }
        return ret;
    }

    /**
     * Appends child to the end of the member list, registering it in table 49 in the same way as
     * insertChild; insert is true when a new id had to be allocated. Unlike insertChild, an id
     * that is already listed does not end the call. The tag, invalidate, setMirrored(false) and
     * commitOffset still run, and only the list is left as it was.
     */
    public Edit addChild(EditableObject child, boolean allowUndo)
    {
        int id = child.getId();
        boolean insert;

        if (id != -1)
        {
            Object o = documentRef.getObject(49, id);
            if (o != null && o != child)
            {
                insert = true;
                id = documentRef.addObject(49, child);
                child.setId(id);
            }
            else
            {
                insert = false;
                documentRef.setObject(49, id, child);
            }
        }
        else
        {
            id = documentRef.addObject(49, child);
            child.setId(id);
            insert = true;
        }

        super.setChanged(true);
        // The child takes the group's index value before it is listed.
        child.setIndexValue(getIndexValue());
        int start = 0;
        int i;
        boolean need = true;
        InsertUndo undo = null;
        int[] points = getPointArray();

        if (points == null)
        {
            points = new int[]{id};
            start = 0;
            need = true;
        }
        else
        {
            i = points.length;
            // start is the old member count (0 for an empty group), so with three members the undo
            // receives 4.
            start = i;

            for (int j = 0; j < i; j++)
            {
                // Scans the whole list. A match means the id is present, and setPointArray is
                // skipped below.
                if (points[j] == id) // not need to add
                    need = false;
            }
            if (need)
            { // insert
                int[] npoints = new int[i + 1];
                System.arraycopy(points, 0, npoints, 0, i);
                npoints[i] = id;

                points = npoints;
            }
            else
                points = null;
        }

        if (need)
        {
            setPointArray(points);
        }

        child.setTag((Object) this);

        invalidate();
        // Every add resets the group's mirrored state.
        setMirrored(false);
        child.commitOffset();

        if (allowUndo)
        {
            // The undo flag !insert is true when the child kept its existing id.
            undo = new InsertUndo(this, child, start + 1, 0, !insert, id);
        }

        return undo;
    }

    /**
     * Makes a copy of the group in dst. For the same book, the clone gets new copies of every
     * member through each member's own copyTo, registered in dst. Otherwise the superclass copies
     * the group, each member reference is moved into dst with moveCellRef, and the members' edge,
     * child and group indexes are translated with mapIndex. Cross-book copies also feed flagStack
     * and pendingShapes so that renumbering happens once, at the outermost level. Either way the
     * clone ends up invalidated with no frame.
     */
    @Override
    public DoorsObject copyTo(DoorsRecord src, DoorsRecord dst, int moveCase, boolean sameBook)
    {

        if (sameBook)
        {
            GroupShape clone = (GroupShape) super.clone();

            clone.attach(dst);
            clone.setOwner(dst.getDocument().getOwner());
            clone.setPaintBounds((ShapeModel) this.getPaintBounds().clone());
            // The clone gets its own array, so later edits to either shape's others do not reach
            // the other.
            clone.others = (short[]) others.clone();
            int[] cs = getPointArray();
            if (cs != null)
            {
                int[] targets = new int[cs.length];
                for (int j = 0; j < cs.length; j++)
                {
                    // Each member is looked up in the source table and is expected to exist. Its
                    // copy gets a new id in dst, stored in targets in the same order as cs.
                    EditableObject cs2 = (EditableObject) src.getObject(49, cs[j]);
                    cs2 = (EditableObject) cs2.copyTo(src, dst, moveCase, true);
                    targets[j] = dst.addObject(49, cs2);
                    cs2.setTag((Object) clone);
                }
                clone.setPointArray(targets);
            }
            else
                clone.setPointArray((int[]) null);
            clone.setAngle(getFloatAttr());
            clone.setFlipMode(getFlipMode());
            clone.setAutoFit(isFlippedHorizontally());
            clone.setDisplayState(getDisplayState()); // choice: the display flag is the state kept by setDisplayState
            // Drops the clone's cached member arrays, so it resolves members from its new id list.
            clone.invalidate();
            clone.frame = null;

            return clone;
        }
        else
        {
            // Pushed before any member is copied, so a nested GroupShape.copyTo that runs during
            // this copy sees a non-empty stack and leaves renumbering to the outermost call.
            flagStack.add(true);
            GroupShape clone = (GroupShape) super.copyTo(src, dst, moveCase, sameBook); // not same book
            clone.attach(dst);
            pendingShapes.add(clone);
            int[] cs = getPointArray();
            // When getFlag(moveCase) is 3, member references are not moved, and
            // LayoutHelper.copyState below is skipped as well.
            if (cs != null && getFlag(moveCase) != 3)
            {
                int i, j;
                int[] targets = new int[j = cs.length];
                for (i = 0; i < j; i++)
                {
                    targets[i] = CellRangeUtils.moveCellRef(src, 49, cs[i],
                            dst, 49, -1, moveCase);
                    EditableObject cs2 = (EditableObject) dst.getObject(49, targets[i]);
                    // A member already registered by a nested copy is not added twice.
                    if(!(pendingShapes.contains(cs2)))
                    {
                        pendingShapes.add(cs2);
                    }
                    cs2.setId(targets[i]);
                    cs2.attach(dst);

                    cs2.setTag((Object) clone);
                }
                // Replaces the clone's member ids with the moved ids, in the original order.
                clone.setAdjustValues(targets, true);

                // For unlinked groups, only members with a nonzero link type have references to
                // remap. The pre edge is always remapped, the next edge only for simple
                // connectors, and the child and group indexes for other kinds. A reference to a
                // shape outside the group becomes -1.
                if (isGroupLike() && !hasLinks())
                {
                    // This holds the source group's members. Index k lines up with cs[k] and
                    // targets[k].
                    children2 = getChildren();
                    for (int k = 0; k < j; k++)
                    {
                        if(children2[k].getLinkType()!=0)
                        {
                            EditableObject child = (EditableObject)dst.getObject(49, targets[k]);
                            child.setPreEdge(mapIndex(cs, targets, j, children2[k].getPreEdge()));
                            if (ShapeHelper.isSimpleConnector(children2[k].getShapeKind()))
                            {
                                child.setNextEdge(mapIndex(cs, targets, j, children2[k].getNextEdge()));
                            }
                            else
                            {
                                int[] indexes = children2[k].getChildIndexes();
                                if (indexes != null)
                                {
                                    int len = indexes.length;
                                    int[] nIndexes = new int[len];
                                    for (int n = 0; n < len; n++)
                                    {
                                        nIndexes[n] = mapIndex(cs, targets, j, indexes[n]);
                                    }
                                    child.setChildIndexes(nIndexes);
                                }
                                int[] indexes2 = children2[k].getGroupIndexes();
                                if (indexes2 != null)
                                {
                                    int len = indexes2.length;
                                    int[] nIndexes2 = new int[len];
                                    for (int n = 0; n < len; n++)
                                    {
                                        nIndexes2[n] = mapIndex(cs, targets, j, indexes2[n]);
                                    }
                                    child.setGroupIndexes(nIndexes2);
                                }
                            }
                        }
                    }
                }
                // For linked groups, every member's pre edge and indexes are remapped. Members
                // whose pre edge maps to -1 (no predecessor inside the group) are chain starts.
                // Those with object type 4 become the clone's group indexes, and the others become
                // its child indexes. Example: members A (type 4, no pre edge) and B (pre edge A)
                // give the clone group indexes {new id of A} and no child indexes.
                if(hasLinks())
                {
                    children2 = getChildren();
                    ArrayList<Integer> textBox = new ArrayList<Integer>();
                    ArrayList<Integer> shapes = new ArrayList<Integer>();
                    for(int k=0; k<j; k++)
                    {
                        EditableObject child = (EditableObject)dst.getObject(49, targets[k]);
                        int preEdge = mapIndex(cs, targets, j, children2[k].getPreEdge());
                        if(preEdge == -1)
                        {
                            //记录文本框
                            if(child.getObjectType() == 4)
                            {
                                textBox.add(child.getId());
                            }
                            else
                            {
                                shapes.add(child.getId());
                            }
                        }
                        child.setPreEdge(preEdge);

                        int[] indexes = children2[k].getChildIndexes();
                        if(indexes != null)
                        {
                            int len = indexes.length;
                            int[] nIndexes = new int[len];
                            for(int n = 0; n < len; n++)
                            {
                                nIndexes[n] = mapIndex(cs, targets, j, indexes[n]);
                            }
                            child.setChildIndexes(nIndexes);
                        }
                        int[] indexes2 = children2[k].getGroupIndexes();
                        if(indexes2 != null)
                        {
                            int len = indexes2.length;
                            int[] nIndexes2 = new int[len];
                            for(int n = 0; n < len; n++)
                            {
                                nIndexes2[n] = mapIndex(cs, targets, j, indexes2[n]);
                            }
                            child.setGroupIndexes(nIndexes2);
                        }
                    }
                    //处理文本框
                    if(textBox.size() > 0)
                    {
                        clone.setGroupIndexes(toIntArray(textBox));
                    }
                    //处理形状
                    if(shapes.size() > 0)
                    {
                        clone.setChildIndexes(toIntArray(shapes));
                    }
                }
            }
            // The outermost call is the one that empties the stack. It renumbers everything
            // collected during the whole copy, then clears the list for the next copy.
            flagStack.remove(flagStack.size() - 1);
            if(flagStack.size() == 0)
            {
                renumberShapes(pendingShapes);
                pendingShapes.clear();
            }
            // A group with no members gets layer id -1.
            if (cs == null)
                clone.setLayerId(-1);
            clone.invalidate();
            clone.frame = null;

            if (getFlag(moveCase) != 3)
                LayoutHelper.copyState(getChildren(), clone.getChildren());

            // The clone gets its own layout, so later layout changes do not reach the source.
            clone.layout = layout != null ? (Layout2) layout.clone() : null;
            // Unlinked clones get empty caches and a fresh enumCache, so no cache is shared with
            // the source.
            if(!clone.hasLinks())
            {
                clone.leaves = null;
                clone.children2 = null;
                clone.enumCache = new Vector();
            }
            return clone;
        }
    }

    /**
     * Stored only for the next draw, which pushes it into each drawn member as the fill color and
     * then clears it.
     */
    @Override
    public void setStartEdge(com.android.a.a.g bg)
    {
        fillPaint = bg;
    }

    /**
     * Draws the group's own content for content type 21 and then each visible member in array
     * order. Members are skipped when they fall outside the clip rectangle, after that rectangle
     * is converted into model units using org, sx and sy. An active animation may replace the
     * graphics first, unless a member holds an active PictureObject. A null replacement means
     * nothing is drawn. documentRef is flagged as drawing for the whole call and reset in the
     * finally block, including on early returns.
     */
    @Override
    public void draw(com.android.a.a.p g, double sx, double sy, com.android.a.a.d.n org,
            boolean hidebg, boolean printer, int fromRow, int fromColumn,
            boolean hideShape, boolean isPrinting)
    {
        EditableObject[] children;
        com.android.a.a.p g1 = g;
        if (animation != null)
        {
            boolean hasPictureObject = false;
            children = getChildren();
            if (children != null)
            {
                for (EditableObject c : children)
                {
                    if (c.getContentObject() instanceof PictureObject
                            && ((PictureObject) c.getContentObject()).isActive())
                    {
                        hasPictureObject = true;
                        break;
                    }
                }
            }
            if (!hasPictureObject)
            {
                g1 = animation.adjustShape(this, g1, fromRow, sx, sy, org);
                if (g1 == null)
                {
                    return;
                }
            }
        }
        // && binds tighter than ||. The group is skipped when its draw state is not 1 and
        // hideShape is set, or whenever its gap width is 1.
        if (getDrawState() != 1 && hideShape || getGapWidth() == 1)
        {
            return;
        }
        try
        {
            documentRef.setDrawing(true);
            
            // Each draw clears visibleFlag.
            if (visibleFlag)
                visibleFlag = false;
            if (getContentType() == 21)
            {
                super.draw(g1, sx, sy, org, hidebg, printer, fromRow, fromColumn, hideShape, isPrinting);
            }
            if (!shouldDrawChildren())
            {
                return;
            }
            children = getChildren();

            if (children != null)
            {
                int i = 0, n = children.length;
                // With no clip bounds, every eligible member is drawn.
                ae clipRect = g1.getClipBounds();
                if (clipRect != null)
                {
                    // A null origin is replaced by the shared ShapeUtils2.defaultOrigin, set to
                    // 0,0 first.
                    if (org == null)
                    {
                        ShapeUtils2.defaultOrigin.a(0, 0);
                        org = ShapeUtils2.defaultOrigin;
                    }
                    // translate to model coord
                    clipRect.a((clipRect.a - org.a()) / sx,(clipRect.b - org.b()) / sy, clipRect.c / sx, clipRect.d / sy);
                    clipRect.c(1, 1);
                }

                for (i = 0; i < n; i++)
                {
                    if (children[i].getDrawState() == 1
                            && children[i].getGapWidth() == 0)
                    {
                        // Mark objects are skipped while the active mediator hides marks.
                        if (MainApp.getInstance().getActiveMediator() != null && MainApp.getInstance().getActiveMediator().isMarkHide() && LayoutHelper.isMarkObject(children[i]))
                        {
                            continue;
                        }
                        p.b iShapeRect = children[i].getPath(1);
                        // Zero c or d fields are raised to 1 so the intersects test works on a
                        // nonzero extent.
                        if(iShapeRect.c == 0)
                        {
                            iShapeRect.c = 1;
                        }
                        if(iShapeRect.d == 0)
                        {
                            iShapeRect.d = 1;
                        }
                        SolidObjectEditor editor = children[i].getContentObject();
                        if (editor instanceof TextEditor)
                        {
                            // A table span widens a fresh copy of the rectangle, moving a left by
                            // span[0] and growing c by both spans. Example: a 10 and c 50 with
                            // span {2,3} give a 8 and c 55.
                            float[] span = ((TextEditor)editor).getTableSpan();
                            if(span[0] != 0 || span[1] != 0)
                            {
                                iShapeRect = new p.b(iShapeRect.a, iShapeRect.b, iShapeRect.c, iShapeRect.d);
                                iShapeRect.a -= span[0];
                                iShapeRect.c += span[0] + span[1];
                            }
                        }
                        boolean paint = true;
                        if (clipRect != null)
                        {
                            paint = clipRect.intersects(iShapeRect);
                        }

                        if (paint)
                        {
                            Object gs = d_2.a(g1); // save g
                            // With a fill paint set, the member also receives currentPaint as its
                            // draw color, which may be null.
                            if( fillPaint!=null)
                            {
                                ((ShapeObject)children[i]).setFillColor(fillPaint);
                                children[i].setDrawColor(currentPaint);
                            }

                            // The parameter itself is reassigned. Once a plain member turns the
                            // default column into 2, every later member and the arrow cross call
                            // below also receive 2.
                            if (fromColumn == CellTextUtil.defaultIndex && !children[i].keepsPaintMode() && children[i].getContentType() != 9 && !children[i].isGroup() && children[i].getContentType() != 3)
                            {
                                fromColumn = 2;
                            }
                            children[i].setGroupPainting(true);
                            children[i].draw(g1, sx, sy, org, hidebg, printer, fromRow, fromColumn, hideShape, isPrinting);
                            d_2.a(g1, gs); // set back
                            children[i].setGroupPainting(false);
                        }
                    }
                }
                // Both paints last for one draw only, so a later draw without setStartEdge or
                // setDrawColor uses the members' own colors.
                fillPaint = null;
                currentPaint = null;
            }
            // Point crosses are drawn only on the printing path, for an unselected arrow group
            // whose top ancestor is selected.
            if (this.isArrowShape() && !hideShape && isPrinting && !this.isSelected()
                    && ShapeUtils.getTopAncestor(this) != null && ShapeUtils.getTopAncestor(this).isSelected())
            {
                AnchorTool.drawPointCrosses((com.android.a.a.q) g1, this.getPathIds(), sx, sy, org, fromColumn);
            }
        }
        finally
        {
            documentRef.setDrawing(false);
        }
    }

    /**
     * Each member is painted with its own id as the index, before the group's own paint.
     */
    @Override
    public void onPaint(DocumentSaver saver, DoorsRecord doorsRecord, int drawMode, int index, boolean paintBorder, int offset)
    {
        if (getChildren() != null && getChildren().length > 0)
        {
            for (int i = 0; i < getChildren().length; i++)
            {
                EditableObject s = getChildren()[i];
                s.onPaint(saver, doorsRecord, drawMode, s.getId(), paintBorder, offset);
            }
        }
        super.onPaint(saver, doorsRecord, drawMode, index, paintBorder, offset);
    }

    @Override
    public void refreshBounds(EditorController mediator)
    {
        // Children are refreshed before the group itself and only while clipped (set by applyFlip); the
        // dirty flag is cleared in every case.
        if (clipped)
        {
            EditableObject[] children = getChildren();
            int n = children != null ? children.length : 0;

            for (int j = 0 ; j < n; j++)
            {
                children[j].refreshBounds(mediator);
            }

            super.refreshBounds(mediator);
            // The group is marked modified only on the clipped path.
            setModified(true);
        }
        dirty4 = false;
    }

    public void updateBounds(boolean forced)
    {
    }

    public void onChildrenChanged(EditableObject[] children)
    {
    }

    /**
     * Despite its name, reorders the member id list by selection according to mode and returns an
     * IndexUndo holding the previous order. Content type 22, and groups with a single member,
     * return null with nothing changed. A group with no members is still invalidated, but no undo
     * is returned. Modes 1 and 2 shift the array in place, so the old order is cloned first. Modes
     * 3 and 4 build a new array through setAdjustValues, and the untouched original serves as the
     * old order.
     */
    public Edit computeBounds(int mode)
    {
        int type = getContentType();
        if(type== 22)
        {
            return null;
        }

        IndexUndo record = null;

        int[] indexes = getPointArray();
        int[] old;
        if (indexes != null)
        {
            int[] nIndexes;
            int length = indexes.length;
            if (length == 1)
                return null;

            old = (mode <= 2) ? indexes.clone() : indexes;

            switch (mode)
            {
                case 1: // selected shapes step one place toward the start
                    // Example: [a,b,c,d] with c and d selected. At i=3, k stops at b, the run
                    // shifts left and b goes to the end, giving [a,c,d,b]. i then jumps to k, so
                    // each selected run moves only once. A run already at the start has k = -1 and
                    // stays.
                    for (int i = length - 1; i >= 0; i--)
                    {
                        EditableObject shape = (EditableObject) documentRef.getObject(49, indexes[i]);
                        if (shape.isSelected())
                        {
                            int k = i - 1;
                            while (k >= 0 && ((EditableObject) documentRef.getObject(49, indexes[k])).isSelected())
                            {
                                k--;
                            }
                            if (k >= 0)
                            {
                                int id = indexes[k];
                                int j = k;
                                while (j < i)
                                {
                                    indexes[j] = indexes[j + 1];
                                    j++;
                                }
                                indexes[i] = id;
                            }
                            i = k;
                        }
                    }
                    break;
                case 2: // selected shapes step one place toward the end
                    // Example: [a,b,c,d] with b selected. k=2 picks c, which moves to position 1,
                    // giving [a,c,b,d]. i then jumps past the run. A run at the end has k = length
                    // and stays.
                    for (int i = 0; i < length; i++)
                    {
                        EditableObject shape = (EditableObject) documentRef.getObject(49, indexes[i]);
                        if (shape.isSelected())
                        {
                            int k = i + 1;
                            while (k < length && ((EditableObject) documentRef.getObject(49, indexes[k])).isSelected())
                            {
                                k++;
                            }
                            if (k < length)
                            {
                                int id = indexes[k];
                                int j = k;
                                while (j > i)
                                {
                                    indexes[j] = indexes[j - 1];
                                    j--;
                                }
                                indexes[i] = id;
                            }
                            i = k;
                        }
                    }
                    break;
                case 3: // selected shapes first
                    // Selected members come first and then the rest, each group keeping its
                    // relative order. This relies on getChildren lining up with indexes.
                    nIndexes = new int[length];
                    children2 = getChildren();
                    int newIndex = 0;

                    for (int i = 0; i < length; i++)
                    {
                        if (children2[i].isSelected())
                            nIndexes[newIndex++] = indexes[i];
                    }
                    for (int i = 0; i < length; i++)
                    {
                        if (!(children2[i].isSelected()))
                            nIndexes[newIndex++] = indexes[i];
                    }
                    setAdjustValues(nIndexes, true);
                    break;
                case 4: // selected shapes last
                    // Filled from the end while walking backwards, so the order is kept. Example:
                    // [a,b,c,d] with b selected gives [a,c,d,b].
                    newIndex = length - 1;
                    nIndexes = new int[length];
                    children2 = getChildren();
                    int m = newIndex;
                    for (int i = m; i >= 0; i--)
                    {
                        if (children2[i].isSelected())
                            nIndexes[newIndex--] = indexes[i];
                    }
                    for (int i = m; i >= 0; i--)
                    {
                        if (!(children2[i].isSelected()))
                            nIndexes[newIndex--] = indexes[i];
                    }
                    setAdjustValues(nIndexes, true);
                    break;
            }
        }
        else
        {
            old = null;
        }

        // Clears children2 so the members resolve again in their new order.
        invalidate();
        if (old != null)
            record = new IndexUndo(this, old);

        return record;
    }

    @Override
    public void setDrawColor(com.android.a.a.g drawColor)
    {
        this.currentPaint = drawColor;
    }

    /**
     * Forwards to the members, last first, only while linked (written by setDirty2) is set. An
     * exception ends the call quietly, leaving later members and setModified untouched.
     */
    @Override
    public void updateEditor(EditorController mediator)
    {
        if (super.isDisposed())
            return;
        try
        {
            if (linked)
            {
                EditableObject[] children = getChildren();
                if (children != null)
                    for (int k = children.length - 1; k >= 0; k--)
                        children[k].updateEditor(mediator);
		  setModified(true);
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Writes locked2, which getHitSector returns. While it is true, applyFlip does not set dirty4.
     */
    public final void refreshBounds(boolean mode)
    {
        locked2 = mode;
    }

    /**
     * Renders the group into a new image sized from its own bounds. Returns null when those bounds
     * equal ShapeHelper.EMPTY_BOUNDS. Unless noColor is set, the image is filled with the color
     * constant first. The group's own content (type 21) is painted before the members, all at
     * scale 1 against the origin built from the bounds. The graphics are disposed before the image
     * is returned.
     */
    @Override
    public com.android.a.a.x createImage(boolean noColor)
    {
        com.android.a.a.e.e b;
        if (getBoundsOne().equals(ShapeHelper.EMPTY_BOUNDS))
            return null;
        EditableObject[] children = getChildren();
        com.android.a.a.d.n org;
        p.b rect = getBoundsOne();
        b = new com.android.a.a.e.e((int) rect.c, (int) rect.d, 2);
        org = new com.android.a.a.d.n.b(-rect.a, -rect.b);
        com.android.a.a.q g2 = (com.android.a.a.q) b.getGraphics();

        if (!noColor)
        {
            g2.setColor(com.android.a.a.g.a);
            g2.fillRect(0, 0, (int) rect.c, (int) rect.d);
        }

        if (getContentType() == 21)
        {
            paint(g2, 1, 1, org);
        }
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                children[i].paint(g2, 1, 1, org);
            }
        }
        g2.dispose();
        return b;
    }

    /**
     * Removes the selected members with no selection event or mediator. Only val 0 unlinks them.
     */
    public Edit hasAttr(int val)
    {
        return removeChildren(val, null, null);
    }

  /**
   * Clears each member and empties its slot in table 49 of the group's own record, then clears the
   * group. After that, the paint bounds and their slot in table 26, and the content object and its
   * slot in table 48, are cleared in the records passed in.
   */
  @Override
  public void clear(DoorsRecord records, int flag, int mode)
  {
        setModified(false);

        EditableObject[] children = getChildren();
        int n = children != null ? children.length : 0;
        for (int i = 0; i < n; i++)
        {
            children[i].clear(records, flag, mode);
            getRecord().setObject(49, children[i].getId(), null);
        }
        super.clear(records, flag, mode);
        if (getPaintBounds() != null)
        {
            getPaintBounds().clear(records, flag, mode);
            records.setObject(26, getSharedAttrIndex2(), null);
        }
        if (getContentObject() != null)
        {
            ((DoorsObject) getContentObject()).clear(records, flag, mode);
            records.setObject(48, getContentIndex(), null);
        }
    }

    public void computeFlags()
    {
    }

    /**
     * Gives every member the same index value, unless skipChildren is set.
     */
    @Override
    public void setIndexValue(int iZOrder)
    {
        super.setIndexValue(iZOrder);
        if (!skipChildren)
        {
            EditableObject[] objects = getChildren();
            this.children2 = objects;
            if (objects != null)
                for (int i = objects.length - 1; i >= 0; i--)
                    children2[i].setIndexValue(iZOrder);
        }
    }

    /**
     * The flag is stored in linked, which gates updateEditor, and is passed on to every member.
     */
    @Override
    public void setDirty2(boolean isDirty)
    {
        this.linked = isDirty;
        EditableObject[] subshapes = getChildren();
        children2 = subshapes;
        if (subshapes != null)
            for (int i = subshapes.length - 1; i >= 0; i--)
                children2[i].setDirty2(isDirty);
    }

    /**
     * Members are disposed first, last to first, skipping null entries, and the group after them.
     */
    @Override
    public void dispose()
    {
        EditableObject[] subshapes = getChildren();
        children2 = subshapes;
        if (subshapes != null)
            for (int i = subshapes.length - 1; i >= 0; i--)
                if (children2[i] != null)
                    children2[i].dispose();
        super.dispose();
    }

    /**
     * The flag is stored in animating and forwarded to every member.
     */
    @Override
    public void setFlipped(boolean flipped)
    {
        this.animating = flipped;
        EditableObject[] general = getChildren();
        children2 = general;
        if (general != null)
        {
            for (int i = general.length - 1; i >= 0; i--)
            {
                children2[i].setFlipped(flipped);
            }
        }
    }

    /**
     * Resolves the member ids through table 49 and caches the result until invalidate or
     * prepareMove clears it. An id that resolves to null, or to the group itself, is dropped. If
     * some ids survive, the point array is rewritten to only those. If none survive, null is
     * returned and the point array is kept. Example: ids {4,6,9} with 6 missing become {4,9}, with
     * two members.
     */
    @Override
    public EditableObject[] getChildren()
    {
        if (children2 != null)
            return children2;
        int[] points = getPointArray();
        int n = (points != null ? points.length : 0);
        if (n > 0)
        {
            children2 = new EditableObject[n];
            boolean isNull = true;
            int m = 0;
            for (int i = 0; i < n; i++)
            {
                children2[i] = (EditableObject) documentRef.getObject(49, points[i]);
                if (children2[i] == this)
                    children2[i] = null;
                if (children2[i] != null)
                {
                    isNull = false;
                    m++;
                }
            }
            if (isNull)
                children2 = null;
            else if (m != 0 && m != n)
            {
                int[] nPoints = new int[m];
                int j = 0;
                for (int i = 0; i < n; i++)
                    if (children2[i] != null)
                        nPoints[j++] = points[i];
                setAdjustValues(nPoints, true);
                EditableObject[] nChildren = new EditableObject[j];
                for (int i = j = 0; i < n; i++)
                    if (children2[i] != null)
                        nChildren[j++] = children2[i];
                children2 = nChildren;
            }
        }
        return children2;
    }

    /**
     * Creates the layout on first use, so reset3 always has one.
     */
    public Layout2 refreshLayout()
    {
        if (layout == null)
            layout = new Layout2();
        return layout;
    }

    /** Set while ShapeObject.applyEdges resizes the group's frame. */
    public void setResizing(boolean resizing)
    {
        this.resizing = resizing;
    }

    public boolean isResizing()
    {
        return resizing;
    }

    /**
     * Read by getAttrSet through isSuspended.
     */
    public void setSuspended(boolean suspended)
    {
        this.suspended = suspended;
    }

    /**
     * Combines attribute sets with the a method of the result. For content type 21, the group's
     * own set comes first unless dirty4, suspension or no members make it return only the group's
     * set. For other types only the members' sets are combined.
     */
    @Override
    public com.android.a.a.d.i getAttrSet()
    {
        EditableObject[] children = getChildren();
        com.android.a.a.d.i path = null;
        int contentType = getContentType();
        // Empty on purpose: other content types go straight to combining the members.
        if (contentType != 21)
        {

        }
        else if (dirty4 || isSuspended() || children == null)
        {
            return super.getAttrSet(); // group itself
        }
        else
        {
            path = new com.android.a.a.d.i();
            path.a(super.getAttrSet(), false);
        }

        if (children != null)
        {
            if (path == null)
                path = new com.android.a.a.d.i();
            for (int i = 0; i < children.length; i++)
            {
                path.a(children[i].getAttrSet(), false); // children's
            }
        }

        // path stays null when the content type is not 21 and there are no children
        return path;
    }

    /**
     * Marks the group and every member. The editing methods call super.setChanged to mark only the
     * group.
     */
    @Override
    public void setChanged(boolean flag)
    {
        super.setChanged(flag);
        EditableObject[] children = getChildren();
        if (children != null)
        {
            for (EditableObject child : children)
            {
                child.setChanged(flag);
            }
        }
    }

    /**
     * Content type 21 uses the group's own transform. Other types combine the members' transforms,
     * which gives an empty result when there are no members.
     */
    @Override
    public ag getTransform()
    {
        int k = getContentType();
        if (k== 21)
            return super.getTransform();

        com.android.a.a.d.i path = new com.android.a.a.d.i();
        EditableObject[] children = getChildren();
        if (children != null)
            for (int i = 0; i < children.length; i++)
            {
                path.a(children[i].getTransform(), false);
            }
        return path;
    }

    /**
     * Forwards the mark to every member after marking the group.
     */
    @Override
    public void setMarked(boolean animating)
    {
        super.setMarked(animating);
        EditableObject[] children = getChildren();
        if (children != null)
        {
            for (EditableObject child : children)
            {
                child.setMarked(animating);
            }
        }
    }

    /**
     * Type 21 always returns the superclass's default bounds directly. For other types, the bounds
     * are rebuilt only while boundsDirty is set: type 22 starts from the transformed bounds, and
     * every member's default bounds are merged in with the same zero-extent patch as getPath.
     */
    @Override
    public p.b getDefaultBounds()
    {
        this.cachedBounds=cachedBounds==null?(new p.b(0,0,0,0)):cachedBounds;
        if (shapeType== 21)
        {
            setLocked3(true);
            cachedBounds = super.getDefaultBounds();
            setLocked3(true);
            return cachedBounds;
        }
        if (boundsDirty)
        {
            if(shapeType==21)
            {
                cachedBounds.b(super.getDefaultBounds());
            }
            else if(shapeType==22)
            {
                cachedBounds.b(transform((ag) getBounds3(false)).getBounds2D());
            }

            // 取最大值
            EditableObject[] children=getChildren();
            if (children != null)
                for (EditableObject child : children)
                {
                    p.b rect = child.getDefaultBounds();
                    if(rect.d()==0)
                    {
                        rect.a(rect.a(),rect.b(),1,rect.c());
                    }
                    else
                    {
                        if(rect.c()==0)
                            rect.a(rect.a(),rect.b(),rect.d(),1);

                    }
                    cachedBounds.c(rect);
                }
            boundsDirty = false;
        }
        return cachedBounds;
    }

    /**
     * Members are reset before reset3 lays them out in the group's current frame.
     */
    @Override
    public void reset2()
    {
        super.reset2();
        children2 = getChildren();
        if (children2 != null)
        {
            for (int j = 0; j < children2.length; j++)
            {
                children2[j].reset2();
            }
        }
        reset3();
    }

    /**
     * Lays the members out from the group's paint bounds. When the width or height is zero,
     * scaling is not usable, so applyFixed is tried first, and it ends the call when it returns
     * true. Otherwise the members are placed with the left, top and scale values. Example: left
     * equal to right makes right - left 0, which takes the fixed path.
     */
    @Override
    public void reset3()
    {
        ShapeModel bounds = getPaintBounds();
        double left = bounds.getLeft(), top = bounds.getTop();
        children2 = getChildren();
        if (bounds.getRight() - left == 0 || bounds.getBottom() - top == 0)
        {
            if (refreshLayout().applyFixed(children2))
                return;
        }
        double scaleX = bounds.getScaleX();
        double scaleY = bounds.getScaleY();
        refreshLayout().apply(left, top, scaleX, scaleY, children2);
    }

    /**
     * When the superclass reports a change, every member flips and the layout is rebuilt.
     * Separately, dirty4 is set for a type-21 group that is not group-like, while ShapeUtils2 is
     * not busy and locked2 is false.
     */
    @Override
    public boolean applyFlip()
    {
        boolean rt = super.applyFlip();

        if (rt)
        {

            EditableObject[] children = getChildren();
            int totalCount = children != null ? children.length : 0;
            for (int i = 0; i < totalCount; i++)
                children[i].applyFlip();

            reset2();
        }
        if(getContentType()==21&&!isGroupLike()&&!ShapeUtils2.isBusy()&&!getHitSector())
        {
            dirty4=true;
        }

        return rt;
    }

    /**
     * Returns locked2, which every constructor sets to true and refreshBounds(boolean) can change.
     */
    public final boolean getHitSector()
    {
        return locked2;
    }

    @Override
    public boolean isGroup()
    {
        return true;
    }

    /**
     * Returns the flattened list of leaf shapes, cached in leaves: a type-21 group lists itself
     * first, nested groups are replaced by their own leaves, and null members are skipped.
     * Example: a type-21 group holding X and a non-21 group with Y and Z gives [this, X, Y, Z].
     * With no members, a type-21 group returns just itself, and other groups return EMPTY_SHAPES
     * without caching.
     */
    @Override
    public EditableObject[] getChildren2()
    {
        if (leaves != null)
            return leaves;

        children2 = getChildren();

        if (children2 == null)
        {
            if(shapeType== 21)
                return leaves = new EditableObject[]{this};
            return EMPTY_SHAPES;
        }

        ArrayList iShapes = new ArrayList();

        if(shapeType== 21)
            iShapes.add(this);

        for (int i = 0, len = children2.length; i < len; i++)
        {
            EditableObject c = children2[i];
            if (c == null)
                continue;
            if (c.isGroup())
            {
                EditableObject[] child1s = c.getChildren2();
                if (child1s != null)
                {
                    for (int j = 0; j < child1s.length; j++)
                        iShapes.add(child1s[j]);
                }
            }
            else
            {
                iShapes.add(c);
            }
        }

        if(iShapes.size()>0)
        {
            // With one leaf, toArray fills the one-element array passed in. A larger list gets a
            // new array of its size.
            leaves=(EditableObject[]) iShapes.toArray(new EditableObject[]{null});
            iShapes.clear();
            return leaves;
        }

        return EMPTY_SHAPES;
    }

    public EditableObject[] getSubGroup()
    {
        return null;
    }

    /**
     * After the superclass moves the group, each member record is moved into dst, takes its new
     * id, owner and this group as its tag, and the point array is replaced. The caches are cleared
     * like invalidate does, except that parent groups are not refreshed.
     */
    @Override
    public void prepareMove(DoorsRecord src, int iZOrder, DoorsRecord dst, int archieveCase, int iColumn, int iRow)
    {
        super.prepareMove(src, iZOrder, dst, archieveCase, iColumn, iRow);
        int[] points = getPointArray();
        if (points != null)
        {
            int n = points.length;
            int[] nPoints = new int[n];

            for (int i = 0; i < n; i++)
            {
                int newid = CellRangeUtils.moveCell(src, 49, points[i], dst, 49,
                        -1, iColumn, iRow);
                nPoints[i] = newid;
                EditableObject child = (EditableObject) dst.getObject(49, newid);
                child.setId(newid);
                child.attach(dst);
                child.setOwner(dst.getDocument().getOwner());
                child.setTag((Object) this);
            }
            setPointArray(nPoints);
        }
        leaves = null;
        invalidateChildren();
        setLocked3(true);
        this.children2 = null;
      setModified(true);
    }

    /**
     * A type-21 group enumerates itself. Otherwise the element vectors of all leaves are
     * concatenated into enumCache once and reused. An empty result returns the group itself and is
     * rebuilt on each call, since the cache size stays 0.
     */
    @Override
    public Enumeration elements()
    {
        if(shapeType== 21)
            return this;

        if (enumCache.size() == 0)
        {
            Vector tmp;
            EditableObject[] shapes = getChildren2();
            if (shapes == null)
                return this;
            int n = shapes.length;
            enumCache.clear();
            for (int i = 0; i < n; i++)
            {
                tmp = shapes[i].getElementVector();
                if (tmp != null)
                {
                    int k = tmp.size();
                    for (int j = 0; j < k; j++)
                        enumCache.add(tmp.get(j));
                }
            }

            if (enumCache.size() > 0)
                return enumCache.elements();
            else
                return this;
        }
        return enumCache.elements();
    }

    /**
     * After the superclass runs, each member is tagged with this group again. An arrow-shape group
     * without an anchor then compares its origin with the members' combined bounds. Offsets under
     * 0.01 on both axes end the call. Otherwise the layout is updated, which assumes the group is
     * a GroupShape2, and the group moves by the offset when alignment is 1. Example: originX 10.0
     * against a() 7.5 gives xOffset 2.5, so the update runs.
     */
    @Override
    public void removeAll()
    {
        super.removeAll();

        // setChanged(false) here also reaches every member.
        if ((getSubValue()) != null)
            setChanged(false);

        EditableObject[] shapes = getChildren();
        if (shapes != null)
        {
            for (int i = shapes.length - 1; i >= 0; i--)
                ((EditableObject) shapes[i]).setTag((Object) this);
            if(isArrowShape() && this.anchor == null)
            {
                p rect = ShapeUtils2.unionBounds(shapes);
                float xOffset = (float) (this.originX - rect.a());
                float yOffset = (float) (this.originY - rect.b());
                if(Math.abs(xOffset) < 0.01 && Math.abs(yOffset) < 0.01)
                    return;

                ((GroupShape2) this).updateLayout();
                if (this.alignment == 1)
                    this.moveBy(xOffset, yOffset, xOffset, yOffset, 0);
              setModified(true);
            }
        }
    }

    /**
     * Removes each given object with undo enabled and collects the edits in one compound edit, in
     * the order given.
     */
    public Edit removeObjects(EditableObject objects[], int mode)
    {
        CompoundEdit rt = new CompoundEdit();

        for (EditableObject object : objects)
        {
            Edit e = removeChild(object, mode, true/*allow undo*/);
            rt.addEdit(e);
        }

        rt.end();

        return rt;
    }

    /**
     * Drops every cached member array and refreshes each parent group through the tag chain.
     * invalidateChildren runs while children2 is still set, so it walks the cached members without
     * resolving them again.
     */
    public void invalidate()
    {
        leaves = null;
        invalidateChildren();
        setLocked3(true);
        children2 = null;
      setModified(true);
        // 刷新上层组合
        EditableObject pa = (EditableObject) getTag();
        if (pa != null && pa.isGroup())
            ((GroupShape) pa).invalidate();
    }

    /**
     * Clears only the enumeration caches, for this group and for nested groups at any depth. Their
     * member arrays are left as they are.
     */
    void invalidateChildren()
    {
        enumCache.clear();
        EditableObject[] children = getChildren();
        if (children != null)
            for (int i = children.length - 1; i >= 0; i--)
                if (children[i] != null && children[i].isGroup())
                    ((GroupShape) children[i]).invalidateChildren();
    }

    /**
     * Lists each member id with the object it resolves to, then the superclass's text.
     */
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        int[] idss = getPointArray();
        if (idss != null)
        {
            for (int i = 0; i < idss.length; i++)
            {
                sb.append(";" + "========" + idss[i] + "=======" + (EditableObject) documentRef.getObject(49, idss[i]));
            }
        }
        sb.append(";               ***Group:---" + super.toString());
        return sb.toString();
    }

    /**
     * Returns the selected members, or null when none are selected. A top-level arrow group
     * selects from its flattened leaves, which can include shapes of nested groups and the group
     * itself. Other groups select from their direct members. Uses the shared selection vector and
     * leaves it empty.
     */
    @Override
    public EditableObject[] getSubObjects()
    {
        EditableObject[] children;
        selection.clear();

        if(isArrowShape() && getTag()==null)
        {
            leaves=getChildren2();
            if (leaves!=null)
            {
                for (int i = 0, len = leaves.length; i < len; i++)
                {
                    if (leaves[i].isSelected())
                        selection.add(leaves[i]);
                }
            }
        }
        else
        {
            children2 = getChildren();

            if (children2 != null)
            {
                for (int i = 0, len = children2.length; i < len; i++)
                {
                    if (children2[i].isSelected())
                        selection.add(children2[i]);
                }
            }
        }
        int n = selection.size();
        if (n > 0)
        {
            children = new EditableObject[n];
            selection.toArray(children);
            selection.clear();
            return children;
        }
        else
            return null;
    }

    /**
     * Commits the group's own offset, then each member's, last first.
     */
    @Override
    public void commitOffset()
    {
        super.commitOffset();
        children2 = getChildren();
        if (children2 != null)
            for (int i = children2.length - 1; i >= 0; i--)
                children2[i].commitOffset();
    }

    public final boolean isSuspended()
    {
        return suspended;
    }

    public final boolean isDirty2()
    {
        return dirty4;
    }

    /**
     * True when the group or any member is still pending an update.
     */
    @Override
    public boolean isPendingUpdate()
    {
        if (super.isPendingUpdate())
            return true;

        EditableObject[] children = getChildren();
        if (children != null)
        {
            for (EditableObject child : children)
                if (child.isPendingUpdate())
                    return true;
        }

        return false;
    }
    

    /** The members are drawn after the group's own content when there are any. */
    protected boolean shouldDrawChildren()
    {
        EditableObject[] members = getChildren();
        return members != null && members.length > 0;
    }

    /**
     * Set (true) by the binary shape reader (RecordParser) on a GroupShape2 it creates for the
     * shapes it read, as against a container group; only set, kept as set.
     */
    private transient boolean newGroup;

    public void setNewGroup(boolean newGroup)
    {
        this.newGroup = newGroup;
    }

    /** Whether the group was made as an object container (FrameShapeBuilder, asContainer): the containerCreated flag. */
    public void setGroupContainer(boolean groupContainer)
    {
        this.containerCreated = groupContainer;
    }
}
