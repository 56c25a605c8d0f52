package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.commonkit.MeasureUtil;
import emo.commonkit.format.NumberParser2;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style2.NamedIndexList;
import emo.wp.model.AttributeStyleManager;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.HTMLScanner;
import orge.html.css.WStyleSheet;

// This file is one part of ColorRegistry. It holds the code that reads slide groups,
// print and transition settings and guides, and that loads the style sheet.
public class ColorRegistry
{
	private AttributeSet cssStyle;
	private WStyleSheet styleSheet;
	private IntArrayList bodyTextStyle;
	private IntArrayList deletedIds;
	private ShapeGroup2 currentLayout;
	private IntHashtable2 slideIdMap;
	TextStyle baseAttributes2;
	private SimpleAttributeSet bodyStyle;
	private SimpleAttributeSet baseStyle;
	private SimpleAttributeSet baseAttributes;
	private IntArrayList hiddenIds;
	private int sectionCount;
	private NamedIndexList actionTable;
	private Vector<Integer> integerList;
	private SimpleAttributeSet baseParaStyle;
	private SimpleAttributeSet bulletAttrs;
	private AttributeStyleManager attrManager;
	private int baseIndex;
	private SimpleAttributeSet bodyStyle2;
	private SimpleAttributeSet bulletTemplate;
	private IntArrayList bookmarkIds;
	private HashMap<String,IntArrayList> bookmarkMap;
	private String imageName;
	private int baseFontSize3;
	protected PresentationModel slideModel;
	protected DoorsRecord doc;
	public int anchorRow;
	public int pageCount2;
	protected int count;
	protected Vector<String> names;
	protected short flags;
	protected DrawingState context;
	private String basePath;

	/**
	 * Reads one slide group's name and the slides it lists.
	 */
	private void readSlideGroup(Node paramNode)
	{
		try
		{
			if (isElementNode(paramNode))
			{
				Element localElement = (Element) paramNode;
				if (localElement.attributeCount() > 0)
				{
					String str = localElement.attributeValue("Name", true);
					if (StyleParser.hasText(str))
					{
						this.actionTable = new NamedIndexList();
						this.actionTable.setName(str);
					}
					str = localElement.attributeValue("slides", true);
					if (StyleParser.hasText(str))
					{
						StringTokenizer localStringTokenizer = new StringTokenizer(str);
						if (this.integerList == null)
							this.integerList = new Vector();
						else
							this.integerList.setSize(0);
						while (localStringTokenizer.hasMoreTokens())
						{
							// Every call passes ",", so only commas separate ids; spaces are not
							// separators.
							int i = NumberParser2.toInt(
									localStringTokenizer.nextToken(","));
							// Ids in the attribute are offset by 255 from the keys of slideIdMap;
							// ids with no mapping are dropped without leaving a gap.
							i -= 255;
							if (this.slideIdMap.get(i) != null)
							{
								int j = ((Integer) this.slideIdMap.get(i)).intValue();
								this.integerList.addElement(Integer.valueOf(j));
							}
						}
						this.actionTable.setIndices(this.integerList);
						// Each group with a slides attribute takes the next section slot under key
						// 81.
						this.doc.setValue(81, this.sectionCount++, this.actionTable);
					}
				}
			}
		}
		catch (Exception localException)
		{
		}
	}

	private int parseVerticalAlign(String textAlignAttr)
	{
		if ("middle".equals(textAlignAttr))
			return 1;
		if ("top".equals(textAlignAttr))
			return 0;
		if ("bottom".equals(textAlignAttr))
			return 3;
		// Any other value, including null, gives 2, which no keyword maps to.
		return 2;
	}

