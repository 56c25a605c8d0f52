package com.syrotro.catalog;

import java.util.List;

/**
 * One entry of a document's table of contents: its title, the page it points to, its depth, and
 * its children; index numbers the entries in reading order.
 */
public class CatalogueItem {

    private String title;
    private int pageIndex;
    private int level;
    private int index;
    private boolean expanded;
    private List<CatalogueItem> children;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<CatalogueItem> getChildren() {
        return children;
    }

    public void setChildren(List<CatalogueItem> children) {
        this.children = children;
    }
}
