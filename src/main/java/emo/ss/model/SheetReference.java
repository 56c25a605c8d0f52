/*
 * Splits text of the form sheet!reference into a sheet name and a reference, and throws a plain
 * Exception when either part is invalid. The constructor locates the separator, then uses
 * sheetPart to remove quotes from the sheet name and referencePart to take the rest. It checks the
 * sheet name with CellTextUtil.isValidName and the reference with the local isValidName. Text with
 * no separator becomes the reference alone, and the sheet name stays null.
 */
package emo.ss.model;

import emo.commonkit.CellTextUtil;
import app.doors.Copyable;
import app.doors.Disposable;

public class SheetReference implements Disposable, Copyable {
    private String sheetName;
    private String reference;

    public SheetReference( String sheetRef ) throws Exception{
        if ( sheetRef == null || sheetRef.length() == 0 )
            throw new Exception();
        int i = sheetRef.length() - 1;
        int flag = -1;
        // find the first '!' separating the sheet name from the reference
        while ( i >= 0 ){
            char c = sheetRef.charAt( i );
            if ( c == '!' )
                flag = i;
            i--;
        }
        // The flag stays -1 when there is no '!'; a separator at either end is rejected.
        if ( flag == 0 || flag == sheetRef.length() - 1 )
            throw new Exception();
        else if ( flag > 0 ){
            // Example: for 'My Sheet'!Total, flag is 10 and the quoted part becomes My Sheet.
            sheetName = sheetPart( sheetRef, flag );
            if ( sheetName == null || sheetName.length() == 0 || !isValidReference( sheetName ) ){
                sheetName = null;
                throw new Exception();
            }
            reference = referencePart( sheetRef, flag );
            if ( reference == null || reference.length() == 0 || !isValidName( reference ) ){
                reference = null;
                throw new Exception();
            }
        }
        else if ( isValidName( reference = sheetRef ) == false )
            throw new Exception();
    }
    private String sheetPart( String reference, int index ){
        String sheetName = null;
        if ( reference != null && reference.length() > 0 && index > 0 ){
            sheetName = reference.substring( 0, index );
            // A quote anywhere strips the first and last characters, whatever they are; a part of
            // two or fewer characters becomes null, and the constructor rejects it.
            int i = sheetName.indexOf( '\'' );
            // a quoted sheet name loses its quotes
            if ( i >= 0 )
                sheetName = sheetName.length() > 2 ? sheetName.substring( 1, sheetName.length() - 1 ) : null;
        }
        return sheetName;
    }
    private static boolean isInvalidChar( char ch ){
        for ( int i = 0; i < CellTextUtil.formulaSpecialChars.length; i++ ){
            if ( ch == CellTextUtil.formulaSpecialChars[i] )
                return true;
        }
        return false;
    }
	public static boolean isValidName(String value)
	{
		boolean blankFlag;

		int size = value.length();
		if(value==null || size==0 || Character.isDigit(value.charAt(0)))
			return false;
		if(size==1 && ( value.charAt(0)=='r' || value.charAt(0)=='c' || value.charAt(0)=='R' || value.charAt(0)=='C' ))
			return false;

		// The text is trimmed and upper-cased first, so true and False are refused too.
		String up = value.trim().toUpperCase();
		if(up.equals("TRUE") || up.equals("FALSE"))
			return false;

		if(value.charAt(0)=='.')
			return false;

		// The flag is set at the first character that is not an underscore, so a name such as __
		// is refused.
		blankFlag = false;
		for(int i=0;i<size;i++)
		{
			char ch = value.charAt(i);

			if(isInvalidChar(ch))
				return false;

			if(!blankFlag && ch!='_')
				blankFlag = true;
		}

		return blankFlag;
	}
    private String referencePart( String reference, int index ){
        String ref = null;
        if ( reference != null && index > 0 && reference.length() > index + 1 )
            ref = reference.substring( index + 1 );
        return ref;
    }
    private boolean isValidReference( String reference ){
        return CellTextUtil.isValidName( reference );
    }
    public String getSheetName(){
        return sheetName;
    }
    public String getReference(){
        return reference;
    }

    @Override
    public Object clone(){
        // The copy is shallow and shares the immutable strings; if cloning is refused, this same
        // instance is returned.
        try{
            return super.clone();
        }
        catch ( CloneNotSupportedException e ){
            return this;
        }
    }

    @Override
    public void dispose(){
        sheetName = null;
        reference = null;
    }

}
