/*
 * Keeps the full text in mOriginalText and shows either that text or a trimmed copy, depending on
 * mTrim. A click flips mTrim and redisplays through showText.
 */
package com.miritix.k12ter.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.miritix.k12ter.R;

/**
 * 长正文先显示前 trimLength 个字加“...”，点击在收起与全文之间切换。
 */
public class ExpandableTextView extends TextView {

	private static final String ELLIPSIS = "...";
	private CharSequence mOriginalText = "";
	private int mTrimLength;
	private boolean mTrim = true;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
		mTrimLength = a.getInt(R.styleable.ExpandableTextView_trimLength, 200);
		a.recycle();
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// showText calls super.setText, so toggling keeps the stored text instead of
				// resetting it.
				mTrim = !mTrim;
				showText();
			}
		});
		// Re-applies the text from the layout now that trimLength is known, so a long initial text
		// starts out trimmed.
		setText(getText());
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		mOriginalText = text == null ? "" : text;
		// Any new text starts collapsed.
		mTrim = true;
		if (mTrimLength <= 0) {
			// 构造中（trimLength 读入前）原样显示
			super.setText(text, type);
			return;
		}
		super.setText(displayText(), type);
	}

	private CharSequence displayText() {
		// With the default of 200, a 250-character text shows its first 200 characters followed by
		// ...; a text of 200 characters or fewer is shown whole.
		if (mTrim && mOriginalText.length() > mTrimLength) {
			return mOriginalText.subSequence(0, mTrimLength) + ELLIPSIS;
		}
		return mOriginalText;
	}

	private void showText() {
		super.setText(displayText(), BufferType.NORMAL);
	}
}
