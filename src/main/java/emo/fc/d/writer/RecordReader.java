package emo.fc.d.writer;

import emo.i.build.DataStream;
import emo.commonkit.ConstantPool;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.media.MediaObject;
import emo.commonkit.media.PlaceholderMediaObject;
import emo.commonkit.media.PlayableMedia;
import app.doors.DoorsDocument;
import app.doors.IntHashtable2;
import emo.fc.convert.ObjectReader;
import emo.fc.convert.PictureLoader;
import emo.fc.compound.VbaExtractor;
import emo.fc.para.FileUtil2;
import emo.main.MainControl;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.FormulaException;
import emo.style.IntArrayList;
import emo.style2.NamedIndexList;
import lombok.SneakyThrows;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One reader per load: load sets the stream and session, and release nulls them together with the
 * model and context.
 */
public class RecordReader {
	
	   /**
	    * Font names collected by readStringTable; a new list is created each time a type 2005
	    * record is met inside the type 1010 record, so names gathered earlier are dropped.
	    */
	   Vector<String> strings;
	   /**
	    * Assigned only after load has accepted the outer header, so it is null before that check
	    * and again after release.
	    */
	   protected PresentationModel model;
	   /**
	    * Created in load with this reader, the stream, the model and the session; records 1035,
	    * 4080, 2000 and 4057 and the final steps of load delegate to it.
	    */
	   public StyleLoader context;
	   /**
	    * Show name read by readPageLayout from the type 1025 record; load compares it with the
	    * names of the lists stored under key 81 in session.docInfo.
	    */
	   private String targetName;
	   
	   /**
	    * Shared state, including the header array that every readHeader call overwrites, which is
	    * why readers copy header values into locals before reading nested records.
	    */
	   private PptDocument session;
	   private DataStream stream;
	   /**
	    * List being built while a type 1040 record is walked: readListRecords creates it from a
	    * non-empty type 4026 string and completes it on the following type 1042 record.
	    */
	   private NamedIndexList pendingRef;
	   /**
	    * Next row under key 81 in session.docInfo; it is incremented after each stored list, so
	    * rows follow the order in which the lists appear.
	    */
	   private int refCounter;
	   /**
	    * startRow and startCol come from the type 1001 record as longs cast to int; after the type
	    * 1035 record, each non-zero value becomes context.recordType before an item of type 3 or 2
	    * is created.
	    */
	   int startRow;
	   int startCol;
	   /**
	    * Starts at -1 and is incremented before each type 4055 record, so the first such record
	    * has index 0 and its ids map to 0 in session.styleCache.
	    */
	   int recordIndex = -1;
	   /**
	    * Offset where the content of a type 4040 child of the 1010 record starts, or 0 when none
	    * was seen; readRecord seeks back there after readDocumentInfo to read the strings.
	    */
	   private int markPos;
	   /**
	    * Shared by readCString, readStringTable and readNamedRanges; each clears it before use, so
	    * its content is only valid until the next of these calls.
	    */
	   private StringBuffer textBuffer;
	   
	   /**
	    * Multiplies by 125 and truncates toward zero, e.g. a value of 240 becomes 30000.
	    */
	   private int scale(double value) {
	      return (int)(value * 125.0);
	   }

	   /**
	    * Both paths are resolved with getCanonicalPath, so '..' segments are removed before
	    * comparing. Appending the separator to the base stops a sibling such as dirX from matching
	    * dir, the length check rejects the folder itself, and any exception during resolution
	    * yields false.
	    */
	   private static boolean isInsideDir(String path, String dir) {
	      try {
	         String base = new File(dir).getCanonicalPath();
	         String target = new File(path).getCanonicalPath();
	         String prefix = base.endsWith(File.separator) ? base : base + File.separator;
	         return target.startsWith(prefix) && target.length() > prefix.length();
	      } catch (Exception e) {
	         return false;
	      }
	   }

	   /**
	    * Reads the child records of one media entry against a length budget. Mode 12 builds a
	    * PlaceholderMediaObject, and any other mode builds a PlayableMedia with looping on.
	    * Children of type 4114, 4115 and 4026 act on the object made by the most recent type 4100
	    * child. When the budget is spent, the stream goes back to startPos.
	    */
	   private void readCellRecords(int mode, int length, int startPos) {
	      int checkPos = 0;
	      MediaObject mediaObject = null;
	      int size1 = 0;
	      int type1 = 0;
	      int posDelta = 0;
	      int subRecordCount = 0;

	      do {
	         DocConvertUtil.readHeader(this.stream, this.session.header);
	         type1 = this.session.header[1];
	         size1 = this.session.header[2];
	         posDelta = this.session.header[3];
	         subRecordCount = this.session.header[4];
	         // A type 4100 child carries an id byte and a flag word; the new object is stored in
	         // session.styleCache under that id, replacing any earlier entry with the same id.
	         if(type1 == 4100) {
	            checkPos = this.stream.readUnsignedByte();
	            short flagValue = this.stream.readShort();
	            if(mode == 12) {
	               mediaObject = new PlaceholderMediaObject();
	            } else {
	               mediaObject = new PlayableMedia();
	               ((PlayableMedia)mediaObject).setLoop(true);
	            }

	            // Bits 0, 1 and 2 of the flag word turn on auto start, embedding and looping; e.g.
	            // flags 5 sets auto start and looping but not embedding.
	            if(FileUtil2.isBitSet(flagValue, 0)) {
	               ((MediaObject)mediaObject).setAutoStart(true);
	            }

	            if(FileUtil2.isBitSet(flagValue, 1)) {
	               ((MediaObject)mediaObject).setEmbedded(true);
	            }

	            if(FileUtil2.isBitSet(flagValue, 2)) {
	               ((MediaObject)mediaObject).setLooping(true);
	            }

	            if(this.session.styleCache == null) {
	               this.session.styleCache = new IntHashtable2();
	            }

	            this.session.styleCache.put(checkPos, mediaObject);
	         } else if(type1 == 4114) {
	            ((MediaObject)mediaObject).setRotation(this.stream.readUnsignedByte() & 255);
	            ((MediaObject)mediaObject).setOpacity(this.stream.readUnsignedByte() & 255);
	         } else if(type1 == 4115) {
	            // type1 is reused to hold the referenced sound id; the next pass reads a fresh
	            // header, so the record type is not needed again.
	            type1 = this.stream.readUnsignedByte();
	            Object fileRecord;
	            // When session.bulletCache, filled by readMediaFile, maps the id to a path, the
	            // media loads that file, and if loading throws, only the file name is kept.
	            // Without a mapping, the entry under checkPos in styleCache is replaced by the id
	            // as an Integer instead of the media object.
	            if(this.session.bulletCache != null && (fileRecord = this.session.bulletCache.get(type1)) != null) {
	               try {
	                  ((PlayableMedia)mediaObject).load((String)fileRecord, true);
	               } catch (Exception e) {
	                  ((MediaObject)mediaObject).setFileName((String)fileRecord);
	               }
	            } else {
	               this.session.styleCache.put(checkPos, Integer.valueOf(type1));
	            }
	         } else if(type1 == 4026) {
	            // The string length is passed as size1 / 2 characters, e.g. a 20-byte child gives
	            // 10; a failed load again keeps just the name.
	            String fileName = this.stream.readStringAt(size1 / 2, 1);

	            try {
	               ((PlayableMedia)mediaObject).load(fileName, true);
	            } catch (Exception e) {
	               ((MediaObject)mediaObject).setFileName(fileName);
	            }
	         }

	         // The budget drops by 8 for the header and, for a child whose header[4] is not 15, by
	         // its size before seeking past it; a child with 15 is entered, so its own children
	         // come next. E.g. with length 30 and two children of size 10, the budget falls to 12
	         // and then to -6, and the loop stops.
	         length -= 8;
	         if(subRecordCount != 15) {
	            length -= size1;
	            this.stream.setFlags(posDelta);
	         }
	      } while(length >= 0);

	      // Leaves the stream at the end passed by the caller, whatever the last child read.
	      this.stream.setFlags(startPos);
	   }

