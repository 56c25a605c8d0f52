/*
 * Builds a word-processing document from the parts of a structured XML package. onProgress opens a
 * record container, reads hyperlinks, document properties, bookmark names, the style tables and
 * the shared rules, then walks the body children; afterwards it emits header and footer stories,
 * notes, comments, floating objects and the style index lists. parseFieldLink and beginField
 * register styles in the inherited buffer map (identifier hash to index) and stackDepth map (index
 * to entry), and endCurrentItem resolves their based and follow references only after every style
 * has been read. docStyle gathers document-wide settings and is pooled once after the body, while
 * sectionStyle gathers the section being read and is flushed into a section element by initUnit.
 * Header and footer elements are only recorded per section index while the body is read;
 * relinkNodes and shouldEmitText turn them into rows afterwards. An exception in onProgress is
 * logged, and reset runs whether or not loading succeeded.
 */
package emo.fc.i.docload;

import emo.doc.model.Paragraph;
import emo.commonkit.ConstantPool;
import emo.commonkit.format.NumberParser2;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.attr.common.ExportConstants;
import app.doors.ColorScheme;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.fc.convert.ShapeUtil;
import emo.fc.loader.RunState;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.html.StyleParser;
import emo.fc.para.CellUtil;
import emo.fc.para.ParaAttributes;
import emo.fc.export2.AbstractDocumentLoader;
import emo.fc.i.export.ShapeLoader;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.table.TableHelper;
import emo.simpletext.table.zoom.ZoomData2;
import emo.style.IntArrayList;
import app.ui.widget.CharFormat;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

/**
 * After onProgress returns, reset has set docStyle, sectionStyle and the style and header lists to
 * null, so an instance holds no loaded state once a load has finished.
 */
public class DocumentSettingsLoader extends AbstractDocumentLoader {

	/**
	 * Stays true until the first section element is met. The first section has no earlier section
	 * to close, so onProgress writes a section mark and calls initUnit only for the second and
	 * later section elements.
	 */
	private boolean firstSection = true;

	/**
	 * Document-wide attributes. Settings, compatibility, protection and drawing grid values go
	 * here, and so do a few values read inside section properties: the odd/even header flag,
	 * binding line position, multi-page type and fill colour. onProgress pools it once after the
	 * whole body has been read.
	 */
	private SimpleAttributeSet docStyle = new SimpleAttributeSet(DefaultAttrs.BASE_ATTRS);
	
	/**
	 * Attributes of the section currently being read. parseBorderStyle, loadBorders, loadColumns
	 * and applyGridLayout fill it; initUnit copies it into a section element and then resets it to
	 * the base attributes.
	 */
	private SimpleAttributeSet sectionStyle = new SimpleAttributeSet(DefaultAttrs.BASE_ATTRS);
	
	/**
	 * Style indexes that have been assigned, kept free of duplicates by the contains checks.
	 * onProgress adds 0, 1, 2, 3 and 10 if missing and writes the array to container record 19, 4.
	 */
	private IntArrayList usedStyleIds = new IntArrayList();
	
	/**
	 * Slots returned by ColorUtil.hashToIndex that a named style has already claimed. A later
	 * style whose name maps to a claimed slot gets no -271 attribute and takes the next counted
	 * index instead of a fixed one.
	 */
	private IntArrayList usedStyleSlots = new IntArrayList();
	
    /**
     * Next index for a style that does not land on a fixed index. It starts at 15 and is advanced
     * only when a named style uses the counted index; a style whose slot maps to a fixed index
     * leaves it unchanged.
     */
    private int nextStyleIndex = 15;
	
	/**
	 * Model of the paragraph style registered at index 0. applyGridLayout reads its font size,
	 * falling back to 10.5 while it is null.
	 */
	private SimpleAttributeSet baseStyle;
	
	/**
	 * Set by beginField when a paragraph style's type equals UofConstants.sizeModes[0]. Once set,
	 * endCurrentItem bases paragraph styles without their own based-style reference on
	 * baseStyleIndex, and beginField stops giving default fonts to styles read later.
	 */
	private boolean hasBaseStyleRef;
	
	/**
	 * Index of that base-type paragraph style. When it is 0, endCurrentItem does not merge style 0
	 * with itself.
	 */
	private int baseStyleIndex;
	
	/**
	 * One three-slot array per section index, holding the even (0), odd (1) and first-page (2)
	 * header elements. Indexes of sections that had no header element hold null. It stays null
	 * when no section has headers at all.
	 */
	private Vector<Element[]> headerElements;
	
	/**
	 * The array most recently built by loadOddEvenHeaders; the same array object is also stored in
	 * headerElements.
	 */
	private Element[] oddEvenHeaders;
	
	/**
	 * Footer counterpart of headerElements, with the same even, odd and first-page slot order.
	 */
	private Vector<Element[]> footerElements;
	
	private Element[] oddEvenFooters;
	
	/**
	 * Section protection flags in document order, appended by finishPendingNode. parseBorderStyle
	 * removes one from the front for each section it reads, so the n-th flag goes to the n-th
	 * section.
	 */
	private Vector<Boolean> sectionProtectFlags = new Vector<Boolean>();
	
	/**
	 * Set when a revision info set element is found in the rules. onProgress then gives the
	 * document a separate attribute set with the FC flag on.
	 */
	private boolean hasRevisions;
	
	/**
	 * Number of section elements stored so far by initUnit. While the body is read it is also the
	 * index of the open section, which loadOddEvenHeaders and loadOddEvenFooters use as the slot
	 * for that section's headers and footers.
	 */
	private int sectionCount;

	/**
	 * One more than the highest style index registered. endCurrentItem sizes its names array with
	 * it, so every registered key fits; indexes no style took stay null in that array.
	 */
	private int styleCount;

	public DocumentSettingsLoader(String sourcePath, String destPath, int mode) {
		super(sourcePath, destPath, mode);
	}
	
	/**
	 * Stores a section element over rows activeLevel up to defaultHeightA when rows have been
	 * added since the last stored element, and counts it in sectionCount. When no rows were added,
	 * nothing is stored and sectionStyle is left as it is.
	 */
	private void initUnit() {
		if (this.defaultHeightA > this.activeLevel) {
			final Paragraph e = ElementFactory.createElementFromSource(this.document, this.sectionStyle, this.activeLevel, this.defaultHeightA); // choice: the section (type 101) element over the rows
			this.container.setValue(101, this.sectionCount++, e);
			this.activeLevel = this.defaultHeightA;
			// The reset must come after the element is created from sectionStyle. Otherwise the
			// stored section would lose its properties, and the next section would inherit this
			// one's.
			this.sectionStyle.setAttributes(DefaultAttrs.BASE_ATTRS);
		}
	}
	
	/**
	 * Walks the children of the styles XML root in order. Font sets (_990C) are loaded at once,
	 * and the numbering set (_990E) is kept for later. Entries ending _9910 inside _990F go to
	 * parseFieldLink, entries ending _9912 inside _9911 go to beginField, and entries ending _9918
	 * inside _9917 are indexed by their identifier in elementsByAlias. An exception is logged and
	 * stops the rest of the walk.
	 */
	private void updateStyleFlag() {
		try {
            Element root = this.getStylesXml();
            if (root != null) {
                List list = root.elements();
                if (list == null) {
                    return;
                }
                // The numbering element is read only after the loop. mergeSimilarRuns patches the
                // style records that endCurrentItem writes, so those records must exist first.
                Element autoNumLayout = null;
                int size = list.size();
                for (int i = 0; i < size; ++i) {
                    Element child = (Element)list.get(i);
                    if (child != null) {
                        String name = child.getName();
                        if ("\u5b57\u4f53\u96c6_990C".equals(name)) {
                            this.loadFonts(child);
                            continue;
                        }
                        if ("\u81ea\u52a8\u7f16\u53f7\u96c6_990E".equals(name)) {
                            autoNumLayout = child;
                            continue;
                        }
                        if ("\u53e5\u5f0f\u6837\u96c6_990F".equals(name)) {
                            List list2 = child.elements();
                            if (list2 == null) {
                                continue;
                            }
                            int size2 = list2.size();
                            for (int j = 0; j < size2; ++j) {
                                Element child2 = (Element)list2.get(j);
                                if (child2 != null && "\u53e5\u5f0f\u6837_9910".equals(child2.getName())) {
                                    this.parseFieldLink(child2);
                                }
                            }
                            continue;
                        }
                        if ("\u6bb5\u843d\u5f0f\u6837\u96c6_9911".equals(name)) {
                            List list3 = child.elements();
                            if (list3 == null) {
                                continue;
                            }
                            int len = list3.size();
                            for (int index = 0; index < len; ++index) {
                                Element elementAt = (Element)list3.get(index);
                                if (elementAt != null && "\u6bb5\u843d\u5f0f\u6837_9912".equals(elementAt.getName())) {
                                    this.beginField(elementAt);
                                }
                            }
                            continue;
                        }
                        if (!"\u6587\u5b57\u8868\u5f0f\u6837\u96c6_9917".equals(name)) {
                            continue;
                        }
                        List list5 = child.elements();
                        if (list5 == null) {
                            continue;
                        }
                        int size5 = list5.size();
                        for (int l = 0; l < size5; ++l) {
                            Element element2 = (Element)list5.get(l);
                            if (element2 != null && "\u6587\u5b57\u8868\u5f0f\u6837_9918".equals(element2.getName())) {
                                // Table styles without an identifier are skipped. With a repeated
                                // identifier, the later element replaces the earlier one in the
                                // map.
                                String attributeValue2 = element2.attributeValue("\u6807\u8bc6\u7b26_4100");
                                if (!StyleParser.hasText(attributeValue2)) {
                                    continue;
                                }
                                if (this.elementsByAlias == null) {
                                    this.elementsByAlias = new HashMap();
                                }
                                this.elementsByAlias.put(attributeValue2, element2);
                            }
                        }
                    }
                }
                // Runs once all styles are registered, so a based or follow reference can resolve
                // to a style defined later in the file.
                this.endCurrentItem();
                if (autoNumLayout != null) {
                	this.readAutoNumbers(autoNumLayout);
                    this.mergeSimilarRuns();
                }
            }
        }
        catch (Exception t) {
            ShapeUtil.logException(t);
        }
	}
	
