/*
 * Edits an organisation chart held in an ObjectContainer, where each node keeps a left and a right
 * list of child ids and an elbow connector joins parent to child, found again through its getSlot
 * and getLinkId values. The insert and layout-switching operations record snapshot and layout
 * edits into a compound undo edit, change the id lists, re-attach affected connectors with
 * attachLink, call relayout and refresh connector routes before ending the compound and notifying
 * the view. relayout runs layoutSubtree, collectSubtree, a uniform resize, layoutChildren,
 * spaceSiblings and updateCanvasBounds in that order, and layoutChildren picks a placer by the
 * node's layout mode. The two static lists are scratch buffers shared across calls.
 */
package app.shape.edit;

import com.android.a.a.af;

import emo.editor.control.EditModel;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.layout.ColorHelper;
import emo.commonkit.ChartAttributes;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.font.FontCache;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.ebeans.EBeanConstants;
import emo.graphics.ShapeSelectionEvent;
import emo.elbow.ElbowConnector;
import emo.fc.para.Layout2;
import emo.elbow.ElbowConnector;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeHelper;
import emo.drawing.shape.ShapeObject;
import emo.g.style.BulletAttrs;
import emo.graphics.undo.ObjectAttachEdit;
import emo.graphics.undo.ObjectLinkEdit;
import emo.graphics.undo.ObjectReplaceEdit;
import emo.pg.ptext.PModelUtil;
import emo.resource.shape.org.OrgStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.MessageDialog;
import app.wp.control.TextObject;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * 组织结构图编辑器，负责在相交容器中维护组织结构图对象树的整体编辑操作。
 */
public class OrgChartEditor {

    
    /**
     * 组织结构图连接线端点符号的尺寸
     */
    private static final float MAX_CONNECTOR_SCALE=2.25f;
    
    /**
     * 更新容器边界时收集到的非连接线对象
     */
    static ArrayList<EditableObject> collectedObjects = new ArrayList<EditableObject>(); 
    /**
     * 重新布局时收集到的整棵树的节点
     */
    private static ArrayList<EditableObject> subtreeObjects=new ArrayList<EditableObject>();
    
    /**
     * 根据节点的尺寸计算文本的默认字体大小，最小为 1。
     * 
     * @param width, 宽度
     * @param height, 高度
     * @return
     */
    protected static float calcScale(float width, float height) {
        // Takes the smaller of width/9 and height/3, so a 90 by 60 node gives min(10, 20) = 10,
        // while a 5 by 2 node gives about 0.56 and is raised to the floor of 1 below. resizeNode
        // compares two of these values, and initNodeText applies one as the initial font size.
        float size = Math.min(width/9, height/3);
        if (size < 1) {
            size = 1;
        }
        return size;
    }
    
    /**
     * 计算一组子节点在父节点中心线右侧的纵向排列布局。
     * 
     * @param parent, 父节点
     * @param children, 子节点数组
     * @param x
     * @param y
     * @param spaceX
     * @param spaceY
     * @return
     */
    private static float layoutChildrenRow(EditableObject parent, EditableObject[] children, 
            float x, float y, float spaceX, float spaceY) {
        
        // A null array places nothing and returns y unchanged. Otherwise the children form one
        // column starting at the given y, anchored on the centre line x that layoutChildren passes
        // in.
        if (children != null) {
            int count = children.length;
            
            float adjust = 0;
            for (int i = 0; i < count; i++) {
                // Each child's own children are placed first, relative to where the child stands
                // now, so its subtree bounds are final before the child is moved into the column.
                layoutChildren(children[i], spaceX, spaceY);
                com.android.a.a.d.p.b r = children[i].getBounds(false);
                // Moves the child so its r.a lands at x + spaceX and its top at y; with x 182.5,
                // spaceX 28 and r.a 40, dx is 170.5.
                float dx = x + spaceX - r.a;
                float dy = y - children[i].getTop();
                children[i].shiftBy(dx, dy);
                
                // After the move the child's r.a sits on x + spaceX, but its subtree can reach
                // further toward the centre line; ddx measures that overrun, for example 30 when
                // the subtree's r.a is 180.5 and the line is at 210.5, and adjust keeps the
                // largest one.
                r = children[i].getSubtreeBounds();
                float ddx = x + spaceX - r.a;
                if (ddx > 0 && ddx > adjust) {
                    adjust = ddx;
                }
                // The next child starts below this one's subtree: y grows by the subtree's r.d
                // plus the vertical gap, and the final y is returned to the caller as the next
                // free position.
                y += r.d + spaceY;
            }
            
            // A second pass moves the whole column by the largest overrun so no subtree crosses
            // the line; moving every child by the same amount keeps their left edges aligned.
            if (adjust != 0) {
                for (int i = 0; i < count; i++) {
                    children[i].shiftBy(adjust, 0);
                }
            }
        }
        
        return y;
    }

    /**
     * 计算指定节点以及它的所有子节点所占的宽度单位。
     * 
     * @param node
     * @return
     */
    public static int measureWidth(EditableObject node) {
    	
        // Returns a count of units, not a distance: 1 for the node plus the larger of the two
        // alternating left columns, plus a right-side term chosen by layout mode. A leaf gives 1;
        // a node in mode 0 with two leaf right children gives 1 + 1 = 2; in mode 2 or 3 the same
        // node gives 1 + 2 = 3. layoutSubtree uses these counts to offset the level values of
        // later children.
        int width = 1, left = 0, right = 0, lm;
        EditableObject[] children = node.getLeftChildren();
        lm = node.getLeftCount();
        // The loop bound comes from getLeftCount, so whenever that count is nonzero
        // getLeftChildren must return at least that many entries. Even positions add to left and
        // odd positions to right; three leaf left children give left 2 and right 1, adding 2.
        for (int i = 0; i < lm; i++) {
            int dw = measureWidth(children[i]);
            if ((i % 2) == 0) {
                left += dw;
            } 
            else {
                right += dw;
            }
        }
        width += ((left < right) ? right : left);
        
        children = node.getRightChildren();
        lm = node.getRightCount();
        left = right = 0;
        int mode = node.getLayoutMode();
        // Mode 0 adds only the widest right child, modes 2 and 3 add the sum of all right
        // children, and any other mode uses the same alternating-column rule as the left side.
        if (mode == 0) {
            
            for (int i = 0; i < lm; i++) {
                int dw = measureWidth(children[i]);
                if (left < dw) {
                    left = dw;
                }
            }
            width += left;
        } else if (mode == 2 || mode == 3) {
            for (int i = 0; i < lm; i++) {
                int dw = measureWidth(children[i]);
                width += dw;
            }
        } else {
            for (int i = 0; i < lm; i++) {
                int dw = measureWidth(children[i]);
                if ((i % 2) == 0) {
                    left += dw;
                } else {
                    right += dw;
                }
            }
            width += ((left < right) ? right : left);
        }
        
        return width;
    }
    
    /**
     * 返回一个子节点在父节点的子节点列表中的位置索引。如果不存在，返回 -1。
     * 
     * @param parent, 父节点
     * @param child, 子节点
     * @return
     */
    private static int indexOfChild(EditableObject parent, EditableObject child) {
        
        // Role 3 marks a left child (see removeNode), so its position is looked up in the parent's
        // left list; every other role is searched in the right list. The scan runs from the end,
        // so a duplicate entry reports its last position, and a missing child or null list gives
        // -1.
        EditableObject[] array = null;
        int role = child.getRole();
        if (role == 3) {
            array = parent.getLeftChildren();
        } else {
            array = parent.getRightChildren();
        }
        
        if (array != null) {
            for (int i = array.length-1; i >= 0; i--) {
                if (array[i] == child) {
                    return i;
                }
            }
        }
        
        return -1;
    }
    
    /**
     * 使组织结构图对象处于自动或手动版式。返回对应的撤销操作，
     * 版式未发生变化时返回 null。
     * 
     * @param view, 编辑器
     * @param canvas, 相交容器
     * @param auto, true - 自动, false - 手动
     * @return
     */
    private static Edit applyAutoLayoutEdit(EditorController view, ObjectContainer canvas, boolean auto) {
        
        // Returns null without recording anything when the container is already in the requested
        // state; callers use the null to skip building and firing an undo edit.
        if (auto == canvas.isAutoLayout()) {
            return null;
        }
        
        // The attach edit and both ShapeLayoutAction entries are built before setAutoLayout and
        // any relayout run, so they are constructed from the container and its objects as they
        // stand before the switch.
        CompoundEdit edit = new CompoundEdit();
        ObjectAttachEdit attachEdit = new ObjectAttachEdit(canvas, null);
        edit.addEdit(attachEdit);
        EditableObject[] links = canvas.getCurrentObjects();
        if (links != null) {
            ShapeLayoutAction action = new ShapeLayoutAction(view, links, 6);
            edit.addEdit(action);
        }
        ShapeLayoutAction action = new ShapeLayoutAction(view, new EditableObject[]{canvas}, 6);
        edit.addEdit(action);
        canvas.setAutoLayout(auto);
        // Only the switch to automatic layout re-attaches the connectors through resetNodeStyles,
        // adding those edits to the same compound, and then recomputes positions; switching to
        // manual keeps every node where it is.
        if (auto) {
            OrgChartEditor.resetNodeStyles(view, canvas, edit);
            OrgChartEditor.relayout(canvas);
        } 
        // The compound is ended before it is returned, so callers nest it as a finished unit
        // inside their own group edit.
        edit.end();
        return edit;
    }
    
    /**
     * 把连接线连接到父节点和子节点之间，并按子节点的位置确定连接线终点所在的边。
     * 
     * @param parent, 父节点图形对象
     * @param child, 子节点图形对象
     * @param conn, 连接线
     * @param ith, 子节点在兄弟节点中的位置
     */
    public static final Edit attachLink(EditableObject parent, 
            EditableObject child, EditableObject conn, int ith) {
        
        // A -1 position means the child was not found among its siblings; with that or a missing
        // connector nothing is changed and null is returned, which callers pass on to their
        // compound edits.
        if (ith == -1 || conn==null) {
            return null;
        }
        
        // pos comes from the child's side and the parent's layout mode: a right child (role 2)
        // gets 0 in mode 0, 1 for odd and 3 for even positions in mode 1, 3 in mode 2 and 1 in
        // mode 3; a left child (role 3) uses the odd/even rule; anything else keeps -1. The child
        // at position 2 under a mode 1 parent gets 3. addChildNode repeats this table, so the two
        // must stay equal.
        int pos = -1, role = child.getRole();
        int mode = parent.getLayoutMode();
        ElbowConnector line = (ElbowConnector) conn.getShape();
        if (role == 2) {
            if (mode == 0) {
                pos = 0;
            } else if (mode == 1) {
                if ((ith % 2) != 0) {
                    pos = 1;
                } else {
                    pos = 3;
                }
            } else if (mode == 2) {
                pos = 3;
            } else if (mode == 3) {
                pos = 1;
            }
        }
        else if (role == 3) {
            if ((ith % 2) != 0) {
                pos = 1;
            } else {
                pos = 3;
            }
        }
        
        // The snapshot is built before the connector's ends, step index and index are changed
        // below, and it is the value returned to the caller.
        Edit edit = new ObjectEditor.ObjectSnapshotEdit(new EditableObject[]{conn});
        line.setStartShapeAndUpdate(conn, parent, false);
        line.setEndShapeAndUpdate(conn, child, false);
        // relinkPoints runs last so the route is rebuilt from the new start shape, end shape, step
        // index and index together.
        line.setStepIndex(2);
        line.setIndex(pos);
        line.relinkPoints(conn);
        // The parent id and link id are what findObject matches on, so without these two lines the
        // connector could not be found again for this parent and child.
        conn.setParentId(parent.getId());
        conn.setLinkId(child.getId());
        return edit;
    }
    
    /**
     * 从一个相交容器中查找连接两个节点的连接线，如果不存在返回 null 值。
     * 
     * @param canvas, 相交容器
     * @param parentId, 父节点 ID
     * @param childId, 子节点 ID
     */
    public static EditableObject findObject(ObjectContainer canvas, int parentId, int childId) {
        
        // Linear scan of the elements: nodes (non-auto-shapes) and role 0 objects are skipped, and
        // the first matching connector is returned. A null element list or no match gives null.
        EditableObject list[] = canvas.getElements();
        if (list != null) {
            for (int i = 0, n = list.length; i < n; i++) {
                if (ShapeHelper.isAutoShape(list[i].getShapeType()) == false || 
                        list[i].getRole() == 0) {
                    continue;
                }
                // A connector matches when getSlot equals the parent ID and getLinkId equals the
                // child ID (the ids attachLink sets with setParentId and setLinkId).
                if (list[i].getSlot() == parentId && list[i].getLinkId() == childId) {
                    return list[i];
                }
            }
        }
        
        return null;
    }
    
