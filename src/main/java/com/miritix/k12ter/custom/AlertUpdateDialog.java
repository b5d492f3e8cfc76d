/*
 * Shows a titled message dialog with up to two buttons, built from the dialog_update layout. The
 * setters store the title, message and click listeners in fields, and onCreate applies whatever
 * was stored before the dialog was first built. After that, setTitle and setMessage also update
 * the views directly. Listeners must be set before the dialog is first created, because a button
 * whose listener is null at that point is hidden.
 */
package com.miritix.k12ter.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.miritix.k12ter.R;

import org.apache.commons.lang.StringUtils;

public class AlertUpdateDialog extends Dialog {
	private Button positiveBtn,negativeBtn;
	private String title,message;
	private TextView tv_title,tv_msg;
	private View.OnClickListener positiveOnClick,negativeOnClick;
	public AlertUpdateDialog(Context context)
	{
		super(context,R.style.style_dialog);
	}
	public AlertUpdateDialog(Context context, int theme)
	{
		super(context, theme);
	}
	protected void onCreate(Bundle savedInstanceState)
	{
		// The window feature is requested before the content view is set, which the platform
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);
		/**
		 * 根据id在布局中找到控件对象
		 */
		tv_title = (TextView) findViewById(R.id.tv_title);
		// A null or empty title keeps whatever text the layout already holds.
		if(!StringUtils.isEmpty(title))
			tv_title.setText(title);

		tv_msg = (TextView) findViewById(R.id.tv_msg);
		if(!StringUtils.isEmpty(message))
			tv_msg.setText(message);

		positiveBtn = (Button) findViewById(R.id.btn_positive);
		// A button with no listener at creation is set to GONE so it takes no space; setting a
		// listener later does not make it visible again.
		if(positiveOnClick != null)
			positiveBtn.setOnClickListener(positiveOnClick);
		else
			positiveBtn.setVisibility(View.GONE);

		negativeBtn = (Button) findViewById(R.id.btn_cancel);
		if(negativeOnClick != null)
			negativeBtn.setOnClickListener(negativeOnClick);
		else
			negativeBtn.setVisibility(View.GONE);
	}
	public void setTitle(String title)
	{
		this.title = title;
		// Before onCreate the view is null, so the value is only stored and applied when the
		// layout is built.
		if(tv_title != null)
			tv_title.setText(title);
	}
	public void setMessage(String message)
	{
		this.message = message;
		if(tv_msg != null)
			tv_msg.setText(message);
	}
	public void setPositiveOnClick(android.view.View.OnClickListener positiveOnClick)
	{
		this.positiveOnClick = positiveOnClick;
	}
	public void setNegativeOnClick(android.view.View.OnClickListener negativeOnClick) {
		this.negativeOnClick = negativeOnClick;
	}
}
