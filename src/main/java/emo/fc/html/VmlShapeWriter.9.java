package emo.fc.html;

import emo.commonkit.ImageFileHelper;
import emo.commonkit.ZlibFileCodec;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.media.MediaObject;
import app.doors.AttributeTable;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.fc.convert.PictureLoader;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import app.shape.edit.ShapeFlags;
import emo.g.style.CharAttrs;
import emo.main.MainControl;
import emo.style.PictureObject;
import java.io.File;
import java.util.HashMap;
import orge.dom4j.Element;
import orge.dom4j.QName;

/**
 * Writes VML picture and shadow attributes for one shape onto dom4j elements; currentFileName and
 * attrCache carry state between calls so one image is only exported once.
 */
public class VmlShapeWriter {
    private boolean converted;
    protected boolean enabled;
    protected ExportResources context;
    private ExportOptions options;
    private int docType;
    private EditableObject shape;
    private SheetView sheetView;
    private String currentFileName;
    private ShapeHelper exporter;
    private TextAlignment defaultTextAlign;
    private int shapeIndex;
    private HashMap<String, String> attrCache;
    private boolean useRelativePaths;
    private String unitSuffix = "pt";

	/**
	 * 图片
	 */
	private void writePicture(Element imageEl) {

		// A file name already resolved for this shape is reused as is, so none of the conversion,
		// caching or effect attributes below are written again.
		if (currentFileName != null) {
			imageEl.addAttribute("src", currentFileName);

			if (context.clipMode) {
				imageEl.addAttribute(new QName("title", context.officeNs),
						"clip_pic");
			}

			return;
		}

		// A null content means the shape carries no picture, so the image element is dropped from
		// its parent rather than left without a source.
		PictureObject pic = (PictureObject) shape.getContent();
		if (pic == null) { // 非图片类型
			Element mediaObject = imageEl.getParent();
			mediaObject.remove(imageEl);
			return;
		}

		String path = ImageFileHelper.getImagePath(pic, 0);

		if (path == null) {
			int shapeType = shape.getType();
			boolean isExport;

			// 版式有效导出图元
			if (shapeType == 5 || shapeType == 12 || shapeType == 6) {
				isExport = docType == 1
						|| docType == 2
						|| ((MediaObject) shape.getContent()).getSource() != null;
				if (isExport) {
					path = context.nextFileName(context.filesDir, ".png");

					context.ensureFilesDir(); // ensure filesDir exists

					ImageToFile.imageToFile(shape.getImage(), path);
					converted = true;
				}
			} else {
				isExport = true;
			}

			// For other document types, subtypes 1 to 29 that were not exported have no image to
			// point to, so the element is removed.
			if (docType != 1 && docType != 2) {
				int type = shape.getSubType();

				if (type > 0 && type < 30 && !isExport) {
					Element mediaObject = imageEl.getParent();
					mediaObject.remove(imageEl);
					return;
				}
			}
		}

		if (path != null && path.length() > 0) {
			String title = getFileBaseName(path);
			if (title != null)
				imageEl.addAttribute(
						new QName("title", context.officeNs), title);
			else if (context.clipMode)
				imageEl.addAttribute(
						new QName("title", context.officeNs), "clip_pic");

			// attrCache maps the picture's original path to the exported bare file name, so a
			// repeated picture is linked to the existing file instead of being copied or converted
			// again.
			String cached = attrCache != null ? attrCache.get(path) : null;

			if (cached == null) {
				if (!path.endsWith(".emf") && !path.endsWith(".emz")) {

					if (path.endsWith(".wmf") || path.endsWith(".wmz")) {
						// A .wmz is first unpacked to a temp file; if unpacking fails or throws,
						// the compressed path is passed on unchanged.
						if (path.endsWith(".wmz")) {
							try {
								String tempwmz = ImageFileHelper.getTempPath(path);
								boolean wmz = ZlibFileCodec.extractEofFile(path, tempwmz);
								if (wmz) {
									path = tempwmz;
								}
							} catch (Exception e) {
							}
						}
						try {
							path = convertImageFile(path, ".wmz");

							// With relative paths the bare file name is prefixed with relativeDir,
							// which is created on demand; otherwise only the part after the last
							// separator is kept.
							if (useRelativePaths) {
								if (context.relativeDir == null)
									context.ensureRelativeDir();

								path = context.relativeDir.concat(path
										.substring(path.lastIndexOf(File.separator) + 1));
							} else {
								path = path
										.substring(path.lastIndexOf(File.separator) + 1);
							}
						} catch (Exception ex) {
							ShapeUtil.logException(ex);
						}
					} else {
						// pictures without data are written as a blank image
						if (path.equals("null_text") || path.equals("nopic.txt")) {
							com.android.a.a.e.e image = pic.getImage();
							if (image == null) {
								int width = (int) shape.getWidth();
								int height = (int) shape.getHeight();
								image = new com.android.a.a.e.e(width <= 0 ? 1 : width,
										height <= 0 ? 1 : height, 2);
							}
							path = FileUtil2.createTempFilePath(".gif");
							if (!ImageToFile.imageToFile(image, path)) {
								ImageToFile.imageToFile(image, path, 3);
							}
						}
						IMetedata metedata = PictureUtil.getPictureService().getMetedata(path);
						String suffixName = null;
						if (metedata != null) {
							String[] suffix = metedata.getSuffix();
							if (path.lastIndexOf('.') != -1 && suffix != null) {
								String ext = path.substring(path.lastIndexOf('.') + 1);
								int length = suffix.length;
								// use the first known suffix when the extension does not match any
								for (int i = 0; i < length && !ext.equalsIgnoreCase(suffix[i]); i++) {
									if (i == length - 1) {
										suffixName = suffix[0];
									}
								}
							}
						}
						String copied = context.copyImageFile(path, useRelativePaths);
						path = context.applySuffix(copied, suffixName, useRelativePaths);
					}
				} else {
					// A .emz is unpacked the same way as a .wmz before it is converted.
					if (path.endsWith(".emz")) {
						try {
							String tempemz = ImageFileHelper.getTempPath(path);
							boolean emz = ZlibFileCodec.extractEofFile(path, tempemz);
							if (emz) {
								path = tempemz;
							}
						} catch (Exception e) {
						}
					}
					try {
						if (MainControl.forEIOConvert) {
							// In EIO conversion mode a cached loader entry for the path is handed
							// to the converter as well.
							if (PictureLoader.cache.get(path) != null) {
								path = convertImageFile(path, PictureLoader.cache.get(path), ".emz");
							} else {
								path = convertImageFile(path, ".emz");
							}
						} else {
							path = convertImageFile(path, ".emz");
						}

						if (useRelativePaths) {
							if (context.relativeDir == null)
								context.ensureRelativeDir();

							path = context.relativeDir.concat(path
									.substring(path.lastIndexOf(File.separator) + 1));
						} else {
							path = path
									.substring(path.lastIndexOf(File.separator) + 1);
						}
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
				}

				// The cache key is recomputed from the picture rather than using path, because
				// path has been replaced by the converted or temp file by this point.
				if (path != null && path.length() > 0) {
					if (attrCache == null) {
						attrCache = new HashMap<String, String>();
					}

					context.addFileLink(path.substring(path
							.lastIndexOf(File.separator) + 1));
					attrCache.put(ImageFileHelper.getImagePath(pic, 0),
							path.substring(path.lastIndexOf(File.separator) + 1));
				}
			} else {
				// Cached values hold bare names, so the relative directory is added again on each
				// hit.
				if (useRelativePaths) {
					if (context.relativeDir == null)
						context.ensureRelativeDir();

					cached = context.relativeDir.concat(cached);
				}
				path = cached;
			}

			currentFileName = path;

			if (context.clipMode)
				path = "file:///" + path;

			// Type 2 writes no src for .txt paths but keeps the element; type 1 removes the
			// element instead.
			if (docType == 2) {
				if (!path.endsWith(".txt")) {
					imageEl.addAttribute("src", path);
				}
			} else {
				if (docType == 1 && path.endsWith(".txt")) {

					Element mediaObject = imageEl.getParent();
					mediaObject.remove(imageEl);

					return;
				}

				// With a default text alignment set, the path is prefixed with the last folder
				// name of filesDir.
				if (defaultTextAlign != null) {
					if (context.filesDir != null
							&& context.filesDir.lastIndexOf(File.separator) != -1) {
						path = context.filesDir.substring(context.filesDir
								.lastIndexOf(File.separator) + 1)
								+ File.separator + path;
					}
				}
				imageEl.addAttribute("src", path);
			}
		}

		// Colour, brightness, contrast, chroma key and crop are written only when the picture has
		// image effects.
		if (pic.getImageEffects() == null) {
			return;
		}
		int colorType = pic.getColorMode();
		if (colorType == 1) {
			imageEl.addAttribute("grayscale", "t");
		} else if (colorType == 2) {
			imageEl.addAttribute("grayscale", "t");
			imageEl.addAttribute("bilevel", "t");
		}
		int brightness = pic.getBrightness();
		// 50 is the neutral value here, and no attribute is written for it.
		if (brightness != 50) {
			imageEl.addAttribute("blacklevel",
					String.valueOf(ShapeUtil.toScaleValue(brightness)) + "f");
		}
		int contrast = pic.getContrast();
		if (contrast != 50) {
			imageEl.addAttribute("gain",
					String.valueOf(ShapeUtil.scaleRatio(contrast)) + "f");
		}
		com.android.a.a.g transcolor = pic.getTransparentColor();
		if (transcolor != null) {
			imageEl.addAttribute("chromakey", StyleParser.colorToString(
					transcolor, null));
		}
		if (!converted) {
			double cropping = pic.getCropTop();
			if (cropping != 0) {
				// Crop fractions are scaled by about 655.26 and truncated to an int with an "f"
				// suffix; for example, 0.1 becomes "65f".
				imageEl.addAttribute("croptop",
						String.valueOf((int) (cropping * 655.2636108398438)) + "f");
			}
			cropping = pic.getCropBottom();
			if (cropping != 0) {
				imageEl.addAttribute("cropbottom",
						String.valueOf((int) (cropping * 655.2636108398438)) + "f");
			}

			cropping = pic.getCropLeft();
			if (cropping != 0) {
				imageEl.addAttribute("cropleft",
						String.valueOf((int) (cropping * 655.2636108398438)) + "f");
			}
			cropping = pic.getCropRight();
			if (cropping != 0) {
				imageEl.addAttribute("cropright",
						String.valueOf((int) (cropping * 655.2636108398438)) + "f");
			}
		}
	}

	/**
	 * 箭头
	 */
	private void writeArrow(Element imageEl) {// 画箭头
		imageEl.addAttribute("arrowok", "t");
	}

	/**
	 * Writes VML shadow attributes from the character attributes over the shape's range and
	 * returns true only when shadow attributes were written.
	 */
	private boolean writeEffects(Element shapeEl) {
		AttributeTable attrs = shape.getDocument().getStyleModel().getAttributeTable();
		int endIndex = shape.getEndIndex();
		int startIndex = shape.getStartIndex();

		// Type 8, types 31 and 32, and shapes the exporter already holds get no shadow.
		if (shape.getType() != 8) {
			if ((exporter == null || !exporter.contains(shape))
					&& shape.getType() != 31 && shape.getType() != 32) {

				String on = CharAttrs.isCharBold(attrs, startIndex, endIndex) ? "t" : null;
				String obscured = CharAttrs.isCharItalic(attrs, startIndex, endIndex) ? "t" : null;
				String opacity = CharAttrs.getCharFont(attrs, startIndex, endIndex) == 128 ? ".5" : null;

				int font1 = CharAttrs.getCharStyle(attrs, startIndex, endIndex);

				com.android.a.a.g clr = CharAttrs.getCharBackground(attrs, startIndex, endIndex);
				if (clr == null) {
					clr = ShapeFlags.resolveColor(attrs, shape, null, CharAttrs.getCharFont(attrs, startIndex,
							endIndex), font1, 0, ShapeFlags.getColorIndex(attrs, shape, font1, 0));
				}

				String color = buildColorString(
						clr, CharAttrs.getCharShade(attrs, startIndex, endIndex), null);

				int decoration = CharAttrs.getCharLanguage(attrs, startIndex, endIndex);
				String type = "perspective";
				String color2 = "shadow add(102)";
				String matrix = "";
				String offset;
				String origin;
				String offset2;

				// Integer.MAX_VALUE for this attribute chooses the preset path, where the style
				// code font1 drives the shadow; any other value is read back as explicit offsets,
				// origin and matrix.
				if (decoration == Integer.MAX_VALUE) {
					// For document type 7, subtype 4 gets only obscured="t" and returns early.
					if (docType == 7) {
						EditableObject current = shape;
						if (current != null && current.getSubType() == 4) {
							shapeEl.addAttribute("obscured", "t");
							return true;
						}
					}
					if (font1 == 20) {
						return false;
					}
					int shadowX = CharAttrs.getCharShadowX(attrs, startIndex, endIndex);
					int shadowY = CharAttrs.getCharShadowY(attrs, startIndex, endIndex);
					// Style 13 with no bold, zero offsets and gray colour is treated as having no
					// shadow.
					if (font1 == 13 && on == null && shadowX == 0 && shadowY == 0
							&& "#808080".equalsIgnoreCase(color)) {
						return false;
					}
					int[] params = ShapeUtil.getShadowParams(font1, shadowX, shadowY);
					int kind = params[0];
					String kindType;
					String kindColor2;
					if (kind == 1) {
						kindType = "double";
						kindColor2 = "shadow add(102)";
					} else {
						kindColor2 = null;
						kindType = null;
					}
					if (kind == 2) {
						color2 = kindColor2;
					} else if (kind == 5) {
						if (color == null)
							color = "lineOr darken(153)";
						type = "emboss";
					} else {
						color2 = kindColor2;
						type = kindType;
					}
					int dis1 = params[1];
					int dis2 = params[2];
					// The third and fourth parameters are doubled for offset2; for example, 3 and
					// 0 give "6pt,0pt".
					int dis3 = params[3] * 2;
					int dis4 = params[4] * 2;
					offset = new StringBuffer().append(dis1).append(unitSuffix).append(",")
							.append(dis2).append(unitSuffix).toString();
					if (dis3 == 0 && dis4 == 0) {
						offset2 = null;
					} else {
						offset2 = new StringBuffer().append(dis3).append(unitSuffix).append(",")
								.append(dis4).append(unitSuffix).toString();
					}
					String originX;
					String originY = "-.5";
					// For styles 10, 11, 14, 15 and 18 the origin comes from params 11 and 12,
					// where plus or minus 32768 means plus or minus one half; originY keeps its
					// default "-.5" when params[12] is -32768.
					if (font1 != 10 && font1 != 11 && font1 != 14 && font1 != 15 && font1 != 18) {
						float originXValue = CharAttrs.getCharOriginX(attrs, startIndex, endIndex);
						// Style 8 mirrors the origin by negating both coordinates.
						float x = font1 == 8 ? originXValue * -1.0F : originXValue;
						float y = font1 == 8 ? CharAttrs.getCharOriginY(attrs, startIndex, endIndex) * -1.0F
								: CharAttrs.getCharOriginY(attrs, startIndex, endIndex);
						if (x == 0.5F) {
							originX = ".5";
						} else if (x == -0.5F) {
							originX = "-.5";
						} else if (x == 0.0F) {
							originX = "";
						} else {
							originX = Float.toString(x);
						}
						if (y == 0.5F) {
							originY = ".5";
						} else if (y == -0.5F) {
							originY = "-.5";
						} else if (y == 0.0F) {
							originY = "";
						} else {
							originY = Float.toString(y);
						}
					} else {
						if (params[11] == 32768) {
							originX = ".5";
						} else if (params[11] == -32768) {
							originX = "-.5";
						} else {
							originX = "";
						}
						if (params[12] == 32768) {
							originY = ".5";
						} else if (params[12] != -32768) {
							originY = "";
						}
					}
					// When both origin parts are empty, no origin attribute is written at all.
					origin = originX.length() == 0 && originY.length() == 0 ? null : originX + "," + originY;

					if (font1 == 2) {
						matrix = ",56756f,,.5";
					} else if (font1 == 3) {
						matrix = ",-56756f,,.5";
					} else if (font1 == 6) {
						matrix = ",56756f,,-.5";
					} else if (font1 == 7) {
						matrix = ",-56756f,,-.5";
					} else if (font1 == 8) {
						matrix = ".75,,,.75";
					} else if (font1 == 9) {
						matrix = "1.25,,,1.25";
					} else if (font1 == 10) {
						if (shape.getType() == 2
								&& CharAttrs.getCharScale(attrs, startIndex, endIndex) == 0.5) {
							matrix = ",46340f,,.5,,-4768371582e-16";
						} else {
							matrix = ",92680f,,,,-95367431641e-17";
						}
					} else if (font1 == 11) {
						matrix = ",-92680f,,,,-95367431641e-17";
					} else if (font1 == 14) {
						matrix = ",92680f,,-1,,-95367431641e-17";
					} else if (font1 == 15) {
						matrix = ",-92680f,,-1,,-95367431641e-17";
					} else if (font1 == 18) {
						matrix = ",,,.5,,-4768371582e-16";
					} else if (font1 == 19) {
						matrix = ",,,-1";
					}
				} else {
					offset = new StringBuffer()
							.append((int) CharAttrs.getCharBaseline(attrs, startIndex, endIndex))
							.append(unitSuffix).append(",")
							.append((int) CharAttrs.getCharAscent(attrs, startIndex, endIndex))
							.append(unitSuffix).toString();
					int dis1 = (int) CharAttrs.getCharDescent(attrs,
							startIndex, endIndex);
					int dis2 = (int) CharAttrs.getCharLeading(attrs,
							startIndex, endIndex);
					if (dis1 == 0 && dis2 == 0) {
						offset2 = null;
					} else {
						offset2 = new StringBuffer().append(dis1).append(unitSuffix).append(",")
								.append(dis2).append(unitSuffix).toString();
					}
					if (decoration == 2) {
						float distance = CharAttrs.getCharAdvance(attrs,
								startIndex, endIndex);
						float distance2 = CharAttrs.getCharTrack(attrs,
								startIndex, endIndex);
						origin = (distance != 0.0F ? "" + distance : "") + ",";
						if (distance2 != 0.0F) {
							origin = origin + distance2;
						}
						float[] arr = CharAttrs.getCharPoints(attrs,
								startIndex, endIndex);
						// A four-value array writes a 2x2 matrix; any other length is read as six
						// values, so an array shorter than six would throw here.
						if (arr.length == 4) {
							matrix = "";
							for (int i = 0; i < 4; i++) {
								String item;
								if (arr[i] == 0.5 || arr[i] == -0.5
										|| arr[i] == 0.75 || arr[i] == -1.25
										|| arr[i] == 1.25 || arr[i] == -1) {
									item = String.valueOf(arr[i]);
								} else {
									// Zero entries become empty strings, which keeps commas as
									// placeholders, as in ",56756f,,.5".
									item = arr[i] != 0 ? formatFloat(arr[i]) : "";
								}
								matrix = matrix + (i != 3 ? item.concat(",") : item);
							}
						} else {
							matrix = "";
							for (int i = 0; i < 6; i++) {
								String item;
								if (arr[i] == -16) {
									item = "-95367431641e-17";
								} else if (arr[i] == -8) {
									item = "-4768371582e-16";
								} else if (arr[i] == 0.5 || arr[i] == -0.5
										|| arr[i] == 0.75 || arr[i] == -1.25
										|| arr[i] == 1.25 || arr[i] == -1) {
									item = String.valueOf(arr[i]);
								} else {
									item = arr[i] != 0 ? formatFloat(arr[i]) : "";
								}
								matrix = matrix + (i != 5 ? item.concat(",") : item);
							}
						}
						color2 = null;
						type = "perspective";
					} else if (decoration == 1) {
						matrix = "";
						color2 = "shadow add(102)";
						type = "double";
						origin = null;
					} else if (decoration == 5) {
						if (color == null)
							color = "lineOr darken(153)";
						matrix = "";
						origin = null;
						type = "emboss";
						color2 = "shadow add(102)";
					} else {
						matrix = "";
						color2 = null;
						origin = null;
						type = null;
					}
				}

				if (on != null) {
					shapeEl.addAttribute("on", "t");
				}
				if (type != null) {
					shapeEl.addAttribute("type", type);
				}
				if (color != null) {
					shapeEl.addAttribute("color", color);
				} else {
					// When no colour is resolved, gray is the default except for document types 1
					// and 2.
					if (docType != 1 && docType != 2) {
						shapeEl.addAttribute("color", "gray");
					}
				}
				if (obscured != null) {
					shapeEl.addAttribute("obscured", "t");
				}
				if (opacity != null) {
					shapeEl.addAttribute("opacity", opacity);
				}
				if (color2 != null) {
					shapeEl.addAttribute("color2", color2);
				}
				if (origin != null) {
					shapeEl.addAttribute("origin", origin);
				}
				if (offset != null) {
					shapeEl.addAttribute("offset", offset);
				}
				if (offset2 != null) {
					shapeEl.addAttribute("offset2", offset2);
				}

				if (matrix != null && matrix.length() != 0) {
					shapeEl.addAttribute("matrix", matrix);
				}
				return true;
			}

		}
		return false;

	}

}
