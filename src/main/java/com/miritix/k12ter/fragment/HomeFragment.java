/*
 * Home screen for a teacher: a banner of school images, a weather panel, shortcuts to homework and
 * notices, and a paged feed of class posts with an inline comment box. Startup is a chain of
 * messages on mHdl: onActivityCreated sends LOAD_SCHOOL_NICE, the school lookup then sends
 * LOAD_CLASSES_CIRCLE, and the first feed page triggers the weather load, which ends in
 * SET_WEATHER. ActionClickReceiver feeds in two kinds of event: the comment target chosen in a
 * feed row, and new posts. A new post is shown at the top of mList at once, then its images are
 * uploaded and it is sent; a failure removes it again. The feed, its paging state and the comment
 * target fields are shared by the network callbacks, the handler and the receiver.
 */
package com.miritix.k12ter.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import com.miritix.k12.model.TodayWeather;
import com.miritix.k12.model.WeatherBody;
import com.miritix.k12ter.R;
import com.miritix.k12ter.activity.HomeworkMainActivity;
import com.miritix.k12ter.activity.NoticeMainActivity;
import com.miritix.k12ter.activity.SendDynamicActivity;
import com.miritix.k12ter.activity.WeatherMsgActivity;
import com.miritix.k12ter.adapter.CircleFriendsAdapter;
import com.miritix.k12ter.custom.CusLinearLayout;
import com.miritix.k12ter.custom.LodingDialog;
import com.miritix.k12ter.custom.RefreshListView;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.db.ContactPersonDao;
import com.miritix.k12ter.db.DBHelper;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.interfaces.UploadFileCallBack;
import com.miritix.k12ter.manager.WeatherManager;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.KeyBoardUtil;
import com.miritix.k12ter.util.LoadLocalImg.PhotoUtils;
import com.miritix.k12ter.util.SharedPreferencesInfo;
import com.miritix.k12ter.util.UploadFileUtil;
import com.miritix.k12ter.util.baiduWeather.BaiduWeather;
import com.miritix.k12ter.util.map.MapLocation;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ImageAdapter;
import org.taptwo.android.widget.ViewFlow;

/**
 * Every listener interface here is wired up in onActivityCreated: plain clicks, clicks on the
 * custom shortcut layouts, pull-to-refresh and load-more, touches and scrolls on the feed, and
 * edits in the comment box.
 */
public class HomeFragment extends BasicFragment implements View.OnClickListener, CusLinearLayout.MyOnClickListener, RefreshListView.IHListViewListener, View.OnTouchListener, AbsListView.OnScrollListener, TextWatcher{

	/**
	 * Broadcast actions that ActionClickReceiver handles: the first opens the comment box for a
	 * feed item, the second delivers a post to send.
	 */
	public static final String CLICK_RECEIVED_ACTION = "click_action";
	public static final String SEND_CIRCLE = "send_circle";

	/**主界面元素**/
	private TitleBarView titleBarView;
	private View headView,rootview;;
	private ViewFlow viewFlow;
	private CusLinearLayout tasklin,remindlin;
	private WeatherBody weathers;
	private TextView weatherAddr,weatherAir,weatherDu,sendc,mCommBtn;
	private ImageView weatherIcon;
	private LinearLayout mWeatherParent,mCommBackLayout;
	private EditText mEditText;
	private RefreshListView listView;
	private ImageView returntop;
	/**
	 * What codes for mHdl; each case in handleMessage runs one step of the load or send chains on
	 * the main thread.
	 */
	private static final int COMM_CALLBACK = 100;
	private static final int WEATHER_CITY = 101,SET_WEATHER = 102;
	private static final int LOAD_SCHOOL_NICE = 103;
	private static final int LOAD_CLASSES_CIRCLE = 104;
	private static final int UPLOAD_IMG_CIRCLE = 105;
	private static final int SEND_CIRCLE_DATA = 106;
	/**
	 * True while the comment box is empty; the send button then closes the box instead of
	 * publishing. imputTypeChange keeps it in step with the text.
	 */
	private boolean closeComm = true;
	/**公共变量**/
	private String[] imgArray = new String[4];
	/**
	 * Feed position of the item being commented on, taken from the "poi" extra (-1 when missing);
	 * COMM_CALLBACK indexes mList with it.
	 */
	private int arrayIndex;
	private ImageAdapter bannerAdapter;
	private CircleFriendsAdapter cAdapter;
	private LodingDialog mLoadingDialog;
	
