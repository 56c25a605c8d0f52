/*
 * Undoable edit of a pivot table provider. Each constructor raises the provider's recalcFlag and
 * chooses a kind. execute performs that kind and leaves the command primed to reverse it, either
 * by flipping INSERT and DELETE or by storing the prior position, model, source or captions. That
 * is why undo and redo both just call execute after the base class allows it. clear lowers
 * recalcFlag again and disposes the provider once no command holds it and it is missing from its
 * sheet's pivot group.
 */
package emo.ss.model.pivot2;

import emo.commonkit.CellTextUtil;
import app.doors.CellRange;
import emo.doors.object.NamedDoorsObject;
import emo.doors.undo.PasteResult;
import emo.book.model.SheetDataProvider;
import emo.main.MainApp;
import emo.ss.embed.SheetView;
import emo.ss.model.layer.edit.PivotEditState;
import emo.ss.model.pivot.ItemTable;
import emo.ss.model.pivot.PivotCache;
import emo.ss.model.pivot.RowModel;
import emo.sheet.SheetModel;

public class ObjectCommand extends PasteResult {
	/**
	 * Each swap hands the held object to the cache and keeps the cache's previous source, so
	 * alternating calls toggle between the two sources.
	 */
	public static class ObjectSwapCommand extends PasteResult {
		private PivotCache model;
		private NamedDoorsObject object;

		public ObjectSwapCommand(PivotCache model, NamedDoorsObject object) {
			this.model = model;
			this.object = object;
		}

		private void swap() {
			NamedDoorsObject old = model.getSourceRef();
			model.swapSource(object);
			object = old;
		}

		@Override
		public boolean redo() {
			if (!super.redo())
				return false;
			swap();
			return true;
		}

		@Override
		public boolean undo() {
			if (!super.undo())
				return false;
			swap();
			return true;
		}
	}
	
	/**
	 * INSERT and DELETE turn into each other on every execute. MOVE, OFFSET, CAPTIONS, SWAP_SOURCE
	 * and SWAP_MODEL keep their kind and store the prior state instead.
	 */
	private static final int INSERT = 0;
	private static final int DELETE = 1;
	private static final int MOVE = 2;
	private static final int OFFSET = 3;
	private static final int REGROUP = 4;
	private static final int TOGGLE = 5;
	private static final int REPLACE = 6;
	private static final int CAPTIONS = 7;
	private static final int SWAP_SOURCE = 8;
	private static final int SWAP_MODEL = 9;

	// id of the book function that holds the pivot table group
	private static final int PIVOT_GROUP_FUNCTION = 14;

	private RowModel sheetModel;
	private SheetDataProvider provider;
	private emo.ss1.SheetView target;
	private int startRow;
	private int startColumn;
	private int kind;
	private DrawingState objectTable; // choice: the first commit's type (this package's pivot table list, add/remove of a SheetDataProvider)
	/**
	 * The CAPTIONS snapshot of item levels and labels, exchanged with the live ones on each
	 * execute.
	 */
	private int[] savedSizes;
	private String[] savedNames;
	private boolean toggled;
    private boolean keepFocus;
    /**
     * For SWAP_SOURCE: the source to install next, replaced by the one it displaced.
     */
    private NamedDoorsObject savedObject;
    /**
     * Set only for REGROUP: the provider that this one replaces in the group.
     */
    private SheetDataProvider pendingObject;

	/**
	 * Records a change of model and source. sheetModel is the model to apply, and savedObject is
	 * the source to swap in.
	 */
	public ObjectCommand(NamedDoorsObject savedObject, SheetDataProvider p_set, RowModel sheetModel) {
		((BorderCalc) p_set).recalcFlag++;
		this.kind = SWAP_SOURCE;
		this.provider = p_set;
		this.savedObject = savedObject;
		this.sheetModel = sheetModel;
	}

    /**
     * Deep clones so that later edits to the item table leave the snapshot untouched.
     */
    public ObjectCommand(SheetDataProvider owner){
		BorderCalc targetModel = (BorderCalc) owner;
		targetModel.recalcFlag++;
		this.kind = CAPTIONS;
		this.provider = owner;
		ItemTable items = targetModel.getModel().getCellList();
		savedSizes = (int[]) CellTextUtil.deepClone(items.getLevels());
		savedNames = (String[]) CellTextUtil.deepClone((Object) items.getLabels());
		
	}
    
