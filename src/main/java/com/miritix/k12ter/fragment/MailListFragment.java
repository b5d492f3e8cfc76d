/*
 * Shows the school's teachers as a contact list sorted by the first letter of each name's pinyin,
 * with a side bar that jumps to a letter. A cached list keyed by the school id is shown first, and
 * a web request always follows and replaces it. Each time data arrives, DataSetChange rebuilds the
 * name array and row flags from teacherBody, turns the names into sorted SortModel entries and
 * hands all three to the adapter. The search box slides the top bar up and opens a search screen
 * with teacherBody, and the bar slides back when that screen returns.
 */
package com.miritix.k12ter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.MailListBody;
import com.miritix.k12.model.SortModel;
import com.miritix.k12ter.R;
import com.miritix.k12ter.activity.SearchPeopleActivity;
import com.miritix.k12ter.adapter.MailListAdapter;
import com.miritix.k12ter.custom.SideBar;
import com.miritix.k12ter.db.MailListDao;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.CharacterParser;
import com.miritix.k12ter.util.PinyinComparator;
import com.miritix.k12ter.util.SharedPreferencesInfo;
import com.miritix.k12ter.view.RippleLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailListFragment extends BasicFragment implements  View.OnClickListener{

	private LinearLayout mLinearLayout;
	private Activity context;
	/**
	 * Request code for the search screen; onActivityResult does not check it.
	 */
	private static final int requestCode = 1001;
	private View layout;// 一般界面
	private View layout_head;// 列表的头部布局文件
	private ListView lvContact;// 展示所有联系人的列表
	private SideBar indexBar;
	private TextView mDialogText;

	private EditText mEditText;
	/**
	 * Distance the top bar slides up, reused by onActivityResult to slide it back down.
	 */
	private float y;

	private List<MailListBody> teacherBody = new ArrayList<MailListBody>();
	/**
	 * Null until the first DataSetChange, then one SortModel per teacher name in letter order.
	 */
	private List<SortModel> SourceDateList;
	/**
	 * Keyed by position in teacherBody, with every value reset to 0 by initTabCar.
	 */
	private Map<Integer, Integer> index = new HashMap<Integer, Integer>();
	
	/**
	 * Teacher names in teacherBody order, or null when there are no teachers.
	 */
	private String[] mnicks;

	private CharacterParser characterParser;// 汉字转拼音的工具类
	private PinyinComparator pinyinComparator;// 根据拼音来排列ListView里面的数据
	private MailListAdapter mailAdapter;
	
	private ImageButton mButton;
	private RippleLayout mplayout;
	private MailListDao mailListDao;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mailListDao=MailListDao.getInstance(getActivity());
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired once per fragment instance, and later calls reuse it
		// together with its data.
		if (layout == null) {
			context = getActivity();
			layout = context.getLayoutInflater().inflate(
					R.layout.fragment_maillist, null);
			initView();
		} else {
			// A reused view may still be attached to the old container, and a view that has a
			// parent cannot be added again, so it is detached first.
			ViewGroup parent = (ViewGroup) layout.getParent();
			if (parent != null) {
				parent.removeView(layout);
			}

		}

		return layout;
	}


	private void initView() {
		
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		mLinearLayout = (LinearLayout) layout.findViewById(R.id.maillist_top_parent);
		lvContact = (ListView) layout.findViewById(R.id.lvContact);// 展示所有老师联系人的列表
		mButton=(ImageButton) layout.findViewById(R.id.mail_sendmsg);
		mplayout=(RippleLayout) layout.findViewById(R.id.mail_sendmsg_parent);
		indexBar = (SideBar) layout.findViewById(R.id.sideBar);// 索引条控件
		mDialogText = (TextView) layout.findViewById(R.id.mail_list_dialog);// 对话框内容
		
		// The side bar writes the touched letter into this text view.
		indexBar.setTextView(mDialogText);

		indexBar.setOnTouchingLetterChangedListener(new LetterListViewListener());

		// 设置头部布局
		layout_head = context.getLayoutInflater().inflate(R.layout.list_headview_item, null);
		mEditText = (EditText) layout_head.findViewById(R.id.serach_people_mail);

		mEditText.setOnClickListener(this);
		mButton.setOnClickListener(this);
		// The search box is a list header, so list positions are shifted by one; the side-bar
		// listener adds the header count to make up for it.
		lvContact.addHeaderView(layout_head);
		// SourceDateList is still null here; the first DataSetChange supplies the sorted list
		// through notifyall.
		mailAdapter = new MailListAdapter(context, teacherBody, SourceDateList,
				index,mButton,mplayout);
		lvContact.setAdapter(mailAdapter);

		initData();
	}

	private void initData() {
		
		String schoolid = SharedPreferencesInfo.getTagString(context,"schoolId");
		// The cache is keyed by the school id from shared preferences, the same id that is sent to
		// the server.
		String jsonData = mailListDao.getSafetyCache(schoolid);
		// A cache hit is shown at once, and the request below runs either way to refresh it.
		if(jsonData!=null&&!jsonData.equals("")){
			teacherBody=JSON.parseArray(jsonData, MailListBody.class);
			DataSetChange();
		}
		serachData(schoolid);
		
	}

	
	private void DataSetChange(){
		// Must run before filledData() because it rebuilds mnicks. A null or empty teacher list
		// empties mnicks and index.
		initTabCar();
		/*mnicks 是由所有老师组成的名字数组*/
		SourceDateList = filledData(mnicks);// 生成带首字母的排序数据

		// Only the SortModel list is sorted; teacherBody and index keep server order.
		Collections.sort(SourceDateList, pinyinComparator);// 根据a-z进行排序
		mailAdapter.notifyall(teacherBody, SourceDateList,index);
		
	}
	
	
	/**
	 * 为listview填充数据
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();
		// Null means there are no teachers and yields an empty list.
		if (date == null) {
			return mSortList;
		}

		// The first character of each name's spelling, in upper case, becomes the section if it is
		// A to Z, and "#" otherwise. For example, a spelling starting with "z" gives "Z", and one
		// starting with a digit gives "#".
		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			// 汉字转换成拼音
			String sortString = characterParser.getSelling(date[i])
					.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	private void initTabCar() {
		// Example: three teachers give mnicks holding their three names and index {0=0, 1=0, 2=0}.
		index.clear();
		mnicks = null;
		if (teacherBody != null && teacherBody.size() > 0) {
			mnicks = new String[teacherBody.size()];
			for (int i = 0; i < teacherBody.size(); i++) {
				index.put(i, 0);
				mnicks[i] = teacherBody.get(i).getName();
			}
		}
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.serach_people_mail:
			// The top of the search box within its header layout, so the top bar slides up exactly
			// that far.
			y = mEditText.getY();
			TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -y);
			animation.setDuration(300);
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
					// The whole teacher list goes to the search screen, with is_cons set to false.
					bundle.putSerializable("mserach", (Serializable) teacherBody);
					bundle.putBoolean("is_cons", false);
					intent.putExtra("mserachBundle", bundle);
					startActivityForResult(intent, requestCode);
					getActivity().overridePendingTransition(R.anim.animation_2,R.anim.animation_1);
					
				}
			});
			mLinearLayout.startAnimation(animation);
			break;
		}
	}
	 @Override
	 	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	 		// Slides the top bar back from -y for any result.
	 		TranslateAnimation animation = new TranslateAnimation(0, 0, -y, 0);
	 		animation.setDuration(300);
	 		animation.setFillAfter(true);
	 		mLinearLayout.startAnimation(animation);
	 		super.onActivityResult(requestCode, resultCode, data);
	 	}
	 

	 
	 
	private void serachData(final String schoolid) {
		
		RequestBody requestBody = new RequestBody();
		requestBody.put("schoolId", schoolid);
		WebServiceIf.school_all_teacher(context, requestBody, new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String data = response.getString("result");
						// The server list replaces the cached one even when it is empty.
						teacherBody = JSON.parseArray(data, MailListBody.class);
						if (teacherBody != null ) {
							// Only a non-empty list overwrites the cache.
							if(teacherBody.size() > 0){
								mailListDao.saveMailListCache(schoolid,data);
							}
						}
						// Runs for every response, so an empty answer empties the screen while the
						// cache keeps the earlier list.
						DataSetChange();
					}

					// Errors leave whatever list is already shown, such as the cached one.
					@Override
					public void onErrorResponse(JSONObject errorMsg) {
					}
				});
	}

	
	private class LetterListViewListener implements
			SideBar.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			// 该字母首次出现的位置
			int position = mailAdapter.getPositionForSection(s.charAt(0));
			if (position != -1) {
				lvContact.setSelection(position + lvContact.getHeaderViewsCount());
			}
		}
	}


}
