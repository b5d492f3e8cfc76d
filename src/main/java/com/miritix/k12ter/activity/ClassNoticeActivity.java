/*
 * Lets a teacher publish a class notice with a title, optional text, up to three images and an
 * optional push flag. Images are picked in PhotoWallActivity and kept as local paths in localImg,
 * which the grid displays and which shrinks when a grid item is tapped. Publishing checks the
 * input and asks for confirmation, then drives two steps through mHdl. UPLOAD_IMG uploads the
 * images and on success posts SEND_NOTES, which sends the notice with the joined image URLs. The
 * caller gets is_add true only after a successful publish.
 */
package com.miritix.k12ter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12ter.R;
import com.miritix.k12ter.adapter.CircleImgArrayAdapter;
import com.miritix.k12ter.custom.CustomGridView;
import com.miritix.k12ter.custom.DialogUtilPool;
import com.miritix.k12ter.custom.LodingDialog;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.interfaces.DialogCallbackIf;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.interfaces.UploadFileCallBack;
import com.miritix.k12ter.networks.HttpResponseCallBackError;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.SharedPreferencesInfo;
import com.miritix.k12ter.util.UploadFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发布班级公告
  */
public class ClassNoticeActivity extends BasicActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout layoutTitle;
	private EditText mTitle;
	private EditText mMsg;
	private CheckBox mCheckBox;
	private Button mButton;
	private LodingDialog mLoadingDialog;
	private String mtitles;
	private String mmsgs;
	private Context mContext;
	private TitleBarView mBarView;
	private String schoolId;
	private String teacherId;
	private String imgurl;

	private CustomGridView mGridView;
	private CircleImgArrayAdapter mImgArrayAdapter;// 图片AD

	private ImageView mImageView;// 添加图片按钮
	/**
	 * Set when the user confirms publishing and cleared only when the upload or the send fails;
	 * while it is true, release_notice ignores further taps.
	 */
	private boolean sending = false;

	/**
	 * Total cap on images; the picker is asked only for the slots still free.
	 */
	private final int maxImg = 3;// 最大允许上传3张

	private final int PHOTO_WALL_CODE = 1001;// 图片墙
	private List<String> localImg = new ArrayList<String>();// 本地图片路径集合

	/**
	 * Message codes for mHdl. UPLOAD_IMG runs first when images are chosen, and SEND_NOTES is the
	 * final step on both paths.
	 */
	private static final int UPLOAD_IMG = 3;
	private static final int SEND_NOTES = 4;
	@SuppressLint("HandlerLeak")
	private Handler mHdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_IMG:
				// 上传图片
				Map<String, File> files = UploadFileUtil
						.markUploadFile(localImg);
				// localImg is first converted into the file map that uploadFile takes.
				UploadFileUtil.uploadFile(mContext, files,
						new UploadFileCallBack<List<String>>() {

							@Override
							public void onSuccess(List<String> list) {
								// Each returned URL is followed by a #, so images a and b give
								// a#b#. trim removes only whitespace, so the trailing # stays.
								StringBuffer buffer = new StringBuffer();
								for (String img : list) {
									buffer.append(img).append("#");
								}
								imgurl = buffer.toString().trim();
								// The send runs as its own message after this callback returns and
								// reads the imgurl stored just above.
								mHdl.sendEmptyMessage(SEND_NOTES);
							}

							@Override
							public void onError() {
								ToastView.makeText(mContext,
										R.string.chat_img_upload_error);
								// The notice is not sent: the user may publish again.
								if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
									mLoadingDialog.dismiss();
								}
								sending = false;
							}
						});

				break;
			case SEND_NOTES:
				sendNotice();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initVolley() {

	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_release_class_noti);
		mBarView = setTitleBar(R.id.reclastu_titlebar,
				R.string.release_class_notice);
		mBarView.setLeftIconClickListener(this);
		mTitle = (EditText) findViewById(R.id.release_class_noti_title);
		mMsg = (EditText) findViewById(R.id.release_class_noti_msg);
		mCheckBox = (CheckBox) findViewById(R.id.jpush_checkbox);
		mButton = (Button) findViewById(R.id.release_notice_btn);
		layoutTitle = (LinearLayout) findViewById(R.id.rele_notes_ll2);
		mImageView = (ImageView) findViewById(R.id.send_note_adimg_btn);
		mGridView = (CustomGridView) findViewById(R.id.send_notes_grid_imgs);
		mImageView.setOnClickListener(this);
		mButton.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);

		mTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					layoutTitle
							.setBackgroundResource(R.drawable.layout_style_theme_border);
				} else {
					layoutTitle
							.setBackgroundResource(R.drawable.layout_style_border);
				}
			}
		});
	}

	@Override
	protected void getIntentParams() {

	}

	@Override
	protected void prepareData() {
		mContext = this;
		mLoadingDialog = new LodingDialog(ClassNoticeActivity.this);
		teacherId = SharedPreferencesInfo.getTagString(
				ClassNoticeActivity.this, "teacherid");// 教师ID
		schoolId = SharedPreferencesInfo.getTagString(
				ClassNoticeActivity.this, "schoolId");// 学校ID
		mImgArrayAdapter = new CircleImgArrayAdapter(ClassNoticeActivity.this,
				localImg, true);
		mGridView.setAdapter(mImgArrayAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_note_adimg_btn:
			Intent intent = new Intent(this, PhotoWallActivity.class);
			// With 2 images already chosen the picker may return 1 more. With 3 the count is 0, so
			// a toast is shown and the picker is not opened.
			int optionalNum;
			if (localImg != null && localImg.size() > 0) {
				// 图片最大允许3张 ，如果选择分组已经添加两张图片，则只允许再选择一张
				optionalNum = maxImg - localImg.size();
			} else {
				optionalNum = maxImg;
			}
			if (optionalNum == 0) {
				ToastView.makeText(ClassNoticeActivity.this,
						R.string.callback_img_maxupload);
				return;
			}
			intent.putExtra("maxNum", optionalNum);
			startActivityForResult(intent, PHOTO_WALL_CODE);
			break;
		case R.id.release_notice_btn:
			release_notice();
			break;
		case R.id.ivBack_titlebar_layout:
			// Leaving by the back icon reports is_add false, so the caller knows nothing was
			// published.
			Intent result = new Intent();
			result.putExtra("is_add", false);
			setResult(RESULT_OK, result);
			finish();
			break;
		default:
			break;
		}
	}

	private void release_notice() {
		/**
		 * 点击发布，弹出对话框，确认是否发布 发布中 请稍候... 发布成功 返回班级公告管理层
		 * */
		mtitles = mTitle.getText().toString();
		mmsgs = mMsg.getText().toString();
		// The checks run in order and stop at the first that fails: title, school id, teacher id,
		// then content. A notice with neither text nor images is silently not sent, and text over
		// 230 characters is rejected.
		if (mtitles.equals("")) {
			ToastView.makeText(ClassNoticeActivity.this,
					R.string.class_notice_title_null);
		} else if (schoolId.equals("")) {
			ToastView.makeText(ClassNoticeActivity.this,
					R.string.class_notice_error_sch);
		} else if (teacherId.equals("")) {
			ToastView.makeText(ClassNoticeActivity.this,
					R.string.class_notice_error_teach);
		} else if (mmsgs.equals("") && localImg.size() == 0) {
			// 内容和图片都为空时不发布
		} else if (!mmsgs.equals("") && mmsgs.length() > 230) {
			ToastView.makeText(ClassNoticeActivity.this,
					R.string.class_notice_msg_count);
		} else if (!sending) {
			// Reached only when no publish is under way; a tap while sending does nothing.
			DialogCallbackIf callbackIf = new DialogCallbackIf() {

				@Override
				public void onConfirm() {
					mLoadingDialog.setProgress("发布中  请稍后..");
					mLoadingDialog.show();
					sending = true;// 不允许重复发送

					// With images, the upload step runs first and itself posts the send; without
					// images, the notice is sent directly.
					if (localImg != null && localImg.size() > 0) {
						mHdl.sendEmptyMessage(UPLOAD_IMG);
					} else {
						mHdl.sendEmptyMessage(SEND_NOTES);
					}

				}

				@Override
				public void onCancel() {

				}
			};
			DialogUtilPool.AlertConfirmDialog(ClassNoticeActivity.this,
					R.string.app_title_prompt, "你确定要发布吗？", callbackIf);
		}
	}

	/**
	 * 发送通知
	 * */
	private void sendNotice() {
		// Uses the title and text captured when publish was tapped, not the fields' current
		// contents.
		RequestBody requestBody = new RequestBody();
		requestBody.put("schoolId", schoolId);
		requestBody.put("teacherId", teacherId);
		requestBody.put("title", mtitles);
		requestBody.put("content", mmsgs);
		if (mCheckBox.isChecked()) {
			// isPush is the string 1 when the push box is ticked and 0 otherwise.
			requestBody.put("isPush", "1");
		} else {
			requestBody.put("isPush", "0");
		}
		// imgurl holds the URLs from the last successful upload and is still null if no upload has
		// succeeded.
		requestBody.put("picUrl", imgurl);
		WebServiceIf.releasing_notices(ClassNoticeActivity.this, requestBody,
				new ResultInterface<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
						}
						ToastView.makeText(ClassNoticeActivity.this,
								R.string.release_succ);
						// On success the caller gets is_add true and the screen closes; sending
						// stays true, so the same notice cannot be published twice.
						Intent result = new Intent();
						result.putExtra("is_add", true);
						setResult(RESULT_OK, result);
						finish();
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						 if (mLoadingDialog != null &&
						 mLoadingDialog.isShowing()) {
						 mLoadingDialog.dismiss();
						 }
						// Not published: the server's message is shown and the user may publish again.
						HttpResponseCallBackError.doException(errorMsg, ClassNoticeActivity.this);
						sending = false;
					}
				});
	}

	@Override
	public void onBackPressed() {
		// The result is set before the screen finishes, or the caller never gets it.
		Intent result = new Intent();
		result.putExtra("is_add", false);
		setResult(RESULT_OK, result);
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped grid position is used directly as an index into localImg, so the grid must
		// list images in localImg order.
		localImg.remove(position);
		mImgArrayAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and a non-null intent are checked. The paths in seleImg are
		// appended after the images already chosen.
		if (requestCode == PHOTO_WALL_CODE && data != null) {
			ArrayList<String> seleImg = data
					.getStringArrayListExtra("seleImg");
			localImg.addAll(seleImg);
			mImgArrayAdapter.notifyDataSetChanged();
		}
	}
}
