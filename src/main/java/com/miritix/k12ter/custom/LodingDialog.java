/*
 * Non-cancelable loading dialog with a title and a progress text, built from dialog_loding. Both
 * setters store the value and also update the view if onCreate has already run, so they may be
 * called before or after showing. Null or empty values left by then keep the layout's default
 * text.
 */
package com.miritix.k12ter.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.miritix.k12ter.R;

import org.apache.commons.lang.StringUtils;

public class LodingDialog extends Dialog {
	private String progress;
	private TextView tv_progress;
	private String title;
	private TextView tv_title;
	public LodingDialog(Context context)
	{
		super(context,R.style.style_dialog);
	}
	public LodingDialog(Context context, int theme)
	{
		super(context, theme);
	}
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setCancelable(false);
		setContentView(R.layout.dialog_loding);
		/**
		 * 根据id在布局中找到控件对象
		 */
		tv_progress = (TextView) findViewById(R.id.tv_progress);
		if(!StringUtils.isEmpty(progress))
			tv_progress.setText(progress);

		tv_title = (TextView) findViewById(R.id.tv_title);
		if(!StringUtils.isEmpty(title))
			tv_title.setText(title);
	}
	/**
	 * Takes ready-made text such as "30%" rather than a number; no formatting is done here.
	 */
	public void setProgress(String progress)
	{
		this.progress = progress;
		if(tv_progress != null)
			tv_progress.setText(progress);
	}
	public void setTitle(String title)
	{
		this.title = title;
		if(tv_title != null)
			tv_title.setText(title);
	}
}
