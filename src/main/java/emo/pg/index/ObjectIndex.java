/*
 * Keeps, per page, an in-memory index of note entries whose records all live in one row of the
 * presentation's record store. Each page maps consecutive levels 0..count to record ids, where
 * count is the highest level, not the size. Top-level entries have state -1; a child stores its
 * top-level entry's record id in state and sits at the levels right after that entry. A per-page
 * list of top-level record ids is rebuilt from the level table and used for hit-testing and
 * navigation. load fills the tables from the store, createObject and removeObject keep levels
 * contiguous through updateSequence and compact, and restore and setState put saved tables back.
 */
package emo.pg.index;

import com.android.a.a.d.i;
import com.android.a.a.k;

import app.doors.DoorsRecord;
import emo.drawing.shape.NoteEntry;
import emo.ebeans.ThemeColors;
import emo.editor.control.EditableObject;
import emo.i.view.Marker2;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 对象索引。
 */
public class ObjectIndex implements Marker2 {

    /**
     * Passed to every NoteEntry built by createObject.
     */
    public static String owner = "";
    private PresentationModel model;

    /**
     * 文稿对象，索引信息直接存放在文稿中。
     */
    private DoorsRecord store;
    /**
     * Page to (level to record id); levels run from 0 to the page's count with no gaps.
     */
    private Hashtable<Integer, Hashtable<Integer, Integer>> objectsByPage;
    /**
     * Name to the highest order number used so far for that name.
     */
    private Hashtable<String, Integer> nameCounts;

    //以及相应的各种计数值
    private Hashtable<Integer, Integer> countByPage;

    /**
     * Page to the record ids of its top-level entries, in level order; it is a cache that
     * rebuildOrder refills.
     */
    private Hashtable<Integer, List<Integer>> orderByPage;
    private k pen;
    public final int cellWidth = 23;
    public final int cellHeight = 21;
    /**
     * Record id of the entry setFocus last marked modified, or -1.
     */
    private int activeIndex = -1;
    //索引是否已加载结束
    private boolean ready;
    private boolean enabled;

    /**
     * 标注图标图标路径
     */
    public transient static i markerPath;

    /**
     * 检测标注摘记时选区偏移值
     */
    public static transient int inset = 3;


    /**
     * Record id read by getFocused, which placeNew and createObject use as an anchor; -1 means
     * none.
     */
    private int focusIndex = -1;

    /**
     * The index is loaded and the shared icon path built right away, so the tables are filled
     * before any other call.
     */
    public ObjectIndex(PresentationModel controller) {
        enabled = true;
        this.model = controller;
        this.store = controller.getModel();
        this.pen = new k(ThemeColors.fontFamilyFallback, 0, 8);
        this.load();
        this.getIconPath();
    }

    /**
     * Inserts (add true) or removes the entry at a level, shifting the entries above it so levels
     * stay contiguous.
     */
    private void updateSequence(int page, int level, int objectId, boolean add) {
        if (add) {
            int count = 0;
            if (countByPage.containsKey(page)) {
                Hashtable<Integer, Integer> table = objectsByPage.get(page);

                count = countByPage.get(page);

                if (count >= level) {
                    // Shifting runs from the top level downward so no id is overwritten before it
                    // moves; with levels 0..2 and an insert at 1, entries at 2 and 1 move to 3 and
                    // 2, and count becomes 3.
                    for (int i = count; i >= level; i--) {

                        int id = table.get(Integer.valueOf(i));

                        NoteEntry no = this.getObjectById(id);
                        no.setLevel(i + 1);
                        table.put(i + 1, id);
                    }
                }

                table.put(level, objectId);
                ++count;
            } else {
                // The first entry on a page starts at count 0.
                Hashtable<Integer, Integer> temp = new Hashtable<Integer, Integer>();
                temp.put(level, objectId);
                objectsByPage.put(page, temp);
                temp = null;
            }
            countByPage.put(page, Integer.valueOf(count));
            // The forced rebuild makes the top-level list match the new levels.
            this.rebuildOrder(page, true);
        } else {
            // Removal shifts each entry above level down by one, then drops the now-duplicated top
            // key.
            int count = countByPage.get(page);
            Hashtable<Integer, Integer> table = objectsByPage.get(page);
            NoteEntry no = null;
            for (int i = level; i < count; i++) {

                int id = table.get(Integer.valueOf(i + 1));

                no = this.getObjectById(id);
                no.setLevel(i);
                table.put(i, id);
            }
            table.remove(Integer.valueOf(count));
            // no is the last entry shifted down; if it is a child, its top-level entry gets
            // adjustLock(false).
            if (no.getState() != -1) {
                NoteEntry parent = getObjectById(no.getState());
                if (parent != null) {
                    parent.adjustLock(false);
                }
            }
            --count;
            // The count goes below 0 only when the page's last entry was removed, and then all
            // three tables drop the page.
            if (count < 0) {
                this.countByPage.remove(Integer.valueOf(page));
                this.objectsByPage.remove(page);
                this.orderByPage.remove(Integer.valueOf(page));
            } else {
                this.countByPage.put(page, Integer.valueOf(count));
            }
        }
    }


