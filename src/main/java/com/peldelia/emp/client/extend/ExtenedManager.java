/*
 * Scans each subfolder of the assets plugins folder. Each .widget XML file registers widget type
 * names against Java classes in extendWidgetModel, and each .js file is read whole and appended to
 * extendWidgetJavascript. Both collections are static and are filled only by loadExtendWidget, so
 * it has to run before they are read. Calling it again appends the scripts a second time, while
 * map entries with the same type are overwritten.
 */
package com.peldelia.emp.client.extend;

import android.content.res.AssetManager;
import android.util.Xml;

import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.uitl.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 加载Assets目录下的Extend   js  模块
 *
 */
public class ExtenedManager {

	/**
	 * Maps a widget type name to a class, taken from the widgetType and widgetModel attributes.
	 */
	public static HashMap<String, Class> extendWidgetModel =
			new HashMap<String,Class>();
	public static ArrayList<String> extendWidgetJavascript = 
			new ArrayList<String>();

	
	public static void loadExtendWidget(){
		AssetManager asset = AppManager.getApp().getAssets();

		try {
			// Only one folder level below plugins is scanned, and an IOException from any listing
			// ends the whole scan.
			String[] plugins = asset.list("plugins");
			for(int i = 0;i<plugins.length;i++){
				String[] files = asset.list("plugins/"+plugins[i]);
				for(int j = 0;j<files.length;j++){
					// A file ending in neither suffix is ignored.
					if(files[j].endsWith(".widget")){
						loadWidgetModel("plugins/"+plugins[i]+"/"+files[j]);
					}
					if(files[j].endsWith(".js")){
						loadWidgetJascript("plugins/"+plugins[i]+"/"+files[j]);
					}
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void loadWidgetModel(String fileName){
		AssetManager asset = AppManager.getApp().getAssets();
		
		try {
			InputStream open = asset.open(fileName);
			// Errors in one widget file are printed, and the scan continues with the next file.
			parse(open);
			
		} catch (XmlPullParserException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (InstantiationException e) {

			e.printStackTrace();
		}
    
	}
	private static void loadWidgetJascript(String fileName){
		extendWidgetJavascript.add(FileUtil.getStringFromAssetsFile(fileName, AppManager.getApp()));
	}
	/**
	 * 解析Extend模块的XML文件
	 */
	public static Object parse(InputStream is) throws XmlPullParserException, IOException, IllegalAccessException,
			InstantiationException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		
		int eventType = parser.getEventType();
		// The first start tag is the root element and carries no mapping; every later start tag,
		// at any depth, is read as one widget entry.
		boolean isRoot = true;
			while(eventType != XmlPullParser.END_DOCUMENT){
			        
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					if(isRoot){
						isRoot = false;
					}else{
						String widgetType = parser.getAttributeValue("", "widgetType");
						String widgetModel = parser.getAttributeValue("", "widgetModel");
						Class<?> w = null;
						try {
							 // Class.forName loads and initializes the named class, and an unknown
							 // name is printed and that entry skipped. For example, a tag with
							 // widgetType "chart" and widgetModel "a.b.Chart" maps "chart" to
							 // a.b.Chart only if that class exists.
							 w = Class.forName(widgetModel);
							 extendWidgetModel.put(widgetType, w);
						} catch (ClassNotFoundException e1) {
							e1.printStackTrace();
						}
					}
				}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
		// This always returns null; the results are stored in extendWidgetModel.
		return null;
	}


}