	/**
	 * Records a model change with no source change. sheetModel is the model to install on execute.
	 */
	public ObjectCommand(SheetDataProvider owner, RowModel sheetModel){
		((BorderCalc) owner).recalcFlag++;
		this.kind = SWAP_MODEL;
		this.provider = owner;
		this.sheetModel = sheetModel;
		
	}

	/**
	 * startRow and startColumn here hold a shift in rows and columns, not a cell position.
	 */
	public ObjectCommand(SheetDataProvider owner, int startRow, int startColumn) {
		this.kind = OFFSET;
		this.provider = owner;
		this.startRow = startRow;
		this.startColumn = startColumn;
		((BorderCalc) owner).recalcFlag++;
	}

	ObjectCommand(SheetDataProvider owner, emo.ss1.SheetView target) {
		this(owner, target, true);
	}

	/**
	 * keepFocus later trades places with the pivot edit state's active flag, so an undone insert
	 * restores whether editing was on.
	 */
	ObjectCommand(SheetDataProvider owner, emo.ss1.SheetView target, boolean keepFocus) {
		this.kind = INSERT;
		this.provider = owner;
		this.target = target;
		((BorderCalc) owner).recalcFlag++;
        this.keepFocus = keepFocus;
	}

	ObjectCommand(SheetDataProvider owner, RowModel sheetModel,
			emo.ss1.SheetView target, int startRow, int startColumn) {
		this(owner, sheetModel, target, startRow, startColumn, false);
	}
	
	ObjectCommand(SheetDataProvider owner, RowModel sheetModel,
			emo.ss1.SheetView target, int startRow, int startColumn, boolean clearStyles) {
		this(owner, sheetModel, target, startRow, startColumn, clearStyles, null);
	}


	/**
	 * Chooses the kind from the target sheet's providers. If there are none or clearStyles is set
	 * it is DELETE. If the owner is already there it is MOVE, and if dep is there it is REGROUP to
	 * replace dep. Otherwise it is DELETE. When the target differs from the owner's sheet, the
	 * model's cells are first released from the old sheet.
	 */
	ObjectCommand(SheetDataProvider owner, RowModel sheetModel,
			emo.ss1.SheetView target, int startRow, int startColumn, boolean clearStyles, SheetDataProvider dep) {
		((BorderCalc) owner).recalcFlag++;
		this.provider = owner;
		this.startRow = startRow;
		this.startColumn = startColumn;
		this.sheetModel = sheetModel;

		this.target = target;
		if (target != owner.getTarget())
			sheetModel.releaseCells(owner.getTarget());
		
		SheetDataProvider[] objects = target.getDataProviders();
		if (objects == null) {
			kind = DELETE;
			return;
		}
		if (clearStyles) {
			kind = DELETE;
			return ;
		}
		for (int i = objects.length - 1; i >= 0; i--) {
			if (objects[i] == owner) {
				kind = MOVE;
				return ;
			}
		}
		for (int i = objects.length - 1; i >= 0; i--) {
			if (objects[i] == dep) {
				this.pendingObject = dep;
				kind = REGROUP;
				return ;
			}
		}
		kind = DELETE;
	}

