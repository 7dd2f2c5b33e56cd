/* Stand-in for the XhsEmoticonsKeyBoardBar widget (emoticon keyboard widget), written for this
 * app: an input bar (emoticon toggle, edit box, send button) over a grid of the builder's
 * emoticons; tapping one inserts its [key] code. Hidden until showRel. */
package com.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.keyboard.utils.EmoticonsKeyboardBuilder;
import com.la.R;

public class XhsEmoticonsKeyBoardBar extends LinearLayout {

	/**
	 * Of these callbacks, this stub only ever calls OnSendBtnClick. The library's bar also reports
	 * keyboard state changes and its video and multimedia buttons through this interface.
	 */
	public interface KeyBoardBarViewListener {
		void OnKeyBoardStateChange(int state, int height);

		void OnSendBtnClick(String msg);

		void OnVideoBtnClick();

		void OnMultimediaBtnClick();
	}

	private final EditText input;
	private final Button face;
	private final GridView grid;
	private EmoticonsKeyboardBuilder builder;
	private KeyBoardBarViewListener listener;

	public XhsEmoticonsKeyBoardBar(Context context) {
		this(context, null);
	}

	public XhsEmoticonsKeyBoardBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFF5F5F5);
		int pad = dp(6);

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		face = new Button(context);
		face.setId(R.id.kb_face);
		face.setText("表情");
		input = new EditText(context);
		input.setId(R.id.kb_input);
		input.setMaxLines(4);
		Button send = new Button(context);
		send.setId(R.id.kb_send);
		send.setText("发送");
		row.addView(face, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		row.addView(input, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		row.addView(send, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		grid = new GridView(context);
		grid.setId(R.id.kb_grid);
		grid.setNumColumns(8);
		grid.setPadding(pad, pad, pad, pad);
		grid.setVerticalSpacing(pad);
		grid.setVisibility(GONE);
		addView(grid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		face.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (grid.getVisibility() == VISIBLE) {
					grid.setVisibility(GONE);
					face.setText("表情");
					showSoftInput();
				} else {
					hideSoftInput();
					grid.setVisibility(VISIBLE);
					face.setText("键盘");
				}
			}
		});
		send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String msg = input.getText().toString();
				if (msg.trim().length() > 0 && listener != null)
					listener.OnSendBtnClick(msg);
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String key = builder.getKeys().get(position);
				int start = Math.max(input.getSelectionStart(), 0);
				input.getText().insert(start, key);
			}
		});
		setVisibility(GONE);
	}

	public void setBuilder(EmoticonsKeyboardBuilder builder) {
		this.builder = builder;
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return XhsEmoticonsKeyBoardBar.this.builder == null ? 0
						: XhsEmoticonsKeyBoardBar.this.builder.getKeys().size();
			}

			public Object getItem(int position) {
				return XhsEmoticonsKeyBoardBar.this.builder.getKeys().get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(getContext());
					iv.setLayoutParams(new GridView.LayoutParams(dp(32), dp(32)));
					iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				iv.setImageDrawable(XhsEmoticonsKeyBoardBar.this.builder.getDrawable(getContext(),
						(String) getItem(position)));
				return iv;
			}
		});
	}

	public void setOnKeyBoardBarViewListener(KeyBoardBarViewListener listener) {
		this.listener = listener;
	}

	/** Shows the bar with hint in the box and puts the cursor there. */
	public void showRel(String hint) {
		setVisibility(VISIBLE);
		grid.setVisibility(GONE);
		face.setText("表情");
		input.setHint(hint);
		input.requestFocus();
		showSoftInput();
	}

	/** Hides the bar and the soft keyboard; clear also empties the box (after a send). */
	public void hideRel(boolean clear) {
		hideSoftInput();
		grid.setVisibility(GONE);
		setVisibility(GONE);
		if (clear)
			input.setText("");
	}

	private void showSoftInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
	}
}
