/*
 * A popup with four choices that rewrites the cell reference under the formula bar's caret. The
 * constructor builds and sizes the popup from a layout, and a touch interceptor dismisses it on
 * any touch outside its padded content area. A click asks the FTextArea for the FormulaRef at the
 * caret and sets the token's four flags according to the chosen view. It then splices the token's
 * new text into the word's text, hands the result to the sheet's cell editor and selects the
 * rewritten span. The word passed in must be an FTextArea, because onClick casts it.
 */
package emo.ss.beans.formulabar;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.ss.celleditor.SheetCellEditor;
import emo.ss.embed.SheetView;
import emo.style.FormulaRef;

public class AddressConvert extends PopupWindow implements View.OnClickListener {

    private Context mContext;

    private RelativeLayout rootView;

    private TextView referenceRowCol;

    private TextView referenceRow;

    private TextView referenceCol;

    private TextView referenceRelative;

    /**
     * Replaced on every click by the reference found at the caret, so the value given to the
     * constructor is only a starting value.
     */
    FormulaRef addressForFB;

    private STWord word;
    public AddressConvert(Context mActivity, FormulaRef formulaRef, STWord word) {
        this.mContext = mActivity;
        this.addressForFB = formulaRef;
        this.word = word;
        this.setTouchable(true);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        createView();
    }

    /**
     * Padding of the root layout, read in createView; needDismiss uses it so touches that land on
     * the padding count as outside.
     */
    private int shadowLeft = 0;
    private int shadowTop = 0;
    private int shadowRight = 0;
    private int shadowBottom = 0;

    private void createView() {
        // Measuring with UNSPECIFIED specs yields the layout's natural size, which becomes the
        // popup's fixed width and height.
        rootView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.formula_address_convert_ui, null);

        referenceRowCol = (TextView) rootView.findViewById(R.id.reference_row_col);
        referenceRow = (TextView) rootView.findViewById(R.id.reference_row);
        referenceCol = (TextView) rootView.findViewById(R.id.reference_col);
        referenceRelative = (TextView) rootView.findViewById(R.id.reference_relative);
        rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = rootView.getMeasuredWidth();
        int height = rootView.getMeasuredHeight();
        this.setWidth(width);
        this.setHeight(height);
        this.setContentView(rootView);
        shadowLeft = rootView.getPaddingLeft();
        shadowTop = rootView.getPaddingTop();
        shadowRight = rootView.getPaddingRight();
        shadowBottom = rootView.getPaddingBottom();
        this.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_OUTSIDE covers touches beyond the window; needDismiss covers touches on
                // the padding inside it. Returning true consumes those events.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE || needDismiss((int) event.getX(), (int) event.getY())) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        referenceRowCol.setOnClickListener(this);
        referenceRow.setOnClickListener(this);
        referenceCol.setOnClickListener(this);
        referenceRelative.setOnClickListener(this);
    }

    /**
     * Returns true when (x, y) lies outside the root's bounds shrunk by its padding. For example,
     * bounds 0,0 to 200,100 with 10 padding on each side give the rect 10,10 to 190,90, so a touch
     * at (5, 50) dismisses the popup.
     */
    public boolean needDismiss(int x, int y) {
        boolean ret = false;
        int l = rootView.getLeft() + shadowLeft;
        int t = rootView.getTop() + shadowTop;
        int r = rootView.getRight() - shadowRight;
        int b = rootView.getBottom() - shadowBottom;

        Rect rc = new Rect(l, t, r, b);
        if (!rc.contains(x, y)) {
            ret = true;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        int key = v.getId();
        STWord tempWord = word;
        // The reference is looked up again from the caret offset at click time, so it follows the
        // caret even if the text changed after the popup opened.
        long start = tempWord.getCaret().getDot();
        addressForFB = ((FTextArea)tempWord).getCurrentAddress(start);
        if (addressForFB == null) {
            // With no reference under the caret the popup stays open and nothing changes.
            return;
        }
        // Captured before the flags change, so it is the token's text as it was.
        String oldTarget = addressForFB.getFormula().toString();
        // reference_row_col sets all four flags, reference_relative clears all four, reference_row
        // sets only A and C, and reference_col sets only B and D. Any other id leaves the flags as
        // they were, but the text is still rewritten.
        if (key == R.id.reference_row_col) {

            addressForFB.getFormula().flagA = true;
            addressForFB.getFormula().flagB = true;
            addressForFB.getFormula().flagC = true;
            addressForFB.getFormula().flagD = true;
        }
        else if (key == R.id.reference_row) {
            addressForFB.getFormula().flagA = true;
            addressForFB.getFormula().flagB = false;
            addressForFB.getFormula().flagC = true;
            addressForFB.getFormula().flagD = false;
        }
        else if (key == R.id.reference_col) {
            addressForFB.getFormula().flagA = false;
            addressForFB.getFormula().flagB = true;
            addressForFB.getFormula().flagC = false;
            addressForFB.getFormula().flagD = true;
        }
        else if (key == R.id.reference_relative) {
            addressForFB.getFormula().flagA = false;
            addressForFB.getFormula().flagB = false;
            addressForFB.getFormula().flagC = false;
            addressForFB.getFormula().flagD = false;
        }
        changeAddressConvert(oldTarget);
        dismiss();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Moves the popup up by the top padding so that the visible content, rather than the
        // padding, starts at the requested y.
        y -= rootView.getPaddingTop();
        super.showAtLocation(parent, gravity, x, y);
    }

    private void changeAddressConvert(String oldTarget) {
        SheetView tabletView = MainApp.getInstance().getActiveTable();
        MainApp.getInstance().getActiveTable().getActiveSheet();
        String newTarget = addressForFB.getFormula().toString();
        int newLength = newTarget.length();
        word.getCaret().getDot();

        // The half-open range [start, end) of the reference in the text is replaced by the token's
        // new string. For example, a range 4 to 6 replaced by a 4-character string puts the caret
        // at 4 and extends the selection to 8.
        int start = (int) addressForFB.getStart();
        int end = (int) addressForFB.getEnd();
        String newAddress = word.getText().substring(0, start)
                .concat(newTarget).concat(word.getText().substring(end));
        SheetCellEditor editableSupport = (SheetCellEditor) tabletView.getCellEditor();
        // The whole rebuilt text goes through the cell editor instead of being set on the word
        // directly, and the selection is set afterwards so it covers the new reference text.
        editableSupport.insertText(newAddress);
        word.getCaret().setDot(start);
        word.getCaret().moveDot(start + newLength);
        tabletView.refresh();
    }

}
