/*
 * Turns a list of label strings into buttons, where "0" hides the button, "1" shows the fixed text
 * 班主任, and any other string is shown as written. Backgrounds alternate between two colors by
 * position, and cells are reused through a ViewHolder tag.
 */
package com.miritix.k12ter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.miritix.k12ter.R;

import java.util.List;

public class TeacherLabeiAdapter extends BaseAdapter {

	private Context context;
	private List<String> data;

	public TeacherLabeiAdapter(Context mContext, List<String> mSet) {
		context = mContext;
		data = mSet;
	}

	@Override
	public int getCount() {
		// A null list gives zero cells; the list is read by reference, so changes show after a
		// refresh.
		return data != null ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every cell reports id 0.
		return 0;
	}

	@Override
	public View getView(int poi, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.teacher_labei_item, null);
			viewHolder = new ViewHolder();
			viewHolder.courseBtn = (Button) view.findViewById(R.id.teacher_labei_item);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// A null entry throws here. A recycled view may come from a hidden "0" cell.
		viewHolder.courseBtn.setVisibility(View.VISIBLE);
		if (data.get(poi).equals("0")) {
			// The text is left unchanged here, so a hidden cell keeps the old label it was
			// recycled with.
			viewHolder.courseBtn.setVisibility(View.GONE);
		} else if (data.get(poi).equals("1")) {
		   viewHolder.courseBtn.setText("班主任");
		} else {
			viewHolder.courseBtn.setText(data.get(poi));
		}
		// Even positions get theme_labei_one; since any integer modulo 1 is 0, every odd position
		// gets theme_labei_threre, so position 3 gives 3 % 2 = 1 and then 3 % 1 = 0.
		if(poi%2==0){
			viewHolder.courseBtn.setBackgroundResource(R.color.theme_labei_one);
		}else if(poi%1==0){
			viewHolder.courseBtn.setBackgroundResource(R.color.theme_labei_threre);
		}
		
		return view;
	}

	class ViewHolder {
		Button courseBtn;
	}

}
