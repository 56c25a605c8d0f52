/*
 * Keeps one current clipboard item for the editor and syncs it both ways with the Android system
 * clipboard. init registers a listener so each system clip change calls focusChanged, which first
 * imports the foreign clip (gainFromSysClipboard) and then exports the editor's own item
 * (saveToSysClipboard). The two directions share the static flag bits and sysClipLable, so that a
 * clip this class just wrote is not read back in, and an imported clip is not written out again.
 * In EDU mode, addClip, getClip and createClipItem use a separate eduItem and skip the system
 * sync.
 */
package emo.system.link;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

import emo.api.content.ContentHolder;
import emo.editor.control.EditableObject;
import emo.commonkit.FileFormatUtil;
import app.doors.Document2;
import app.doors.DoorsDocument;
import emo.interfacekit.clipimport.ClipImport;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.system.StoragePaths;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.EWord;

import java.io.File;

/**
 * Holds only static state; the private instance exists just to mark init as done and to set
 * mContext.
 */
public class ClipBoard {
	public final static int STANDARD = 0;
	public final static int EDU = 1;
	/**
	 * Set only by the constructor, so it keeps the context from the first init call even when init
	 * is called again.
	 */
	private static Context mContext;
	/**
	 * The standard-mode current item; addClip replaces it and the accessors read it back as index
	 * 0.
	 */
	private static ClipItem tempItem;
	/** Edu剪贴板对象 */
	private static ClipItem eduItem;
	private static ClipBoard eioClipboard = null;
	private static String clipTempPath;
	// Edu剪贴板状态
	private static int useState;
	private static boolean isPasteHtml;

	/**
	 * Read and cleared by deleteTempItem, which drops tempItem only while this is true.
	 */
	public static boolean tempItemComeFromSS = false;
	/** change from system clipboard flag */
	private static final int SYSTEM_CLIPBOARD_CHANGED_FLAG = 1 << 2;
	/** change from edu clipboard */
	private static final int EDU_CLIPBOARD_CHANGED_FLAG = 1 << 1;
	/**
	 * Bit 0 is a re-entry guard for gainFromSysClipboard; bit 1 (EDU) means the editor item was
	 * already exported or must not be; bit 2 (SYSTEM) means the current item came from the system
	 * clipboard.
	 */
	private static final int CLIPBOARD_CHECKING_FLAG = 1;

	private static ClipboardManager mCbManager;

	private static int flag;
	/**
	 * Time of the last accepted clip, in epoch milliseconds; each new clip is compared with it
	 * against a 10 ms window.
	 */
	private static long addClipItemTime = 0;
	/**
	 * Label of the clip this class last wrote or imported with an "EIOData Format" prefix; a
	 * system clip with the same label is skipped on import.
	 */
	private static String sysClipLable = null;

	private ClipBoard(Context context) {
		mContext = context;
	}

