package com.draletia.utils;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.draletia.bean.OrgBean;
import com.draletia.utils.adapter.TreeListViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The document's outline panel lists the headings depth first under their parents, shows only
 * the children of opened headings, and opening or closing a heading shows or hides what is below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TreeHelperTest {

    /** Headings in the order the parser may give them: a child can come before its siblings' parents. */
    private static final List<OrgBean> OUTLINE = Arrays.asList(
            new OrgBean(1, 0, "Chapter 1"),
            new OrgBean(5, 0, "Chapter 2"),
            new OrgBean(2, 1, "1.1"),
            new OrgBean(6, 5, "2.1"),
            new OrgBean(3, 2, "1.1.1"),
            new OrgBean(4, 1, "1.2"));

    private static TreeListViewAdapter<OrgBean> adapter() throws IllegalAccessException {
        return new TreeListViewAdapter<OrgBean>(RuntimeEnvironment.getApplication(), null, OUTLINE, 1) {
            @Override
            public View getConvertView(Node node, int position, View convertView, ViewGroup parent) {
                return convertView;
            }
        };
    }

    private static String shown(TreeListViewAdapter<OrgBean> adapter) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Node node = (Node) adapter.getItem(i);
            rows.add(node.getLevel() + ":" + node.getName());
        }
        return rows.toString();
    }

    @Test
    public void theOutlineIsDepthFirstWithTheTopLevelOpen() throws Exception {
        List<Node> all = TreeHelper.getSortedNodes(OUTLINE, 1);
        List<String> names = new ArrayList<String>();
        for (Node node : all) {
            names.add(node.getName());
        }
        assertEquals("[Chapter 1, 1.1, 1.1.1, 1.2, Chapter 2, 2.1]", names.toString());

        // default expand level 1: the chapters are open, 1.1 is not, so 1.1.1 is hidden
        TreeListViewAdapter<OrgBean> adapter = adapter();
        assertEquals("[0:Chapter 1, 1:1.1, 1:1.2, 0:Chapter 2, 1:2.1]", shown(adapter));
        Node chapter1 = (Node) adapter.getItem(0), section = (Node) adapter.getItem(1);
        assertEquals(android.R.drawable.arrow_up_float, chapter1.getIcon());
        assertEquals(android.R.drawable.arrow_down_float, section.getIcon());
        assertEquals(-1, ((Node) adapter.getItem(2)).getIcon());
    }

    @Test
    public void closingAHeadingClosesAllBelowIt() throws Exception {
        TreeListViewAdapter<OrgBean> adapter = adapter();
        adapter.expandOrCollapseNode(2);
        assertEquals("[0:Chapter 1, 1:1.1, 2:1.1.1, 1:1.2, 0:Chapter 2, 1:2.1]", shown(adapter));
        adapter.expandOrCollapseNode(1);
        assertEquals("[0:Chapter 1, 0:Chapter 2, 1:2.1]", shown(adapter));
        // reopening the chapter leaves 1.1 closed
        adapter.expandOrCollapseNode(1);
        assertEquals("[0:Chapter 1, 1:1.1, 1:1.2, 0:Chapter 2, 1:2.1]", shown(adapter));
        // a leaf does not toggle
        adapter.expandOrCollapseNode(6);
        assertEquals(5, adapter.getCount());
    }
}
