/*
 * Serializable node of a tree holding a name, a selection flag that starts true, a level, a state
 * that starts at 0, a child list and a count; level is the only value read back through a method
 * here, and the rest are only set through setters.
 */
package com.syrotro.model;

import java.io.Serializable;
import java.util.List;

public class TreeNode implements Serializable {
    //树节点名称
    private String name;
    //树节点选中状态
    private boolean selected = true;
    //节点层级
    private int level;
    //文件状态
    private int state = 0;
    //子树
    private List<TreeNode> children;
    //个数
    private int count;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setState(int state) {
        this.state = state;
    }

}
