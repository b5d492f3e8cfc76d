/*
 * Shows each CourseClassBody in a grid as a button labeled with its getGradeCName value, reusing
 * cells through a ViewHolder tag. The list is kept by reference, and a null list gives an empty
 * grid.
 */
package com.miritix.k12ter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.miritix.k12.model.CourseClassBody;
import com.miritix.k12ter.R;

import java.util.List;

public class TaskGrideAdapter extends BaseAdapter{
	
	private Context context;
	private List<CourseClassBody> set;
	
	public TaskGrideAdapter(Context mContext,List<CourseClassBody> mSet){
		
		this.context = mContext;
		this.set = mSet;
	}
	
	@Override
	public int getCount() {
		return set != null ? set.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		// Only a null list gives null; an out-of-range position throws from List.get.
		return set != null ? set.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.grid_vitem_course_name, null);
			viewHolder = new ViewHolder();
			viewHolder.courseBtn = (Button) view.findViewById(R.id.course_task_btn_item);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		final CourseClassBody mBody=set.get(position);
		// The adapter only sets the label; it attaches no click listener to the button.
		viewHolder.courseBtn.setText(mBody.getGradeCName());
		return view;
	}
	
	class ViewHolder{
		Button courseBtn;
	}

}
