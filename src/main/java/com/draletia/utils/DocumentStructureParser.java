/*
 * Turns a flat, ordered list of structure entries, each with a position, level, text and start
 * offset, into parent-child OrgBean records plus an id-to-offset map. doParse picks the top
 * entries, then addNodes recurses through each entry's direct children. Children of an entry are
 * the entries after it with a deeper level, up to the first entry that is not deeper, and only
 * those at the shallowest level among them count. Entry positions are used as indexes into
 * mNodeList.
 */
package com.draletia.utils;

import com.draletia.bean.OrgBean;

import emo.main.MainApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import emo.main.MainApp.WPDocumentStructureParam;

public class DocumentStructureParser {

    private List<MainApp.WPDocumentStructureParam> mNodeList = null;

    private List<OrgBean> mTreeData = null;

    /**
     * Filled in step with mTreeData, keyed by the same ids.
     */
    private HashMap<Integer, Long> mTreeNodePosInDocument = new HashMap<>();


    public DocumentStructureParser(List<MainApp.WPDocumentStructureParam> nodeList, List<OrgBean> orgBeanList) {
        mNodeList = nodeList;
        mTreeData = orgBeanList;
    }

    private void addNodes(List<MainApp.WPDocumentStructureParam> nodeList, int parentId) {
        for (int i = 0; i < nodeList.size(); i++) {
            MainApp.WPDocumentStructureParam rootNode = nodeList.get(i);
            // Ids are position plus one, leaving 0 as the parent id of top entries; position 0
            // gets id 1.
            int id = rootNode.getPos() + 1;
            OrgBean node = new OrgBean(id, parentId, rootNode.getText());
            mTreeData.add(node);
            mTreeNodePosInDocument.put(id, rootNode.getStartOffset());
            List<MainApp.WPDocumentStructureParam> subNodeList = getSubTopLevelNodes(rootNode);
            addNodes(subNodeList, node.getId());
        }
    }

    private List<MainApp.WPDocumentStructureParam> getSubTopLevelNodes(MainApp.WPDocumentStructureParam parentNode) {

        List<MainApp.WPDocumentStructureParam> subNodeList = new ArrayList<>();
        int topSubLevel = -1;
        for (int i = parentNode.getPos() + 1; i < mNodeList.size(); i++) {
            MainApp.WPDocumentStructureParam node = mNodeList.get(i);
            int level = node.getLevel();
            if (level > parentNode.getLevel()) {
                // Example: parent at position 2 with level 1, followed by levels 3, 2, 3, 1. Level
                // 3 sets topSubLevel to 3, level 2 lowers it to 2, and level 1 stops the scan. The
                // second pass then takes only position 4.
                if (i == parentNode.getPos() + 1 || level < topSubLevel) {
                    topSubLevel = level;
                }
            } else {
                break;
            }
        }

        for (int i = parentNode.getPos() + 1; i < mNodeList.size(); i++) {
            MainApp.WPDocumentStructureParam node = mNodeList.get(i);
            int level = node.getLevel();
            if (level > parentNode.getLevel()) {
                if (level == topSubLevel) {
                    subNodeList.add(node);
                }
            } else {
                break;
            }
        }

        return subNodeList;
    }

    /**
     * Adds each entry whose next entry is deeper and tracks the minimum level. Levels 1, 2, 1 give
     * only position 0. If no entry is followed by a deeper one, every entry at the minimum level
     * is used instead. An empty list returns an empty list.
     */
    private List<MainApp.WPDocumentStructureParam> getTopLevelNodes(List<MainApp.WPDocumentStructureParam> nodeList) {

        List<MainApp.WPDocumentStructureParam> topNodeList = new ArrayList<>();
        int topLevel = -1;
        int count = nodeList.size();
        for (int i = 0; i < count; i++) {
            MainApp.WPDocumentStructureParam node = nodeList.get(i);
            int nextLevel = -1;
            if (i + 1 < count) {
                MainApp.WPDocumentStructureParam nextNode = nodeList.get(i + 1);
                // A null next entry leaves nextLevel at -1, so the current entry is not added.
                if (nextNode != null) {
                    nextLevel = nextNode.getLevel();
                }
            }
            int level = node.getLevel();
            if (level < nextLevel) {
                topNodeList.add(node);
            }
            if (i == 0 || level < topLevel) {
                topLevel = level;
            }
        }

        if (topNodeList.size() == 0) {
            for (int i = 0; i < nodeList.size(); i++) {
                MainApp.WPDocumentStructureParam node = nodeList.get(i);
                if (topLevel == node.getLevel()) {
                    topNodeList.add(node);
                }
            }
        }

        return topNodeList;
    }

    /**
     * Fills the list given to the constructor as a side effect and returns this parser's own map.
     */
    public HashMap<Integer, Long> doParse() {
        List<MainApp.WPDocumentStructureParam> topNodeList = getTopLevelNodes(mNodeList);
        addNodes(topNodeList, 0);
        return mTreeNodePosInDocument;
    }

}
