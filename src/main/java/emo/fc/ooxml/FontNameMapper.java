/*
 * Reads a DrawingML theme part and keeps its colour scheme, its major and minor font tables and
 * its four format-style lists for later lookups. loadTheme reads the root element at the stored
 * path and steps into themeElements when present. It then hands clrScheme, fontScheme and
 * fmtScheme to parsers that fill the maps and vectors. getColor and getTypeface answer by exact
 * key and return null when a table was never built. mergeFrom layers another instance's values in
 * before loading, while copy, reset and release duplicate or drop the tables.
 */
package emo.fc.ooxml;

import emo.fc.html.StyleParser;
import emo.fc.oox.ColorUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * 主题对象
 * 解析DrawingML主题中的颜色、字体和样式方案
 * 
 * 
 */
public class FontNameMapper{
    //文档对象用于读取主题
    private OoxmlDocument themeSource;
    //主题颜色方案的名称
    private String colorSchemeName;
    //主题字体方案的名称
    private String fontSchemeName;
    //主题样式方案的名称
    private String formatSchemeName;
    //主题名称
    private String themeName;

    //主题的颜色映射表key为主题颜色映射标签
    private HashMap<String, com.android.a.a.g> colors;

    //主要字体映射表,key为文字脚本名
    private HashMap<String, String> majorFonts;
    //次要字体映射表,key为文字脚本名
    private HashMap<String, String> minorFonts;
    //填充样式矩阵容器
    //该容器中填充的为样式元素
    private Vector<Element> fillStyles;
    //线条样式矩阵容器
    //该容器中填充的为线条属性 
    //例如：ln
    private Vector<Element> lineStyles;
    //效果样式矩阵容器
    //该容器中填充的为效果样式
    //例如：effectLst
    private Vector<Element> effectStyles;
    //填充样式矩阵容器
    //该容器中填充的为背景填充样式
    private Vector<Element> bgFillStyles;
    
    /**
     * OPC part path passed to readRootElement in loadTheme; copy carries it over and getPath
     * returns it.
     */
    private String path;

    /**
     * Leaves every table null and loads nothing; copy builds on this and fills the fields itself.
     */
    public FontNameMapper() {
    }
    /**
     * 构造器
     * @param ts 文档对象
     * @param p 主题所在OPC路径
     */
    public FontNameMapper(OoxmlDocument ts, String p) {
        // Both the source and the path must be set before loadTheme, which reads the root element
        // through themeSource at path.
        themeSource = ts;
        path = p;
        loadTheme();
    }
    
    public FontNameMapper(OoxmlDocument ts, String p, FontNameMapper other) {
        // Merged values survive only where the loaded theme lacks the matching part. A present
        // clrScheme or fontScheme builds fresh maps that replace the merged ones, and a present
        // style list replaces its vector. themeName is overwritten whenever a root element is
        // read.
        mergeFrom(other);
        themeSource = ts;
        path = p;
        loadTheme();
    }

