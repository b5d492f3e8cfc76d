/*
 * Composes a class-circle post from text, up to nine images and one target class. Images come back
 * from PhotoWallActivity and are kept in localImg, a list shared with the grid adapter. The class
 * is picked in a DialogItem and stored as classesId. On release the post is not uploaded here: a
 * FriendDynamics marked local is built, broadcast under "send_circle" together with the raw image
 * paths, and the activity finishes.
 */
package com.miritix.k12ter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.k12.model.CourseClassBody;
import com.miritix.k12.model.FriendDynamics;
import com.miritix.k12ter.R;
import com.miritix.k12ter.adapter.CircleImgArrayAdapter;
import com.miritix.k12ter.custom.CustomGridView;
import com.miritix.k12ter.custom.DialogItem;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.interfaces.DialogItemSelectCallback;
import com.miritix.k12ter.util.SharedPreferencesInfo;
import com.miritix.k12ter.util.map.MapLocation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendDynamicActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context mContext;
	private TitleBarView mBarView;
	private EditText mEditText;
	private CustomGridView mGridView;
	private TextView mTextView;
	private ImageView mAddImg;
	private LinearLayout mClassll;
	
	private String userName = "";
	private String userId;
	private String schoolId;
	private String headImg;
	
	private String classesId;
	
	private CircleImgArrayAdapter mImgArrayAdapter;
	
	private MapLocation location;
	private List<String> localImg = new ArrayList<String>();
	private List<CourseClassBody> mClasses = new ArrayList<CourseClassBody>();
	private TextView addclasses;
	
	private Button mButton;
	
	/**
	 * Upper limit on attached images; the picker is asked only for the number still free.
	 */
	private final int maxImg = 9;
	private final int PHOTO_WALL_CODE = 1001;
	private final int ON_CLASS = 1002;
	
	private DialogItem mDialogItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate; prepareData and releaseDynamics both read it.
		mContext = this;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initVolley() {
		
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.send_dynamic_circle);
		mBarView = setTitleBar(R.id.senddyn_circlef_titlebar,R.string.send_dynamic_str);
		mBarView.setLeftIconClickListener(this);
		mEditText = (EditText) findViewById(R.id.send_dyn_content);
		mGridView = (CustomGridView) findViewById(R.id.send_dyn_grid_imgs);
		mTextView = (TextView) findViewById(R.id.send_dyn_location);
		mAddImg = (ImageView) findViewById(R.id.send_dync_adimg_btn);
		mButton = (Button) findViewById(R.id.release_notice_btn);
		addclasses = (TextView) findViewById(R.id.add_classed_senddyn);
		mClassll = (LinearLayout) findViewById(R.id.fwqx);
		
		
		mButton.setOnClickListener(this);
		mAddImg.setOnClickListener(this);
		mClassll.setOnClickListener(this);
		
	}

	@Override
	protected void getIntentParams() {
		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getBundleExtra("classBundle");
		// Replaces the default empty list with the classes passed in "classBundle", which must be
		// present; this list feeds the class dialog.
		mClasses = (List<CourseClassBody>) mBundle.get("classes");
	}

	@Override
	protected void prepareData() {
		
		initLoaction();
		// Account details come from shared preferences and are copied into the post when it is
		// released.
		schoolId = SharedPreferencesInfo.getTagString(this,"schoolId");
		userId = SharedPreferencesInfo.getTagString(this, "teacherid");
		headImg= SharedPreferencesInfo.getTagString(this, "teacher_head_img");
		userName = SharedPreferencesInfo.getTagString(mContext, "teacher_name");
		// The adapter shares localImg, so changing that list and then calling notifyDataSetChanged
		// refreshes the grid.
		mImgArrayAdapter = new CircleImgArrayAdapter(mContext, localImg,true);
		mGridView.setAdapter(mImgArrayAdapter);	
		mGridView.setOnItemClickListener(this);
	}

	private void initLoaction(){
		location = MapLocation.getInstance();
		StringBuffer buffer = new StringBuffer();
		// City followed by district, with "-" for each missing part; both missing shows "--".
		buffer.append(location.getCity()!=null?location.getCity():"-");
		buffer.append(location.getDistrict()!=null?location.getDistrict():"-");
		mTextView.setText(buffer.toString());
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_notice_btn:
			releaseDynamics();
			break;
		case R.id.send_dync_adimg_btn:
			Intent intent_img = new Intent(this,PhotoWallActivity.class);
			// Remaining slots: with 4 images attached, 9 - 4 = 5 are requested; with 9 attached, a
			// toast is shown and the picker is not opened.
			int optionalNum=0;
			if(localImg!=null&&localImg.size()>0){
				optionalNum = maxImg - localImg.size();
			}else{
				optionalNum = maxImg;
			}
			if(optionalNum==0){
				ToastView.makeText(this, R.string.callback_img_maxupload);
				return;
			}
			intent_img.putExtra("maxNum", optionalNum);
			startActivityForResult(intent_img, PHOTO_WALL_CODE);
			break;
			
		case R.id.fwqx:
			mDialogItem=new DialogItem(this, ON_CLASS, mClasses, new DialogItemSelectCallback(){

				@Override
				public void onCallBack(int statusCode, String cname, CourseClassBody body) {
					mDialogItem.dismiss();
					// Only the ON_CLASS status updates the chosen class id and its label.
					if(statusCode==ON_CLASS){
						classesId = body.getGradeClass();
						addclasses.setText(body.getGradeCName());
					}
				}
			});
			mDialogItem.show();
			mDialogItem.setCanceledOnTouchOutside(true);
			
			break;
		case R.id.ivBack_titlebar_layout:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发布动态
	 */
	private void releaseDynamics() {
		String content = mEditText.getText().toString();
		// Empty text with no images returns silently; a post needs at least one of them.
		if(content.equals("")&&localImg.size()<=0){
			return;
		}
		if(classesId==null||classesId.equals("")){
			ToastView.makeText(mContext, R.string.please_select_classes);
			return;
		}
		
		// Paths are joined with a trailing "#" after each one, e.g. ["a","b"] gives "a#b#"; no
		// images gives "".
		StringBuffer buffer = new StringBuffer();
		for (String imgurls : localImg) {
			buffer.append(imgurls+"#");
		}
		
		FriendDynamics mode = new FriendDynamics();
		mode.setContent(content);
		mode.setUserId(userId);
		mode.setUserName(userName);
		mode.setSclassId(classesId);
		mode.setClassName(schoolId);
		mode.setPicUrl(buffer.toString());
		mode.setCreateDate("发布中..");
		mode.setIsLike("0");
		// Marks the post as local so the broadcast's receiver gets both the model and the path
		// list in "locimg".
		mode.setIsLocal(true);
		
		Map<String,String> userIno = new HashMap<String, String>();
		userIno.put("head",headImg);
		userIno.put("name",userName);
		mode.setTeacherInfo(userIno);
		
		Intent intent = new Intent("send_circle");
		Bundle bundle = new Bundle();
		bundle.putSerializable("sendcb", mode);
		intent.putExtra("sendcBundle",  bundle);
		intent.putExtra("locimg", (Serializable)localImg);
		mContext.sendBroadcast(intent);
		finish();
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Selected paths are appended to those already attached; the result code is not checked,
		// and only a null intent is skipped.
		if(requestCode==PHOTO_WALL_CODE){
			if(data != null){
				ArrayList<String> seleImg = data.getStringArrayListExtra("seleImg");
				localImg.addAll(seleImg);
				mImgArrayAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Tapping a thumbnail removes that image from the list and the grid.
		localImg.remove(position);
		mImgArrayAdapter.notifyDataSetChanged();
	}
	
	
	
}
