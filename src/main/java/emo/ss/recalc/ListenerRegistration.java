/*
 * Holds every listener attached to one cell range as a singly linked chain of nodes, where a node
 * that also names a SheetView is a TargetEntry. SpatialIndex builds one registration per add, and
 * when a registration for an equal range is already stored it moves the new head node into that
 * one through add. Matching for add and remove goes through equalListeners, which compares some
 * listener kinds by value rather than by reference. remove unlinks one match, and a null head
 * tells the index to drop the registration.
 */
package emo.ss.recalc;

import emo.book.model.SheetView;
import app.doors.CellRange;
import emo.ss.formula2.CellFormat;
import emo.ss.model.SheetRange;
import emo.book.model.ObjectProperties;

/**
 * Linked list of listeners registered for one cell range.
 */
public class ListenerRegistration
{
    /**
     * Range shared by every node in the chain; the index finds this registration again by
     * comparing it with equals.
     */
    CellRange region;
    /**
     * First node of the chain; add pushes in front, and null means no listener is left.
     */
    ListenerNode head;

    /**
     * Listener standing for a range, a properties object and an index; two entries match when data
     * is the same reference and index is equal, and region is compared only when the first entry's
     * useRegion is set.
     */
    static class RegionEntry implements ChangeListener
    {
        CellRange region;
        ObjectProperties data;
        int index;
        boolean useRegion;

        RegionEntry(CellRange paramCellRange, ObjectProperties paramDataRange, int paramInt, boolean paramBoolean)
        {
            this.region = paramCellRange;
            this.data = paramDataRange;
            this.index = paramInt;
            this.useRegion = paramBoolean;
        }
    }

    /**
     * Node that also records its SheetView; remove matches the owner by reference, and a plain
     * ListenerNode counts as having a null owner.
     */
    static class TargetEntry extends ListenerRegistration.ListenerNode
    {
        SheetView owner;

        TargetEntry(ListenerRegistration.ListenerNode paramListenerNode, SheetView paramSheet, ChangeListener paramChangeListener)
        {
            super(paramListenerNode, paramChangeListener);
            this.owner = paramSheet;
        }
    }

    /**
     * One link of the chain; next is rewritten when add moves the node into another registration.
     */
    static class ListenerNode
    {
        ListenerRegistration.ListenerNode next;
        ChangeListener listener;

        ListenerNode(ListenerRegistration.ListenerNode paramListenerNode, ChangeListener paramChangeListener)
        {
            this.next = paramListenerNode;
            this.listener = paramChangeListener;
        }
    }

    static class ListenerHead
    {
        ListenerRegistration.ListenerHead next;
        SheetView target;
        CellRange region;
        boolean flag;

        ListenerHead()
        {
            this.next = null;
            this.target = null;
            this.region = new CellRange();
            this.flag = true;
        }

        ListenerHead(ListenerRegistration.ListenerHead paramHeed, SheetView paramSheet, CellRange paramRange, boolean paramBoolean)
        {
            this.next = paramHeed;
            this.target = paramSheet;
            this.region = paramRange;
            this.flag = paramBoolean;
        }
    }

    /**
     * Starts a one-node chain: a plain node when no sheet is given, otherwise a TargetEntry that
     * remembers the sheet.
     */
    ListenerRegistration(CellRange paramCellRange, SheetView paramSheet, ChangeListener paramChangeListener)
    {
        this.region = paramCellRange;
        if (paramSheet == null)
            this.head = new ListenerRegistration.ListenerNode(null, paramChangeListener);
        else
            this.head = new ListenerRegistration.TargetEntry(null, paramSheet, paramChangeListener);
    }