    /**
     * Removes a top-level entry starting at level, together with any run of children scanned after
     * it, and moves the rest down.
     */
    private void compact(int page, int level) {
        int count = countByPage.get(page);
        Hashtable<Integer, Integer> objects = objectsByPage.get(page);
        int index = level;
        // The scan stops at the first top-level entry met; each child passed moves index to its
        // level, so levels level..index are the span removed.
        if (level < count) {
            for (int i = level; i <= count; i++) {
                NoteEntry child = getObject(page, i);
                if (child != null && child.getState() == -1) {
                    break;
                }
                index = child.getLevel();
            }
        }
        // If the span reaches the page's top level, no entries move and last becomes level - 1.
        int last = level - 1;
        if (index < count) {
            int diff = 0;
            // Example: count 4, level 1, index 1: entries at 2, 3 and 4 move to 1, 2 and 3, and
            // last becomes 3.
            for (int i = index + 1; i <= count; i++) {
                int id = objects.get(Integer.valueOf(i));
                NoteEntry no = getObjectById(id);
                no.setLevel(level + diff);
                objects.put(level + diff, id);
                diff++;
            }
            last = level + diff - 1;
        }
        // Keys above the new last level are stale copies left by the move.
        if (last < count) {
            for (int i = last + 1; i <= count; i++) {
                objects.remove(Integer.valueOf(i));
            }
        }
        // A negative last with an empty table means level 0 was the only span, so the page is
        // dropped rather than given count -1.
        if (last < 0 && objects.size() == 0) {
            this.countByPage.remove(Integer.valueOf(page));
            this.objectsByPage.remove(Integer.valueOf(page));
            this.orderByPage.remove(Integer.valueOf(page));
        } else {
            this.countByPage.put(page, Integer.valueOf(last));
            this.rebuildOrder(page, true);
        }
    }


    /**
     * Refills the top-level list of a page from its level table; without force an existing list is
     * kept.
     */
    private void rebuildOrder(int page, boolean force) {
        if (orderByPage == null) {
            this.orderByPage = new Hashtable<Integer, List<Integer>>();
        }
        if (orderByPage.containsKey(page) && force) {
            orderByPage.remove(Integer.valueOf(page));
        }
        // Pages without a count, or with a negative one, get no list.
        if (!orderByPage.containsKey(page) && countByPage.containsKey(page)) {
            int count = countByPage.get(page);
            if (count < 0) {
                return;
            }
            Hashtable<Integer, Integer> table = objectsByPage.get(page);
            List<Integer> list = new ArrayList<Integer>();
            NoteEntry root = null;
            // Each top-level entry has its lock reset, and every child after it calls
            // adjustLock(true) on it, once per child; for levels [A, a1, a2, B] the list is [A, B]
            // and A is adjusted twice.
            for (int i = 0; i <= count; i++) {
                NoteEntry no = getObjectById(table.get(Integer.valueOf(i)));
                if (no.getState() == -1) {
                    no.resetLock();
                    list.add(Integer.valueOf(no.getRecordId()));
                    root = no;
                } else {
                    if (root != null) {
                        root.adjustLock(true);
                    }
                }
            }
            this.orderByPage.put(page, list);
        }
    }