	/**数据对象**/
	private Context mContext;
	private ContactPersonDao mDao;
	/**
	 * circleid, sclassid and replyids, with the reply fields on the next line, are set by the
	 * receiver and read by publishComm and COMM_CALLBACK; callBackCommid holds the id the server
	 * returns for a new comment.
	 */
	private String teacherid,teacherName,schoolid,sclassid,circleid,replyids,callBackCommid;
	private String replyRole,replyName,replyUserId;
	private ActionClickReceiver mActionClickReceiver;
	/**
	 * Paging is 1-based with 5 posts per page; both values are sent as strings in the pager map.
	 */
	private int currentPage = 1,pageCountNum = 5;
	/**
	 * True means the next feed result replaces mList; false means it is appended as a further
	 * page.
	 */
	private boolean mIsRefreshing = true;
	private List<FriendDynamics> mList = new ArrayList<FriendDynamics>();
	private List<String> classesId = new ArrayList<String>();
	private List<CourseClassBody> mClasses = new ArrayList<CourseClassBody>();
	/**
	 * The post being sent, its local image paths and, after upload, the uploaded paths joined by
	 * '#'.
	 */
	private FriendDynamics mode;
	private List<String> localImg = new ArrayList<String>();
	private String serverImg;
	//在主线程处理网络回调后的界面更新
	@SuppressLint("HandlerLeak")
	private Handler mHdl = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COMM_CALLBACK:
				closeCommView();
				FriendDynamics friendDynamics = mList.get(arrayIndex);
				List<FriendDynaComments> comments = friendDynamics.getComments();
				FriendDynaComments friendc = new FriendDynaComments();
				friendc.setContent(mEditText.getText().toString());
				friendc.setReplayRole("01");
				friendc.setReplyName(teacherName);
				friendc.setReplyUserId(teacherid);
				friendc.setCommentId(callBackCommid);
				// The "by" fields are filled only when the comment answers another comment, which
				// is when replyids is non-empty.
				if(replyids != null && !replyids.equals("")){
					friendc.setByCommentId(replyids);
					friendc.setByReplayRole(replyRole);
					friendc.setByReplyName(replyName);
					friendc.setByReplyUserId(replyUserId);
				}
				comments.add(friendc);
				cAdapter.updateView(arrayIndex, comments);
				mEditText.setText("");
				break;
			case LOAD_SCHOOL_NICE: 
				serachSchoolSite();//查询学校环境
				break;
			case WEATHER_CITY:
				loadWeather();
				break;
			case SET_WEATHER:
				// Skips the update when no weather has been parsed yet.
				if(weathers != null){
					TodayWeather today = weathers.getToday();
					weatherAddr.setText(weathers.getCity());
					weatherDu.setText(today.getCurTemp());
					weatherAir.setText(today.getType() + "  " + today.getLowtemp()+"/"+today.getHightemp());
		    		// The weather type is mapped to an image name, and the name to a drawable
		    		// resource id.
		    		String wicon = WeatherManager.getInstance(mContext).getWeatherIcon(mContext, today.getType());
		    		weatherIcon.setImageResource(PhotoUtils.getIdByImageName(mContext, wicon));
				}
				break;
			case LOAD_CLASSES_CIRCLE:
				loadCircleData();		
				break;
			case UPLOAD_IMG_CIRCLE:
				uploadImg();
				break;
			case SEND_CIRCLE_DATA:
				sendDynamics();
				break;
			}
			};
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext must be set before initData, which reads preferences and the database through
		// it.
		mContext = getActivity();
		initData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((Activity)mContext).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		rootview = inflater.inflate(R.layout.activity_index,container, false);
		// Inflated with no parent, because it becomes the feed's header view in onActivityCreated.
		headView = View.inflate(mContext, R.layout.home_main_headview, null);
		titleBarView = (TitleBarView) rootview.findViewById(R.id.home_frag_titlebar);
		titleBarView.setLeftIconVisibility(false);
		titleBarView.setRightIconVisibility(false);
		titleBarView.setTitle(R.string.user_name);
		viewFlow = (ViewFlow) headView.findViewById(R.id.viewflow);
		tasklin = (CusLinearLayout) headView.findViewById(R.id.home_zy);
		remindlin = (CusLinearLayout) headView.findViewById(R.id.home_tz);
		listView = (RefreshListView) rootview.findViewById(R.id.home_circle_friend);
		returntop = (ImageView) rootview.findViewById(R.id.return_list_top_btn);
		mWeatherParent = (LinearLayout) headView.findViewById(R.id.weather_parent);
		weatherIcon = (ImageView) headView.findViewById(R.id.weather_icon);
		weatherAddr = (TextView) headView.findViewById(R.id.weather_addr);
		weatherAir = (TextView) headView.findViewById(R.id.weather_air);
		weatherDu = (TextView) headView.findViewById(R.id.weather_du);
		viewFlow = (ViewFlow) headView.findViewById(R.id.viewflow);
		mCommBackLayout = (LinearLayout) rootview.findViewById(R.id.comments_Reply_lay);
		mEditText = (EditText) rootview.findViewById(R.id.input_sms_cr);
		mCommBtn = (TextView) rootview.findViewById(R.id.send_sms_cr);
		sendc = (TextView) headView.findViewById(R.id.home_menu_sendcircle);
		return rootview;
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		registerMessageReceiver();
		mLoadingDialog = new LodingDialog(mContext);
		SetBarTintHeight(rootview.findViewById(R.id.home_frag_titlebar),getActivity());
		// The banner shows imgArray, buffers as many pages as there are images, and switches
		// slides every 4500 ms.
		bannerAdapter = new ImageAdapter(getActivity(),imgArray);
		viewFlow.setAdapter(bannerAdapter);
	    viewFlow.setmSideBuffer(imgArray.length);
		CircleFlowIndicator indic = (CircleFlowIndicator) headView.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(0);
		viewFlow.startAutoFlowTimer(); // 启动自动播放 
		tasklin.setMyListener(this);
		remindlin.setMyListener(this);
		listView.addHeaderView(headView);
		listView.setPullLoadEnable(true);
		listView.setHListViewListener(this);
		listView.setOnTouchListener(this);
		listView.setOnScrollListener(this);
		// The footer text stays hidden until AssembleList holds more than five posts.
		listView.hideFootText();
		mWeatherParent.setOnClickListener(this);
		mEditText.setOnClickListener(this);
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.addTextChangedListener(this);
		mCommBtn.setOnClickListener(this);
		returntop.setOnClickListener(this);
		sendc.setOnClickListener(this);
		// The class ids must be loaded before the feed request, because loadCircleData builds its
		// sclassId parameter from them.
		initClassMsg();
		cAdapter = new CircleFriendsAdapter(getActivity(), mList,listView);
		listView.setAdapter(cAdapter);
		// Starts the startup chain with the school images; the feed and then the weather follow
		// from its callbacks.
		mHdl.sendEmptyMessage(LOAD_SCHOOL_NICE);
	};
	
	public void registerMessageReceiver() {
        // One receiver for the fragment's life: a new view keeps it (unregistered in onDestroy).
        if (mActionClickReceiver != null) {
            return;
        }
        mActionClickReceiver = new ActionClickReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority for this filter, so among ordered broadcast receivers this one is called
        // early.
        filter.setPriority(1000);
        filter.addAction(HomeFragment.CLICK_RECEIVED_ACTION);
        filter.addAction(HomeFragment.SEND_CIRCLE);
        // Not exported (the flag exists from API 33): broadcasts of other apps stay out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(mActionClickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mActionClickReceiver, filter);
        }
    }
	
	/**
	 * Loads the ids and the cached banner list. The cache is the image list followed by a
	 * separator character and the school id it belongs to; it is used only when the text after the
	 * separator equals the current schoolid. Example: for "…卍12", indexOf finds the separator and
	 * the substring is "12", which must match. If the separator is missing, indexOf gives -1 and
	 * the whole string is compared instead.
	 */
	private void initData() {
		mDao = ContactPersonDao.getInstance(mContext);
		DBHelper dbHelper = DBHelper.getInstance(mContext);
		dbHelper.createTable(dbHelper.getWritableDatabase());
		teacherid = SharedPreferencesInfo.getTagString(mContext, "teacherid");
		schoolid = SharedPreferencesInfo.getTagString(mContext, "schoolId");
		teacherName = SharedPreferencesInfo.getTagString(mContext, "teacher_name");
		String imgs = SharedPreferencesInfo.getTagString(mContext, "elegant_appearance");
		if(imgs != null && !imgs.equals("")){
			try {
				int spstr = imgs.indexOf("卍");
				String schid = imgs.substring(spstr + 1, imgs.length());
				if(schid != null && schid.equals(schoolid)){
					imgArray = imgs.split("#");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rebuilds both class lists from the cached JSON array stored under the teacher id. Each class
	 * gives an id for the feed query and a CourseClassBody with an empty grade, which is passed to
	 * SendDynamicActivity.
	 */
	private void initClassMsg() {
		// A new view reads the classes again
		classesId.clear();
		mClasses.clear();
		String jsonData = mDao.getSafetyCache(SharedPreferencesInfo.getTagString(mContext, "teacherid"));		
		if(jsonData != null && !jsonData.equals("")){
			List<PClasses> mListpc =JSON.parseArray(jsonData, PClasses.class);
			if(mListpc != null && mListpc.size() > 0){
				for(PClasses pc : mListpc){
					classesId.add(pc.getSclassId());
					CourseClassBody classBody = new CourseClassBody();
					classBody.setGrade("");
					classBody.setGradeClass(pc.getSclassId());
					classBody.setGradeCName(pc.getClassName());
					mClasses.add(classBody);
				}
			}
		}
	}
	
	/**
	 * On a non-empty figure_show, the list is cached with the separator and schoolid appended (the
	 * format initData checks), and the banner is updated. Success and error both go on to
	 * LOAD_CLASSES_CIRCLE, so the feed still loads when the banner lookup fails.
	 */
	private void serachSchoolSite() {
		String schoolId = SharedPreferencesInfo.getTagString(getActivity(), "schoolId");
		RequestBody requestBody = new RequestBody();
		requestBody.put("schoolId", schoolId);
		WebServiceIf.serachSchoolSite(getActivity(),requestBody,new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				String imgarray = response.getString("figure_show");
				if(imgarray != null && !imgarray.equals("")){
					String splio = "卍" + schoolid;
					imgarray = imgarray + splio;
					SharedPreferencesInfo.saveTagString(getActivity(), "elegant_appearance", imgarray);
					imgArray = imgarray.split("#");
					bannerAdapter.update(imgArray);
					viewFlow.setmSideBuffer(imgArray.length);
				}
				mHdl.sendEmptyMessage(LOAD_CLASSES_CIRCLE);
			}
			
			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				mHdl.sendEmptyMessage(LOAD_CLASSES_CIRCLE);
			}
		});
	}
	
	/**
	 * The lookup runs on a new thread for the city MapLocation gives. Its result reaches the views
	 * only through SET_WEATHER on mHdl, and errors are ignored, so the panel keeps its last
	 * values.
	 */
	private void loadWeather() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				BaiduWeather.getCityWeather(new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String dates = response.getString("retData");
						weathers = JSON.parseObject(dates, WeatherBody.class);
						mHdl.sendEmptyMessage(SET_WEATHER);
					}
					@Override
					public void onErrorResponse(JSONObject errorMsg) {
					}
				},MapLocation.getInstance().getCity());
			}
		});
		thread.start();
	}
	
	
	/**
	 * Asks for one page of posts for all the teacher's classes. sclassId is each id followed by
	 * '#': ids ["3","7"] give "3#7#", and no classes give "". Both outcomes stop the list's
	 * refresh and load-more indicators.
	 */
	private void loadCircleData() {
		RequestBody requestBody = new RequestBody();
		StringBuffer buffer = new StringBuffer();
		for(String cid : classesId){
			buffer.append(cid);
			buffer.append("#");
		}
		requestBody.put("sclassId", buffer.toString());
		requestBody.put("userId", teacherid);
		Map<String, String> pager = requestBody.setPager(currentPage+"", pageCountNum+"");
		requestBody.put("pager", pager);
		WebServiceIf.serachCircleTrends(mContext, requestBody, new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				listView.stopLoadMore();
				listView.stopRefresh();
				String data = response.getString("result");
				List<FriendDynamics> list = JSON.parseArray(data, FriendDynamics.class);
				// An empty page during load-more steps currentPage back, so the next load-more
				// asks for the same page again. Example: page 3 is empty, currentPage returns to
				// 2, and the next onLoadMore asks for 3. An empty result during a refresh still
				// goes to AssembleList, which clears the feed.
				if(!mIsRefreshing && list.size() == 0){
					if(currentPage > 1){
						currentPage--;
					}
					ToastView.makeText(mContext, R.string.data_loding_down);
				}else{
					AssembleList(list);
				}
			}
			
			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				listView.stopLoadMore();
				listView.stopRefresh();
				// The failed page is asked for again by the next load-more.
				if(!mIsRefreshing && currentPage > 1){
					currentPage--;
				}
			}
		});
	}
	
	/*发送动态数据*/
	private void sendDynamics() {
		RequestBody requestBody = new RequestBody();
		requestBody.put("content", mode.getContent());
		requestBody.put("picUrl", serverImg);
		requestBody.put("userId", mode.getUserId());
		requestBody.put("sclassId", mode.getSclassId());
		requestBody.put("schoolId", mode.getClassName());
		WebServiceIf.sendClassesDynamics(mContext, requestBody, new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The list starts again from the first page, where the new post now stands.
				onRefresh();
			}
			
			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				ToastView.makeText(mContext, R.string.allsend_error);
				mList.remove(0);
				cAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/*发表评论*/
	private void publishComm() {
		if(replyids != null && (!replyids.equals(""))){
			mLoadingDialog.setProgress("回复中..");
		}else{
			mLoadingDialog.setProgress("评论中..");
		}
		mLoadingDialog.show();
		RequestBody requestBody = new RequestBody();
		requestBody.put("content", mEditText.getText().toString());
		requestBody.put("circleId",circleid);
		requestBody.put("commentUserId",teacherid);
		requestBody.put("replyId", replyids);
		requestBody.put("sclassId", sclassid);
		requestBody.put("schoolId", schoolid);
		requestBody.put("publishRole", "01");
		WebServiceIf.trendsComment(mContext, requestBody, new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if(mLoadingDialog != null && mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
				callBackCommid = response.getString("commentId");
				mHdl.sendEmptyMessage(COMM_CALLBACK);
			}
			
			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				if(mLoadingDialog != null && mLoadingDialog.isShowing()){
					mLoadingDialog.dismiss();
				}
				ToastView.makeText(mContext, R.string.error_data_comm);
			}
		});
	}
	
	//组装列表
	private void AssembleList(List<FriendDynamics> list) {
		if(mIsRefreshing){
			mList.clear();
		}
		mList.addAll(list);
		cAdapter.notifyDataSetChanged();
		if(!mIsRefreshing){
			listView.setSelection(listView.getLastVisiblePosition());
		}
		if(mList.size() > 5){
			listView.displayFootText();
		}
		if(mIsRefreshing){
			mHdl.sendEmptyMessage(WEATHER_CITY);
		}
	}
	
	//上传图片
	private void uploadImg() {
		// The local images are prepared with UploadFileUtil.markUploadFile(…, 40) and then
		// uploaded. The returned paths are joined with a '#' after each: ["u1","u2"] give
		// "u1#u2#". trim removes only whitespace, so the last '#' stays. Success continues with
		// SEND_CIRCLE_DATA.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, File> uploadFile = UploadFileUtil.markUploadFile(localImg,40);
				UploadFileUtil.uploadFile(getActivity(), uploadFile, new UploadFileCallBack<List<String>>() {
					@Override
					public void onSuccess(List<String> list) {
						 StringBuffer buffer = new StringBuffer();
						 for(String img : list){
							buffer.append(img);
							buffer.append("#");
						 }
						serverImg = buffer.toString().trim();
						mHdl.sendEmptyMessage(SEND_CIRCLE_DATA);
					}
					@Override
					public void onError() {
						// The post is not sent: it leaves the list, as when sending it fails.
						ToastView.makeText(mContext, R.string.allsend_error);
						mList.remove(0);
						cAdapter.notifyDataSetChanged();
					}
				});
			}
		});
		thread.start();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_list_top_btn:
			listView.setSelection(0);
			break;
		case R.id.send_sms_cr:
			if(closeComm){
				closeCommView();
			}else{
				publishComm();
			}
			break;
		case R.id.home_menu_sendcircle:
			Intent sintent = new Intent(mContext,SendDynamicActivity.class);
			Bundle bundles = new Bundle();
			bundles.putSerializable("classes", (Serializable)mClasses);
			sintent.putExtra("classBundle", bundles);
			startActivityForResult(sintent, 1001);
			break;
		case R.id.weather_parent:
			if(weathers != null){
				Intent weather = new Intent(mContext,WeatherMsgActivity.class);
				Bundle wbundle = new Bundle();
				wbundle.putSerializable("weatherBody", weathers);
				weather.putExtra("weatherBundle", wbundle);
				startActivity(weather);
			}
			break;
		case R.id.iv_titlebar_layout_right_imgs:
			Intent intent = new Intent(mContext,SendDynamicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("classes", (Serializable)mClasses);
			intent.putExtra("classBundle", bundle);
			startActivityForResult(intent, 1001);
			break;
		}
	}
	@Override
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.home_zy:
			Intent intent = new Intent(mContext, HomeworkMainActivity.class);
			startActivity(intent);
			break;
		case R.id.home_tz:
			Intent intents = new Intent(mContext, NoticeMainActivity.class);
			startActivity(intents);
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		currentPage = 1;
		mIsRefreshing = true;
		loadCircleData();
	}
	@Override
	public void onLoadMore() {
		// The page is increased before the request; loadCircleData steps it back if that page
		// fails or comes back empty.
		mIsRefreshing = false;
		currentPage++;
		loadCircleData();
	}

	@Override  
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// "is_add" defaults to true, so result data without that extra also refreshes the feed.
		if(requestCode == 1001 && data != null){
			boolean sendStatus = data.getBooleanExtra("is_add",true);
			if(sendStatus){
			   	onRefresh();
			}
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent arg1) {
		switch (view.getId()) {
		case R.id.home_circle_friend:
			if(mCommBackLayout.getVisibility() == View.VISIBLE){
				mEditText.getText().clear();
				closeCommView();
			}
			break;
		}
		return false;
	}

	@Override
	public void onScroll(AbsListView list, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// The firstVisibleItem count includes the header view, so the return-to-top button appears
		// once the sixth post or a later one is at the top.
		if(firstVisibleItem > 5){
			returntop.setVisibility(View.VISIBLE);
		}else{
			returntop.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView list, int scrollState) {
		
	}
	
	//接收发布评论事件广播
	 public class ActionClickReceiver extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				if(CLICK_RECEIVED_ACTION.equals(intent.getAction())){
					circleid = intent.getStringExtra("circleid");
					sclassid = intent.getStringExtra("sclassid");
					arrayIndex = intent.getIntExtra("poi",-1);
					replyids = intent.getStringExtra("replyid");
					replyRole = intent.getStringExtra("byReplayRole");
					replyName = intent.getStringExtra("byReplyName");
					replyUserId = intent.getStringExtra("byReplyUserId");
					mCommBackLayout.setVisibility(View.VISIBLE);
					mEditText.requestFocus();
					KeyBoardUtil.showSoftInput(mEditText.getContext(), mEditText);
				}else if(SEND_CIRCLE.equals(intent.getAction())){
					localImg = (List<String>)intent.getSerializableExtra("locimg");
					mode = (FriendDynamics)(intent.getBundleExtra("sendcBundle")).getSerializable("sendcb");
					mList.add(0, mode);
					cAdapter.notifyDataSetChanged();
					if(localImg != null && localImg.size() > 0){
						mHdl.sendEmptyMessage(UPLOAD_IMG_CIRCLE);	
					}else{
						mHdl.sendEmptyMessage(SEND_CIRCLE_DATA);
					}
				}
			}
		};
		
		@Override
		public void afterTextChanged(Editable editable) {
			imputTypeChange(editable);
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {}
		
		/**
		 * Runs after every edit, including the setText("") in COMM_CALLBACK, which puts the button
		 * back into close mode. Empty text sets the close label and closeComm to true; any text
		 * sets the reply label and closeComm to false.
		 */
		private void imputTypeChange(Editable editable) {
			if(editable.toString().equals("")){
				mCommBtn.setText("关闭");
				closeComm = true;
			}else{
				mCommBtn.setText("回复");
				closeComm = false;
			}
		}
		
		/**
		 * Hides only the box and the keyboard; callers that need the text gone clear it
		 * themselves.
		 */
		private void closeCommView(){
			mCommBackLayout.setVisibility(View.GONE);
			KeyBoardUtil.hideSoftInput(mContext,mEditText);
		}
	 
	@Override
	public void onDestroy() {
		 super.onDestroy();
		 if(mActionClickReceiver != null){
			 mContext.unregisterReceiver(mActionClickReceiver);
		 }
	}
}
