/*
 * Holds a list of cell ranges for one sheet view and registers itself with that view as a function
 * handler when constructed. The second constructor takes the ranges from an array and applies an
 * indent style to each. canOperate vetoes type 27 events whose ranges fail a merge check,
 * funChanged copies or drops the ranges, and save writes them as a sheet property.
 */
package emo.ss.model;

import emo.book.model.SheetView;
import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import emo.doors.undo.CompoundEdit;
import emo.sheet.FunEvent;
import emo.sheet.FunctionHandler;
import emo.ss1.attr.AttrOps;
import emo.ss1.attr.RangeMerger;
import emo.style.TextStyle;

import java.util.Vector;

public class RangeSelection implements FunctionHandler {
	private SheetView sheet;
	private Vector<CellRange> ranges;

	public RangeSelection( SheetView sheet ){
		this.sheet = sheet;
		sheet.addFunctionHandler( this );
	}
	
	public RangeSelection( SheetView sheet, Object tmp ){
		this.sheet = sheet;
		sheet.addFunctionHandler( this );
		// A value that is not a CellRange array throws ClassCastException here; if the conversion
		// yields null, no style is applied.
		ranges = CellTextUtil.toVector ( (CellRange[])tmp );
		if ( ranges != null ){
			// One style object, with indent set and flagged as present, is reused for every range,
			// from the last range back to the first.
			TextStyle textStyle = new TextStyle();
			textStyle.indent = true;
			textStyle.hasIndent = true;
			for ( int i = ranges.size() - 1; i >= 0 ; i -- )
			{
				CellRange r = (CellRange)ranges.elementAt( i );
				AttrOps.applyAttrToRange( sheet.getWorkbook(), sheet, 
						r.getStartRow(), r.getStartColumn(), 
						r.getEndRow(), r.getEndColumn(), 
						textStyle, 3200 );
			}
		}
	}
	
	/**
	 * True selects the writable check and false the readable one; either check stops at the first
	 * range that fails.
	 */
	private boolean checkRanges( CellRange [] ranges, boolean b, int tmpInt ){
		return b ? allWritable( ranges, tmpInt ):allReadable( ranges, tmpInt );
	}

	public int indexOfCell( int i, int j ){
		return RangeMerger.getMergeType( ranges, i, j );
	}

	/**
	 * Treats i and r0 as the top and bottom rows and j and r1 as the left and right columns of a
	 * block, and returns the last stored range overlapping it. Example: stored rows 2–5, columns
	 * 1–3; a query of (4, 0, 6, 1) passes all four tests.
	 */
	public CellRange findRange( int i, int j, int r0, int r1 ){
		if( ranges == null || ranges.size() == 0 )
			return null;

		for ( int iSize = ranges.size(); iSize--  > 0; )
		{
			CellRange ret = (CellRange)ranges.get( iSize );
			if ( ret == null ) continue;
			if ( i <= ret.getEndRow()
			  && j <= ret.getEndColumn()
			  && r0 >= ret.getStartRow()
			  && r1 >= ret.getStartColumn() )
				return ret;
		}
		return null;
	}

	public Vector<CellRange> getRanges(){ return ranges; }

	public void copyTo( SheetView sheet ){
		if ( ranges != null && ranges.size() > 0 )
		{
			RangeSelection ft = new RangeSelection( sheet );
			// The target view gets its own registered handler holding a deep clone, so later edits
			// do not cross between views.
			ft.setRanges( (Vector<CellRange>)(CellTextUtil.deepClone(ranges) ));
		}
	}
	
	public void setRanges( Vector<CellRange> ranges ){ this.ranges = ranges; }

	public boolean allWritable( CellRange[] ranges, int tmpInt ){
		for ( int i = ranges.length - 1; i >= 0; i-- )
		{
		   CellRange range = ranges[i];
		   if ( !RangeMerger.canMergeRange( sheet,	range.r0(),  range.c0(), 
		   										  range.r1(), range.c1() ) )
		   {
		      return false;
		   }
		}
		return true;
	}

	public boolean allReadable( CellRange[] ranges, int tmpInt ){
		for ( int i = ranges.length - 1; i >= 0; i-- )
		{
		   CellRange range = ranges[i];
		   if ( !RangeMerger.canMergeRangeAll( sheet, range.r0(), range.c0(), range.r1(), range.c1() ) )
		   {
			   return false;
		   }
		}
		return true;
	}
    @Override
    public Object canOperate( FunEvent p0, boolean b, int i ){
        // Null means no objection, and FALSE is the only other result.
        Boolean bool = null;
        CellRange[] refs = p0.getRanges();
        if ( p0.getType() == 27 ){
            Object val = p0.getParam();
            if ( val instanceof Boolean && !checkRanges( refs, ( (Boolean)val ).booleanValue(), i ) )
                bool = Boolean.FALSE;
        }
        return bool;
    }
    @Override
    public void checkViewStatus( SheetView sheetView, CellRange[] ranges, int p2, int tmpInt ){
    }

    @Override
    public void dispose(){
        // The list is cleared before it is dropped, so a caller still holding it from getRanges
        // sees it empty.
        if ( ranges != null ){
            ranges.clear();
            ranges = null;
        }
    }
    @Override
    public void funChanged( FunEvent e, CompoundEdit edit ){
        // An event already consumed is ignored.
        if ( e.isConsumed() )
            return;
        SheetView[] ret = e.getSheets();
        e.getRanges();
        e.getParam();
        switch ( e.getType() ){
        case 33:
            // copy the ranges to the new sheet view
            copyTo( ret[0] );
            break;
        case 34:
            dispose();
            break;
        default:
            break;
        }
    }

    @Override
    public int getFunID(){
        return 2;
    }
    @Override
    public void save()
    {
        // Null and empty lists store the same null value, so an empty selection saves the same as
        // no selection.
        if( ranges == null )
        	sheet.setPropertyValue(201, 17, null);
        else
        {
        	int size = ranges.size();
        	if(size==0)
        		sheet.setPropertyValue(201, 17, null);
        	else
        	{
        		CellRange selection[] = new CellRange[size];
        		ranges.toArray(selection);
        		sheet.setPropertyValue(201, 17, selection);
        	}
        }
    }
}