    /**
     * Returns 0 for a name not seen before, otherwise one more than the stored value, and stores
     * the returned number; load seeds the stored value with the highest order found.
     */
    public int nextNameCount(String name) {
        int i = 0;
        if (nameCounts.containsKey(name)) {
            i = nameCounts.get(name) + 1;
        }
        nameCounts.put(name, Integer.valueOf(i));
        return i;
    }

    /**
     * 在页面上新建一个对象，位置取决于选区或当前焦点对象。
     */
    public NoteEntry placeNew(int page, float defaultSize) {
        NoteEntry no = null;
        //当前比例
        float scale = this.model.getSpanX().getScaleFactor();
        // The top-level list must exist before the overlap loop below.
        this.rebuildOrder(page, false);
        EditableObject[] objects = this.model.getSpanX().getSelectedObjects();
        float x, y = 1.0f;
        // The new entry goes to the right edge of the first selected object, at that object's y.
        if (objects != null && objects.length > 0 && objects[0] != null) {
            EditableObject eo = objects[0];
            x = eo.getX();
            y = eo.getY();
            x += eo.getWidth();
        } else {
            // Otherwise it is offset from the focused entry by one icon step, 23/scale + 2 across
            // and 21/scale + 2 down; at scale 2 that is 13.5 and 12.5.
            if (focusIndex != -1) {
                no = getFocused();
                x = no.getPosX() + 23 / scale + 2;
                y = no.getPosY() + 21 / scale + 2;
            } else {
                x = 1.0f;
                y = 1.0f;
            }
        }
        boolean flag;
        if (orderByPage.containsKey(page)) {
            List<Integer> list = orderByPage.get(page);
            if (list.size() > 0) {
                // 与已有对象重叠时继续错开位置
                do {
                    flag = false;
                    // After each shift the check restarts from the first top-level entry, because
                    // the new spot may hit another one; only top-level entries are tested.
                    for (int i = 0; i < list.size(); i++) {
                        if (contains(getObjectById(list.get(i)), x, y)) {
                            x += 23 / scale + 2;
                            y += 21 / scale + 2;
                            flag = true;
                            break;
                        }
                    }
                } while (flag);
            }
        }

        // Created as a top-level entry with no parent, so createObject appends it after the page's
        // last level.
        return createObject(null, page, x, y, false);
    }

    public NoteEntry getObject(int page, int level) {
        Hashtable<Integer, Integer> objects = objectsByPage.get(page);
        if (objects != null) {
            // The level key must exist on the page, because the id is unboxed to an int.
            int id = objects.get(Integer.valueOf(level));
            if (id >= 0) {
                return this.getObjectById(id);
            }
        }
        return null;
    }

    /**
     * Returns the entry at the end of the given entry's group, or null when there is no next
     * level.
     */
    public NoteEntry nextObject(NoteEntry previous) {
        if (previous == null)
            return null;
        // A child is replaced by its top-level entry, whose record id is in state.
        if (previous.getState() != -1) {
            previous = this.getObjectById(previous.getState());
        }
        int page = previous.getCategory();
        int last = countByPage.get(page);
        int level = previous.getLevel() + 1;
        if (level > last) {
            return null;
        }
        int objectId = previous.getRecordId();

        List<Integer> children = orderByPage.get(page);
        int index = children.indexOf(objectId);
        // If a later top-level entry exists, last becomes the level just before it.
        if (index != children.size() - 1) {
            index++;
            last = getObjectById(children.get(index)).getLevel() - 1;
        }
        // Traced: a parent at 2 with one child at 3 and the next top-level entry at 4 returns the
        // child; with the next top-level entry at 3 it returns the parent itself; with children at
        // 3 and 4 it returns null.
        if (last > level) {
            return null;
        }
        return getObjectById(objectsByPage.get(Integer.valueOf(page)).get(Integer.valueOf(last)));
    }