	/**
	 * Goes through bulletRefList, bulletIndexes and bulletLevels, which share position i. When a
	 * bullet reference has a font index in fontIndexByName, it rewrites that style's record with
	 * attribute -10 set to the font index and -54 set to the level as a byte. Nothing changes when
	 * either the list or the map is null, and an exception is printed and ends the loop.
	 */
	private void mergeSimilarRuns() {
		try {
			if (this.bulletRefList != null) {
				if (this.fontIndexByName == null) {
				}
				else {
					final int count = this.bulletRefList.size();
					for (int i = 0; i < count; ++i) {
						final Integer ref = this.fontIndexByName.get(this.bulletRefList.get(i));
						if (ref != null) {
							// endCurrentItem stores style key k at record k + 2, with records 0
							// and 1 holding the names and based-style set. For example, bullet
							// index 12 reaches record 14.
							final int record = this.bulletIndexes.at(i) + 2;
							short[] attrs = (short[])bodyContainer.getRecord(50, record);
							if (attrs != null) {
								attrs = AttributeTextBuilder.setAttr(attrs, -10, ref); // choice: setShortAttr -> setAttr, the short[] key setter that the next line reaches through setIntValue
								attrs = AttributeTextBuilder.setIntValue(attrs, -54, (byte)this.bulletLevels.at(i));
								// Any patched record sets closed, which later makes onProgress
								// clear the body container, set the table suppress flag and adjust
								// the lists.
								this.closed = true;
								bodyContainer.setValue(50, record, attrs);
							}
						}
					}
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * For each registered style key, finishes the entry in stackDepth: it prefixes the name,
	 * resolves the based style and the follow style, and writes the model's attributes to record
	 * key + 2 of the body container. The array of all names goes to record 0 last.
	 */
	private void endCurrentItem() {
		final int[] keys = this.stackDepth.keys();
		final String[] names = new String[this.styleCount];
		for (int i = 0; i < keys.length; ++i) {
			final int key = keys[i];
			final RunState entry = (RunState)this.stackDepth.get(key);
			// the stored name starts with a digit that encodes the style kind and its visibility
			entry.name = (entry.pendingBreak ? (entry.visible ? ("2" + entry.name) : ("0" + entry.name)) : (entry.visible ? ("3" + entry.name) : ("1" + entry.name)));
			// For example, a visible style from parseFieldLink named "Emphasis" is stored as
			// "2Emphasis", and a hidden style from beginField named "Note" as "1Note". The
			// prefixed form is kept both in the entry and in names.
			names[key] = entry.name;
			// A start other than -1 is the hash code of a based-style identifier, looked up in
			// buffer, where parseFieldLink and beginField stored identifier hash codes against
			// indexes.
			if (entry.start != -1) {
				final Integer ref = (Integer)this.buffer.get(entry.start);
				// The key comparison keeps a style from being based on itself. The contains check
				// drops references to identifiers that were never registered, leaving that style
				// without a based style.
				if (ref != null && ref >= 0 && ref != key && this.stackDepth.contains(ref)) {
					this.docModel.setBasedStyle(entry.model, ref.intValue());
				}
			}
			else if (entry.pendingBreak) {
				// A parseFieldLink style with no based-style reference is based on the default
				// style recorded in defaultSize, except key 10 and except when no default style
				// was marked.
				if (this.hasUnit && key != 10) {
					this.docModel.setBasedStyle(entry.model, this.defaultSize);
				}
			}
			else if (this.hasBaseStyleRef) {
				// For key 0 the base style's attributes are merged in under a copy instead of
				// being linked. The copy keeps the base style's own model unchanged.
				if (key == 0) {
					if (this.baseStyleIndex != 0) {
						final SimpleAttributeSet source = ((RunState)this.stackDepth.get(this.baseStyleIndex)).model.copy();
						AttributeTextBuilder.mergeAttributes(source, entry.model); // choice: copyStyleInto -> mergeAttributes: the style's own attributes laid over a copy of its base style, which then becomes the model (as FontCache:650 lays paragraph attributes over the style)
						entry.model = source;
					}
				}
				else {
					this.docModel.setBasedStyle(entry.model, this.baseStyleIndex);
				}
			}
			// The follow style falls back to the style itself when no reference was given or it
			// does not resolve.
			if (entry.end != -1) {
				final Integer ref = (Integer)this.buffer.get(entry.end);
				if (ref != null && ref >= 0 && this.stackDepth.contains(ref)) {
					this.docModel.setFollowStyle(entry.model, ref);
				}
				else {
					this.docModel.setFollowStyle(entry.model, key);
				}
			}
			else {
				this.docModel.setFollowStyle(entry.model, key);
			}
			// The model is written only after its based and follow styles have been set, so the
			// record carries both.
			this.bodyContainer.setValue(50, key + 2, entry.model.getAttributes(this.document));
		}
		this.bodyContainer.setValue(50, 0, names);
	}
	
	/**
	 * Walks the rules root. A text-processing child (_B66B) sends its document settings (_B600) to
	 * parseBookmarkRef, and sends its revision info set (_B60E) to parseBookmarkDef after setting
	 * hasRevisions. A users child (_B667) goes to readUsers and a comments child (_B669) to
	 * readCommentMap. An exception is logged and ends the walk.
	 */
	private void popState() {
		try {
            Element root = this.rulesElement; // choice: the rules root, as SlideXmlLoader reads 用户集_B667 and 批注集_B669 from it
            if (root != null) {
                List list = root.elements();
                if (list == null) {
                    return;
                }
                int size = list.size();
                for (int i = 0; i < size; ++i) {
                    Element child = (Element)list.get(i);
                    if (child != null) {
                        String name = child.getName();
                        if ("\u6587\u5b57\u5904\u7406_B66B".equals(name)) {
                            List list2 = child.elements();
                            if (list2 == null) {
                                continue;
                            }
                            int size2 = list2.size();
                            for (int j = 0; j < size2; ++j) {
                                Element child2 = (Element)list2.get(j);
                                if (child2 != null) {
                                    String name2 = child2.getName();
                                    if ("\u6587\u6863\u8bbe\u7f6e_B600".equals(name2)) {
                                        this.parseBookmarkRef(child2);
                                    }
                                    else {
                                        if (!"\u4fee\u8ba2\u4fe1\u606f\u96c6_B60E".equals(name2)) {
                                            continue;
                                        }
                                        this.hasRevisions = true;
                                        this.parseBookmarkDef(child2);
                                    }
                                }
                            }
                        }
                        else if ("\u7528\u6237\u96c6_B667".equals(name)) {
                            this.readUsers(child);
                        }
                        else {
                            if (!"\u6279\u6ce8\u96c6_B669".equals(name)) {
                                continue;
                            }
                            this.readCommentMap(child);
                        }
                    }
                }
            }
        }
        catch (Exception t) {
            ShapeUtil.logException(t);
        }
	}
	
	/**
	 * Reads extension settings found by path into docStyle and sectionProtectFlags: the
	 * compatibility switches, the protection mode and password, the section protection flags, and
	 * the official-document marker and type. It runs at the end of each parseBookmarkRef call, so
	 * it does not run when the rules hold no settings element.
	 */
	private void finishPendingNode() {
		final Element docSetting = this.findExtension("\u516c\u7528\u5904\u7406\u89c4\u5219/\u6587\u5b57\u5904\u7406/\u6587\u6863\u8bbe\u7f6e");
		if (docSetting != null) {
			Element compatibility = docSetting.element("\u517c\u5bb9\u6027\u9009\u9879_F016");
			if (compatibility != null) {
				List childNodes = compatibility.elements();
				if (childNodes == null) {
					return;
				}
				final int size = childNodes.size();
				Element node = null;
				String value = null;
				// Each compatibility option is a boolean in the element text. Blank text leaves
				// the option unset, and any other text is passed through ColorUtil.isTrue.
				for (int i = 0; i < size; ++i) {
					node = (Element)childNodes.get(i);
					if (node != null) {
						final String name = node.getName();
						if ("\u5728\u8868\u683c\u4e2d\u5c06\u884c\u9ad8\u8c03\u81f3\u7f51\u683c\u9ad8\u5ea6_F017".equals(name)) {
							value = node.getText();
							if (StyleParser.hasText(value)) {
								this.docModel.setDocNotChangeTableRowHeightToGrid(this.docStyle, ColorUtil.isTrue(value));
							}
						}
						else if ("\u72ec\u7acb\u5bf9\u9f50\u8868\u683c\u884c_F018".equals(name)) {
							value = node.getText();
							if (StyleParser.hasText(value)) {
								this.docModel.setDocSnapToTableRow(this.docStyle, ColorUtil.isTrue(value));
							}
						}
						else if ("\u533a\u5206\u534a\u89d2\u5b57\u7b26\u548c\u5168\u89d2\u5b57\u7b26_F019".equals(name)) {
							value = node.getText();
							if (StyleParser.hasText(value)) {
								this.docModel.setDocFullAngleHalfAngle(this.docStyle, ColorUtil.isTrue(value));
							}
						}
						else if ("\u4e0d\u4e3a\u60ac\u6302\u5f0f\u7f29\u8fdb\u6dfb\u52a0\u81ea\u52a8\u5236\u8868\u4f4d_F01A".equals(name)) {
							value = node.getText();
							if (StyleParser.hasText(value)) {
								this.docModel.setDocNotAddTabsetForHanging(this.docStyle, ColorUtil.isTrue(value));
							}
						}
						else if ("\u4e0d\u5141\u8bb8\u8868\u683c\u8de8\u9875\u5206\u6bb5_F01B".equals(name)) {
							value = node.getText();
							if (StyleParser.hasText(value)) {
								this.docModel.setDocNotAllowTableCrossPage(this.docStyle, ColorUtil.isTrue(value));
							}
						}
						else if ("\u4e0d\u6269\u5c55\u4ee5ShiftEnter\u7ed3\u5c3e\u7684\u884c\u4e2d\u7684\u5b57\u7b26\u95f4\u8ddd_F01C".equals(name)) {
							value = node.getText();
							if (StyleParser.hasText(value)) {
								this.docModel.setAddNoSpaceForShift(this.docStyle, ColorUtil.isTrue(value));
							}
						}
						else if ("\u4e0d\u4f7f\u7528HTML\u6bb5\u843d\u81ea\u52a8\u95f4\u8ddd_F01D".equals(name)) {
							value = node.getText();
							if (StyleParser.hasText(value)) {
								this.docModel.setDocNotUseHtmlParaAutoSpace(this.docStyle, ColorUtil.isTrue(value));
							}
						}
						else {
							if (!"\u4e3a\u5c3e\u90e8\u7a7a\u683c\u6dfb\u52a0\u4e0b\u5212\u7ebf_F01E".equals(name)) {
								continue;
							}
							value = node.getText();
							if (!StyleParser.hasText(value)) {
								continue;
							}
							this.docModel.setDocAddUnderlineForEndSpace(this.docStyle, ColorUtil.isTrue(value));
						}
					}
				}
			}
			Element protection = docSetting.element("\u6587\u6863\u4fdd\u62a4_F022");
			if (protection != null) {
				String type = protection.attributeValue("\u7c7b\u578b_F023");
				if (StyleParser.hasText(type)) {
					final int index = ColorUtil.indexOf(UofConstants.protectionModes, type);
					// Only table positions 0 to 6 are accepted. An unknown name gives a negative
					// index, and the protection mode is then left unset.
					if (index >= 0 && index < 7) {
						this.docModel.setDocProtectMode(this.docStyle, index);
					}
				}
				String password = protection.attributeValue("\u5bc6\u7801_F024");
				// A password is stored only together with a source attribute. With the first
				// source value the text is kept as is; with "doc" the text is read as a
				// hexadecimal number, so "1A2B" becomes 6699, with 0 passed as the fallback. Other
				// sources store nothing.
				if (StyleParser.hasText(password)) {
					type = protection.attributeValue("\u6765\u6e90_F025");
					if (StyleParser.hasText(type)) {
						if ("yozo".equals(type)) {
							this.docModel.setDocProtectCode(this.docStyle, password);
						}
						else if ("doc".equals(type)) {
							this.docModel.setDocFCPassword(this.docStyle, NumberParser2.parseInt("0x" + password, 0));
						}
					}
				}
			}
		}
		final Element section = this.findExtension("\u6587\u5b57\u5904\u7406\u6587\u6863/\u5206\u8282/\u8282\u5c5e\u6027");
		if (section != null) {
			List children = section.elements();
			if (children == null) {
				return;
			}
			final int size = children.size();
			Element child = null;
			for (int i = 0; i < size; ++i) {
				child = (Element)children.get(i);
				if (child != null && "\u662f\u5426\u8282\u4fdd\u62a4_F026".equals(child.getName())) {
					// One flag per matching child, appended in document order. parseBorderStyle
					// takes them from the front.
					this.sectionProtectFlags.addElement(ColorUtil.isTrue(child.getText()));
				}
			}
		}
		final Element publicDoc = this.findExtension("\u7535\u5b50\u516c\u6587/\u516c\u6587\u4f53/\u516c\u6587\u6807\u8bc6");
		if (publicDoc != null) {
			Element marker = publicDoc.element("\u516c\u6587\u6807\u8bc6_F030");
			if (marker != null) {
				final String text = marker.getText();
				if (StyleParser.hasText(text)) {
					this.docModel.setDocMarker(this.docStyle, text);
				}
			}
		}
		final Element publicType = this.findExtension("\u7535\u5b50\u516c\u6587/\u516c\u6587\u4f53/\u516c\u6587\u79cd\u7c7b");
		if (publicType != null) {
			Element typeElement = publicType.element("\u516c\u6587\u79cd\u7c7b_F031");
			if (typeElement != null) {
				final String text = typeElement.getText();
				if (StyleParser.hasText(text)) {
					this.docModel.setDocType(this.docStyle, text);
				}
			}
		}
	}
	
	/**
	 * Turns the recorded header elements into rows after the body, in read mode 1, with a style
	 * based on the style whose ID is 31. With no recorded headers, section 0 gets three empty
	 * header ranges. Otherwise each section up to sectionCount loads its three elements; a null
	 * array gives section 0 empty ranges and gives later sections nothing.
	 */
	private void relinkNodes() {
		this.setReadMode(1); // choice: read mode 1 is the header story (3/4 are the notes, as loadNotes/loadEndNotes use)
		final SimpleAttributeSet style = new SimpleAttributeSet(DefaultAttrs.BASE_ATTRS);
		this.docModel.setBasedStyle(style, this.docModel.getStyleIndexByID(31));
		if (this.headerElements == null) {
			this.addHeaderRange(0, style);
			this.addHeaderRange(1, style);
			this.addHeaderRange(2, style);
		}
		else {
			int size = this.headerElements.size();
			// Entries for sections that initUnit never stored are dropped. This is why onProgress
			// calls initUnit for the last section before calling this method.
			if (size > this.sectionCount) {
				size = this.sectionCount;
			}
			for (int i = 0; i < size; ++i) {
				final Element[] nodes = this.headerElements.get(i);
				if (nodes != null) {
					this.addHeaderFromElement(nodes[0], 0, i, style);
					this.addHeaderFromElement(nodes[1], 1, i, style);
					this.addHeaderFromElement(nodes[2], 2, i, style);
				}
				else if (i == 0) {
					this.addHeaderRange(0, style);
					this.addHeaderRange(1, style);
					this.addHeaderRange(2, style);
				}
			}
		}
	}
	
	/**
	 * Footer counterpart of relinkNodes, in read mode 2, with a style based on the style whose ID
	 * is 32. It uses the same fallbacks for missing footers.
	 */
	private void shouldEmitText() {
		this.setReadMode(2); // choice: read mode 2 is the footer story
		final SimpleAttributeSet sStyle = new SimpleAttributeSet(DefaultAttrs.BASE_ATTRS);
		this.docModel.setBasedStyle(sStyle, this.docModel.getStyleIndexByID(32));
		if (this.footerElements == null) {
			this.addFooterRange(0, sStyle);
			this.addFooterRange(1, sStyle);
			this.addFooterRange(2, sStyle);
		}
		else {
			int size = this.footerElements.size();
			if (size > this.sectionCount) {
				size = this.sectionCount;
			}
			Element[] array;
			for (int i = 0; i < size; ++i) {
				array = this.footerElements.get(i);
				if (array != null) {
					this.addFooterFromElement(array[0], 0, i, sStyle);
					this.addFooterFromElement(array[1], 1, i, sStyle);
					this.addFooterFromElement(array[2], 2, i, sStyle);
				}
				else if (i == 0) {
					this.addFooterRange(0, sStyle);
					this.addFooterRange(1, sStyle);
					this.addFooterRange(2, sStyle);
				}
			}
		}
	}
	
	/**
	 * Reads bookmark entries (_9105) from the bookmarks XML. An entry with a non-blank name and an
	 * area child with a non-blank area reference adds the reference to keyList and the name to
	 * keys at the same position, so the two lists stay parallel. Entries missing either value add
	 * to neither, and an exception is printed and ends the walk.
	 */
	private void emitSpace() {
		try {
            Element save = this.getBookmarksXml();
            if (save != null) {
                List list = save.elements();
                if (list == null) {
                    return;
                }
                int size = list.size();
                for (int i = 0; i < size; ++i) {
                    Element child = (Element)list.get(i);
                    if (child != null && "\u4e66\u7b7e_9105".equals(child.getName())) {
                        String attributeValue = child.attributeValue("\u540d\u79f0_9103");
                        if (!StyleParser.hasText(attributeValue)) {
                            continue;
                        }
                        Element element = child.element("\u533a\u57df_9100");
                        if (element == null) {
                            continue;
                        }
                        String attributeValue2 = element.attributeValue("\u533a\u57df\u5f15\u7528_41CE");
                        if (!StyleParser.hasText(attributeValue2)) {
                            continue;
                        }
                        this.keyList.add(attributeValue2); // choice: keyList holds the bookmark ids (area references) and keys their names, as applyBookmarks reads them
                        this.keys.add(attributeValue);
                    }
                }
            }
        }
        catch (Exception t) {
            t.printStackTrace();
        }
	}
	
	/**
	 * Adds an empty header: it inserts one paragraph row at defaultHeightA and wraps the rows from
	 * activeLevel to the new defaultHeightA in a story element stored at slot 102, position index.
	 * For example, with activeLevel and defaultHeightA both 120, the row goes in at 120 and the
	 * element spans 120 to 121; both counters then end at 121.
	 */
	private void addHeaderRange(int index, SimpleAttributeSet style) {
		// The arguments are evaluated left to right. If lastPos is 40, the element is given
		// positions 40 and 41, and lastPos ends at 41.
		this.container.insertRow(this.defaultHeightA, new Object[] { WpTextUtils.insertElementWithAttrs(this.document, style, this.lastPos, ++this.lastPos), null });
		this.currentPosition = this.lastPos; // choice: the running position follows lastPos after the inserted element, as SlideXmlLoader does
		this.defaultHeightA++;
		final Paragraph e = WpTextUtils.createAreaParagraph(this.document, null, this.activeLevel, this.defaultHeightA, (short) 102); // choice: the header story element (slot 102) over the rows
		this.container.setValue(102, index, e);
		this.activeLevel = this.defaultHeightA;
	}
	
	/**
	 * Loads the header element's content as rows and stores a story element at slot 102, position
	 * section * 3 + kind, but only if loading added rows. An odd header of section 2 goes to 7. A
	 * null element gives section 0 an empty range, and gives later sections nothing.
	 */
	private void addHeaderFromElement(Element element, int kind, int section, SimpleAttributeSet model) {
		if (element != null) {
			this.loadBody(element);
			if (this.activeLevel < this.defaultHeightA) {
				final Paragraph e = WpTextUtils.createHeaderParagraph(this.document, this.activeLevel, this.defaultHeightA); // choice: the header range is a paragraph of area 102, the slot it is stored in
				this.container.setValue(102, section * 3 + kind, e);
				this.activeLevel = this.defaultHeightA;
			}
		}
		else if (section == 0) {
			this.addHeaderRange(kind, model);
		}
	}
	
	/**
	 * Sets the line pitch (-32) and character pitch (-34) for the section grid from a text area of
	 * width by height split into columns. The defaults start from the base style's font size, or
	 * 10.5: the line pitch is 1.36 times that, so 14.28, and the character pitch is the font size
	 * itself. The show-grid type is set in sectionStyle as 3 when shown and 1 otherwise.
	 */
	private void applyGridLayout(Element value, ParaAttributes layout, float width, float height, int columns) {
		float fontSize;
		if (this.baseStyle != null) {
			fontSize = this.docModel.getFontSize(this.baseStyle);
		}
		else {
			fontSize = 10.5f;
		}
		float linePitch = 1.36f * fontSize;
		float charPitch = 0.0f;
		String stringValue = value.attributeValue("\u7f51\u683c\u7c7b\u578b_420F");
		if (StyleParser.hasText(stringValue)) {
			final int index = ColorUtil.indexOf(UofConstants.textGridTypes, stringValue);
			// Only the first four positions of the grid type table are accepted, and others leave
			// the type unset.
			if (index >= 0 && index < 4) {
				layout.setGridType(index);
			}
		}
		stringValue = value.attributeValue("\u884c\u8de8\u5ea6_4243");
		if (StyleParser.hasText(stringValue)) {
			// An explicit line span wins over a line count. A value outside 0 to 1584 keeps the
			// default pitch.
			float n = ColorUtil.parseFloat(stringValue, linePitch);
			if (n >= 0.0f && n <= 1584.0f) {
				linePitch = n;
			}
		}
		else {
			stringValue = value.attributeValue("\u884c\u6570_4210");
			if (StyleParser.hasText(stringValue)) {
				final int n2 = ColorUtil.parseInt(stringValue, 22);
				// A line count divides the text height. With the default page of 841.95 and
				// margins of 72 and 72, the height is 697.95; 22 lines then give a pitch of
				// 31.725.
				float n = (n2 > 0) ? (height / n2) : 0.0f;
				if (n >= 0.0f && n <= 1584.0f) {
					linePitch = n;
				}
			}
		}
		stringValue = value.attributeValue("\u5217\u8de8\u5ea6_4244");
		if (StyleParser.hasText(stringValue)) {
			final float n2 = ColorUtil.parseFloat(stringValue, fontSize);
			// An explicit character span below 0.9 times the font size is ignored. For example,
			// with a 10.5 font anything under 9.45 is ignored.
			if (n2 >= 0.9f * fontSize && n2 <= 1584.0f) {
				fontSize = n2;
			}
		}
		else {
			stringValue = value.attributeValue("\u5b57\u7b26\u6570_4228");
			if (StyleParser.hasText(stringValue)) {
				final int n2 = ColorUtil.parseInt(stringValue, 28);
				if (n2 > 0) {
					// A character count divides one column's width. With the default width of
					// 595.35 minus 90 and 90, which is 415.35, one column and 28 characters, the
					// pitch is about 14.83. This is at least 9.45, so it replaces the font size as
					// the character pitch; a count of zero or less leaves the pitch at 0, which
					// fails the check.
					charPitch = width / columns / n2;
				}
				if (charPitch >= 0.9f * fontSize && charPitch <= 1584.0f) {
					fontSize = charPitch;
				}
			}
		}
		stringValue = value.attributeValue("\u662f\u5426\u663e\u793a\u7f51\u683c_4211");
		if (StyleParser.hasText(stringValue) && ColorUtil.isTrue(stringValue)) {
			this.docModel.setShowGridType(this.sectionStyle, 3);
		}
		else {
			this.docModel.setShowGridType(this.sectionStyle, 1);
		}
		layout.setFloat32(linePitch); // -32 line pitch, -34 character pitch, as UofWordWriter reads them back
		layout.setFloat34(fontSize);
	}
	
	/**
	 * Footer counterpart of addHeaderRange. The inserted row also carries a text element holding
	 * the text separator, and the story element is stored at slot 103.
	 */
	private void addFooterRange(int index, SimpleAttributeSet style) {
		this.container.insertRow(this.defaultHeightA, new Object[] { WpTextUtils.insertElementWithAttrs(this.document, style, this.lastPos, ++this.lastPos), WpTextUtils.createTextElement(document, null, DefaultAttrs.TEXT_SEPARATOR) });
		this.currentPosition = this.lastPos;
		this.defaultHeightA++;
		final Paragraph e = WpTextUtils.createAreaParagraph(this.document, null, this.activeLevel, this.defaultHeightA, (short) 103); // choice: the footer story element (slot 103) over the rows
		this.container.setValue(103, index, e);
		this.activeLevel = this.defaultHeightA;
	}
	
	/**
	 * Footer counterpart of addHeaderFromElement, storing at slot 103, position count * 3 + index.
	 */
	private void addFooterFromElement(Element val, int index, int count, SimpleAttributeSet type) {
		if (val != null) {
			this.loadBody(val);
			if (this.activeLevel < this.defaultHeightA) {
				final Paragraph e = WpTextUtils.createFooterParagraph(this.document, this.activeLevel, this.defaultHeightA); // choice: the footer range is a paragraph of area 103, the slot it is stored in
				this.container.setValue(103, count * 3 + index, e);
				this.activeLevel = this.defaultHeightA;
			}
		}
		else if (count == 0) {
			this.addFooterRange(index, type);
		}
	}
	
	/**
	 * Registers one style from a _9910 element. It is skipped without an identifier and is marked
	 * pendingBreak, which endCurrentItem reads. Its index is nextStyleIndex unless its name hashes
	 * to a free slot of 65, which gives fixed index 10. With nextStyleIndex at 15, a slot-65 style
	 * gets 10 and the counter stays at 15, while a style with slot 200 gets 15 and the counter
	 * moves to 16.
	 */
	private void parseFieldLink(Element element) {
		final String key = element.attributeValue("\u6807\u8bc6\u7b26_4100");
		if (StyleParser.hasText(key)) {
			final RunState entry = new RunState();
			entry.pendingBreak = true;
			int index = this.nextStyleIndex;
			String stringValue = element.attributeValue("\u540d\u79f0_4101");
			if (StyleParser.hasText(stringValue)) {
				entry.name = stringValue;
				final int hash = stringValue.hashCode();
				final int pos = ColorUtil.hashToIndex(hash, false);
				// Only slots 0 to 4093 that no earlier style claimed are recorded, both in
				// usedStyleSlots and as attribute -271 on the model.
				if (pos >= 0 && pos < 4094 && !this.usedStyleSlots.contains(pos)) {
					this.usedStyleSlots.append(pos);
					AttributeTextBuilder.setAttrValue(entry.model, -271, pos);
					if (pos == 65) {
						index = 10;
					}
					else {
						++this.nextStyleIndex;
					}
				}
				else {
					++this.nextStyleIndex;
				}
			}
			stringValue = element.attributeValue("\u7c7b\u578b_4102");
			if (StyleParser.hasText(stringValue) && UofConstants.sizeModes[0].equals(stringValue)) { // choice: the style type names are sizeModes, the table UofWordWriter writes 类型_4102 from
				// A style of the first size-mode type becomes the default that endCurrentItem
				// bases reference-less parseFieldLink styles on. A later style of that type
				// replaces an earlier one.
				this.hasUnit = true;
				this.defaultSize = index;
			}
			stringValue = element.attributeValue("\u522b\u540d_4103");
			if (StyleParser.hasText(stringValue)) {
				// An alias replaces the name read above, and endCurrentItem prefixes whichever one
				// is left.
				entry.name = stringValue;
			}
			stringValue = element.attributeValue("\u57fa\u5f0f\u6837\u5f15\u7528_4104");
			if (StyleParser.hasText(stringValue)) {
				// The based and follow references are kept as hash codes so that endCurrentItem
				// can match them against the identifier hash codes stored in buffer.
				entry.start = stringValue.hashCode();
			}
			stringValue = element.attributeValue("\u540e\u7ee7\u5f0f\u6837\u5f15\u7528_4105");
			if (StyleParser.hasText(stringValue)) {
				entry.end = stringValue.hashCode();
			}
			this.readCharProperties(element, entry.model, null); // choice: the style element's children are read as its character properties
			// Registering an index twice replaces the earlier entry in stackDepth, while buffer
			// keeps both identifiers pointing at that index.
			this.buffer.put(key.hashCode(), index);
			this.stackDepth.put(index, entry);
			if (!this.usedStyleIds.contains(index)) {
				this.usedStyleIds.append(index);
			}
			// styleCount only grows. For example, after indexes 10 and 15 it is 16.
			if (this.styleCount < index + 1) {
				this.styleCount = index + 1;
			}
		}
	}
	
	/**
	 * Registers one paragraph style from a _9912 element, skipping elements without an identifier.
	 * A name hashing to a free slot from 0 to 9 uses that slot as its fixed index, and any other
	 * name takes nextStyleIndex. The style's properties are then read by loadParaProps, and the
	 * entry goes into buffer, stackDepth and usedStyleIds like a parseFieldLink style.
	 */
	private void beginField(Element element) {
		final String key = element.attributeValue("\u6807\u8bc6\u7b26_4100");
		if (StyleParser.hasText(key)) {
			final RunState entry = new RunState();
			boolean equal = false;
			boolean bl = true;
			int index = this.nextStyleIndex;
			String stringValue = element.attributeValue("\u540d\u79f0_4101");
			if (StyleParser.hasText(stringValue)) {
				entry.name = stringValue;
				final int hash = stringValue.hashCode();
				final int pos = ColorUtil.hashToIndex(hash, true);
				if (pos >= 0 && pos < 4094 && !this.usedStyleSlots.contains(pos)) {
					this.usedStyleSlots.append(pos);
					AttributeTextBuilder.setAttrValue(entry.model, -271, pos);
					if (pos >= 0 && pos <= 9) {
						index = pos;
					}
					else {
						++this.nextStyleIndex;
					}
				}
				else {
					++this.nextStyleIndex;
				}
			}
			stringValue = element.attributeValue("\u7c7b\u578b_4102");
			// The value set here is always replaced just below. It ends true when this style is of
			// the base type, or when no base-type style has been read yet; a based-style reference
			// then sets it false.
			bl = !StyleParser.hasText(stringValue);
			if (!bl && UofConstants.sizeModes[0].equals(stringValue)) {
				this.hasBaseStyleRef = true;
				// Styles read later without their own reference are based on this index by
				// endCurrentItem.
				this.baseStyleIndex = index;
				bl = true;
				equal = true;
			}
			else {
				bl = !this.hasBaseStyleRef;
			}
			stringValue = element.attributeValue("\u522b\u540d_4103");
			if (StyleParser.hasText(stringValue)) {
				entry.name = stringValue;
			}
			stringValue = element.attributeValue("\u57fa\u5f0f\u6837\u5f15\u7528_4104");
			if (StyleParser.hasText(stringValue)) {
				entry.start = stringValue.hashCode();
				bl = false;
			}
			stringValue = element.attributeValue("\u540e\u7ee7\u5f0f\u6837\u5f15\u7528_4105");
			if (StyleParser.hasText(stringValue)) {
				entry.end = stringValue.hashCode();
			}
			// styles without a based style get the default fonts
			if (bl) {
				// The order of styles in the file matters here. Reference-less styles read after
				// the base-type style get no default fonts, since endCurrentItem bases them on
				// that style instead.
				this.setDefaultFonts(entry.model);
			}
			this.loadParaProps(element, entry.model, true, index, equal);
			if (index == 0) {
				// Only a name whose slot is 0 reaches index 0, so baseStyle stays null when no
				// name maps to it.
				this.baseStyle = entry.model;
			}
			this.buffer.put(key.hashCode(), index);
			this.stackDepth.put(index, entry);
			if (!this.usedStyleIds.contains(index)) {
				this.usedStyleIds.append(index);
			}
			if (this.styleCount < index + 1) {
				this.styleCount = index + 1;
			}
		}
	}

	/**
	 * Builds a new elementsById map from the revision entries (_B60F) of the set, keyed by
	 * identifier (_B610). Each call replaces the map from any earlier call. Entries without an
	 * identifier are skipped, and with a repeated identifier the last entry is kept.
	 */
	private void parseBookmarkDef(Element element) {
		final List childNodes = element.elements();
		if (childNodes == null) {
			return;
		}
		this.elementsById = new HashMap();
		final int size = childNodes.size();
		Element btn = null;
		String bid = null;
		for (int i = 0; i < size; ++i) {
			btn = (Element)childNodes.get(i);
			if (btn != null) {
				if ("\u4fee\u8ba2\u4fe1\u606f_B60F".equals(btn.getName())) {
					bid = btn.attributeValue("\u6807\u8bc6\u7b26_B610");
					if (StyleParser.hasText(bid)) {
						this.elementsById.put(bid, btn);
					}
				}
			}
		}
	}
	
	/**
	 * Reads document settings into docStyle and a new ZoomData2. The view type is 1 for "outline",
	 * 2 for "normal" or "web" and 0 for any other text. The children handled here are zoom,
	 * default tab, revision tracking, spacing adjustment, endnote position and line-break
	 * punctuation. The drawing grid child goes to parseShading.
	 */
	private void parseBookmarkRef(Element settings) {
		List list = settings.elements();
		if (list == null) {
			return;
		}
		final ZoomData2 zoomData = new ZoomData2();
		final int size = list.size();
		Element element = null;
		String name = null;
		for (int i = 0; i < size; ++i) {
			element = (Element)list.get(i);
			if (element != null) {
				name = element.getName();
				if ("\u5f53\u524d\u89c6\u56fe_B601".equals(name)) {
					name = element.getText();
					if (StyleParser.hasText(name)) {
						int viewType = 0;
						if ("outline".equals(name)) {
							viewType = 1;
						}
						else if ("normal".equals(name) || "web".equals(name)) {
							viewType = 2;
						}
						zoomData.setViewType(viewType);
						this.docModel.setDocViewType(this.docStyle, viewType);
					}
				}
				else if ("\u7ed8\u56fe\u7f51\u683c\u8bbe\u7f6e_B602".equals(name)) {
					this.parseShading(element);
				}
				else if ("\u7f29\u653e_B603".equals(name)) {
					name = element.getText();
					if (StyleParser.hasText(name)) {
						// The text is parsed as a float and truncated, so "120.7" becomes 120.
						// Results outside 10 to 500 are ignored, and the zoom data keeps its own
						// value.
						final int n = (int)ColorUtil.parseFloat(name, 100.0f);
						if (n >= 10 && n <= 500) {
							zoomData.setValue((short)n);
						}
					}
				}
				else if ("\u9ed8\u8ba4\u5236\u8868\u4f4d\u4f4d\u7f6e_B604".equals(name)) {
					name = element.getText();
					if (StyleParser.hasText(name)) {
						// The default tab is scaled before the range check, so the 0 to 1584 limit
						// applies to the scaled value.
						final float n = (float)(ColorUtil.parseFloat(name, 21.0f) * this.scale);
						if (n >= 0.0f && n <= 1584.0f) {
							this.docModel.setDocTab(this.docStyle, n);
						}
					}
				}
				else if ("\u662f\u5426\u4fee\u8ba2_B605".equals(name)) {
					name = element.getText();
					if (StyleParser.hasText(name)) {
						this.docModel.setIsTrackRevisions(this.docStyle, ColorUtil.isTrue(name));
					}
				}
				else if ("\u5b57\u8ddd\u8c03\u6574_B606".equals(name)) {
					name = element.getText();
					if (StyleParser.hasText(name)) {
						if ("western-and-punctuation".equals(name)) {
							this.docModel.setOnlyCompressPunctuationSpace(this.docStyle, true);
							this.docModel.setAdjustEnglishPunctuationSpace(this.docStyle, true);
						}
						else if ("western-only".equals(name)) {
							this.docModel.setOnlyCompressPunctuationSpace(this.docStyle, true);
							this.docModel.setAdjustEnglishPunctuationSpace(this.docStyle, false);
						}
						else if ("none".equals(name)) {
							// "none" clears only the compress flag and leaves the English
							// punctuation adjustment as it was.
							this.docModel.setOnlyCompressPunctuationSpace(this.docStyle, false);
						}
					}
				}
				else if ("\u5c3e\u6ce8\u4f4d\u7f6e_B607".equals(name)) {
					name = element.getText();
					// Only the first note numbering scope sets the endnote position to 0; any
					// other value leaves it unset.
					if (StyleParser.hasText(name) && UofConstants.noteNumberingScopes[0].equals(name)) {
						this.docModel.setEndNotePositionType(this.docStyle, 0);
					}
				}
				else if ("\u6807\u70b9\u7981\u5219_B608".equals(name)) {
					final List list1 = element.elements();
					if (list1 != null) {
						final int len = list1.size();
						Element child = null;
						String name2 = null;
						for (int j = 0; j < len; ++j) {
							child = (Element)list1.get(j);
							if (child != null) {
								name2 = child.getName();
								if ("\u884c\u9996\u5b57\u7b26_B609".equals(name2)) {
									name2 = child.getText();
									// Unlike the other settings, these accept empty text, and only
									// a null text is skipped.
									if (name2 != null) {
										this.docModel.setFirstCharCustom(this.docStyle, true);
										this.docModel.setEndPunctuation(this.docStyle, name2);
									}
								}
								else {
									if (!"\u884c\u5c3e\u5b57\u7b26_B60A".equals(name2)) {
										continue;
									}
									name2 = child.getText();
									if (name2 == null) {
										continue;
									}
									this.docModel.setFirstCharCustom(this.docStyle, true);
									this.docModel.setStartPunctuation(this.docStyle, name2);
								}
							}
						}
					}
				}
			}
		}
		// The zoom data is stored even when no view or zoom child was found. finishPendingNode
		// then runs once for each settings element parsed.
		this.docModel.setPageViewZoom(this.docStyle, zoomData);
		this.finishPendingNode();
	}

	/**
	 * Reads drawing grid settings into docStyle. Spacing and start positions are scaled, with the
	 * literal defaults used only when the text fails to parse; the spans are integers. For the two
	 * boolean children, missing or blank text counts as false, so show grid becomes 0 and object
	 * alignment becomes 0.
	 */
	private void parseShading(Element element) {
		final List childNodes = element.elements();
		if (childNodes == null) {
			return;
		}
		final int size = childNodes.size();
		for (int i = 0; i < size; ++i) {
			final Element elementAt = (Element)childNodes.get(i);
			if (elementAt != null) {
				final String name = elementAt.getName();
				if ("\u95f4\u8ddd_4232".equals(name)) {
					String stringValue = elementAt.attributeValue("\u6c34\u5e73_4233");
					if (StyleParser.hasText(stringValue)) {
						this.docModel.setGridHorizontalSpace(this.docStyle, (float)(ColorUtil.parseFloat(stringValue, 9.0f) * this.scale));
					}
					stringValue = elementAt.attributeValue("\u5782\u76f4_4234");
					if (StyleParser.hasText(stringValue)) {
						this.docModel.setGridVerticalSpace(this.docStyle, (float)(ColorUtil.parseFloat(stringValue, 7.8f) * this.scale));
					}
				}
				else if ("\u8d77\u70b9_4235".equals(name)) {
					String stringValue = elementAt.attributeValue("\u6c34\u5e73_4236");
					if (StyleParser.hasText(stringValue)) {
						this.docModel.setGridHorizontalStart(this.docStyle, (float)(ColorUtil.parseFloat(stringValue, 90.0f) * this.scale));
					}
					stringValue = elementAt.attributeValue("\u5782\u76f4_4237");
					if (StyleParser.hasText(stringValue)) {
						this.docModel.setGridVerticalStart(this.docStyle, (float)(ColorUtil.parseFloat(stringValue, 72.0f) * this.scale));
					}
				}
				else if ("\u662f\u5426\u4f7f\u7528\u9875\u8fb9\u8ddd_4238".equals(name)) {
					final String stringValue = elementAt.getText();
					if (StyleParser.hasText(stringValue)) {
						this.docModel.setGridUseMargin(this.docStyle, ColorUtil.isTrue(stringValue));
					}
				}
				else if ("\u662f\u5426\u663e\u793a\u7ed8\u56fe\u7f51\u683c_4239".equals(name)) {
					final String stringValue = elementAt.getText();
					if (StyleParser.hasText(stringValue) && ColorUtil.isTrue(stringValue)) {
						this.docModel.setShowGridType(this.docStyle, 2);
					}
					else {
						this.docModel.setShowGridType(this.docStyle, 0);
					}
				}
				else if ("\u95f4\u9694_4240".equals(name)) {
					String stringValue = elementAt.attributeValue("\u6c34\u5e73_4241");
					if (StyleParser.hasText(stringValue)) {
						this.docModel.setGridHorizontalSpan(this.docStyle, ColorUtil.parseInt(stringValue, 2));
					}
					stringValue = elementAt.attributeValue("\u5782\u76f4_4242");
					if (StyleParser.hasText(stringValue)) {
						this.docModel.setGridVerticalSpan(this.docStyle, ColorUtil.parseInt(stringValue, 0));
					}
				}
				else {
					if (!"\u662f\u5426\u5bf9\u8c61\u4e0e\u7ed8\u56fe\u7f51\u683c\u5bf9\u9f50_4248".equals(name)) {
						continue;
					}
					final String stringValue = elementAt.getText();
					if (StyleParser.hasText(stringValue) && ColorUtil.isTrue(stringValue)) {
						this.docModel.setObjectAlignType(this.docStyle, 1);
					}
					else {
						this.docModel.setObjectAlignType(this.docStyle, 0);
					}
				}
			}
		}
	}
	
	/**
	 * Handles one section element from the body. Its properties (_421B) go to parseBorderStyle,
	 * and revision start and end marks are handled in their order among the children. An exception
	 * is logged and ends the walk.
	 */
	private void parseBorders(Element element) {
		try {
			final List childNodes = element.elements();
			if (childNodes == null) {
				return;
			}
			final int size = childNodes.size();
			Element child = null;
			String name = null;
			for (int i = 0; i < size; ++i) {
				child = (Element)childNodes.get(i);
				if (child != null) {
					name = child.getName();
					if ("\u8282\u5c5e\u6027_421B".equals(name)) {
						this.parseBorderStyle(child);
					}
					else if ("\u4fee\u8ba2\u5f00\u59cb_421F".equals(name)) {
						this.loadRevisionMark(child, false);
					}
					else {
						if (!"\u4fee\u8ba2\u7ed3\u675f_4223".equals(name)) {
							continue;
						}
						this.removeBookmark(child);
					}
				}
			}
		}
		catch (Exception t) {
			ShapeUtil.logException(t);
		}
	}
	
	/**
	 * Reads one section's properties. Page margins, paper size, header and footer distances and
	 * the gutter start from literal defaults, and each scaled value replaces its default only
	 * within 0 to 1584; the paper size must also be above 0. Most settings go into sectionStyle,
	 * and a few into docStyle. After the loop the grid, margin and paper arrays are built and
	 * stored, and one protection flag is taken.
	 */
	private void parseBorderStyle(Element element) {
		final List childNodes = element.elements();
		if (childNodes == null) {
			return;
		}
		final ParaAttributes paraAttributes = new ParaAttributes(9);
		paraAttributes.setGridType(0);
		final ParaAttributes paraAttributes2 = new ParaAttributes(24);
		paraAttributes2.setInt39(1); // -39, the margin direction getMarginDirection reads (UofWordWriter writes 纸张方向 from it)
		final ParaAttributes paraAttributes3 = new ParaAttributes(9);
		final int size = childNodes.size();
		Element child = null;
		Element firstChild = null;
		float[] array = null;
		float headerDistance = 42.55f;
		float footerDistance = 49.6f;
		float topMargin = 72.0f;
		float bottomMargin = 72.0f;
		float leftMargin = 90.0f;
		float rightMargin = 90.0f;
		int type = 0;
		float gutter = 0.0f;
		float paperHeight = 841.95f;
		float paperWidth = 595.35f;
		String stringValue = null;
		String lowerCase = null;
		for (int i = 0; i < size; ++i) {
			child = (Element)childNodes.get(i);
			if (child != null) {
				lowerCase = child.getName();
				if ("\u8282\u7c7b\u578b_41EA".equals(lowerCase)) {
					stringValue = child.getText();
					if (StyleParser.hasText(stringValue)) {
						int index = ColorUtil.indexOf(UofConstants.sectionStartTypes, stringValue);
						// Unknown or out-of-range section types fall back to index 0 rather than
						// leaving the type unset.
						if (index < 0 || index > 4) {
							index = 0;
						}
						this.docModel.setSectionType(this.sectionStyle, index);
					}
				}
				else if ("\u9875\u8fb9\u8ddd_41EB".equals(lowerCase)) {
					stringValue = child.attributeValue("\u5de6_C608");
					if (StyleParser.hasText(stringValue)) {
						final float n2 = (float)(ColorUtil.parseFloat(stringValue, 0.0f) * this.scale);
						if (n2 >= 0.0f && n2 <= 1584.0f) {
							leftMargin = n2;
						}
					}
					stringValue = child.attributeValue("\u4e0a_C609");
					if (StyleParser.hasText(stringValue)) {
						final float n2 = (float)(ColorUtil.parseFloat(stringValue, 0.0f) * this.scale);
						if (n2 >= 0.0f && n2 <= 1584.0f) {
							topMargin = n2;
						}
					}
					stringValue = child.attributeValue("\u53f3_C60A");
					if (StyleParser.hasText(stringValue)) {
						final float n2 = (float)(ColorUtil.parseFloat(stringValue, 0.0f) * this.scale);
						if (n2 >= 0.0f && n2 <= 1584.0f) {
							rightMargin = n2;
						}
					}
					stringValue = child.attributeValue("\u4e0b_C60B");
					if (StyleParser.hasText(stringValue)) {
						final float n2 = (float)(ColorUtil.parseFloat(stringValue, 0.0f) * this.scale);
						if (n2 >= 0.0f && n2 <= 1584.0f) {
							bottomMargin = n2;
						}
					}
				}
				else if ("\u7eb8\u5f20_41EC".equals(lowerCase)) {
					stringValue = child.attributeValue("\u5bbd_C605");
					if (StyleParser.hasText(stringValue)) {
						final float n2 = (float)(ColorUtil.parseFloat(stringValue, 595.35f) * this.scale);
						if (n2 > 0.0f && n2 <= 1584.0f) {
							paperWidth = n2;
						}
					}
					stringValue = child.attributeValue("\u957f_C604");
					if (StyleParser.hasText(stringValue)) {
						final float n2 = (float)(ColorUtil.parseFloat(stringValue, 841.95f) * this.scale);
						if (n2 > 0.0f && n2 <= 1584.0f) {
							paperHeight = n2;
						}
					}
				}
				else if ("\u662f\u5426\u5947\u5076\u9875\u9875\u7709\u9875\u811a\u4e0d\u540c_41ED".equals(lowerCase)) {
					stringValue = child.getText();
					if (StyleParser.hasText(stringValue)) {
						// This flag is written to docStyle, so the last section that sets it
						// decides it for the whole document, while the first-page flag below stays
						// per section.
						this.docModel.setSectionOddEvenPage(this.docStyle, ColorUtil.isTrue(stringValue));
					}
				}
				else if ("\u662f\u5426\u9996\u9875\u9875\u7709\u9875\u811a\u4e0d\u540c_41EE".equals(lowerCase)) {
					stringValue = child.getText();
					if (StyleParser.hasText(stringValue)) {
						this.docModel.setSectionFirstPage(this.sectionStyle, ColorUtil.isTrue(stringValue));
					}
				}
				else if ("\u9875\u7709\u4f4d\u7f6e_41EF".equals(lowerCase)) {
					stringValue = child.attributeValue("\u8ddd\u8fb9\u754c_41F0");
					if (StyleParser.hasText(stringValue)) {
						final float n2 = (float)(ColorUtil.parseFloat(stringValue, 0.0f) * this.scale);
						if (n2 >= 0.0f && n2 <= 1584.0f) {
							headerDistance = n2;
						}
					}
				}
				else if ("\u9875\u811a\u4f4d\u7f6e_41F2".equals(lowerCase)) {
					stringValue = child.attributeValue("\u8ddd\u8fb9\u754c_41F0");
					if (StyleParser.hasText(stringValue)) {
						final float n2 = (float)(ColorUtil.parseFloat(stringValue, 0.0f) * this.scale);
						if (n2 >= 0.0f && n2 <= 1584.0f) {
							footerDistance = n2;
						}
					}
				}
				else if ("\u9875\u7709_41F3".equals(lowerCase)) {
					this.loadOddEvenHeaders(child);
				}
				else if ("\u9875\u811a_41F7".equals(lowerCase)) {
					this.loadOddEvenFooters(child);
				}
				else if ("\u88c5\u8ba2\u7ebf_41FB".equals(lowerCase)) {
					stringValue = child.attributeValue("\u4f4d\u7f6e_4150");
					if (StyleParser.hasText(stringValue) && "top".equals(stringValue)) {
						this.docModel.setBindingLinePosition(this.docStyle, 1);
						// Any position other than "top" leaves type at 0. The gutter is then taken
						// from the width instead of the height when the grid is laid out.
						type = 1;
					}
					stringValue = child.attributeValue("\u8ddd\u8fb9\u754c_41FC");
					if (StyleParser.hasText(stringValue)) {
						final float n2 = (float)(ColorUtil.parseFloat(stringValue, 0.0f) * this.scale);
						if (n2 >= 0.0f && n2 <= 1584.0f) {
							gutter = n2;
						}
					}
				}
				else if ("\u662f\u5426\u5bf9\u79f0\u9875\u8fb9\u8ddd_41FD".equals(lowerCase)) {
					stringValue = child.getText();
					if (StyleParser.hasText(stringValue) && ColorUtil.isTrue(stringValue)) {
						this.docModel.setMultiPageType(this.docStyle, 1);
					}
				}
				else if ("\u662f\u5426\u62fc\u9875_41FE".equals(lowerCase)) {
					stringValue = child.getText();
					if (StyleParser.hasText(stringValue) && ColorUtil.isTrue(stringValue)) {
						this.docModel.setMultiPageType(this.docStyle, 2);
					}
				}
				else if ("\u7eb8\u5f20\u65b9\u5411_41FF".equals(lowerCase)) {
					stringValue = child.getText();
					if (StyleParser.hasText(stringValue) && "landscape".equals(stringValue)) {
						paraAttributes2.setInt39(0);
					}
				}
				else if ("\u7eb8\u5f20\u6765\u6e90_4200".equals(lowerCase)) {
					stringValue = child.attributeValue("\u9996\u9875_4201");
					if (StyleParser.hasText(stringValue)) {
						this.docModel.setSectionPaperFirst(this.sectionStyle, NumberParser2.parseInt(stringValue, 0));
					}
					stringValue = child.attributeValue("\u5176\u4ed6\u9875_4202");
					if (StyleParser.hasText(stringValue)) {
						this.docModel.setSectionPaperOther(this.sectionStyle, NumberParser2.parseInt(stringValue, 0));
					}
				}
				else if ("\u811a\u6ce8\u8bbe\u7f6e_4203".equals(lowerCase)) {
					stringValue = child.attributeValue("\u4f4d\u7f6e_4150");
					if (StyleParser.hasText(stringValue)) {
						final int index = ColorUtil.indexOf(UofConstants.footnotePlacements, stringValue);
						if (index >= 0 && index < 2) {
							this.docModel.setFootNotePositionType(this.sectionStyle, index);
						}
					}
					stringValue = child.attributeValue("\u683c\u5f0f_4151");
					if (StyleParser.hasText(stringValue)) {
						final byte b = ColorUtil.parseByte(stringValue);
						if (b >= 0) {
							this.docModel.setFootNoteNumberFormat(this.sectionStyle, b);
						}
					}
					stringValue = child.attributeValue("\u8d77\u59cb\u7f16\u53f7_4152");
					if (StyleParser.hasText(stringValue)) {
						this.docModel.setFootNoteBeginNumber(this.sectionStyle, ColorUtil.parseInt(stringValue, 1));
					}
					stringValue = child.attributeValue("\u7f16\u53f7\u65b9\u5f0f_4153");
					if (StyleParser.hasText(stringValue)) {
						final int index = ColorUtil.indexOf(UofConstants.sectionBreakTypes, stringValue);
						if (index >= 0 && index < 3) {
							this.docModel.setFootNoteNumberType(this.sectionStyle, index);
						}
					}
				}
				else if ("\u5c3e\u6ce8\u8bbe\u7f6e_4204".equals(lowerCase)) {
					stringValue = child.attributeValue("\u683c\u5f0f_4151");
					if (StyleParser.hasText(stringValue)) {
						final byte b = ColorUtil.parseByte(stringValue);
						if (b >= 0) {
							this.docModel.setEndNoteNumberFormat(this.sectionStyle, b);
						}
					}
					stringValue = child.attributeValue("\u8d77\u59cb\u7f16\u53f7_4152");
					if (StyleParser.hasText(stringValue)) {
						this.docModel.setEndNoteBeginNumber(this.sectionStyle, ColorUtil.parseInt(stringValue, 1));
					}
					stringValue = child.attributeValue("\u7f16\u53f7\u65b9\u5f0f_4153");
					if (StyleParser.hasText(stringValue)) {
						final int index = ColorUtil.indexOf(UofConstants.sectionBreakTypes, stringValue);
						if (index >= 0 && index < 2) {
							this.docModel.setEndNoteNumberType(this.sectionStyle, index);
						}
					}
				}
				else if ("\u9875\u7801\u8bbe\u7f6e_4205".equals(lowerCase)) {
					final CharFormat format = new CharFormat();
					stringValue = child.attributeValue("\u683c\u5f0f_4151");
					if (StyleParser.hasText(stringValue)) {
						// The code from ColorUtil.toFormatCode is stored with a leading space.
						format.setFormat(" ".concat(ColorUtil.toFormatCode(stringValue)));
					}
					stringValue = child.attributeValue("\u662f\u5426\u5305\u542b\u7ae0\u8282\u53f7_4207");
					if (StyleParser.hasText(stringValue)) {
						format.setIncludeChapter(ColorUtil.isTrue(stringValue));
					}
					stringValue = child.attributeValue("\u7ae0\u8282\u8d77\u59cb\u6837\u5f0f\u5f15\u7528_4208");
					if (StyleParser.hasText(stringValue)) {
						// A chapter style found at index 1 to 9 is stored one lower, so index 3
						// becomes 2; any other result is stored as 0. Either way the page number
						// is set to include the chapter.
						int index = this.findStyleIndex(stringValue);
						if (index < 1 || index > 9) {
							index = 0;
						}
						else {
							--index;
						}
						format.setChapterStyle(index);
						format.setIncludeChapter(true);
					}
					stringValue = child.attributeValue("\u5206\u9694\u7b26_4209");
					if (StyleParser.hasText(stringValue)) {
						final int index = ColorUtil.indexOf(UofConstants.noteSeparatorMarks, stringValue);
						if (index >= 0 && index < 5) {
							format.setSeparator(index);
						}
					}
					stringValue = child.attributeValue("\u8d77\u59cb\u7f16\u53f7_4152");
					if (StyleParser.hasText(stringValue)) {
						// A start number turns off continuous numbering. A negative value, or text
						// that fails to parse and gives -1, leaves numbering continuous.
						final int index = ColorUtil.parseInt(stringValue, -1);
						if (index >= 0) {
							format.setStartNumber(index);
							format.setContinuous(false);
						}
					}
					this.docModel.setBorder(this.sectionStyle, format);
				}
				else if ("\u884c\u53f7\u8bbe\u7f6e_420A".equals(lowerCase)) {
					stringValue = child.attributeValue("\u662f\u5426\u4f7f\u7528\u884c\u53f7_420B");
					if (StyleParser.hasText(stringValue)) {
						this.docModel.setHasLineNumber(this.sectionStyle, ColorUtil.isTrue(stringValue));
					}
					stringValue = child.attributeValue("\u7f16\u53f7\u65b9\u5f0f_4153");
					if (StyleParser.hasText(stringValue)) {
						final int index = ColorUtil.indexOf(UofConstants.pageBreakTypes, stringValue);
						if (index >= 0 && index < 3) {
							this.docModel.setLineNumberType(this.sectionStyle, index);
						}
					}
					stringValue = child.attributeValue("\u8d77\u59cb\u7f16\u53f7_420C");
					if (StyleParser.hasText(stringValue)) {
						// Unlike the margins, which are dropped when out of range, the line number
						// settings are clamped. The start is kept within 1 to 32767, so 0 becomes
						// 1 and 40000 becomes 32767.
						int index = ColorUtil.parseInt(stringValue, 1);
						if (index < 1) {
							index = 1;
						}
						else if (index > 32767) {
							index = 32767;
						}
						this.docModel.setStartLineNumber(this.sectionStyle, index);
					}
					stringValue = child.attributeValue("\u8ddd\u8fb9\u754c_41F0");
					if (StyleParser.hasText(stringValue)) {
						float n2 = (float)(ColorUtil.parseFloat(stringValue, 0.0f) * this.scale);
						if (n2 < 0.0f) {
							n2 = 0.0f;
						}
						if (n2 > 1584.0f) {
							n2 = 1584.0f;
						}
						this.docModel.setLineNumberBetweenText(this.sectionStyle, n2);
					}
					stringValue = child.attributeValue("\u884c\u53f7\u95f4\u9694_420D");
					if (StyleParser.hasText(stringValue)) {
						int index = ColorUtil.parseInt(stringValue, 1);
						if (index < 1) {
							index = 1;
						}
						else if (index > 100) {
							index = 100;
						}
						this.docModel.setLineNumberSpace(this.sectionStyle, index);
					}
				}
				else if ("\u7f51\u683c\u8bbe\u7f6e_420E".equals(lowerCase)) {
					// The grid element is only kept here. Its pitch depends on the final paper
					// size, margins, gutter and columns, and those may come after it among the
					// children.
					firstChild = child;
				}
				else if ("\u5782\u76f4\u5bf9\u9f50\u65b9\u5f0f_4213".equals(lowerCase)) {
					stringValue = child.getText();
					if (StyleParser.hasText(stringValue)) {
						final int index = ColorUtil.indexOf(UofConstants.pageVerticalAlignments, stringValue);
						if (index >= 0 && index < 4) {
							this.docModel.setSectionAlignType(this.sectionStyle, index);
						}
					}
				}
				else if ("\u6587\u5b57\u6392\u5217\u65b9\u5411_4214".equals(lowerCase)) {
					stringValue = child.getText();
					if (!StyleParser.hasText(stringValue)) {
						continue;
					}
					final int index = ColorUtil.indexOf(UofConstants.textDirectionCodes, stringValue);
					if (index < 0 || index >= 5) {
						continue;
					}
					this.docModel.setTextDirection(this.sectionStyle, index);
				}
				else if ("\u8fb9\u6846_4133".equals(lowerCase)) {
					this.loadBorders(child);
				}
				else if ("\u586b\u5145_4134".equals(lowerCase)) {
					// A negative result from the shape loader means no fill colour was read.
					// Otherwise the colour goes into docStyle under attribute 61.
					final int loadColor = ((ShapeLoader)this.fieldResolver).loadFromElement(child, this.attrBuilder, 268435479, 0);
					if (loadColor < 0) {
						continue;
					}
					AttributeTextBuilder.setAttrValue(this.docStyle, 61, loadColor);
				}
				else if ("\u5206\u680f_4215".equals(lowerCase)) {
					array = this.loadColumns(child);
				}
				else {
					if (!"\u7a3f\u7eb8\u8bbe\u7f6e_4216".equals(lowerCase)) {
						continue;
					}
					stringValue = child.attributeValue("\u7c7b\u578b_4173");
					if (StyleParser.hasText(stringValue)) {
						// Adding 1 turns table position 0 into draft type 1. Only 1 and 2 are
						// accepted, so a name missing from the table, which gives -1 and then 0,
						// is ignored.
						int draftType = ColorUtil.indexOf(UofConstants.paperSizes, stringValue) + 1;
						if (draftType > 0 && draftType < 3) {
							this.docModel.setDraftType(this.sectionStyle, draftType);
						}
					}
					stringValue = child.attributeValue("\u683c\u5f0f_4217");
					if (StyleParser.hasText(stringValue)) {
						final int draftRowColumnType = ColorUtil.indexOf(UofConstants.gearNames, stringValue);
						if (draftRowColumnType >= 0 && draftRowColumnType < 4) {
							this.docModel.setDraftRowColumnType(this.sectionStyle, draftRowColumnType);
						}
					}
					// The variable is reused for the line type value. The next pass overwrites it
					// with the child name before it is tested again, so the loop is unaffected.
					lowerCase = child.attributeValue("\u7ebf\u578b_4218");
					if (StyleParser.hasText(lowerCase)) {
						final int processLineType = ColorUtil.indexOf(UofConstants.lineStyleNames, lowerCase);
						if (processLineType >= 0 && processLineType < 2) {
							this.docModel.setDraftLineType(this.sectionStyle, processLineType);
						}
					}
					stringValue = child.attributeValue("\u989c\u8272_4219");
					if (StyleParser.hasText(stringValue)) {
						this.docModel.setDraftColor(this.sectionStyle, ColorUtil.parseColor(stringValue));
					}
					stringValue = child.attributeValue("\u65b9\u5411_421A");
					if (!StyleParser.hasText(stringValue)) {
						continue;
					}
					// This uses the same text direction setter as the text direction child, so
					// whichever of the two comes later in the section wins.
					final int index = ColorUtil.indexOf(UofConstants.textDirectionCodes, stringValue);
					if (index < 0 || index >= 5) {
						continue;
					}
					this.docModel.setTextDirection(this.sectionStyle, index);
				}
			}
		}
		// With no columns and the default page, the width is 595.35 - 90 - 90 = 415.35 and the
		// height is 697.95, with one column. Bound at top with a 20 gutter, the height becomes
		// 677.95 and the width stays 415.35. The gaps returned by loadColumns are also taken off
		// the width.
		if (firstChild != null) {
			float n3 = 0.0f;
			int n4 = 1;
			if (array != null) {
				n4 = array.length;
				for (int i = 0; i < n4; ++i) {
					n3 += array[i];
				}
			}
			// the gutter narrows the text area on the side it is bound to
			this.applyGridLayout(firstChild, paraAttributes, paperWidth - leftMargin - rightMargin - ((type != 0) ? 0.0f : gutter) - n3, paperHeight - topMargin - bottomMargin - ((type == 1) ? gutter : 0.0f), n4);
		}
		// The grid array is stored even without a grid element, with only its grid type set to 0.
		this.docModel.setSectionGrid(this.sectionStyle, paraAttributes.toArray());
		paraAttributes2.setTopMargin(topMargin);
		paraAttributes2.setBottomMargin(bottomMargin);
		paraAttributes2.setLeftMargin(leftMargin);
		paraAttributes2.setRightMargin(rightMargin);
		paraAttributes2.setFloat41(headerDistance);
		paraAttributes2.setFloat40(footerDistance);
		paraAttributes2.setFloat43(gutter);
		this.docModel.setSectionMargin(this.sectionStyle, paraAttributes2.toArray());
		paraAttributes3.setPaperWidth(paperWidth);
		paraAttributes3.setPaperHeight(paperHeight);
		this.docModel.setSectionPaper(this.sectionStyle, paraAttributes3.toArray());
		// When more sections are read than flags were collected, the later sections get no
		// protection value.
		if (this.sectionProtectFlags.size() > 0) {
			this.docModel.setSectionProtected(this.sectionStyle, this.sectionProtectFlags.remove(0).booleanValue());
		}
	}
	
	/**
	 * Builds a new three-slot array from the header children: even goes to 0, odd to 1 and first
	 * page to 2, and a missing kind stays null. The array is stored at the open section's index,
	 * and the vector grows as needed. For example, with sectionCount 2 and an empty vector, the
	 * size becomes 3 with entries 0 and 1 null.
	 */
	private void loadOddEvenHeaders(Element element) {
		final List childNodes = element.elements();
		if (childNodes == null) {
			return;
		}
		this.oddEvenHeaders = new Element[3];
		final int size = childNodes.size();
		Element child = null;
		String name = null;
		for (int i = 0; i < size; ++i) {
			child = (Element)childNodes.get(i);
			if (child != null) {
				name = child.getName();
				if ("\u5947\u6570\u9875\u9875\u7709_41F4".equals(name)) {
					this.oddEvenHeaders[1] = child;
				}
				else if ("\u5076\u6570\u9875\u9875\u7709_41F5".equals(name)) {
					this.oddEvenHeaders[0] = child;
				}
				else {
					if (!"\u9996\u9875\u9875\u7709_41F6".equals(name)) {
						continue;
					}
					this.oddEvenHeaders[2] = child;
				}
			}
		}
		if (this.headerElements == null) {
			this.headerElements = new Vector<Element[]>(this.sectionCount);
		}
		final int max = this.headerElements.size();
		if (max <= this.sectionCount) {
			this.headerElements.setSize(this.sectionCount + 1);
		}
		this.headerElements.set(this.sectionCount, this.oddEvenHeaders);
	}
	
	/**
	 * Footer counterpart of loadOddEvenHeaders, with the same slot order.
	 */
	private void loadOddEvenFooters(Element element) {
		final List childNodes = element.elements();
		if (childNodes == null) {
			return;
		}
		this.oddEvenFooters = new Element[3];
		final int size = childNodes.size();
		Element child = null;
		String name = null;
		for (int i = 0; i < size; ++i) {
			child = (Element)childNodes.get(i);
			if (child != null) {
				name = child.getName();
				if ("\u5947\u6570\u9875\u9875\u811a_41F8".equals(name)) {
					this.oddEvenFooters[1] = child;
				}
				else if ("\u5076\u6570\u9875\u9875\u811a_41F9".equals(name)) {
					this.oddEvenFooters[0] = child;
				}
				else {
					if (!"\u9996\u9875\u9875\u811a_41FA".equals(name)) {
						continue;
					}
					this.oddEvenFooters[2] = child;
				}
			}
		}
		if (this.footerElements == null) {
			this.footerElements = new Vector<Element[]>(this.sectionCount);
		}
		final int max = this.footerElements.size();
		if (max <= this.sectionCount) {
			this.footerElements.setSize(this.sectionCount + 1);
		}
		this.footerElements.set(this.sectionCount, this.oddEvenFooters);
	}
	
	/**
	 * Reads the page border into the shared borderSetting, which is cleared first so that values
	 * from an earlier section do not carry over. Shadow is on for any type other than "none". The
	 * scope can limit the border to the first page or exclude it, and "text" sets the measure base
	 * to 0. Each side is read with its index (left 0, top 1, right 2, bottom 3) into sectionStyle
	 * before the setting array is stored.
	 */
	private void loadBorders(Element e) {
		final List childNodes = e.elements();
		if (childNodes == null) {
			return;
		}
		this.borderSetting.clear();
		final String stringValue = e.attributeValue("\u9634\u5f71\u7c7b\u578b_C645");
		if (StyleParser.hasText(stringValue) &&!"none".equals(stringValue)) {
			this.borderSetting.setShadow(true);
		}
		final String stringValue2 = e.attributeValue("\u5e94\u7528\u8303\u56f4_4229");
		if (StyleParser.hasText(stringValue2)) {
			if ("first".equals(stringValue2)) {
				this.borderSetting.setFirstPageOnly(true);
			}
			else if ("except-first".equals(stringValue2)) {
				this.borderSetting.setExceptFirstPage(true);
			}
		}
		final String stringValue3 = e.attributeValue("\u5ea6\u91cf\u4f9d\u636e_4230");
		if (StyleParser.hasText(stringValue3) && "text".equals(stringValue3)) {
			this.borderSetting.setMeasureFrom(0);
		}
		final int size = childNodes.size();
		Element child = null;
		String name = null;
		for (int i = 0; i < size; ++i) {
			child = (Element)childNodes.get(i);
			if (child != null) {
				name = child.getName();
				if ("\u5de6_C613".equals(name)) {
					this.docModel.setSectLeftBorder(this.sectionStyle, this.readLineBorder(child, this.borderSetting, 0, true));
				}
				else if ("\u4e0a_C614".equals(name)) {
					this.docModel.setSectAboveBorder(this.sectionStyle, this.readLineBorder(child, this.borderSetting, 1, true));
				}
				else if ("\u53f3_C615".equals(name)) {
					this.docModel.setSectRightBorder(this.sectionStyle, this.readLineBorder(child, this.borderSetting, 2, true));
				}
				else {
					if (!"\u4e0b_C616".equals(name)) {
						continue;
					}
					this.docModel.setSectBelowBorder(this.sectionStyle, this.readLineBorder(child, this.borderSetting, 3, true));
				}
			}
		}
		this.docModel.setBorderSetting(this.sectionStyle, this.borderSetting.toArray());
	}
	
	/**
	 * Reads column settings. Only a count above 1 builds the width and gap arrays, applies them to
	 * sectionStyle and returns the gap array. parseBorderStyle sums that array and uses its length
	 * as the column count. Column children beyond the count are ignored, and columns without a
	 * child keep width and gap 0. The separator is on only for a border style at table index above
	 * 0.
	 */
	private float[] loadColumns(Element e) {
		final List childNodes = e.elements();
		float[] array = null;
		if (childNodes != null) {
			final Element element = e.element("\u680f\u6570_41E8");
			int int1 = 0;
			String stringValue = null;
			if (element != null && StyleParser.hasText(stringValue = element.getText())) {
				int1 = ColorUtil.parseInt(stringValue, 0);
			}
			if (int1 > 1) {
				array = new float[int1];
				final float[] array2 = new float[int1];
				final int size = childNodes.size();
				Element child = null;
				String name = null;
				boolean equalWidth = false;
				boolean separator = false;
				int n = 0;
				for (int i = 0; i < size; ++i) {
					child = (Element)childNodes.get(i);
					if (child != null) {
						name = child.getName();
						if ("\u662f\u5426\u7b49\u5bbd_41E9".equals(name)) {
							stringValue = child.getText();
							if (StyleParser.hasText(stringValue)) {
								equalWidth = ColorUtil.isTrue(stringValue);
							}
						}
						else if ("\u5206\u9694\u7ebf_41E3".equals(name)) {
							stringValue = child.attributeValue("\u5206\u9694\u7ebf\u7ebf\u578b_41E4");
							if (StyleParser.hasText(stringValue)) {
								separator = (ColorUtil.indexOf(UofConstants.borderStyles, stringValue) > 0);
							}
						}
						else {
							if (!"\u680f_41E0".equals(name) || n >= int1) {
								continue;
							}
							stringValue = child.attributeValue("\u5bbd\u5ea6_41E1");
							if (StyleParser.hasText(stringValue)) {
								array[n] = (float)(ColorUtil.parseFloat(stringValue, 0.0f) * this.scale);
							}
							stringValue = child.attributeValue("\u95f4\u8ddd_41E2");
							if (StyleParser.hasText(stringValue)) {
								array2[n] = (float)(ColorUtil.parseFloat(stringValue, 0.0f) * this.scale);
								final float n2 = array2[n];
							}
							++n;
						}
					}
				}
				CellUtil.applyColumnLayoutTo(this.docModel, int1, array, array2, equalWidth, separator, this.sectionStyle);
				return array2;
			}
		}
		return null;
	}
	
	/**
	 * Called from the finally block of onProgress. After the inherited reset, it drops the style
	 * sets, the section and header lists and the protection flags, and it clears the lists before
	 * releasing them.
	 */
	@Override
    public void reset() {
        super.reset();
		this.docStyle = null;
		this.sectionStyle = null;
		this.baseStyle = null;
		this.oddEvenHeaders = null;
		this.oddEvenFooters = null;
		if (this.usedStyleIds != null) {
            this.usedStyleIds.clear();
            this.usedStyleIds = null;
        }
        if (this.usedStyleSlots != null) {
            this.usedStyleSlots.clear();
            this.usedStyleSlots = null;
        }
        if (this.headerElements != null) {
            this.headerElements.clear();
            this.headerElements = null;
        }
        if (this.footerElements != null) {
            this.footerElements.clear();
            this.footerElements = null;
        }
        if (this.sectionProtectFlags != null) {
            this.sectionProtectFlags.clear();
            this.sectionProtectFlags = null;
        }
    }

	/**
	 * Returns the document holder that onProgress took from the container.
	 */
	@Override
    public DoorsDocument createContext() { // choice: the return type of AbstractDocumentLoader.createContext, as SlideXmlLoader declares it
    	return this.workbookHolder; // choice: the loaded document is the base loader's workbookHolder, as in SlideXmlLoader.createContext
    }

	/**
	 * Runs the whole load in a fixed order: it binds the containers and the style manager, then
	 * reads hyperlinks, properties, bookmark names, styles, default styles, rules and bookmarks,
	 * and then the body. After that it pools docStyle, closes the last section and emits headers,
	 * footers, notes, comments and floating objects. Element links, bookmarks and link ranges
	 * follow, then the style lists, and field names. Mode 1 opens an existing sheet by headerText;
	 * any other mode creates a temporary one.
	 */
	@Override
	public void onProgress(int mode) {
		try {
        this.container = (mode == 1) ? DocumentRegistry.openSheetByName(this.headerText) : DocumentRegistry.createTempSheet(this.headerText);
        this.bodyContainer = this.container.getAuxSheet(); // choice: the aux record the document's style manager reads rows 50/51 from (first-commit WPDocument:201, AttributeStyleManager), shapes 49 as AuxSheetUtil
        this.fieldResolver = new ShapeLoader(this, this.bodyContainer);
        this.container.setEditable(false);
        this.bodyContainer.setEditable(false);
        this.workbookHolder = this.container.getOwner(); // choice: the record's document, as SlideXmlLoader.onProgress reads it (getWorkbook is the spreadsheet workbook)
        this.attrBuilder = this.workbookHolder.getRecordCache(); // choice: the document's attribute table, as SlideXmlLoader.onProgress binds it
        this.layoutContext.bindStream(this.attrBuilder);
        this.document = (WPDocument)ContentTypeUtil.getManager().getDocument(this.container, -1);
        ContentTypeUtil.getManager().registerdocSheetForWP(this.document, this.container);
        this.docModel = (AttributeStyleManager)this.document.getAttributeStyleManager();
        this.loadHyperlinks();
        this.loadDocProperties();
        // Bookmark names are collected before the styles and body, and applyBookmarks uses them
        // near the end.
        this.emitSpace();
        // Styles must be registered before the body is read, since paragraphs refer to style
        // indexes through buffer.
        this.updateStyleFlag();
        AttributeTextBuilder.initDefaultStyles(this.document);
        this.popState();
        this.loadBookmarks();
		final Element rootElement = this.getContentXml();
        if (rootElement != null) {
            List list = rootElement.elements();
            if (list == null) {
                return;
            }
            // lineCount records the number of body children, including those that match none of
            // the names below.
            final int size = this.lineCount = list.size();
            for (int i = 0; i < size; ++i) {
                Element child = (Element)list.get(i);
                if (child != null) {
                    String name = child.getName();
                    if ("\u5206\u8282_416A".equals(name)) {
                        // a new section closes the one read before it
                        if (!this.firstSection) {
                            this.docModel.setBasedStyle(this.builder.primaryModel, 0); // choice: the paragraph model, as AbstractDocumentImporter resets a section's based style
                            this.appendTextRun(this.currentAttributes.copy(), ExportConstants.sectionMark); // choice: the run that ends the section read before, as the first-commit twin FieldCodeConverter ends a section (sectionMark); run style and queue as loadParagraphs ends a paragraph (appendTextRun(currentAttributes.copy(), PARAGRAPH_MARK), then beginBlock)
                            this.beginBlock(); // choice: beginBlock flushes the queued run, as finishStyles closes with it
                            // The order matters here. initUnit stores the closed section while
                            // sectionStyle still holds its properties and then resets it, and only
                            // then does parseBorders fill sectionStyle for the new section.
                            this.initUnit();
                        }
                        this.firstSection = false;
                        // The properties read here apply to the rows that follow, up to the next
                        // section element or the end of the body.
                        this.parseBorders(child);
                    }else if ("\u6bb5\u843d_416B".equals(name)) {
                        // Each paragraph is loaded between pushContext and popContext.
                        this.pushContext();
                        this.loadParagraphs(child, true, 0);
                        this.popContext();
                    }else if ("\u6587\u5b57\u8868_416C".equals(name)) {
                        this.loadSheet(child);
                    }else if ("\u4fee\u8ba2\u5f00\u59cb_421F".equals(name)) {
                        this.loadRevisionMark(child, false);
                    }else if ("\u4fee\u8ba2\u7ed3\u675f_4223".equals(name)) {
                        this.removeBookmark(child);
                    }
                }
            }
        }
        // docStyle is pooled only after the body, so settings taken from section properties are
        // included. The pool index goes both to container record 1, 0 and to the document.
        final int n = this.docModel.addAttrToPool(this.docStyle.getAttributes(this.document), 268435467);
        this.container.setValue(1, 0, ConstantPool.internInteger(n));
        this.document.setAttrsID(n);
		if (this.hasRevisions) {
			final SimpleAttributeSet docStyle = new SimpleAttributeSet(DefaultAttrs.BASE_ATTRS);
			this.docModel.setDocFC(docStyle, true);
			this.document.setDocAttributes(docStyle);
		}
		if (this.defaultHeightA == 111) {
			this.beginBlock();
		}
		// Closes the last section, which has no following section element. It must run before
		// relinkNodes and shouldEmitText, since both stop at sectionCount.
		this.initUnit();
		this.relinkNodes();
		this.shouldEmitText();
		// Notes are loaded only when the body counted any footnotes or endnotes.
		if (this.footNoteCount > 0) {
			this.loadNotes();
		}
		if (this.endNoteCount > 0) {
			this.loadEndNotes();
		}
		if (this.commentOpen) {
			this.appendComments(13);
		}
		this.applyFloatingObjects(13);
		CellUtil.sortAndLinkElements(this.nodes, this.document);
		this.applyBookmarks();
		this.applyLinkRanges();
		// Style 0 is always in the based set, and indexes 0, 1, 2, 3 and 10 are always listed as
		// used, even when no XML style mapped to them.
		if (!this.basedStyleSet.contains(0)) {
			this.basedStyleSet.append(0);
		}
		if (!this.usedStyleIds.contains(0)) {
            this.usedStyleIds.append(0);
        }
        if (!this.usedStyleIds.contains(1)) {
            this.usedStyleIds.append(1);
        }
        if (!this.usedStyleIds.contains(2)) {
            this.usedStyleIds.append(2);
        }
        if (!this.usedStyleIds.contains(3)) {
            this.usedStyleIds.append(3);
        }
        if (!this.usedStyleIds.contains(10)) {
            this.usedStyleIds.append(10);
        }
		this.container.setValue(19, 4, this.usedStyleIds.toArray());
		this.bodyContainer.setValue(50, 1, this.basedStyleSet.toArray());
		if (this.fieldResolver != null) {
			// Field names are applied before the shape loader finishes its links.
			this.applyFieldNames();
			this.fieldResolver.finishLinks();
		}
		// closed is set only by mergeSimilarRuns, when a style record was patched with a bullet
		// font.
		if (this.closed) {
			CellUtil.clearBody(this.bodyContainer, null);
			TableHelper.setSuppressFlag(true);
			BNUtility.adjustList(this.document, this.flags, 2);
		}
		ShapeUtil.applyTextFlags(this.bodyContainer);
		}
		catch (Exception t) {
			ShapeUtil.logException(t);
		}
		finally {
			// Runs after success and after a logged exception alike, so the loader's state is
			// released in both cases.
			this.reset();
		}
	}

}
