/*
 * Declares 18 fixed dom4j namespaces, each a prefix and URI pair, as interface constants, which
 * are implicitly public, static and final and so shared by every class that implements or names
 * the interface. Sixteen of them repeat, under longer names, prefixes and URIs that
 * ExportContext.initData assigns to its own fields; cdr and p14 are set there but absent here,
 * while the last two constants, mc and inkml, are declared only here.
 */
package emo.fc.ooxml;

import org.dom4j.Namespace;

public interface OoxNamespaces {
    Namespace officeNamespace = new Namespace("o", "urn:schemas-microsoft-com:office:office");
    Namespace relationshipsNamespace = new Namespace("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
    Namespace drawingmlNamespace = new Namespace("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
    Namespace mathNamespace = new Namespace("m", "http://schemas.openxmlformats.org/officeDocument/2006/math");
    Namespace vmlNamespace = new Namespace("v", "urn:schemas-microsoft-com:vml");
    Namespace wordprocessingNamespace = new Namespace("w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
    Namespace presentationNamespace = new Namespace("p", "http://schemas.openxmlformats.org/presentationml/2006/main");
    Namespace wordprocessingShapeNamespace = new Namespace("wps", "http://schemas.microsoft.com/office/word/2010/wordprocessingShape");
    Namespace wordprocessingDrawingNamespace = new Namespace("wp", "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing");
    Namespace pictureNamespace = new Namespace("pic", "http://schemas.openxmlformats.org/drawingml/2006/picture");
    Namespace markupCompatibilityNamespace = new Namespace("mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
    Namespace spreadsheetDrawingNamespace = new Namespace("xdr", "http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing");
    Namespace wordprocessingGroupNamespace = new Namespace("wpg", "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup");
    Namespace wordprocessingCanvasNamespace = new Namespace("wpc", "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas");
    Namespace word10Namespace = new Namespace("w10", "urn:schemas-microsoft-com:office:word");
    Namespace word14Namespace = new Namespace("w14", "http://schemas.microsoft.com/office/word/2010/wordml");
    Namespace drawing14Namespace = new Namespace("a14", "http://schemas.microsoft.com/office/drawing/2010/main");
    /**
     * The only constant here whose URI identifies an ink markup schema rather than a document or
     * drawing schema.
     */
    Namespace inkmlNamespace = new Namespace("inkml", "http://www.w3.org/2003/InkML");
}
