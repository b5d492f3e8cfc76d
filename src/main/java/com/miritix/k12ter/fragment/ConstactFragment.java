/*
 * Shows a teacher's contacts as an expandable list of classes and their students, loaded from a
 * cache keyed by the teacher id or else from a web request, and reloaded on pull-to-refresh.
 * memberSort puts students with a member id first and copies every student into mSearch. mIndex
 * holds an open flag per child, and mCarStau remembers the last opened child so that the next open
 * closes it. Tapping a child toggles an action bar whose buttons dial, text or chat with that
 * student's contact. The search box slides the header up and passes mSearch to a search screen,
 * and a broadcast receiver shows a toast when a status-change broadcast arrives.
 */
package com.miritix.k12ter.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.PClasses;
import com.miritix.k12.model.PStudent;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.activity.ChatActivity;
import com.miritix.k12ter.activity.SearchPeopleActivity;
import com.miritix.k12ter.adapter.ConstactAdapter;
import com.miritix.k12ter.custom.LodingDialog;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.db.ContactPersonDao;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.networks.HttpResponseCallBackError;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.AnimationUtil;
import com.miritix.k12ter.util.SharedPreferencesInfo;
import com.miritix.k12ter.util.ToastUtil;
import com.miritix.k12ter.view.IphoneTreeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class ConstactFragment extends BasicFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{

	/**
	 * Created in onCreate, shown only for the first load in findFriends, and dismissed in both
	 * response callbacks.
	 */
	private LodingDialog loadDialog; 
	private View mBaseView;
	private Context mContext;
	/**
	 * Contact JSON read from the cache in initData; null or empty sends the fragment to the
	 * network instead.
	 */
	private String jsonData;
	private EditText mEditText;
	/**
	 * Y of the search box when it was tapped; onClick slides the header up by this distance and
	 * onActivityResult slides it back by the same amount.
	 */
	private float y;
	private RelativeLayout mRelativeLayout;
	private SwipeRefreshLayout swipe;
	/**
	 * Request code for SearchPeopleActivity; onActivityResult ignores it and always slides the
	 * header back.
	 */
	private static final int requestCode = 1001;
	private IphoneTreeView mIphoneTreeView;
	private ContactPersonDao mCpDao;

	private ConstactAdapter mExpAdapter;
	/**
	 * Groups shown by the adapter; memberSort appends to this list, so it must be cleared before a
	 * reload.
	 */
	private List<PClasses> mListGroups = new ArrayList<PClasses>();
	/**
	 * Every student of every class, in server order, handed to the search screen.
	 */
	private List<PStudent> mSearch=new ArrayList<PStudent>();
	/**
	 * One map per group, from child position to 0 (action bar closed) or 1 (open), filled by
	 * initIndexData.
	 */
	private List<Map<Integer, Integer>> mIndex = new ArrayList<Map<Integer, Integer>>();
		
	@SuppressLint("UseSparseArrays") 
	private Map<String, Integer> mCarStau = new HashMap<String, Integer>();
	private FriendsOnlineStatusReceiver friendsOnlineStatusReceiver;
	/**
	 * True until the first pull-to-refresh, so only the initial load shows the blocking dialog.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadDialog = new LodingDialog(getActivity());
		mCpDao = ContactPersonDao.getInstance(getActivity());
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept for the click listeners, the receiver and onDestroy, which unregisters through this
		// same context.
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_constact_father, null);
		
		// Registered once for the fragment's life: unregistered in onDestroy, not in onDestroyView.
		if (friendsOnlineStatusReceiver == null) {
			friendsOnlineStatusReceiver=new FriendsOnlineStatusReceiver(); 
			IntentFilter intentFilter = new IntentFilter("com.android.qq.friends_online_status_change");
			mContext.registerReceiver(friendsOnlineStatusReceiver, intentFilter);
		}
		
		// findView also starts the first data load through initData.
		findView();
		return mBaseView;
	}
	
	private void findView() {
		
		// Pulling down calls onRefresh, which reloads from the network without the dialog.
		swipe=(SwipeRefreshLayout)mBaseView.findViewById(R.id.constafrag_swipe);
		swipe.setOnRefreshListener(this);
		//设置进度条颜色
		swipe.setColorScheme(android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		

		mRelativeLayout = (RelativeLayout) mBaseView.findViewById(R.id.fragment_constact_fanode);
		mEditText = (EditText) mBaseView.findViewById(R.id.serach_people);
		mEditText.setOnClickListener(this);
		
	 	mIphoneTreeView = (IphoneTreeView) mBaseView.findViewById(R.id.iphone_tree_view);
	 	// The header is inflated with the tree view as parent for its layout parameters, but it is
	 	// not attached to it.
	 	mIphoneTreeView.setHeaderView(LayoutInflater.from(mContext).inflate(R.layout.fragment_constact_head_view, mIphoneTreeView, false)); 
	 	// Null removes the default expand/collapse arrow.
	 	mIphoneTreeView.setGroupIndicator(null); 
	 	mIphoneTreeView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	 		
			@Override 
	 		public boolean onChildClick(ExpandableListView parent,final View childs, final int groupPosition,
	 				final int childPosition, long arg4) {
	 			// The student at the clicked position, in the member-first order that memberSort
	 			// set; the three buttons below capture it.
	 			final PStudent pStudent = mListGroups.get(groupPosition).getStudents().get(childPosition);
	 			final RelativeLayout seleCar = (RelativeLayout) childs.findViewById(R.id.child_note_cons_rl2);
	 			// The bar on the clicked row is toggled directly, and both INVISIBLE and GONE
	 			// count as closed.
	 			int visibility = seleCar.getVisibility();
				if (visibility == View.INVISIBLE || visibility == View.GONE) {
					seleCar.setVisibility(View.VISIBLE);
					seleCar.setLayoutAnimation(AnimationUtil.getListAnim());
				} else {
					seleCar.setVisibility(View.GONE);
				}
				// Opening sets the flag to 1, lets adaptation reset the previously recorded child
				// to 0, and then records this child. Closing sets the flag to 0, and adaptation
				// drops the record, so these clicks leave at most one child flagged open.
				if (mExpAdapter.index.get(groupPosition).get(childPosition) == 0) {
					mExpAdapter.index.get(groupPosition).put(childPosition, 1);
					adaptation();
					mCarStau.put(new StringBuilder().append(groupPosition).append(",").toString(), childPosition);
				} else {
					mExpAdapter.index.get(groupPosition).put(childPosition, 0);
					adaptation();
				}
				mExpAdapter.notifyDataSetChanged();
				ImageView mIcon = (ImageView) childs.findViewById(R.id.constact_person_runimg);
				// This is read after the toggle above, so true animates the icon for an opened bar
				// and false for a closed one.
				int visibilityicon = seleCar.getVisibility();
				if (visibilityicon != View.INVISIBLE && visibilityicon != View.GONE) {
					mIcon.setAnimation(AnimationUtil.setIconAni(true));
				} else {
					mIcon.setAnimation(AnimationUtil.setIconAni(false));
				}
				
				RelativeLayout calls = (RelativeLayout) childs.findViewById(R.id.child_note_cons_c_ll1);
				// The three button listeners are set again on every click of this row, each bound
				// to the student of the latest click.
				calls.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						String phoneNum = pStudent.getContactsTel();
						// A null or empty number shows a toast instead of starting an intent.
						if (phoneNum != null && !phoneNum.equals("")) {
							// ACTION_DIAL only fills the number into the dialer; it does not place
							// the call.
							Intent telIntent = new Intent(Intent.ACTION_DIAL, Uri
									.parse("tel:" + phoneNum));
							telIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(telIntent);
						} else {
							ToastView.makeText(getActivity(), R.string.cannot_find_phoe);
						}
					}
				});
				
				RelativeLayout sendMsg = (RelativeLayout) childs.findViewById(R.id.child_note_cons_c_ll2);
				sendMsg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// 发送短信
						String phoneNum = pStudent.getContactsTel();
						if(phoneNum!=null && !phoneNum.equals("")){
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_SENDTO);
							intent.setData(Uri.parse(new StringBuilder().append("smsto:").append(phoneNum).toString()));
							mContext.startActivity(intent);
						}else{
							ToastView.makeText(getActivity(), R.string.cannot_find_phoe);
						}
					}
				});
				
				RelativeLayout chatMsg = (RelativeLayout) childs.findViewById(R.id.child_note_cons_c_ll3);
				chatMsg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// To chat
						if(pStudent.getMemberId() != null && !pStudent.getMemberId().equals("")){
							Intent intent = new Intent(mContext,ChatActivity.class);
							// The chat peer is the member id joined to the domain; for example,
							// member id 42 gives "42@" followed by Globals.XMPP_DOMAIN.
							intent.putExtra("from", new StringBuilder().append(pStudent.getMemberId()).append("@").append(Globals.XMPP_DOMAIN).toString());
			         		intent.putExtra("stuName", pStudent.getStudentName());
			         		mContext.startActivity(intent);
						}else{
							ToastView.makeText(getActivity(), R.string.call_qq_msgs_nomember);
						}
					}
				});
	 			// Returning true marks the child click as handled by this listener.
	 			return true;
	 		}
		});
		// Created before initData runs, so the cache path can notify it at once.
		mExpAdapter = new ConstactAdapter(mContext, mListGroups, mIndex, mIphoneTreeView);
		mIphoneTreeView.setAdapter(mExpAdapter);
		initData();
	}
	
	void initData() { // 初始化数据
		
		// The teacher id from shared preferences is the cache key here and the request parameter
		// in findFriends.
		String userid = SharedPreferencesInfo.getTagString(getActivity(),"teacherid");
		jsonData  = mCpDao.getSafetyCache(userid);
		// A cache hit is shown without contacting the server; fresh data then arrives only through
		// a pull-to-refresh.
		if (jsonData != null && !jsonData.equals("")) {
			List<PClasses> mTempGroups=new ArrayList<PClasses>();
			// Parsed into a temporary list because memberSort appends to mListGroups.
			mTempGroups.addAll(JSON.parseArray(jsonData, PClasses.class));
			memberSort(mTempGroups);
			mExpAdapter.notifyDataSetChanged();
		} else {
			findFriends();
		}
		// Runs only when groups are already loaded, as they are on the cache path; findFriends
		// clears mIndex instead.
		if(mListGroups!= null && mListGroups.size()>0){
			initIndexData();
		}

	}
	/**
	 * Appends to mListGroups and mSearch without clearing them, so a caller replacing the data
	 * must clear both first. Within each class, students with a non-empty member id come
	 * first, and each part keeps its original order.
	 */
	private void memberSort(List<PClasses> mTempGroups){
		// Example: students A (no member id), B (id "7") and C (empty id) become B, A, C, while
		// mSearch receives A, B, C.
		for(PClasses pclass : mTempGroups){
			List<PStudent> childListNotOnline = new ArrayList<PStudent>();
			List<PStudent> childListOnline = new ArrayList<PStudent>();
			List<PStudent> students = pclass.getStudents();
			for(PStudent pStudent : students){
				if(pStudent.getMemberId()!=null&&!pStudent.getMemberId().equals("")){
					childListOnline.add(pStudent); //上线的用户
				}else{
					childListNotOnline.add(pStudent);//不在线的用户
				}
				mSearch.add(pStudent);
			}
			childListOnline.addAll(childListNotOnline);
			pclass.setStudents(childListOnline);
			mListGroups.add(pclass);
		}
	}
	@SuppressLint("UseSparseArrays") 
	private void initIndexData() {  //初始化分组的索引数据
		// Example: groups of 2 and 3 students add {0=0, 1=0} and {0=0, 1=0, 2=0}. It appends, so
		// mIndex must be empty beforehand for its positions to match the groups.
		for (int i = 0; i < mListGroups.size(); i++) {
			List<PStudent> pstu = mListGroups.get(i).getStudents();
			Map<Integer, Integer> map = new HashMap<Integer, Integer>();
			for (int j = 0; j < pstu.size(); j++) {
				map.put(j, 0);
			}
			mIndex.add(map);
		}
	}
	
	private void adaptation() { //兼容 ，去掉上次点击的索引
		// Resets each recorded child to 0 and drops its record. For the entry "2," → 5, it parses
		// 2 from the text before the comma and sets child 5 of group 2 to 0.
		if (mCarStau != null && mCarStau.size() > 0) {
			Iterator<String> iterator = mCarStau.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Integer value = mCarStau.get(key);
				Integer keys = Integer.parseInt(key.substring(0, key
						.indexOf(",")));
				mExpAdapter.index.get(keys).put(value, 0);
				mCarStau.remove(key);
			}
		}
	}
	
	/**
	 * 读取联系人
	 */
	public void findFriends() {
		
		// isFirst is false after onRefresh, where the swipe spinner already shows progress.
		if(isFirst){
			loadDialog.setProgress("加载中,请稍后...");
			loadDialog.show();
		}
		
		RequestBody requestBody = new RequestBody();
		// This is the same teacher id used as the cache key, so a successful load replaces the
		// cache that initData reads.
		requestBody.put("teacherId", SharedPreferencesInfo.getTagString(mContext,"teacherid"));
		WebServiceIf.teacher_upcs(mContext, requestBody, new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						
						if (loadDialog != null) {
							if (loadDialog.isShowing()) {
								loadDialog.dismiss();
							}
						}
						// The "result" field holds the JSON array of classes; it is parsed here
						// and saved to the cache unchanged.
						String data = response.getString("result");
						List<PClasses> mListpc = JSON.parseArray(data,PClasses.class);
						// The old groups are cleared before memberSort appends the fresh ones, and
						// the open-bar flags are built again for them (by the adapter's notify).
						mListGroups.clear();
						mSearch.clear();
						mIndex.clear();
						mCarStau.clear();
						if (mListpc != null) {
							memberSort(mListpc);
						}
						// Only a non-empty result overwrites the cache, so an empty answer keeps
						// the old cache while the screen shows no groups and a toast.
						if(mListpc != null && mListpc.size() > 0){
							mCpDao.saveContactPersonCache(SharedPreferencesInfo.getTagString(mContext,"teacherid"),data);
						}else{
							ToastView.makeText(getActivity(), R.string.no_contact);
						}
						mExpAdapter.notifyDataSetChanged();
						// Stops the pull spinner, but only when the swipe layout is shown.
						if(swipe != null){
							if(swipe.isShown()){
								swipe.setRefreshing(false);
							}
						}
					}
					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						// The error goes to the shared handler, and the groups already loaded stay
						// as they were.
						HttpResponseCallBackError.doException(errorMsg,getActivity());
						if (loadDialog != null) {
							if (loadDialog.isShowing()) {
								loadDialog.dismiss();
							}
						}
						if(swipe != null){
							if(swipe.isShown()){
								swipe.setRefreshing(false);
							}
						}
					}

				});
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(friendsOnlineStatusReceiver);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.serach_people:
			// getY is the top of the search box within its parent, so the header moves up exactly
			// that far; for example, y = 120 slides it 120 pixels up.
			y = mEditText.getY();
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
					-y);
			animation.setDuration(300);
			// fillAfter keeps the header in its moved position until onActivityResult plays the
			// reverse slide.
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Intent intent = new Intent(getActivity(),
							SearchPeopleActivity.class);
					Bundle bundle = new Bundle();
					// The list is passed as a Serializable extra, so its students must be
					// serializable too. is_cons is true here, while MailListFragment passes false.
					bundle.putSerializable("mserach", (Serializable) mSearch);
					bundle.putBoolean("is_cons", true);
					intent.putExtra("mserachBundle", bundle);
					startActivityForResult(intent, requestCode);
					getActivity().overridePendingTransition(R.anim.animation_2, R.anim.animation_1);
				}
			});
			mRelativeLayout.startAnimation(animation);

			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Plays for any request and result code, moving the header from -y back to 0.
		TranslateAnimation animation = new TranslateAnimation(0, 0, -y, 0);
		animation.setDuration(300);
		animation.setFillAfter(true);
		mRelativeLayout.startAnimation(animation);
		super.onActivityResult(requestCode, resultCode, data);
	};
	
	@Override
	public void onRefresh() {
		// Suppresses the dialog for this load and for every later one.
		isFirst = false;
		findFriends();
	}

	
	/**
	 * Bound to the looper of the thread that constructs the fragment; it only reads the message
	 * code.
	 */
	private final Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};
	
	
	/**
	 * An inner class, so it uses mContext and mHandler of the fragment that registered it.
	 */
	class FriendsOnlineStatusReceiver extends BroadcastReceiver{ 
	    @Override  
	    public void onReceive(Context arg0, Intent intent) {   
	        //接收广播消息，提示用户的上下线状态  
	        String from=intent.getStringExtra("from");  
	        // A missing status extra reads as 0. Statuses 1 and 0 each show a toast that names the
	        // sender, and any other value shows nothing.
	        int status = intent.getIntExtra("status", 0);//获得广播中用户的状态 
	        if(!TextUtils.isEmpty(from)){
	        	if(status==1){
	        		ToastUtil.showShortToast(mContext, from + "上线了");
	        	}else if(status==0){
	        		ToastUtil.showShortToast(mContext, from + "下线了");
	        	}
	        }
	        // Posts message 1 to mHandler after one second, even when no toast was shown.
	        new Handler().postDelayed(new Runnable() {
	        	@Override
				public void run() {
	        		mHandler.sendEmptyMessage(1);
				}
			}, 1000);
	        
	    }  
	} 
	
}
