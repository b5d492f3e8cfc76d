/*
 * Adapts a list of classes and their students to an IphoneTreeView. Group rows and the pinned
 * header are both filled by bindGroup. Child rows show the student's avatar and name, plus an
 * action bar whose visibility is read from index. fillIndex keeps index aligned with groups; it
 * runs at construction and before every notifyDataSetChanged, so a caller can set an entry to 1
 * and refresh to show that row's bar.
 */
package com.miritix.k12ter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.k12.model.PClasses;
import com.miritix.k12.model.PStudent;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.RoundImageView;
import com.miritix.k12ter.util.networkImgLoad.ImageLoader;
import com.miritix.k12ter.view.IphoneTreeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 家长通讯录：分组为班级（班级名与学生人数），子项为学生（姓名、头像或默认头像），
 * index 中标为 1 的学生显示其操作栏（电话、短信、聊天）。同时为 IphoneTreeView 填写固定在顶部的分组标题。
 */
public class ConstactAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {

	private Context context;
	private List<PClasses> groups;
	private IphoneTreeView treeView;
	private ImageLoader mImageLoader;
	/**
	 * 每个班级一个 Map：学生位置 -> 0 或 1（1 表示操作栏展开）。与调用方是同一个列表对象，
	 * 数据变化时由本适配器补齐缺少的条目（已有的标记保留）。
	 */
	public List<Map<Integer, Integer>> index;

	public ConstactAdapter(Context context, List<PClasses> groups, List<Map<Integer, Integer>> index,
			IphoneTreeView treeView) {
		this.context = context;
		this.groups = groups;
		this.index = index;
		this.treeView = treeView;
		this.mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		// Runs before the first layout so getChildView finds a map for every group.
		fillIndex();
	}

	@Override
	public void notifyDataSetChanged() {
		// Padding index before the base notify means the views it rebinds see an entry for any new
		// group or student.
		fillIndex();
		super.notifyDataSetChanged();
	}

	/** 为每个班级、每个学生补上 0 标记，使 index 与分组按位置对齐 */
	private void fillIndex() {
		for (int i = 0; i < groups.size(); i++) {
			// Maps are only ever appended, and existing keys, including 1 flags, are kept. For
			// example, a class with 3 students and an empty index gets {0=0, 1=0, 2=0}; if it
			// later has 5 students, keys 3 and 4 are added as 0.
			if (index.size() <= i) {
				index.add(new HashMap<Integer, Integer>());
			}
			Map<Integer, Integer> map = index.get(i);
			for (int j = 0; j < getChildrenCount(i); j++) {
				if (!map.containsKey(j)) {
					map.put(j, 0);
				}
			}
		}
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<PStudent> students = groups.get(groupPosition).getStudents();
		// A class whose student list is null counts as having no students.
		return students == null ? 0 : students.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getStudents().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so ids follow row order rather than
		// the data.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_constact_group, parent, false);
		}
		bindGroup(convertView, groupPosition, isExpanded);
		return convertView;
	}

	/** 分组行与顶部标题共用：箭头、班级名、人数 */
	private void bindGroup(View view, int groupPosition, boolean isExpanded) {
		ImageView indicator = (ImageView) view.findViewById(R.id.group_indicator);
		TextView name = (TextView) view.findViewById(R.id.group_name);
		TextView count = (TextView) view.findViewById(R.id.online_count);
		// Also used for the pinned header, where isExpanded is always passed as true.
		indicator.setImageResource(isExpanded ? R.drawable.indicator_expanded : R.drawable.indicator_unexpanded);
		name.setText(groups.get(groupPosition).getClassName());
		count.setText(String.valueOf(getChildrenCount(groupPosition)));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_constact_child, parent, false);
			holder = new ChildHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.contact_list_item_name);
			holder.iconView = (RoundImageView) convertView.findViewById(R.id.icon);
			holder.tabcar = (RelativeLayout) convertView.findViewById(R.id.child_note_cons_rl2);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		PStudent child = (PStudent) getChild(groupPosition, childPosition);
		String memberHead = child.getMemberHead();
		// 无会员号也无头像用 h001；有头像从服务器取；有会员号无头像用 alluserhead
		if (!TextUtils.isEmpty(memberHead)) {
			// A non-empty head path is appended to the server root and loaded asynchronously into
			// the recycled icon.
			mImageLoader.loadImage(Globals.SERVER_URL + memberHead, holder.iconView, true);
		} else if (TextUtils.isEmpty(child.getMemberId())) {
			holder.iconView.setImageResource(R.drawable.h001);
		} else {
			holder.iconView.setImageResource(R.drawable.alluserhead);
		}
		holder.nameView.setText(child.getStudentName());
		// A group without a map, or a student without a key, gives null, which hides the bar just
		// as 0 does; only 1 shows it.
		Integer state = index.size() > groupPosition ? index.get(groupPosition).get(childPosition) : null;
		holder.tabcar.setVisibility(state != null && state == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	@Override
	public int getTreeHeaderState(int groupPosition, int childPosition) {
		// childPosition -1 means the top row is the group row itself. A collapsed group shows no
		// pinned header.
		if (childPosition == -1 && !treeView.isGroupExpanded(groupPosition)) {
			return PINNED_HEADER_GONE;
		} else if (childPosition == getChildrenCount(groupPosition) - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configureTreeHeader(View header, int groupPosition, int childPosition) {
		// The pinned header always shows the expanded arrow, since it only appears for an open
		// group.
		bindGroup(header, groupPosition, true);
	}

	class ChildHolder {
		TextView nameView;
		RoundImageView iconView;
		RelativeLayout tabcar;
	}
}
