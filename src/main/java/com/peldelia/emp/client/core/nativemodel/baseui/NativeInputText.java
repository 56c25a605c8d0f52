/*
 * Editable text field built on the label model. The constructor swaps in an EditText and wires the
 * editor action, the Enter key and the soft-keyboard state to EventManager callbacks named by the
 * model id plus an event suffix. render sets the length filter, runs the label's rendering (which
 * sets the value), and then applies input-specific properties. Focus and text-change listeners are
 * attached last, so the value set during render does not fire onChange.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.SoftKeyboardStateHelper;
import com.peldelia.emp.client.uitl.Tools;

import java.io.Serializable;

public class NativeInputText extends NativeLabel implements Serializable {

	private static final long serialVersionUID = 1L;
	private EditText editText;
	/**
	 * Hides the label's fields of the same name, and this class's processAlign reads these copies.
	 */
	public int default_hAlign = Gravity.LEFT;
	public int default_vAlign = Gravity.CENTER_VERTICAL;
	private String selectAll = "false";

	public NativeInputText(BaseActivity context) {
		super(context);
		setNativeWidget(new EditText(context));
		editText = (EditText) getNativeWidget();
		// Done clears focus. Returning false leaves the default editor-action handling in place.
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					editText.clearFocus();
				}
				return false;
			}
		});
		editText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter key-down fires "<modelId>onKeyDown" with "return". The event is not
				// consumed, so the EditText still handles the Enter key itself.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					EventManager.callBack(getContext(), getModelId()
							+ "onKeyDown",
							"return", null);

					return false;
				} else if (keyCode == EditorInfo.IME_ACTION_DONE) {
					editText.clearFocus();
				}
				return false;
			}

		});

		// The callback names are spelled "onKeybordOpened" and "onKeybordClosed", so handlers must
		// use exactly those names.
		new SoftKeyboardStateHelper(editText.getRootView())
				.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
					@Override
					public void onSoftKeyboardOpened(int keyboardHeightInPx) {
						EventManager.callBack(
								context,
								getModelId()
										+ "onKeybordOpened",
								"");
					}

					@Override
					public void onSoftKeyboardClosed() {
						EventManager.callBack(
								context,
								getModelId()
										+ "onKeybordClosed",
								"");
					}
				});
		this.setType("emp-text");
	}

	@Override
	public void creatUi() {
		editText.setMinimumWidth(100);
	}

	@Override
	public void render() {
		// 设置长度
		setLength(this.getFinalProperty("length"));
		super.render();

		setReturnType(getFinalProperty("returnType"));
		setEmptyText(getProperty("emptyText"));
		setInputType(getProperty("inputType"));
		setEmptyTextColor(this.getFinalProperty("emptyTextColor"));

		setReadonly(getProperty("readonly"));
		selectAll = this.getFinalProperty("selectAll");
		editText.setOnFocusChangeListener(new FocusChangeListener());
		editText.addTextChangedListener(textChangeListener);
	}

	/**
	 * Maps search, done, next, go and send to IME actions. Any other non-empty name sets IME_NULL.
	 */
	public void setReturnType(String returnType) {
		if (Tools.isStrEmpty(returnType)) {
			return;
		}
		int retun = EditorInfo.IME_NULL;
		if ("search".equals(returnType)) {
			retun = EditorInfo.IME_ACTION_SEARCH;
		} else if ("done".equals(returnType)) {
			retun = EditorInfo.IME_ACTION_DONE;
		} else if ("next".equals(returnType)) {
			retun = EditorInfo.IME_ACTION_NEXT;
		} else if ("go".equals(returnType)) {
			retun = EditorInfo.IME_ACTION_GO;
		} else if ("send".equals(returnType)) {
			retun = EditorInfo.IME_ACTION_SEND;
		}

		editText.setImeOptions(retun);
	}

	public void setInputType(String inType) {
		if (Tools.isStrEmpty(inType)) {
			return;
		}
		// "all" and unknown names leave the current input type unchanged, but the property is
		// still recorded.
		if ("password".equals(inType)) {
			editText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else if ("number".equals(inType)) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if ("all".equals(inType)) {

		}
		setProperty("inputType", inType);
	}

	public void selectAll(String isAll) {
		if ("true".equals(isAll)) {
			selectAll();
		}
	}

	public void selectAll() {
		selectAll = "true";
		editText.selectAll();
	}

	/**
	 * 设置提示
	 * 
	 * @param emptyText
	 */
	public void setEmptyText(String emptyText) {
		// The hint is stored after language lookup, so the property holds the resolved text rather
		// than the $M.values key. The hint colour is re-applied each time.
		if (emptyText == null) {
			emptyText = "";
		}
		if (emptyText.startsWith("$M.values")) {
			emptyText = ValuesManager.getLanguageValue(
					AppManager.getCurrentAppId(), emptyText);
		}
		editText.setHint(emptyText);
		setEmptyTextColor(getFinalProperty("emptyTextColor"));

		setProperty("emptyText", emptyText);
	}

	public void setEmptyTextColor(String color) {
		if (color == null) {
			return;
		}
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
		editText.setHintTextColor(Color.parseColor(color));
		setProperty("emptyTextColor", color);
	}

	public void setWidgetType(String type) {
		// "textarea" gives a top-aligned multi-line field of up to 100 lines. Any other value
		// gives a vertically centred single line.
		if ("textarea".equals(type)) {
			editText.setGravity(Gravity.TOP);
			editText.setSingleLine(false);
			editText.setMaxLines(100);
		} else {
			editText.setGravity(Gravity.CENTER_VERTICAL);
			editText.setSingleLine(true);
		}
	}

	public void setLength(String length) {
		if (Tools.isStrEmpty(length)) {
			return;
		}
		// Replaces all existing filters. For example, "10" caps the text at 10 characters, and a
		// non-numeric value throws NumberFormatException.
		InputFilter inputFilter = new InputFilter.LengthFilter(Integer.parseInt(length));
		InputFilter[] filters = { inputFilter };
		editText.setFilters(filters);
	}

	@Override
	public void processAlign() {
		// Same mapping as the label, but the defaults come from this class's fields. Unknown
		// values keep the defaults. For example, hAlign "center" with vAlign "bottom" gives
		// CENTER_HORIZONTAL|BOTTOM.
		int gravity = 0;
		// 处理水平居中
		gravity = default_hAlign;
		String halign = this.getFinalProperty("hAlign");
		if (halign != null && "center".equals(halign)) {
			gravity = Gravity.CENTER_HORIZONTAL;
		}
		if ("left".equals(halign)) {
			gravity = Gravity.LEFT;
		}
		if ("right".equals(halign)) {
			gravity = Gravity.RIGHT;
		}
		// 处理垂直居中
		int vGravity = default_vAlign;
		String valign = this.getFinalProperty("vAlign");
		if (valign != null && "middle".equals(valign)) {
			vGravity = Gravity.CENTER_VERTICAL;
		}
		if ("bottom".equals(valign)) {
			vGravity = Gravity.BOTTOM;
		}

		if ("top".equals(valign)) {
			vGravity = Gravity.TOP;
		}

		((TextView) getNativeWidget()).setGravity(gravity | vGravity);
	}

	/**
	 * 监听输入值变化的事件
	 */
	public TextWatcher textChangeListener = new TextWatcher() {
		// Captured in beforeTextChanged, so each onChange callback receives the previous text
		// along with the new one.
		private String oldValue = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Fires on every edit, including programmatic setValue calls made after render.
			EventManager.callBack(getContext(), getModelId()
					+ "onChange", oldValue, s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			oldValue = s + "";
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 聚焦失焦事件
	 */
	private class FocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				EventManager.callBack(context, getModelId()
						+ "onFocus",
						"");
			} else {
				EventManager.callBack(context, getModelId()
						+ "onBlur",
						"");
			}
		}
	}

	/**
	 * 重写
	 * 
	 * @param value
	 * @see com.peldelia.emp.client.core.nativemodel.baseui.NativeLabel#setValue(java.lang.String)
	 */
	@Override
	public void setValue(String value) {

		// 处理国际化
		if (value != null && value.startsWith("$M.values")) {
			// The key is resolved before the label's setValue runs. That method compares the
			// result with the displayed text and returns early if the two are equal.
			value = ValuesManager.getLanguageValue(
					AppManager.getCurrentAppId(), value);
		}
		super.setValue(value);
		// 默认情况下光标在最后
		if (value != null && value.length() > 0) {
			// Puts the cursor after the last character, even when the label's setValue skipped an
			// unchanged value.
			editText.setSelection(editText.getText().length());
		}
	}

	public void setRequestFocus() {
		editText.requestFocus();
	}

}
