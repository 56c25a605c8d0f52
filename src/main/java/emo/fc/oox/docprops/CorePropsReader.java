/*
 * Reads the package's core-properties part and copies its recognised child elements onto the
 * target document's properties. The part is found through the root relationships by relationship
 * type and content type. If no part is found, or its root is not a coreProperties element, nothing
 * is written. Each child is matched by its local name, ignoring case. Text values pass straight
 * through, while revision and the three timestamps are parsed and written only when positive.
 */
package emo.fc.oox.docprops;

import app.doors.DoorsDocument;
import emo.doors.settings.PropertyWriter;
import emo.commonkit.format.NumberParser2;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxmlDocument;

import java.util.List;

import org.dom4j.Element;

/**
 * 内核属性读取器
 */
public class CorePropsReader {

    /**
     * Children are visited in document order, and an element name not listed below is ignored. If
     * a name appears twice, each occurrence is written in turn, so the last one holds.
     */
    public void readProperties(OoxmlDocument part, DoorsDocument target) {

        String docPropPath = part.findPartByRelTypeTarget(part.rootRelations, "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties",
                "application/vnd.openxmlformats-package.core-properties+xml", null);
        if (docPropPath == null) return;

        Element root = part.readRootElement(docPropPath);
        if (root == null || !"coreProperties".equalsIgnoreCase(root.getName())) return;

        List list = root.elements();
        if (list == null) return;

        int size = list.size();

        for (int i = 0; i < size; i++) {
            Element node = (Element) list.get(i);
            if (node != null) {
                String name = node.getName();
                String uri = node.getText();

                // A child with an empty name or empty text is skipped before matching, so an empty
                // element never overwrites an existing property.
                if (!StyleParser.hasText(name) || !StyleParser.hasText(uri)) continue;

                if ("title".equalsIgnoreCase(name)) {
                    PropertyWriter.setTitle(target, uri);
                } else if ("subject".equalsIgnoreCase(name)) {
                    PropertyWriter.setSubject(target, uri);
                } else if ("creator".equalsIgnoreCase(name)) {
                    PropertyWriter.setCreator(target, uri);
                } else if ("keywords".equalsIgnoreCase(name)) {
                    PropertyWriter.setKeywords(target, uri);
                } else if ("description".equalsIgnoreCase(name)) {
                    PropertyWriter.setDescription(target, uri);
                } else if ("lastModifiedBy".equalsIgnoreCase(name)) {
                    PropertyWriter.setLastModifiedBy(target, uri);
                } else if ("revision".equalsIgnoreCase(name)) {
                    // The revision is stored only when it parses to a positive number, so a
                    // revision of zero or a negative revision leaves the document unchanged.
                    int revision = NumberParser2.parseInt(uri, 0);
                    if (revision > 0) {
                        PropertyWriter.setRevision(target, revision);
                    }
                } else if ("lastPrinted".equalsIgnoreCase(name)) {
                    // The three timestamps share one pattern: the text is parsed to a long,
                    // results of zero or less are dropped, and 28,800,000 ms (eight hours) is
                    // added before storing. For example, a parsed 1,000 is stored as 28,801,000.
                    long last = StyleParser.parseLongValue(uri);
                    if (last > 0) {
                        // Unlike the other properties, lastPrinted is not written through
                        // PropertyWriter but through setCellValue with fixed coordinates, as a
                        // boxed Long.
                        target.setCellValue(600001, 1, 7, Long.valueOf(last + 28800000L));
                    }
                } else if ("created".equalsIgnoreCase(name)) {
                    long created = StyleParser.parseLongValue(uri);
                    if (created > 0) {
                        PropertyWriter.setCreateTime(target, created + 28800000L);
                    }
                } else if ("modified".equalsIgnoreCase(name)) {
                    long modified = StyleParser.parseLongValue(uri);
                    if (modified > 0) {
                        PropertyWriter.setModifyTime(target, modified + 28800000L);
                    }
                } else if ("category".equalsIgnoreCase(name)) {
                    PropertyWriter.setCategory(target, uri);
                }
            }
        }
    }
}