    /**
     * 新建一个标注摘记动作
     */
    public NoteEntry createObject(NoteEntry parent, int page, float posX, float posY, boolean hasChildren) {
        // The name comes from a MainApp action value, with "root" when none is set.
        MainApp root = MainApp.getInstance();
        String name = (String) root.getActionValue(478);
        if (name == null) {
            name = "root";
        }
        int level = 0;
        NoteEntry no = new NoteEntry(name, ObjectIndex.owner);
        no.setTime(System.currentTimeMillis());
        no.setPosition(posX, posY);
        no.setCategory(page);
        no.setDocument(this.model.getModel());
        // The order is taken and stored on every call, even if the entry is never saved.
        int count = nextNameCount(name);
        no.setOrder(count);
        // The tag is the first character of the name, or the empty name itself.
        if (name.length() >= 1) {
            no.setTag(name.substring(0, 1));
        } else {
            no.setTag(name);
        }
        // With no parent given, a focused entry and hasChildren true, the anchor is the focused
        // entry or, when nextObject finds one, its result.
        if (parent == null && focusIndex >= 0 && hasChildren == true) {
            parent = this.getFocused();
            NoteEntry next = nextObject(parent);
            if (next != null) {
                parent = next;
            }
        }
        // With a parent, the new entry goes just after it; hasChildren also makes it a child of
        // the parent's top-level entry and copies the parent's position.
        if (parent != null) {
            if (hasChildren == true) {
                int state = parent.getState();
                no.setState((state == -1) ? parent.getRecordId() : state);
                no.setPosition(parent.getPosX(), parent.getPosY());
            }
            level = parent.getLevel() + 1;
        } else if (countByPage.containsKey(page)) {
            count = countByPage.get(page);
            level = count + 1;
            if (hasChildren == true) {
                parent = getObjectById(objectsByPage.get(page).get(Integer.valueOf(count)));
                if (parent.getState() >= 0) {
                    parent = getObjectById(parent.getState());
                }
                no.setState(parent.getRecordId());
                no.setPosition(parent.getPosX(), parent.getPosY());
                parent = null;
            }
        }
        // On a new page level stays 0.
        no.setLevel(level);
        // The record id is read only after saveRecord, and that id is the one updateSequence
        // stores.
        no.saveRecord();
        this.updateSequence(page, level, no.getRecordId(), true);
        return no;
    }


    /**
     * 读取当前页已有的标注摘记。
     */
    public void load() {
        // Fills all tables from scratch using every record in the store row; ready becomes true
        // only at the end.
        if (store == null) {
            this.ready = false;
        }
        this.objectsByPage = new Hashtable<Integer, Hashtable<Integer, Integer>>();
        this.nameCounts = new Hashtable<String, Integer>();
        this.countByPage = new Hashtable<Integer, Integer>();
        this.orderByPage = new Hashtable<Integer, List<Integer>>();
        int pageId = this.getPageId();
        int count = store.rowLength(pageId);
        if (count > 0) {
            for (int i = 0; i < count; i++) {

                NoteEntry no = (NoteEntry) store.getRecord(pageId, i);
                if (no != null) {
                    no.setDocument(store);
                    int page = no.getCategory();
                    Hashtable<Integer, Integer> table = objectsByPage.get(page);
                    if (table == null) {
                        table = new Hashtable<Integer, Integer>();
                        objectsByPage.put(page, table);
                    }
                    // A page's count is taken as the highest level seen on it, so the stored
                    // levels are expected to run from 0 with no gaps.
                    table.put(no.getLevel(), no.getRecordId());
                    String name = no.getName();
                    if (!nameCounts.containsKey(name) || nameCounts.get(name) < no.getOrder()) {
                        nameCounts.put(name, no.getOrder());
                    }
                    if (!countByPage.containsKey(page) || countByPage.get(page) < no.getLevel()) {
                        countByPage.put(page, no.getLevel());
                    }
                    no = null;
                }
            }
            // Top-level lists are built only after every record has been placed, because
            // rebuildOrder walks all levels.
            for (Integer num : objectsByPage.keySet()) {
                Hashtable<Integer, Integer> table = objectsByPage.get(num);
                rebuildOrder(num.intValue(), false);
            }
        }
        this.ready = true;
    }