    /**
     * 解析颜色
     * @param name 颜色映射标签
     * @param c 颜色元素
     */
    private void parseColor(String name, Element c) {
        String value = null;
        // srgbClr val is used as is; otherwise a sysClr is used. For example, a sysClr with val
        // "windowText" and lastClr "000000" stores parseHex("000000"). If neither child exists, or
        // lastClr is absent, nothing is stored and getColor returns null for that name.
        Element v = (Element)StyleParser.getChildByName(c,"srgbClr");
        if (v != null){//若存在srgbClr直接取值
            value = v.attributeValue("val");//直接使用16进制
        } else {
            v = (Element)StyleParser.getChildByName(c,"sysClr");
            if (v != null) {//若为系统颜色sysClr,取lastClr属性
                String tmp = v.attributeValue("val");
                // hasText guards against a missing val before equals; only the exact lowercase
                // "window" gets the white override, ignoring lastClr.
                if (StyleParser.hasText(tmp) && tmp.equals("window")){
                    value = "FFFFFF";
                }else {
                    value = v.attributeValue("lastClr");
                }
            }
        }
        // colors must already exist; parseColorScheme creates it before calling here. The key is
        // the element name as written, e.g. "accent1".
        if (value != null){//将解析后的颜色值16进制转换存入颜色映射表
            com.android.a.a.g rgbValue = ColorUtil.parseHex(value);
            colors.put(name, rgbValue);
        }
    }
    /**
     * 解析字体
     * @param name 字体映射标签名
     * @param f 字体
     * @param isMajor true为主要字体映射false为次要字体映射
     */
    private void parseFont(String name,Element f,boolean isMajor) {
        // Entries without a non-empty typeface are skipped entirely and leave no key.
        String typeface = f.attributeValue("typeface");//获取字体
        if (StyleParser.hasText(typeface)){
            //获取脚本语种
            String script = f.attributeValue("script");
            // A script attribute replaces the element name as key, so a font element with script
            // "Hang" is stored under "Hang" while a latin element is stored under "latin". A later
            // entry with the same key overwrites the earlier one.
            if (StyleParser.hasText(script)) {
                name = script;//以脚本语种作为映射key
            }
            // Both maps must exist; parseFontScheme creates them before parseFontGroup runs.
            if (isMajor) {
                majorFonts.put(name, typeface);
            } else {
                minorFonts.put(name, typeface);
            }
        }
    }
    
    /**
     * A fresh map replaces any colours merged earlier. Only element children named as one of the
     * twelve scheme slots (dk1 to folHlink) are parsed. Names match ignoring case but are stored
     * as written, and getColor looks up case-sensitively, so "DK1" would not be found as "dk1".
     */
    private void parseColorScheme(Element cs) {
        colorSchemeName = cs.attributeValue("name");//解析颜色方案名称
        List colorList = cs.content();//获取颜色方案下所有的节点
        if (colorList != null) {
            colors = new HashMap<String,com.android.a.a.g>();
            int s = colorList.size();
            for (int i = 0; i < s; i++){
                Node child = (Node)colorList.get(i);
                if (child.getNodeType() == Node.ELEMENT_NODE){
                    Element tmp = (Element)child;//转换为元素
                    String name = tmp.getName();
                    if ("dk1".equalsIgnoreCase(name)
                            || "lt1".equalsIgnoreCase(name)
                            || "dk2".equalsIgnoreCase(name)
                            || "lt2".equalsIgnoreCase(name)
                            || "accent1".equalsIgnoreCase(name)
                            || "accent2".equalsIgnoreCase(name)
                            || "accent3".equalsIgnoreCase(name)
                            || "accent4".equalsIgnoreCase(name)
                            || "accent5".equalsIgnoreCase(name)
                            || "accent6".equalsIgnoreCase(name)
                            || "hlink".equalsIgnoreCase(name)
                            || "folHlink".equalsIgnoreCase(name))
                        parseColor(name,tmp);//解析颜色
                }
            }
        }
    }
    
    /**
     * Only font, latin, ea and cs children are read; any other element in the group is ignored.
     */
    private void parseFontGroup(Element fs, boolean isMajor){
        List fontList = fs.content();//获取主要字体/次要字体节点
        if (fontList != null){
            int s = fontList.size();
            for (int i = 0; i < s; i++){
                Node child = (Node)fontList.get(i);
                if (child.getNodeType() == Node.ELEMENT_NODE){
                    Element tmp = (Element)child;
                    String name = tmp.getName();
                    if ("font".equalsIgnoreCase(name)
                            || "latin".equalsIgnoreCase(name)
                            || "ea".equalsIgnoreCase(name)
                            || "cs".equalsIgnoreCase(name))
                        parseFont(name,tmp,isMajor);//解析字体
                }
            }
        }
    }
    