	private void readPrintSettings(Element printElement)
	{
		try
		{
			// Marked as present before any attribute is read, so an element with no recognised
			// attributes still counts. Unknown values leave the previous setting.
			this.slideModel.setHasPrintSettings(true);
			String str1 = printElement.attributeValue("printwhat");
			if (StyleParser.hasText(str1))
				if ("handouts2".equalsIgnoreCase(str1))
					this.slideModel.setPrintWhat(1);
				else if ("handouts3".equalsIgnoreCase(str1))
					this.slideModel.setPrintWhat(2);
				else if ("handouts6".equalsIgnoreCase(str1))
					this.slideModel.setPrintWhat(3);
				else if ("notes".equalsIgnoreCase(str1))
					this.slideModel.setPrintWhat(4);
				else if ("outline".equalsIgnoreCase(str1))
					this.slideModel.setPrintWhat(5);
			str1 = printElement.attributeValue("colormode");
			if (StyleParser.hasText(str1))
				if ("bAndW".equalsIgnoreCase(str1))
					this.slideModel.setPrintColorMode(1);
				else if ("pureBAndW".equalsIgnoreCase(str1))
					this.slideModel.setPrintColorMode(2);
			str1 = printElement.attributeValue("printhidden");
			if (StyleParser.hasText(str1))
				if ("t".equalsIgnoreCase(str1))
					this.slideModel.setPrintHidden(true);
			str1 = printElement.attributeValue("scaletofitpaper");
			if (StyleParser.hasText(str1))
				if ("t".equalsIgnoreCase(str1))
					this.slideModel.setScaleToFitPaper(true);
			str1 = printElement.attributeValue("frameslides");
			if (StyleParser.hasText(str1))
				if (NumberParser2.parseDouble(str1, 0.0D) > 0.0D)
					this.slideModel.setFrameSlides(true);
		}
		catch (Exception localException)
		{
		}
	}

	/**
	 * Reads one transition: timing, speed, effect, sound from the first child, and the flag bits.
	 */
	private void readTransition(Node paramNode)
	{
		try
		{
			if (isElementNode(paramNode))
			{
				Element localElement = (Element) paramNode;
				if (localElement.attributeCount() > 0)
				{
					String str = localElement.attributeValue("advancetime",
							true);
					// A missing, unparsable or zero value leaves the advance time unchanged.
					if ((StyleParser.hasText(str))
							&& (NumberParser2.parseInt(str, 0) != 0))
						this.currentLayout.setAdvanceTime(NumberParser2.parseInt(str, 1000));
					str = localElement.attributeValue("speed", true);
					if (StyleParser.hasText(str))
						this.currentLayout.setSpeed(NumberParser2.parseInt(str, 2));
					str = localElement.attributeValue("effect", true);
					// Effect names of two characters or fewer are ignored and the direction is not
					// read.
					if ((str != null) && (str.length() > 2))
					{
						String str1 = localElement.attributeValue("direction",
								true);
						setBulletType(str, str1);
					}
					// the first child holds the transition sound
					Element childElement = (Element) ((Element) paramNode)
							.node(0);
					if (childElement != null)
					{
						str = childElement.attributeValue("href", true);
						if (StyleParser.hasText(str))
						{
							// Sound hrefs are shared across transitions; the index is the position
							// in names, so a repeated href reuses its earlier index.
							if (this.names == null)
								this.names = new Vector();
							if (!this.names.contains(str))
							{
								this.names.add(str);
								this.currentLayout.setSoundIndex(this.names
										.size() - 1);
							}
							else
							{
								this.currentLayout.setSoundIndex(this.names
										.indexOf(str));
							}
						}
					}
					// Defaults are set before the flag is read, so without a flag click advance
					// stays on and looping off.
					this.currentLayout.setAdvanceOnClick(true);
					this.currentLayout.setLoopSound(false);
					str = localElement.attributeValue("flag", true);
					if (!StyleParser.hasText(str))
						return;
					int i = NumberParser2.parseInt(str, 0);
					// Bits 0, 6 and 10 set their feature either way; bits 2 and 8 only turn
					// features on and never clear them.
					if (FileUtil2.isBitSet(i, 0))
						this.currentLayout.setAdvanceOnClick(true);
					else
						this.currentLayout.setAdvanceOnClick(false);
					if (FileUtil2.isBitSet(i, 2))
						this.currentLayout.setStopSound(true);
					if (FileUtil2.isBitSet(i, 6))
						this.currentLayout.setAdvanceOnTime(true);
					else
						this.currentLayout.setAdvanceOnTime(false);
					if (FileUtil2.isBitSet(i, 8))
						this.currentLayout.setSoundMode(1);
					if (FileUtil2.isBitSet(i, 10))
						this.currentLayout.setLoopSound(true);
					else
						this.currentLayout.setLoopSound(false);
				}
			}
		}
		catch (Exception localException)
		{
			ShapeUtil.logException(localException);
		}
	}

	private int parseHorizontalAlign(String textAlignAttr)
	{
		if ("left".equals(textAlignAttr))
			return 0;
		if ("right".equals(textAlignAttr))
			return 2;
		if ("center".equals(textAlignAttr))
			return 1;
		if ("justify".equals(textAlignAttr))
			return 3;
		if ("distributed".equals(textAlignAttr))
			return 4;
		// Unknown or null alignment gives 0, the same as "left".
		return 0;
	}

