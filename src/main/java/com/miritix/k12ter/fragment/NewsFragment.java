/*
 * Shows the current user's chat sessions from the local database as a swipe-to-delete list and
 * opens a chat screen when a row is tapped. initData is the single refresh path: it re-queries
 * SessionDao for the user id built from the stored username, swaps in a new adapter and switches
 * between the list and an empty-state image. It runs when the view is created, on every onStart,
 * after a swipe delete and whenever the add-friend broadcast arrives. The receiver for that
 * broadcast is registered on the hosting activity's context and released in onDestroy.
 */
package com.miritix.k12ter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.miritix.k12.model.Session;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.activity.ChatActivity;
import com.miritix.k12ter.adapter.SessionAdapter;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.db.ChatMsgDao;
import com.miritix.k12ter.db.SessionDao;
import com.miritix.k12ter.util.ScreenUtils;
import com.miritix.k12ter.util.SharedPreferencesInfo;
import com.miritix.k12ter.util.iosMenu.SwipeMenu;
import com.miritix.k12ter.util.iosMenu.SwipeMenuCreator;
import com.miritix.k12ter.util.iosMenu.SwipeMenuItem;
import com.miritix.k12ter.util.iosMenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面 消息  fragment   消息
 * 
 */
public class NewsFragment extends BasicFragment {
	private View mBaseView;
	private SwipeMenuListView mCustomListView;
	/**
	 * Replaced as a whole by each initData call; both click handlers index into it by row
	 * position, so it must stay the same list the current adapter was built from.
	 */
	private List<Session> sessionList = new ArrayList<Session>();
	private SessionDao sessionDao;
	private Context mContext;
	private SessionAdapter adapter;
	/**
	 * Has the form "<username>@<XMPP domain>", for example "t01@" followed by Globals.XMPP_DOMAIN
	 * when the stored username is "t01"; it is the key used to query sessions.
	 */
	private String userid;
	private ChatMsgDao chatMsgDao;
	private TitleBarView mTitleBarView;
	private ImageView mImageView;
	private AddFriendReceiver addFriendReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_news_father, null);
		SetBarTintHeight(mBaseView.findViewById(R.id.title_bar), getActivity());
		userid = SharedPreferencesInfo.getTagString(mContext, "username") + "@" + Globals.XMPP_DOMAIN;
		sessionDao = new SessionDao(mContext);
		chatMsgDao = new ChatMsgDao(mContext);
		
		//接收添加好友的广播会话有改动 需要刷新listview列表
		// Registered once for the fragment's life (a new view keeps it). This is paired with
		// unregisterReceiver in onDestroy. Both must use the same mContext, or unregistering throws.
		if (addFriendReceiver == null) {
			addFriendReceiver = new AddFriendReceiver();
			IntentFilter intentFilter = new IntentFilter("com.android.qq.addfriend");
			mContext.registerReceiver(addFriendReceiver, intentFilter);
		}
		
		// findView must run before initData, because initData writes to mCustomListView and
		// mImageView, which findView looks up.
		findView();
		initData();
		return mBaseView;
	}

	private void findView() {
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		mTitleBarView.setLeftIconVisibility(false);
		mTitleBarView.setRightIconVisibility(false);
		mTitleBarView.setTitle(R.string.msgs);

		mImageView = (ImageView) mBaseView.findViewById(R.id.nothing_all_msg_newfrag);
		mCustomListView = (SwipeMenuListView) mBaseView.findViewById(R.id.lv_news_new);
		mCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position maps straight into sessionList because the adapter set in
				// initData wraps this same list.
				Session session = sessionList.get(position);
				Intent intent = new Intent(mContext, ChatActivity.class);
				// Hands ChatActivity the display name and the sender id of the tapped session.
				intent.putExtra("stuName", session.getFrom());// 发送者名字
				intent.putExtra("from", session.getFromId());// 发送者ID
				startActivity(intent);
			}
		});

		// 左滑删除
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,0x3F,0x25)));
				// set item width
				deleteItem.setWidth(ScreenUtils.dp2px(getActivity(), 90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// The creator adds exactly one delete item per row, so the menu index passed to the
		// listener below is always 0 and is not checked.
		mCustomListView.setMenuCreator(creator);
		mCustomListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Removes the session row and every stored message between this sender and
				// recipient, announces the change with the new-message broadcast, then reloads the
				// list so the deleted row disappears.
				Session session = sessionList.get(position);
				sessionDao.deleteSession(session);
				chatMsgDao.deleteAllMsg(session.getFromId(), session.getTo());
				mContext.sendBroadcast(new Intent("com.android.qq.newmsg"));
				initData();
			}
		});
	}

	private void initData() {
		// A null or empty result falls through to the else branch below, which hides the list and
		// shows the empty-state image.
		sessionList = sessionDao.queryAllSessions(userid);// 从数据库里查询
		adapter = new SessionAdapter(mContext, sessionList);
		mCustomListView.setAdapter(adapter);

		if (sessionList != null && sessionList.size() > 0) {
			mImageView.setVisibility(View.GONE);
			mCustomListView.setVisibility(View.VISIBLE);
		} else {
			mImageView.setVisibility(View.VISIBLE);
			mCustomListView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloading here picks up sessions that changed while the fragment was stopped, such as a
		// chat opened and answered from ChatActivity.
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(addFriendReceiver);
	}
	
	 /**
	  * Any broadcast with the add-friend action triggers a full reload; the intent's contents are
	  * ignored.
	  */
	 class AddFriendReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	}
}
