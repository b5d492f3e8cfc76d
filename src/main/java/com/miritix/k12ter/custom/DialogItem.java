/*
 * Non-cancelable dialog that lists items in a ListView through DialogListAdapter and reports the
 * tapped row through DialogItemSelectCallback. The status code passed to the constructor controls
 * both how the adapter shows the list and how onItemClick reads the row. The course and user-head
 * codes treat rows as SubjectBody and pass their kcode; the class code treats them as
 * CourseClassBody and passes the whole object. Only the four-argument constructor sets the list,
 * callback and code.
 */
package com.miritix.k12ter.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miritix.k12.model.CourseClassBody;
import com.miritix.k12.model.SubjectBody;
import com.miritix.k12ter.R;
import com.miritix.k12ter.adapter.DialogListAdapter;
import com.miritix.k12ter.interfaces.DialogItemSelectCallback;

import java.util.List;

public class DialogItem extends Dialog implements AdapterView.OnItemClickListener{
	private ListView mListView;
	private DialogListAdapter mAdapter;
	private List<?> mSet;
	private Context mContext;
	private DialogItemSelectCallback mCallback;
	/**
	 * These are the codes STATUSCODE is compared with; any other value still shows the list, but
	 * taps then do nothing.
	 */
	private final int ON_COURSE = 1001,ON_CLASS = 1002,ON_USER_HEAD = 1003;
	private int STATUSCODE ;
	public DialogItem(Context context,int theme){
		super(context, theme);
	}
	
	/**
	 * 弹出框构造函数
	 * @param context
	 * @param statuscode 对应为ON_COURSE、ON_CLASS、ON_USER_HEAD
	 * @param mSets
	 * @param callback
	 */
	public DialogItem(Context context,int statuscode,List<?> mSets,DialogItemSelectCallback callback){
		super(context, R.style.style_dialog);
		mCallback = callback;
		mSet = mSets;
		mContext = context;
		STATUSCODE = statuscode;
	}
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Back presses and outside taps cannot close it, and onItemClick does not dismiss it, so
		// closing is left to the caller.
		setCancelable(false);
		setContentView(R.layout.dialog_list_item);
		mListView = (ListView)findViewById(R.id.dialog_list_item);
		mListView.setOnItemClickListener(this);
		mAdapter = new DialogListAdapter(mContext,STATUSCODE,mSet);
		mListView.setAdapter(mAdapter);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int arg2,
			long arg3) {
		// The row object is cast according to the code, so the list given for each code must hold
		// the matching type or the cast throws.
		if (STATUSCODE == ON_COURSE) {
			SubjectBody mbody = (SubjectBody)parent.getItemAtPosition(arg2);
			mCallback.onCallBack(STATUSCODE, mbody.getKcode(), null);
		}else if (STATUSCODE == ON_CLASS) {
			CourseClassBody mBody = (CourseClassBody)parent.getItemAtPosition(arg2);
			// The class case passes null for the string and the row as the third argument; the
			// other two cases do the reverse.
			mCallback.onCallBack(STATUSCODE, null, mBody);
		}else if (STATUSCODE == ON_USER_HEAD) {
			SubjectBody mbody = (SubjectBody)parent.getItemAtPosition(arg2);
			mCallback.onCallBack(STATUSCODE, mbody.getKcode(), null);
		}
	}

	
}