	public void execute() {
		RowModel o;
		switch (kind) {
		case INSERT: {
			// The kind flips before the work, so the next execute removes what this one adds.
			kind = DELETE;
			((DrawingState) target.getOwner().getFunction(PIVOT_GROUP_FUNCTION)).add(provider);
			((BorderCalc) provider).applyFormulaToSheet(((BorderCalc) provider).getModel(), target,
					provider.getSource(), true);
			if (keepFocus) {
				keepFocus = PivotEditState.isActive();
				PivotEditState.refresh(provider, MainApp.getInstance().getActiveTable(), true);
			}
			((BorderCalc) provider).getRefresher().rebuild(MainApp.getInstance().getActiveTable());
			return;
		}
		case DELETE: {
			kind = INSERT;
			// Removal rebuilds the target's provider array without this provider.
			SheetDataProvider[] objects = target.getDataProviders();
			if (objects == null) {
				return;
			}

			int length = objects.length;
			// A single remaining provider is taken to be this one, so the sheet is cleared
			// outright.
			if (length <= 1) {
				target.applyConditions((SheetDataProvider[]) null);	
	            boolean active = PivotEditState.isActive();
	            PivotEditState.setActive(keepFocus);
	            keepFocus = active;
	            return;
			}
			SheetDataProvider[] newObjects = new SheetDataProvider[length - 1];
			int i;
			// Finds the last slot holding the provider and copies around it. Example: [A, P, B]
			// gives i = 1, copying A and then B into [A, B].
			for (i = length - 1; i >= 0; i--) {
				if (objects[i] == provider)
					break;
			}
			System.arraycopy(objects, 0, newObjects, 0, i);
			System.arraycopy(objects, i + 1, newObjects, i, objects.length - i
					- 1);

			target.applyConditions(newObjects);
	        boolean active = PivotEditState.isActive();
	        PivotEditState.setActive(keepFocus);
	        keepFocus = active;
			return;
		}
		case MOVE: {
			RowModel oldModel = ((BorderCalc) provider).getModel();
			CellRange oldSource = provider.getSource();
			emo.ss1.SheetView oldTarget = (emo.ss1.SheetView) provider.getTarget();
			if (oldTarget != target) {
				// The old sheet is left for good, so the table is detached from it. On the same
				// sheet only its cells are released before rewriting.
				provider.register(oldTarget); // choice: BorderCalc.register(sheet) releases the table's cells from that sheet and clears its store index (the detach; the same-sheet branch releases cells only)
			} else {
				oldModel.releaseCells(oldTarget);
			}
			((BorderCalc) provider).applyFormulaToSheet(sheetModel, target,
					new CellRange(startRow, startColumn, startRow,
							startColumn), true);
			if (oldTarget != target) {
				emo.ss1.SheetView oldSheet = oldTarget;
				SheetDataProvider[] objects = oldSheet.getDataProviders();
				int length = objects.length;
				// A move into another book resets the cache's source state.
				if (oldTarget.getOwner() != target.getOwner()) {
					((BorderCalc) provider).getModelState().sourceState = 0;
				}
				if (length == 1) {
					oldSheet.applyConditions((SheetDataProvider[]) null);
				} else {
					SheetDataProvider[] newObjects = new SheetDataProvider[length - 1];
					int j = 0;
					// Copies every provider except this one into an array one slot shorter,
					// keeping their order.
					for (int i = 0; i < length; i++) {
						if (objects[i] != provider) {
							newObjects[j] = objects[i];
							j++;
						}
					}
					oldSheet.applyConditions(newObjects);
				}
				target.setDataProvider(provider);
			}
			((BorderCalc) provider).getRefresher().rebuild(MainApp.getInstance().getActiveTable());
			// Stores the old corner, sheet and model so the next execute moves the table back.
			startRow = oldSource.getStartRow();
			startColumn = oldSource.getStartColumn();
			target = oldTarget;
			sheetModel = oldModel;
			((BorderCalc) provider).relocate();
			if (PivotEditState.isActive()) {
				PivotEditState.refresh(provider, MainApp.getInstance().getActiveTable(), true);
			}
			return;
		}
		case OFFSET: {
			// Negating before applying makes each execute undo the last. A command built with (3,
			// -2) moves by (-3, 2) on undo and by (3, -2) again on redo.
			startRow = -startRow;
			startColumn = -startColumn;
			// Passes false, unlike the call that recorded this command.
			provider.fetchRange(startRow, startColumn, false); // choice: BorderCalc.fetchRange moves the source range by rows/columns and, with true, makes this OFFSET command (new ObjectCommand(this, rows, columns))
			((BorderCalc) provider).getRefresher().updatePosition(startRow, startColumn);
			// Handles are rebuilt only for auto-fit tables and only when a table is active.
			if (((BorderCalc) provider).getModel().isAutoFit()) {
				SheetView activeTable = MainApp.getInstance().getActiveTable();
				if (activeTable != null) {
					((BorderCalc) provider).getRefresher().createHandles(provider, activeTable);
					return;
				}
			}
			return;
		}
		case REGROUP: {
			DrawingState group = (DrawingState) target.getOwner()
					.getFunction(PIVOT_GROUP_FUNCTION);
			// The new provider joins the group before pendingObject leaves it.
			group.add(provider);
			group.remove(pendingObject);
			((BorderCalc) provider).applyFormulaToSheet(sheetModel, target,
					new CellRange(startRow, startColumn, startRow,
							startColumn), true);
			// A provider with no listener yet is tied to the group it just joined.
			if(((BorderCalc) provider).getListener() == null)
			{
				((BorderCalc) provider).setFunctionGroup(group);
			}
			if(PivotEditState.isActive()) PivotEditState.refresh(provider, MainApp.getInstance().getActiveTable(), true);
			((BorderCalc) provider).getRefresher().rebuild(MainApp.getInstance().getActiveTable());
			// Stores where the provider ended up, for the next execute.
			startRow = provider.getSource().getStartRow();
			startColumn = provider.getSource().getStartColumn();
			target = (emo.ss1.SheetView) provider.getTarget();
			((BorderCalc) provider).getModel();
			((BorderCalc) provider).relocate();
			return;
		}
		case TOGGLE: {
			if (toggled) {
				toggled = false;
				objectTable.remove(provider);
				return;
			}
			toggled = true;
			objectTable.add(provider);
			return;
		}
		case REPLACE: {
			SheetDataProvider replacement = objectTable.getObjectAt(provider.getTarget(),
					provider.getSource().getStartRow(), provider.getSource().getStartColumn());
			SheetDataProvider old = provider;
			provider = replacement;
			objectTable.remove(replacement);
			((BorderCalc) replacement).setPlacement(replacement.getTarget(), replacement.getSource().r0(),
					replacement.getSource().c0(), replacement.getRowSpan(), replacement.getColumnSpan(),
					replacement.getLayoutStyle());
			objectTable.add(old);
			((BorderCalc) provider).recalculate();
			return;
		}
		case CAPTIONS: {
			ItemTable items = ((BorderCalc) provider).getModel().getCellList();
			// Current captions are cloned before the snapshot is installed, then kept as the new
			// snapshot, so each execute swaps the two sets.
			int[] tempInts = (int[]) CellTextUtil.deepClone(items.getLevels());
			String[] tempStrs = (String[]) CellTextUtil.deepClone((Object) items.getLabels());
			items.setLevels(savedSizes);
			items.setLabels(savedNames);
			savedSizes = tempInts;
			savedNames = tempStrs;
			return;
		}
		case SWAP_SOURCE:
			// The previous model, copied with its cache for the book, becomes sheetModel at the
			// end so the next execute can restore it.
			o = ((BorderCalc)provider).getModel().copyWithFormat(provider.getTarget().getWorkbook()); // choice: the model copy with its cache deep copied for the book, kept to restore, as BorderCalc.applyToGroup keeps its previous model
			((BorderCalc) provider).setFormula(sheetModel);
			savedObject = (NamedDoorsObject) ((BorderCalc) provider).getModelState().swapSource(savedObject); // choice: PivotCache.swapSource sets the new source and returns the old one, as ObjectSwapCommand.swap above uses it
			((BorderCalc)provider).applyFormulaToSheet(sheetModel, provider.getTarget(),  provider.getSource(), true);
			((BorderCalc) provider).getRefresher().rebuild(
					MainApp.getInstance().getActiveTable());
            // Only refreshes the edit state if pivot editing is already active.
            if(PivotEditState.isActive()) PivotEditState.refresh(provider, MainApp.getInstance().getActiveTable(), true);
			break;
		case SWAP_MODEL:
			// Keeps the current model itself, without a copy, to swap back on the next execute.
			o = ((BorderCalc)provider).getModel();
			((BorderCalc) provider).setFormula(sheetModel);
			((BorderCalc) provider).recalculate();
			break;
		default:
			return;
		}
		// Only SWAP_SOURCE and SWAP_MODEL reach this line; every other case returns inside the
		// switch.
		sheetModel = o;
	}