    /**
     * 删除一个节点，返回删除后应当选择的节点。
     * 
     * @param canvas, 相交容器
     * @param object, 要删除的节点
     * @param editable, 用于各项操作的撤销编辑对象
     * @return
     */
    public static EditableObject removeNode(ObjectContainer canvas,
            EditableObject object, CompoundEdit editable) {

    	// The node's role decides how its children are handed on: a left child goes through
    	// detachNode, a right child through moveNodeBefore, each after an ObjectLinkEdit of the
    	// parent and node is recorded. Roles outside 1 to 3 change nothing in the switch.
    	EditableObject selected = null;        
        EditableObject parent = object.getParent();
        int id = object.getRole();
        switch (id) {
        case 3: // 左侧的子节点
            if (parent != null) {
                editable.addEdit(new ObjectLinkEdit(parent, object));
                selected = OrgChartEditor.detachNode(canvas, parent, object, editable);
            }
            break;
            
        case 2: // 右侧的子节点
            if (parent != null) {
                editable.addEdit(new ObjectLinkEdit(parent, object));
                selected = OrgChartEditor.moveNodeBefore(canvas, parent, object, editable);
            }
            break;
            
        // A root is removed only when it has neither left nor right ids; otherwise it stays and is
        // returned as the selection. A root has no parent, so the block below is skipped for it.
        case 1: // 根节点
            if (object.getLeftIds() == null &&
                    object.getRightIds() == null) {
                editable.addEdit(canvas.removeObject(object, 0));
            } else {
                selected = object;
            }
            break;
        }

        // 删除连接线
        if (parent != null) {
        	// Only a node with a parent has a connector to remove; it is looked up by the parent's
        	// id and the node's id before the node leaves the container.
        	EditableObject link = OrgChartEditor.findObject(canvas, parent.getId(), object.getId());
            if (link != null) {
                ElbowConnector line = (ElbowConnector) link.getShape();
                // Both connector ends are detached and its step index and index set to -1 before
                // it is removed, so it no longer points at either node.
                line.setStepIndex(-1);
                line.setIndex(-1);
                line.setStartShape(link, null);
                line.setEndShape(link, null);
                editable.addEdit(canvas.removeObject(link, 0));
            }
            
            // The node is removed and its parent id and child id lists are cleared afterwards, so
            // the removed object keeps no links into the old tree.
            editable.addEdit(canvas.removeObject(object, 0));
            object.setParentId(-1);
            object.setLeftIds(null);
            object.setRightIds(null);
        }
        
        return selected;
    }
    
    /**
     * 脱离父节点 <code>parent</code> 的左侧孩子节点 <code>object</code>。返回用户操作后活动的节点。
     * 
     * @param canvas, 相交容器
     * @param parent, 父节点
     * @param object, 脱离的子节点
     * @param editable, 用于撤销/重做的编辑状态
     * @return
     */
    private static EditableObject detachNode(ObjectContainer canvas,
            EditableObject parent, EditableObject object, CompoundEdit editable) {
        
        // Finds the node's position gi in the parent's left ids and picks what becomes selected:
        // the next left sibling if there is one, else the previous sibling, else the parent. With
        // left ids [7, 8, 9], removing 8 selects the node for 9, removing 9 selects 8, and
        // removing an only child selects the parent.
        EditableObject[] gArray = null;
        EditableObject selected = null;
        int[] gids = parent.getLeftIds();
        int gi = -1, i, ln;
        if (gids != null) {
            
            int objectId = object.getId();
            ln = gids.length;
            for (i = 0; i < ln; i++) {
                if (gids[i] == objectId) {
                    gi = i;
                    break;
                }
            }
            
            // ln is decremented here, so it becomes the last valid index and the test asks whether
            // a later sibling exists.
            if (gi < --ln) {
                gArray = parent.getLeftChildren();
                selected = gArray[gi+1];
            } else {
                int prev = gi - 1;
                if (prev >= 0) {
                    gArray = parent.getLeftChildren();
                    selected = gArray[prev];
                } else {
                    selected = parent;
                }
            }
        } else {
            // A parent without left ids leaves the tree unchanged and null is returned.
            return null;
        }
        
        // 断开左侧节点，刷新存储
        OrgChartEditor.updateChildIds(canvas, parent, object, gi,
                object.getLeftIds(), object.getLeftChildren(), editable);
        
        // 断开右侧节点，刷新存储
        OrgChartEditor.updateParentIds(canvas, parent, object,
                object.getRightIds(), object.getRightChildren(), editable);
        
        // 重新连接父节点右侧子节点的连接线
        gArray = parent.getRightChildren();
        // Appending the node's right ids to the parent's right list can change positions there, so
        // each right child's connector is re-attached with its current index; the edits are added
        // only when a compound is supplied.
        if (gArray != null) {
            ln = gArray.length;
            int parentId = parent.getId();
            EditableObject link = null;
            for (i = 0; i < ln; i++) {
                link = OrgChartEditor.findObject(canvas, parentId, gArray[i].getId());
                Edit linkEdit = OrgChartEditor.attachLink(parent, gArray[i], link, i);
                if(editable!=null){
                	editable.addEdit(linkEdit);
                }
            }
        }
        return selected;
    }
    
    /**
     * 在节点区域内绘制提示文字，文字颜色取自节点文本起始位置的颜色。
     * 
     * @param graphics, 绘图对象
     * @param x
     * @param y
     * @param width
     * @param height
     * @param node, 组织结构图节点
     */
    public static void drawHintText(com.android.a.a.p graphics, float x, float y, float width, float height,
            EditableObject node) {
        // The size is the width shared among the hint's characters plus one, limited by the height
        // and then converted by MeasureUtil.toPoints. For a width of 200 and a nine-character hint
        // the size is 20; with a height of 15 the height wins. Below 2 nothing is drawn, and above
        // 18 the size is clamped to 18.
        float size = width / (OrgStrings.NODE_HINT.length() + 1);
        float fontSize = MeasureUtil.toPoints(size > height ? height : size);
        if (fontSize < 2.0F) {
            return;
        }
        float clamped = fontSize > 18.0F ? 18.0F : fontSize;
        com.android.a.a.k font = FontCache.getFontByName(EBeanConstants.DEFAULT_FONT_NAME, 0, clamped);
        com.android.a.a.m metrics = FontCache.getFontMetrics(font);
        float textWidth = metrics.stringWidth(OrgStrings.NODE_HINT);
        // The graphics font, colour and the rendering hint under af.b are saved and restored after
        // drawString, so the caller's graphics state is left as it was.
        com.android.a.a.k oldFont = graphics.getFont();
        graphics.setFont(font);
        // The node content must be a TextEditor; the colour is resolved from the leaf and
        // paragraph at the start offset of its range.
        TextEditor editor = (TextEditor) node.getContent();
        Document2 document = editor.getEWord().getDocument();
        com.android.a.a.g defaultColor = com.android.a.a.g.k;
        long startOffset = editor.getRange().getStartOffset(document);
        com.android.a.a.g textColor = ColorHelper.resolveFontColor(document.getLeaf(startOffset),
                document.getParagraph(startOffset), document, false);
        com.android.a.a.g oldColor = graphics.getColor();
        graphics.setColor(textColor);
        // The cast requires the graphics object to also be a com.android.a.a.q, which is where the
        // rendering hint is read and set.
        com.android.a.a.q graphics2 = (com.android.a.a.q) graphics;
        Object oldHint = graphics2.getRenderingHint(af.b);
        graphics2.setRenderingHint(af.b, af.d);
        // Centres the text horizontally; with x 0, width 200 and text width 120 it starts at 40.
        // The result is truncated to int.
        int textX = (int) (x + (width - textWidth) / 2.0F);
        // The kind stored through ChartAttributes chooses the vertical placement; initNodeText
        // stores kind 1, which takes the centred branch. With y 0, height 60, metric height 10 and
        // descent 2, the centred baseline is 30 + 5 - 2 = 33; the upper branch uses min(15, 33) =
        // 15 and the lower branch max(50, 33) = 50, so neither passes the centre.
        int align = ChartAttributes.getKind(node.getAttributes(), node.getTypeCodeF(), node.getCheckedState());
        int textY;
        if (align == 0 || align == 3) {
            // 靠上
            textY = (int) Math.min(y + metrics.getHeight() * 1.5,
                    y + height / 2.0F + metrics.getHeight() / 2 - metrics.getDescent());
        } else if (align == 5 || align == 2) {
            // 靠下
            textY = (int) Math.max(y + height - metrics.getHeight(),
                    y + height / 2.0F + metrics.getHeight() / 2 - metrics.getDescent());
        } else {
            // 居中
            textY = (int) (y + height / 2.0F + metrics.getHeight() / 2 - metrics.getDescent());
        }
        graphics.drawString(OrgStrings.NODE_HINT, textX, textY);
        graphics2.setRenderingHint(af.b, oldHint);
        graphics.setFont(oldFont);
        graphics.setColor(oldColor);
    }
    
    /**
     * 在自动版式下重新计算组织结构图全部节点的位置和大小。
     * 
     * @param canvas, 相交容器
     */
    public static void relayout(ObjectContainer canvas) {
        // Nothing happens in manual layout, not even the refresh at the end; with no root node
        // only the refresh and anchor reset run.
        if (canvas.isAutoLayout()) {
            EditableObject root = canvas.getRootObject();
            if (root != null) {
                // Level values are assigned first, starting at 0 for the root, before the nodes
                // are collected and placed.
                OrgChartEditor.layoutSubtree(root, 0);
                // Fills the shared subtreeObjects list in preorder; the list is cleared at the end
                // of this block, and spaceSiblings relies on that order to find the previous node
                // at a given depth.
                OrgChartEditor.collectSubtree(root, subtreeObjects);
                float width = root.getWidth();
                float height = root.getHeight();
                // 所有节点统一为根节点的大小
                for (int i = subtreeObjects.size() - 1; i >= 0; i--) {
                    // Every node takes the root's size, so the placers can space children with one
                    // node width; a 165 by 110 root makes all nodes 165 by 110.
                    subtreeObjects.get(i).resize(width, height);
                }
                // The horizontal gap is 17% of the node width and the vertical gap half its
                // height: 28.05 and 55 for a 165 by 110 root.
                float spaceX = width * 0.17F;
                OrgChartEditor.layoutChildren(root, spaceX, height * 0.5F);
                OrgChartEditor.spaceSiblings(root, subtreeObjects, spaceX);
                // The container is fitted to the root's whole subtree; the bounds are cloned so
                // updateCanvasBounds gets a rectangle separate from the one getSubtreeBounds
                // returned.
                OrgChartEditor.updateCanvasBounds(canvas,
                        (com.android.a.a.d.p.b) root.getSubtreeBounds().clone(), canvas.getBounds(false));
                subtreeObjects.clear();
            }
            // After each automatic relayout the container is refreshed and the anchor state reset.
            AnchorTool.refreshCanvas(canvas, true);
            AnchorTool.setAnchorState(false, null, null, false);
        }
    }
    
    /**
     * 边界变化时按新的边界调整容器中的节点，并刷新连接线。
     * 
     * @param canvas, 相交容器
     * @param bounds, 新的边界
     * @param oldBounds, 原来的边界
     */
    private static final void updateCanvasBounds(ObjectContainer canvas, com.android.a.a.d.p.b bounds,
            com.android.a.a.d.p.b oldBounds) {
        // Uses the shared collectedObjects list, cleared first so entries from an earlier call do
        // not remain. Each element that is not role 0 and not an auto shape, that is each node, is
        // collected.
        collectedObjects.clear();
        EditableObject[] array = canvas.getElements();
        if (array != null) {
            int len = array.length;
            int i = 0;
            for (int j = 0; j < len; j++) {
                if (array[j].getRole() != 0 && !ShapeHelper.isAutoShape(array[j].getShapeType())) {
                    collectedObjects.add(array[j]);
                }
            }
            // The nodes are placed into the new frame through Layout2 only when one of the four
            // values differs; equal bounds leave them untouched.
            if (oldBounds.a != bounds.a || oldBounds.b != bounds.b || oldBounds.c != bounds.c
                    || oldBounds.d != bounds.d) {
                EditableObject[] nodes = collectedObjects.toArray(new EditableObject[0]);
                // choice: the frame placer Layout2 (setBounds then transform mode 2, scaling), as the first commit's HitTester:1196/1224 places objects from their union into a target frame
                Layout2.getInstance().setBounds(bounds.a, bounds.b, bounds.c, bounds.d, nodes);
                Layout2.getInstance().transform(null, bounds, oldBounds, nodes, 2, true);
            }
            // The connector offset is a quarter of the root's height, 27.5 for a root 110 high,
            // and each connector gets it and is relinked whether or not the bounds changed. i
            // still holds 0 from its declaration, so this loop covers all elements.
            float offset = canvas.getRootObject().getHeight() * 0.5F / 2.0F;
            for (; i < len; i++) {
                if (array[i].getRole() != 0 && ShapeHelper.isAutoShape(array[i].getShapeType())) {
                    ElbowConnector line = (ElbowConnector) array[i].getShape();
                    line.setOffset(offset);
                    line.relinkPoints(array[i]);
                }
            }
        }
    }
    
