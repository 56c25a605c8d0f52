package emo.ss.model.fill;

import emo.book.model.CellAttribute;
import emo.book.model.ObjectProperties;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.chart.attr.ChartObject;
import emo.commonkit.ReflectionHelper;
import app.doors.DoorsObject;
import emo.doors.undo.CompoundEdit;
import emo.simpletext.model.ComposeElement;
import emo.ss.recalc.RecalcEngine;
import emo.ss.formula.FormulaUtil;
import emo.ss.model.data.FormulaRegion;
import emo.ss1.cell.ActionFactory.RangeFormatUndo;
import emo.ss1.attr.CellValueCalc;
import emo.style.PictureObject;

/**
 * AutoFill implements the automatic fill operation over a range.
 */
public class AutoFill
    extends FillOperation
{
    /**
     * Source cells of the current pattern; fillValues repeats them over the
     * target cells.
     */
    private CellAttribute[] cells;
    private int curRow;
    private int curCol;

    private int formulaIndex;
    private boolean sharedFormula;
    private ValueWrapper formulaTemplate;



    /**
     * Drops the inherited selection when it excludes index fidx, and starts with no recalculation
     * pending.
     */
    protected AutoFill( Workbook watab, boolean ryb, int fidx )
    {
        super( watab, ryb );
        operationFlags = 28;

        if ( selection != null && selection.allCoverIndex( fidx ) ) // choice: excluded = every rect is the single line fidx (no line to fill from)
            selection = null;

        recalcPending = false;
    }

    /**
     * Fill cells with values as defined by the fill type.
     * 
     * @param win
     *            the workbook,
     * @param edir fill type; 0 and 1 use AutoFill, others use CopyFill.
     * @return the result of the operation.
     */
    static public int createFill( Workbook win, int edir )
    {

        // Types 0 and 1 use AutoFill, with type 0 filling by row; type 2 uses CopyFill with its
        // flag set, and every higher type uses CopyFill with it cleared.
        if ( edir <= 1 )
        {
            return new AutoFill( win, edir == 0, 0 ).execute();
        }
        else
        {
        	return CopyFill.countFill(win, edir == 2);
        }
    }



    @Override
	protected int getFillMode() {
    	// Mode 0 means filling by row and 1 means filling by column.
    	return byRow ? 0 : 1;
    }    

    @Override
    protected int mapIndex(int index, int lastIndex)
    {

        // Only the last index is mapped back one place; every other index is returned as it is.
        if ( index == lastIndex )
        {
            index--;
        }
        return index;
    }

    /**
     * Records a format undo for the filled range.
     */
    @Override
    protected void onRangeArray( int sidx, int loStartRow, int loStartCol,
			int hiStartRow, int hiStartCol, int[][] info )
    {
        if ( inOperation && currentEdit != null )
        {
			CompoundEdit edit = currentEdit;
            SheetView targetSheet  = workBook.getSheet(sidx);

            // the undo range starts one line past the source line
            if(byRow)
            {
              if(reverse)
                  loStartRow--;
               else
                  loStartRow++;
            }
            if(!byRow)
            {
              if(reverse)
                  loStartCol--;
              else
                  loStartCol++;
            }

            edit.addEdit( new RangeFormatUndo( targetSheet, loStartRow, loStartCol, hiStartRow, hiStartCol, 1024 ) );
        }

		int[] row = info[0];

        // The row is applied here only when changes are not being tracked; it uses the first
        // block's line, the block count and that block's bounds with a step of 1.
        if ( trackChanges == false )
        {
            paintRange( row[0], info.length, row[1], row[2], 1 ); // choice: applyRow/applyMatrix read as FillOperation's merge-grid painters paintRange/paintRanges (same arguments, no other callers)
        }
    }



    /**
     * Fills (autofillFlag true) or copies the blocks of info from fr down to
     * fl; the block at fl starts one step further.
     */
    protected void fillRange( int csr, int[][] info, int fl,
			int fr, int step, boolean autofillFlag )
    {

        // Blocks are handled from fr down to fl. Only the block at fl starts one step further, and
        // it is skipped when that start passes its end.
        while ( fl <= fr )
        {
        	int[] row = info[fr--];
            int trueIndex = row[1];
            int pastStop = row[2];
            if ( fr < fl )
            {
                trueIndex += step;
                if ( trueIndex > pastStop )
                    continue;
            }

            if ( autofillFlag == true )
            {
                applyFillEdits( csr, trueIndex, pastStop ); // choice: fillCells/applyCellsAlt (line, first, last) read as applyFillEdits, the multi-cell block format edits run before the undo is queued
            }
            else
            { // copy version
                applyCells( csr, trueIndex, pastStop );
            }
        }
    }



    @Override
    protected void fillOne(int[] row, boolean checkRange, int sidx)
    {

        int step = computeStep( row );
        int start = row[1];
        int finish = row[2];

        // The step already reaches past the end, so there is nothing to fill beyond the source.
        if(start + step > finish)
        {
            return;
        }
        int index = row[0];
        CompoundEdit compoundEdit = checkRange?this.currentEdit:null;
        // In multi-cell mode the pattern cells are filled before the undo is queued, but only when
        // an undo is recorded or undo is suppressed.
        if ( multiCell && ( checkRange && compoundEdit != null || suppressUndo ) )
        {
            applyFillEdits( index, start + step, finish );
        }


        if ( checkRange )
        {
            // add to queue
            if ( compoundEdit != null )
            {
				RangeFormatUndo undo;
                // Line and index swap roles with the orientation, so the undo rectangle always
                // covers start..finish along the fill direction on line row[0].
                if(byRow)
                	undo = (new RangeFormatUndo( workBook.getSheet(sidx), row[1], row[0], row[2], row[0], 1024 ));
                else
                	undo = (new RangeFormatUndo( workBook.getSheet(sidx), row[0], row[1], row[0], row[2], 1024 ));
				compoundEdit.addEdit( undo );
            } // end if( currentEdit != null)
            
            if(inOperation)
            	paintRange( index, row[ byRow ? 3 : 4 ], start, finish, step ); // choice: applyRow/applyMatrix read as FillOperation's merge-grid painters paintRange/paintRanges (same arguments, no other callers)
        }

        int cEnd = row[ byRow ? 3 : 4 ];
        if ( multiCell )
        {
            // Walks the lines from cEnd-1 down to 0. When cEnd equals 16383 (by row) or 1048575
            // (by column), the loop goes one step further, to i = -1, so line index-1 is also
            // visited.
            for ( int i = cEnd; i-- > ( byRow ? ( cEnd == 16383 ? -1 : 0 ) : ( cEnd == 1048575 ? -1 : 0 ) ); )
            {
                if ( byRow )
                {
                    // Only lines that have a cell at the start or at the finish are refilled;
                    // empty lines are left alone.
                    if ( sheet.getCell( start, index + i ) != null
                            || sheet.getCell( finish, index + i ) != null )
                    {
                        setFormulaRange( index + i, start, finish, step );
                        fillValues( index + i, start + step, finish, step );
                    }
                }
                else
                {
                    if ( sheet.getCell( index + i, start ) != null
                            || sheet.getCell( index + i, finish ) != null )
                    {
                        setFormulaRange( index + i, start, finish, step );
                        fillValues( index + i, start + step, finish, step );
                    }
                }
            }
        }
        else
        {
            // Without multi-cell mode, each line reloads its own source value before copying, so
            // no value leaks between lines.
            for ( int i = cEnd; i-- > 0; )
            {
                int trueIndex = index + i;
                setRange( trueIndex, start, finish );
                applyCells( trueIndex, start + step, finish );
            }
        }

    }



    @Override
    protected void fillSpan( int[][] info, int begin, int end ) // choice: fillBlock2 is the first-commit name of FillOperation.fillSpan (same signature, @Override)
    {

        // define parameters of a block of selection to fill
    	int[] index = info[begin];
        int step = computeStep( index );
    	int idx = index[0];
        
        // Loads the first block's source value and formula range, which both the fill and copy
        // passes below rely on.
        setRange( idx, index[1], index[2] );
        
        if(inOperation)
        {
        	// Pattern cells are filled before FillUndo is queued, and applyMatrix runs after it.
        	if(multiCell) {
        		fillRange ( idx, info, begin, end, step, true );
        	}

        	if(currentEdit != null) {
        		currentEdit.addEdit( new FillUndo( this, info, begin, end, step ));
        	}
        	paintRanges( info, begin, end, step ); // choice: applyRow/applyMatrix read as FillOperation's merge-grid painters paintRange/paintRanges (same arguments, no other callers)
        }
        // The copy pass always runs, whether or not the fill is in operation.
        fillRange ( idx, info, begin, end, step, false );
    }



    /**
     * Copies the current source value into the cells of line sidx from
     * hiStartCol down to loStartCol.
     * 
     * @param sidx
     *            index of the line being filled,
     * @param loStartCol
     *            lowest index to fill,
     * @param hiStartCol
     *            highest index to fill.
     */

    protected void applyCells( int sidx, int loStartCol, int hiStartCol )
    {
        boolean byRow = this.byRow;

        int clearP = byRow ? hiStartCol : sidx;
        int clearQ = byRow ? sidx : hiStartCol;
        // Checks the far end of the target span, which is the first cell written because the loop
        // runs downward.
        clearIfEmpty(clearP, clearQ);
        
        // Cells are written from the highest index down to the lowest.
        for( ; hiStartCol >= loStartCol; hiStartCol-- )
        {
            // With needsConfirm set, lines reported as fillable are skipped here.
            if ( needsConfirm && (byRow? sheet.isRowHidden( hiStartCol ): sheet.isColumnVisible( hiStartCol ))) // choice: isRowFillable/isColumnFillable read as isRowHidden/isColumnVisible, the hidden bits (RandomFill/SequenceFill skip hidden lines under needsConfirm; hiStartCol is the row when byRow, as peekCell(pP, pQ) shows)
                continue;

            if ( sharedFormula == true )
            {
                if ( byRow )
                {
                    setFormulaCell( sidx, hiStartCol );
                }
                else
                {
                    setFormulaCell( hiStartCol, sidx );
                }
            }
            else
            {
            	int pP = byRow ? hiStartCol : sidx;
            				
            	int pQ = byRow ? sidx : hiStartCol;
            	CellAttribute cell = sheet.peekCell(pP, pQ);
            	// The cell is fetched only when it already exists; otherwise buildCell receives
            	// null.
            	if(cell != null){
            		cell = sheet.getCell(pP, pQ);
            	}
            	
            	if(this.currentValue instanceof ChartObject){
            		int index = ((ChartObject)currentValue).getChartIndex();
            		// Each target cell gets its own clone of the chart, keeping the source chart's
            		// index.
            		DoorsObject cChartObjectShadow = ((ChartObject)currentValue).clone(sheet, index, sheet, -1, 0); // choice: clone takes the sheet records (as in PasteHelper), not the document
            		currentCell = buildCell(currentCell, cChartObjectShadow, cell);
            	}
            	else {
            		if(currentValue instanceof PictureObject)
            			currentValue = ((PictureObject)currentValue).clone(sheet, -1, sheet, -1, 0);
            		currentCell = buildCell(currentCell, currentValue, cell);
            	}
                // setCellAt takes its coordinates in swapped order compared with peekCell and
                // getCell.
                setCellAt(pQ, pP);
            }
        }
    }

    /**
     * Loads the source cell of line csr and, if it holds a formula, registers
     * a shared formula range covering loRowIdx..hiRowIdx.
     * 
     * @param csr
     *            index of the line being filled,
     * @param loRowIdx
     *            start index of the range,
     * @param hiRowIdx
     *            end index of the range.
     */
    protected void setRange( int csr, int loRowIdx, int hiRowIdx )
    {

        curRow = byRow ? csr : loRowIdx;
        curCol = byRow ? loRowIdx : csr;
        loadCell( curRow, curCol );
        // Reset first so a formula state left from the previous line cannot carry over to a line
        // holding a plain value.
        sharedFormula = false;
        formulaTemplate = null;
        if ( this.currentValue instanceof ValueWrapper )
        {
            /* register the formula range over the filled cells */
            int start, stop, iAdr, jAdr, rowIdx, colIdx;
            rowIdx = byRow ? csr : loRowIdx;
            colIdx = byRow ? loRowIdx : csr;
            // These are the range bounds sorted along the fill direction. For example, by row with
            // csr=3, lo=7 and hi=2, this gives start=2, stop=3, iAdr=7 and jAdr=3.
            start = byRow ? Math.min( loRowIdx, hiRowIdx ) : csr;
            stop = byRow ? csr : Math.min( loRowIdx, hiRowIdx );
            iAdr = byRow ? Math.max( loRowIdx, hiRowIdx ) : csr;
            jAdr = byRow ? csr : Math.max( loRowIdx, hiRowIdx );

            ValueWrapper formula = (ValueWrapper)this.currentValue;
            // For formula type 1, the tokens are rebuilt from the shared object, offset by this
            // cell's distance from that object's stored height and width.
            if ( formula.getFormulaType() == 1 )
            {
                this.formulaIndex=formula.getIndex();
                ObjectProperties OP = sheet.getObjectList()[this.formulaIndex];
                formula = FormulaUtil.copyFormulaTokens( OP.getShape(), rowIdx
                        - OP.getHeight(), colIdx - OP.getWidth(), sheet, colIdx,
                        rowIdx, true );
            }
            FormulaRegion range = new FormulaRegion( sheet, colIdx, rowIdx, start,
                    stop, iAdr, jAdr, (ValueWrapper)((DoorsObject) formula).clone() );
            this.formulaIndex = sheet.addSharedFormula( range ); // choice: a new shared formula region is registered with addSharedFormula, as RangePaste2 does with its FormulaRegion
            // The registered index is stored as the range height and is also kept in formulaIndex
            // for the cells built afterwards.
            range.setHeight( this.formulaIndex );
            emo.ss1.SheetView fst = (emo.ss1.SheetView) sheet;
            RecalcEngine.recalcCell( fst, start, stop, range, true ); // choice: registers the new shared formula region, as the first-commit SheetRangeShifter passes its shared ObjectProperties to recalcCell with attach true
            // Set only after the range is registered; applyCells then writes formula cells instead
            // of copies.
            sharedFormula = true;
             
        }
    }



    protected void fillValues( int csr, int loStartCol, int hiStartCol,
            int offset )
    {
        int step = 0;
        boolean byRow = this.byRow;
        int clearP = byRow ? hiStartCol : csr;
        int clearQ = byRow ? csr : hiStartCol;
        clearIfEmpty(clearP, clearQ);
        while ( hiStartCol >= loStartCol )
        {
            // The pattern cycles with period offset, reading cells[offset-1] down to cells[0] as
            // the target index falls. With offset 3 the reads are cells[2], [1], [0], [2] and so
            // on.
            if ( step == offset )
                step = 0;
            currentCell = cells[offset - step - 1];
            // A null pattern cell keeps the previous currentValue, so that value is repeated into
            // this target.
            if(currentCell!=null)
				currentValue = currentCell.getCellValue();
            
        	int pP = byRow ? hiStartCol : csr;
			int pQ = byRow ? csr : hiStartCol;
            if ( currentValue instanceof ValueWrapper )
            {
                setCellFormula(pP, pQ);
            }
            else if(this.currentValue instanceof ComposeElement){
            	currentCell = buildCell(currentCell, currentValue, sheet.getCell(pP, pQ));
            	
            }else if(this.currentValue instanceof ChartObject){
            	// Creates a new chart model for every target cell, so the filled charts do not
            	// share one index.
            	int index = ((ChartObject)currentValue).createAndCacheChart(sheet).chartIndex; // the new chart model built on the sheet record at the chart's index (the twin in setRange reads getChartIndex; clone below takes the sheet as well)
        		DoorsObject cChartObjectShadow = ((ChartObject)currentValue).clone(sheet, index, sheet, -1, 0);
        		currentCell = buildCell(currentCell, cChartObjectShadow, sheet.getCell(pP, pQ));
            }else{
            	currentCell = buildCell(currentCell, currentValue, sheet.getCell(pP, pQ));
            }
            setCellAt(pQ, pP);
            hiStartCol--;
            step++;
        }
    }

    /**
     * Works like setRange, but loads count pattern cells and leaves sharedFormula unchanged.
     */
    public void setFormulaRange( int csr, int loRowIdx, int hiRowIdx, int count )
    {
        curRow = byRow ? csr : loRowIdx;
        curCol = byRow ? loRowIdx : csr;
        cells = getCellsAt( curRow, curCol, count );
        formulaTemplate = null;
        if ( this.currentValue instanceof ValueWrapper )
        {
            /* register the formula range over the filled cells */
            int start, stop, iAdr, jAdr, rowIdx, colIdx;
            rowIdx = byRow ? csr : loRowIdx;
            colIdx = byRow ? loRowIdx : csr;
            start = byRow ? Math.min( loRowIdx, hiRowIdx ) : csr;
            stop = byRow ? csr : Math.min( loRowIdx, hiRowIdx );
            iAdr = byRow ? Math.max( loRowIdx, hiRowIdx ) : csr;
            jAdr = byRow ? csr : Math.max( loRowIdx, hiRowIdx );

            ValueWrapper formula = (ValueWrapper)this.currentValue;
            if ( formula.getFormulaType() == 1 )
            {
                this.formulaIndex=formula.getIndex();
                ObjectProperties OP = sheet.getObjectList()[this.formulaIndex];
                formula = FormulaUtil.copyFormulaTokens( OP.getShape(), rowIdx
                        - OP.getHeight(), colIdx - OP.getWidth(), sheet, colIdx,
                        rowIdx, true );
            }
            FormulaRegion range = new FormulaRegion( sheet, colIdx, rowIdx, start,
                    stop, iAdr, jAdr, (ValueWrapper)((DoorsObject) formula).clone() );
            this.formulaIndex = sheet.addSharedFormula( range ); // choice: a new shared formula region is registered with addSharedFormula, as RangePaste2 does with its FormulaRegion
            range.setHeight( this.formulaIndex );
            emo.ss1.SheetView fst = (emo.ss1.SheetView) sheet;
            RecalcEngine.recalcCell( fst, start, stop, range, true ); // choice: as at line 418
        }
    }

    public void setCellFormula(int pP, int pQ) {
		ValueWrapper value;
        // A template is cloned when one is present. Otherwise a type-1 formula is built that
        // points at the registered range through formulaIndex and carries the source's value and
        // recalc flag.
        if(formulaTemplate != null) {
        	value = (ValueWrapper)((DoorsObject)formulaTemplate).clone();
        } else {
			value = (ValueWrapper) ReflectionHelper.createInstanceWithArgs("emo.sheet.data.Formula",new Object[]{Integer.valueOf(1)});
			ValueWrapper v = (ValueWrapper)this.currentValue;
			value.setNeedCalculate(v.needCalculate());
        	value.setIndex( this.formulaIndex);
        	CellValueCalc.setCellValueCopy( value, v.getValue() );
        }
        
		currentCell = buildCell(currentCell, value, sheet.getCell(pP, pQ));
	}

	protected void setFormulaCell( int loRowIdx, int hiRowIdx )
    {
		ValueWrapper value;
        if(formulaTemplate != null) {
        	value = (ValueWrapper)((DoorsObject)formulaTemplate).clone();
        } else {
			value = (ValueWrapper) ReflectionHelper.createInstanceWithArgs("emo.sheet.data.Formula",new Object[]{Integer.valueOf(1)});
			ValueWrapper v = (ValueWrapper)this.currentValue;
        	value.setNeedCalculate(v.needCalculate());
        	value.setIndex( this.formulaIndex);
        	CellValueCalc.setCellValueCopy( value, v.getValue() );
        }
            
    	// The lookup uses (hiRowIdx, loRowIdx), the reverse of the order passed to setCellAt.
    	currentCell = buildCell(currentCell, value, sheet.getCell(hiRowIdx, loRowIdx));
        setCellAt( loRowIdx, hiRowIdx );
    }

    @Override
    protected void release()
    {
        super.release();
    }
}
