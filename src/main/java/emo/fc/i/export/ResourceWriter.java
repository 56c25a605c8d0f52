/*
 * Builds the objects-data XML document of a UOF package and copies referenced files into the
 * package. getRoot creates the document and its root lazily, adding the objects namespace and the
 * owner's xsi namespace with a schemaLocation; getDocument returns null until then. addObject
 * appends one object element per call with its identifier, inline flag and optional type keys.
 * addResource copies a source file into the owner's docName/data directory under a sequential name
 * and records its package path through addPath.
 */
package emo.fc.i.export;

import emo.fc.export2.AbstractUofWriter;
import emo.fc.html.StyleParser;
import emo.fc.para.FileUtil2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

public class ResourceWriter {

	private AbstractUofWriter owner;
	private Namespace namespace;
	private Document document;
	private Element rootElement;
	/**
	 * Counts resources that have a dot in their source; nextId pads the count with leading zeros
	 * to five digits, so 7 gives 00007 while 123456 stays 123456.
	 */
	private int counter;
	private StringBuffer idBuffer;
	private StringBuffer numBuffer;

	public ResourceWriter(AbstractUofWriter owner) {
		this.owner = owner;
		initNamespace();
	}

	private void initNamespace() {
		namespace = new Namespace("对象", "http://schemas.uof.org/cn/2009/objects");
	}

	private String nextId() {
		counter++;
		if (idBuffer == null) {
			idBuffer = new StringBuffer(5);
		} else {
			idBuffer.delete(0, idBuffer.length());
		}
		if (numBuffer == null) {
			numBuffer = new StringBuffer(1);
		} else {
			numBuffer.delete(0, numBuffer.length());
		}
		numBuffer.append(counter);
		int l = numBuffer.length();
		if (l < 5) {
			l = 5 - l;
			for (int i = 0; i < l; i++) {
				idBuffer.append("0");
			}
		}
		idBuffer.append(numBuffer);
		return idBuffer.toString();
	}

	/**
	 * The root is built once; later calls return the same element and leave the document
	 * unchanged.
	 */
	public Element getRoot() {
		if (rootElement != null) {
			return rootElement;
		}
		document = DocumentHelper.createDocument();
		QName qn = new QName("对象数据集_D700", namespace);
		rootElement = document.addElement(qn);
		rootElement.add(namespace);
		rootElement.add(owner.xsiNamespace);
		qn = new QName("schemaLocation", owner.xsiNamespace);
		rootElement.addAttribute(qn, "http://schemas.uof.org/cn/2009/objects D:\\UOF\\uof2_schema\\对象数据集.xsd");
		return rootElement;
	}

	public Element addObject(Element dest, String id, boolean inline, String publicKey, String privateKey) {
		QName qn = new QName("对象数据_D701", namespace);
		Element e = dest.addElement(qn);
		e.addAttribute("标识符_D704", id);
		e.addAttribute("是否内嵌_D705", inline ? "true" : "false");
		if (publicKey != null) {
			e.addAttribute("公共类型_D706", publicKey);
		}
		if (privateKey != null) {
			e.addAttribute("私有类型_D707", privateKey);
		}
		return e;
	}

	public void addResource(Element dest, String src) {
		String path = "";
		// A source without a dot is treated as not a file: the path stays empty and addPath still
		// adds an empty path element.
		if (src.indexOf('.') < 0) {
			// 不带扩展名不会是文件
		} else {
			String docPath = owner.docName + File.separator + "data";
			FileUtil2.ensureDirectory(docPath);
			// The new name keeps the source's text from its last dot: with the counter at 2,
			// pic/a.png is copied as 00003.png and recorded as /data/00003.png.
			String fileName = nextId() + src.substring(src.lastIndexOf('.'));
			String destPath = docPath + File.separator + fileName;
			File file = new File(src);
			if (file.exists()) {
				StyleParser.copyContent(src, destPath, false);
			} else {
				try {
					// A source not found on disk is looked up as a classpath resource; if it is
					// not found there either, or an IOException occurs, nothing is copied but the
					// path is still recorded.
					InputStream in = getClass().getResourceAsStream(src);
					if (in != null) {
						OutputStream out = new FileOutputStream(destPath);
						byte[] buf = new byte[4096];
						int i = 0;
						while ((i = in.read(buf)) > 0) {
							out.write(buf, 0, i);
						}
						in.close();
						out.close();
					}
				} catch (IOException e) {
				}
			}
			path = "/data/" + fileName;
		}
		addPath(dest, path);
	}

	public Document getDocument() {
		return document;
	}

	public void addPath(Element e, String s) {
		if (s != null) {
			QName qn = new QName("路径_D703", namespace);
			e = e.addElement(qn);
			e.addText(s);
		}
	}

	/**
	 * getRoot and addResource dereference owner, so they fail once it is nulled here.
	 */
	public void dispose() {
		owner = null;
		idBuffer = null;
		numBuffer = null;
		if (namespace != null) {
			namespace.detach();
			namespace = null;
		}
		if (document != null) {
			document.clearContent();
			document = null;
		}
		if (rootElement != null) {
			rootElement.clearContent();
			rootElement = null;
		}
	}
}
