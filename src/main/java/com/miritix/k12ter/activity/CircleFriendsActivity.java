/*
 * Shows a paged list of class-circle posts for the teacher's classes and lets the teacher comment
 * on them or reply to comments. prepareData reads the teacher and school ids and the teacher's
 * name from shared preferences and builds the class id list from a cached JSON string. It then
 * attaches the adapter and loads page one. onRefresh and onLoadMore set currentPage and
 * mIsRefreshing before calling initData, whose response either replaces or extends mList. A
 * CLICK_RECEIVED_ACTION broadcast stores which post and comment is being answered and opens the
 * comment bar. publishComm posts the text, and on success the handler appends a matching local
 * comment to that post.
 */
package com.miritix.k12ter.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.CourseClassBody;
import com.miritix.k12.model.FriendDynaComments;
import com.miritix.k12.model.FriendDynamics;
import com.miritix.k12.model.PClasses;
import com.miritix.k12ter.R;
import com.miritix.k12ter.adapter.CircleFriendsAdapter;
import com.miritix.k12ter.custom.LodingDialog;
import com.miritix.k12ter.custom.RefreshListView;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.db.ContactPersonDao;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.SharedPreferencesInfo;
import com.umeng.socialize.utils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 朋友圈模块主界面
 */
public class CircleFriendsActivity extends BasicActivity implements View.OnClickListener,
		RefreshListView.IHListViewListener {

	private Context mContext;

	private TitleBarView titleBarView;

	private RefreshListView listView;

	private CircleFriendsAdapter cAdapter;

	/**
	 * One-based page number sent in the pager. onLoadMore raises it before the request, and an
	 * empty or failed load-more lowers it again so the same page is asked for next time.
	 */
	private int currentPage = 1;

	/**
	 * Index into mList of the post being commented on, taken from the broadcast's "poi" extra; it
	 * is -1 when that extra is absent.
	 */
	private int arrayIndex, viewholderItemType; // 当前动态position

	/**
	 * Page size sent with every search request.
	 */
	private int pageCountNum = 10;
	
	/**
	 * True for the first load and for pull-to-refresh, false for load-more; AssembleList uses it
	 * to choose between replacing and appending, and initData uses it to pick the empty-page
	 * message.
	 */
	private boolean mIsRefreshing=true;

	private String circleid, sclassid; // 动态id和班级id

	private List<FriendDynamics> mList = new ArrayList<FriendDynamics>();

	private LayoutInflater inflater;

	private ContactPersonDao mDao;

	private String teacherid, schoolid; // 教师id和学校id

	private String teacherName; // 教师名字

	/**
	 * Comment id returned by the server after posting, copied into the locally added comment.
	 */
	private String callBackCommid;

	/**
	 * Set by the receiver on each broadcast and kept until the next one; a non-empty replyids
	 * marks the comment as a reply to another comment.
	 */
	private String replyids, replyUserId, replyName, replyRole; // 回复id 回复角色，
																// 回复名字

	private List<CourseClassBody> mClasses = new ArrayList<CourseClassBody>();

	/**
	 * Class ids joined with '#' into the sclassId parameter of every search.
	 */
	private List<String> classesId = new ArrayList<String>();

	private LodingDialog mLoadingDialog;

	// 评论框相关参数
	private EditText mEditText;

	private LinearLayout chatFaceContainer, mCommBackLayout;

	private ImageView mfaceImgBtn;

	private TextView mCommBtn;

	private InputMethodManager mInputManager;

	private ActionClickReceiver mActionClickReceiver;

	public static final String CLICK_RECEIVED_ACTION = "click_action";

	/**
	 * True while the input is empty, so the send button closes the comment bar instead of posting.
	 */
	private boolean closeComm = true;

	private final int COMM_CALLBACK = 100;

	@SuppressLint("HandlerLeak")
	private Handler mHdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMM_CALLBACK: {
				closeCommView();
				// Builds a local copy of the posted comment so the post shows it without a reload;
				// the text is read from mEditText here, so clearing the field must stay last.
				FriendDynamics friendDynamics = mList.get(arrayIndex);
				List<FriendDynaComments> comments = friendDynamics.getComments();
				FriendDynaComments friendc = new FriendDynaComments();
				friendc.setContent(mEditText.getText().toString());
				// "01" matches the publishRole sent in publishComm.
				friendc.setReplayRole("01");
				friendc.setReplyName(teacherName);
				friendc.setReplyUserId(teacherid);
				friendc.setCommentId(callBackCommid);
				// Only a reply gets the replied-to comment's fields; a plain comment leaves them
				// unset.
				if (replyids != null && !replyids.equals("")) {
					friendc.setByCommentId(replyids);
					friendc.setByReplayRole(replyRole);
					friendc.setByReplyName(replyName);
					friendc.setByReplyUserId(replyUserId);
				}
				comments.add(friendc);
				cAdapter.updateView(arrayIndex, comments);
				mEditText.setText("");
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so any override the superclass calls from onCreate can
		// already use the context and the DAO.
		mContext = this;
		mDao = ContactPersonDao.getInstance(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVolley() {

	}

	@Override
	protected void initLayout() {
		// 软键盘弹出时平移界面
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.circle_friends);
		titleBarView = setTitleBar(R.id.circlef_titlebar,
				R.string.classes_cricle_titler);
		titleBarView.setLeftIconClickListener(this);
		titleBarView.setRightIconVisibility(true);
		titleBarView.setRightIconClickListener(this);
		View header = View.inflate(mContext, R.layout.circle_friend_header,
				null);
		// 评论控件
		chatFaceContainer = (LinearLayout) findViewById(R.id.chat_face_container);
		mCommBackLayout = (LinearLayout) findViewById(R.id.comments_Reply_lay);
		mEditText = (EditText) findViewById(R.id.input_sms_cr);
		mEditText.setOnClickListener(this);
		mCommBtn = (TextView) findViewById(R.id.send_sms_cr);
		mCommBtn.setOnClickListener(this);
		mfaceImgBtn = (ImageView) findViewById(R.id.image_face_cr);
		mfaceImgBtn.setOnClickListener(this);
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		// Only afterTextChanged does work, switching the send button between close and reply on
		// each edit.
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				imputTypeChange(editable);
			}
		});
		listView = (RefreshListView) findViewById(R.id.circle_friend_lv);
		listView.addHeaderView(header);
		// Pull-up loading is enabled; the list reports back through onRefresh and onLoadMore of
		// this class.
		listView.setPullLoadEnable(true);
		listView.setHListViewListener(this);

	}

	/**
	 * 进入该界面输入类型切换(回复，关闭)
	 * 
	 * @param editable
	 */
	private void imputTypeChange(Editable editable) {
		// Only a fully empty field counts as empty; a single space already turns the button into
		// "回复" and lets publishComm run.
		if (editable.toString().equals("")) {
			mCommBtn.setText("关闭");
			closeComm = true;
		} else {
			mCommBtn.setText("回复");
			closeComm = false;
		}
	}

	@Override
	protected void getIntentParams() {

	}

	@Override
	protected void prepareData() {
		mLoadingDialog = new LodingDialog(this);
		registerMessageReceiver();
		mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		teacherid = SharedPreferencesInfo
				.getTagString(mContext, "teacherid");
		schoolid = SharedPreferencesInfo.getTagString(mContext, "schoolId");
		teacherName = SharedPreferencesInfo.getTagString(mContext,
				"teacher_name");
		initClassMsg();
		// The adapter must exist before initData, since its response calls notifyDataSetChanged on
		// it.
		cAdapter = new CircleFriendsAdapter(this, mList, listView);
		listView.setAdapter(cAdapter);
		initData();
	}

	public void registerMessageReceiver() {
		mActionClickReceiver = new ActionClickReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(CLICK_RECEIVED_ACTION);
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps are not delivered to it.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mActionClickReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mActionClickReceiver, filter);
		}
	}

	public class ActionClickReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras leave the string fields null and the ints at -1.
			if (CLICK_RECEIVED_ACTION.equals(intent.getAction())) {
				circleid = intent.getStringExtra("circleid");
				sclassid = intent.getStringExtra("sclassid");
				arrayIndex = intent.getIntExtra("poi", -1);
				viewholderItemType = intent.getIntExtra("itemtype", -1);
				replyids = intent.getStringExtra("replyid");
				replyRole = intent.getStringExtra("byReplayRole");
				replyName = intent.getStringExtra("byReplyName");
				replyUserId = intent.getStringExtra("byReplyUserId");
				mCommBackLayout.setVisibility(View.VISIBLE);
				// toggleSoftInput flips the keyboard's current state, showing it when hidden.
				mInputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				mEditText.requestFocus();
			}
		}
	}

	/**
	 * 初始化老师相关班级信息
	 */
	private void initClassMsg() {
		// The cache is keyed by teacher id and holds a JSON array of classes; a missing or empty
		// cache leaves both lists empty, so the search sends an empty sclassId.
		String jsonData = mDao
				.getSafetyCache(SharedPreferencesInfo
						.getTagString(mContext, "teacherid"));
		if (null != jsonData && !jsonData.equals("")) {
			List<PClasses> mListpc = JSON.parseArray(jsonData, PClasses.class);
			if (mListpc == null || mListpc.size() <= 0)
				return;
			for (PClasses pc : mListpc) {
				classesId.add(pc.getSclassId());
				CourseClassBody classBody = new CourseClassBody();
				classBody.setGrade("");
				classBody.setGradeClass(pc.getSclassId());
				classBody.setGradeCName(pc.getClassName());
				mClasses.add(classBody);
			}
		}
	}

	/**
	 * 查询班级圈
	 */
	private void initData() {
		RequestBody requestBody = new RequestBody();
		// For ids "a" and "b" the parameter becomes "a#b#", with a trailing '#'.
		StringBuffer buffer = new StringBuffer();
		for (String cid : classesId) {
			buffer.append(cid);
			buffer.append("#");
		}
		requestBody.put("sclassId", buffer.toString());
		requestBody.put("userId", teacherid);
		// For page 2 and size 10 the pager holds the strings "2" and "10".
		Map<String, String> pager = requestBody.setPager(currentPage + "",
				pageCountNum + "");
		requestBody.put("pager", pager);
		WebServiceIf.serachCircleTrends(mContext, requestBody,
				new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						listView.stopLoadMore();
						listView.stopRefresh();
						String data=response.getString("result");
						Log.e("datadef", data);
						List<FriendDynamics> list=JSON.parseArray(data, FriendDynamics.class);
						// An empty first page or refresh only shows a toast. An empty load-more
						// steps the page back and reports that everything is loaded. Any rows are
						// merged through AssembleList.
						if(mIsRefreshing&&list.size()==0){
							ToastView.makeText(mContext, R.string.none_message);
						}else if(!mIsRefreshing&&list.size()==0){
							if(currentPage>1) currentPage-=1;
							ToastView.makeText(mContext, R.string.data_loding_down);
						}else {
							AssembleList(list);
						}
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						listView.stopLoadMore();
						listView.stopRefresh();
						// The failed page is asked for again by the next load-more.
						if(!mIsRefreshing&&currentPage>1) currentPage-=1;
						ToastView.makeText(mContext, R.string.no_data_database);
					}
				});
	}

	/**
	 * 组装数据
	 * @param list
	 */
	private void AssembleList(List<FriendDynamics> list){
		// A refresh replaces the old rows, while a load-more appends. Jumping to the last visible
		// position keeps the view near where the user scrolled.
		if(mIsRefreshing) mList.clear();
		mList.addAll(list);
		cAdapter.notifyDataSetChanged();
		if(!mIsRefreshing)listView.setSelection(listView.getLastVisiblePosition());
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the input hides the face panel so it does not sit beside the keyboard.
		case R.id.input_sms_cr: {
			if (chatFaceContainer.getVisibility() == View.VISIBLE) {
				chatFaceContainer.setVisibility(View.GONE);
			}
		}
			break;
		case R.id.send_sms_cr: {
			if (closeComm)
				closeCommView();
			else
				publishComm();
		}
			break;
		case R.id.ivBack_titlebar_layout: {
			finish();
		}
			break;
		// mClasses is an ArrayList, so the Serializable cast holds. Request code 1001 is checked
		// in onActivityResult.
		case R.id.iv_titlebar_layout_right_imgs: {
			Intent intent = new Intent(this, SendDynamicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("classes", (Serializable) mClasses);
			intent.putExtra("classBundle", bundle);
			startActivityForResult(intent, 1001);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 发布评论信息请求接口
	 */
	private void publishComm() {
		// The progress text depends on whether this is a reply to a comment or a plain comment.
		if (replyids != null && !replyids.equals("")) {
			mLoadingDialog.setProgress("回复评论中..");
		} else {
			mLoadingDialog.setProgress("评论中..");
		}
		mLoadingDialog.show();
		RequestBody requestBody = new RequestBody();
		requestBody.put("content", mEditText.getText().toString());
		requestBody.put("circleId", circleid);
		requestBody.put("commentUserId", teacherid);
		// replyids is null or empty for a plain comment.
		requestBody.put("replyId", replyids);
		requestBody.put("sclassId", sclassid);
		requestBody.put("schoolId", schoolid);
		requestBody.put("publishRole", "01");
		WebServiceIf.trendsComment(mContext, requestBody,
				new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
						}
						// The handler later reads this id together with the input text as it is at
						// that moment.
						callBackCommid = response.getString("commentId");
						mHdl.sendEmptyMessage(COMM_CALLBACK);
					}

					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
							mLoadingDialog.dismiss();
						}
						ToastView.makeText(mContext, R.string.error_data_comm);
					}
				});
	}

	/**
	 * 关闭软键盘
	 */
	private void closeCommView() {
		// Hides the keyboard, the face panel and the comment bar but leaves the typed text in
		// place.
		hideSoftInputView();
		if (chatFaceContainer.getVisibility() == View.VISIBLE) {
			chatFaceContainer.setVisibility(View.GONE);
		}
		mCommBackLayout.setVisibility(View.GONE);
	}

	@Override
	public void onRefresh() {
		// Also called from onActivityResult, so a new post always reloads from page one.
		currentPage = 1;
		mIsRefreshing=true;
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001 && data != null) {
			// A missing extra counts as added. The list reloads from the first page, where the new
			// post stands.
			boolean isadd = data.getBooleanExtra("is_add", true);
			if (isadd) {
				onRefresh();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only a receiver that prepareData actually registered.
		if (mActionClickReceiver != null) {
			unregisterReceiver(mActionClickReceiver);
		}
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request; the empty and error paths in initData undo this
		// when the page brings nothing.
		mIsRefreshing=false;
		++currentPage;
		initData();
	}
}
