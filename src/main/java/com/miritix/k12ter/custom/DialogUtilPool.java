/*
 * Static helpers that build, wire and show a confirm dialog from the dialog_confirm layout in one
 * call. Each overload fills the title and message and attaches handlers that dismiss the dialog
 * and then call onConfirm or onCancel on the given callback. It then shows the dialog before
 * returning, and the caller gets no reference to it. The overloads differ only in whether the
 * message is a string or a string resource id, and whether the two button labels are replaced.
 */
package com.miritix.k12ter.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miritix.k12ter.R;
import com.miritix.k12ter.interfaces.DialogCallbackIf;

/**
 * dialog库
 */
public class DialogUtilPool {
	
	/**
	 *  使用自定义布局 实现 确认框模具
	 */
	public static void AlertConfirmDialog(Context context, int title,String message,final DialogCallbackIf callbackIf)
	{
		final Dialog dialog = new Dialog(context,R.style.style_dialog);
		dialog.setContentView(R.layout.dialog_confirm);
		// Views are looked up through the window after setContentView, because the layout exists
		// only from that point.
		TextView titletv = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
		// title is a string resource id loaded by setText(int); an id that does not exist throws
		// Resources.NotFoundException.
		titletv.setText(title);
		TextView messagetv = (TextView) dialog.getWindow().findViewById(R.id.tv_msg);
		messagetv.setText(message);
		Button confirmBtn = (Button) dialog.getWindow().findViewById(R.id.btn_positive);
		Button cancelBtn = (Button) dialog.getWindow().findViewById(R.id.btn_cancel);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is dismissed before the callback runs, so it is already closed when
				// onConfirm opens anything else or throws.
				dialog.dismiss();
				callbackIf.onConfirm();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				callbackIf.onCancel();
			}
		});
		// The dialog keeps the default cancelable setting, so closing it with back calls neither
		// onConfirm nor onCancel.
		dialog.show();
	}
	
	/**
	 * Same as the overload above, except the message is also a resource id, read with
	 * setText(int).
	 */
	public static void AlertConfirmDialog(Context context, int title,int message,final DialogCallbackIf callbackIf)
	{
		final Dialog dialog = new Dialog(context,R.style.style_dialog);
		dialog.setContentView(R.layout.dialog_confirm);
		TextView titletv = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
		titletv.setText(title);
		TextView messagetv = (TextView) dialog.getWindow().findViewById(R.id.tv_msg);
		messagetv.setText(message);
		Button confirmBtn = (Button) dialog.getWindow().findViewById(R.id.btn_positive);
		Button cancelBtn = (Button) dialog.getWindow().findViewById(R.id.btn_cancel);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				callbackIf.onConfirm();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				callbackIf.onCancel();
			}
		});
		dialog.show();
	}
	
	/**
	 *  使用自定义布局 实现 确认框模具
	 */
	public static void AlertConfirmDialog(Context context, int title,int message,String cancleBtn,String subBtn,final DialogCallbackIf callbackIf)
	{
		final Dialog dialog = new Dialog(context,R.style.style_dialog);
		dialog.setContentView(R.layout.dialog_confirm);
		TextView titletv = (TextView) dialog.getWindow().findViewById(R.id.tv_title);
		titletv.setText(title);
		TextView messagetv = (TextView) dialog.getWindow().findViewById(R.id.tv_msg);
		messagetv.setText(message);
		Button confirmBtn = (Button) dialog.getWindow().findViewById(R.id.btn_positive);
		// Custom labels replace the layout's default texts: subBtn goes on the confirm button and
		// cancleBtn on the cancel button.
		confirmBtn.setText(subBtn);
		Button cancelBtn = (Button) dialog.getWindow().findViewById(R.id.btn_cancel);
		cancelBtn.setText(cancleBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				callbackIf.onConfirm();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				callbackIf.onCancel();
			}
		});
		dialog.show();
	}
}
