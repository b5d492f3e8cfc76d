/*
 * Passes its arguments unchanged to DatePickerDialog, so monthOfYear is zero-based, with 0 for
 * January, and theme picks the dialog style.
 */
package com.miritix.k12ter.custom;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择对话框（DateUtil.select_take_time 使用），以指定主题显示系统日期选择器。
 */
public class DatepickerDialogs extends DatePickerDialog {

	public DatepickerDialogs(Context context, int theme, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);
	}
}
