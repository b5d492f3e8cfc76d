/*
 * Turns each incoming Smack chat message that has a non-empty body into local records and alerts.
 * processMessage derives the sender id and the bare recipient, and splits the subject into sender
 * name, time and type. For the four known types it stores a MsgBody through ChatMsgDao, broadcasts
 * it via sendNewMsg, and inserts or updates the Session row. Every such message then triggers a
 * second broadcast and a status-bar notification through showNotice. Any exception is caught and
 * printed, and the rest of that message's handling is skipped.
 */
package com.miritix.k12ter.listener;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import com.miritix.k12.model.MsgBody;
import com.miritix.k12.model.Session;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.activity.ChatActivity;
import com.miritix.k12ter.db.ChatMsgDao;
import com.miritix.k12ter.db.SessionDao;
import com.miritix.k12ter.service.MsfService;
import com.miritix.k12ter.util.SharedPreferencesInfo;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * 
 * Description : 消息监听
 */
public class MsgListener implements MessageListener {
	private KeyguardManager mKeyguardManager = null;


	private Notification mNotification;
	private boolean isShowNotice = false;
	private NotificationManager mNotificationManager;

	private MsfService context;

	private ChatMsgDao msgDao;

	private SessionDao sessionDao;

	/**
	 * Both DAOs are built once here from the service context and are reused for every message this
	 * listener receives.
	 */
	public MsgListener(MsfService context,
                       NotificationManager mNotificationManager) {
		this.context = context;
		this.mNotificationManager = mNotificationManager;
		mKeyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		
		sessionDao=new SessionDao(context);
		msgDao=new ChatMsgDao(context);
	}

