/*
 * Rewrites sheet references held by a workbook's sheets after sheets are copied or moved from a
 * source workbook to a target workbook. Each per-sheet helper fetches the sheet's reference ids
 * from getDoorsUnit(sheetIndex, 210, 13), wraps each id in a SheetRange, and edits its hidden
 * flag, book name, path and sheet index; a hidden reference counts as internal and is given an
 * empty book name and path. updateRefs is the only public entry: it does nothing when both
 * workbooks are the same, otherwise it either redirects the target sheets' internal references to
 * the source workbook or walks every visible document and picks a helper by whether the workbook
 * is the source, the target or another one. sourceSheets and targetSheets are parallel arrays,
 * entry k of one pairing with entry k of the other.
 */
package emo.ss.refupdate;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.ss.model.named.SheetRange;

import java.util.Vector;

public final class RefUpdater {
   private static StringBuffer buffer = new StringBuffer(64);

   // Turns every internal reference of the sheet into an external one pointing at sourceBook.
   private static void replaceSheetName(Workbook book, int sheetIndex, Workbook sourceBook) {
      // When the sheet has no reference unit the method returns without changes.
      Object unit = book.getDoorsUnit(sheetIndex, 210, 13);
      if (unit != null) {
         int[] ids = (int[])unit;

         for(int k = 0; k < ids.length; ++k) {
            SheetRange range = new SheetRange(book, sheetIndex, ids[k]);
            // Only internal references are converted; external ones already name a workbook and
            // are left as they are.
            if (range.isHidden()) {
               range.setHidden(false);
               String onlyName = sourceBook.getOnlyName();
               range.setBookName(onlyName);
               String bookName = sourceBook.getBookName();
               // The path is the full book name minus its trailing only name: a full name of 20
               // characters with a 6-character only name gives the first 14 characters.
               int pathLength = bookName.length() - onlyName.length();
               range.setPath(bookName.substring(0, pathLength));
            }
         }
      }

   }

   // Turns external references to sourceBook's sheet oldIndex into internal references to newIndex.
   private static void resetMatchingRefs(Workbook book, int sheetIndex, Workbook sourceBook, int oldIndex, int newIndex) {
      Object unit = book.getDoorsUnit(sheetIndex, 210, 13);
      if (unit != null) {
         int[] ids = (int[])unit;

         for(int k = 0; k < ids.length; ++k) {
            SheetRange range = new SheetRange(book, sheetIndex, ids[k]);
            String onlyName = sourceBook.getOnlyName();
            String bookName = sourceBook.getBookName();
            int pathLength = bookName.length() - onlyName.length();
            String path = bookName.substring(0, pathLength);
            // All four tests must hold; clearing book name and path gives the result the same form
            // as other hidden references.
            if (!range.isHidden() && path.equals(range.getPath()) && onlyName.equals(range.getBookName()) && range.getSheetIndex() == oldIndex) {
               range.setHidden(true);
               range.setSheetIndex(newIndex);
               range.setBookName("");
               range.setPath("");
            }
         }
      }

   }

   // Points internal references to oldIndex, and external ones to sourceBook's oldIndex, at targetBook's newIndex.
   private static void moveRefs(Workbook book, int sheetIndex, Workbook sourceBook, Workbook targetBook, int oldIndex, int newIndex) {
      Object unit = book.getDoorsUnit(sheetIndex, 210, 13);
      if (unit != null) {
         int[] ids = (int[])unit;

         for(int k = 0; k < ids.length; ++k) {
            SheetRange range = new SheetRange(book, sheetIndex, ids[k]);
            // An internal reference to oldIndex only needs its hidden flag cleared here; the
            // shared code below then fills in targetBook's name, path and newIndex.
            if (range.isHidden() && range.getSheetIndex() == oldIndex) {
               range.setHidden(false);
            } else {
               String onlyName = sourceBook.getOnlyName();
               String bookName = sourceBook.getBookName();
               int pathLength = bookName.length() - onlyName.length();
               String path = bookName.substring(0, pathLength);
               // Any reference that is not internal to oldIndex reaches the update below only when
               // its book name, path and sheet index match sourceBook and oldIndex.
               if (!onlyName.equals(range.getBookName()) || !path.equals(range.getPath()) || range.getSheetIndex() != oldIndex) {
                  continue;
               }
            }

            String targetOnlyName = targetBook.getOnlyName();
            range.setBookName(targetOnlyName);
            String targetBookName = targetBook.getBookName();
            int targetPathLength = targetBookName.length() - targetOnlyName.length();
            range.setPath(targetBookName.substring(0, targetPathLength));
            range.setSheetIndex(newIndex);
         }
      }

   }

