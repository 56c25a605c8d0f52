/*
 * Reads the extended-properties part and copies the manager, company and total editing time onto
 * the target document. It locates the part through the root relationships and requires a
 * Properties root. Each child element is matched by name, ignoring case. Children with an empty
 * name or empty text are skipped, and any other names are ignored.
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
 * 扩展属性读取器
 */
public class ExtendedPropsReader {

    public void readProperties(OoxmlDocument part, DoorsDocument target) {

        String docPropPath = part.findPartByRelTypeTarget(part.rootRelations, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties",
                "application/vnd.openxmlformats-officedocument.extended-properties+xml", null);
        if (docPropPath == null) return;

        Element root = part.readRootElement(docPropPath);
        if (root == null || !"Properties".equalsIgnoreCase(root.getName())) return;

        List list = root.elements();
        if (list == null) return;

        int size = list.size();

        for (int i = 0; i < size; i++) {
            Element node = (Element) list.get(i);
            if (node != null) {
                String name = node.getName();
                String uri = node.getText();

                if (!StyleParser.hasText(name) || !StyleParser.hasText(uri)) continue;

                if ("Manager".equalsIgnoreCase(name)) {
                    PropertyWriter.setManager(target, uri);
                } else if ("Company".equalsIgnoreCase(name)) {
                    PropertyWriter.setCompany(target, uri);
                } else if ("TotalTime".equalsIgnoreCase(name)) {
                    // The parsed int is widened to long, so the multiplication by 60 below cannot
                    // overflow. Only a positive value is stored, so a TotalTime of 0 leaves the
                    // edit time as it was. For example, 15 is stored as 900.
                    long total = NumberParser2.parseInt(uri, 0);
                    if (total > 0) {
                        // minutes to seconds
                        total *= 60;
                        PropertyWriter.setEditTime(target, total);
                    }
                }
            }
        }
    }
}
