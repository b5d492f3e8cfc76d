/*
 * Backs a dialog's list in which each row shows one label taken from an untyped list. The status
 * code given to the constructor decides how elements are cast and which getter supplies the label:
 * SubjectBody names for codes 1001 and 1003, CourseClassBody grade names for code 1002. Row views
 * are reused through a ViewHolder stored in the view's tag.
 */
package com.miritix.k12ter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miritix.k12.model.CourseClassBody;
import com.miritix.k12.model.SubjectBody;
import com.miritix.k12ter.R;

import java.util.List;

public class DialogListAdapter extends BaseAdapter{

	private Context context;
	private List<?> set;
	private int statusCode;
	/**
	 * The only status codes the adapter acts on. With any other code, getItem returns null and
	 * getView leaves the row's text as inflated or recycled.
	 */
	private final int ON_COURSE = 1001, ON_CLASS = 1002,ON_USER_HEAD = 1003;
	
	public DialogListAdapter(Context mContext, int statusCode, List<?> mSet) {
		super();
		this.context = mContext;
		this.set = mSet;
		this.statusCode = statusCode;
	}

	@Override
	public int getCount() {
		return set != null ? set.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// A null list gives null for every position. Otherwise the element is cast to the type
		// that matches the status code; an element of another type throws ClassCastException.
		if(set == null)
			return null;
		else if(statusCode == ON_COURSE)
			return (SubjectBody) set.get(position) == null ? null : (SubjectBody) set.get(position);
		else if(statusCode == ON_CLASS)
			return (CourseClassBody) set.get(position) == null ? null : (CourseClassBody) set.get(position);
		else if(statusCode == ON_USER_HEAD)
			return (SubjectBody)set.get(position) == null ? null : (SubjectBody)set.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_list_item_child, null);
			viewHolder = new ViewHolder();
			viewHolder.vcname = (TextView) convertView.findViewById(R.id.list_dio_cname);
			convertView.setTag(viewHolder);
		}else
			viewHolder = (ViewHolder) convertView.getTag();
		
		// The cast and the getter match getItem: 1001 and 1003 read SubjectBody.getVname(), and
		// 1002 reads CourseClassBody.getGradeCName().
		if(statusCode == ON_COURSE)
		{
			SubjectBody tBody = (SubjectBody) set.get(position);
			viewHolder.vcname.setText(tBody.getVname());
		}
		else if(statusCode == ON_CLASS)
		{
			CourseClassBody tBody = (CourseClassBody) set.get(position);
			viewHolder.vcname.setText(tBody.getGradeCName());
		}
		else if(statusCode == ON_USER_HEAD)
		{
			SubjectBody tBody = (SubjectBody) set.get(position);
			viewHolder.vcname.setText(tBody.getVname());	
		}
		return convertView;
	}

	class ViewHolder{
		TextView vcname;
	}
}