	   /**
	    * Turns the values collected from type 1019 records into float arrays, shifting each right
	    * by 3, e.g. 100 becomes 12. tabType 0 fills the model's A and B arrays, and any other
	    * value fills C and D. Each list is cleared after use, and a null or empty list leaves the
	    * model unchanged.
	    */
	   private void applyTabStops(int tabType, IntArrayList leftTabs, IntArrayList rightTabs) {
	      int i;
	      if(leftTabs != null) {
	         i = leftTabs.size();
	         if(i > 0) {
	            float[] tabPositions = new float[i];

	            for(i = 0; i < tabPositions.length; ++i) {
	               tabPositions[i] = (float)(leftTabs.at(i) >> 3);
	            }

	            if(tabType == 0) {
	               this.model.setFloatsA(tabPositions); // choice: record 1019 guides, index 0 of view 0; DocumentWriter.writeFillColors writes them from resetAttrs (FloatsA)
	            } else {
	               this.model.setFloatsC(tabPositions); // choice: index 0 of view 1, written from getLayoutWidth (FloatsC)
	            }

	            leftTabs.clear();
	         }
	      }

	      if(rightTabs != null) {
	         i = rightTabs.size();
	         if(i > 0) {
	            float[] indentOffsets = new float[i];

	            for(i = 0; i < indentOffsets.length; ++i) {
	               indentOffsets[i] = (float)(rightTabs.at(i) >> 3);
	            }

	            if(tabType == 0) {
	               this.model.setFloatsB(indentOffsets); // choice: index 1 of view 0, written from getChildIds (FloatsB)
	            } else {
	               this.model.setFloatsD(indentOffsets); // choice: index 1 of view 1, written from getKind (FloatsD)
	            }

	            rightTabs.clear();
	         }
	      }
	   }