    /**
     * 删除父节点 <code>parent</code> 左侧位置 <code>ith</code> 的节点，
     * 并把孩子节点 <code>children</code> 附加到左侧。
     * 
     * @param ith, 被删除节点的位置
     * @param gids, 附加的孩子节点 ID
     * @param children, 附加的孩子节点
     * @param edit, 用于撤销/重做的编辑状态
     */
    private static void updateChildIds(ObjectContainer canvas,
            EditableObject parent, EditableObject object, int ith,
            int[] gids,EditableObject[] children,CompoundEdit edit) {
        
        // Nothing to remove (ith -1) and nothing to add (gids null) leaves the parent's left list
        // unchanged. gids and children must have matching lengths, because gids is read at each
        // index of children.
        if (ith == -1 && gids == null) {
            return;
        }
        
        int[] tids = parent.getLeftIds();
        int parentId = parent.getId();
        // With no existing left list the position ith is ignored and the new list is just the
        // added ids; if children is also null the list stays null.
        if (tids == null) {
            if (children != null) {
                int i, len = children.length;
                tids = new int[len];
                for (i = 0; i < len; i++) {
                    tids[i] = gids[i];
                    children[i].setParentId(parentId);
                }
            }
        } else {
            // The new length is the old one, minus one when an entry is removed, plus the added
            // count: [4, 5, 6] with ith 1 and gids [8, 9] gives length 4 and the list [4, 6, 8,
            // 9].
            int len = tids.length, i, j;
            if (ith != -1) {
                len--;
            }
            
            int nn = 0;
            if (children != null) {
                nn = children.length;
                len += nn;
            }
            
            if (len != 0) {
                int[] temp = new int[len];
                for (j = 0, i = 0; i < tids.length; i++) {
                    if (i != ith) {
                        temp[j++] = tids[i];
                    }
                }
                for (i = 0; i < nn; i++) {
                    temp[j++] = gids[i];
                    children[i].setParentId(parentId);
                }
                tids = temp;
            } else {
                // A length of 0, such as the only child removed with nothing added, stores null
                // instead of an empty array.
                tids = null;
            }
        }
        
        // After the list is stored, every left child of the parent, not only the added ones, has
        // its connector re-attached, because removing an entry shifts the later positions.
        parent.setLeftIds(tids);
        EditableObject[] array = parent.getLeftChildren();
        reparentChildren(canvas, object, parent, array, edit);
    }

    /**
     * 把孩子节点 <code>children</code> 附加到父节点 <code>parent</code> 的右侧，
     * <code>supmu</code> 是被附加孩子节点原有的父节点。
     * 
     * @param gids, 附加的孩子节点 ID
     * @param children, 附加的孩子节点
     * @param edit, 用于撤销/重做的编辑状态
     */
    private static void updateParentIds(ObjectContainer canvas,
            EditableObject parent, EditableObject supmu,
            int[] gids,EditableObject[] children,CompoundEdit edit) {
        
        // A null gids adds nothing. Otherwise the ids are appended after the existing right ids:
        // [2, 3] plus [7] gives [2, 3, 7], and a parent with no right list gets a copy of gids.
        if (gids != null) {
            int dl = gids.length, og = 0, i;
            int[] tids = parent.getRightIds();
            if (tids != null) {
                og = tids.length;
            }
            
            // 建立新 ID 列表
            int[] temp = new int[dl + og];
            if (og != 0) {
                System.arraycopy(tids, 0, temp, 0, og);
            }
            System.arraycopy(gids, 0, temp, og, dl);
            parent.setRightIds(temp);
            
            // 调整 ID
            int pid = parent.getId();
            // The moved children take the parent's id so getParent and the connector lookup under
            // the new parent agree.
            for (i = dl-1; i >= 0; i--) {
                children[i].setParentId(pid);
            } 
            
            // Re-attaches every right child of the parent, looking for connectors under supmu
            // first, the parent they were connected to until now.
            reparentChildren(canvas, supmu, parent,parent.getRightChildren(), edit);
        }
    }

    /**
     * 把孩子节点 <code>children</code> 的连接线从 <code>oldParent</code>
     * 重新连接到父节点 <code>parent</code> 上。
     * 
     * @param oldParent, 原来的父节点
     * @param parent, 现在的父节点
     * @param children, 孩子节点
     * @param edit, 用于撤销/重做的编辑状态
     */
    private static void reparentChildren(ObjectContainer canvas, EditableObject oldParent, 
            EditableObject parent, EditableObject children[], CompoundEdit edit) {
        
        // oldParent must be non-null when children is non-null, since its id is read before the
        // loop. edit is used without a null check, so callers pass a non-null compound whenever a
        // connector can be found.
        if (children != null) {
            int dl = children.length, pid, spid, i; 
            spid = oldParent.getId();
            pid  = parent.getId();
            EditableObject link = null;
            for (i = 0; i < dl; i++) {
            	// A connector that still carries the old parent id is found first; if none does,
            	// one already under the new parent is used, so this serves both for moved children
            	// and for siblings whose position merely changed.
            	link = findObject(canvas, spid, children[i].getId());
            	if (link == null) { // 按现在的父节点查找
            	    link = OrgChartEditor.findObject(canvas, pid, children[i].getId());
            	}
            	if (link != null) {
            	    // A snapshot is recorded before attachLink, and attachLink's own returned
            	    // snapshot is not kept; the loop index i becomes the child's position for the
            	    // side rule in attachLink.
            	    edit.addEdit(new ObjectEditor.ObjectSnapshotEdit(new EditableObject[]{link}));
            	    OrgChartEditor.attachLink(parent, children[i], link, i);
            	}
            }
        }
    }

    
    /**
     * 创建系统默认的自动版式组织结构图，几何位置由布局算法获得。
     * 
     * @param view, 编辑器
     */
    public static void createDefaultChart(final EditorController view) {
        
        // Builds one root and three right children, created with 1 and 2 as the last constructor
        // argument. Nothing is recorded for undo, since addChildNode gets a null edit.
        DoorsRecord sheet = view.getActiveCellSheet();
        int[] libs = view.getActiveMasterLibs();
        final ObjectContainer canvas = new ObjectContainer(sheet, libs, view);
        canvas.setEditing(true);
        AttributeTable attrs = canvas.getAttributes();
        int idx = canvas.getTypeCodeB();
        int ttc = canvas.getLevelValue();
        canvas.setLevelValue(canvas.getListenerSet().setFillFlag(attrs, idx, ttc, false)); // choice: fill flag on the fill painter (listener set), line flag on the line painter (handler set), as ShapeObject:1442-1443
        canvas.setLineFillIndex(canvas.getHandlerSet().setFillFlag(attrs, idx, ttc, false));
        
        EditableObject hand = new ShapeObject(sheet, 1, 2, libs, view, 1);
        EditableObject left = new ShapeObject(sheet, 1, 2, libs, view, 2);
        EditableObject center = new ShapeObject(sheet, 1, 2, libs, view, 2);
        EditableObject right = new ShapeObject(sheet, 1, 2, libs, view, 2);
        
        canvas.addChild(hand, false);
        canvas.addChild(left, false);
        canvas.addChild(center, false);
        canvas.addChild(right, false);
        EditModel editModel = view.getModel();
        // Object ids are set on the model before attachChild, which allocates an id itself only
        // when getId is still -1.
        editModel.setObjectID(hand);
        editModel.setObjectID(left);
        editModel.setObjectID(center);
        editModel.setObjectID(right);
        
        view.setNodeDefaultColor(hand);
        view.setNodeDefaultColor(left);
        view.setNodeDefaultColor(center);
        view.setNodeDefaultColor(right);
        
        // The root's right id list is built before the connectors are created, because
        // addChildNode reads the parent's layout mode and the child's role and id; the positions
        // 0, 1 and 2 match the order of these calls.
        attachChild(hand, -1, left);
        attachChild(hand, -1, center);
        attachChild(hand, -1, right);
        
        OrgChartEditor.addChildNode(view, canvas, hand, left, 0, null);
        OrgChartEditor.addChildNode(view, canvas, hand, center, 1, null);
        OrgChartEditor.addChildNode(view, canvas, hand, right, 2, null);
        
        // 设置组织结构图对象的大小
        float width = 552, height=276;
        // The container starts 552 by 276 at the origin before it is added to the view.
        canvas.setBounds(0, 0, width, height);
        view.addOrganization(canvas);
        
        // Node size comes from the container's size after addOrganization: 552/3.34 is about 165.3
        // and 276/2.5 is 110.4, truncated to 165 by 110.
        width = (int)(canvas.getWidth()/3.34f);//节点width
        height= (int)(canvas.getHeight()/2.5f);//节点height
        
        // Nodes are resized before initNodeText, which derives each node's default font size from
        // its current width and height.
        left.resize(width, height);
        center.resize(width, height);
        right.resize(width, height);
        hand.resize(width, height);
        
        OrgChartEditor.initNodeText(view, hand);
        OrgChartEditor.initNodeText(view, left);
        OrgChartEditor.initNodeText(view, center);
        OrgChartEditor.initNodeText(view, right);
        
        // relayout positions the nodes only if the new container reports automatic layout.
        relayout(canvas);
        view.getModel().fireStateChangeEvent(
                ShapeSelectionEvent.obtainForObject(view.getView(), canvas));
    }
    
    /**
     * 改变当前选择节点的子节点版式，必要时先切换到自动版式。
     * 
     * @param view, 编辑状态
     * @param mode, 子节点版式
     */
    public static void insertNode(EditorController view, int mode)
    {
        // Does nothing without an organisation chart. The first entry of getChildren is the node
        // whose children are rearranged.
        ObjectContainer canvas = (ObjectContainer)view.getCurrentCanvas();
        if (canvas == null || !canvas.isOrgChart()) {
            return;
        }
        
        EditableObject[] selection = canvas.getChildren();
        Edit autoEdit = null;
        EditableObject cur = null;
        if (selection != null) {
            cur = selection[0];
        } 
        boolean auto = canvas.isAutoLayout();
        // In manual layout a dialog is shown first, and any nonzero result ends the call with
        // nothing changed.
        if(!auto && MessageDialog.showOnUiThread("c51295") != 0) {
            return;
        }
        
        // A node with right children gets the new arrangement; otherwise the other message is
        // shown and only the switch to automatic layout, if any, is recorded.
        if (cur != null && cur.getRightIds() != null) {
        	//判断是否切换到自动版式
            Edit modeEdit = null;
            // A manual chart is switched to automatic layout first, and that edit becomes part of
            // the same group.
            if (!auto) {
                modeEdit = OrgChartEditor.applyAutoLayoutEdit(view, canvas, true);
            }
            
            if (cur != null) {
                // 包装编辑事件
                ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(view, selection, selection);
                if (modeEdit != null) {
                    edit.addEdit(modeEdit);
                }
                // Layout and attach edits are added before setDirection and the connector changes
                // below, so they are built from the old arrangement.
                edit.addEdit(new ShapeLayoutAction(view, canvas.getCurrentObjects(), 6));
                edit.addEdit(new ShapeLayoutAction(view, new ShapeObject[]{canvas}, 6));
                edit.addEdit(new ObjectAttachEdit(null, cur));
                
                // The new mode is stored before the connectors are re-attached, since attachLink
                // chooses each connector's side from the parent's layout mode and the child's
                // position.
                cur.setDirection(mode);
                int leftCount = cur.getLeftCount();
                int pid = cur.getId();
                EditableObject child = null;
                
                if (leftCount != 0) {
                    EditableObject array[] = cur.getLeftChildren();
                    for (int i = 0; i < leftCount; i++) {
                        // Each left connector is looked up by parent and child id and re-attached
                        // at its position; a missing one makes attachLink return null without
                        // changes.
                        child = OrgChartEditor.findObject(canvas, pid, array[i].getId());
                        edit.addEdit(new ObjectEditor.ObjectSnapshotEdit(new EditableObject[]{child}));
                        OrgChartEditor.attachLink(cur, array[i], child, i);
                    }
                }
                
                int rightCount = cur.getRightCount();
                if (rightCount != 0) {
                    EditableObject array[] = cur.getRightChildren();
                    for (int i = 0; i < rightCount; i++) {
                        // Right connectors are re-attached only when found, each with a snapshot
                        // recorded first.
                        child = OrgChartEditor.findObject(canvas, pid, array[i].getId());
                        if (child != null) {
                            edit.addEdit(new ObjectEditor.ObjectSnapshotEdit(new EditableObject[]{child}));
                            OrgChartEditor.attachLink(cur, array[i], child, i);
                        }
                    }
                }
                
                // Positions are recomputed before the connector routes are refreshed, so the
                // routes follow the moved nodes; only then is the group ended and handed on with
                // its label.
                OrgChartEditor.relayout(canvas);
                OrgChartEditor.removeLinks(canvas,edit);
                edit.end();
                view.getView().resetEditorBounds();
                view.fireUndoableEditUpdate(edit, "\u66f4\u6539\u7248\u5f0f");
                view.getModel().fireStateChangeEvent(
                        ShapeSelectionEvent.obtain(view.getView(),selection));
                view.synchronizeState(selection);
            }
            return;
        }
        
        // Reached when there is no selected node or it has no right children.
        MessageDialog.showOnUiThread("c11296");
        if (!auto) {
            autoEdit = OrgChartEditor.applyAutoLayoutEdit(view, canvas, true);
        }
        
        // When the chart was already automatic nothing changed, so no group edit is built or
        // fired.
        if (autoEdit != null) {
            if (selection == null) { 
                selection = view.getSelectedObjects();
            }
            ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(view, selection, selection, canvas);
            edit.addEdit(autoEdit);
         
            OrgChartEditor.removeLinks(canvas, edit);
            edit.end();
            view.getView().resetEditorBounds();
            view.fireUndoableEditUpdate(edit, "\u66f4\u6539\u7248\u5f0f");
            view.getModel().fireStateChangeEvent(
                    ShapeSelectionEvent.obtain(view.getView(), selection));
            // With no selected node the view's selected objects are synchronised instead of the
            // empty selection.
            view.synchronizeState((cur==null)?view.getSelectedObjects():selection);
        }
    }
    
