/*
 * Collects feedback text and, after a confirmation dialog, sends it to the server together with
 * the stored teacher id. Success shows a toast and closes the screen; failure leaves the text in
 * place for another try. The input's surrounding layout is highlighted while the text box has
 * focus.
 */
package com.miritix.k12ter.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.DialogUtilPool;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.interfaces.DialogCallbackIf;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.networks.HttpResponseCallBackError;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.SharedPreferencesInfo;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends BasicActivity implements View.OnClickListener {
	private EditText mEditText;
	private Button mButton;
	private LinearLayout mLayout;

	private TitleBarView mBarView;

	@Override
	protected void initVolley() {

	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.feed_back);
		mBarView = setTitleBar(R.id.feedback_titlebar, R.string.setting_feedback);
		mBarView.setLeftIconClickListener(this);
		mLayout = (LinearLayout) findViewById(R.id.rele_notes_ll4);
		mEditText = (EditText) findViewById(R.id.feed_back_msg);
		mButton = (Button) findViewById(R.id.feed_back_btn);
		mButton.setOnClickListener(this);
		// The surrounding layout's border follows the text box's focus: layout_style_border_two
		// while focused, layout_style_border otherwise.
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mLayout.setBackgroundResource(R.drawable.layout_style_border_two);

				} else {
					mLayout.setBackgroundResource(R.drawable.layout_style_border);
				}
			}
		});
	}

	@Override
	protected void getIntentParams() {

	}

	@Override
	protected void prepareData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feed_back_btn:
			String feedbackMsg = mEditText.getText().toString();
			// Empty input shows a toast instead of the dialog. Any non-empty text, even spaces
			// only, is accepted.
			if (feedbackMsg != null && !feedbackMsg.equals("")) {
				DialogCallbackIf callbackIf = new DialogCallbackIf() {

					@Override
					public void onConfirm() {
						// Sending happens only after the user confirms; cancelling leaves the text
						// and the screen as they are.
						feedBack();
					}

					@Override
					public void onCancel() {

					}
				};
				DialogUtilPool.AlertConfirmDialog(FeedbackActivity.this,
						R.string.app_title_prompt,
						R.string.app_title_sure_feedback, callbackIf);
			} else {
				ToastView.makeText(FeedbackActivity.this,
						R.string.send_feed_back_null);
			}
			break;
		case R.id.ivBack_titlebar_layout:
			finish();
			break;
		default:
			break;
		}
	}

	/** 向服务器发送意见反馈信息 **/
	protected void feedBack() {
		// The text is read again from the field at send time, not taken from the value checked in
		// onClick. mid is the id stored under teacherid, and mark is the fixed value 2.
		String id = SharedPreferencesInfo.getTagString(FeedbackActivity.this,
				"teacherid");
		RequestBody requestBody = new RequestBody();
		requestBody.put("mid", id);
		requestBody.put("mark", "2");
		requestBody.put("content", mEditText.getText().toString());
		WebServiceIf.sendFeedBack(FeedbackActivity.this, requestBody,
				new ResultInterface<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ToastView.makeText(FeedbackActivity.this,
								R.string.send_feed_back_succ);
						FeedbackActivity.this.finish();
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						// The screen stays open with its text on failure, so the user can send
						// again.
						HttpResponseCallBackError.doException(errorMsg, FeedbackActivity.this);
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
