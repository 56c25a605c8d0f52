/*
 * Undo/redo record for one operation on a named style. It holds the old and new names, types and
 * attribute arrays, and replays the forward or reverse step through the document's
 * AttributeStyleManager. Both directions first clear the manager's cache and reset the font cache,
 * then branch on the operation code. Attribute changes, adds and restored deletes refresh the
 * whole document afterwards. The style index is looked up once by the new name, so a re-added
 * style can return to its earlier slot.
 */
package emo.wp.model.edit;

import emo.doc.model.Document2;
import emo.commonkit.font.FontCache;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;

public class StyleEdit extends AbstractEdit {

    private Document2 doc;
    
    private int operation;
    private String oldName;
    private String styleName;
    private int oldType;
    private int newType;
    private short[] oldAttrs;
    private short[] newAttrs;
    
    private int styleIndex = -1;
    
    public StyleEdit(Document2 doc, int operation, String oldName, String newName, int oldType,
			int newType, short[] oldAttrs, short[] newAttrs,
			int[] changedStyleIdxInUse1, int[] changedStyleIdxInUse2) {
		this.doc = doc;
		this.operation = operation;
		this.oldName = oldName;
        this.styleName = newName;
        this.oldType = oldType;
        this.newType = newType;
		this.oldAttrs = oldAttrs;
		this.newAttrs = newAttrs;		
		// The index is looked up at construction; -1 makes later re-adds use the addStyle2 form
		// that takes no index.
		styleIndex = doc.getAttributeStyleManager().getStyleIndex(newName);
	}

	private void refreshStyles(boolean isRedo) {
	}
	
    @Override
    public void die() {
        doc = null;
        // Every reference is released and the index reset, so the edit cannot replay once it has
        // died.
        oldName = styleName = null;
        oldAttrs = newAttrs = null;
        styleIndex = -1;
    }

    @Override
    public boolean redo() {
    	super.redo();
    	AttributeStyleManager sManager = (AttributeStyleManager) doc.getAttributeStyleManager();
    	FontCache.resetLatinCache(sManager);
        sManager.clearCache();
        switch (operation) {
		case 0: { // change attributes
			sManager.setStyle(styleName, newAttrs);
			WpTextUtils.refreshDocument(doc);
			break;
		}
		case 5: { // rename
			// Redo finds the style by its old name and gives it the new one; undo does the reverse
			// lookup by the new name.
			sManager.setStyleName(sManager.getStyleIndex(oldName), styleName);
			break;
		}
		case 4: { // delete
			// Returns at once, so a delete skips the refreshStyles call after the switch.
			sManager.removeStyle(styleName);
				return true;
			}
		case 3: { // add
			if(styleIndex != -1) {
				sManager.addStyle2(newAttrs, styleName, newType, styleIndex);
			} else {
				sManager.addStyle2(newAttrs, styleName, newType);
			}
			WpTextUtils.refreshDocument(doc);
			break;
		}
		case 6: { // change type
			sManager.setStyleType(sManager.getStyleIndex(styleName), newType);
			refreshStyles(false);
			return true;
		}
		default:
			return true;
		}
        refreshStyles(true);
        return true;
    }
    
    @Override
    public boolean undo() {
        super.undo();
        AttributeStyleManager sManager = (AttributeStyleManager) doc.getAttributeStyleManager();
        sManager.clearCache();
        FontCache.resetLatinCache(sManager);
        switch (operation) {
		case 0: { // change attributes
			sManager.setStyle(styleName, oldAttrs);
			ListHandler listHandler = FUtilities.existHandler(5, doc) ? (ListHandler) doc.getHandler(5) : null;
			if(listHandler != null) {
				ArrayList<Integer> changedStyleIdxInUse = new ArrayList<Integer>();
				// changeStyle fills the empty list from the new and old attribute arrays, and the
				// list numbering sequences are then adjusted for the styles collected there.
				BNUtility.changeStyle(doc, changedStyleIdxInUse, (short[]) newAttrs, oldAttrs);
				listHandler.adjustAllBNSequence(changedStyleIdxInUse, false);
			}
			WpTextUtils.refreshDocument(doc);
			break;
		}
		case 5: { // rename
			sManager.setStyleName(sManager.getStyleIndex(styleName), oldName);
			break;
		}
		case 4: { // delete
			// Undoing a delete re-adds the style with newAttrs and newType, at its saved index
			// when one was found.
			int index = styleIndex != -1 ? sManager.addStyle2(newAttrs, styleName, newType, styleIndex) : sManager.addStyle2(newAttrs, styleName, newType);
			if(oldType == 1) {
				// An old type of 1 also puts the re-added style back on the in-use list.
				sManager.addStyleInUse(index);
			}
			WpTextUtils.refreshDocument(doc);
			break;
		}
		case 3: { // add
			// Undoing an add removes the style by name and returns before refreshStyles, mirroring
			// redo of a delete.
			sManager.removeStyle(styleName);
				return true;
			}
		case 6: { // change type
			sManager.setStyleType(sManager.getStyleIndex(styleName), oldType);
			refreshStyles(false);
			return true;
		}
		default:
			return true;
		}
        refreshStyles(true);
        return true;
    }
}