	/**
	 * A second call releases the owner-held content of the current item and resets all flag bits,
	 * without registering another listener.
	 */
	public static void init(Context context) {
		if (eioClipboard != null) {
	     	updateSSData(tempItem);
			flag = 0;
		} else {
			flag = 0;
			eioClipboard = new ClipBoard(context);
			mCbManager = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Every system clip change runs a full import-then-export cycle with the stored
			// context.
			mCbManager.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
				@Override
				public void onPrimaryClipChanged() {
					focusChanged(mContext, true);
					 System.out.println("ClipBoard ClipChanged = true");
				}
			});
		}
	}

	/**
	 * The export at the end runs even without focus, but it returns at once when either change bit
	 * is set.
	 */
	public static void focusChanged(Context context, boolean hasFouce) {
		if (eioClipboard == null) {
			init(context);
		}
		if (hasFouce) {
			gainFromSysClipboard();
		}
		saveToSysClipboard();
	}

	private static void gainFromSysClipboard() {
		// A nested call made while a check is running returns without reading the clipboard.
		if ((flag & CLIPBOARD_CHECKING_FLAG) != 0) {
			return;
		}
		flag |= CLIPBOARD_CHECKING_FLAG;
		ClipData cdata = null;
		if (mCbManager.hasPrimaryClip()) {
			cdata = mCbManager.getPrimaryClip();
		}
		ClipData.Item item = null;
		if (cdata != null) {
			if (cdata.getItemCount() > 0) {
				item = cdata.getItemAt(0);
			}
		}
		String lable = "";
		if (cdata != null && cdata.getDescription() != null
				&& cdata.getDescription().getLabel() != null) {
			lable = cdata.getDescription().getLabel().toString();
		}
		// Skips when the system clip carries the label this class itself last set, so its own
		// export is not re-imported.
		if (item != null && !lable.equals(sysClipLable)) {
			try {
				if (getSystemClip(cdata)) {

					// Marks the item as system-sourced, which makes the following
					// saveToSysClipboard return without writing it back.
					flag = (flag & ~EDU_CLIPBOARD_CHANGED_FLAG)
							| SYSTEM_CLIPBOARD_CHANGED_FLAG;
					addClipItemTime = System.currentTimeMillis();
				}

			} catch (Exception e) {

			}
		}
		// Clears bit 0, the checking guard; any exception inside the check leaves the other bits
		// as they were.
		flag &= ~1;
	}

	/**
	 * Flavors are tried in order: HTML with an existing file URI, then plain text, then a URI list
	 * with an existing file, then "text/vnd.android.intent", which is refused, and any other clip
	 * becomes text. Each attribute is stored as Boolean.TRUE, a marker that getSystemData later
	 * swaps for the real path or text.
	 */
	private static synchronized boolean getSystemClip(ClipData cdata) {

		try {
			ClipItem newItem = new ClipItem(true);
			String title = "";
			if (cdata.getDescription() != null) {
				title = (String) cdata.getDescription().getLabel();
			}
			// An HTML clip whose URI is null or whose file is missing falls through to the
			// plain-text test below.
			if (cdata.getDescription() != null
					&& cdata.getDescription().hasMimeType(
							ClipDescription.MIMETYPE_TEXT_HTML)) {
				Uri uri = cdata.getItemAt(0).getUri();
				if (uri != null) {
					File htmlFile = new File(uri.getPath());
					if (htmlFile.exists()) {
						newItem.putAttribute(
								"text/html; class=java.io.Reader; charset=Unicode",
								Boolean.TRUE);
						long time = System.currentTimeMillis() - addClipItemTime;
						addClip(newItem, (time <= 10));
						if (title != null && title.startsWith("EIOData Format")) {
							sysClipLable = title;
						} else {
							sysClipLable = null;
						}
						return true;
					}
				}
			}
			if (cdata.getDescription() != null
					&& cdata.getDescription().hasMimeType(
							ClipDescription.MIMETYPE_TEXT_PLAIN)) {
				newItem.putAttribute("Unicode String", Boolean.TRUE);
				long time = System.currentTimeMillis() - addClipItemTime;
				addClip(newItem, (time <= 10));
				if (title != null && title.startsWith("EIOData Format")) {
					sysClipLable = title;
				} else {
					sysClipLable = null;
				}
				return true;
			}
			if (cdata.getDescription() != null
					&& cdata.getDescription().hasMimeType(
							ClipDescription.MIMETYPE_TEXT_URILIST)) {
				Uri uri = cdata.getItemAt(0).getUri();

				if (uri != null) {
					File htmlFile = new File(uri.getPath());
					if (htmlFile.exists()) {

						// Image clips exported by saveToSysClipboard carry this label prefix, so
						// they come back as "Image" rather than HTML.
						if (title != null && title.startsWith("EIOData Format Image")) {
							newItem.putAttribute("Image", Boolean.TRUE);
						} else {
							newItem.putAttribute(
									"text/html; class=java.io.Reader; charset=Unicode",
									Boolean.TRUE);
						}

						long time = System.currentTimeMillis() - addClipItemTime;
						addClip(newItem, (time <= 10));
						if (title != null && title.startsWith("EIOData Format")) {
							sysClipLable = title;
						} else {
							sysClipLable = null;
						}
						return true;
					}
				}
			}

			if (cdata.getDescription() != null
					&& cdata.getDescription()
							.hasMimeType("text/vnd.android.intent")) {
				return false;
			}
			newItem.putAttribute("Unicode String", Boolean.TRUE);
			long time = System.currentTimeMillis() - addClipItemTime;
			addClip(newItem, (time <= 10));
			if (title != null && title.startsWith("EIOData Format")) {
				sysClipLable = title;
			} else {
				sysClipLable = null;
			}
			return true;
		} catch (Exception ex) {

		}
		return false;
	}

	/**
	 * Only items with an owner are released; a null item or one without an owner is left as is.
	 */
	private static void updateSSData(ClipItem item) {
		if (item != null && item.getOwner() != null) {
			item.release();
		}
	}

	/**
	 * Writes only when an item exists, neither change bit is set, the item is exported, and it has
	 * an "EIOData Format" attribute, which setClipboardStatus adds.
	 */
	private static void saveToSysClipboard() {
		if (tempItem == null
				|| (flag & (EDU_CLIPBOARD_CHANGED_FLAG | SYSTEM_CLIPBOARD_CHANGED_FLAG)) != 0) {
			return;
		}
		try {
			// An interrupted sleep is ignored, and the export goes on.
			Thread.sleep(10);
		} catch (Exception e) {

		}
		ClipItem item = tempItem;
		if (!item.getExported()) {
			return;
		}
		if (!item.hasAttribute("EIOData Format")) {
			return;
		}
		// Set before the write, so the listener's nested focusChanged neither re-imports nor
		// re-exports this same item.
		flag |= EDU_CLIPBOARD_CHANGED_FLAG;
		String imagePath = null;
		// The image path is read before prepareContent is called on the item.
		if (item.hasAttribute("Image")) {
			Object obj = item.getText("Image");
			if (obj instanceof String) {
				imagePath = (String) obj;
			}
		}
		item.prepareContent();

		try {
			String htmlFile = null;
			if (item.hasAttribute("text/html; class=java.io.Reader; charset=Unicode")) {
				Object obj = item.getText("text/html; class=java.io.Reader; charset=Unicode");
				htmlFile = (String) obj;
			}
			if (item.hasAttribute("Unicode String")) {
				String value = (String) item.getText("Unicode String");
				// Lone CR and LF both end up as CRLF; for example "a\nb" becomes "a\r\nb".
				value = value.replace('\r', '\n').replaceAll("\n", "\r\n");
				byte[] bytes = new byte[(value.length() + 1) * 2];
				for(int i = 0; i < value.length(); i++){
			    	char c = value.charAt(i);  
			        bytes[i*2] = (byte)c;
			        bytes[i*2+1] = (byte)(c >> 8);
			    }
		   
				if (htmlFile != null) {
					// The millisecond suffix gives each export a new label, which
					// gainFromSysClipboard then recognizes as its own.
					sysClipLable = "EIOData Format Html_" + System.currentTimeMillis();
					String[] dataFlavor = { ClipDescription.MIMETYPE_TEXT_PLAIN, ClipDescription.MIMETYPE_TEXT_HTML };
					ClipData.Item cditem = new ClipData.Item(value, null, Uri.parse(htmlFile));
					ClipData clipData = new ClipData(sysClipLable, dataFlavor, cditem);
					mCbManager.setPrimaryClip(clipData);
				} else {
					sysClipLable = "EIOData Format Text_" + System.currentTimeMillis();
					String[] dataFlavor = { ClipDescription.MIMETYPE_TEXT_PLAIN };
					ClipData.Item cditem = new ClipData.Item(value, null, null);
					ClipData clipData = new ClipData(sysClipLable, dataFlavor, cditem);
					mCbManager.setPrimaryClip(clipData);
				}

			} else if (imagePath != null && new File(imagePath).exists()) {
				// With an image but no HTML, only a URI list is offered; with both, only the HTML
				// file is offered.
				if (htmlFile == null) {
					sysClipLable = "EIOData Format Image_" + System.currentTimeMillis();
					String[] dataFlavor = { ClipDescription.MIMETYPE_TEXT_URILIST };
					ClipData.Item cditem = new ClipData.Item(null, null, Uri.parse(imagePath));
					ClipData clipData = new ClipData(sysClipLable, dataFlavor, cditem);
					mCbManager.setPrimaryClip(clipData);
				} else {
					sysClipLable = "EIOData Format Html_" + System.currentTimeMillis();
					String[] dataFlavor = { ClipDescription.MIMETYPE_TEXT_HTML };
					ClipData.Item cditem = new ClipData.Item(null, null, Uri.parse(htmlFile));
					ClipData clipData = new ClipData(sysClipLable, dataFlavor, cditem);
					mCbManager.setPrimaryClip(clipData);
				}

			} else if (htmlFile != null && new File(htmlFile).exists()) {
				sysClipLable = "EIOData Format Html_" + System.currentTimeMillis();
				String[] dataFlavor = { ClipDescription.MIMETYPE_TEXT_HTML };
				ClipData.Item cditem = new ClipData.Item(null, null, Uri.parse(htmlFile));
				ClipData clipData = new ClipData(sysClipLable, dataFlavor, cditem);
				mCbManager.setPrimaryClip(clipData);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Replaces the Boolean.TRUE markers set by getSystemClip with data read from the current
	 * primary clip; a null obj resolves every marked flavor.
	 */
	static void getSystemData(ClipItem item, Object obj) {
	   
		try {

			Object peek = item.peekAttribute("text/html; class=java.io.Reader; charset=Unicode");
			if (peek == Boolean.TRUE
					&& (obj == null || obj == "text/html; class=java.io.Reader; charset=Unicode")) {
				Uri uri = mCbManager.getPrimaryClip().getItemAt(0).getUri();
				item.putAttribute("text/html; class=java.io.Reader; charset=Unicode", uri.getPath());
			}

			Object text = item.peekAttribute("Unicode String");
			if (text == Boolean.TRUE
					&& (obj == null || obj == "Unicode String")) {
				ClipData.Item cdItem = mCbManager.getPrimaryClip().getItemAt(0);
				// CRLF is folded to \n, as ClipItem.loadText does for text read from a file; the
				// paste turns CR and LF each into a paragraph break.
				item.putAttribute("Unicode String", cdItem
						.coerceToText(mContext).toString().replaceAll("\r\n", "\n"));
			}

			// Once a text attribute exists, the image is resolved only when obj asks for "Image".
			if (text != null && obj != "Image") {
				return;
			}
			peek = item.peekAttribute("Image");
			if (peek == Boolean.TRUE) {
				Uri image = mCbManager.getPrimaryClip().getItemAt(0).getUri();
				String path = image.getPath();
				item.putAttribute("Image", path);
			}
		} catch (Exception ex) {
			
		}
	}

	/**
	 * 
	 * @param item
	 * @return -1:非系统剪贴板且无图片, 0:其他, 1:图片
	 */
	public static int getSystemImageType(ClipItem item) {
		// Outside system mode the result is 1 or -1; in system mode it is 0 or 1.
		if (!isFromSystem()) {
			if (item != null && item.getText("Image") != null) {
				return 1;
			} else {
				return -1;
			}
		}
		if (item == null) {
			return 0;
		}
		// A DoorsDocument payload yields 0 even when an image attribute is present.
		boolean isChart = (item.getData() instanceof DoorsDocument);
		if (isChart) {
			return 0;
		} else {
			Object obj = item.getText("Image");
			if (obj != null) {
				return 1;
			}
		}
		return 0;
	}

	public static int getCopyShapeType(ClipItem item) {
		// Items without an owner yield -1, whatever their selection value is.
		if (item != null && item.getOwner() != null) {
			return item.getSelection();
		}
		return -1;
	}

	// 根据复制的对象设置剪贴板对象类型
	public static void setCopyObjectType(ClipItem item, EditableObject[] object) {
		// An empty array leaves the selection unchanged, and any multi-object copy gets 1. For a
		// single object its type is mapped, for example 3 or 14 to 5, and unlisted types to 4.
		if (object.length == 0) {
			return;
		}
		if (object.length > 1) {
			item.setSelection(1);
			return;
		}

		int type = object[0].getObjectType();
		switch (type) {
		case 0: {
			item.setSelection(3);
			break;
		}
		case 3:
		case 14: {
			item.setSelection(5);
			break;
		}
		case 5:
		case 6:
		case 12: {
			item.setSelection(6);
			break;
		}
		case 8: {
			item.setSelection(7);
			break;
		}
		case 11: {
			item.setSelection(8);
			break;
		}
		case 13: {
			item.setSelection(9);
			break;
		}
		case 15: {
			item.setSelection(10);
			break;
		}
		case 16: {
			item.setSelection(11);
			break;
		}
		case 17: {
			item.setSelection(12);
			break;
		}
		case 24: {
			item.setSelection(13);
			break;
		}
		case 25:
		case 26:
		case 27: {
			item.setSelection(14);
			break;
		}
		default: {
			item.setSelection(4);
		}
		}
	}

	/**
	 * 获取剪贴板临时目录
	 */

	public static String getClipTempPath() {
		// Built once and cached: the storage path for 6, then a separator if missing, then "clip"
		// passed through ensureDirectory, then a trailing separator.
		if (clipTempPath == null) {

			clipTempPath = StoragePaths.getPath(6);
			if (!clipTempPath.endsWith(File.separator)) {
				clipTempPath = clipTempPath + File.separator;
			}
			clipTempPath += "clip";
			clipTempPath = FileFormatUtil.ensureDirectory(clipTempPath);
			clipTempPath += File.separator;
		}
		// Checked on every call, so a deleted directory is created again.
		File f = new File(clipTempPath);
		if (!f.exists()) {
			f.mkdirs();
		}
		return clipTempPath;
	}

	private static void setStatus(ClipItem item, int x, int y) {
		if (isFromSystem()) {
			int pictype = ClipBoard.getSystemImageType(item);
			Object data = null;
			if (item != null) {
				data = item.getText("Unicode String");
			}

			if (ClipBoard.getCopyShapeType(item) != -1 || pictype == 2) {
				
			}else if (data != null) {
				
			}
		}
		if (item != null && item.getMode() == 2) {
			ContentHolder holder = item.getOwner();
			if (holder.isType(10)) {
				
			} else if (holder.isType(1 << 4)) {
				
			}
		}
		// Passes the item, which may be null, on to the paste-link state.
		PasteLinkUtil.updateClipState(item);
	}

	/**
	 * 根据useState状态返回clipItem对象
	 */
	public static ClipItem createClipItem() {
		// In EDU mode the new item also becomes eduItem with content type -1; in standard mode it
		// is not kept until addClip is called.
		if (useState == EDU) {
			eduItem = new ClipItem(new Document2());
			eduItem.setContentType(-1);
			return eduItem;
		} else {
			return new ClipItem();
		}
	}

	/**
	 * 根据传入的document对象建立ClipItem对象
	 */
	public static ClipItem createClipItem(DoorsDocument doc) {
		if (useState == EDU) {
			eduItem = new ClipItem(doc);
			eduItem.setContentType(-1);
			return eduItem;
		} else {
			return new ClipItem(doc);
		}
	}

	/**
	 * isPaste is true when this call comes within 10 ms of the previous accepted clip; clearing
	 * SYSTEM lets the item be exported again.
	 */
	public static void addClip(ClipItem item) {
		boolean isPaste = System.currentTimeMillis() - addClipItemTime <= 10;
		flag &= ~SYSTEM_CLIPBOARD_CHANGED_FLAG;
		addClip(item, isPaste);
	}

	public static void addClip(ClipItem item, boolean isPaste) {
		STWord word = ContentTypeUtil.getCurrentWord();
		if (word != null) {
			if (word instanceof EWord) {
				((EWord) word).setCtrlYEditType(-1);
			}
		}
		// In EDU mode the item only replaces eduItem, with no timestamp, flag change or system
		// export.
		if (useState == EDU) {
			eduItem = item;
			return;
		}
		addClipItemTime = System.currentTimeMillis();
		// Only items that are not temporary clear both change bits, which re-enables
		// saveToSysClipboard for them.
		if (!item.getTemporary()) {
			flag &= ~(EDU_CLIPBOARD_CHANGED_FLAG | SYSTEM_CLIPBOARD_CHANGED_FLAG);
		}

		// Without a document the item reloads from the path saved under "EIOData Format", when one
		// is present.
		if (item.getDocument() == null) {

			Object path = item.getText("EIOData Format");
			if (path != null) {
				item.setFilePath((String) path);
			}
			item.reload();

		}
		tempItem = item;
		setClipboardStatus(item);
	}

	private static void setClipboardStatus(ClipItem item) {

		AutoShapeDefaults.reset();
		// 给剪切板的对象设置一个标志号
		if (item != null) {
			item.refreshHash();

			// Items that are not temporary and not of content type 4 are saved once to a file, and
			// that path becomes the "EIOData Format" attribute used for export and reload.
			if (!item.getTemporary() && !item.hasAttribute("EIOData Format") && item.getContentType() != 4) {
				if (item.getFilePath() == null) {
					item.save();
				}
				item.putAttribute("EIOData Format", item.getFilePath());
			}
		}
		setStatus(item, 0, 0);

	}

	public static void deleteSheetUpdate(DoorsDocument clip) {

	}

	/**
	 * Compares the type of getClip(), which in EDU mode is eduItem, although the guard tests
	 * tempItem.
	 */
	public static boolean checkClipType(int type) {
		if (tempItem == null) {
			return false;
		} else {
			ClipItem item = getClip();
			if (item.getContentType() == type) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Exports the current item before dropping it, then sets EDU so that later exports do nothing
	 * until the next addClip.
	 */
	public static void clear() {
		saveToSysClipboard();
		eduItem = null;
		tempItem = null;
		tempItemComeFromSS = false;
		sysClipLable = null;
		flag |= EDU_CLIPBOARD_CHANGED_FLAG;
	}

	/**
	 * 根据useState剪贴板状态返回对应的剪贴板对象
	 */
	public static ClipItem getClip() {
		if (useState == EDU) {
			return eduItem;
		}
		ClipItem item = getClipItem(0);
		return item;
	}

	/**
	 * 获取intex位置的 剪贴板
	 */
	public static ClipItem getClipItem(int index) {

		// Only index 0 holds an item; any other index, or an empty clipboard, gives null.
		if (useState == EDU) {
			return eduItem;
		}
		Object obj;
		// Items with a known content type come back as they are; type -1 first tries a reload from
		// file and then an import of its HTML file.
		if (tempItem != null && index == 0 && tempItem.getContentType() != -1) {
			return tempItem;
		} else if (tempItem != null && index == 0) {
			if (tempItem.getFilePath() != null && tempItem.getContentType() != 0) {
				tempItem.reload();
			}
			if (tempItem.getContentType() == -1) {
				obj = tempItem.getText("EIOData Format");

				if (obj instanceof ClipItem && obj != Boolean.TRUE) {
					return tempItem;
				}

				Object filePath = tempItem.getText("text/html; class=java.io.Reader; charset=Unicode");
				if (filePath instanceof File) {
					return ClipImport.importClip(tempItem, (File) filePath);
				} else if (filePath instanceof String) {
					File file = new File((String) filePath);
					if (file.exists()) {
						return ClipImport.importClip(tempItem, file);
					}
				}
			}
			return tempItem;
		}
		return null;
	}

	/**
	 * Unlike getClipItem, this never reloads or imports, and returns the raw item.
	 */
	public static ClipItem getClipString(int index) {
		if (useState == EDU) {
			return eduItem;
		}
		if (tempItem != null && index == 0) {
			return tempItem;
		}
		return null;
	}

	public static void deleteTempItem() {
		if (tempItemComeFromSS) {
			tempItem = null;
			tempItemComeFromSS = false;
		}
	}

	/**
	 * 获取剪贴板状态
	 */
	public static int getUseState() {
		return useState;
	}

	/**
	 * 设置剪贴板状态
	 */
	public static void setUseState(int curUseState) {
		useState = curUseState;
	}

	/**
	 * An empty clipboard counts as not from the system.
	 */
	public static boolean isFromSystem() {
		if (tempItem != null) {
			return tempItem.getTemporary();
		} else {
			return false;
		}
	}
	
	public static boolean isPasteWithHtml() {
		return isPasteHtml;
	}

	public static void pasteWithHtml(boolean value) {
		isPasteHtml = value;
	}

	 /**更新剪切板中的binder名称
	 */
	public static void updateSourceBinderNameInItems(String oldname,
			String newname) {
		// Only the standard item is renamed, and only when its title equals oldname exactly.
		if(newname == null ||oldname == null)return;
		if(tempItem!=null){
			String s = tempItem.getTitle();
			if(s!=null&&s.equals(oldname))
				tempItem.setTitle(newname);
		}
	}
}
