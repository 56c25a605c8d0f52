package emo.doors.settings;

import com.android.a.a.g;

import emo.commonkit.ConstantPool;
import emo.commonkit.EditUndoHelper;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.book.model.PivotModel;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.main.MainApp;
import emo.resource.measure.MeasureStrings;
import emo.simpletext.table.zoom.ZoomData2;
import emo.ss.recalc.FormulaRecalc;
import emo.sheet.SheetTransfer;
import emo.system.StoragePaths;
import emo.system.locale.CalendarNames;
import emo.wp.model.WPDocument;

public class AppSettings {
    public static boolean enabled;
    public static g color;
    public static boolean hasChanges;
    public static boolean isDirty;
    private static boolean verticalBarFlag;
    private static int zoomLevel = 100;
    private static double zoomScale = 0.001d;
    private static String lastPath;
    /**
     * The one-character run that ends a comment's label text (as HtmlExporter stops its label
     * collection at the run holding only character 7).
     */
    public static final char[] END_MARK = {'\u0007'};
    /** The character after which a comment's label name starts (HtmlExporter takes the label from after its "["). */
    public static final char[] NAME_SEPARATOR = {'['};

    public static boolean isReadOnlyMode() {
        return false;
    }

    /**
     * With no active document, or no stored attribute, the document is reported read-only. So
     * isEditableDoc is false until a document with the attribute exists.
     */
    public static boolean isReadOnlyDoc() {
        DoorsDocument d = DocumentRegistry.getActiveBinder();
        if (d == null) {
            return true;
        }
        Object o = d.getCellValue(600001, 10, 5);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isEditableDoc() {
        return !isReadOnlyDoc();
    }

    public static int getLayoutVersion() {
        return 2;
    }

    public static boolean isMultiUser() {
        return false;
    }

    public static boolean isCloudSyncEnabled() {
        return false;
    }

    public static boolean isLegacyMode() {
        Object o = DocumentRegistry.getSheetValue(0, 9, 36);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isUseTemp() {
        Object o = DocumentRegistry.getSheetValue(0, 9, 1);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static String getPrimaryTempDir() {
        return getTempDirectory(0);
    }

    public static String getSecondaryTempDir() {
        return getTempDirectory(6);
    }

    public static boolean isUseCustomTemp() {
        Object o = DocumentRegistry.getSheetValue(0, 9, 2);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isKeepTemp() {
        Object o = DocumentRegistry.getSheetValue(0, 9, 4);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isTempCleanOnExit() {
        Object o = DocumentRegistry.getSheetValue(0, 9, 6);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isTempEncrypted() {
        Object o = DocumentRegistry.getSheetValue(0, 9, 26);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isAutoRecoveryEnabled() {
        Object o = DocumentRegistry.getSheetValue(0, 9, 23);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isShowGridLines() {
        Object o = DocumentRegistry.getSheetValue(0, 11, 2);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isShowRuler() {
        Object o = DocumentRegistry.getSheetValue(0, 11, 3);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isShowStatusBar() {
        Object o = DocumentRegistry.getSheetValue(0, 11, 4);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isShowToolbar() {
        Object o = DocumentRegistry.getSheetValue(0, 11, 5);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isShowFormulaBar() {
        Object o = DocumentRegistry.getSheetValue(0, 11, 6);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isShowHeaders() {
        Object o = DocumentRegistry.getSheetValue(0, 11, 7);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isShowScrollBars() {
        Object o = DocumentRegistry.getSheetValue(0, 11, 8);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isShowTabs() {
        Object o = DocumentRegistry.getSheetValue(0, 11, 9);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isShowComments() {
        Object o = DocumentRegistry.getSheetValue(0, 11, 1);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    /**
     * The stored flag only counts when the app type is 1. Any other app type reads false even if
     * the option is true.
     */
    public static boolean isCompactModeEnabled() {
        Object o = DocumentRegistry.getSheetValue(0, 11, 14);
        if (o == null) {
            return false;
        }
        if (MainApp.getInstance().getAppType() != 1) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    /**
     * Same rule as compact mode: the flag only counts under app type 1.
     */
    public static boolean isProMode() {
        Object o = DocumentRegistry.getSheetValue(0, 11, 15);
        if (o == null) {
            return false;
        }
        if (MainApp.getInstance().getAppType() != 1) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isShowPageBreaks() {
        Object o = DocumentRegistry.getSheetValue(0, 11, 11);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isHighContrast() {
        Object o = DocumentRegistry.getSheetValue(0, 11, 12);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isShowNotesFlag() {
        Object o = DocumentRegistry.getSheetValue(0, 11, 13);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static byte getLineSpacingMode() {
        Object o = DocumentRegistry.getSheetValue(0, 12, 1);
        if (o == null) {
            return (byte) -1;
        }
        return ((Byte) o).byteValue();
    }

    public static byte getAlignmentMode() {
        Object o = DocumentRegistry.getSheetValue(0, 12, 5);
        if (o == null) {
            return (byte) 2;
        }
        return ((Byte) o).byteValue();
    }

    public static byte getBorderStyle() {
        Object o = DocumentRegistry.getSheetValue(0, 12, 6);
        if (o == null) {
            return (byte) -1;
        }
        return ((Byte) o).byteValue();
    }

    public static byte getFillMode() {
        Object o = DocumentRegistry.getSheetValue(0, 12, 8);
        if (o == null) {
            return (byte) 2;
        }
        return ((Byte) o).byteValue();
    }

    public static boolean isAutoFit() {
        Object o = DocumentRegistry.getSheetValue(0, 12, 9);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isWrapText() {
        Object o = DocumentRegistry.getSheetValue(0, 12, 10);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isLocked() {
        Object o = DocumentRegistry.getSheetValue(0, 12, 11);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isAnimationEnabled() {
        Object o = DocumentRegistry.getSheetValue(0, 12, 12);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    /**
     * An empty or null name is replaced by the JVM user.name property when that is present. The
     * result, possibly still null or empty, is written to two option slots, and the active sheet
     * gets state bit 16777216 (1 << 24).
     */
    public static String resolveUserName(String name) {
        if ((name == null || name.length() == 0) && System.getProperty("user.name") != null) {
            name = System.getProperty("user.name");
        }
        DocumentRegistry.setSheetObject(0, 5, 15, name);
        DocumentRegistry.setSheetObject(0, 2, 6, name);
        DoorsDocument d = DocumentRegistry.getActiveBinder();
        if (d != null) {
            Workbook wb = d.getWorkBook();
            if (wb != null) {
                SheetView sh = wb.getSheet();
                if (sh != null) {
                    sh.markChanged(16777216L);
                }
            }
        }
        return name;
    }

    public static void storeObject(int index, ZoomData2 o) {
        DocumentRegistry.setSheetObject(0, 40, index, o);
    }

    public static void setColor(g c) {
        color = c;
    }

    /**
     * The static value is updated even when the document is null. getZoomScale returns this static
     * and ignores its document argument, so all documents share the last value set.
     */
    public static void setZoomScale(DoorsDocument d, double scale) {
        zoomScale = scale;
        if (d != null) {
            d.setCellValue(600001, 10, 12, Double.valueOf(scale));
            FormulaRecalc.recalcBook(d.getWorkBook());
            d.refresh();
        }
    }

    /**
     * Same pattern as setZoomScale: the static is shared and the per-document attribute is written
     * only when a document is given, followed by a full recalc and refresh.
     */
    public static void setZoomLevel(DoorsDocument d, int level) {
        zoomLevel = level;
        if (d != null) {
            d.setCellValue(600001, 10, 11, Integer.valueOf(level));
            FormulaRecalc.recalcBook(d.getWorkBook());
            d.refresh();
        }
    }

    public static void setRecalcOnChange(DoorsDocument d, boolean flag) {
        // The old value must be captured before the attribute is overwritten. Otherwise the
        // comparison below would always see the new value and never trigger autoRecalculation. The
        // document must not be null; it is dereferenced without a check.
        Object oldReData = new Boolean(isRecalcOnChange(d));
        d.setCellValue(600001, 10, 1, Boolean.valueOf(flag));
        // Recalculation only runs when the flag actually flips. Setting the same value again still
        // marks the sheet state and refreshes.
        if (!((Boolean) oldReData).equals(Boolean.valueOf(flag))) {
            d.getWorkBook().autoRecalculation();
        }
        SheetView sh = d.getWorkBook().getSheet();
        if (sh != null) {
            sh.markChanged(16777216L);
        }
        d.refresh();
    }

    public static void setEnabled(boolean e) {
        enabled = e;
    }

    public static void setShowPageBreaksFlag(boolean flag, int svNum) {
        DocumentRegistry.setSheetObject(0, 11, 11, flag);
    }

    /**
     * The document argument must be non-null. The refresh goes to the active document, which may
     * differ from the one written.
     */
    public static void setShowHorizontalScrollBar(boolean flag, DoorsDocument d) {
        d.setCellValue(600001, 10, 2, Boolean.valueOf(flag));
        PivotModel wb1 = MainApp.getInstance().getActiveTable();
        if (wb1 != null) {
            ((Workbook) wb1.getPivotValue(23, null)).asDisplay(wb1, flag);
        }
        DoorsDocument current = DocumentRegistry.getActiveBinder();
        if (current != null) {
            current.refresh();
        }
    }

    public static void setDefaultFormatArray(int[] format) {
        DocumentRegistry.setSheetObject(0, 10, 9, format);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * App type 0 reads from the active workbook and throws if there is no active document. Types 1
     * and 3 use option (6, 3), defaulting to visible. Type 2 is always visible; every other type
     * is hidden.
     */
    public static boolean isHorizontalBarVisible(int appType) {
        if (appType == 0) {
            return DocumentRegistry.getActiveBinder().getWorkBook().getHorizontalBarFlag();
        }
        if (appType == 1 || appType == 3) {
            Object o = DocumentRegistry.getSheetValue(0, 6, 3);
            if (o == null) {
                return true;
            }
            return ((Boolean) o).booleanValue();
        } else if (appType == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares by identity with Boolean.TRUE, so only the canonical instance counts. A stored new
     * Boolean(true) would read false. This reads attribute key 2, the same key
     * setShowHorizontalScrollBar writes. A null document throws.
     */
    public static boolean isAutoRecalcEnabled(DoorsDocument d) {
        Object o = d.getCellValue(600001, 10, 2);
        return o == Boolean.TRUE;
    }

    public static boolean isHiddenTextShown(WPDocument wpdoc) {
        if (wpdoc != null) {
            return wpdoc.getAttributeStyleManager().isDocShowHidden(wpdoc);
        }
        return false;
    }

    public static boolean isAutoUpdateCheck() {
        Object o = DocumentRegistry.getSheetValue(0, 5, 12);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isDebugMode() {
        Object o = DocumentRegistry.getSheetValue(0, 5, 13);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isSmoothScroll() {
        Object o = DocumentRegistry.getSheetValue(0, 6, 4);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isIconsVisible() {
        Object o = DocumentRegistry.getSheetValue(0, 6, 28);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isPrintPreview() {
        Object o = DocumentRegistry.getSheetValue(0, 6, 10);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isPrintBackground() {
        Object o = DocumentRegistry.getSheetValue(0, 6, 11);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isTooltipEnabled() {
        Object o = DocumentRegistry.getSheetValue(0, 6, 12);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isSpellCheckEnabled() {
        Object o = DocumentRegistry.getSheetValue(0, 31, 3);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isAutoComplete() {
        Object o = DocumentRegistry.getSheetValue(0, 6, 18);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isFullScreen() {
        Object o = DocumentRegistry.getSheetValue(0, 6, 34);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static g getHighlightColor() {
        return ConstantPool.colorFromRgb(206, 224, 206);
    }

    public static boolean isShowNotes() {
        Object o = DocumentRegistry.getSheetValue(0, 7, 10);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isAnimateCharts() {
        Object o = DocumentRegistry.getSheetValue(0, 7, 30);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isAnimateTransitions() {
        Object o = DocumentRegistry.getSheetValue(0, 7, 31);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isZoomLock() {
        Object o = DocumentRegistry.getSheetValue(0, 7, 12);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    /**
     * A non-Integer stored value is treated like an unset one and gives 0, instead of throwing on
     * the cast.
     */
    public static int getRecentCount() {
        Object o = DocumentRegistry.getSheetValue(0, 7, 15);
        if (o instanceof Integer) {
            return ((Integer) o).intValue();
        }
        return 0;
    }

    public static int getHistoryLimit() {
        Object o = DocumentRegistry.getSheetValue(0, 7, 29);
        if (o instanceof Integer) {
            return ((Integer) o).intValue();
        }
        return 0;
    }

    /**
     * The default array is newly built on each call, so callers may change it freely. A stored
     * array is returned as is, not copied here.
     */
    public static int[] getDefaultFormatArray() {
        Object o = DocumentRegistry.getSheetValue(0, 10, 9);
        if (o == null) {
            return new int[]{3, 0, 5, 0, -1, 0, 1, 0, 0, 0, 2800, 0, 1, 1, 0, 1};
        }
        return (int[]) o;
    }

    /**
     * A stored value of another type reads as false rather than throwing.
     */
    public static boolean isForceLandscape() {
        Object o = DocumentRegistry.getSheetValue(0, 39, 2);
        return (o == null || !(o instanceof Boolean)) ? false : ((Boolean) o).booleanValue();
    }

    /**
     * An unset or non-Boolean value reads as true, unlike the landscape flag, which reads false.
     */
    public static boolean isForcePortrait() {
        Object o = DocumentRegistry.getSheetValue(0, 39, 1);
        return (o == null || !(o instanceof Boolean)) ? true : ((Boolean) o).booleanValue();
    }

    /**
     * The default timeout is 15000 ms, that is 15 seconds.
     */
    public static int getTimeoutMillis() {
        Object o = DocumentRegistry.getSheetValue(0, 5, 6);
        if (o == null) {
            return 15000;
        }
        return ((Integer) o).intValue();
    }

    /**
     * With no active document the answer is false, and setTrackChanges then does nothing.
     */
    public static boolean isTrackChanges() {
        DoorsDocument d = DocumentRegistry.getActiveBinder();
        if (d != null) {
            Object en = d.getCellValue(600001, 10, 17);
            if (en == null) {
                return false;
            }
            return ((Boolean) en).booleanValue();
        }
        return false;
    }

    public static void setTrackChanges(boolean flag) {
        DoorsDocument d = DocumentRegistry.getActiveBinder();
        if (d != null) {
            d.setCellValue(600001, 10, 17, Boolean.valueOf(flag));
        }
    }

    /**
     * Throws when no document is active, since isAutoRecalcEnabled dereferences its argument.
     */
    public static boolean isCurrentRecalcEnabled() {
        return isAutoRecalcEnabled(DocumentRegistry.getActiveBinder());
    }

    public static byte getIndentLevel() {
        Object o = DocumentRegistry.getSheetValue(0, 12, 13);
        if (o == null) {
            return (byte) 5;
        }
        return ((Byte) o).byteValue();
    }

    public static byte getSpacingBefore() {
        Object o = DocumentRegistry.getSheetValue(0, 12, 14);
        if (o == null) {
            return (byte) 0;
        }
        return ((Byte) o).byteValue();
    }

    public static float getLineHeight() {
        Object o = DocumentRegistry.getSheetValue(0, 12, 15);
        if (o == null) {
            return 0.0f;
        }
        return ((Float) o).floatValue();
    }

    public static float getBaseline() {
        Object o = DocumentRegistry.getSheetValue(0, 12, 16);
        if (o == null) {
            return 0.0f;
        }
        return ((Float) o).floatValue();
    }

    public static float getMinWidth() {
        Object o = DocumentRegistry.getSheetValue(0, 12, 17);
        if (o == null) {
            return 9.0f;
        }
        return ((Float) o).floatValue();
    }

    public static float getMinHeight() {
        Object o = DocumentRegistry.getSheetValue(0, 12, 18);
        if (o == null) {
            return 9.0f;
        }
        return ((Float) o).floatValue();
    }

    public static boolean isLoggingEnabled() {
        Object o = DocumentRegistry.getSheetValue(0, 5, 20);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static int getRowLimit() {
        Object o = DocumentRegistry.getSheetValue(0, 81, 1);
        if (o == null) {
            return 0;
        }
        return ((Integer) o).intValue();
    }

    public static int getColumnLimit() {
        Object o = DocumentRegistry.getSheetValue(0, 81, 3);
        if (o == null) {
            return 0;
        }
        return ((Integer) o).intValue();
    }

    public static int getCellLimit() {
        Object o = DocumentRegistry.getSheetValue(0, 81, 5);
        if (o == null) {
            return 0;
        }
        return ((Integer) o).intValue();
    }

    public static int getThreadCount() {
        Object o = DocumentRegistry.getSheetValue(0, 5, 4);
        if (o == null) {
            return 3;
        }
        return ((Integer) o).intValue();
    }

    public static String getHomeDirectory() {
        Object o = DocumentRegistry.getSheetValue(0, 5, 10);
        if (o == null) {
            return CalendarNames.primaryName;
        }
        return (String) o;
    }

    /**
     * The default is derived as column count × 12; for example, 10 columns gives 120.
     */
    public static int getDefaultFontSize() {
        Object o = DocumentRegistry.getSheetValue(0, 5, 11);
        if (o == null) {
            return getDefaultColumnCount() * 12;
        }
        return ((Integer) o).intValue();
    }

    public static int getMaxUndoSteps() {
        Object o = DocumentRegistry.getSheetValue(0, 6, 9);
        if (o == null) {
            return 2;
        }
        return ((Integer) o).intValue();
    }

    public static int getPageCopies() {
        Object o = DocumentRegistry.getSheetValue(0, 6, 15);
        if (o == null) {
            return 1;
        }
        return ((Integer) o).intValue();
    }

    public static boolean isShowWelcome() {
        Object o = DocumentRegistry.getSheetValue(0, 7, 3);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isSaveOnExit() {
        Object o = DocumentRegistry.getSheetValue(0, 7, 6);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isBackupOnSave() {
        Object o = DocumentRegistry.getSheetValue(0, 7, 7);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean isConfirmClose() {
        Object o = DocumentRegistry.getSheetValue(0, 7, 8);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static int getAutoSaveMinutes() {
        Object o = DocumentRegistry.getSheetValue(0, 7, 17);
        if (o == null) {
            return 0;
        }
        return ((Integer) o).intValue();
    }

    public static boolean isReopenLast() {
        Object o = DocumentRegistry.getSheetValue(0, 7, 9);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static int getMaxRecentFiles() {
        Object o = DocumentRegistry.getSheetValue(0, 7, 18);
        if (o == null) {
            return 2;
        }
        return ((Integer) o).intValue();
    }

    public static String getDefaultTemplateName() {
        Object o = DocumentRegistry.getSheetValue(0, 7, 2);
        if (o == null) {
            return MeasureStrings.accountString;
        }
        return (String) o;
    }

    public static int getStartupMode() {
        Object o = DocumentRegistry.getSheetValue(0, 7, 1);
        if (o == null) {
            return 3;
        }
        return ((Integer) o).intValue();
    }

    /**
     * A null argument falls back to the active document. A missing attribute defaults to 2 under
     * app type 2 and 1 otherwise. With no document at all the result is 1.
     */
    public static int getDisplayMode(DoorsDocument d) {
        Object o = null;
        if (d == null) {
            d = DocumentRegistry.getActiveBinder();
        }
        if (d != null) {
            o = d.getCellValue(600001, 10, 14);
            if (o == null) {
                if (MainApp.getInstance().getAppType() == 2) {
                    o = 2;
                } else {
                    o = 1;
                }
            }
            return ((Integer) o).intValue();
        }
        return 1;
    }

    public static void setDisplayMode(DoorsDocument d, int mode) {
        if (d == null) {
            d = DocumentRegistry.getActiveBinder();
        }
        if (d != null) {
            d.setCellValue(600001, 10, 14, Integer.valueOf(mode));
        }
    }

    /**
     * A null argument falls back to the active document. Both a missing attribute and no document
     * give 40.
     */
    public static int getCellPadding(DoorsDocument d) {
        Object o = null;
        if (d == null) {
            d = DocumentRegistry.getActiveBinder();
        }
        if (d != null) {
            o = d.getCellValue(600001, 10, 15);
            if (o == null) {
                o = 40;
            }
            return ((Integer) o).intValue();
        }
        return 40;
    }

    public static void setCellPadding(DoorsDocument d, int padding) {
        if (d == null) {
            d = DocumentRegistry.getActiveBinder();
        }
        if (d != null) {
            d.setCellValue(600001, 10, 15, Integer.valueOf(padding));
        }
    }

    /**
     * A null argument falls back to the active document, and the call does nothing when there is
     * none.
     */
    public static void setDocumentFlag(DoorsDocument d, boolean flag) {
        if (d == null) {
            d = DocumentRegistry.getActiveBinder();
            if (d == null) {
                return;
            }
        }
        d.getOptions().setDocumentFlag(flag);
        d.refresh();
    }

    public static boolean isDocumentFlag(DoorsDocument d) {
        if (d == null) {
            d = DocumentRegistry.getActiveBinder();
            if (d == null) {
                return false;
            }
        }
        return d.getOptions().isDocumentFlag();
    }

    /**
     * The workbook passed on may be null when no document is active.
     */
    public static void setSheetIndex(int index) {
        Workbook wb = null;
        DoorsDocument d = DocumentRegistry.getActiveBinder();
        if (d != null) {
            wb = d.getWorkBook();
        }
        SheetTransfer.setRecalcType(wb, index, false);
    }

    public static int getDefaultSheetIndex() {
        return 1;
    }

    public static g getColor() {
        return color;
    }

    public static boolean isAllTextShown(WPDocument wpdoc) {
        if (wpdoc != null) {
            return wpdoc.getAttributeStyleManager().isDocShowAll(wpdoc);
        }
        return false;
    }

    /**
     * For a sheet document: the workbook's 1904 date-system flag (the callers pass it as use1904
     * and export it as Date1904), the same attribute isRecalcOnChange reads.
     */
    public static boolean isAllTextShown(DoorsDocument d) {
        return isRecalcOnChange(d);
    }

    /**
     * A stored value of another type yields null, the same as an unset slot.
     */
    public static ZoomData2 getStoredObject(int index) {
        Object o = DocumentRegistry.getSheetValue(0, 40, index);
        if (o == null || !(o instanceof ZoomData2)) {
            return null;
        }
        return (ZoomData2) o;
    }

    /**
     * The static flag is kept regardless of the document. getVerticalBarFlag returns it, not the
     * workbook's own vertical-bar flag.
     */
    public static void setVerticalBarFlag(DoorsDocument d, boolean flag) {
        verticalBarFlag = flag;
        if (d != null) {
            d.setCellValue(600001, 10, 10, Boolean.valueOf(flag));
            FormulaRecalc.recalcBook(d.getWorkBook());
            d.refresh();
        }
    }

    public static boolean getVerticalBarFlag() {
        return verticalBarFlag;
    }

    public static void setFullScreen(boolean full) {
        DocumentRegistry.setSheetObject(0, 6, 34, full);
    }

    public static int getDpi() {
        return EditUndoHelper.getUndoState();
    }

    public static void setStatusVisible(boolean visible) {
        DoorsDocument d = DocumentRegistry.getActiveBinder();
        if (d != null) {
            EditUndoHelper.setRCMode(d.getWorkBook(), visible);
        }
    }

    public static void setSilentMode(boolean silent) {
        DocumentRegistry.setSheetObject(0, 5, 18, silent);
    }

    public static boolean isSilentMode() {
        Object o = DocumentRegistry.getSheetValue(0, 5, 18);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    /**
     * A null document throws; an unset attribute reads as false.
     */
    public static boolean isRecalcOnChange(DoorsDocument d) {
        Object o = d.getCellValue(600001, 10, 1);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static int getDefaultColumnCount() {
        return DocumentRegistry.getDefaults().getColumnCount();
    }

    public static String getLastPath() {
        return lastPath;
    }

    /**
     * The document argument is ignored; the process-wide static is returned.
     */
    public static double getZoomScale(DoorsDocument d) {
        return zoomScale;
    }

    /**
     * The document argument is ignored; the process-wide static is returned.
     */
    public static int getZoomLevel(DoorsDocument d) {
        return zoomLevel;
    }

    public static void setAutoScroll(boolean flag) {
        DoorsDocument d = DocumentRegistry.getActiveBinder();
        if (d == null) {
            return;
        }
        d.setCellValue(600001, 10, 16, Boolean.valueOf(flag));
    }

    public static int getThemeIndex() {
        Object o = DocumentRegistry.getSheetValue(0, 5, 7);
        if (o == null) {
            return 1;
        }
        return ((Integer) o).intValue();
    }

    /**
     * Falls back to the user.name system property and then "". The stored option is not updated by
     * this fallback.
     */
    public static String getUserName() {
        Object o = DocumentRegistry.getSheetValue(0, 5, 15);
        if (o == null) {
            if (System.getProperty("user.name") != null) {
                return System.getProperty("user.name");
            }
            return "";
        }
        return (String) o;
    }

    /**
     * Derives and caches the first character of the user name on first call. An empty name returns
     * "" without caching, so it is re-derived on every call until a non-empty name exists.
     */
    public static String getUserInitial() {
        Object o = DocumentRegistry.getSheetValue(0, 5, 19);
        if (o == null) {
            String to = getUserName();
            if (to.length() >= 1) {
                to = to.substring(0, 1);
                DocumentRegistry.setSheetObject(0, 5, 19, to);
                return to;
            }
            return "";
        }
        return (String) o;
    }

    public static String getUserTitle() {
        Object o = DocumentRegistry.getSheetValue(0, 5, 14);
        if (o == null) {
            return "";
        }
        return (String) o;
    }

    /**
     * Throws when no document is active, as do getDisplayZero2 and isSheetTabShown.
     */
    public static int getDisplayFormulas2() {
        return DocumentRegistry.getActiveBinder().getWorkBook().getDisplayFormulas();
    }

    public static int getDisplayZero2() {
        return DocumentRegistry.getActiveBinder().getWorkBook().getDisplayZero();
    }

    public static boolean isSheetTabShown() {
        return DocumentRegistry.getActiveBinder().getWorkBook().getSheetTabFlag();
    }

    /**
     * With no active document, or no stored value, auto-scroll is reported on.
     */
    public static boolean isAutoScroll() {
        DoorsDocument d = DocumentRegistry.getActiveBinder();
        if (d == null) {
            return true;
        }
        Object o = d.getCellValue(600001, 10, 16);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    public static boolean hasFormatFor(DoorsDocument d, int type) {
        // The mask with -1 keeps every bit, so this is true exactly when getFormatValue returns
        // nonzero.
        return (getFormatValue(d, type) & -1) != 0;
    }

    /**
     * Looks up a per-document format code for a type. A null document, a missing attribute, a
     * non-int[] attribute or no matching pair all give 0. For example, stored {4, 7, 4, 9} and
     * type 4 gives 9, because the scan runs from the end.
     */
    public static int getFormatValue(DoorsDocument d, int type) {
        if (d == null) {
            return 0;
        }
        Object o = d.getCellValue(600001, 10, 13);
        if (o instanceof int[]) {
            // stored as (type, value) pairs; the last matching pair wins
            int[] formatArray = (int[]) o;
            // Starts at length - 2 so that i + 1 stays in range. With an odd length the trailing
            // unpaired element is never read as a type; {4, 7, 4} gives 7.
            for (int i = formatArray.length - 2; i >= 0; i -= 2) {
                if (formatArray[i] == type) {
                    return formatArray[i + 1];
                }
            }
        }
        return 0;
    }

    /**
     * Mirrors isHorizontalBarVisible but uses option (6, 16). App type 0 dereferences the active
     * document without a null check.
     */
    public static boolean isVerticalBarVisible(int appType) {
        if (appType == 0) {
            return DocumentRegistry.getActiveBinder().getWorkBook().getVerticalBarFlag();
        }
        if (appType == 1 || appType == 3) {
            Object o = DocumentRegistry.getSheetValue(0, 6, 16);
            if (o == null) {
                return true;
            }
            return ((Boolean) o).booleanValue();
        } else if (appType == 2) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isAutoHideToolbar() {
        Object o = DocumentRegistry.getSheetValue(0, 6, 21);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    public static int getDisplayOption() {
        Object o = DocumentRegistry.getSheetValue(0, 6, 22);
        if (o == null) {
            return 0;
        }
        return ((Integer) o).intValue();
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * Writes the value only when nothing is stored yet. An existing user choice, true or false, is
     * never overwritten.
     */
    public static void setTelemetryDefault(boolean allowed) {
        Object o = DocumentRegistry.getSheetValue(0, 56, 2);
        if (o == null) {
            DocumentRegistry.setSheetObject(0, 56, 2, Boolean.valueOf(allowed));
        }
    }

    /**
     * Unset is treated as allowed, so this reads true until setTelemetryDefault or another writer
     * stores a value.
     */
    public static boolean isTelemetryAllowed() {
        Object o = DocumentRegistry.getSheetValue(0, 56, 2);
        if (o == null) {
            return true;
        }
        return ((Boolean) o).booleanValue();
    }

    /**
     * Only indexes 0 and 2 through 6 are served, read from option keys 7 + index, so 7 and 9
     * through 13. Index 1 and anything out of range give an empty string, not the default path. An
     * unset option falls back to the storage root plus "/.tmp".
     */
    public static String getTempDirectory(int index) {
        if (index <= 6 && index != 1 && index >= 0) {
            Object o = DocumentRegistry.getSheetValue(0, 9, 7 + index);
            if (o == null) {
                return StoragePaths.storageRoot + "/" + ".tmp";
            }
            return (String) o;
        }
        return "";
    }

    public static boolean isCompatibilityMode() {
        Object o = DocumentRegistry.getSheetValue(0, 6, 26);
        if (o == null) {
            return false;
        }
        return ((Boolean) o).booleanValue();
    }

    // Settings held by the application itself, with a setter beside each getter.
    private static boolean checkMode;
    private static boolean checkOverride;
    // choice: removal at an adjusted caret is allowed unless switched off
    private static boolean removeAtAdjustedDot = true;
    private static boolean zoomRelayout;
    private static int complexTextCount;
    private static int currentMode;
    // choice: the window is taken to hold focus until told otherwise
    private static boolean focusState = true;
    // choice: instant image refresh (1) unless set otherwise
    private static int refreshInterval = 1;
    private static int textDirection;
    // choice: auto format on entry is on by default
    private static boolean autoFormatEnabled = true;
    private static boolean autoFormatOnEntry = true;
    private static boolean grayMode;

    public static boolean isCheckMode() {
        return checkMode;
    }

    public static void setCheckMode(boolean flag) {
        checkMode = flag;
    }

    public static boolean isCheckOverride() {
        return checkOverride;
    }

    public static void setCheckOverride(boolean flag) {
        checkOverride = flag;
    }

    /** Whether a removal at an adjusted caret position is allowed (EWord.remove2). */
    public static boolean aN() {
        return removeAtAdjustedDot;
    }

    public static void setRemoveAtAdjustedDot(boolean flag) {
        removeAtAdjustedDot = flag;
    }

    /** Whether crossing 100% zoom lays the pages out again (EWord zoom). */
    public static boolean i() {
        return zoomRelayout;
    }

    public static void setZoomRelayout(boolean flag) {
        zoomRelayout = flag;
    }

    public static int getComplexTextCount() {
        return complexTextCount;
    }

    public static void setComplexTextCount(int count) {
        complexTextCount = count;
    }

    public static int getCurrentMode() {
        return currentMode;
    }

    public static void setCurrentMode(int mode) {
        currentMode = mode;
    }

    public static boolean getFocusState() {
        return focusState;
    }

    public static void setFocusState(boolean focus) {
        focusState = focus;
    }

    /**
     * Encryption provider type of a document (index into the provider names), as written by
     * setAlgorithmId. 0 when unset or no document.
     */
    public static int getProviderType(DoorsDocument d) {
        // choice: stored in document attribute (600001, 10, 18)
        Object o = d == null ? null : d.getCellValue(600001, 10, 18);
        return o instanceof Integer ? ((Integer) o).intValue() : 0;
    }

    public static void setAlgorithmId(DoorsDocument d, int id) {
        if (d != null) {
            d.setCellValue(600001, 10, 18, Integer.valueOf(id));
        }
    }

    /** Encryption key length in bits of a document, as written by setKeySize; 0 when unset. */
    public static int getKeyLength(DoorsDocument d) {
        // choice: stored in document attribute (600001, 10, 19)
        Object o = d == null ? null : d.getCellValue(600001, 10, 19);
        return o instanceof Integer ? ((Integer) o).intValue() : 0;
    }

    public static void setKeySize(DoorsDocument d, int size) {
        if (d != null) {
            d.setCellValue(600001, 10, 19, Integer.valueOf(size));
        }
    }

    public static int getRefreshInterval() {
        return refreshInterval;
    }

    public static void setRefreshInterval(int interval) {
        refreshInterval = interval;
    }

    public static int getTextDirection() {
        return textDirection;
    }

    public static void setTextDirection(int direction) {
        textDirection = direction;
    }

    public static boolean isAutoFormatEnabled() {
        return autoFormatEnabled;
    }

    public static void setAutoFormatEnabled(boolean flag) {
        autoFormatEnabled = flag;
    }

    public static boolean isAutoFormatOnEntry() {
        return autoFormatOnEntry;
    }

    public static void setAutoFormatOnEntry(boolean flag) {
        autoFormatOnEntry = flag;
    }

    public static boolean isGrayMode() {
        return grayMode;
    }

    public static void setGrayMode(boolean flag) {
        grayMode = flag;
    }

    // Further settings that the callers read, each with its setter.
    // choice: the alert on moving sheets between books is shown by default
    private static boolean alertEnabled = true;
    private static int backgroundMode;
    private static Boolean rcFlag = Boolean.FALSE;
    private static int recalcType;
    private static boolean exportMode;
    // choice: field shading is shown by default
    private static boolean fieldShadingShown = true;
    private static boolean hideGrammarError;
    // choice: the application is interactive unless told otherwise
    private static boolean interactive = true;
    private static boolean pageHighlightEnabled;
    private static boolean showBackground = true;
    private static boolean compatFlag;
    private static int optionBits;
    private static int pictureFitMode;
    private static int pictureLayout;
    private static int viewMode;
    private static int measurementUnits;
    private static boolean charUnitDefault;

    public static boolean isAlertEnabled() {
        return alertEnabled;
    }

    public static void setAlertEnabled(boolean flag) {
        alertEnabled = flag;
    }

    public static int getBackgroundMode() {
        return backgroundMode;
    }

    public static void setBackgroundMode(int mode) {
        backgroundMode = mode;
    }

    public static Boolean getRCFlag() {
        return rcFlag;
    }

    public static void setRCFlag(Boolean flag) {
        rcFlag = flag == null ? Boolean.FALSE : flag;
    }

    public static int getRecalcType() {
        return recalcType;
    }

    public static void setRecalcType(int type) {
        recalcType = type;
    }

    /** The calculation mode written out with a sheet: the recalc type (see setRecalcType). */
    public static int getCalcMode() {
        return recalcType;
    }

    /** Whether the active document recalculates on its own; false with no active document. */
    public static boolean isAutoRecalc() {
        DoorsDocument d = DocumentRegistry.getActiveBinder();
        return d != null && isAutoRecalcEnabled(d);
    }

    /** Whether the workbook of the document shows values at their displayed precision. */
    public static boolean isPrecisionAsDisplayed(DoorsDocument d) {
        Workbook wb = d == null ? null : d.getWorkBook();
        return wb != null && wb.isCellPrecision();
    }

    /** Whether the document is the active one. */
    public static boolean isActive(DoorsDocument d) {
        return d != null && d == DocumentRegistry.getActiveBinder();
    }

    public static boolean isExportMode() {
        return exportMode;
    }

    public static void setExportMode(boolean flag) {
        exportMode = flag;
    }

    public static boolean isFieldShadingShown() {
        return fieldShadingShown;
    }

    public static void setFieldShadingShown(boolean flag) {
        fieldShadingShown = flag;
    }

    public static boolean isHideGrammarError() {
        return hideGrammarError;
    }

    public static void setHideGrammarError(boolean flag) {
        hideGrammarError = flag;
    }

    public static boolean isInteractive() {
        return interactive;
    }

    public static void setInteractive(boolean flag) {
        interactive = flag;
    }

    public static boolean isPageHighlightEnabled() {
        return pageHighlightEnabled;
    }

    public static void setPageHighlightEnabled(boolean flag) {
        pageHighlightEnabled = flag;
    }

    public static boolean isShowBackground() {
        return showBackground;
    }

    public static void setShowBackground(boolean flag) {
        showBackground = flag;
    }

    /** The compatibility flag of the last Word file read (see DoorsConfig.getCompatibilityFlag). */
    public static boolean getCompatFlag() {
        return compatFlag;
    }

    public static void setCompatFlag(boolean flag) {
        compatFlag = flag;
    }

    /** Sets or clears the option bits given in mask. */
    public static void setOption(boolean on, int mask) {
        optionBits = on ? optionBits | mask : optionBits & ~mask;
    }

    /** Bit 1 of the option bits set by setOption. */
    public static int getOptionFlag() {
        return optionBits & 1;
    }

    /** All the option bits set by setOption. */
    public static int getOptionBits() {
        return optionBits;
    }

    /** The markup option of the document: entry 9 of its options array, else the default's. */
    public static int getMarkupMode(WPDocument doc) {
        Object o = doc == null || doc.getSysSheet() == null ? null : doc.getSysSheet().getValue(19, 3);
        int[] options = o instanceof int[] ? (int[]) o : getDefaultFormatArray();
        return options.length > 9 ? options[9] : 0;
    }

    public static int getViewMode() {
        return viewMode;
    }

    public static void setViewMode(int mode) {
        viewMode = mode;
    }

    /** The view mode used for the document (the application's, see getViewMode()). */
    public static int getViewMode(WPDocument doc) {
        // choice: the documents share the application's view mode
        return viewMode;
    }

    public static int getPictureFitMode() {
        return pictureFitMode;
    }

    public static void setPictureFitMode(int mode) {
        pictureFitMode = mode;
    }

    public static int getPictureLayout() {
        return pictureLayout;
    }

    public static void setPictureLayout(int layout) {
        pictureLayout = layout;
    }

    public static int getMeasurementUnits() {
        return measurementUnits;
    }

    public static void setMeasurementUnits(int units) {
        measurementUnits = units;
    }

    public static boolean isCharUnitDefault() {
        return charUnitDefault;
    }

    public static void setCharUnitDefault(boolean flag) {
        charUnitDefault = flag;
    }

    /** Whether the document's protection is enforced (set from the file read). */
    public static boolean isEnforced(DoorsDocument d) {
        // choice: stored in document attribute (600001, 10, 20)
        Object o = d == null ? null : d.getCellValue(600001, 10, 20);
        return o instanceof Boolean && ((Boolean) o).booleanValue();
    }

    public static void setEnforced(DoorsDocument d, boolean flag) {
        if (d != null) {
            d.setCellValue(600001, 10, 20, Boolean.valueOf(flag));
        }
    }

    /** Whether the document counts dates from 1904 (the flag that is1904DateSystem reads). */
    public static boolean isDate1904(DoorsDocument d) {
        return d != null && isRecalcOnChange(d);
    }

    public static void setDate1904(DoorsDocument d, boolean flag) {
        if (d != null) {
            setRecalcOnChange(d, flag);
        }
    }

    private static int languageId;

    /** Whether cell references are shown in R1C1 style (the flag set by setRCFlag). */
    public static boolean isR1C1Reference() {
        return Boolean.TRUE.equals(rcFlag);
    }

    /** The language id of the user interface (1 and 15 are laid out mirrored). */
    public static int getLanguageId() {
        return languageId;
    }

    public static void setLanguageId(int id) {
        languageId = id;
    }
}