	private boolean isElementNode(Node paramNode)
	{
		// 1 is the DOM element node type.
		return paramNode.getNodeType() == 1;
	}

	/**
	 * Loads the style sheet, derives the base font size and fills the paragraph style slots and
	 * per-level font sizes.
	 */
	private void loadStyleSheet(String paramString)
	{
		String str;
		if (this.context.hasResolver())
			str = this.context.getResolver().resolve(paramString);
		else
			str = this.basePath + File.separator + paramString;
		try
		{
			// The sheet is reset only once a source is chosen; a missing local file leaves the
			// previous sheet's rules in place for the lookups below.
			if (this.context.remote)
			{
				this.styleSheet.reset();
				this.styleSheet.importStyleSheet(
						new URL(HTMLScanner.fixURI(str)));
			}
			else
			{
				File localFile = new File(str);
				if (localFile.exists())
				{
					this.styleSheet.reset();
					this.styleSheet.importStyleSheet(localFile.toURL());
				}
			}
			this.cssStyle = this.styleSheet.getStyle("body");
			// 554 stays when the body rule is absent or a size has no "px" after at least one
			// character.
			int i = 554;
			int j = 554;
			if (this.cssStyle != null)
			{
				String localObject = (String) this.cssStyle.getAttribute("width");
				if (StyleParser.hasText(localObject))
				{
					int k = localObject.indexOf("px");
					if (k > 0)
						i = NumberParser2.parseInt(
								localObject.substring(0,
										k), 554);
				}
				localObject = (String) this.cssStyle.getAttribute("height");
				if (StyleParser.hasText(localObject))
				{
					int k = localObject.indexOf("px");
					if (k > 0)
						j = NumberParser2.parseInt(
								localObject.substring(0,
										k), 554);
				}
			}
			float f1 = this.slideModel.getSlideWidth() * MeasureUtil.scale / 1000.0F;
			float f2 = this.slideModel.getSlideHeight() * MeasureUtil.scale / 1000.0F;
			float f3 = f1 > f2 ? f1 : f2;
			float f4 = 18.0F;
			float f5 = 831.6F;
			int k = i > j ? i : j;
			// The base font size scales 18 by the larger scaled slide side over 831.6, then by 554
			// over the larger body side in px, truncated to int. With a larger slide side of 831.6
			// and a 554px body this gives 18; a 1108px body gives 9.
			this.baseFontSize3 = (int) (f4 * f3 / f5 * 554.0F / k);
			this.cssStyle = this.styleSheet.getStyle(".default");
			this.bulletAttrs = new SimpleAttributeSet();
			this.attrManager.setHyperlinkFontColorScheme(this.bulletAttrs,
					6);
			this.attrManager.setTouchedHyperlinkFontColorScheme(
					this.bulletAttrs, 7);
			this.attrManager.setLatinName(this.bulletAttrs,
					"Times New Roman");
			this.attrManager.setAsiaName(this.bulletAttrs, "宋体");
			if (this.cssStyle != null)
			{
				applyParagraphStyle(this.bulletAttrs, true);
				applyCssFontStyle(this.bulletAttrs, true);
			}
			if (this.bodyStyle2 == null)
				initDefaultStyles();
			Object localObject = (TextStyle) this.baseAttributes2.clone();
			if (this.baseIndex < 1)
				for (int i1 = 0; i1 < 5; i1++)
				{
					this.baseParaStyle = ((SimpleAttributeSet) this.baseStyle
							.clone());
					// hiddenIds holds a pair per level: even entries are left indents, odd entries
					// first-line positions, so five levels need ten entries.
					this.attrManager.setParaLeftIndent(this.baseParaStyle,
							this.hiddenIds.get(i1 * 2));
					this.attrManager.setParaSpecialIndentType(this.baseParaStyle,
							0);
					applyStyle(StyleNames.titleSelectors[i1]);
					TextStyle localTextStyle = (TextStyle) this.baseAttributes2.clone();
					this.baseAttributes = new SimpleAttributeSet(
							localTextStyle.getAttributeMap());
					this.attrManager.setHideBulletNumber(this.baseParaStyle,
							true);
					applyCssStyle(StyleNames.titleSelectors[i1], this.baseParaStyle,
							localTextStyle, null, true);
					applyBulletList(this.baseParaStyle, localTextStyle);
					this.attrManager.setParaLevel(this.baseParaStyle, i1 + 1);
					this.doc.setValue(50, i1 + 1, this.baseParaStyle.getAttributes(null));
					if (i1 == 4)
						for (int i2 = 6; i2 < 9; i2++)
						{
							this.baseParaStyle = ((SimpleAttributeSet) this.baseParaStyle
									.clone());
							this.attrManager.setParaLevel(this.baseParaStyle,
									i2);
							this.doc.setValue(50, i2, this.baseParaStyle.getAttributes(null));
						}
				}
			if (this.baseIndex < 1)
				for (int i1 = 0; i1 < 5; i1++)
				{
					this.baseParaStyle = ((SimpleAttributeSet) this.bodyStyle
							.clone());
					this.attrManager.setParaLeftIndent(this.baseParaStyle,
							this.hiddenIds.get(i1 * 2));
					this.attrManager.setParaSpecialIndentType(this.baseParaStyle,
							0);
					applyStyle(StyleNames.bodySelectors[i1]);
					TextStyle localTextStyle = (TextStyle) this.baseAttributes2.clone();
					this.baseAttributes = new SimpleAttributeSet(
							localTextStyle.getAttributeMap());
					this.attrManager.setHideBulletNumber(this.baseParaStyle,
							true);
					applyCssStyle(StyleNames.bodySelectors[i1], this.baseParaStyle,
							localTextStyle, null, true);
					applyBulletList(this.baseParaStyle, localTextStyle);
					this.attrManager.setParaLevel(this.baseParaStyle, i1 + 1);
					this.doc.setValue(50, i1 + 10, this.baseParaStyle.getAttributes(null));
					if (i1 == 4)
						for (int i2 = 1; i2 < 4; i2++)
						{
							this.baseParaStyle = ((SimpleAttributeSet) this.baseParaStyle
									.clone());
							this.attrManager.setParaLevel(this.baseParaStyle,
									i2 + 1);
							// Body levels go to slots 10 to 14; the copies of level 5 land in
							// slots 15 to 17 but carry para levels 2 to 4.
							this.doc.setValue(50, i2 + i1 + 10, this.baseParaStyle.getAttributes(null));
						}
				}
			this.baseParaStyle = ((SimpleAttributeSet) this.bodyStyle2
					.clone());
			this.attrManager.setParaLeftIndent(this.baseParaStyle, 0.0F);
			this.attrManager.setParaSpecialIndentType(this.baseParaStyle,
					0);
			this.attrManager.setParaSpecialIndentValue(this.baseParaStyle,
					0.0F);
			applyStyle(StyleNames.levelSelectors[0]);
			TextStyle localTextStyle = (TextStyle) this.baseAttributes2.clone();
			this.baseAttributes = new SimpleAttributeSet(
					localTextStyle.getAttributeMap());
			this.attrManager.setHideBulletNumber(this.baseParaStyle,
					true);
			applyCssStyle(StyleNames.levelSelectors[0], this.baseParaStyle,
					localTextStyle, null, true);
			applyBulletList(this.baseParaStyle, localTextStyle);
			this.attrManager.setParaLevel(this.baseParaStyle, 0);
			// Each baseIndex owns an 18-slot block: baseIndex*18+27 holds level 0, +28 to +32 hold
			// levels 1 to 5, and +33 to +35 hold copies of level 5. For baseIndex 0 these are
			// slots 27 to 35; for 1, slots 45 to 53.
			this.doc.setValue(50, this.baseIndex * 18 + 27,
					this.baseParaStyle.getAttributes(null));
			int i1 = 1;
			Object localObject2;
			for (; i1 < 6; i1++)
			{
				char[] localObject1 = new char[]
				{ '•' };
				localObject2 = (TextStyle) this.baseAttributes2.clone();
				this.baseAttributes = new SimpleAttributeSet(
						((TextStyle) localObject2).getAttributeMap());
				this.baseParaStyle = ((SimpleAttributeSet) this.bulletTemplate
						.clone());
				this.attrManager.setParaLeftIndent(this.baseParaStyle,
						this.hiddenIds.get((i1 - 1) * 2));
				this.attrManager.setParaSpecialIndentType(this.baseParaStyle,
						2);
				// Hanging indent: the special value is the level's first-line position minus its
				// left indent.
				this.attrManager.setParaSpecialIndentValue(this.baseParaStyle,
						this.hiddenIds.get((i1 - 1) * 2 + 1)
								- this.hiddenIds.get((i1 - 1) * 2));
				applyStyle(StyleNames.levelSelectors[i1]);
				// Levels 1 and 3 keep '•', levels 2 and 4 use '–', level 5 uses '»'.
				if ((i1 == 2) || (i1 == 4))
					localObject1[0] = '–';
				else if (i1 == 5)
					localObject1[0] = '»';
				((TextStyle) localObject2).setBulletChars(localObject1);
				applyCssStyle(StyleNames.levelSelectors[i1], this.baseParaStyle,
						(TextStyle) localObject2, null, true);
				applyBulletList(this.baseParaStyle, (TextStyle) localObject2);
				this.attrManager.setParaLevel(this.baseParaStyle, i1);
				this.doc.setValue(50, this.baseIndex * 18 + 27 + i1,
						this.baseParaStyle.getAttributes(null));
			}
			// Levels 6 to 8 reuse the level-5 style and change only the level.
			for (i1 = 6; i1 < 9; i1++)
			{
				this.baseParaStyle = ((SimpleAttributeSet) this.baseParaStyle
						.clone());
				this.attrManager.setParaLevel(this.baseParaStyle, i1);
				this.doc.setValue(50, this.baseIndex * 18 + 27 + i1,
						this.baseParaStyle.getAttributes(null));
			}
			this.baseParaStyle = ((SimpleAttributeSet) this.bodyStyle2
					.clone());
			this.attrManager.setParaLeftIndent(this.baseParaStyle, 0.0F);
			this.attrManager.setParaSpecialIndentType(this.baseParaStyle,
					0);
			this.attrManager.setBold(this.baseParaStyle, false);
			this.attrManager.setItalic(this.baseParaStyle, false);
			this.attrManager.setUnderlineType(this.baseParaStyle, 0);
			this.attrManager.setEmboss(this.baseParaStyle, false);
			applyStyle(StyleNames.plainLevelSelectors[0]);
			localTextStyle = (TextStyle) this.baseAttributes2.clone();
			this.baseAttributes = new SimpleAttributeSet(
					localTextStyle.getAttributeMap());
			this.attrManager.setHideBulletNumber(this.baseParaStyle,
					true);
			applyCssStyle(StyleNames.plainLevelSelectors[0], this.baseParaStyle,
					localTextStyle, null, true);
			applyBulletList(this.baseParaStyle, localTextStyle);
			this.attrManager.setParaLevel(this.baseParaStyle, 0);
			this.attrManager.setBasedStyle(this.baseParaStyle,
					this.baseIndex * 18 + 27);
			// Plain styles sit nine slots below their bulleted counterparts and are based on them:
			// for baseIndex 0, slots 18 to 26 are based on 27 to 35.
			this.doc.setValue(50, this.baseIndex * 18 + 18, this.baseParaStyle.getAttributes(null));
			Object localObject3;
			for (i1 = 1; i1 < 6; i1++)
			{
				this.baseParaStyle = ((SimpleAttributeSet) this.bulletTemplate
						.clone());
				this.attrManager.setParaAlignType(this.baseParaStyle, 1);
				this.attrManager.setParaLeftIndent(this.baseParaStyle,
						this.hiddenIds.get((i1 - 1) * 2));
				this.attrManager.setParaSpecialIndentType(this.baseParaStyle,
						0);
				this.attrManager.setBold(this.baseParaStyle, false);
				this.attrManager.setItalic(this.baseParaStyle, false);
				this.attrManager.setUnderlineType(this.baseParaStyle, 0);
				this.attrManager.setEmboss(this.baseParaStyle, false);
				applyStyle(StyleNames.plainLevelSelectors[i1]);
				localObject2 = (TextStyle) this.baseAttributes2.clone();
				this.baseAttributes = new SimpleAttributeSet(
						((TextStyle) localObject2).getAttributeMap());
				this.attrManager.setHideBulletNumber(this.baseParaStyle,
						true);
				applyCssStyle(StyleNames.plainLevelSelectors[i1], this.baseParaStyle,
						(TextStyle) localObject2, null, true);
				applyBulletList(this.baseParaStyle, (TextStyle) localObject2);
				this.attrManager.setParaLevel(this.baseParaStyle, i1);
				this.attrManager.setBasedStyle(this.baseParaStyle,
						this.baseIndex * 18 + 27 + i1);
				this.doc.setValue(50, this.baseIndex * 18 + 18 + i1,
						this.baseParaStyle.getAttributes(null));
			}
			for (i1 = 6; i1 < 9; i1++)
			{
				this.baseParaStyle = ((SimpleAttributeSet) this.baseParaStyle
						.clone());
				this.attrManager.setBasedStyle(this.baseParaStyle,
						this.baseIndex * 18 + 27 + i1);
				this.attrManager.setParaLevel(this.baseParaStyle, i1);
				this.doc.setValue(50, this.baseIndex * 18 + 18 + i1,
						this.baseParaStyle.getAttributes(null));
			}
			// Ten defaults are set, but only the first five can be replaced from the style sheet
			// below; the last five always stay as listed.
			this.bookmarkIds = new IntArrayList();
			this.bookmarkIds.add(28);
			this.bookmarkIds.add(24);
			this.bookmarkIds.add(20);
			this.bookmarkIds.add(18);
			this.bookmarkIds.add(18);
			this.bookmarkIds.add(24);
			this.bookmarkIds.add(20);
			this.bookmarkIds.add(18);
			this.bookmarkIds.add(16);
			this.bookmarkIds.add(16);
			for (i1 = 0; i1 < 5; i1++)
			{
				if (i1 == 0)
					this.cssStyle = this.styleSheet.getStyle(StyleNames.fontSizeSelectors[0]);
				else
					this.cssStyle = this.styleSheet.getStyle(StyleNames.fontSizeSelectors[0] + i1);
				localObject3 = this.cssStyle;
				if (localObject3 != null)
				{
					localObject2 = (String) ((AttributeSet) localObject3)
							.getAttribute("font-size");
					if (StyleParser.hasText((String) localObject2))
					{
						int i2 = ((String) localObject2).length();
						if (i2 > 1)
						{
							// The last character of font-size is dropped before parsing, so "150%"
							// gives 150, while "12pt" leaves "12p", fails, and keeps the default.
							// A literal -1 is treated the same as a failure.
							float f6 = NumberParser2.parseInt(
									((String) localObject2).substring(
											0, i2 - 1),
									-1);
							if (f6 != -1.0F)
							{
								// The value is a percentage of baseFontSize3: a base of 18 and
								// 150% give 27. A zero base uses a fifth of the raw number
								// instead.
								i2 = this.baseFontSize3;
								if (i2 == 0)
									f6 *= 0.2F;
								else
									f6 = i2 * f6 / 100.0F;
								String str2 = (String) ((AttributeSet) localObject3)
										.getAttribute("mso-text-raise");
								if (StyleParser.hasText(str2))
								{
									i2 = str2.length();
									if (i2 > 1)
										if (NumberParser2.parseInt(
												str2.substring(0,
														i2 - 1), 0) != 0)
											f6 = f6 * 44.0F / 29.0F;
								}
								this.bookmarkIds.set(i1, (int) (f6 + 0.5D));
							}
						}
					}
				}
			}
			if (this.bookmarkMap == null)
				this.bookmarkMap = new HashMap();
			// One entry per image name; a later load under the same name replaces the earlier
			// list.
			this.bookmarkMap.put(this.imageName, this.bookmarkIds);
		}
		catch (Exception localException)
		{
			// A failure stops the remaining slots from being written; slots already stored stay.
			ShapeUtil.logException(localException);
		}
	}