    /**
     * 重新连接组织结构图的全部连接线，并记录各节点的原始外观。
     */
    public static void resetNodeStyles(EditorController view,
            ObjectContainer canvas, CompoundEdit edit) {
        
        // Goes over all elements except role 0 objects. Connectors are re-attached to their parent
        // and linked node at the node's current position, and nodes get a BoundsUndo entry. With a
        // null edit the connectors are still re-attached but nothing is recorded.
        EditableObject[] array = canvas.getElements();
        if (array != null) {
            int len = array.length;
            for (int i = 0; i < len; i++) {
                if (array[i].getRole() == 0) {
                    continue;
                }
                
                Edit objEdit = null;
                if (ShapeHelper.isAutoShape(array[i].getShapeType())) {
                    EditableObject parent = array[i].getParent();
                    EditableObject childObj = array[i].getLinkedObject();
                    // A connector whose linked node is not in its parent's list is skipped, which
                    // also keeps attachLink's null result for -1 out of the compound.
                    if (OrgChartEditor.indexOfChild(parent, childObj) == -1) {
                        continue;
                    }
                    objEdit = OrgChartEditor.attachLink(parent, childObj, array[i],
                            OrgChartEditor.indexOfChild(parent, childObj));
                    if (edit == null) {
                        continue;
                    }
                } 
                else {
                    if (edit == null) {
                        continue;
                    }
                    objEdit = new CanvasLayout.BoundsUndo(array[i]);
                }
                edit.addEdit(objEdit);
            }
        }
    }
    
    /**
     * 创建子节点到父节点的连接线并添加到组织结构图中，子节点与父节点的关系需要事先处理好。
     *
     * @param view, 编辑器
     * @param canvas, 相交容器
     * @param parent, 父节点
     * @param child, 子节点
     * @param childIdx, 子节点索引
     * @param edit, 当前操作产生的编辑事件
     */
    public static final void addChildNode(EditorController view, ObjectContainer canvas, 
            EditableObject parent, EditableObject child, int childIdx, CompoundEdit edit) {
        
        // The connector gets the child's role. The parent's id list must already contain the
        // child, because the index passed in decides the connector's side.
        int role = child.getRole();
        ObjectEditor.ObjectSnapshotEdit snapshot = null;
        EditableObject link = new ShapeObject(view.getActiveCellSheet(),
                1, 33,
                view.getActiveMasterLibs(), view, role);
        
        // When a compound is given, a snapshot of the new connector is recorded before any of its
        // settings change.
        if (edit != null) {
            snapshot = new ObjectEditor.ObjectSnapshotEdit(new EditableObject[]{link});
            edit.addEdit(snapshot);
        }

        ElbowConnector line = (ElbowConnector) link.getShape();
        line.setStartPointIndex(0); // choice: the offsets reset are the connection sites the line is glued to
        line.setEndPointIndex(0);
        
        // MAX_CONNECTOR_SCALE, 2.25, is written through BulletAttrs.setBulletSize and the returned
        // index stored on the connector.
        link.setGroupIndex3(BulletAttrs.setBulletSize(link.getAttributes(), link.getTypeCodeC(),
                link.getDepthValue(), MAX_CONNECTOR_SCALE));
        
        // Start and end shapes, ids and step index are set as in attachLink, so findObject can
        // later find this connector by parent id and child id.
        line.setStartShapeAndUpdate(link, parent, false);
        link.setParentId(parent.getId());
        line.setStepIndex(2);
        line.setEndShapeAndUpdate(link, child, false);
        link.setLinkId(child.getId());
        
        // Same side table as attachLink: a right child at position 1 under a mode 1 parent gets
        // index 1, one at position 0 gets 3.
        if (role == 2) {
            int mode = parent.getLayoutMode();
            if (mode == 0) {
                line.setIndex(0);
            } else if (mode == 1) {
                if ((childIdx % 2) != 0) {
                    line.setIndex(1);
                } else {
                    line.setIndex(3);
                }
            } else if (mode == 2) {
                line.setIndex(3);
            } else if (mode == 3) {
                line.setIndex(1);
            }
        } else if (role == 3) {
            if ((childIdx % 2) != 0) {
                line.setIndex(1);
            } else {
                line.setIndex(3);
            }
        }
        // The route is built once both ends and the index are set.
        line.relinkPoints(link);
        
        // The connector receives an id from the sheet only if it has none yet, before it is added
        // to the container.
        if (link.getId() == -1) {
            link.setId(link.getSheet().allocateId(49, link));
        }
        // The add is flagged for undo only when a compound exists, and its returned edit is then
        // added to it.
        Edit e = canvas.addChild(link, (edit == null) ? false : true);
        if (edit != null) {
            edit.addEdit(e);
        }
        view.getModel().setObjectID(link);
    }
    
    /**
     * 为组织结构图节点创建文本对象，并按节点大小设置默认字体和居中对齐。
     * 
     * @param view, 编辑器
     * @param object, 组织结构图节点
     */
    protected static void initNodeText(EditorController view, EditableObject object){
        
        // The text editor is created by class name with the node's sheet and the view's component,
        // and bound to the node before its document is read.
        TextEditor editor = (TextEditor)ReflectionHelper.createInstanceWithArgs("app.wp.control.TextObject",
                new Object[] {object.getSheet(), view.getView().getComponent()});
        object.bindEditor(editor);
        
        editor.getRange();
        Document2 document = editor.getEWord().getDocument();
        // The default font size is calcScale of the scaled-down node size; if those values were 90
        // and 30 the size would be min(10, 10) = 10.
        float width = FontSizeUtil.scaleDown(object.getWidth());
        float height = FontSizeUtil.scaleDown(object.getHeight());
        SimpleAttributeSet set = new SimpleAttributeSet();
        document.getAttributeStyleManager().setFontSize(set, calcScale(width, height));

        // The font size is applied to the first character; the same attribute set, after
        // removeAttr on 0xfffffed0, then gets alignment type 1 and is applied to the first
        // paragraph.
        long offset = editor.getStartOffset();
        document.setLeafAttributes(offset, 1L, set);
        set.removeAttr(0xfffffed0);
        document.getAttributeStyleManager().setParaAlignType(set, 1);
        document.setParagraphAttributes(offset, 1L, set);
        
        // Enables the chart attribute and stores kind 1, a value that drawHintText's branches
        // treat as centred.
        int ar = ChartAttributes.setEnabled(object.getAttributes(), 
                object.getTypeCodeF(), object.getCheckedState(), true);
        object.setAttrIndex(ar);
        ar = ChartAttributes.setKind(object.getAttributes(), 
                object.getTypeCodeF(), object.getCheckedState(), 1);
        object.setAttrIndex(ar);
        // App type 2 styles the editor through PModelUtil, which needs it to be a TextObject; any
        // other type lays the text out directly.
        if(view.getView().getAppType() == 2){    
            PModelUtil.setPGShapeStyle((TextObject)editor);
        }
        else{
            editor.dolayout();
        }
    }
    
    /**
     * 切换组织结构图的自动/手动版式状态。
     * 
     * @param view, 编辑状态
     * @param auto, true - 自动版式，false - 手动版式
     */
    public static void autoLayoutOrg(EditorController view, boolean auto)
    {
        // Does nothing without an organisation chart or when the layout state does not change.
        ObjectContainer canvas = (ObjectContainer)view.getCurrentCanvas();
        if (canvas == null || !canvas.isOrgChart()) {
            return;
        }
        
        Edit autoEdit = OrgChartEditor.applyAutoLayoutEdit(view, canvas, auto);
        if (autoEdit != null) {
            // The view's selected objects serve as both selections of the group, and connector
            // routes are refreshed before the group is ended.
            EditableObject[] codeObjects = view.getSelectedObjects();
            ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(view, codeObjects, codeObjects, canvas);
            edit.addEdit(autoEdit);
            OrgChartEditor.removeLinks(canvas, edit);
            edit.end();
            view.getView().resetEditorBounds();
            view.fireUndoableEditUpdate(edit, "\u81ea\u52a8\u7248\u5f0f\u7ec4\u7ec7\u7ed3\u6784\u56fe");
            view.getModel().fireStateChangeEvent(
                    ShapeSelectionEvent.obtain(view.getView(), codeObjects));
            view.synchronizeState(codeObjects);
        }
    }
    
    /**
     * 计算并设置某个组织结构图节点的所有子节点的位置。
     * 
     * @param node
     */
    private static void layoutChildren(EditableObject node, float spaceX, float spaceY) {
        
        if (node != null) {
            // mx is the node's horizontal centre and my the first free y below it: a node at left
            // 100, top 0, 165 by 110 with a gap of 55 gives 182.5 and 165.
            float mx = node.getLeft() + node.getWidth() / 2;
            float my = node.getTop() + node.getHeight() + spaceY;
            
            // Left children are placed first on alternating sides; the y they return is where the
            // right children start, so right children sit below all left children.
            my = OrgChartEditor.layoutChildrenStacked(node, node.getLeftChildren(), mx, my, spaceX, spaceY);
            // The layout mode picks the right-side placer: 0 a centred row, 1 alternating sides, 2
            // a column left of the centre line, 3 a column right of it. Any other mode leaves
            // right children where they are.
            int mode = node.getLayoutMode();
            if (mode == 0) {
                OrgChartEditor.layoutChildrenCentered(node, node.getRightChildren(), mx, my, spaceX, spaceY);
            } else if (mode == 1) {
                OrgChartEditor.layoutChildrenStacked(node, node.getRightChildren(), mx, my, spaceX, spaceY);
            } else if (mode == 2) {
                OrgChartEditor.layoutChildrenLeft(node, node.getRightChildren(), mx, my, spaceX, spaceY);
            } else if (mode == 3) {
                OrgChartEditor.layoutChildrenRow(node, node.getRightChildren(), mx, my, spaceX, spaceY);
            }
        }
    }
    
    /**
     * 按节点大小的变化缩放节点文本的字号，这通常发生在改变组织结构图节点图形的大小之后。
     * 
     * @param object, 组织结构图节点图形
     * @param oldWidth, 原来的宽度
     * @param oldHeight, 原来的高度
     * @param width, 现在的宽度
     * @param height, 现在的高度
     */
    public static void resizeNode(EditableObject object, float oldWidth, 
            float oldHeight, float width, float height) {
        
        // Sizes are compared through calcScale, and a change under 0.5 leaves the text alone.
        // Going from 90 by 60 to 120 by 60 changes 10 to about 13.33, so the font sizes in the
        // node's text range are scaled up with a delta of about 3.33.
        float s0 = calcScale(oldWidth, oldHeight);
        float s1 = calcScale(width, height);
        float delta = Math.abs(s1 - s0);
        if (delta < 0.5) {
            return;
        }
        
        boolean larger = (s1 > s0);
        TextEditor editor = (TextEditor)object.getContent();
        // A node without content is left as it is.
        if (editor != null) {
            Document2 document = editor.getEWord().getDocument();
            long soff = editor.getStartOffset();
            ContentTypeUtil.scaleFontSizes(document, soff, editor.getEndOffset(), larger, delta);
            editor.dolayout();
        }
    }
    