   // For references into sourceBook: those to a moved sheet become internal, the rest point at sourceBook.
   private static void updateRefsForSheets(Workbook book, int sheetIndex, Workbook sourceBook, SheetView[] oldSheets, SheetView[] newSheets) {
      Object unit = book.getDoorsUnit(sheetIndex, 210, 13);
      if (unit != null) {
         int[] ids = (int[])unit;

         for(int k = 0; k < ids.length; ++k) {
            SheetRange range = new SheetRange(book, sheetIndex, ids[k]);
            String onlyName = sourceBook.getOnlyName();
            String bookName = sourceBook.getBookName();
            int pathLength = bookName.length() - onlyName.length();
            String path = bookName.substring(0, pathLength);
            // Because && binds tighter than ||, the test reads: internal, or both path and book
            // name match sourceBook.
            if (range.isHidden() || path.equals(range.getPath()) && onlyName.equals(range.getBookName())) {
               boolean notFound = true;
               int s = 0;

               int value;
               // Linear search over oldSheets; for example, with oldSheets indexes {3, 4} and
               // newSheets indexes {0, 1}, a reference to sheet 4 becomes an internal reference to
               // sheet 1.
               while(s < oldSheets.length) {
                  if (range.getSheetIndex() == oldSheets[s].getSheetIndex()) {
                     range.setHidden(true);
                     value = newSheets[s].getSheetIndex();
                     range.setSheetIndex(value);
                     range.setBookName("");
                     range.setPath("");
                     notFound = false;
                     break;
                  }

                  ++s;
               }

               // A selected reference whose sheet index is not in oldSheets, such as sheet 7 in
               // that example, is made external to sourceBook while keeping index 7.
               if (notFound) {
                  range.setHidden(false);
                  String sourceOnlyName = sourceBook.getOnlyName();
                  range.setBookName(sourceOnlyName);
                  value = sourceBook.getBookName().length() - sourceOnlyName.length();
                  range.setPath(sourceBook.getBookName().substring(0, value));
               }
            }
         }
      }

   }

   public static void updateRefs(Workbook sourceBook, SheetView[] sourceSheets, Workbook targetBook, SheetView[] targetSheets, boolean pointToSource) {
      // When both arguments are the same workbook no reference is rewritten.
      if (sourceBook != targetBook) {
         // With pointToSource, only the target sheets are touched and sourceSheets is not read.
         if (pointToSource) {
            for(int k = 0; k < targetSheets.length; ++k) {
               replaceSheetName(targetBook, targetSheets[k].getSheetIndex(), sourceBook);
            }
         } else {
            updateAllSheetRefs(sourceSheets, targetSheets, sourceBook, targetBook);
         }
      }

   }

