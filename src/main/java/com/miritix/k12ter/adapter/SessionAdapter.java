/*
 * Binds each Session in the list to one row of the message page, reusing row views through a view
 * holder. Name, last content and time are copied as strings. The unread count is also a string,
 * and it decides whether the badge shows.
 */
package com.miritix.k12ter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miritix.k12.model.Session;
import com.miritix.k12ter.R;

import java.util.List;

/**
 * 消息页的会话列表：对方名字、最后一条内容、时间、未读数（为 0 时不显示）。
 */
public class SessionAdapter extends BaseAdapter {

	private Context mContext;
	private List<Session> mList;

	public SessionAdapter(Context context, List<Session> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows no rows; getItem and getView expect the list to be set.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_news_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.user_name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.count = (TextView) convertView.findViewById(R.id.tv_newmsg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Session session = mList.get(position);
		holder.name.setText(session.getFrom());
		holder.content.setText(session.getContent());
		holder.time.setText(session.getTime());
		String count = session.getNotReadCount();
		// Both branches set visibility because rows are recycled; without VISIBLE here, a badge
		// hidden for one session would stay hidden for the next. A missing count, an empty string
		// or "0" hides the badge, while "3" shows 3.
		if (TextUtils.isEmpty(count) || "0".equals(count)) {
			holder.count.setVisibility(View.GONE);
		} else {
			holder.count.setText(count);
			holder.count.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name, content, time, count;
	}
}