    /**
     * 设置某个组织结构图节点和它的所有子节点各自的层级值。参数 <code>index</code>
     * 是当前节点的层级值。
     * 
     * @param object, 组织结构图节点图形
     * @param index, 层级值
     */
    public static void layoutSubtree(EditableObject object, int index) {
        
        if (object != null) {
            // Sets this node's level and counts children from index + 1. Left children are taken
            // in pairs sharing an offset: dw is updated only after an odd position, to the larger
            // of the two column sums.
            object.setLevel(index);
            ++index;
            int dw = 0;
            EditableObject[] children = object.getLeftChildren();
            int len = object.getLeftCount();
            int left = 0, right = 0;
            for (int i = 0; i < len; i++) {
                EditableObject child = children[i];
                // For three leaf left children at index 1, positions 0 and 1 get level 1 and
                // position 2 gets level 2; afterwards index grows by max(2, 1) = 2 to 3.
                OrgChartEditor.layoutSubtree(child, index + dw);
                int dd = OrgChartEditor.measureWidth(child);
                if ((i % 2) == 0) {
                    left += dd;
                } else {
                    right += dd;
                    dw = ((left > right) ? left : right);
                }
            }
            // Right children start past the whole left part.
            index += ((left > right) ? left : right);
            children = object.getRightChildren();
            len = object.getRightCount();
            int over = 0, mode = object.getLayoutMode();
            // Mode 1 pairs right children as the left side does; modes 2 and 3 give each child a
            // level past all earlier ones, 1 and 2 for two leaves; any other mode puts all right
            // children on one level.
            if (mode == 1) {
                left = right = 0;
                for (int i = 0; i < len; i++) {
                    EditableObject child = children[i];
                    OrgChartEditor.layoutSubtree(child, index + over);
                    int d = OrgChartEditor.measureWidth(child);
                    if ((i % 2) == 0) {
                        left += d;
                    } else {
                        right += d;
                        over = ((left > right) ? left : right);
                    }
                }
            } else if (mode == 2 || mode == 3) {
                for (int i = 0; i < len; i++) {
                    EditableObject child = children[i];
                    OrgChartEditor.layoutSubtree(child, index + over);
                    over += OrgChartEditor.measureWidth(child);
                }
            } else {
                for (int i = 0; i < len; i++) {
                    EditableObject child = children[i];
                    OrgChartEditor.layoutSubtree(child, index);
                }
            }
        }
    }
    
    /**
     * 把子节点添加到父节点右侧子节点列表的指定位置，<code>ith</code> 为 -1 时添加到末尾。
     * 
     * @param parent, 父节点
     * @param ith, 插入位置
     * @param child, 子节点
     */
    public static void attachChild(EditableObject parent, int ith, EditableObject child) {
        
        // 子节点尚无 ID 时先分配
        int id = child.getId();
        // A child without an id gets one from the parent's sheet before it is listed.
        if (id == -1) {
            id = parent.getSheet().allocateId(49, child);
            child.setId(id);
        }
        int[] tids = parent.getRightIds();
        // With no right list yet the position is ignored and the list becomes just this id.
        if (tids == null) {
            tids = new int[] { id };
            parent.setRightIds(tids);
        } else {
            int sl = tids.length, i, pid;
            pid = child.getId();
            // A child already listed makes the call return here, leaving the list and the child's
            // parent id unchanged.
            for (i = 0; i < sl; i++) {
                if (tids[i] == pid) {
                    return;
                }
            }
            int[] temp = null;
            // ith -1 appends; otherwise it must lie between 0 and the list length or
            // System.arraycopy throws. Inserting id 9 at 1 into [4, 5, 6] gives [4, 9, 5, 6].
            i = (ith == -1) ? sl : ith;
            temp = new int[sl + 1];
            System.arraycopy(tids, 0, temp, 0, i);
            temp[i] = id;
            System.arraycopy(tids, i, temp, i + 1, sl - i);
            parent.setRightIds(temp);
        }
        
        // The parent id is set last so getParent on the child matches the list just written.
        child.setParentId(parent.getId());
    }
    
    /**
     * 水平移动一组子节点，并使父节点对齐到子节点，再逐级向上调整。如果参数
     * <code>adjust</code> 为 true，被移动的节点 <code>object</code> 本身也一起移动。
     * 
     * @param parent
     * @param object, 被移动的子节点
     * @param spaceX, 移动的距离
     * @param spaceY, 节点间距
     * @param adjust, 是否同时移动 <code>object</code>
     */
    private static void shiftSubtree(EditableObject parent, EditableObject object,
            float spaceX, float spaceY, boolean adjust) {
        
        // Moves siblings of object by spaceX, moves the parent by delta so it sits against its
        // children, moves the parent's other-side children by the same delta, then repeats one
        // level up with the parent as the moved node. The recursion ends at a node without a
        // parent; the fourth argument is the gap used for re-centring and passes up unchanged.
        if (parent != null) {
            float delta = 0;
            EditableObject[] children;
            int i, len, tc = -1, mode = -1;
            // For a left child the moved set depends on its column: an even position shifts every
            // left child, an odd one only the odd positions. With adjust false the object itself
            // is skipped.
            if (object.getRole() == 3) {
                children = parent.getLeftChildren();
                len = children.length;
                for (i = 0; i < len; i++) {
                    if (object == children[i]) {
                        tc = i;
                        break;
                    }
                }
                
                mode = tc % 2;
                if (adjust) {
                    if (mode == 0) {
                        for (i = 0; i < len; i++) {
                            children[i].shiftBy(spaceX, 0);
                        }
                    } else {
                        for (i = 1; i < len; i += 2) {
                            children[i].shiftBy(spaceX, 0);
                        }
                    }
                } else {
                    if (mode == 0) {
                        for (i = 0; i < len; i++) {
                            if (object != children[i]) {
                                children[i].shiftBy(spaceX, 0);
                            }
                        }
                    } else {
                        for (i = 1; i < len; i += 2) {
                            if (object != children[i]) {
                                children[i].shiftBy(spaceX, 0);
                            }
                        }
                    }
                }
                
                // The parent is placed against the first left child's subtree: delta = r.a + r.c +
                // spaceY minus the parent's centre, such as 100 + 200 + 28 - 250 = 78, and its
                // right children move with it.
                com.android.a.a.d.p.b r = children[0].getSubtreeBounds();
                delta = r.a + r.c + spaceY - (parent.getLeft() + parent.getWidth() / 2);
                
                parent.moveBy(delta, 0, delta, 0, 0);
                children = parent.getRightChildren();
                if (children != null) {
                    for (i = children.length - 1; i >= 0; i--) {
                        children[i].shiftBy(delta, 0);
                    }
                }
            } 
            else {
                // For a right child the parent's mode picks the moved set. With adjust true, mode
                // 0 moves the object and each child after it, mode 1 uses the column rule above
                // and other modes move all. With adjust false, mode 0 moves nothing, mode 1 uses
                // the column rule without the object and other modes move all but the object.
                mode = parent.getLayoutMode();
                children = parent.getRightChildren();
                len = children.length;
                if (adjust) {
                    if (mode == 0) {
                        for (i = 0; i < len; i++) {
                            if (object == children[i]) {
                                tc = i;
                                break;
                            }
                        }
                        for (i = tc; i < len; i++) {
                            children[i].shiftBy(spaceX, 0);
                        }
                    } else if (mode == 1) {
                        for (i = 0; i < len; i++) {
                            if (object == children[i]) {
                                tc = i;
                                break;
                            }
                        }
                        if ((tc % 2) == 0) {
                            for (i = 0; i < len; i++) {
                                children[i].shiftBy(spaceX, 0);
                            }
                        } else {
                            for (i = 1; i < len; i += 2) {
                                children[i].shiftBy(spaceX, 0);
                            }
                        }
                    } else {
                        for (i = 0; i < len; i++) {
                            children[i].shiftBy(spaceX, 0);
                        }
                    }
                } else if (mode == 1) {
                    for (i = 0; i < len; i++) {
                        if (object == children[i]) {
                            tc = i;
                            break;
                        }
                    }
                    if ((tc % 2) == 0) {
                        for (i = 0; i < len; i++) {
                            if (object != children[i]) {
                                children[i].shiftBy(spaceX, 0);
                            }
                        }
                    } else {
                        for (i = 1; i < len; i += 2) {
                            if (object != children[i]) {
                                children[i].shiftBy(spaceX, 0);
                            }
                        }
                    }
                } else if (mode != 0) {
                    for (i = 0; i < len; i++) {
                        if (children[i] != object) {
                            children[i].shiftBy(spaceX, 0);
                        }
                    }
                }
                
                com.android.a.a.d.p.b r = null;
                // Mode 0 centres the parent over the row: with r1.a 0, r2.a + r2.c 400 and a
                // parent centre of 150, delta is 200 - 150 = 50.
                if (mode == 0) {
                    com.android.a.a.d.p.b r1, r2;
                    r1 = children[0].getBounds(false);
                    r2 = children[len - 1].getBounds(false);
                    delta = ((r2.a + r2.c - r1.a) / 2) + r1.a
                            - (parent.getLeft() + parent.getWidth() / 2);
                } else if (mode == 1) {
                    r = children[0].getSubtreeBounds();
                    delta = r.a + r.c + spaceY - (parent.getLeft() + parent.getWidth() / 2);
                } else if (mode == 2) {
                    r = children[0].getSubtreeBounds();
                    for (i = 1; i < len; i++) {
                        com.android.a.a.d.p.b temp = children[i].getSubtreeBounds();
                        if (temp.c > r.c) {
                            r = temp;
                        }
                    }
                    delta = r.a + r.c + spaceY - (parent.getLeft() + parent.getWidth() / 2);
                } else if (mode == 3) {
                    r = children[0].getSubtreeBounds();
                    for (i = 1; i < len; i++) {
                        com.android.a.a.d.p.b temp = children[i].getSubtreeBounds();
                        if (temp.c > r.c) {
                            r = temp;
                        }
                    }
                    delta = r.a - spaceY - (parent.getLeft() + parent.getWidth() / 2);
                } else {
                    delta = 0;
                }
                // The parent moves by delta and its left children follow, keeping them with it.
                parent.moveBy(delta, 0, delta, 0, 0);
                
                children = parent.getLeftChildren();
                if (children != null) {
                    for (i = children.length - 1; i >= 0; i--) {
                        children[i].shiftBy(delta, 0);
                    }
                }
            }
            
            // One level up the parent counts as the moved node with adjust false, so its siblings
            // are moved by delta under the rules above while the already moved parent is skipped.
            shiftSubtree(parent.getParent(), parent, delta, spaceY, false);
        }
    }
    
    /**
     * 按先序把节点 <code>object</code> 及其所有子孙节点放入参数 <code>col</code> 中。
     * 
     * @param object, 子树的根节点
     * @param col, 节点集合
     */
    private static void collectSubtree(EditableObject object, ArrayList<EditableObject> col) {
        
        // Preorder: the node, then each left subtree, then each right subtree, bounded by
        // getLeftCount and getRightCount. A null node adds nothing. relayout and spaceSiblings
        // depend on this order.
        if (object == null) {
            return;
        }
        
        col.add(object);
        EditableObject[] children = object.getLeftChildren();
        if (children != null) {
            int len = object.getLeftCount();
            for (int i = 0; i < len; i++) {
                OrgChartEditor.collectSubtree(children[i], col);
            }
        }
        
        children = object.getRightChildren();
        if (children != null) {
            int len = object.getRightCount();
            for (int i = 0; i < len; i++) {
                OrgChartEditor.collectSubtree(children[i], col);
            }
        }
    }
    