   private static void updateAllSheetRefs(SheetView[] sourceSheets, SheetView[] targetSheets, Workbook sourceBook, Workbook targetBook) {
      // Only workbooks reachable from DocumentRegistry's visible binders are updated; documents
      // whose getWorkBook returns null are skipped.
      Vector documents = DocumentRegistry.getVisibleBinders();
      int documentCount = documents.size();

      for(int n = 0; n < documentCount; ++n) {
         DoorsDocument document = (DoorsDocument)documents.get(n);
         Workbook book = document.getWorkBook();
         if (book != null) {
            Vector sheets = book.getSheetVector();
            int sheetCount = sheets.size();
            int j;
            if (book == sourceBook) {
               // In the source workbook, each sheet not listed in sourceSheets gets moveRefs for
               // every sheet pair, so its references to moved sheets now point into targetBook.
               for(int i = 0; i < sheetCount; ++i) {
                  SheetView sheet = (SheetView)sheets.get(i);

                  // The loop runs over targetSheets.length but reads sourceSheets[k], so
                  // sourceSheets must be at least as long as targetSheets; the same holds for the
                  // target and other-workbook branches.
                  for(int k = 0; k < targetSheets.length; ++k) {
                     boolean notMoved = true;

                     for(j = 0; j < sourceSheets.length; ++j) {
                        if (sheet == sourceSheets[j]) {
                           notMoved = false;
                           break;
                        }
                     }

                     if (notMoved) {
                        moveRefs(book, sheet.getSheetIndex(), sourceBook, targetBook, sourceSheets[k].getSheetIndex(), targetSheets[k].getSheetIndex());
                     }
                  }
               }
            } else if (book == targetBook) {
               // In the target workbook, the newly placed sheets translate their references
               // through updateRefsForSheets, while every other sheet turns external references to
               // moved source sheets into internal ones.
               for(int i = 0; i < sheetCount; ++i) {
                  SheetView sheet = (SheetView)sheets.get(i);
                  boolean notMoved = true;

                  for(j = 0; j < targetSheets.length; ++j) {
                     if (sheet == targetSheets[j]) {
                        notMoved = false;
                        updateRefsForSheets(book, sheet.getSheetIndex(), sourceBook, sourceSheets, targetSheets);
                        break;
                     }
                  }

                  if (notMoved) {
                     for(j = 0; j < targetSheets.length; ++j) {
                        resetMatchingRefs(book, sheet.getSheetIndex(), sourceBook, sourceSheets[j].getSheetIndex(), targetSheets[j].getSheetIndex());
                     }
                  }
               }
            } else {
               // Any other workbook keeps its references external but retargets those aimed at a
               // moved source sheet to its counterpart in targetBook.
               for(int k = 0; k < targetSheets.length; ++k) {
                  for(int i = 0; i < sheetCount; ++i) {
                     SheetView sheet = (SheetView)sheets.get(i);
                     retargetRefs(book, sheet.getSheetIndex(), sourceBook, targetBook, sourceSheets[k].getSheetIndex(), targetSheets[k].getSheetIndex());
                  }
               }
            }
         }
      }

   }

   // Points external references to sourceBook's sheet oldIndex at targetBook's sheet newIndex.
   private static void retargetRefs(Workbook book, int sheetIndex, Workbook sourceBook, Workbook targetBook, int oldIndex, int newIndex) {
      Object unit = book.getDoorsUnit(sheetIndex, 210, 13);
      if (unit != null) {
         int[] ids = (int[])unit;

         for(int k = 0; k < ids.length; ++k) {
            SheetRange range = new SheetRange(book, sheetIndex, ids[k]);
            String onlyName = sourceBook.getOnlyName();
            String bookName = sourceBook.getBookName();
            int pathLength = bookName.length() - onlyName.length();
            String path = bookName.substring(0, pathLength);
            // Internal references are skipped, since they carry no book name to compare.
            if (!range.isHidden() && onlyName.equals(range.getBookName()) && path.equals(range.getPath()) && range.getSheetIndex() == oldIndex) {
               String targetOnlyName = targetBook.getOnlyName();
               range.setBookName(targetOnlyName);
               String targetBookName = targetBook.getBookName();
               int targetPathLength = targetBookName.length() - targetOnlyName.length();
               range.setPath(targetBookName.substring(0, targetPathLength));
               range.setSheetIndex(newIndex);
            }
         }
      }

   }
}
