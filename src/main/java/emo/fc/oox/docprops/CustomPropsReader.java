/*
 * Reads the custom-properties part and adds each property element to the target document as a
 * named custom property with a type and display text. readProperties finds the part through the
 * root relationships, checks that the root is a Properties element and hands each property child
 * to readProperty. readProperty walks that property's child elements and maps each element name to
 * an index into PropertiesConstantsObj.TYPE_ARRAY. Along the way it rewrites dates and booleans
 * into display text, and it stores any linkTarget as a separate document property named after the
 * property plus .link.
 */
package emo.fc.oox.docprops;

import app.doors.Document2;
import app.doors.DoorsDocument;
import emo.doors.settings.PropertyWriter;
import emo.fc.export.ColorUtil;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.OoxmlDocument;
import emo.resource.object.file.PropertiesConstantsObj;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 自定义属性读取器
 */
public class CustomPropsReader {

    /**
     * Whitespace, comment and other non-element nodes in the root's content are skipped, as are
     * elements with any name other than property.
     */
    public void readProperties(OoxmlDocument part, DoorsDocument target) {

        String docPropPath = part.findPartByRelTypeTarget(part.rootRelations, "http://schemas.openxmlformats.org/officeDocument/2006/relationships/custom-properties",
                "application/vnd.openxmlformats-officedocument.custom-properties+xml", null);
        if (docPropPath == null) return;

        Element root = part.readRootElement(docPropPath);
        if (root == null || !"Properties".equalsIgnoreCase(root.getName())) return;

        List list = root.content();
        if (list == null) return;

        int size = list.size();

        for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                String name = node.getName();
                Element product = (Element) node;
                if ("property".equalsIgnoreCase(name)) {
                    readProperty(product, target);
                }
            }
        }

    }

    /**
     * A property without a name attribute is dropped. Every value element under a named property
     * makes its own addCustomProperty call with the same name, so a property with two value
     * children is added twice.
     */
    private void readProperty(Element root, DoorsDocument doc) {

        List products = root.content();
        String name = root.attributeValue("name");
        if (products == null || name == null) return;

        String link = root.attributeValue("linkTarget");

        int size = products.size();

        for (int i = 0; i < size; i++) {
            Node node = (Node) products.get(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                String type = node.getName();
                Element fact = (Element) node;
                String value = node.getText();

                if (value == null) continue;

                // index into PropertiesConstantsObj.TYPE_ARRAY
                int fmt = 1;
                // For date types, a value that parses to a positive time is formatted as
                // yyyy-MM-dd after adding eight hours and keeps index 1. A date of zero or less
                // falls back to index 0 and keeps the raw text.
                if (ColorUtil.indexOf(OoxConstants.DATE_TYPES, type) != -1) {
                    long time = StyleParser.parseLongValue(value);
                    if (time > 0) {
                        value = new SimpleDateFormat("yyyy-MM-dd").format(new Date(time + 28800000L));
                    } else {
                        fmt = 0;
                    }
                } else if ("bool".equalsIgnoreCase(type)) {
                    // Only the exact lowercase text true maps to the first YES_OR_NO entry; any
                    // other text, such as TRUE or 1, maps to the second.
                    if ("true".equals(value)) {
                        value = PropertiesConstantsObj.YES_OR_NO[0];
                    } else {
                        value = PropertiesConstantsObj.YES_OR_NO[1];
                    }
                    fmt = 3;
                } else if (ColorUtil.indexOf(OoxConstants.NUMBER_TYPES, type) != -1) {
                    // For numeric types, the text is parsed only to test it and is stored
                    // unchanged: it gets index 2 if Double.parseDouble accepts it and index 0
                    // otherwise. For example, 3.5 gets 2 and 3,5 gets 0.
                    try {
                        Double.parseDouble(value);
                        fmt = 2;
                    } catch (NumberFormatException e) {
                        fmt = 0;
                    }
                } else {
                    // Any element name not in the date, bool or number groups is stored as raw
                    // text with index 0.
                    fmt = 0;
                }

                PropertyWriter.addCustomProperty(doc, name, null, PropertiesConstantsObj.TYPE_ARRAY[fmt], value);

                // The link is written once for each value child, each time under the same key, so
                // the later writes only repeat it.
                if (StyleParser.hasText(link)) {
                    ((Document2) doc).setProperty(name.concat(".link"), (Object) link);
                }

            }
        }
    }

}