    /**
     * Replaces one page's tables with shallow copies of saved ones; a null or empty sequence drops
     * the page instead.
     */
    public void restore(int page, Hashtable<Integer, Integer> sequence, List<Integer> order, int count) {
        if (sequence == null || sequence.size() == 0) {
            objectsByPage.remove(page);
            orderByPage.remove(page);
            countByPage.remove(page);
        } else {
            objectsByPage.put(page, (Hashtable<Integer, Integer>) sequence.clone());
            // order must be an ArrayList, since it is cast to one for cloning.
            orderByPage.put(page, (List<Integer>) (((ArrayList)order).clone()));
            countByPage.put(page, count);
            // Each record's level is rewritten to its key, so records and table agree again.
            for (int i = 0; i <= count; i++) {
                NoteEntry no = getObjectById(sequence.get(i));
                no.setLevel(i);

            }
        }
    }

    /**
     * Clears the entry's record, and with clearAll also the records of its children when it is
     * top-level; the level tables are not touched here.
     */
    public void clearObject(int id, boolean clearAll) {
        NoteEntry no = this.getObjectById(id);
        if (no != null) {
            if (clearAll && no.getState() == -1) {
                int count = store.rowLength(getPageId());
                // With an empty store row it returns without clearing anything, not even the entry
                // itself.
                if (count <= 0) {
                    return;
                } else {
                    for (int i = 0; i < count; i++) {
                        NoteEntry child = (NoteEntry) store.getRecord(getPageId(), i);
                        if (child != null && child.getState() == id) {
                            // choice: the record's index, as Slide.clear passes context.getIndex()
                            child.clear(this.model.getModel(),
                                    getPageId(), this.model.getModel().getIndex());
                            child = null;
                        }
                    }
                }
            }
            no.clear(this.model.getModel(), this.getPageId(), this.model.getModel().getIndex());
            no = null;
        }
    }

    /**
     * Replaces all three tables with shallow copies; when table1 is null or empty they are left
     * emptied.
     */
    public void setState(Hashtable<Integer, Hashtable<Integer, Integer>> table1,
                         Hashtable<Integer, List<Integer>> table2, Hashtable<Integer, Integer> table3) {
        // clear() empties the current maps in place, so maps handed out earlier by getPageTable,
        // getSequence or getOrder are emptied too.
        if (this.objectsByPage != null) {
            this.objectsByPage.clear();
        }
        if (orderByPage != null) {
            orderByPage.clear();
        }
        if (countByPage != null) {
            countByPage.clear();
        }
        // table2 and table3 must be non-null whenever table1 has entries.
        if (table1 != null && table1.size() > 0) {
            this.objectsByPage = null;
            this.objectsByPage = (Hashtable<Integer, Hashtable<Integer, Integer>>) table1.clone();
            this.orderByPage = null;
            this.orderByPage = (Hashtable<Integer, List<Integer>>) table2.clone();
            this.countByPage = null;
            this.countByPage = (Hashtable<Integer, Integer>) table3.clone();
        }
    }

    /**
     * Returns the page's highest level, or -1 for an unknown page.
     */
    public int getCount(int page) {
        if (countByPage.containsKey(page)) {
            return countByPage.get(page);
        }
        return -1;
    }

    public boolean hasPage(int page) {
        return countByPage.containsKey(page);
    }

