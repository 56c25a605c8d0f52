/*
 * Holds process-wide link state as static fields that are only ever read and written through
 * static accessors, so no instance is ever needed. Each value is shared by every caller in the
 * running program, and a setter's change is seen by the next getter call anywhere. The class holds
 * a link sheet viewport, several boolean link flags and two operation flags, copying and deleting.
 * Nothing here synchronises access or checks the order of calls; callers decide when a flag is
 * raised and lowered.
 */
package emo.system.link.paste;

import emo.book.model.SheetViewport;

public class LinkOptions {

    /**
     * Booleans start false unless given a value; linkAllowed, linkEditable, linkShown and
     * linkEnabled start true.
     */
    private static boolean linkDirty;
    private static boolean linkVisible;
    private static boolean linkSelected;
    private static boolean linkLocked;
    private static boolean linkHidden;
    private static boolean linkAllowed = true;
    private static boolean linkEditable = true;
    private static boolean linkDrawn;
    private static boolean linkShown = true;
    private static boolean linkFlag;
    
    /**
     * Replaces the shared viewport that getLinkSheet returns; a null argument is stored as is.
     */
    public static void setLinkSheet(SheetViewport linkSheet) {
        LinkOptions.linkSheet = linkSheet;
    }

    /**
     * Stays null until setLinkSheet is first called, so getLinkSheet can return null.
     */
    private static SheetViewport linkSheet;
    
    public static void setLinkDirty(boolean linkDirty) {
		LinkOptions.linkDirty = linkDirty;
	}
    
    public static boolean isLinkDirty() {
		return linkDirty;
	}
    
    public static void setLinkVisible(boolean linkVisible) {
		LinkOptions.linkVisible = linkVisible;
	}
    
    public static boolean isLinkVisible() {
		return linkVisible;
	}
    
    public static void setLinkSelected(boolean linkSelected) {
		LinkOptions.linkSelected = linkSelected;
	}
    
    public static boolean isLinkSelected() {
		return linkSelected;
	}
    
    public static void setLinkLocked(boolean linkLocked) {
		LinkOptions.linkLocked = linkLocked;
	}
    
    public static boolean isLinkLocked() {
		return linkLocked;
	}
    
    public static void setLinkHidden(boolean linkHidden) {
		LinkOptions.linkHidden = linkHidden;
	}
    
    public static boolean isLinkHidden() {
		return linkHidden;
	}
    
    public static boolean isLinkAllowed() {
		return linkAllowed;
	}
   
    public static void setLinkEditable(boolean linkEditable) {
		LinkOptions.linkEditable = linkEditable;
	}
    
    public static boolean isLinkEditable() {
		return linkEditable;
	}
    
    public static void setLinkDrawn(boolean linkDrawn) {
		LinkOptions.linkDrawn = linkDrawn;
	}
    
    public static boolean isLinkDrawn() {
		return linkDrawn;
	}

    public static void setLinkShown(boolean linkShown) {
		LinkOptions.linkShown = linkShown;
	}
    
    public static boolean isLinkFlag() {
		return linkFlag;
	}
    
    public static void setLinkFlag(boolean linkFlag) {
		LinkOptions.linkFlag = linkFlag;
	}
    
    //获得链接表
    public static SheetViewport getLinkSheet() {
        return linkSheet;
    }
    
    /**
     * No setter for this flag appears in this class, so isLinkActive reports its default of false.
     */
    private static boolean linkActive;
    
    //判断是否链接
    public static boolean isLinkActive() {
        return linkActive;
    }
    
    private static boolean linkEnabled = true;

    /** Set while sheets are copied into another book (see SheetTransfer). */
    private static boolean copying;
    /** Set while sheets are deleted (see SheetTransfer, SheetEditor). */
    private static boolean deleting;

    public static void setCopying(boolean copying) {
        LinkOptions.copying = copying;
    }

    public static boolean isCopying() {
        return copying;
    }

    public static void setDeleting(boolean deleting) {
        LinkOptions.deleting = deleting;
    }

    public static boolean isDeleting() {
        return deleting;
    }
}
