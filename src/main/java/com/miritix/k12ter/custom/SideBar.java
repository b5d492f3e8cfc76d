/*
 * Draws 27 index labels in equal slots down the view and maps each touch to a slot by its Y. While
 * a finger is down the bar gets a translucent background and the touched label is highlighted, and
 * the listener and the text box get each newly touched label. Release or cancel clears the
 * highlight and hides the box.
 */
package com.miritix.k12ter.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条（A-Z 与 #）：手指按到的字母通知监听者，并在 setTextView 给出的文本框中显示。
 */
public class SideBar extends View {

	/** 触摸到的字母变化时回调 */
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView mTextDialog;
	private int choose = -1;
	private final Paint paint = new Paint();

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 显示当前字母的文本框 */
	public void setTextView(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Integer division: 540 pixels give slots of 20, and any remainder stays unused at the
		// bottom.
		int singleHeight = getHeight() / LETTERS.length;
		paint.setAntiAlias(true);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.parseColor("#666666"));
			paint.setFakeBoldText(i == choose);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			float y = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Scales Y against the full height, for example Y 45 of 540 gives 2.25, truncated to 2,
		// the letter C; touches below the bar give 27 or more and are filtered out.
		int letterIndex = (int) (event.getY() / getHeight() * LETTERS.length);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
		} else {
			setBackgroundColor(0x33000000);
			// Calls back only when the letter changes, so moving within one slot gives a single
			// callback.
			if (letterIndex != choose && letterIndex >= 0 && letterIndex < LETTERS.length) {
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[letterIndex]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[letterIndex]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = letterIndex;
			}
		}
		invalidate();
		return true;
	}
}