    private void parseFontScheme(Element fs){
        fontSchemeName = fs.attributeValue("name");
        List fontschemelist = fs.content();//获取节点集fontScheme/majorFont和minorFont
        if (fontschemelist != null){
            // Both maps are rebuilt even when only one of majorFont or minorFont is present, so
            // the missing group ends up empty rather than null and merged entries are dropped.
            majorFonts = new HashMap<String,String>();//实例化主要字体映射表
            minorFonts = new HashMap<String,String>();//实例化次要字体映射表
            int s = fontschemelist.size();
            for (int i = 0; i < s; i++){//遍历二级节点
                Node child = (Node)fontschemelist.get(i);
                if (child.getNodeType() == Node.ELEMENT_NODE){
                    Element tmp = (Element)child;
                    String name = tmp.getName();
                    if ("majorFont".equalsIgnoreCase(name)) {
                        parseFontGroup(tmp, true);//解析主要字体
                    } else if ("minorFont".equalsIgnoreCase(name)) {
                        parseFontGroup(tmp, false);//解析次要字体
                    }
                }
            }
        }
    }
    
    /**
     * Each of the four style lists is dispatched by name, ignoring case. formatSchemeName is never
     * read here, so it only comes from mergeFrom.
     */
    private void parseFormatScheme(Element fs){
        List schemelist = fs.content();//获取主题样式方案集合
        if (schemelist != null) {
            int s = schemelist.size();
            for (int i = 0; i < s; i++){
                Node child = (Node)schemelist.get(i);
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    Element tmp = (Element)child;
                    String name = tmp.getName();
                    if ("fillStyleLst".equalsIgnoreCase(name)) {//填充样式矩阵
                        parseFillStyles(tmp);
                    } else if ("lnStyleLst".equalsIgnoreCase(name)) {//线条样式矩阵
                        parseLineStyles(tmp);
                    } else if ("effectStyleLst".equalsIgnoreCase(name)){//效果样式矩阵
                        parseEffectStyles(tmp);
                    } else if ("bgFillStyleLst".equalsIgnoreCase(name)){//背景样式矩阵
                        parseBgFillStyles(tmp);
                    }
                }
            }
        }
    }
    
    /**
     * Keeps every element child in document order, so index 0 is the first entry of the list; the
     * vector holds the dom4j elements themselves.
     */
    private void parseFillStyles(Element fs) {
        List fillList = fs.content();
        if (fillList != null) {
            fillStyles = new Vector<Element> ();
            int s = fillList.size();
            for (int i = 0; i < s; i++) {
                Node child =(Node) fillList.get(i);
                if (child.getNodeType() == Node.ELEMENT_NODE)
                    fillStyles.addElement((Element)child);
            }
        }
    }
    
    /**
     * Same rule as the fill list: element children only, in document order.
     */
    private void parseLineStyles(Element ls){
        List lineList = ls.content();
        if (lineList != null) {
            lineStyles = new Vector<Element>();
            int s = lineList.size();
            for (int i = 0; i < s; i++) {
                Node child =(Node) lineList.get(i);
                if (child.getNodeType() == Node.ELEMENT_NODE)
                    lineStyles.addElement((Element)child);
            }
        }
    }
    
    /**
     * Same rule as the fill list, for effect style entries.
     */
    private void parseEffectStyles(Element es){
        List effectList = es.content();
        if (effectList != null) {
            effectStyles = new Vector<Element>();
            int s = effectList.size();
            for (int i = 0; i < s; i++) {
                Node child =(Node) effectList.get(i);
                if (child.getNodeType() == Node.ELEMENT_NODE)
                    effectStyles.addElement((Element)child);
            }
        }
    }
    
    /**
     * Same rule as the fill list, for background fill entries.
     */
    private void parseBgFillStyles(Element bs){
        List bgList = bs.content();
        if (bgList != null) {
            bgFillStyles = new Vector<Element>();
            int s = bgList.size();
            for (int i = 0; i < s; i++) {
                Node child =(Node) bgList.get(i);
                if (child.getNodeType() == Node.ELEMENT_NODE)
                    bgFillStyles.addElement((Element)child);
            }
        }
    }
    /**
     * 根据颜色映射标签获取颜色
     * @param name 准备获取的颜色
     * @return
     */
    public com.android.a.a.g getColor(String name) {
        // colors stays null until a colour scheme is parsed or merged.
        if (colors == null)
            return null;
        return colors.get(name);
    }
    /**
     * 根据字体脚本code和（主、次）字体区域分别获取字体
     * @param c 字体脚本code
     * @param isMajor true为主要字体
     *                false为次要字体
     * @return
     */
    
    public String getTypeface(String c,boolean isMajor) {
        // The key is a script code or one of the element names latin, ea, cs or font. Returns null
        // when the chosen table was never built or has no entry for it.
        String temp = null;
        if (isMajor) {
            if (majorFonts == null)
                return null;
            temp = (String)majorFonts.get(c);//根据脚本code获取对应的字体
        } else {
            if (minorFonts == null)
                return null;
            temp = (String)minorFonts.get(c);
        }
        
        return temp;
    }
    /**
     * 加载主题信息
     */
    protected void loadTheme() {
        // Any exception while reading or parsing is printed and swallowed, leaving whatever tables
        // were filled before the failure.
        try {
            Element o = themeSource.readRootElement(path);
            Element theme = o;
            // A null root leaves all state unchanged, including themeName.
            if (theme == null) {
                return ;
            }
            themeName = theme.attributeValue("name");//获取主题名称
            Element o2 = (Element)StyleParser.getChildByName(theme, "themeElements");
            // When themeElements is absent, the schemes are looked for directly under the root.
            if (o2 != null)
                theme = o2;
            o2 = (Element)StyleParser.getChildByName(theme, "clrScheme");
            if (o2 != null)
                parseColorScheme(o2);//解析颜色方案
            o2 = (Element)StyleParser.getChildByName(theme, "fontScheme");
            if (o2 != null)
                parseFontScheme(o2);//解析字体方案
            o2 = (Element)StyleParser.getChildByName(theme, "fmtScheme");
            if (o2 != null)
                parseFormatScheme(o2);//解析样式方案
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 合并主题信息
     * @param other 主题信息
     */
    public void mergeFrom(FontNameMapper other) {
        // Style vectors and names are taken by reference, and only when the other has them.
        // effectStyles is not taken.
        if (other.fillStyles != null)
            fillStyles = other.fillStyles;
        if (other.lineStyles != null)
            lineStyles = other.lineStyles;
        if (other.bgFillStyles != null)
            bgFillStyles = other.bgFillStyles;
        
        if (other.colorSchemeName != null)
            colorSchemeName = other.colorSchemeName;
        if (other.fontSchemeName != null)
            fontSchemeName = other.fontSchemeName;
        if (other.formatSchemeName != null)
            formatSchemeName = other.formatSchemeName;
        if (other.themeName != null)
            themeName = other.themeName;
        
        // Maps are merged key by key, so local entries missing from other survive while shared
        // keys take other's value. The value objects themselves are shared.
        if (other.colors != null){
            if (colors == null)
                colors = new HashMap<String, com.android.a.a.g>();
            Iterator<String> iterator = other.colors.keySet().iterator();
            while (iterator.hasNext()) {
                String n = iterator.next();
                colors.put(n, other.colors.get(n));
            }
        }
        
        if (other.majorFonts != null) {
            if (majorFonts == null)
                majorFonts = new HashMap<String, String>();
            Iterator<String> iterator = other.majorFonts.keySet().iterator();
            while (iterator.hasNext()) {
                String n = iterator.next();
                majorFonts.put(n, other.majorFonts.get(n));
            }
        }
        
        if (other.minorFonts != null) {
            if (minorFonts == null)
                minorFonts = new HashMap<String, String>();
            Iterator<String> iterator = other.minorFonts.keySet().iterator();
            while (iterator.hasNext()) {
                String n = iterator.next();
                minorFonts.put(n, other.minorFonts.get(n));
            }
        }
    }

    /**
     * 获取主题名称
     * @return
     */
    public String getThemeName() {
        return themeName;
    }
    /**
     * 获取路径
     * @return
     */
    public String getPath() {
        return path;
    }
    @Override
    public Object clone() {
        // Delegates to copy, so it has the same preconditions.
        return copy();
    }
    /**
     * 获取填充样式矩阵
     * @return
     */
    public Vector<Element> getFillStyles() {
        return fillStyles;
    }
    /**
     * 获取线条样式矩阵
     * @return
     */
    public Vector<Element> getLineStyles() {
        return lineStyles;
    }
    /**
     * 获取效果样式矩阵
     * @return
     */
    public Vector<Element> getEffectStyles() {
        return effectStyles;
    }
    /**
     * 获取背景样式矩阵
     * @return
     */
    public Vector<Element> getBgFillStyles() {
        return bgFillStyles;
    }
    /**
     * 复制主题
     * @return
     */
    public FontNameMapper copy() {
        FontNameMapper copy = new FontNameMapper();
        // colors, both font maps and the bg, fill and line vectors are cloned without a null
        // check, so all must be set. Clones are shallow: new containers over the same colour
        // objects and elements. themeSource and effectStyles are not carried over.
        copy.colors = (HashMap<String, com.android.a.a.g>)colors.clone();
        
        copy.colorSchemeName = colorSchemeName;
        copy.path = path;
        
        copy.formatSchemeName = formatSchemeName;
        copy.fontSchemeName = fontSchemeName;
        
        copy.majorFonts = (HashMap<String, String>)majorFonts.clone();
        copy.minorFonts = (HashMap<String, String>)minorFonts.clone();
        
        copy.bgFillStyles = (Vector<Element>)bgFillStyles.clone();
        copy.fillStyles = (Vector<Element>)fillStyles.clone();
        copy.lineStyles = (Vector<Element>)lineStyles.clone();
        
        copy.themeName = themeName;
        
        return copy;
    }
    
    protected void reset() {
        path = null;
        themeSource = null;
        colorSchemeName = null;
        fontSchemeName = null;
        formatSchemeName = null;
        themeName = null;
        
        // Clearing before nulling also empties any vector that was taken by reference in
        // mergeFrom, since it is the same object as the source instance's.
        if (colors != null) {
            colors.clear();
            colors = null;
        }
        if (majorFonts != null) {
            majorFonts.clear();
            majorFonts = null;
        }
        if (minorFonts != null) {
            minorFonts.clear();
            minorFonts = null;
        }
        if (fillStyles != null) {
            fillStyles.clear();
            fillStyles = null;
        }
        if (lineStyles != null) {
            lineStyles.clear();
            lineStyles = null;
        }
        if (effectStyles != null) {
            effectStyles.clear();
            effectStyles = null;
        }
        if (bgFillStyles != null) {
            bgFillStyles.clear();
            bgFillStyles = null;
        }
    }

    /** Drops the theme tables and the document reference once the package is closed. */
    public void release() {
        if (colors != null) {
            colors.clear();
            colors = null;
        }
        if (majorFonts != null) {
            majorFonts.clear();
            majorFonts = null;
        }
        if (minorFonts != null) {
            minorFonts.clear();
            minorFonts = null;
        }
        // Unlike reset, release keeps the names and path. It nulls the style vectors without
        // clearing them, so other holders of those vectors keep their contents.
        fillStyles = null;
        lineStyles = null;
        effectStyles = null;
        bgFillStyles = null;
        themeSource = null;
    }
}
