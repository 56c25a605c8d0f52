/*
 * Maps between XML and beans by reflection. parse creates a bean and, for each child element of
 * the root, calls the String setter whose name matches the element case-insensitively. saveXml
 * goes the other way, starting from String getters that have matching setters. Failures are logged
 * and turned into null or false instead of being thrown.
 */
package com.peldelia.emp.client.uitl;

import com.peldelia.emp.client.debug.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 配置文件（XML）与配置 Bean 的转换：根元素下每个子元素对应 Bean 的一个字符串属性，
 * 例如 &lt;config&gt;&lt;appServerAddress&gt;127.0.0.1&lt;/appServerAddress&gt;&lt;/config&gt;
 */
public class ConfigUtil {

	/** 读取配置文件（本地路径或 assets:// 路径）；文件不存在或格式错误时为 null */
	public static <T> T parse(String path, Class<T> clazz) {
		InputStream in = null;
		try {
			in = FileUtil.getFileInputStream(path);
			// Any IOException, including a missing file reported by FileUtil.getFileInputStream,
			// returns null; the finally block closes the stream either way.
			return parse(in, clazz);
		} catch (IOException e) {
			Log.e("ConfigUtil", "配置文件不存在：" + path);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static <T> T parse(InputStream in, Class<T> clazz) {
		if (in == null) {
			return null;
		}
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			// The class needs an accessible no-argument constructor, otherwise the exception is
			// caught and null returned.
			T bean = clazz.newInstance();
			NodeList nodes = doc.getDocumentElement().getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				// Only direct child elements count; whitespace text and comment nodes between them
				// are skipped.
				if (node.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				// Elements with no matching setter are ignored, e.g. a foo element on a bean
				// without setFoo; text is trimmed before it is set.
				Method setter = setterOf(clazz, node.getNodeName());
				if (setter != null) {
					setter.invoke(bean, node.getTextContent().trim());
				}
			}
			return bean;
		} catch (Exception e) {
			Log.e("ConfigUtil", "配置文件解析错误：" + e);
			return null;
		}
	}

	/** 把 Bean 的各字符串属性写为 XML 文件，根元素为 root */
	public static boolean saveXml(String path, Object bean, String root) {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element rootElement = doc.createElement(root);
			doc.appendChild(rootElement);
			for (Method m : bean.getClass().getMethods()) {
				String name = m.getName();
				if (!name.startsWith("get") || name.length() < 4 || m.getParameterTypes().length != 0
						|| m.getReturnType() != String.class || Modifier.isStatic(m.getModifiers())) {
					continue;
				}
				String property = name.substring(3);
				// A getter without a matching String setter is not written, so read-only
				// properties do not appear in the file.
				if (setterOf(bean.getClass(), property) == null) {
					continue;
				}
				Object value = m.invoke(bean);
				if (value != null) {
					// The element name lower-cases the first letter, so getAppId gives an appId
					// element; null values write no element.
					Element e = doc.createElement(Character.toLowerCase(property.charAt(0)) + property.substring(1));
					e.setTextContent(value.toString());
					rootElement.appendChild(e);
				}
			}
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(javax.xml.transform.OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
			// Writer and declared encoding are both UTF-8, so the bytes match the XML declaration.
			try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
				t.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(w));
			}
			return true;
		} catch (Exception e) {
			Log.e("ConfigUtil", "配置文件保存错误：" + e);
			return false;
		}
	}

	/**
	 * Returns the first public single-String method named "set" plus the property, ignoring case.
	 */
	private static Method setterOf(Class<?> clazz, String property) {
		String name = "set" + property;
		for (Method m : clazz.getMethods()) {
			if (m.getName().equalsIgnoreCase(name) && m.getParameterTypes().length == 1
					&& m.getParameterTypes()[0] == String.class) {
				return m;
			}
		}
		return null;
	}
}