	/**
	 * Collects guide positions in document order: horizontal ones into bodyTextStyle, vertical
	 * ones into deletedIds; other types are ignored.
	 */
	private void readGuide(Node paramNode)
	{
		if (isElementNode(paramNode))
		{
			Element localElement = (Element) paramNode;
			String str1 = localElement.attributeValue("type", true);
			String str2;
			if ("horizontal".equals(str1))
			{
				if (this.bodyTextStyle == null)
					this.bodyTextStyle = new IntArrayList();
				// The list is created even when position is missing; such a guide adds nothing.
				str2 = localElement.attributeValue("position", true);
				if (!StyleParser.hasText(str2))
					return;
				this.bodyTextStyle.add(NumberParser2.toInt(str2));
			}
			else if ("vertical".equals(str1))
			{
				if (this.deletedIds == null)
					this.deletedIds = new IntArrayList();
				str2 = localElement.attributeValue("position", true);
				if (!StyleParser.hasText(str2))
					return;
				this.deletedIds.add(NumberParser2.toInt(str2));
			}
		}
	}

	private void applyStyle(String paramString)
	{
		// Leaves cssStyle pointing at this selector's rule, or null when the sheet has none, in
		// which case baseParaStyle is untouched.
		this.cssStyle = this.styleSheet.getStyle(paramString);
		if (this.cssStyle != null)
		{
			applyParagraphStyle(this.baseParaStyle, true);
			applyCssFontStyle(this.baseParaStyle, true);
		}
	}

}
