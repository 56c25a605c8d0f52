package emo.simpletext.autocorrect;

import app.doors.DocumentRegistry;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.AuxSheetUtil;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This class contains various text processing routines used by
 * the AutoCorrect feature.
 */
public class TextListUtil {

    // Constant Strings
    static String dayNames[] = { "Monday", "Friday",
            "Thursday", "Saturday", "Wednesday", "Tuesday", "Sunday", 
            "Mondays", "Fridays", "Thursdays", "Saturdays", 
            "Wednesdays", "Tuesdays", "Sundays" };
    
    /**
     * This method is used to check if a String searchStr 
     * is present in a list, ignoring case.
     * @param searchStr String to search
     * @param lst list to use for searching
     * @return index Index of the search String, or -1
     */
    public static int indexOfIgnoreCase(String searchStr, ArrayList<String> lst) {
        // Case-insensitive linear scan that returns the first match, so a duplicate later in the
        // list is never reported.
        int index = -1;
        int len = lst.size();
        if (len > 0){
            for (int i = 0; i < len; i++) {
                if (searchStr.equalsIgnoreCase (lst.get(i)))  {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    
    /**
     * Returns the String at the given index of a vector.
     * @param index Index to retrieve a string at
     * @param array vector to use
     * @return String String found at index, or null if index is past the end
     */
     public static String getStringAt(int index, Vector<String> array){
         // Only the upper bound is checked. A negative index is passed straight to elementAt.
         if (index >= array.size()){
             return null;
         }
         return (String)array.elementAt(index);
     }    
  
    
   /**
    * Returns the paired value in a vector pair which is in
    * the supplied vector. Which value will be determined by
    * the fromFirst parameter.
    * @param index The index of the pair in the vector
    * @param src The vector containing the pairs
    * @param fromFirst True to return the first value of the pair
    * @return The String value of the pair at the supplied index.
     */
	public static String getPairValue(int index, Vector src, boolean fromFirst) {
		// An out-of-range index, a null vector or a null pair entry all give null rather than an
		// exception.
		if ((index < 0) || (src == null) || (index >= src.size())) {
			return null;
		}

		String text = null;
		Vector vp = (Vector) src.elementAt(index);
		if (vp != null){
			// Each pair is a two-element Vector: index 0 is the key and index 1 is the value.
			text = (String) vp.elementAt(fromFirst ? 0 : 1);
		}
		return text;
	}
 
	public static String fixLeadingCaps(String originalString) 
  	{
		if ((" ").equals(originalString))
  		{
  			return originalString;
  		}
	  	if ((originalString == null)  || (originalString.length() <= 0)) 
		{
			return originalString;
		}
	  	// Text under three characters after trimming is left as is. The charAt calls below then
	  	// read the untrimmed string.
	  	if (originalString.trim().length() < 3)
	  	{
	  		return originalString;
	  	}

	  	char indexChar0 = originalString.charAt (0);

	  	char indexChar1 = originalString.charAt (1);

	  	char indexChar2 = originalString.charAt (2);

	  	// Only the pattern of two capitals followed by a lowercase letter is touched, so "HEllo"
	  	// becomes "Hello" while "HELLO" and "Hello" pass through unchanged.
	  	if (
	  			(!Character.isUpperCase (indexChar0))
	  			||(!Character.isUpperCase (indexChar1))
	  			||(!Character.isLowerCase (indexChar2))
	  			)
	  	{
	  		return originalString;
	  	}

	  	String beforeStr  = originalString.substring(0, 1);
	  	String middleStr  = originalString.substring(1, 2).toLowerCase();
	  	String afterStr   = originalString.substring(2, originalString.length());

	  	return (beforeStr.concat(middleStr).concat(afterStr));
  	}
	
	public static void removeSorted(String s, Vector<String> list) {
		int size = list.size();

		if (size > 0) {
			int index = binarySearch(s, list);

			// binarySearch returns an index below size for a non-empty list, so the element at
			// that position is removed.
			if (index <= size) {
				list.removeElementAt(index);
			}
		}
	}
      
	public static void removeSortedPair (String s, Vector sortedListOfPairs, boolean exact){
      int index = binarySearchPair (s, sortedListOfPairs, exact);
      sortedListOfPairs.removeElementAt (index);
   }
   
   public static void insertSorted(Vector<String> v, String str){
      if (v.size() > 0){
         int indx = binarySearch (str, v);
         // binarySearch returns the last probed slot, so step past it when str sorts at or after
         // that element. For example, [a,c,e] with "d" gives slot 1 ("c"); "d" is after "c", so it
         // is inserted at 2.
         if (str.compareToIgnoreCase (v.get(indx)) >= 0){
            indx = indx+1;
         }
         v.insertElementAt( str, indx);
      }else{
         v.addElement( str );
      }
   }
   
   /**
    * <p> Inserts a pair of values in sorted order in the supplied
    * vector. </p>
    * @param v The Vector to insert them into
    * @param value1 The first 'key' value
    * @param value2 The second 'value' value
    * 
    */
   public static void insertSortedPair (Vector v, String value1, String value2){

      // We have to add the String to a vector before adding it.
      Vector vp = new Vector();
      vp.add (value1);
      vp.add (value2);

      // Reads element 0, so v must already hold at least one pair.
      Vector firstVector = (Vector)v.elementAt(0);
      String startString = (String)firstVector.elementAt (0);
      int indx = binarySearchPair(value1, v, true);
      // The +1 adjustment compares value1 with the first key in the list, not with the key at the
      // searched slot.
      if (value1.compareToIgnoreCase (startString) >= 0){
         indx = indx+1;
      }
      v.insertElementAt(vp, indx);
   }
	/**
	 * Returns the AutoCorrect option 1; true when it is not set.
	 */
	public static boolean isOption1()   {
       Object value = DocumentRegistry.getSheetValue(4, 1, 6);
       // An unset option reads as enabled. Options 11, 23 and 24 default to disabled instead.
       return value == null ? true : ((Boolean)value).booleanValue();
    }
	public static boolean isHeadingLikeStyle(STAttrStyleManager m, Paragraph pg) {
		// The test uses the based style's name, not the paragraph's own style.
		int styleHandle = m.getBasedStyle(pg)  ;
		
		String styleName = m.getStyleName(styleHandle);
		
		// String.matches needs the whole name to match, case-sensitively, so "Heading 10" or
		// "heading 1" is not heading-like.
		return 
				styleName.matches("Heading [1-9]") ||
				styleName.matches("TOC [1-9]")  ||
				styleName.matches("Index [1-9]")  ||
				styleName.matches("Date") ||
				styleName.matches("Index Heading") ||
				styleName.matches("Caption") ||
				styleName.matches("Title")  ||
				styleName.matches("Envelope Address")  ||
				styleName.matches("Comments text");

	}

	/**
	 * Case-insensitive search over a list sorted case-insensitively. It returns the matching
	 * index, or else the last position probed, which is always below size. For example, [a,c,e]
	 * with "d" probes 1, then 2, then 1, and returns 1. An empty list gives 0.
	 */
	public static int binarySearch(final String s, final Vector<String> list) {
		int size = list.size();
		if (size > 0) {
			int current_position = size / 2;
			int start = 0;
			int end = size;
			while (start != (end - 1)) {
				int value = s.compareToIgnoreCase(list.get(current_position));
				if (value > 0) {
					start = current_position;
					current_position = (end + current_position) / 2;
				} else if (value == 0) {
					// Forces start == end - 1 so the loop exits with current_position on the
					// match.
					start = end - 1;
				} else if (value < 0) {
					end = current_position;
					current_position = (current_position + start) / 2;
				}
			}
			return current_position ;
		} else {
			return 0;
		}
	}
    
    /**
     * The same search as binarySearch, but over pairs. exact == true compares the keys (element
     * 0), and false compares the values (element 1), so the vector must be sorted by whichever
     * element is chosen.
     */
    public static int binarySearchPair (String s, Vector sortedListOfPairs, boolean exact){
        int size = sortedListOfPairs.size();
        int current_position = size/2;
        int start = 0;
        int end = size;
        while ( start != (end-1)){
           int value = s.compareToIgnoreCase (getPairValue (current_position, sortedListOfPairs, exact));
           if (value > 0) {
              start = current_position;
              current_position = (end+current_position)/2;
           }else if(value == 0){
               start = end - 1;
           }else if(value < 0){
              end = current_position ;
              current_position = (current_position+start)/2;
           }
        }
        return current_position;
     }
    
    /**
     * <p> Replaces the pair found by a binary search for value1 in the
     * supplied Vector v with the value1 and value2 pair. </p>
     * @param v The Vector to set them in
     * @param value1 The first 'key' value
     * @param value2 The second 'value' value
     * 
     */
    public static void setSortedPair (Vector v, String value1, String value2){
 
       // We have to add the String to a vector before adding it.
       Vector vp = new Vector();
       vp.add (value1);
       vp.add (value2);
      
       // Overwrites whatever pair sits at the searched slot, so value1 is expected to be present
       // already.
       int indx = binarySearchPair (value1, v, true);
       v.setElementAt (vp, indx);


    }
	public static boolean isOption2()   {
       Object value = DocumentRegistry.getSheetValue (4, 2, 6); 
       return value == null ? true : ((Boolean)value).booleanValue();    
    }
	public static boolean startsWithUpperCase (String s){
		boolean check = false;
		// Looks only at the first character. An empty string throws.
		if (Character.isUpperCase (s.charAt (0))) { check = true; }
		return check;    
	}

	public static String capitalize(String line) {
      if (line != null) {
          int len = line.length();
          char indexChar = line.charAt(0);
	      // Characters from 0x250 to 0x2a8 (IPA Extensions) have no capital forms, so the line is
	      // returned unchanged.
	      if ( indexChar >= 0x250 && indexChar <= 0x2a8) 
	      {
               return line;
	      } else if (len > 1) {
              return line.substring(0, 1).toUpperCase().
                  concat(line.substring(1, len));
          }
          else if (len == 1) { return line.toUpperCase(); }
      }
      return null;
   }
	

   public static boolean isOption3()   {
       Object value = DocumentRegistry.getSheetValue (4, 3, 6); 
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 
   /**
    * Capitalizes the text if it is an English weekday name,
    * otherwise returns it unchanged.
    */
    public static String normalizeWeekday(String text){
        // A single space is returned as is. Both singular and plural weekday names are recognised.
        if (text != null && !text.equals(" ")){
           for (int i=0; i<dayNames.length; i++){
              if (text.equalsIgnoreCase(dayNames[i])){
                 return capitalize(text);
              }
           }
        }
        return text;
    }
   public static boolean isOption4()   {
       Object value = DocumentRegistry.getSheetValue (4, 4, 6); 
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 
   
   /**
    * Simply returns the text which was passed as the argument.
    * @param text Text to return.
    * @return text
    */
   public static String identity(String text){
      return text;
   }
   public static boolean isOption5()   {
       Object value = DocumentRegistry.getSheetValue (4, 5, 6); 
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption10()   {
       Object value = DocumentRegistry.getSheetValue (4, 10, 6);
       return value == null ? true : ((Boolean)value).booleanValue();
    } 
   public static boolean isOption11()   {
       Object value = DocumentRegistry.getSheetValue (4, 11, 6);
       return value == null ? false : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption12()   {
       Object value = DocumentRegistry.getSheetValue (4, 12, 6); 
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption13()   {
       Object value = DocumentRegistry.getSheetValue (4, 13, 6); 
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption14()   {
       Object value = DocumentRegistry.getSheetValue (4, 14, 6);
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption15()   {
       Object value = DocumentRegistry.getSheetValue (4, 15, 6);
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption16()   {
       Object value = DocumentRegistry.getSheetValue (4, 16, 6);
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption17()   {
       Object value = DocumentRegistry.getSheetValue (4, 17, 6);
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption18()   {
       Object value = DocumentRegistry.getSheetValue (4, 18, 6);
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption19()   {
       Object value = DocumentRegistry.getSheetValue (4, 19, 6);
       return value == null ? true : ((Boolean)value).booleanValue();    
    }  
   public static boolean isOption20()   {
       Object value = DocumentRegistry.getSheetValue (4, 20, 6);
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption21()   {
       Object value = DocumentRegistry.getSheetValue (4, 21, 6);
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption22()   {
       Object value = DocumentRegistry.getSheetValue (4, 22, 6);
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption23()   {
       Object value = DocumentRegistry.getSheetValue (4, 23, 6);
       return value == null ? false : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption24()   {
       Object value = DocumentRegistry.getSheetValue (4, 24, 6);
       return value == null ? false : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption30()   {
       Object value = DocumentRegistry.getSheetValue (4, 30, 6);
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption60()   {
       Object value = DocumentRegistry.getSheetValue (4, 60, 6);
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 
   public static boolean isOption61()   {
       Object value = DocumentRegistry.getSheetValue (4, 61, 6);
       return value == null ? true : ((Boolean)value).booleanValue();    
    } 

    /**
     * The text editor of the text box linked after obj in its chain of linked text boxes (the
     * chain runs through getNext, as the table helper and the layout undo walk it), or null at
     * the end of the chain or when the next object holds no text.
     */
    public static app.table.action.TextEditor getNextEditor(emo.editor.control.EditableObject obj) {
        emo.editor.control.EditableObject next = obj == null ? null : obj.getNext();
        if (next != null && next.getEditor() instanceof app.table.action.TextEditor) {
            return (app.table.action.TextEditor) next.getEditor();
        }
        return null;
    }


    /**
     * Whether the document defines the list style listId: its entry in row 52 of the aux sheet
     * (where ListHandler keeps the list styles) is set.
     */
    public static boolean isStyleDefined(Document2 doc, int listId) {
        return listId >= 0 && AuxSheetUtil.getAux(doc.getAuxSheet(), 52, listId) != null;
    }

}
