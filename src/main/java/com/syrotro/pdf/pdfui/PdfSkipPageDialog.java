package com.syrotro.pdf.pdfui;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.syrotro.pdf.PDFActivity;

/**
 * Asks for a page number and takes the viewer there; a number outside 1..page count is refused.
 */
public class PdfSkipPageDialog extends Dialog implements View.OnClickListener {

    private final PDFActivity activity;
    private final EditText pageInput;
    private final Button goButton;

    public PdfSkipPageDialog(PDFActivity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        pageInput = new EditText(activity);
        pageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        pageInput.setHint("1-" + activity.getPageCount());
        goButton = new Button(activity);
        goButton.setText(android.R.string.ok);
        goButton.setOnClickListener(this);
        layout.addView(pageInput);
        layout.addView(goButton);
        setContentView(layout);
    }

    /**
     * Goes to the typed page; returns false, leaving the dialog open, when it is not a page.
     */
    public boolean skipTo(String text) {
        int page;
        try {
            page = Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return false;
        }
        if (page < 1 || page > activity.getPageCount()) {
            return false;
        }
        activity.changePdfPage(page - 1);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (skipTo(pageInput.getText().toString())) {
            dismiss();
        } else {
            pageInput.setError(pageInput.getHint());
        }
    }
}