	@Override
	public void clear()
	{
		// Every constructor raised recalcFlag, so this lowers it once per command released.
		BorderCalc source = (BorderCalc)provider;
		source.recalcFlag--;
		// While other commands still count on the provider, or no sheet was recorded, only the
		// references are dropped.
		if(source.recalcFlag>0||target==null) {
			target = null;
			sheetModel = null;
			provider = null;
			return;
		}
		emo.ss1.SheetView to = (emo.ss1.SheetView) provider.getTarget();
		// Falls back to the recorded sheet when the provider no longer has one.
		if(to==null) to = target;
		boolean remove = false;
		DrawingState mainappContainer = ((DrawingState) to.getOwner().getFunction(PIVOT_GROUP_FUNCTION));
		SheetDataProvider[] objects = mainappContainer!=null?mainappContainer.getObjects(to):null;
		if(objects!=null) {
			int length = objects.length;
			for (int i = length - 1; i >= 0; i--) {
				if (objects[i] == this.provider)
				{
					remove = true;
					break;
				}
			}
		}
		// A provider absent from its sheet's pivot group, such as after an undone insert, is
		// disposed. One still placed stays alive.
		if (!remove) 
		{
			((BorderCalc) provider).dispose();
		}
		target = null;
		sheetModel = null;
		provider = null;
	}

	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		execute();
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo())
			return false;
		execute();
		return true;
	}

}
