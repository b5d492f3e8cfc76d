/*
 * Runs one conversation. prepareData loads the stored messages for this pair of accounts, marks
 * them read and registers for the new-message broadcast. sendText requires an authenticated
 * AppManager.xmppConnection and sends through a Chat created on first use. Only after a successful
 * send does it store the message, write the session row and append the message to the list.
 * markRead runs when the screen opens and on each pause.
 */
package com.miritix.k12ter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.miritix.k12.model.MsgBody;
import com.miritix.k12.model.Session;
import com.miritix.k12ter.AppManager;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.MultiImageView;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.db.ChatMsgDao;
import com.miritix.k12ter.db.SessionDao;
import com.miritix.k12ter.util.DateUtil;
import com.miritix.k12ter.util.SharedPreferencesInfo;
import com.miritix.k12ter.util.ToastUtil;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个联系人的聊天界面：显示本地保存的聊天记录并标为已读；文字经 AppManager.xmppConnection 发出
 * （主题 "发送者名字卍时间卍msg_type_text"，正文为文字，MsgListener 按此解析），存为发出的消息并更新会话；
 * 收到 com.android.qq.newmsg 广播里这个联系人的消息时追加显示。
 * 打开方式：extra "from"（对方账号 id@域）与 "stuName"（对方名字），或通知栏的 "notify_fromId" / "notify_from"。
 */
public class ChatActivity extends BasicActivity implements View.OnClickListener {

	private String from;// 对方账号
	private String stuName;// 对方名字
	/**
	 * Built as the saved username plus '@' and XMPP_DOMAIN, which matches the id@domain form used
	 * in from.
	 */
	private String me;// 本人账号
	private ListView mListView;
	private EditText mInput;
	private Button mSend;
	private List<MsgBody> msgList = new ArrayList<MsgBody>();
	private ChatAdapter adapter;
	private ChatMsgDao msgDao;
	private SessionDao sessionDao;
	private Chat chat;
	private NewMsgReceiver newMsgReceiver;

	@Override
	protected void getIntentParams() {
		from = getIntent().getStringExtra("from");
		stuName = getIntent().getStringExtra("stuName");
		// This branch runs only when "from" is missing; stuName is then also taken from the
		// notification extras, replacing any "stuName" that was passed.
		if (from == null) {// 从通知栏打开
			from = getIntent().getStringExtra("notify_fromId");
			stuName = getIntent().getStringExtra("notify_from");
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.main_chat);
		TitleBarView titleBar = setTitleBar(R.id.title_bar, R.string.chat_tab_talk);
		if (!TextUtils.isEmpty(stuName)) {
			titleBar.setTitle(stuName);
		}
		mListView = (ListView) findViewById(R.id.message_chat_listview);
		mInput = (EditText) findViewById(R.id.input_sms);
		mSend = (Button) findViewById(R.id.send_sms);
		mSend.setOnClickListener(this);
	}

	@Override
	protected void initVolley() {
	}

	@Override
	protected void prepareData() {
		me = SharedPreferencesInfo.getTagString(this, "username") + "@" + Globals.XMPP_DOMAIN;
		msgDao = new ChatMsgDao(this);
		sessionDao = new SessionDao(this);
		// The stored history for this pair is loaded before the adapter is set, so the first
		// layout already shows it.
		msgList = msgDao.queryMsg(from, me);
		adapter = new ChatAdapter();
		mListView.setAdapter(adapter);
		mListView.setSelection(msgList.size() - 1);
		markRead();

		newMsgReceiver = new NewMsgReceiver();
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// whole life of the screen, including while it is paused.
		registerReceiver(newMsgReceiver, new IntentFilter("com.android.qq.newmsg"));
	}