	@Override
	public void processMessage(Chat chat, Message message) {
		try {
			String msgcontent = message.getBody();

			// A message whose body is empty or null is ignored entirely: nothing is stored,
			// broadcast or notified.
			if (!TextUtils.isEmpty(msgcontent)) {

				String fromId = message.getFrom();
				// Keeps the part before the first '@' and re-attaches Globals.XMPP_DOMAIN,
				// dropping the original domain and any resource. A sender with no '@' makes
				// indexOf return -1, so substring throws and the message ends in the catch.
				fromId = fromId.substring(0, fromId.indexOf("@"));
				fromId=fromId+"@"+Globals.XMPP_DOMAIN;
				
				
				String to = message.getTo();
				// The subject needs at least three '卍'-separated fields, such as
				// 'name卍time卍msg_type_text'. A null subject or fewer fields throws, and the
				// message is dropped.
				String[] splits = message.getSubject().split("卍");
				String from = splits[0];
				String msgtime = splits[1];
				String msgtype = splits[2];
				
				// Strips any '/resource' suffix, so messages and sessions are keyed on the bare
				// recipient address.
				if(to.indexOf("/")>=0){
					to=to.substring(0, to.indexOf("/"));
				}
				
				Session session=new Session();
				session.setFrom(from);
				session.setFromId(fromId);
				session.setTo(to);
				session.setNotReadCount("1");
				session.setTime(msgtime);

				// Only these four type strings store a message and touch the session. Any other
				// type goes straight to the broadcast and notification below, with no session
				// content set.
				if (msgtype.equals("msg_type_text")) {
					MsgBody msg = new MsgBody();
					msg.setToUser(to);
					msg.setFromUser(fromId);
					msg.setIsComing(0);
					msg.setContent(msgcontent);
					msg.setDate(msgtime);
					msg.setType(msgtype);
					msg.setIsReaded("0");
					msgDao.insert(msg);
					sendNewMsg(msg);
					session.setType("msg_type_text");
					session.setContent(msgcontent);
				
					// Upsert keyed on the sender's display name and the bare recipient: an
					// existing row is updated, otherwise a new one is inserted.
					if (sessionDao.isContent(from,to)) {
						sessionDao.updateSession(session);
					} else {
						sessionDao.insertSession(session);
					}
				} else if (msgtype.equals("msg_type_img")) {
					MsgBody msg = new MsgBody();
					msg.setToUser(to);
					msg.setFromUser(fromId);
					msg.setIsComing(0);
					msg.setContent(msgcontent);
					msg.setDate(msgtime);
					msg.setIsReaded("0");
					msg.setType(msgtype);
					msgDao.insert(msg);
					sendNewMsg(msg);
					// Image and location previews are saved with session type msg_type_text and a
					// fixed label in place of the body.
					session.setType("msg_type_text");
					session.setContent("[图片]");
					if (sessionDao.isContent(from,to)) {
						sessionDao.updateSession(session);
					} else {
						sessionDao.insertSession(session);
					}
				}else if (msgtype.equals("msg_type_location")) {
					MsgBody msg = new MsgBody();
					msg.setToUser(to);
					msg.setFromUser(fromId);
					msg.setIsComing(0);
					msg.setContent(msgcontent);
					msg.setDate(msgtime);
					msg.setIsReaded("0");
					msg.setType(msgtype);
					msgDao.insert(msg);
					sendNewMsg(msg);
					session.setType("msg_type_text");
					session.setContent("[位置]");
					if (sessionDao.isContent(from,to)) {
						sessionDao.updateSession(session);
					} else {
						sessionDao.insertSession(session);
					}
				}else if (msgtype.equals("msg_type_voice")) {
					MsgBody msg = new MsgBody();
					msg.setToUser(to);
					msg.setFromUser(fromId);
					msg.setIsComing(0);
					msg.setDate(msgtime);
					msg.setIsReaded("0");
					msg.setType(msgtype);
					// 语音内容格式: 路径卍时长
					String[] content = msgcontent.split("卍");
					msg.setContent(content[0]);
					msg.setBak2(content[1]);
					msgDao.insert(msg);
					sendNewMsg(msg);
					session.setType("msg_type_voice");
					session.setContent("[语音]");
					if (sessionDao.isContent(from,to)) {
						sessionDao.updateSession(session);
					} else {
						sessionDao.insertSession(session);
					}
				}

				// Sent once per message after storage, whatever the type.
				Intent intent = new Intent(
						"com.android.qq.addfriend");
				context.sendBroadcast(intent);

				// The notification text is 'name:preview'. from and fromId are passed on, so the
				// tap intent can open the chat with that sender.
				showNotice(session.getFrom() + ":" + session.getContent(),from,fromId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The MsgBody goes into a Bundle under 'msg', and that Bundle goes into the Intent extra
	 * 'msg'. Receivers must therefore read the Bundle first.
	 */
	void sendNewMsg(MsgBody msg) {
		Intent intent = new Intent("com.android.qq.newmsg");
		Bundle b = new Bundle();
		b.putSerializable("msg", msg);
		intent.putExtra("msg", b);

		context.sendBroadcast(intent);
	}

	/**
	 * Fixed notification id 144 means each new message replaces the previous notice instead of
	 * stacking. Request code 1010 with FLAG_UPDATE_CURRENT makes all notices share one
	 * PendingIntent, whose extras are overwritten by the latest sender.
	 */
	public void showNotice(String content,String from,String fromId) {
		CharSequence tickerText = content;

		Notification.Builder builder = new Notification.Builder(context);

		builder.setSmallIcon(R.drawable.ic_notice);

		builder.setTicker(tickerText);

		builder.setWhen(System.currentTimeMillis());

		Intent intent = new Intent(context, ChatActivity.class);
		// NEW_TASK lets the activity start from a service context. CLEAR_TOP reuses an existing
		// ChatActivity instead of stacking another.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("notify_from", from);
		intent.putExtra("notify_fromId", fromId);

		PendingIntent pIntent = PendingIntent.getActivity(context, 1010, intent,
		    PendingIntent.FLAG_UPDATE_CURRENT);

		builder.setAutoCancel(true);

		// Lights are always on. Sound and vibration are added per user preference, and both
		// default to on when unset.
		int defaults = Notification.DEFAULT_LIGHTS;
		if (SharedPreferencesInfo.getTagBoolean(context, "msg_is_voice", true)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (SharedPreferencesInfo.getTagBoolean(context, "msg_is_vibrate", true)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}

		builder.setDefaults(defaults);
		// setLights also sets FLAG_SHOW_LIGHTS
		builder.setLights(Color.GREEN, 500, 1000);

		builder.setContentTitle("新消息").setContentText(tickerText).setContentIntent(pIntent);
		mNotification = builder.build();

		// 发出状态栏通知
		mNotificationManager.notify(144, mNotification);
	}

}