	   /**
	    * Reads one child of the outer document record, dispatches on its type, then seeks to the
	    * child's end and recurses while the offset is still before startPos, so each sibling adds
	    * one stack frame.
	    */
	   private void readRecord(int startPos, ObjectReader reader) throws IOException {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int type = this.session.header[1];
	      int state = this.session.header[0];
	      int posDelta = this.session.header[3];
	      int i;
	      // readPageSize sets startRow and startCol, which the type 1035 branch reads, so those
	      // items are only created when 1001 precedes 1035.
	      if(type == 1001) {
	         this.readPageSize();
	      } else if(type == 1033) {
	         this.readTextRecords(posDelta);
	      } else if(type == 1010) {
	         // readDocumentInfo walks the children of 1010 and sets markPos; the strings under
	         // that mark are then read with isMac true and reach the context only if at least one
	         // slot is non-null.
	         this.readDocumentInfo(posDelta);
	         if(this.markPos != 0) {
	            this.stream.setFlags(this.markPos);
	            String[] strings = new String[]{null, null};
	            this.readStrings(posDelta, strings, true);
	            if(strings[0] != null || strings[1] != null) {
	               this.context.setPunctuation(strings);
	            }
	         }

	         this.stream.setFlags(posDelta);
	      } else if(type == 2020) {
	         this.readHeaderRecords(posDelta);
	      } else if(type == 1035) {
	         // reader is session.pictureStore as passed by load; its readEntry runs before the
	         // context creates the items for startRow and startCol.
	         reader.readEntry(null, false, null);
	         if(this.startRow != 0) {
	            this.context.recordType = this.startRow;
	            this.context.createItemOfType(3);
	         }

	         if(this.startCol != 0) {
	            this.context.recordType = this.startCol;
	            this.context.createItemOfType(2);
	         }
	      } else if(type == 4080) {
	         this.context.loadRecordGroup(state, posDelta);
	      } else if(type == 2000) {
	         if(this.context.lookupList != null) {
	            // size >> 2 drops any trailing partial group, e.g. 10 values give 2 entries. For
	            // each entry, the stream seeks to the first value, readIndentRecords takes the
	            // next two, and the fourth selects the kind-101 object that becomes
	            // context.currentItem.
	            i = this.context.lookupList.size() >> 2;

	            // the lookup list holds groups of four values per entry
	            for(int index = 0; index < i; ++index) {
	               int arrayIndex = index << 2;
	               this.stream.setFlags(this.context.lookupList.at(arrayIndex));
	               this.context.readIndentRecords(this.context.lookupList.at(arrayIndex + 1), this.context.lookupList.at(arrayIndex + 2));
	               this.context.currentItem = (ShapeGroup2)this.session.document.getObject(101, this.context.lookupList.at(arrayIndex + 3));
	            }
	         }
	      } else if(type == 4057) {
	         this.context.applyTextStyle(posDelta, state);
	      } else if(type == 1025) {
	         this.readPageLayout();
	      } else if(type == 1040) {
	         this.readTypedRecords(posDelta);
	         // Clearing it here keeps a list left without its type 1042 record from being
	         // completed by a later read.
	         this.pendingRef = null;
	      } else if(type == 6000) {
	         this.readViewFlags();
	      }

	      // Seeks to the end of this child whatever offset the handler left, so a handler that
	      // stopped early or read too far does not shift the next sibling.
	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readRecord(startPos, reader);
	      }

	   }

	   /**
	    * Walks sibling records up to startPos and fills the two slots: a type 4026 string with
	    * instance 0 goes to slot 0 and any other instance to slot 1, with later strings
	    * overwriting earlier ones.
	    */
	   private void readStrings(int startPos, String[] strings, boolean isMac) {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int posDelta = this.session.header[3];
	      int length = this.session.header[2];
	      int type = this.session.header[1];
	      int index = this.session.header[0];
	      int mode;
	      if(type == 4026) {
	         String s = this.stream.readStringAt(length / 2, 1);
	         if(index == 0) {
	            strings[0] = s;
	         } else {
	            strings[1] = s;
	         }
	      } else if(type == 4050) {
	         // The byte is matched against 2 when isMac is true and against 72 otherwise. A match
	         // sets both slots to empty strings, which callers still treat as found because they
	         // only test for null. A mismatch returns at once, without seeking past this record.
	         mode = this.stream.readUnsignedByte();
	         if(!(mode == 2 && isMac) && !(mode == 72 && !isMac)) {
	            return;
	         }

	         strings[0] = "";
	         strings[1] = "";
	      }

	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readStrings(startPos, strings, isMac);
	      }

	   }

	   /**
	    * Walks the children of a type 4055 record. Until a type 4051 id has been read, metaKey is
	    * -1 and strings are ignored; later type 4026 strings are stored in session.textByIndex
	    * under that id, and a second string for the same id replaces the first.
	    */
	   private void readNameMap(int startPos, int metaKey) {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int type = this.session.header[1];
	      int posDelta = this.session.header[3];
	      if(type == 4051) {
	         if(this.session.styleCache == null) {
	            this.session.styleCache = new IntHashtable2();
	         }

	         // The id is read as a long and cast to int, so only its low 32 bits key both maps; it
	         // is passed down the recursion so that following siblings attach to it.
	         metaKey = (int)this.stream.readLong();
	         this.session.styleCache.put(metaKey, Integer.valueOf(this.recordIndex));
	      } else if(type == 4026 && metaKey != -1) {
	         if(this.session.textByIndex == null) {
	            this.session.textByIndex = new HashMap<>();
	         }

	         this.session.textByIndex.put(metaKey, this.stream.readStringAt(this.session.header[2] / 2, 1));
	      }

	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readNameMap(startPos, metaKey);
	      }

	   }

	   /**
	    * Reads the type 1025 record: a colour, 4 skipped bytes, start and end slide numbers, a
	    * name in a fixed 64-byte field, and a flag word. Any exception ends the read silently, so
	    * settings after the failing read keep their earlier values.
	    */
	   private void readPageLayout() {
	      try {
	         int index = 0;
	         this.readColorSpec();
	         this.stream.truncate(4);
	         index = this.stream.readShort();
	         // Slide numbers are clamped to at least 1 and at most recordList.size() / 5 without
	         // caching, or to context.nextIndex with it. E.g. without caching, 23 list entries
	         // allow 4, so a stored 7 becomes 4.
	         if(index < 1) {
	            index = 1;
	         } else if(!PptDocument.cacheEnabled) {
	            if(index > this.context.recordList.size() / 5) {
	               index = this.context.recordList.size() / 5;
	            }
	         } else if(index > this.context.nextIndex) {
	            index = this.context.nextIndex;
	         }

	         this.model.setShowStartSlide(index + this.model.getFirstIndex() - 1); // setShowStartSlide takes getFirstIndex off again
	         index = this.stream.readShort();
	         if(index < 1) {
	            index = 1;
	         } else if(!PptDocument.cacheEnabled) {
	            if(index > this.context.recordList.size() / 5) {
	               index = this.context.recordList.size() / 5;
	            }
	         } else if(index > this.context.nextIndex) {
	            index = this.context.nextIndex;
	         }

	         this.model.setShowEndSlide(index + this.model.getFirstIndex() - 1);
	         // Seeking to headPos + 64 skips the rest of the fixed field whatever the name's
	         // length; e.g. a 5-character name ends 12 bytes in, counting its zero terminator, and
	         // the seek passes the other 52.
	         int headPos = this.stream.available();
	         this.targetName = this.readCString();
	         this.stream.setFlags(headPos + 64);
	         short styleFlags = this.stream.readShort();
	         this.stream.truncate(2);
	         this.applyStyleFlags(styleFlags);
	      } catch (Exception ex) {
	      }

	   }

	   /**
	    * Reads the type 1001 record in order: two size values scaled by scale(), a second pair
	    * compared for orientation, 8 skipped bytes, startRow, startCol, the first slide index, and
	    * two status bytes separated by skipped bytes.
	    */
	   private void readPageSize() {
	      int slideWidth = this.stream.readUnsignedByte();
	      int slideHeight = this.stream.readUnsignedByte();
	      this.model.setSlideWidth(this.scale((double)slideWidth));
	      this.model.setSlideHeight(this.scale((double)slideHeight));
	      int skipWidth = this.stream.readUnsignedByte();
	      int skipHeight = this.stream.readUnsignedByte();
	      // Landscape is only switched on here, when the first value of the second pair is larger;
	      // equal values or a smaller first value leave the model's setting as it was.
	      if(skipWidth > skipHeight) {
	         this.model.setLandscape(true);
	      }

	      this.stream.truncate(8);
	      this.startRow = (int)this.stream.readLong();
	      this.startCol = (int)this.stream.readLong();
	      this.model.setFirstIndex(this.stream.readShort());
	      this.stream.readShort();
	      this.stream.truncate(1);
	      this.model.setShowOnTitleSlide(this.stream.readStatus() != 1); // choice: DocumentAtom byte fOmitTitlePlace (after fSaveWithFonts); the twin BlockView reader sets omittitleplace as setShowOnTitleSlide(false)
	      this.stream.truncate(1);
	      // session.dirty is true only when this byte is exactly 1.
	      this.session.dirty = this.stream.readStatus() == 1;
	   }

	   /**
	    * Maps five bytes of the type 6000 record to print settings. setHasPrintSettings(true) runs
	    * first, so it stays set even if a later read throws and the remaining settings are
	    * skipped.
	    */
	   private void readViewFlags() {
	      try {
	         this.model.setHasPrintSettings(true);
	         int fillIndex = this.stream.readByte();
	         // Values 2 to 6 become 1 to 5 and anything else becomes 0, e.g. 4 gives 3.
	         if(fillIndex > 1 && fillIndex <= 6) {
	            --fillIndex;
	         } else {
	            fillIndex = 0;
	         }

	         this.model.setPrintWhat(fillIndex);
	         byte fillType = this.stream.readByte();
	         // A stored 0 becomes 2, a stored 1 stays 1, and every other value becomes 0; the last
	         // three bytes count as true when non-zero.
	         if(fillType == 0) {
	            fillType = 2;
	         } else if(fillType != 1) {
	            fillType = 0;
	         }

	         this.model.setPrintColorMode(fillType);
	         this.model.setPrintHidden(this.stream.readByte() != 0);
	         this.model.setScaleToFitPaper(this.stream.readByte() != 0);
	         this.model.setFrameSlides(this.stream.readByte() != 0);
	      } catch (Exception ex) {
	      }

	   }

	   /**
	    * Looks for a type 2000 record among the siblings up to limitPos and hands its children to
	    * readObjectRecords, so zoom, pane and macro settings are read before readRecord's main
	    * pass. In readRecord, type 2000 drives context.lookupList instead.
	    */
	   private void findBodyRecord(int limitPos) throws IOException {
	      while(this.stream.available() < limitPos) {
	         DocConvertUtil.readHeader(this.stream, this.session.header);
	         int type = this.session.header[1];
	         int posDelta = this.session.header[3];
	         if(type == 2000) {
	            this.readObjectRecords(posDelta);
	            break;
	         }

	         this.stream.setFlags(posDelta);
	         this.findBodyRecord(limitPos);
	      }

	   }

	   /**
	    * Walks the children of a type 1033 record in a loop instead of by recursion. Each handler
	    * gets the child's end, and the loop seeks there afterwards. Media children pass their size
	    * as the budget to readCellRecords, with mode 6, 5 or 12 chosen by type; only mode 12
	    * yields a placeholder object.
	    */
	   private void readTextRecords(int startPos) {
	      int fileFormat = 0;
	      int headerSize = 0;

	      while(this.stream.available() < startPos) {
	         DocConvertUtil.readHeader(this.stream, this.session.header);
	         int type = this.session.header[1];
	         int posDelta = this.session.header[3];
	         switch(type) {
	         case 4044:
	         case 4046:
	            this.readAttributeList(posDelta);
	            break;
	         case 4055:
	            // The index is raised before readNameMap runs, so every id in this record maps to
	            // the new value.
	            ++this.recordIndex;
	            this.readNameMap(posDelta, -1);
	            break;
	         case 4073:
	         case 4074:
	         case 4075:
	            fileFormat = 6;
	            headerSize = this.session.header[2];
	            this.readCellRecords(fileFormat, headerSize, posDelta);
	            break;
	         case 4078:
	            this.readAttributeList(posDelta);
	            break;
	         case 4102:
	         case 4103:
	            fileFormat = 6;
	            headerSize = this.session.header[2];
	            this.readCellRecords(fileFormat, headerSize, posDelta);
	            break;
	         case 4109:
	         case 4111:
	         case 4112:
	            fileFormat = 5;
	            headerSize = this.session.header[2];
	            this.readCellRecords(fileFormat, headerSize, posDelta);
	            break;
	         case 4110:
	            fileFormat = 12;
	            headerSize = this.session.header[2];
	            this.readCellRecords(fileFormat, headerSize, posDelta);
	         }

	         this.stream.setFlags(posDelta);
	      }

	   }

	   /**
	    * Walks sibling records up to startPos, storing what each type 4035 record holds in
	    * session.recordCache under its id byte; a repeated id replaces the earlier array.
	    */
	   private void readAttributeList(int startPos) {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int type = this.session.header[1];
	      int posDelta = this.session.header[3];
	      if(type == 4045) {
	         this.stream.truncate(4);
	      } else if(type == 4035) {
	         if(this.session.recordCache == null) {
	            this.session.recordCache = new IntHashtable2();
	         }

	         int value = this.stream.readUnsignedByte();
	         // hasHeader is 0 when the first byte is 1 and 1 for any other value. After 4 skipped
	         // bytes come the id and two more bytes, e.g. first byte 3, id 7, then 65 and 66 store
	         // {65, 66, 1} under 7.
	         int hasHeader = value == 1?0:1;
	         this.stream.truncate(4);
	         value = this.stream.readUnsignedByte();
	         int charCode1 = this.stream.readUnsignedByte();
	         int charCode2 = this.stream.readUnsignedByte();
	         this.session.recordCache.put(value, new int[]{charCode1, charCode2, hasHeader});
	      }

	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readAttributeList(startPos);
	      }

	   }

	   /**
	    * Walks the children of the type 1010 record: 2005 starts a new font name list, 4009
	    * adjusts the layout language, 4003 asks the context to apply outline styles, and 4040 only
	    * records its content offset for readRecord.
	    */
	   private void readDocumentInfo(int startPos) {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int posDelta = this.session.header[3];
	      int type = this.session.header[1];
	      if(type == 2005) {
	         this.strings = new Vector<>();
	         this.readStringTable(posDelta);
	      } else if(type == 4009) {
	         // Only a 10-byte record is read. The second value is read only when the first id is
	         // 1033 and keeps 1033 when it equals 2052; otherwise 1033, 2057 and 0 all become
	         // 2052, and any other id is kept. E.g. 2057 gives 2052, and 1031 stays 1031.
	         if(this.session.header[2] == 10) {
	            this.stream.truncate(6);
	            this.context.layoutBuilder.languageId = this.stream.readShort();
	            if(this.context.layoutBuilder.languageId == 1033 && this.stream.readShort() == 2052) {
	               this.context.layoutBuilder.languageId = 1033;
	            } else if(this.context.layoutBuilder.languageId == 1033 || this.context.layoutBuilder.languageId == 2057 || this.context.layoutBuilder.languageId == 0) {
	               this.context.layoutBuilder.languageId = 2052;
	            }
	         }
	      } else if(type == 4003) {
	         this.context.applyOutlineStyles();
	      } else if(type == 4040) {
	         this.markPos = this.stream.available();
	      }

	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readDocumentInfo(startPos);
	      }

	   }

	   /**
	    * Reads a type 4023 record's name as 16-bit units and appends it to strings, then passes
	    * the name, a style byte and two further bytes to DocConvertUtil.mapFontName. Records of
	    * any other type are also passed, with an empty name.
	    */
	   private void readStringTable(int startPos) {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int type = this.session.header[1];
	      int posDelta = this.session.header[3];
	      String fontSuffix;
	      if(type == 4023) {
	         short length = this.stream.readShort();
	         if(this.textBuffer == null) {
	            this.textBuffer = new StringBuffer();
	         } else {
	            this.textBuffer.setLength(0);
	         }

	         // The first unit is read before the loop, so a leading zero gives an empty name; the
	         // check against startPos bounds a name with no terminator by the end of the enclosing
	         // record.
	         while(length != 0 && this.stream.available() < startPos) {
	            // Casting the signed short to char keeps all 16 bits, so units above 0x7FFF come
	            // through unchanged.
	            this.textBuffer.append((char)length);
	            length = this.stream.readShort();
	         }

	         fontSuffix = this.textBuffer.toString();
	         this.strings.add(fontSuffix);
	      } else {
	         fontSuffix = "";
	      }

	      // the font attributes sit in the last four bytes of the record
	      this.stream.setFlags(posDelta - 4);
	      byte styleFlags = this.stream.readByte();
	      this.stream.truncate(1);
	      DocConvertUtil.mapFontName(fontSuffix, styleFlags, this.stream.readByte(), this.stream.readByte(), this.session.document);
	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readStringTable(startPos);
	      }

	   }

	   /**
	    * Sends each type 1041 child of a type 1040 record to readListRecords. An exception stops
	    * the walk silently, and readRecord's seek past the 1040 record still restores the offset.
	    */
	   private void readTypedRecords(int startPos) {
	      try {
	         DocConvertUtil.readHeader(this.stream, this.session.header);
	         int type = this.session.header[1];
	         int posDelta = this.session.header[3];
	         if(type == 1041) {
	            this.readListRecords(posDelta);
	         }

	         this.stream.setFlags(posDelta);
	         if(this.stream.available() < startPos) {
	            this.readTypedRecords(startPos);
	         }
	      } catch (Exception ex) {
	      }

	   }

	   /**
	    * Walks the children of a type 2000 record during the first pass: 1044 sets the pane
	    * layout, 1018 the zoom, tab and grid settings, 1031, 1043 and 1032 percentages, 1023 macro
	    * storage, and 5000 extension records.
	    */
	   private void readObjectRecords(int startPos) throws IOException {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int type = this.session.header[1];
	      int pageIndex = this.session.header[0];
	      int posDelta = this.session.header[3];
	      if(type == 1044) {
	         this.readFillStyle(posDelta);
	      } else if(type == 1018) {
	         IntArrayList leftTabs = new IntArrayList();
	         IntArrayList rightTabs = new IntArrayList();
	         // Fresh lists per record keep values from separate records apart. Instance 0 writes
	         // the slide zoom and tab arrays A and B, instance 16 the master zoom and arrays C and
	         // D, and other instances are skipped.
	         if(pageIndex == 0) {
	            this.readLayoutRecords(posDelta, 0, leftTabs, rightTabs);
	            this.applyTabStops(0, leftTabs, rightTabs);
	         } else if(pageIndex == 16) {
	            this.readLayoutRecords(posDelta, 1, leftTabs, rightTabs);
	            this.applyTabStops(1, leftTabs, rightTabs);
	         }
	      } else if(type == 1031) {
	         this.model.setCharSpacing(this.readPercent(posDelta)); // choice: DocumentWriter writes record 1031 from getCharSpacing
	      } else if(type == 1043) {
	         this.model.setNotesZoom(this.readPercent(posDelta)); // choice: 1043 is the notes text view (RT_NotesTextViewInfo9), as the HTML and PPTX readers' setNotesZoom
	      } else if(type == 1032) {
	         this.model.setSorterZoom(this.readPercent(posDelta)); // choice: 1032 is the sorter view (RT_SorterViewInfo), as the HTML and PPTX readers' setSorterZoom
	      } else if(type == 1023) {
	         this.readVbaProject(posDelta);
	      } else if(type == 5000) {
	         this.readExtRecords(posDelta);
	      }

	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readObjectRecords(startPos);
	      }

	   }

	   /**
	    * Walks sibling records for a tag string. Seeking to the tag record's end afterwards means
	    * the value record is met again as the next sibling.
	    */
	   private void readDurationUnit(int startPos) {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int type = this.session.header[1];
	      int length = this.session.header[2];
	      int posDelta = this.session.header[3];
	      if(type == 4026) {
	         String s = this.stream.readStringAt(length / 2, 1);
	         // After a match, the header of the record directly after the tag is read, and its
	         // string is stored.
	         if(s.equalsIgnoreCase("minutes")) {
	            DocConvertUtil.readHeader(this.stream, this.session.header);
	            length = this.session.header[2];
	            s = this.stream.readStringAt(length / 2, 1);
	            this.model.setMinutes(s); // choice: the value of the "minutes" string tag, as the HTML twin (BlockView TAG "MINUTES") stores it with setMinutes
	         }
	      }

	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readDurationUnit(startPos);
	      }

	   }

	   /**
	    * A do-while walk over the children of a type 4014 record, so one header is read even when
	    * the offset is already at startPos; session.nameIndex must have been created first, as
	    * readExtendedRecords does.
	    */
	   private void readNamedRanges(int startPos) {
	      do {
	         DocConvertUtil.readHeader(this.stream, this.session.header);
	         int type = this.session.header[1];
	         int instance = this.session.header[0];
	         int posDelta = this.session.header[3];
	         if(type == 4015) {
	            int firstValue = this.stream.readUnsignedByte() - 256;
	            int secondValue = this.stream.readUnsignedByte();
	            int metaPos = this.stream.available();
	            if(this.textBuffer == null) {
	               this.textBuffer = new StringBuffer();
	            } else {
	               this.textBuffer.setLength(0);
	            }

	            // The key joins the two values and the instance with commas, e.g. bytes 250 and 3
	            // with instance 1 give '-6,3,1'. It maps to the offset just after those two bytes,
	            // and a repeated key replaces the earlier offset.
	            this.textBuffer.append(firstValue).append(',').append(secondValue).append(',').append(instance);
	            this.session.nameIndex.put(this.textBuffer.toString(), metaPos);
	         }

	         this.stream.setFlags(posDelta);
	      } while(this.stream.available() < startPos);

	   }

	   /**
	    * Releases the layout builder before the context that holds it, then clears the font name
	    * list and nulls every reference; a second call finds these already null and only reassigns
	    * nulls.
	    */
	   public void release() {
	      if(this.context != null) {
	         if(this.context.layoutBuilder != null) {
	            this.context.layoutBuilder.release();
	            this.context.layoutBuilder = null;
	         }

	         this.context.release();
	         this.context = null;
	      }

	      this.model = null;
	      this.context = null;
	      if(this.strings != null) {
	         this.strings.clear();
	         this.strings = null;
	      }

	      this.stream = null;
	      this.targetName = null;
	      this.pendingRef = null;
	      this.session = null;
	      this.textBuffer = null;
	   }

	   /**
	    * Walks the children of a type 2020 record, sending each type 2022 child to readMediaFile
	    * with its size and end.
	    */
	   public void readHeaderRecords(int startPos) {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int type = this.session.header[1];
	      int posDelta = this.session.header[3];
	      if(type == 2021) {
	         // A new table replaces session.bulletCache and drops any mappings made so far, so
	         // this child only keeps the media mappings that come after it.
	         this.session.bulletCache = new IntHashtable2(this.stream.readUnsignedByte());
	      } else if(type == 2022) {
	         this.readMediaFile(this.session.header[2], posDelta);
	      }

	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readHeaderRecords(startPos);
	      }

	   }

	   /**
	    * Reads the children of one type 2022 record against a length budget, as readCellRecords
	    * does, then returns the stream to startPos. The string instances build a path inside
	    * FileUtil2.getFcDir() and a numeric id, and the bytes of a type 2023 child are copied to
	    * that path.
	    */
	   @SneakyThrows
	   public void readMediaFile(int length, int startPos) {
	      String fileName = null;

	      do {
	         DocConvertUtil.readHeader(this.stream, this.session.header);
	         int type = this.session.header[1];
	         int size = this.session.header[2];
	         int posDelta = this.session.header[3];
	         if(type == 4026) {
	            String name = this.stream.readStringAt(size / 2, 1);
	            int instance = this.session.header[0];
	            if(instance == 0) {
	               // The name is joined to the folder path and checked with isInsideDir, so a name
	               // that climbs out with '..' gets a new temporary file in the folder instead.
	               fileName = FileUtil2.getFcDir().concat(name);
	               boolean resolved = isInsideDir(fileName, FileUtil2.getFcDir());

	               // fall back to a temporary file when the path cannot be resolved inside the media folder
	               if(!resolved) {
	                  fileName = FileUtil2.createTempFile(FileUtil2.getFcDir(), ".wav").getAbsolutePath();
	               }
	            } else if(instance == 16) {
	               // Nothing is appended when the path already ends with the text, ignoring case;
	               // the longer path is kept only if it still resolves inside the folder.
	               if(!fileName.toLowerCase().endsWith(name.toLowerCase())) {
	                  String extended = fileName + name;
	                  if(isInsideDir(extended, FileUtil2.getFcDir())) {
	                     fileName = extended;
	                  }
	               }
	            } else if(instance == 32) {
	               // The string becomes the id that readCellRecords looks up for type 4115
	               // children; it maps to the path built so far.
	               int metaPos = NumberParser2.parseIntRadix(name, 0);
	               if(this.session.bulletCache == null) {
	                  this.session.bulletCache = new IntHashtable2();
	               }

	               this.session.bulletCache.put(metaPos, fileName);
	            }
	         } else if(type == 2023 && fileName != null && !(new File(fileName)).exists()) {
	            DataStream fos = null;
	            try {
	               fos = FileUtil2.openStorage(fileName, "rw", MainControl.isWeb);
	               FileFormatUtil.transferBytes(this.stream, fos, size);
	            } catch (Exception e) {
	            } finally {
	               if(fos != null) {
	                  fos.mark();
	               }

	            }
	         }

	         // Budget accounting matches readCellRecords: 8 bytes per header, plus the child's
	         // size unless its header[4] is 15, in which case the child is entered.
	         length -= 8;
	         if(this.session.header[4] != 15) {
	            length -= size;
	            this.stream.setFlags(posDelta);
	         }
	      } while(length >= 0);

	      this.stream.setFlags(startPos);
	   }

	   /**
	    * Walks the children of a type 1018 record. state 0 applies the zoom to the slide view and
	    * any other value to the master view; type 1019 values go to leftTabs when their flag byte
	    * is 0 and to rightTabs otherwise, and type 1022 sets the two grid flags.
	    */
	   public void readLayoutRecords(int startPos, int state, IntArrayList leftTabs, IntArrayList rightTabs) {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int type = this.session.header[1];
	      int posDelta = this.session.header[3];
	      if(type == 1021) {
	         int flag = this.stream.readUnsignedByte();
	         int depth = this.stream.readUnsignedByte();
	         // The percentage is truncated, e.g. 3 over 4 gives 75 and 1 over 3 gives 33. It is
	         // used only when the status byte after 40 skipped bytes is 0 and the percentage is
	         // positive; otherwise fit-to-window is set.
	         int i = (int)((double)flag * 100.0 / (double)depth);
	         this.stream.truncate(40);
	         flag = this.stream.readStatus();
	         if(state == 0) {
	            if(flag == 0 && i > 0) {
	               this.model.setSlideFitWindow(false);
	               this.model.setZoomPercent(i);
	            } else {
	               this.model.setSlideFitWindow(true);
	            }
	         } else if(flag == 0 && i > 0) {
	            this.model.setMasterFitWindow(false);
	            this.model.setMasterZoom(i);
	         } else {
	            this.model.setMasterFitWindow(true);
	         }
	      } else if(type == 1019) {
	         int flag = this.stream.readUnsignedByte();
	         if(flag == 0) {
	            leftTabs.add(this.stream.readUnsignedByte());
	         } else {
	            rightTabs.add(this.stream.readUnsignedByte());
	         }
	      } else if(type == 1022) {
	         this.stream.truncate(1);
	         this.model.setConstrainGrid(this.stream.readByte() == 1);
	         this.model.setShowGridFlag(this.stream.readByte() == 1);
	      }

	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readLayoutRecords(startPos, state, leftTabs, rightTabs);
	      }

	   }

	   /**
	    * Entry point. It seeks to the offset stored under 1 in session.shapeCache and goes on only
	    * when the outer header has type 1000 and a fifth value of 15; otherwise it releases the
	    * reader and reads nothing more.
	    */
	   public void load(DataStream stream, PresentationModel model, PptDocument session) throws IOException {
	      this.stream = stream;
	      this.session = session;
	      stream.setFlags(((Integer)session.shapeCache.get(1)).intValue());
	      DocConvertUtil.readHeader(this.stream, session.header);
	      if(session.header[4] == 15 && session.header[1] == 1000) {
	         // These defaults are set before any record is read, so records 1043, 1031, 1032, 1018
	         // and 1044 override them only when present.
	         this.model = model;
	         model.setNotesZoom(100); // choice: record 1043 (notes text view) default; the first commit calls the same setter here and in the 1043 reader
	         model.setCharSpacing(33); // choice: record 1031 pair, DocumentWriter getCharSpacing
	         model.setSorterZoom(66); // choice: record 1032 (sorter view) default, read at 1032 by setSorterZoom
	         model.setSlideFitWindow(true);
	         model.setMasterFitWindow(true);
	         model.setOrientation(1);
	         this.context = new StyleLoader(this, this.stream, model, session);
	         // pos is the start of the outer header, 8 bytes before the current offset; after the
	         // first pass the stream goes back there and the header is read again, because
	         // findBodyRecord has overwritten session.header.
	         int pos = this.stream.available() - 8;
	         this.findBodyRecord(session.header[3]);
	         this.stream.setFlags(pos);
	         DocConvertUtil.readHeader(this.stream, session.header);
	         this.readRecord(session.header[3], session.pictureStore);
	         // When readPageLayout found a show name, the first list under key 81 with that name
	         // gives the index, e.g. target 'B' among 'A' and 'B' gives 1. With no lists, or no
	         // match by the last list, a show type of 2 set by applyStyleFlags falls back to 0.
	         if(this.targetName != null) {
	            int names = session.docInfo.rowLength(81);
	            if(names == 0 && model.getSlideShowType() == 2) { // choice: the named-show range type that applyStyleFlags now sets with setShowType (key 16054)
	               model.setShowType(0);
	            }

	            for(int i = 0; i < names; ++i) {
	               NamedIndexList list = (NamedIndexList)session.docInfo.getRaw(81, i);
	               if(this.targetName.equals(list.getName())) {
	                  model.setOthersE(i); // choice: the named show index (key 16060, read by getListIndex); DocumentWriter.writeHeaderRecord writes that list's name as this target name
	                  break;
	               }

	               if(i == names - 1 && model.getSlideShowType() == 2) {
	                  model.setShowType(0);
	               }
	            }
	         }

	         // The remaining steps run only after the whole main pass, in this order.
	         this.context.layoutBuilder.finish();
	         if(PptDocument.cacheEnabled) {
	            this.context.loadFooterRecords();
	         }

	         // Copies the session's file names into an array for the model, in list order.
	         if(session.fileNames != null) {
	            int names1 = session.fileNames.size();
	            String[] objs = new String[names1];

	            for(int i = 0; i < names1; ++i) {
	               objs[i] = session.fileNames.get(i);
	            }

	            model.setSlideNames(objs);
	         }

	         // Every text style under key 53 whose index is listed in primaryStorage gets a count
	         // of 100; indices with no entry are skipped.
	         if(session.primaryStorage != null) {
	            for(int i = session.primaryStorage.size() - 1; i >= 0; --i) {
	               Object entry = session.docInfo.getRaw(53, session.primaryStorage.at(i));
	               if(entry != null) {
	                  ((TextStyle)entry).setCount(100);
	               }
	            }
	         }

	         // Styles listed in secondaryStorage have their ranges rebuilt with one fixed font
	         // name set as both the complex-text name and the Latin name; indices with no entry
	         // are skipped.
	         if(session.secondaryStorage != null) {
	            for(int i = session.secondaryStorage.size() - 1; i >= 0; --i) {
	               Object entry = session.docInfo.getRaw(53, session.secondaryStorage.at(i));
	               if(entry != null) {
	                  TextStyle style = (TextStyle)entry;
	                  SimpleAttributeSet attrs = new SimpleAttributeSet(style.getRanges());
	                  this.context.attrManager.setComplexTextName(attrs, "Times New Roman");
	                  this.context.attrManager.setLatinName(attrs, "Times New Roman");
	                  style.setRanges(attrs.getAttributes(null));
	               }
	            }
	         }

	         // Without caching, processRecordBatch(1) runs, and the model receives
	         // recordList.size() / 5, e.g. 17 entries give 3, or 0 when the list is null.
	         if(!PptDocument.cacheEnabled) {
	            this.context.processRecordBatch(1);
	            if(this.context.recordList != null) {
	               model.setPendingSlideCount(this.context.recordList.size() / 5); // choice: the same count of queued slides PptImporter hands over (one member)
	            } else {
	               model.setPendingSlideCount(0);
	            }
	         } else {
	            this.context.loadFooterRecords();
	         }

	      } else {
	         this.release();
	         new FormulaException(3);
	      }
	   }

	   /**
	    * Reads 16-bit units up to a zero unit, which is consumed but not returned. There is no
	    * length limit, so readPageLayout seeks past its fixed field afterwards.
	    */
	   public String readCString() {
	      if(this.textBuffer == null) {
	         this.textBuffer = new StringBuffer();
	      } else {
	         this.textBuffer.setLength(0);
	      }

	      while(true) {
	         short c = this.stream.readShort();
	         if(c == 0) {
	            return this.textBuffer.toString();
	         }

	         this.textBuffer.append((char)c);
	      }
	   }

	   /**
	    * Maps bits of the type 1025 flag word onto the model. Apart from the show type, each
	    * setting is written in one direction only, so the opposite bit state leaves the earlier
	    * value. E.g. flags 44 (bits 4, 8 and 32) give show type 2, kiosk mode on and hidden set,
	    * because the value-1 bit is clear.
	    */
	   public void applyStyleFlags(int textStyle) {
	      if((textStyle & 1) == 0) {
	         this.model.setHidden3(true); // choice: DocumentWriter.writeFlags bit 1 = !isHidden3
	      }

	      if((textStyle & 2) == 2) {
	         this.model.setLockedFlag(false); // choice: bit B (2) is fWillSkipBuilds (MS-PPT 2.6.1); DocumentWriter.writeFlags writes it from !isLocked (key 16097, show animations), and the HTML reader sets setLockedFlag(false) for skipbuilds
	      }

	      int footerFlags = textStyle & 4;
	      if(footerFlags == 4) {
	         this.model.setShowType(1); // choice: MS-PPT 2.6.1 bit C fUseSlideRange / D fDocUseNamedShow: the show range type (key 16054) DocumentWriter.writeFlags writes from getSlideShowType (1 slide range, 2 named show)
	      }

	      int secondFlags = textStyle & 8;
	      if(secondFlags == 8) {
	         this.model.setShowType(2);
	      }

	      // The value-8 bit is tested after the value-4 bit, so with both set the show type is 2;
	      // with neither set it is 0.
	      if(footerFlags != 4 && secondFlags != 8) {
	         this.model.setShowType(0);
	      }

	      if((textStyle & 32) == 32) {
	         this.model.setKioskMode(true); // choice: bit F (32) is fKioskMode (MS-PPT 2.6.1); setShowType is the range type key 16054 that bits 4/8 set, so kiosk keeps its own flag
	      }

	      if((textStyle & 64) == 64) {
	         this.model.setAutoFitHeight(false); // choice: DocumentWriter.writeFlags bit 64 = !isAutoFitHeight
	      }

	      if((textStyle & 128) == 128) {
	         this.model.setAutoFitWidth(true); // choice: DocumentWriter.writeFlags bit 128 = isAutoFitWidth
	      }

	   }

	   /**
	    * Reads four colour bytes; in every branch the stream ends 4 bytes past where it started,
	    * which readPageLayout relies on before skipping 4 more. A palette index from 0 to 7 is
	    * stored as is, and any other value except 254 gives black with no index.
	    */
	   public void readColorSpec() {
	      this.stream.truncate(3);
	      int colorIndex = this.stream.readStatus();
	      // 254 marks an explicit RGB value instead of a palette index
	      if(colorIndex == 254) {
	         // The offset steps back to the start of the four bytes, so the first three are red,
	         // green and blue, and the skipped fourth is the marker itself.
	         this.stream.setFlags(this.stream.available() - 4);
	         int red = this.stream.readStatus();
	         int green = this.stream.readStatus();
	         int blue = this.stream.readStatus();
	         this.stream.truncate(1);
	         this.model.setPenColor(ConstantPool.colorFromRgb(red, green, blue)); // choice: record 1025 pen colour; DocumentWriter.writeHeaderRecord writes the RGB from getFontStyle (key 16057, setPenColor)
	      } else if(colorIndex < 0 || colorIndex > 7) {
	         this.model.setPenColor(ConstantPool.paletteBlack);
	      } else {
	         this.model.setOthersD(colorIndex); // choice: the palette index 0-7 DocumentWriter.writeHeaderRecord writes from getFontIndex (key 16058)
	         return;
	      }

	      this.model.setOthersD(-1); // choice: no palette index, so getFontIndex is -1 and the writer takes the RGB
	   }

	   /**
	    * Walks the children of a type 1041 record: a non-empty type 4026 string starts a new list,
	    * and a type 1042 record supplies its indices before the list is stored under key 81 at row
	    * refCounter.
	    */
	   public void readListRecords(int startPos) {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int type = this.session.header[1];
	      int length = this.session.header[2];
	      int posDelta = this.session.header[3];
	      int i;
	      if(type == 4026) {
	         String postfix = this.stream.readStringAt(length / 2, 1);
	         if(postfix != null && postfix.length() > 0) {
	            this.pendingRef = new NamedIndexList();
	            this.pendingRef.setName(postfix);
	         }
	      } else if(type == 1042) {
	         // The record holds length / 4 entries, e.g. a 12-byte record gives 3; each is
	         // translated through context.styleMap and appended in the order read.
	         i = length / 4;
	         Vector<Integer> indices = new Vector<>(i);

	         while(--i >= 0) {
	            int index = this.stream.readUnsignedByte() - 256;
	            indices.addElement(this.context.styleMap.get(index).intValue());
	         }

	         this.pendingRef.setIndices(indices);
	         this.session.docInfo.setValue(81, this.refCounter++, this.pendingRef);
	      }

	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readListRecords(startPos);
	      }

	   }

	   /**
	    * A type 1024 child's first byte is looked up in session.shapeCache as an offset. If found,
	    * the stream jumps there, and a type 4113 record's whole body goes to
	    * VbaExtractor.writeVbaData for the owning document.
	    */
	   public void readVbaProject(int startPos) throws IOException {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int type = this.session.header[1];
	      int posDelta = this.session.header[3];
	      if(type == 1024) {
	         int index = this.stream.readUnsignedByte();
	         Object record = this.session.shapeCache.get(ConstantPool.internInteger(index));
	         if(record != null) {
	            this.stream.setFlags(((Integer)record).intValue());
	            DocConvertUtil.readHeader(this.stream, this.session.header);
	            int type1 = this.session.header[1];
	            int size1 = this.session.header[2];
	            int posDelta1 = this.session.header[3];
	            if(type1 == 4113) {
	               // The jump away from the current record is undone by the seek to posDelta
	               // below, which was copied before the jump overwrote session.header.
	               byte[] data = new byte[size1];
	               this.stream.readBytes(data, 0, size1);
	               DoorsDocument document = this.session.document.getOwner();
	               VbaExtractor vbaExtractor = new VbaExtractor();
	               vbaExtractor.writeVbaData(document, this.session.document.getDocumentId(), data, "VBA_PG");
	            }
	         }
	      }

	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readExtRecords(startPos);
	      }

	   }

	   /**
	    * Examines only the first child of the given record and then returns the stream to
	    * startPos. A type 1021 child gives the ratio of its first two values as a truncated
	    * percentage, e.g. 2 and 3 give 66; any other type gives 0 from the 0/100 fallback.
	    */
	   public int readPercent(int startPos) {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      double v1;
	      double v2;
	      if(this.session.header[1] == 1021) {
	         v1 = this.stream.readUnsignedByte();
	         v2 = this.stream.readUnsignedByte();
	      } else {
	         v1 = 0.0D;
	         v2 = 100.0D;
	      }

	      this.stream.setFlags(startPos);
	      return (int)(v1 / v2 * 100.0D);
	   }

	   /**
	    * Reads the type 1045 child of the type 1044 record: four values forming two ratios, two
	    * mode bytes and a flag word, which become the pane orientation, pane ratios and bar
	    * states.
	    */
	   public void readFillStyle(int startPos) throws IOException {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int type = this.session.header[1];
	      int posDelta = this.session.header[3];
	      if(type == 1045) {
	         float f2 = (float)this.stream.readUnsignedByte();
	         float f3 = (float)this.stream.readUnsignedByte();
	         float f4 = (float)this.stream.readUnsignedByte();
	         float f5 = (float)this.stream.readUnsignedByte();
	         if(f2 < 0.0F) {
	            f2 = -1.0F - f2 + 1.0F;
	         }

	         if(f4 < 0.0F) {
	            f4 = -1.0F - f4 + 1.0F;
	         }

	         byte v1 = this.stream.readByte();
	         byte v2 = this.stream.readByte();
	         short align = this.stream.readShort();
	         boolean horzAlign = true;
	         boolean vertAlign = false;
	         // Bit 8 of the flag word selects the other orientation (horzAlign false) unless the
	         // first mode byte is 0; in that case both horzAlign and vertAlign are true.
	         if(FileUtil2.isBitSet(align, 8)) {
	            if(v1 == 0) {
	               horzAlign = true;
	               vertAlign = true;
	            } else {
	               horzAlign = false;
	            }
	         } else {
	            horzAlign = true;
	         }

	         this.model.setOrientation(horzAlign?1:0); // choice: pane states and ratios as the twin ColorRegistry viewPr reader (same constants 0.267/0.335/0.995)
	         // A zero ratio leaves the model unchanged. e.g. values 1 and 4 give 0.25, which
	         // becomes the offset when horzAlign is false and the left pane ratio otherwise.
	         float ratioX = f2 / f3;
	         if((double)ratioX != 0.0D) {
	            if(!horzAlign) {
	               this.model.setOffsetX(ratioX);
	            } else {
	               this.model.setLeftPaneRatio(ratioX);
	            }
	         }

	         float ratioY1 = f4 / f5;
	         if((double)ratioY1 != 0.0D) {
	            if(horzAlign && !vertAlign) {
	               this.model.setTopPaneRatio(ratioY1);
	            } else {
	               this.model.setBottomPaneRatio(ratioY1);
	               if(vertAlign) {
	                  this.model.setTopPaneRatio(0.9466F);
	               }
	            }
	         }

	         // The mode bytes then replace bar states and ratios with fixed values, and bit 9 sets
	         // the bar state to 1. Bit 0, tested last, sets the bar state to 1 and collapses the
	         // pane, so its values win over every earlier step.
	         if(v1 == 0) {
	            if(!horzAlign) {
	               this.model.setHorizontalBarState(2);
	            } else if(!vertAlign) {
	               this.model.setVerticalBarState(2);
	            } else {
	               this.model.setVerticalBarState(0);
	               this.model.setLeftPaneRatio(0.15F);
	            }
	         } else if(v1 == 2) {
	            if(!horzAlign) {
	               this.model.setHorizontalBarState(0);
	               this.model.setOffsetX(0.75F);
	            } else {
	               this.model.setVerticalBarState(0);
	               this.model.setLeftPaneRatio(0.267F);
	            }
	         }

	         if(v2 == 0) {
	            if(!horzAlign) {
	               this.model.setBottomPaneRatio(0.335F);
	            } else {
	               this.model.setTopPaneRatio(0.335F);
	            }
	         } else if(v2 == 2) {
	            if(!horzAlign) {
	               this.model.setBottomPaneRatio(0.995F);
	            } else {
	               this.model.setTopPaneRatio(0.995F);
	            }
	         }

	         if(FileUtil2.isBitSet(align, 9)) {
	            if(!horzAlign) {
	               this.model.setHorizontalBarState(1);
	            } else {
	               this.model.setVerticalBarState(1);
	            }
	         }

	         if(FileUtil2.isBitSet(align, 0)) {
	            if(!horzAlign) {
	               this.model.setHorizontalBarState(1);
	               this.model.setBottomPaneRatio(0.995F);
	               this.model.setOffsetX(0.0F);
	            } else {
	               this.model.setVerticalBarState(1);
	               this.model.setTopPaneRatio(0.995F);
	               this.model.setLeftPaneRatio(0.0F);
	            }
	         }
	      }

	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readObjectRecords(startPos);
	      }

	   }

	   /**
	    * Walks the children of a type 5000 record, sending 5002 to readImageScale and 5001 to
	    * readDurationUnit, each bounded by the child's end.
	    */
	   public void readExtRecords(int startPos) {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int type = this.session.header[1];
	      int posDelta = this.session.header[3];
	      if(type == 5002) {
	         this.readImageScale(posDelta);
	      } else if(type == 5001) {
	         this.readDurationUnit(posDelta);
	      }

	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readExtRecords(startPos);
	      }

	   }

	   /**
	    * Walks the children of a type 5002 record. A 16-byte type 4026 string is skipped to look
	    * at the next header, and a type 5003 child is walked by readExtendedRecords.
	    */
	   public void readImageScale(int startPos) {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int type = this.session.header[1];
	      int length = this.session.header[2];
	      int posDelta = this.session.header[3];
	      if(type == 4026) {
	         if(length == 16) {
	            this.stream.truncate(length);
	            DocConvertUtil.readHeader(this.stream, this.session.header);
	            // A value 12 bytes into the 5003 record, divided by 232240, becomes the slide
	            // scale. The seek back to the string's end means this 5003 record is met again as
	            // the next sibling and also handed to readExtendedRecords.
	            if(this.session.header[1] == 5003) {
	               this.stream.truncate(12);
	               this.model.setSlideScale((float)this.stream.readUnsignedByte() / 232240.0F);
	               this.stream.setFlags(posDelta);
	            }
	         }
	      } else if(type == 5003) {
	         this.readExtendedRecords(posDelta);
	      }

	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readImageScale(startPos);
	      }

	   }

	   /**
	    * Walks the children of a type 5003 record. Type 2040 and type 4014 each replace their
	    * session collection before filling it, so a repeated record drops what the earlier one
	    * gathered; type 4040 strings are read with isMac false and reach the context only if one
	    * slot is non-null.
	    */
	   public void readExtendedRecords(int startPos) {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int type = this.session.header[1];
	      int posDelta = this.session.header[3];
	      if(type == 2040) {
	         this.session.stringList = new Vector<>();
	         this.readIndexedItems(posDelta);
	      } else if(type == 4014) {
	         this.session.nameIndex = new Hashtable<>();
	         this.readNamedRanges(posDelta);
	      } else if(type == 4040) {
	         String[] fontSuffix = new String[]{null, null};
	         this.readStrings(posDelta, fontSuffix, false);
	         if(fontSuffix[0] != null || fontSuffix[1] != null) {
	            this.context.setPunctuation(fontSuffix);
	         }
	      }

	      this.stream.setFlags(posDelta);
	      if(this.stream.available() < startPos) {
	         this.readExtendedRecords(startPos);
	      }

	   }

	   /**
	    * Every child not of type 4015 has 2 bytes skipped and its remaining length - 2 bytes
	    * parsed by a new PictureLoader. The placeholder path is appended to session.stringList, so
	    * list positions follow the order of those children.
	    */
	   public void readIndexedItems(int startPos) {
	      DocConvertUtil.readHeader(this.stream, this.session.header);
	      int type = this.session.header[1];
	      int length = this.session.header[2];
	      int posDelta = this.session.header[3];
	      if(type != 4015) {
	         this.stream.truncate(2);
	         PictureLoader loader = new PictureLoader();
	         loader.parse(this.stream, this.stream.available(), length - 2, this.session.docInfo.getOwner()); // choice: parse takes the document that owns the record (DoorsRecord.getOwner), as TextStyleConverter passes the record's owner
	         this.session.stringList.add(loader.getPlaceholderPath());
	      }

	      this.stream.setFlags(posDelta);
	      if(posDelta < startPos) {
	         this.readIndexedItems(startPos);
	      }

	   }
	}