    /**
     * Hit box of an entry: the 23 by 21 icon size divided by the scale, plus a margin of 1; a
     * locked entry's box reaches inset further right and further up.
     */
    public boolean contains(NoteEntry no, double x, double y) {
        double offx = x - no.getPosX(), offy = y - no.getPosY();
        float scale = this.model.getSpanX().getScaleFactor();
        if (no.isLocked()) {
            // At scale 2 with inset 3, a locked entry matches offx from -1 to 15.5 and offy from
            // -4 to 11.5.
            if (offx >= -1 && offx <= 23/scale+inset+1 && offy >= -1-inset && offy <= 21/scale+1) {
                return true;
            } else {
                return false;
            }
        } else {
            if (offx >= -1 && offx <= 23/scale+1 && offy >= -1 && offy <= 21/scale+1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Fixed store row that holds every entry record, whatever page it belongs to.
     */
    public int getPageId() {
        return 0x97;
    }


    /**
     * 返回当前页的标注及摘记。
     */
    public Hashtable<Integer, Integer> getSequence(int page) {
        // The live table is returned, so changes to it change the index.
        if (objectsByPage.containsKey(page)) {
            return objectsByPage.get(page);
        }
        return null;
    }


    /**
     * 返回指定页上顶层标注的记录号列表。
     */
    public List<Integer> getOrder(int page) {
        // The live list is returned, not a copy.
        if (orderByPage.containsKey(page)) {
            return orderByPage.get(page);
        }
        return null;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void reset() {
        this.ready = false;
    }

    /**
     * Marks the new entry modified and unmarks the previous one; this tracks activeIndex, not
     * focusIndex.
     */
    public void setFocus(NoteEntry no) {
        if (activeIndex >= 0) {
            NoteEntry old = getObjectById(activeIndex);
            old.setModified(false);
            old = null;
        }
        activeIndex = (no == null) ? (-1) : (no.getRecordId());
        if (no != null) {
            no.setModified(true);
        }
    }


    public void onObjectChanged(NoteEntry no) {
    }

    public NoteEntry getFocused() {
        if (focusIndex >= 0) {
            return getObjectById(focusIndex);
        }
        return null;
    }

    /**
     * Built once and shared by all instances through the static field; its points lie within 0..23
     * by 0..21, the same extent that contains uses.
     */
    public i getIconPath() {
        if (markerPath == null) {
            markerPath = new i();
            markerPath.a(0.0F, 3.0F);
            markerPath.a(1.0F, 1.0F, 3.0F, 0.0F);
            markerPath.b(20.0F, 0.0F);
            markerPath.a(22.0F, 1.0F, 23.0F, 3.0F);
            markerPath.b(23.0F, 13.0F);
            markerPath.a(22.0F, 15.0F, 20.0F, 16.0F);
            markerPath.b(18.0F, 16.0F);
            markerPath.b(13.0F, 21.0F);
            markerPath.b(13.0F, 16.0F);
            markerPath.b(3.0F, 16.0F);
            markerPath.a(1.0F, 15.0F, 0.0F, 13.0F);
            markerPath.b(0.0F, 3.0F);
            markerPath.b();
        }
        return markerPath;
    }

    /**
     * 根据记录号返回对象。
     */
    public NoteEntry getObjectById(int id) {
        // Negative ids mean "none" throughout the class and give null.
        if (id < 0) {
            return null;
        }
        return (NoteEntry) store.getRecord(getPageId(), id);
    }

    public Hashtable<Integer, Hashtable<Integer, Integer>> getPageTable() {
        return objectsByPage;
    }

    public Hashtable<String, Integer> getNameCounts() {
        return nameCounts;
    }

    /**
     * Returns the page's entries as an array indexed by level, of length count + 1, or null for an
     * unknown page.
     */
    public NoteEntry[] getObjectsOfPage(int page) {
        Hashtable<Integer, Integer> objects = objectsByPage.get(page);
        int count = hasPage(page) == true ? countByPage.get(page) : -1;

        if (objects != null && count >= 0) {

            NoteEntry[] notes = new NoteEntry[count + 1];
            for (int i = 0; i <= count; i++) {

                int objectId = objects.get(Integer.valueOf(i));
                notes[i] = getObjectById(objectId);
            }
            return notes;
        }
        return null;
    }

    /**
     * Updates the level tables only: a child is removed through updateSequence and a top-level
     * entry through compact; the record itself is left in place.
     */
    public NoteEntry removeObject(int id) {
        NoteEntry no = getObjectById(id);
        int page = -1, level = 0;
        if (no != null) {
            page = no.getCategory();
            level = no.getLevel();

            if (no.getState() != -1) {
                updateSequence(page, level, no.getRecordId(), false);
            } else {
                compact(page, level);
            }
        }
        return no;
    }

    public void clearSingle(int id) {
        clearObject(id, false);
    }



    /**
     * A null id returns null without touching the tables.
     */
    public NoteEntry remove(Integer id) {
        return id == null ? null : removeObject(id);
    }

    /** Puts the page's sequence and order back, as an undo saved them. */
    public void applyStyles(int page, Hashtable<Integer, Integer> sequence, List<Integer> order, int count) {
        restore(page, sequence, order, count);
    }

    /** Puts all the pages' objects, orders and counts back, as an undo saved them. */
    public void restoreCellStyles(Hashtable<Integer, Hashtable<Integer, Integer>> objects,
                                  Hashtable<Integer, List<Integer>> orders, Hashtable<Integer, Integer> counts) {
        setState(objects, orders, counts);
    }
}
