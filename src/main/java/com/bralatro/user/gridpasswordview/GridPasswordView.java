/*
 * Draws a password field as a row of equal cells over an EditText from the gridpasswordview
 * layout, which holds the real text. The constructor reads the styled attributes, builds the cells
 * and adds a TextWatcher. Every edit, typed or set in code, then redraws the cells through
 * showCells and tells the listener. passwordVisible decides whether the cells show the characters
 * or the transformation mark.
 */
package com.bralatro.user.gridpasswordview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralatro.user.R;

/**
 * A row of passwordLength cells for a digit password. Typing shows each digit as the
 * transformation mark; the listener hears every change, and onMaxLength when the last cell fills.
 */
public class GridPasswordView extends LinearLayout implements PasswordView {

	/**
	 * onChanged hears every edit, an empty text included; onMaxLength follows it whenever the
	 * length equals the cell count.
	 */
	public interface OnPasswordChangedListener {
		void onChanged(String psw);

		void onMaxLength(String psw);
	}

	private EditText inputView;
	private TextView[] cells;
	private String passwordTransformation;
	private boolean passwordVisible;
	private OnPasswordChangedListener listener;

	public GridPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.gridPasswordView);
		int textColor = ta.getColor(R.styleable.gridPasswordView_textColor, 0xff333333);
		float textSize = ta.getDimension(R.styleable.gridPasswordView_textSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics()));
		int lineColor = ta.getColor(R.styleable.gridPasswordView_lineColor, 0xffcccccc);
		int gridColor = ta.getColor(R.styleable.gridPasswordView_gridColor, 0xffffffff);
		int lineWidth = ta.getDimensionPixelSize(R.styleable.gridPasswordView_lineWidth, 1);
		int passwordLength = ta.getInt(R.styleable.gridPasswordView_passwordLength, 6);
		passwordTransformation = ta.getString(R.styleable.gridPasswordView_passwordTransformation);
		if (passwordTransformation == null) {
			passwordTransformation = "●";
		}
		// The value indexes PasswordType.values(), so it must follow that enum's order; a value
		// past its end throws while the view is inflated.
		int passwordType = ta.getInt(R.styleable.gridPasswordView_passwordType, 0);
		ta.recycle();

		setOrientation(HORIZONTAL);
		// The line colour shows through the padding and the cell margins, and that draws the grid:
		// with lineWidth 2, 2 px of it frame the row and separate each pair of cells.
		setBackgroundColor(lineColor);
		setPadding(lineWidth, lineWidth, lineWidth, lineWidth);
		LayoutInflater.from(context).inflate(R.layout.gridpasswordview, this);
		inputView = (EditText) findViewById(R.id.inputView);
		// The filter caps the text at the cell count, so it never runs past the last cell.
		inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(passwordLength) });
		cells = new TextView[passwordLength];
		for (int i = 0; i < passwordLength; i++) {
			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(textColor);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			cell.setBackgroundColor(gridColor);
			LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			// The first cell has no margin, so its left line comes from the padding alone.
			lp.leftMargin = i == 0 ? 0 : lineWidth;
			addView(cell, lp);
			cells[i] = cell;
		}
		setPasswordType(PasswordType.values()[passwordType]);
		inputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Cells are redrawn before the listener runs, so the listener sees them already
				// matching the new text.
				showCells();
				String psw = s.toString();
				if (listener != null) {
					listener.onChanged(psw);
					// With six cells, typing the sixth digit sends onChanged and then onMaxLength,
					// both with the same six digits; deleting one sends only onChanged.
					if (psw.length() == cells.length) {
						listener.onMaxLength(psw);
					}
				}
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputView.requestFocus();
			}
		});
	}

	private void showCells() {
		String psw = getPassWord();
		for (int i = 0; i < cells.length; i++) {
			if (i < psw.length()) {
				// A hidden character shows the whole transformation string; cells past the text
				// are emptied, so deletions clear them.
				cells[i].setText(passwordVisible ? String.valueOf(psw.charAt(i)) : passwordTransformation);
			} else {
				cells[i].setText("");
			}
		}
	}

	@Override
	public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public String getPassWord() {
		return inputView.getText().toString();
	}

	@Override
	public void togglePasswordVisibility() {
		setPasswordVisibility(!passwordVisible);
	}

	@Override
	public void setPasswordType(PasswordType passwordType) {
		switch (passwordType) {
		case TEXT:
			inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case TEXTVISIBLE:
			inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			break;
		case TEXTWEB:
			inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD);
			break;
		default:
			inputView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
			break;
		}
	}

	@Override
	public void setPasswordVisibility(boolean visible) {
		passwordVisible = visible;
		showCells();
	}

	@Override
	public void setPassword(String password) {
		// setText passes through the length filter and the watcher, so "1234567" in a six-cell
		// view becomes "123456", and the listener hears it as if it were typed.
		inputView.setText(password);
	}

	@Override
	public void clearPassword() {
		inputView.setText("");
	}
}