    /**
     * The same reference always matches; otherwise both must be of one handled kind: SheetRange
     * uses equals, CellFormat matches on height, font size, font weight and border style only, and
     * RegionEntry uses the rule on its class. Any other pair, mixed kinds included, is unequal.
     */
    private boolean equalListeners(ChangeListener paramChangeListener1, ChangeListener paramChangeListener2)
    {
        if (paramChangeListener1 == paramChangeListener2)
            return true;
        if ((paramChangeListener1 instanceof SheetRange) && (paramChangeListener2 instanceof SheetRange))
            return ((SheetRange)paramChangeListener1).equals((SheetRange)paramChangeListener2);
        if ((paramChangeListener1 instanceof CellFormat) && (paramChangeListener2 instanceof CellFormat))
        {
            CellFormat localCellFormat1 = (CellFormat)paramChangeListener1;
            CellFormat localCellFormat2 = (CellFormat)paramChangeListener2;
            return (localCellFormat1.getHeight() == localCellFormat2.getHeight()) && (localCellFormat1.getFontSize() == localCellFormat2.getFontSize()) && (localCellFormat1.getFontWeight() == localCellFormat2.getFontWeight()) && (localCellFormat1.getBorderStyle() == localCellFormat2.getBorderStyle());
        }
        if ((paramChangeListener1 instanceof ListenerRegistration.RegionEntry) && (paramChangeListener2 instanceof ListenerRegistration.RegionEntry))
        {
            ListenerRegistration.RegionEntry localRegionEntry1 = (ListenerRegistration.RegionEntry)paramChangeListener1;
            ListenerRegistration.RegionEntry localRegionEntry2 = (ListenerRegistration.RegionEntry)paramChangeListener2;
            if ((localRegionEntry1.data == localRegionEntry2.data) && (localRegionEntry1.index == localRegionEntry2.index))
            {
                if (localRegionEntry1.useRegion)
                    return localRegionEntry1.region.equals(localRegionEntry2.region);
                return true;
            }
        }
        return false;
    }

    private boolean equalNodes(ListenerRegistration.ListenerNode paramListenerNode1, ListenerRegistration.ListenerNode paramListenerNode2)
    {
        // Owners are compared only when both nodes are TargetEntry, so a TargetEntry and a plain
        // node are judged by their listeners alone.
        if (((paramListenerNode1 instanceof ListenerRegistration.TargetEntry)) && ((paramListenerNode2 instanceof ListenerRegistration.TargetEntry)) && (((ListenerRegistration.TargetEntry)paramListenerNode1).owner != ((ListenerRegistration.TargetEntry)paramListenerNode2).owner))
            return false;
        return equalListeners(paramListenerNode1.listener, paramListenerNode2.listener);
    }

    /**
     * Unlinks only the first node whose owner is the same sheet reference and whose listener
     * matches; later duplicates stay. Removing the sole node leaves head null, and no match leaves
     * the chain untouched.
     */
    void remove(SheetView paramSheet, ChangeListener paramChangeListener)
    {
        ListenerRegistration.ListenerNode localListenerNode1 = null;
        Object localObject = this.head;
        while (localObject != null)
        {
            ChangeListener localChangeListener = ((ListenerRegistration.ListenerNode)localObject).listener;
            SheetView localSheet = ((localObject instanceof ListenerRegistration.TargetEntry)) ? ((ListenerRegistration.TargetEntry)localObject).owner : null;
            // The argument goes first, so for a RegionEntry its own useRegion decides whether
            // regions are compared.
            if ((localSheet == paramSheet) && (equalListeners(paramChangeListener, localChangeListener)))
            {
                if (this.head == localObject)
                    this.head = this.head.next;
                else
                    localListenerNode1.next = ((ListenerRegistration.ListenerNode)localObject).next;
                return;
            }
            localListenerNode1 = (ListenerRegistration.ListenerNode)localObject;
            localObject = ((ListenerRegistration.ListenerNode)localObject).next;
        }
    }

    /**
     * With paramBoolean false the chain is scanned first, and an equal node is not inserted but
     * reported through RecalcEngine.noteChange; with true the node is pushed unchecked, so
     * duplicates can build up.
     */
    void add(ListenerRegistration.ListenerNode paramListenerNode, boolean paramBoolean)
    {
        ListenerRegistration.ListenerNode localListenerNode = this.head;
        if (!paramBoolean)
            while (localListenerNode != null)
            {
                if (equalNodes(paramListenerNode, localListenerNode))
                {
                    RecalcEngine.noteChange();
                    return;
                }
                localListenerNode = localListenerNode.next;
            }
        // The node's old next is overwritten, so any tail it carried is cut off.
        paramListenerNode.next = this.head;
        this.head = paramListenerNode;
    }

    @Override
    public String toString()
    {
        // A registration without a region gives null rather than text.
        if (this.region == null)
            return null;
        return this.region.toString();
    }
}