	/** 这个会话的消息全部标为已读，未读数清零，并通知角标刷新 */
	private void markRead() {
		msgDao.updateAllMsgToRead(from, me);
		sessionDao.updateSessionToRead(from, me);
		sendBroadcast(new Intent("com.android.qq.newmsg"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send_sms) {
			sendText(mInput.getText().toString());
		}
	}

	private void sendText(String text) {
		if (TextUtils.isEmpty(text.trim())) {
			return;
		}
		XMPPConnection connection = AppManager.xmppConnection;
		// Nothing is sent or stored when the connection is missing or not logged in.
		if (connection == null || !connection.isAuthenticated()) {
			ToastUtil.showShortToast(this, "未连接到消息服务器，发送失败");
			return;
		}
		// One timestamp serves the subject, the stored message and the session row, so all three
		// match.
		String time = DateUtil.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		try {
			if (chat == null) {
				chat = connection.getChatManager().createChat(from, null);
			}
			Message message = new Message();
			// The sender name comes from the saved teacher_name, not from me, so the receiver sees
			// a display name while the message is addressed by account.
			message.setSubject(SharedPreferencesInfo.getTagString(this, "teacher_name") + "卍" + time
					+ "卍msg_type_text");
			message.setBody(text);
			chat.sendMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showShortToast(this, "发送失败");
			// Returning here skips storing, and the typed text stays in the input box so it can be
			// sent again.
			return;
		}

		MsgBody msg = new MsgBody();
		msg.setFromUser(me);
		msg.setToUser(from);
		msg.setIsComing(1);
		msg.setContent(text);
		msg.setDate(time);
		msg.setType("msg_type_text");
		msg.setIsReaded("1");
		msgDao.insert(msg);

		Session session = new Session();
		session.setFrom(stuName);
		session.setFromId(from);
		session.setTo(me);
		session.setContent(text);
		session.setType("msg_type_text");
		session.setTime(time);
		// Zero because the latest message in this conversation is the teacher's own.
		session.setNotReadCount("0");
		// Chooses between update and insert by looking up stuName together with me.
		if (sessionDao.isContent(stuName, me)) {
			sessionDao.updateSession(session);
		} else {
			sessionDao.insertSession(session);
		}

		// The input and list change only after both database writes, so what is shown matches what
		// was stored.
		mInput.setText("");
		msgList.add(msg);
		adapter.notifyDataSetChanged();
		mListView.setSelection(msgList.size() - 1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 打开期间收到的消息已经看过
		markRead();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(newMsgReceiver);
		super.onDestroy();
	}

	/** MsgListener 的新消息广播：extra "msg" 是 Bundle，其中 "msg" 是 MsgBody；只显示这个联系人发来的 */
	class NewMsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a msg Bundle, such as the one markRead sends, are ignored.
			Bundle b = intent.getBundleExtra("msg");
			if (b == null) {
				return;
			}
			MsgBody msg = (MsgBody) b.getSerializable("msg");
			// Only messages whose sender equals this peer are appended; they are not marked read
			// here, and the next onPause does that.
			if (msg != null && from.equals(msg.getFromUser())) {
				msgList.add(msg);
				adapter.notifyDataSetChanged();
				mListView.setSelection(msgList.size() - 1);
			}
		}
	}

	/** 左边是收到的，右边是发出的；图片消息显示图片，语音和位置显示与会话列表相同的文字 */
	class ChatAdapter extends BaseAdapter {
		/**
		 * The four constants also serve as view-type ids, so they must stay within 0 to
		 * getViewTypeCount() - 1, as ListView requires.
		 */
		private static final int LEFT_TEXT = 0, RIGHT_TEXT = 1, LEFT_IMG = 2, RIGHT_IMG = 3;

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			MsgBody msg = msgList.get(position);
			boolean coming = msg.getIsComing() == 0;
			// Only msg_type_img gets an image layout; voice and location messages use the text
			// layouts with a fixed label.
			if ("msg_type_img".equals(msg.getType())) {
				return coming ? LEFT_IMG : RIGHT_IMG;
			}
			return coming ? LEFT_TEXT : RIGHT_TEXT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (convertView == null) {
				// ListView recycles views per view type, so a recycled view always matches this
				// type and the layout only needs choosing when inflating.
				int layout = type == LEFT_TEXT ? R.layout.chat_left_content
						: type == RIGHT_TEXT ? R.layout.chat_right_content
						: type == LEFT_IMG ? R.layout.chat_left_imgs : R.layout.chat_right_imgs;
				convertView = LayoutInflater.from(ChatActivity.this).inflate(layout, parent, false);
			}
			MsgBody msg = msgList.get(position);
			((TextView) convertView.findViewById(R.id.chat_time)).setText(msg.getDate());
			if (type == LEFT_IMG || type == RIGHT_IMG) {
				Glide.with(ChatActivity.this).load(MultiImageView.imageUri(msg.getContent())).into((ImageView) convertView.findViewById(R.id.chat_img));
			} else {
				String text = msg.getContent();
				if ("msg_type_voice".equals(msg.getType())) {
					text = "[语音]";
				} else if ("msg_type_location".equals(msg.getType())) {
					text = "[位置]";
				}
				((TextView) convertView.findViewById(R.id.chat_content)).setText(text);
			}
			return convertView;
		}
	}
}