    /**
     * 调整同一深度上相邻节点之间的水平间距，避免子树互相重叠。
     * 
     * @param parent, 父节点
     * @param col, 按先序收集的节点集合
     * @param spaceX
     */
    private static void spaceSiblings(EditableObject parent, ArrayList<EditableObject> col, float spaceX) {
        
        // Only the subtrees of the given node's right children are examined. For each, j is its
        // preorder index and tc the next index holding a node at the same depth, so [j, tc) covers
        // that right child and the nodes collected after it up to there.
        EditableObject[] children = parent.getRightChildren();
        if (children != null) {
            int j, pdepth, tc, len = children.length,
                    fl = col.size();
            for (int i = 0; i < len; i++) {
                j = col.indexOf(children[i]);
                pdepth = children[i].getDepth();
                tc = j + 1;
                while (tc < fl) {
                    if (col.get(tc).getDepth() == pdepth) {
                        break;
                    }
                    tc++;
                }
                
                // Each node is compared with the nearest earlier node at the same depth in
                // preorder; a node with no such node before it is not moved.
                for (; j < tc; j++) {
                    EditableObject child = col.get(j);
                    float dx = 0.f;
                    int depth = child.getDepth();
                    int jw = j - 1, pos = -1;
                    for (; jw >= 0; jw--) {
                        if (col.get(jw).getDepth() == depth) {
                            break;
                        }
                    }

                    if (jw >= 0) {
                        EditableObject prev = col.get(jw);
                        // The target left edge is that earlier node's right side plus spaceX, plus
                        // another spaceX when measureDepth reports a deeper node (1), or, when it
                        // finds no deciding ancestor (-1), when the node is a right child of a
                        // mode 3 parent.
                        pos = OrgChartEditor.measureDepth(prev);
                        boolean aUnion = false;
                        if (child.getRole() == 2 && child.getParent().getLayoutMode() == 3) {
                            aUnion = true;
                        }
                        if (pos != -1) {
                            dx = prev.getLeft() + prev.getWidth() + spaceX;
                            if (pos == 1) {
                                dx += spaceX;
                            }
                        } else {
                            dx = prev.getLeft() + prev.getWidth() + spaceX;
                            if (aUnion) {
                                dx += spaceX;
                            }
                        }
                        // In that mode 3 case the distance is measured to the subtree's r.a,
                        // otherwise to the node's own left. An earlier node at left 0, width 165
                        // with spaceX 28 gives 193; a node at 180 is 13 short and is shifted with
                        // its siblings through shiftSubtree, while distances under 1 are left.
                        dx = dx - (aUnion ? child.getSubtreeBounds().a : child.getLeft());
                        if (dx >= 1.) {
                            OrgChartEditor.shiftSubtree(child.getParent(), child, dx, spaceX, true);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 刷新容器中所有节点所连接的连接线的走向。
     * 
     * @param canvas
     */
    private static void removeLinks(ObjectContainer canvas, CompoundEdit edit) {
        
        // For each element that is neither role 0 nor an auto shape, walks its child enumeration
        // and rebuilds the route of each role 0 object found there, recording a snapshot first
        // when a compound is given. Callers run it after relayout so routes follow the final
        // positions.
        EditableObject[] array = canvas.getElements();
        if (array != null) {
            
            EditableObject object;
            for (int i = 0; i < array.length; i++) {
                object = array[i];
                if (object.getRole() == 0) {
                    continue;
                }
                
                if (ShapeHelper.isAutoShape(object.getShapeType()) == false) {
                    Enumeration<?> e = object.getChildEnumeration();
                    while (e.hasMoreElements()) {
                        EditableObject link = (EditableObject) e.nextElement();
                        if (link.getRole() == 0) {
                            if (edit != null) {
                                edit.addEdit(new ObjectEditor.ObjectSnapshotEdit(new EditableObject[]{link}));
                            }
                            ElbowConnector linker = (ElbowConnector)link.getShape();
                            linker.relinkPoints(link);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 按指定的方式选择组织结构图中的节点：
     * 1、选择同级节点
     * 2、选择整个分支
     * 3、选择所有左侧节点
     * 4、选择所有连接线
     * 
     * @param view, 编辑状态
     * @param phisNode, 选择方式
     */
    public static void insertSiblingNode(final EditorController view,int phisNode){

        // Stops any running text edit before the selection changes. The objects from getChildren
        // are the starting set, and phisNode chooses what is activated or deactivated.
        view.getView().stopEdit();
    
        ObjectContainer canvas = (ObjectContainer)view.getCurrentCanvas();

        final EditableObject[] objects = canvas.getChildren();
        final EditableObject[] ovals = canvas.getElements();
        ViewController viewObj = view.getView();
        
        int i = -1, role = -1;
        EditableObject parent = null;
        switch (phisNode) {
        // Case 1 activates, for each selected node with a parent, every unpinned sibling on its
        // side, then the unpinned children on the same side of each node beside its parent under
        // the grandparent.
        case 1:
            if (objects != null) {
                for (i = objects.length - 1; i >= 0; i--) {
                    parent = objects[i].getParent();
                    if (parent == null) {
                        continue;
                    }
                    EditableObject[] brothers = null;
                    role = objects[i].getRole();
                    if (role == 3) {
                        brothers = parent.getLeftChildren();
                    } else {
                        brothers = parent.getRightChildren();
                    }
                    for (int j = brothers.length - 1; j >= 0; j--) {
                        if (brothers[j].isPinned()) {
                            continue;
                        }
                        brothers[j].activate(viewObj, true);
                    }
                    
                    // The parent's own role chooses which list of the grandparent holds the
                    // parent's siblings, while the original node's role chooses which children of
                    // those siblings are taken.
                    role = parent.getRole();
                    parent = parent.getParent();
                    if (parent == null) {
                        continue;
                    }
                    
                    if (role == 3) {
                        brothers = parent.getLeftChildren();
                    } else {
                        brothers = parent.getRightChildren();
                    }
                    
                    for (int j = brothers.length - 1; j >= 0; j--) {
                        EditableObject[] uncle = null;
                        int roleValue = objects[i].getRole();
                        if (roleValue == 3) {
                            uncle = brothers[j].getLeftChildren();
                        } else {
                            uncle = brothers[j].getRightChildren();
                        }
                        if (uncle == null) {
                            continue;
                        }
                        for (int k = uncle.length - 1; k >= 0; k--) {
                            if (uncle[k].isPinned()) {
                                continue;
                            }
                            uncle[k].activate(viewObj, true);
                        }
                    }
                }
            }
            break;

        // Case 2 activates each selected node's whole subtree.
        case 2:
            if (objects != null) {
                for (i = objects.length - 1; i >= 0; i--) {
                    applyViewToTree(viewObj, objects[i]);
                }
            }
            break;

        // Case 3 keeps only left-side nodes: selected objects that are not role 3 nodes are passed
        // false, and every role 3 node in the container is passed true.
        case 3:
            if (objects != null) {
                for (i = objects.length - 1; i >= 0; i--) {
                    role = objects[i].getRole();
                    if (role != 3 ||
                            ShapeHelper.isAutoShape(objects[i].getShapeType())) {
                        objects[i].activate(viewObj, false);
                    }
                }
            }

            if (ovals != null) {
                for (i = ovals.length - 1; i >= 0; i--) {
                    role = ovals[i].getRole();
                    if (role == 3 &&
                            !ShapeHelper.isAutoShape(ovals[i].getShapeType())) {
                        ovals[i].activate(viewObj, true);
                    }
                }
            }

            break;

        // Case 4 keeps only connectors: selected nodes and role 0 objects are passed false, and
        // every connector with a nonzero role in the container is passed true.
        case 4:
            
            if (objects != null) {
                
                for (i = objects.length - 1; i >= 0; i--) {
                    role = objects[i].getRole();
                    if (!ShapeHelper.isAutoShape(objects[i].getShapeType()) || role == 0) {
                        objects[i].activate(viewObj, false);
                    }
                }
            }

            if (ovals != null) {
                for (i = ovals.length - 1; i >= 0; i--) {
                    role = ovals[i].getRole();
                    if (ShapeHelper.isAutoShape(ovals[i].getShapeType()) && role != 0) {
                        ovals[i].activate(viewObj, true);
                    }
                }
            }

            break;

        default:
            break;
        }

        // Afterwards the anchor state is reset and the resulting selection is broadcast and
        // synchronised, also for an unknown phisNode that changed nothing.
        AnchorTool.setAnchorState(false, null, null, false);
        EditableObject[] selected = view.getSelectedObjects();
        view.getModel().fireStateChangeEvent(
                ShapeSelectionEvent.obtain(view.getView(), selected));
        view.synchronizeState(selected);
    }

    /**
     * 把子节点添加到父节点左侧子节点列表的指定位置，<code>ith</code> 为 -1 时添加到末尾。
     * 
     * @param parent, 父节点
     * @param ith, 插入位置
     * @param child, 子节点
     */
    public static void attachSibling(EditableObject parent, int ith, EditableObject child) {
        
        // 子节点尚无 ID 时先分配
        int id = child.getId();
        // Same as attachChild but for the left list and without a duplicate check, so calling it
        // twice with one child lists it twice.
        if (id == -1) {
            id = parent.getSheet().allocateId(49, child);
            child.setId(id);
        }
        int[] tids = parent.getLeftIds();
        int len = 0, i;
        if (tids != null) {
            len = tids.length;
        }
        
        // ith -1 appends. Inserting id 9 at 0 into [4, 5] gives [9, 4, 5]; with no list yet the
        // only valid positions are -1 and 0.
        i = (ith == -1) ? len : ith;
        int[] temp = new int[len + 1];
        if (len > 0) {
            System.arraycopy(tids, 0, temp, 0, i);
        }
        temp[i] = id;
        if (len > 0) {
            System.arraycopy(tids, i, temp, i + 1, len - i);
        }
        parent.setLeftIds(temp);
        child.setParentId(parent.getId());
    }

    /**
     * 计算一组子节点以父节点为中心的水平排列布局。
     * 
     * @param parent, 父节点
     * @param children, 子节点数组
     * @param x
     * @param y
     * @param spaceX
     * @param spaceY
     * @return
     */
    private static float layoutChildrenCentered(EditableObject parent, EditableObject[] children,
            float x, float y, float spaceX, float spaceY) {
        
        // Places the children in one row centred on x, one node width apart plus spaceX, using the
        // parent's width for every slot, which matches the single node size relayout sets.
        if (children != null) {
            float cx, cy, ox, w0, n, bottom = 0;
            com.android.a.a.d.p.b rect;
            int len = children.length, half = len / 2;
            w0 = parent.getWidth();
            // ox centres the row: an odd count puts the middle child on x, an even count the
            // middle gap. With x 182.5, width 165, spaceX 28 and three children the lefts are -93,
            // 100 and 293; with two they are 3.5 and 196.5, leaving the gap 168.5 to 196.5 around
            // x.
            ox = ((len % 2) == 0) ? (0.f) : (w0 / 2);
            ox -= ((len % 2) == 0) ? (spaceX / 2) : (0.f);
            for (int offset = 0; offset < len; offset++) {
                // Each child's own subtree is laid out before the child is moved to its slot with
                // its top at y.
                OrgChartEditor.layoutChildren(children[offset], spaceX, spaceY);
                float left;
                if (offset < half) {
                    n = half - offset;
                    left = x - n * w0 - ox - n * spaceX;
                } else {
                    n = offset - half;
                    left = n * w0 + x - ox + n * spaceX;
                }
                cx = left - children[offset].getLeft();
                cy = y - children[offset].getTop();
                children[offset].shiftBy(cx, cy);
                rect = children[offset].getSubtreeBounds();
                // The lowest subtree bottom (rect.b + rect.d) is tracked, and that bottom plus the
                // gap is returned; a null array returns y unchanged.
                if (rect.b + rect.d > bottom) {
                    bottom = rect.b + rect.d;
                }
            }
            y = bottom + spaceY;
        }
        
        return y;
    }
    
    /**
     * 断开一个组织结构图节点所连接的、没有文本编辑器的连接线。
     * 
     * @param object, 组织结构图节点
     * @return
     */
    private static Edit removeChildLinks(EditableObject object) {
        
        // Only children with no bound editor and role 0 are detached: the start shape is cleared
        // when a renderer exists and the end shape when an editor renderer exists, each after a
        // snapshot. Returns null when the enumeration is null or nothing qualified, otherwise the
        // ended compound.
        CompoundEdit edit = null;
        Enumeration<?> e = object.getChildEnumeration();
        if (e != null) {
            while (e.hasMoreElements()) {
                EditableObject child = (EditableObject) e.nextElement();
                if (child.getBoundEditor() != null || child.getRole() != 0) {
                    continue;
                }
                if (edit == null) {
                    edit = new CompoundEdit();
                }
                
                edit.addEdit(new ObjectEditor.ObjectSnapshotEdit(new EditableObject[]{child}));
                ElbowConnector line = (ElbowConnector) child.getShape();
                if (line.getRenderer() != null) {
                    line.setStartShape(child, null);
                }
                if (line.getEditorRenderer() != null) {
                    line.setEndShape(child, null);
                }
            }
            if (edit != null) {
                edit.end();
            }
            return edit;
        }
        
        return null;
    }

    /**
     * 在当前选中节点之后插入一个同级节点。
     * 
     * @param view
     */
    public static void insertChildNode(final EditorController view) {
        
        // Adds a new node right after the first selected node, on the same side and under the same
        // parent, so the selected node must have a parent. The new node takes the selected node's
        // role and size.
        ObjectContainer canvas = (ObjectContainer)view.getCurrentCanvas();
        EditableObject[] array = canvas.getChildren();
        
        EditableObject object = array[0];
        EditableObject parent = object.getParent();
        DoorsRecord sheet = view.getActiveCellSheet();
        int libs[] = view.getActiveMasterLibs();
        int role = object.getRole();
        
        ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(view, array, array);
        edit.addEdit(new ShapeLayoutAction(view, canvas.getCurrentObjects(), 6));
        
        EditableObject funcChild = new ShapeObject(sheet, 1, 
                2, libs, view, role);
        
        
        float w = object.getWidth(), h = object.getHeight();
        // In manual layout the new node goes half a node height below the selected one, kept
        // inside the container: top 50, height 100 gives y 200, and with a container bottom of 280
        // it is pulled back to 180. In automatic layout only its size is set and relayout places
        // it.
        if (!canvas.isAutoLayout()) {
            float x = object.getLeft();
            float y = object.getTop() + h + 0.5f * h;
            float max = canvas.getTop() + canvas.getHeight();
            if (y + h > max) {
                y = max - h;
            }
            funcChild.setFrame(x, y, w, h);
        } else {
            funcChild.resize(w, h);
        }
        edit.addEdit(new ObjectReplaceEdit(parent, funcChild));
        
        // The insertion point is one past the selected node's position, and the id goes into the
        // list that matches its role.
        int index = OrgChartEditor.indexOfChild(parent, object) + 1;
        if (role == 3) {
            OrgChartEditor.attachSibling(parent, index, funcChild);
        } else {
            OrgChartEditor.attachChild(parent, index, funcChild);
        }
        
        view.getModel().setObjectID(funcChild);
        Edit e = canvas.addChild(funcChild, true);
        edit.addEdit(e);
        
        // Under a parent of role 2 or 3, a new node beside a non-left node gets direction 3.
        if ((parent.getRole() == 2) ||
                (parent.getRole() == 3)) {
            if (object.getRole() != 3) {
                funcChild.setDirection(3);
            }
        }
        view.setNodeDefaultColor(funcChild);
        // The connector is created at the new position; connectors of the siblings after it are
        // then re-attached because their positions grew by one.
        OrgChartEditor.addChildNode(view, canvas, parent, funcChild, index, edit);

        EditableObject[] array2 = null;
        if (role == 3) {
            array2 = parent.getLeftChildren();
        } else {
            array2 = parent.getRightChildren();
        }
        int size = array2.length;
        int pid = parent.getId();
        EditableObject c = null;
        for (int i = index + 1; i < size; i++) {
            c = findObject(canvas, pid, array2[i].getId());
            e = OrgChartEditor.attachLink(parent, array2[i], c, i);
            edit.addEdit(e);
        }
        // Text is set up, positions recomputed and routes refreshed before the group is ended and
        // fired.
        OrgChartEditor.initNodeText(view, funcChild);
        OrgChartEditor.relayout(canvas);
        OrgChartEditor.removeLinks(canvas, edit);
        edit.end();
        view.fireUndoableEditUpdate(edit, "\u63d2\u5165\u56fe\u793a\u7ed3\u70b9");
        if (view.getView().isEditing()) {
            view.getView().stopEdit();
        }
        view.getModel().fireStateChangeEvent(
                ShapeSelectionEvent.obtainForObject(view.getView(), canvas));
        view.synchronizeState(array);
    }
    
    /**
     * 选中节点 <code>object</code> 及其下所有子孙节点。
     * 
     * @param viewObj, 编辑器
     * @param object, 子树的根节点
     */
    public static void applyViewToTree(ViewController viewObj, EditableObject object) {
        
        // Activates the node, then each left subtree and each right subtree in order, bounded by
        // the child counts.
        object.activate(viewObj, true);
        EditableObject[] children = null;
        int i, len = object.getLeftCount();
        if (len != 0) {
            children = object.getLeftChildren();
            for (i = 0; i < len; i++) {
                OrgChartEditor.applyViewToTree(viewObj, children[i]);
            }
        }
        
        len = object.getRightCount();
        if (len != 0) {
            children = object.getRightChildren();
            for (i = 0; i < len; i++) {
                OrgChartEditor.applyViewToTree(viewObj, children[i]);
            }
        }
    }
    
    /**
     * 判断节点 <code>object</code> 的子孙节点中是否有深度超过 <code>depth</code> 的节点。
     * 
     * @param depth, 深度值
     * @param object, 节点
     * @return
     */
    private static boolean hasDeeperNode(int depth, EditableObject object) {
        
        // Searches left children and then right children depth-first and returns true at the first
        // descendant whose depth exceeds the given value; a node without children returns false.
        EditableObject[] array = object.getLeftChildren();
        if (array != null) {
            EditableObject child;
            int len = array.length;
            for (int i = 0; i < len; i++) {
                child = array[i];
                if (child.getDepth() > depth) {
                    return true;
                }
                
                if (OrgChartEditor.hasDeeperNode(depth, child)) {
                    return true;
                }
            }
        }
        
        array = object.getRightChildren();
        if (array != null) { 
            EditableObject child;
            int len = array.length;
            for (int i = 0; i < len; i++) {
                child = array[i];
                if (child.getDepth() > depth) {
                    return true;
                }
                
                if (OrgChartEditor.hasDeeperNode(depth, child)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * 计算一组子节点在父节点中心线左侧的纵向排列布局。
     * 
     * @param parent, 父节点
     * @param children, 子节点数组
     * @param x
     * @param y
     * @param spaceX
     * @param spaceY
     * @return
     */
    private static float layoutChildrenLeft(EditableObject parent, EditableObject[] children,
            float x, float y, float spaceX, float spaceY)
    {
        // Mirror of layoutChildrenRow: children form a column whose r.a + r.c ends at x - spaceX,
        // one below another.
        if (children != null) {
            int len = children.length;
            float adjust = 0;
            for (int i = 0; i < len; i++) {
                OrgChartEditor.layoutChildren(children[i], spaceX, spaceY);
                com.android.a.a.d.p.b r = children[i].getBounds(false);
                // With x 182.5, spaceX 28 and r.a + r.c of 300, dx is -145.5.
                float dx =  x - (r.a + r.c + spaceX);
                float dy = y - children[i].getTop();
                children[i].shiftBy(dx, dy);
                r = children[i].getSubtreeBounds();
                // A subtree reaching past the line gives a negative ddx, and adjust keeps the most
                // negative one; the second pass moves every child left by it.
                float ddx = x - (r.a + r.c + spaceX);
                if (ddx < 0 && adjust > ddx) {
                    adjust = ddx;
                }
                y += r.d + spaceY;
            }
            
            if (adjust != 0) {
                for (int i = 0; i < len; i++) {
                    children[i].shiftBy(adjust, 0);
                } 
            }
        }
        
        return y;
    }
    
    /**
     * 计算一组子节点在父节点中心线两侧交替排列的纵向布局。
     * 
     * @param parent, 父节点
     * @param children, 子节点数组
     * @param x
     * @param y
     * @param spaceX
     * @param spaceY
     * @return
     */
    private static float layoutChildrenStacked(EditableObject parent, EditableObject[] children,
            float x, float y, float spaceX, float spaceY)
    {
        // Places children on alternating sides of x: even positions end at x - spaceX, odd
        // positions start at x + spaceX. A left child and the right child after it share a row.
        if (children != null) {
            int len = children.length;
            float leftAdjust = 0, rightAdjust = 0, rowHeight = 0;
            for (int i = 0; i < len; i++) {
                OrgChartEditor.layoutChildren(children[i], spaceX, spaceY);
                com.android.a.a.d.p.b r = children[i].getBounds(false);
                int side = i % 2;
                float dx = side == 0 ? x - (r.a + r.c + spaceX) : x + spaceX - r.a;
                float dy = y - children[i].getTop();
                children[i].shiftBy(dx, dy);
                r = children[i].getSubtreeBounds();
                if (side == 0) {
                    float ddx = x - (r.a + r.c + spaceX);
                    if (ddx < 0 && leftAdjust > ddx) {
                        leftAdjust = ddx;
                    }
                    // An even child records its height as the row height; only a last child on the
                    // left moves y down by itself.
                    rowHeight = r.d;
                    if (i == len - 1) {
                        y += rowHeight + spaceY;
                    }
                } else {
                    float ddx = x + spaceX - r.a;
                    if (ddx > 0 && ddx > rightAdjust) {
                        rightAdjust = ddx;
                    }
                    // An odd child ends the row, moving y by the taller of the pair plus spaceY.
                    // With heights of 110 and spaceY 55 from y 165, children 0 and 1 sit at 165,
                    // child 2 at 330, and 495 is returned.
                    y = y + (r.d > rowHeight ? r.d : rowHeight) + spaceY;
                }
            }
            
            // Left and right overruns are corrected separately, each moving only its own side.
            if (leftAdjust != 0 || rightAdjust != 0) {
                for (int i = 0; i < len; i++) {
                    if (i % 2 == 0) {
                        if (leftAdjust != 0) {
                            children[i].shiftBy(leftAdjust, 0);
                        }
                    } else if (rightAdjust != 0) {
                        children[i].shiftBy(rightAdjust, 0);
                    }
                }
            }
        }
        
        return y;
    }
    
    /**
     * 沿父节点向上查找，判断对节点 <code>object</code> 布局有影响的祖先节点之下是否存在
     * 比它更深的节点。返回 1 表示存在，0 表示不存在，-1 表示没有找到这样的祖先节点。
     * 
     * @param object, 要计算深度的组织结构图节点
     * @return
     */
    private static int measureDepth(EditableObject object) {
        
        // Walks up from the node. Where the node on the path is at an even left position, a right
        // child of a mode 2 parent, or at an even right position under a mode 1 parent, the answer
        // is decided there: 1 if that ancestor has a descendant deeper than the starting node,
        // else 0. Otherwise the walk continues, and running out of parents gives -1.
        int i, measure, mode;
        EditableObject parent, sibling;
        EditableObject[] siblings;
        
        parent = object.getParent();
        // The starting node's depth stays fixed while the walk moves up.
        measure = object.getDepth();
        for (sibling = object; parent != null; sibling = parent, parent = parent.getParent()) {
            if (sibling.getRole() == 3) {
                if (parent != null) {
                    siblings = parent.getLeftChildren();
                    for (i = siblings.length - 1; i >= 0; i--) {
                        if (siblings[i] == sibling) {
                            if ((i % 2) == 0) {
                                return OrgChartEditor.hasDeeperNode(measure, parent) ? ( 1) : ( 0);
                            }
                        }
                    }
                }
            } 
            else {
                mode = parent.getLayoutMode();
                if (mode == 2) {
                    return OrgChartEditor.hasDeeperNode(measure, parent) ? ( 1) : ( 0);
                }
                
                if (mode == 1) {
                    siblings = parent.getRightChildren();
                    for (i = siblings.length - 1; i >= 0; i--) {
                        if (siblings[i] == sibling) {
                            if ((i % 2) == 0) {
                                return OrgChartEditor.hasDeeperNode(measure, parent) ? ( 1) : ( 0);
                            }
                        }
                    }
                }
            }
        }
        
        return -1;
    }

    /**
     * 删除父节点 <code>parent</code> 的右侧子节点 <code>object</code>，
     * 它的右侧子节点移到它原来的位置，左侧子节点附加到父节点的左侧。
     * 返回用户操作后活动的节点。
     * 
     * @param canvas
     * @param parent
     * @param object
     * @return
     */
    private static EditableObject moveNodeBefore(ObjectContainer canvas, EditableObject parent,
            EditableObject object,CompoundEdit editable){

        // Removes a right child and puts its right children in its place, while its left children
        // are appended to the parent's left list. The selection follows detachNode's rule, and a
        // node not found in the list returns null with nothing changed.
        EditableObject supmu = parent;
        EditableObject selected = null;
        EditableObject[] gArray = parent.getRightChildren();
        int[] gids = parent.getRightIds();
        int pv = -1, i, len = gids.length;
        for (i = 0; i < len; i++) {
            if (gArray[i] == object) {
                pv = i;
                break;
            }
        }
        
        if (pv == -1) {
            return null;
        }
        
        int index = len - 1;
        if (pv < index) {
            selected = gArray[pv + 1];
        } else {
            int prev = pv - 1;
            if (prev >= 0) {
                selected = gArray[prev];
            } else {
                selected = supmu; 
            }
        }
        
        int cc = -1;
        // Position -1 removes nothing from the left list; it only appends the node's left ids
        // there and re-attaches those connectors.
        OrgChartEditor.updateChildIds(canvas, parent, object, cc, object.getLeftIds(), object.getLeftChildren(),editable);
        
        // The new right list is the part before the node, then the node's right ids, then the part
        // after it: parent [4, 5, 6] with node 5 holding right ids [8, 9] gives [4, 8, 9, 6]. A
        // result of length 0 stores null.
        int[] tids = object.getRightIds();
        int ol = 0, j, ml = index;
        if (tids != null) {
            ol = tids.length;
            ml += ol;
        }
        
        if (ml != 0) {
            int[] temp = new int[ml];
            System.arraycopy(gids, 0, temp, 0, pv);
            if (ol != 0) {// 这里处理子节点
                System.arraycopy(tids, 0, temp, pv, ol);
                gArray = object.getRightChildren();
                
                // The promoted children take the parent's id.
                int pid = supmu.getId();
                for (j = 0; j < ol; j++) {
                    gArray[j].setParentId(pid);
                }
            }
            
            if (pv < index) {// 这里处理兄弟节点
                System.arraycopy(gids, pv + 1, temp, ol + pv, len - pv - 1);
            }
            parent.setRightIds(temp);
        } else {
            parent.setRightIds(null);
        }
        
        EditableObject[] array2 = parent.getRightChildren();
        // All right children are re-attached at their new positions, with connectors found under
        // the removed node first; then the left children's connectors are re-attached too.
        OrgChartEditor.reparentChildren(canvas, object, parent, array2,editable);
        
        gArray = parent.getLeftChildren();
        if (gArray != null) {
            len = gArray.length;
            EditableObject link = null;
            int pid = parent.getId();
            for (i = 0; i < len; i++) {
                link = OrgChartEditor.findObject(canvas, pid, gArray[i].getId());
                Edit e = OrgChartEditor.attachLink(parent, gArray[i], link, i);
                if(editable!=null){
                	editable.addEdit(e);
                }
            }
        }
        
        return selected;  
    }
    
    /**
     * 为当前选中的节点添加一个右侧子节点；容器中还没有根节点时创建根节点。
     * 
     * @param view
     */
    public static void createOrgChartNode(final EditorController view)
    {
        // Needs exactly one selected node that is neither role 0 nor an auto shape, otherwise
        // returns. With such a node a right child is appended; with nothing selected and no root a
        // root is created; with nothing selected and a root present nothing happens.
        ObjectContainer canvas = (ObjectContainer)view.getCurrentCanvas();
        if (canvas == null) {
            return;
        }
        
        EditableObject[] array = canvas.getChildren();
        EditableObject parent = null;
        
        if (array != null) {
            if (array.length > 1 ||
                    array[0].getRole() == 0 ||
                    ShapeHelper.isAutoShape(array[0].getShapeType())) {
                return;
            }
            
            parent = array[0];
        }
        
        if (parent != null) {
            DoorsRecord sheet = view.getActiveCellSheet();
            int[] libs = view.getActiveMasterLibs();
            ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(view, array, array);
            EditableObject funcChild = new ShapeObject(sheet, 1,
                    2, libs, view, 2);
            
            // Same manual placement as insertChildNode: half a node height below the parent, kept
            // inside the container.
            float w = parent.getWidth(), h = parent.getHeight();
            if (!canvas.isAutoLayout()) {
                float x = parent.getLeft();
                float y = parent.getTop() + h + 0.5f * h;
                float max = canvas.getTop() + canvas.getHeight();
                if (y + h > max) {
                    y = max - h;
                }
                funcChild.setFrame(x, y, w, h);
            } else {
                funcChild.resize(w, h);
            }
            edit.addEdit(new ObjectReplaceEdit(parent,funcChild));
            // The child is appended (-1), so its position is getRightCount() - 1 when addChildNode
            // creates its connector.
            OrgChartEditor.attachChild(parent, -1, funcChild);
            edit.addEdit(new ShapeLayoutAction(view, canvas.getCurrentObjects(), 6));
            edit.addEdit(new ShapeLayoutAction(view, new ShapeObject[]{canvas}, 6));
            view.getModel().setObjectID(funcChild);
            Edit e = canvas.addChild(funcChild, true);
            edit.addEdit(e);
            // A new node under a parent of role 2 or 3 gets direction 3.
            if (parent.getRole() == 2 ||
                    parent.getRole() == 3) {
                funcChild.setDirection(3);
            }
            view.setNodeDefaultColor(funcChild);
            OrgChartEditor.addChildNode(view, canvas, parent, funcChild, parent.getRightCount() - 1, edit);

            OrgChartEditor.initNodeText(view, funcChild);
            OrgChartEditor.relayout(canvas);
            OrgChartEditor.removeLinks(canvas,edit);
            edit.end();
            view.fireUndoableEditUpdate(edit, "\u63d2\u5165\u56fe\u793a\u7ed3\u70b9");
            if (view.getView().isEditing()) {
                view.getView().stopEdit();
            }
            view.getModel().fireStateChangeEvent(
                    ShapeSelectionEvent.obtainForObject(view.getView(), canvas));
            view.synchronizeState(array);
        }
        else if (canvas.getRootObject() == null) {
            // 容器中还没有根节点
            DoorsRecord sheet = view.getActiveCellSheet();
            int[] libs = view.getActiveMasterLibs();
            EditableObject[] selectedObjects = view.getSelectedObjects();
            ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(view, selectedObjects, selectedObjects, canvas);
            // The root is created with 1 as the last constructor argument. In manual layout it
            // sits at the container's top-left with the default node size, 165 by 110 for a 552 by
            // 276 container; in automatic layout it is sized like the container and relayout then
            // places it.
            EditableObject funcChild = new ShapeObject(sheet, 1,
                    2, libs, view, 1);
            float w = canvas.getWidth(), h = canvas.getHeight();
            if (!canvas.isAutoLayout()) {
                float x = canvas.getLeft();
                float y = canvas.getTop();
                funcChild.setFrame(x, y, (int)(canvas.getWidth()/3.34f), (int)(canvas.getHeight()/2.5f));
            } else {
                funcChild.resize(w, h);
            }
            view.getModel().setObjectID(funcChild);
            Edit e = canvas.addChild(funcChild, true);
            edit.addEdit(e);
            // The root is activated and the group ended right after the add, so the colour, text
            // and layout steps that follow are not added to the group.
            funcChild.activate(view.getView(), true);
            edit.end();

            view.setNodeDefaultColor(funcChild);
            OrgChartEditor.initNodeText(view, funcChild);
            OrgChartEditor.relayout(canvas);
            view.fireUndoableEditUpdate(edit, "\u63d2\u5165\u56fe\u793a\u7ed3\u70b9");
            if (view.getView().isEditing()) {
                view.getView().stopEdit();
            }
            view.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtainForObject(view.getView(), canvas));
            view.synchronizeState(view.getSelectedObjects());
        }
    }
    
    
    /**
     * 删除组织结构图中选定的节点，返回对应的撤销编辑；没有删除任何节点时返回 null。
     * 
     * @param view0, 编辑器
     * @return
     */
    public static Edit promoteSelection(EditorController view0)
    {
        EditorController view = view0;
        // The view is cast to CellChange to reach the container. Returns null when there is no
        // organisation chart or no selection.
        ObjectContainer canvas = ((CellChange)view).getCurrentCanvas();
        if (canvas == null) {
            return null;
        }
        
        if (!canvas.isOrgChart()) { 
            return null;
        }
        
        EditableObject array[] = canvas.getChildren();
        if (array != null) {
            EditableObject selection[] = array;
            EditableObject obj = null;
            int len = array.length;
            // When the first selected object is a connector, nothing is deleted in automatic
            // layout; in manual layout every selected object is replaced by its linked node, which
            // is what gets removed.
            if (ShapeHelper.isAutoShape(array[0].getShapeType())) {
                if (canvas.isAutoLayout()) {
                    return null;
                }
                EditableObject[] objArray = new EditableObject[len];
                for (int i = 0; i < len; i++) {
                    obj = array[i];
                    objArray[i] = obj.getLinkedObject();
                }
                array = objArray;
            }

            boolean delete = false;
            EditableObject root = canvas.getRootObject();
            root.isPinned();
            ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(view, selection, null);
            edit.addEdit(new ShapeLayoutAction(view, canvas.getCurrentObjects(),6));
            edit.addEdit(new ShapeLayoutAction(view, new EditableObject[]{canvas},6));
            
            // mv records whether the root is pinned; snapshots of the connectors of all selected
            // non-root nodes with a parent are added before anything is removed.
            boolean mv = root.isPinned();
            for(int i=0;i<len;i++){
                if(array[i] == root){
                    continue;
                }
                if(array[i].getParent()==null){
                    continue;
                }
                obj = OrgChartEditor.findObject(canvas, array[i].getParent().getId(), array[i].getId());
                if(obj != null){
                    edit.addEdit(new ObjectEditor.ObjectSnapshotEdit(new EditableObject[]{obj}));
                }
            }
            
            EditableObject selected = null;
            // The removal loop runs when the root is not pinned or more than one object is
            // selected. The later selection comes from the deepest removed node, and with equal
            // depth the later one wins; removing depth 2 then depth 1 keeps the first node's
            // successor.
            if (!mv || len > 1) {
                int i, maxdep, dep;
                for (i = 0, maxdep = -1; i < len; i++) {
                    if (array[i] == root ||
                            ShapeHelper.isAutoShape(array[i].getShapeType())) {
                        continue;
                    }
                    
                    dep = array[i].getDepth();
                    EditableObject next = OrgChartEditor.removeNode(canvas, array[i], edit);
                    // When getSlot returns -1 after removal, the node's role 0 links are detached
                    // and the deletion counts.
                    if (array[i].getSlot() == -1) {
                        edit.addEdit(OrgChartEditor.removeChildLinks(array[i]));
                        delete = true;
                    }
                    
                    if (maxdep <= dep) {
                        selected = next;
                        maxdep = dep;
                    }
                }
            }
            
            // A pinned root left with no children is removed as well.
            if (mv && root.getLeftIds() == null && root.getRightIds() == null) {
                edit.addEdit(canvas.removeObject(root, 0));
                edit.addEdit(OrgChartEditor.removeChildLinks(root));
                delete = true;
            }
            
            // Without a counted deletion the group is cleared and null returned.
            if (delete) {
                edit.end();
                if (selected != null) {
                    selected.activate(view.getView(), true);
                }
                
                // Positions are recomputed after the new selection is activated, and the group's
                // targets are then taken from the view's selection.
                OrgChartEditor.relayout(canvas);
                edit.setTargets(view.getSelectedObjects());
                view.getModel().fireStateChangeEvent(
                        ShapeSelectionEvent.obtain(view.getView(), new EditableObject[]{canvas}));
            } else {
                edit.clear();
                edit = null;
            }
            
            return edit;
        }
        
        return null;
    }
    
    /**
     * 为当前选中的节点添加一个左侧子节点，用户随后可以在新节点内键入文字。
     * 
     * @param view0
     */
    public static void insertParentNode(final EditorController view0)
    {
        // Adds a left child (role 3) at the end of the first selected node's left list; nothing
        // happens when nothing is selected.
        EditorController view = view0;
        ObjectContainer canvas = (ObjectContainer)view.getCurrentCanvas();
        EditableObject[] array = canvas.getChildren();
        EditableObject object = (array != null) ? array[0] : null;
        
        if(object != null) {
            DoorsRecord sheet = view.getActiveCellSheet();
            int[] libs = view.getActiveMasterLibs();
            EditableObject funcParent = new ShapeObject(sheet, 1, 
                    2, libs, view, 3);
            
            // Placed as insertChildNode places its node in manual layout, and only resized in
            // automatic layout.
            float w = object.getWidth(), h = object.getHeight();
            if (!canvas.isAutoLayout()) {
                float x = object.getLeft();
                float y = object.getTop() + h + 0.5f * h;
                float max = canvas.getTop() + canvas.getHeight();
                if (y + h > max) {
                    y = max - h;
                }
                funcParent.setFrame(x, y, w, h);
            } else {
                funcParent.resize(w, h);
            }
            
            ObjectEditor.ObjectGroupEdit edit = new ObjectEditor.ObjectGroupEdit(view, array, array);
            edit.addEdit(new ObjectReplaceEdit(object, funcParent));
            edit.addEdit(new ShapeLayoutAction(view, canvas.getCurrentObjects(), 6));
            OrgChartEditor.attachSibling(object, -1, funcParent);
            view.getModel().setObjectID(funcParent);
            
            Edit e = canvas.addChild(funcParent, true);
            edit.addEdit(e);
            view.setNodeDefaultColor(funcParent);
            // The connector index is the new child's position, getLeftCount() - 1 after
            // attachSibling appended it.
            OrgChartEditor.addChildNode(view, canvas, object, funcParent,object.getLeftCount()-1, edit);
            OrgChartEditor.initNodeText(view, funcParent);
            OrgChartEditor.relayout(canvas);
            OrgChartEditor.removeLinks(canvas,edit); 
            
            edit.end();
            view.fireUndoableEditUpdate(edit, "\u63d2\u5165\u56fe\u793a\u7ed3\u70b9");
            if (view.getView().isEditing()) {
                view.getView().stopEdit();
            }
            view.getModel().fireStateChangeEvent(
                    ShapeSelectionEvent.obtainForObject(view.getView(), canvas));
            view.synchronizeState(array);
        }
    }

}
