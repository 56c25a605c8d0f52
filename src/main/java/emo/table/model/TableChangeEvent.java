package emo.table.model;

import app.table.model.MergeInfo;
import app.table.model.TableElement;
import app.table.model.TableModel;

/**
 * Immutable record of one table change. Which fields are set depends on the constructor used, and
 * the rest stay null or 0.
 */
public class TableChangeEvent implements MergeInfo
{
    //保存变更类型
    int type;
    //保存事件发生的表格
    TableModel table;
    //保存产生事件的节点
    TableElement parent;
    //保存添加或删除节点的结束索引号
    int endIndex;
    //保存添加或删除节点的开始索引号或变更单元的列号(纵向)
    int startIndex;
    //保存变更节点已更新的标志
    boolean []changedFlags;
    //保存变更的单元(添加和删除为null)
    TableElement []changed;
    //保持添加的节点
    TableElement []added;
    //保持删除的节点
    TableElement []removed;
    
    /**
     * 初始化TableChangeEvent
     * @param type 事件的类型
     * @param table 发生事件的表格
     * @param parent 添加或删除单元的父节点
     * @param end 变更的结束行
     * @param start 变更的起始行或列
     * @param added 添加的节点
     * @param removed 删除的节点
     */
    public TableChangeEvent(TableModel table, TableElement parent, int end, int start, TableElement []added, TableElement []removed, int type)
    {
        this.table = table;
        this.parent = parent;
        this.endIndex = end;
        this.startIndex = start;
        this.added = added;
        this.removed = removed;
        this.type = type;
    }
    
    /**
     * 初始化TableChangeEvent
     * @param type 事件的类型
     * @param table 发生事件的表格
     * @param parent 添加或删除单元的父节点
     * @param start 变更的起始行或列
     * @param added 添加的节点
     * @param removed 删除的节点
     */
    public TableChangeEvent(TableModel table, TableElement parent, int start, TableElement []added, TableElement []removed, int type)
    {
        // endIndex is -1 whenever no end row is supplied.
        endIndex = -1;
        this.table = table;
        this.parent = parent;
        this.startIndex = start;
        this.added = added;
        this.removed = removed;
        this.type = type;
    }
    
    /**
     * 初始化TableChangeEvent
     * @param type 事件的类型
     * @param table 发生事件的表格
     * @param parent 添加或删除单元的父节点
     * @param changed 变更的节点
     */
    public TableChangeEvent(TableModel table, TableElement parent, TableElement []changed, int type)
    {
        // In this form startIndex stays 0, and added and removed stay null.
        endIndex = -1;
        this.table = table;
        this.parent = parent;
        this.type = type;
        this.changed = changed;
    }
    
    /**
     * 初始化TableChangeEvent
     * @param type 事件的类型
     * @param table 发生事件的表格
     * @param parent 添加或删除单元的父节点
     * @param changedFlags 变更的标志
     */
    public TableChangeEvent(TableModel table, TableElement parent, boolean []changedFlags, int type)
    {
        endIndex = -1;
        this.table = table;
        this.parent = parent;
        this.type = type;
        this.changedFlags = changedFlags;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public TableElement getTable() {
        return table;
    }

    @Override
    public TableElement getParent() {
        return parent;
    }

    @Override
    public int getEndIndex() {
        return endIndex;
    }

    @Override
    public int getStartIndex() {
        return startIndex;
    }

    @Override
    public TableElement[] getAdded() {
        return added;
    }

    @Override
    public TableElement[] getRemoved() {
        return removed;
    }
    
    /**
     * Arrays print as identity strings, and changedFlags and endIndex are not shown.
     */
    @Override
    public String toString()
    {
        return "Type: "+type+"\nTable: "+table+"\nParent: "+parent+"\nStartIndex: "+startIndex+"\nAdded: "+added+"\nRemoved: "+removed+"\nChanged: "+changed;
    }

    /** The cells the change is about: the changed ones, else the added, else the removed. */
    @Override
    public TableElement[] getCells() {
        return changed != null ? changed : added != null ? added : removed;
    }

    @Override
    public TableElement getFirst() {
        TableElement[] cells = getCells();
        return cells != null && cells.length > 0 ? cells[0] : null;
    }

    @Override
    public TableElement getLast() {
        TableElement[] cells = getCells();
        return cells != null && cells.length > 0 ? cells[cells.length - 1] : null;
    }

    /** The nodes the change took away. */
    @Override
    public TableElement[] getSpanned() {
        return removed;
    }

    /** The rows between the start and end index; 1 when no end index was given. */
    @Override
    public int getRowSpan() {
        return endIndex < 0 ? 1 : endIndex - startIndex + 1;
    }
}
