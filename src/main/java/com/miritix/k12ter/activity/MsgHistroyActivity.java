/*
 * Settings screen with a single clickable row. All the work happens in the confirm dialog's
 * onConfirm callback; the lifecycle hooks here are empty.
 */
package com.miritix.k12ter.activity;

import android.content.Intent;
import android.view.View;

import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.DialogUtilPool;
import com.miritix.k12ter.db.ChatMsgDao;
import com.miritix.k12ter.db.SessionDao;
import com.miritix.k12ter.interfaces.DialogCallbackIf;
import com.miritix.k12ter.util.ToastUtil;

/**
 * 消息历史记录：确认后清空所有会话和聊天消息，并通知消息页与角标刷新。
 */
public class MsgHistroyActivity extends BasicActivity implements View.OnClickListener {

	@Override
	protected void getIntentParams() {
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_setting_msg_histroy);
		setTitleBar(R.id.clear_msg_titlebar, R.string.chats_msg_old);
		findViewById(R.id.rl_chat).setOnClickListener(this);
	}

	@Override
	protected void initVolley() {
	}

	@Override
	protected void prepareData() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rl_chat) {
			DialogUtilPool.AlertConfirmDialog(this, R.string.app_title_prompt, R.string.clear_chats_allmsg,
					new DialogCallbackIf() {
						@Override
						public void onConfirm() {
							// Both tables are emptied before the broadcasts go out, so any
							// receiver that reloads on them reads empty data.
							new SessionDao(MsgHistroyActivity.this).deleteTableData();
							new ChatMsgDao(MsgHistroyActivity.this).deleteTableData();
							// The two action strings must match the receivers registered
							// elsewhere. These intents carry only the action, with no extras.
							sendBroadcast(new Intent("com.android.qq.newmsg"));
							sendBroadcast(new Intent("com.android.qq.addfriend"));
							ToastUtil.showShortToast(MsgHistroyActivity.this, "聊天记录已清空");
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}
}
