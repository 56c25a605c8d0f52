/*
 * Reads id, pId and name from each bean by reflection, makes a Node of each, links each node to
 * the node whose id equals its pId, and sets icons. getSortedNodes then lists each root in input
 * order followed depth-first by its descendants, expanding the shallow levels; filterVisibleNodes
 * keeps the nodes an expanded path reaches and refreshes icons, which convertDatas2Nodes set
 * before any expansion.
 */
package com.draletia.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns a flat list of beans (with fields id, pId and name) into the outline's nodes in display
 * order, and picks the nodes to show.
 */
public class TreeHelper {

    /**
     * The nodes in depth-first order, the top levels above defaultExpandLevel expanded.
     */
    public static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel) throws IllegalAccessException {
        List<Node> nodes = convertDatas2Nodes(datas);
        List<Node> result = new ArrayList<Node>();
        for (Node root : nodes) {
            if (root.isRoot()) {
                // Roots count as level 1, so defaultExpandLevel 2 opens roots and their children,
                // and 0 opens none.
                addNode(result, root, defaultExpandLevel, 1);
            }
        }
        return result;
    }

    /** The nodes whose parents are all expanded. */
    public static List<Node> filterVisibleNodes(List<Node> nodes) {
        List<Node> result = new ArrayList<Node>();
        for (Node node : nodes) {
            if (node.isRoot() || node.isParentExpand()) {
                // Icons are refreshed here because expansion may have changed after they were
                // first set.
                setNodeIcon(node);
                result.add(node);
            }
        }
        return result;
    }

    private static void addNode(List<Node> result, Node node, int defaultExpandLevel, int level) {
        result.add(node);
        if (defaultExpandLevel >= level) {
            // setExpand(true) opens only this node; closing is what cascades.
            node.setExpand(true);
        }
        for (Node child : node.getChildren()) {
            addNode(result, child, defaultExpandLevel, level + 1);
        }
    }

    private static <T> List<Node> convertDatas2Nodes(List<T> datas) throws IllegalAccessException {
        List<Node> nodes = new ArrayList<Node>();
        Map<Integer, Node> byId = new HashMap<Integer, Node>();
        for (T t : datas) {
            int id = intField(t, "id");
            int pId = intField(t, "pId");
            Object name = field(t, "name");
            Node node = new Node(id, pId, name == null ? "" : name.toString());
            nodes.add(node);
            // A repeated id replaces the earlier map entry, so children attach to the last bean
            // with that id while both stay in the list.
            byId.put(id, node);
        }
        for (Node node : nodes) {
            Node parent = byId.get(node.getpId());
            // A pId matching no id, such as 0 when no bean has id 0, or a node's own id, leaves
            // the node a root.
            if (parent != null && parent != node) {
                node.setParent(parent);
                parent.getChildren().add(node);
            }
        }
        for (Node node : nodes) {
            setNodeIcon(node);
        }
        return nodes;
    }

    /** A node with children shows whether it is open; a leaf has no icon. */
    static void setNodeIcon(Node node) {
        if (node.isLeaf()) {
            node.setIcon(-1);
        } else {
            node.setIcon(node.isExpand() ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
        }
    }

    private static Object field(Object bean, String name) throws IllegalAccessException {
        // The first class upward that declares the field wins, so a subclass field hides a
        // superclass one of the same name; none found ends in IllegalAccessException.
        for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(bean);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalAccessException("no field " + name + " in " + bean.getClass().getName());
    }

    private static int intField(Object bean, String name) throws IllegalAccessException {
        Object v = field(bean, name);
        // Any Number is narrowed with intValue; null or a non-number reads as 0.
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }
}
