/*
 * Non-cancelable download progress dialog with a title, a 0–100 bar, a percent label and a cancel
 * button. The cancel button dismisses the dialog and calls StopDownCallBack.stopDown. setTitle
 * only stores the value, so it must be called before the dialog is first created to have any
 * effect. updateProgress writes to views created in onCreate, so it only works once the dialog has
 * been shown.
 */
package com.miritix.k12ter.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritix.k12ter.R;
import com.miritix.k12ter.interfaces.StopDownCallBack;

import org.apache.commons.lang.StringUtils;

public class DownLoadDialog extends Dialog {
	private Button negativeBtn;
	private String title;
	private TextView tv_title,progressbar_text;
	private ProgressBar progressBar;
	private StopDownCallBack mCallBack;
	public DownLoadDialog(Context context,StopDownCallBack callback)
	{
		super(context,R.style.style_dialog);
		mCallBack = callback;
	}
	public DownLoadDialog(Context context, int theme,StopDownCallBack callback)
	{
		super(context, theme);
		mCallBack = callback;
	}
	protected void onCreate(Bundle savedInstanceState)
	{
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download);
		//背景不可触屏
		setCancelable(false);
		/**
		 * 根据id在布局中找到控件对象
		 */
		tv_title = (TextView) findViewById(R.id.tv_title);
		if(!StringUtils.isEmpty(title))
			tv_title.setText(title);
		
		progressbar_text = (TextView) findViewById(R.id.progressbar_text);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		// Progress is treated as a percent; for example, updateProgress(42) fills 42 of 100 and
		// shows "42%".
		progressBar.setMax(100);
		
		negativeBtn = (Button) findViewById(R.id.btn_cancel);
		//设置取消按钮点击事件，通过接口回调，告知取消下载，并取消弹窗
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog closes before stopDown runs; a null callback from the constructor
				// would throw here after the dialog has closed.
				DownLoadDialog.this.dismiss();
				mCallBack.stopDown();
			}
		});
	}
	/**
	 * 根据不同的下载动作做相应修改
	 * @param title
	 */
	public void setTitle(String title)
	{
		// Unlike the other dialogs, this does not touch tv_title, so a title set after onCreate is
		// not shown.
		this.title = title;
	}
	
	/**
	 * 更新下载进度条
	 * @param progress
	 */
	public void updateProgress(int progress)
	{
		// Calling this before onCreate throws NullPointerException, since both views are still
		// null.
		progressBar.setProgress(progress);
		progressbar_text.setText(progress+"%");
	}
}
