/*
 * Lets the user search a contact list passed in by the caller and act on the results. The list
 * holds either students or mail-list entries, chosen by the "is_cons" flag, and is filtered
 * against the text in the search field each time that text changes. Matches go to a
 * SerachPeopleAdapter, which shares this activity's match lists and its position-to-state map.
 * Tapping a row toggles a panel offering dial, SMS and chat actions for that entry. prepareData
 * builds the adapter from action_status, so it relies on getIntentParams having set that flag
 * first.
 */
package com.miritix.k12ter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.miritix.k12.model.MailListBody;
import com.miritix.k12.model.PStudent;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.adapter.SerachPeopleAdapter;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.util.AnimationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SearchPeopleActivity extends BasicActivity implements
		View.OnClickListener {

	/**
	 * True means mSearchs holds PStudent entries and false means MailListBody entries; every
	 * filter and click handler branches on it.
	 */
	private boolean action_status = true;
	/**
	 * The unfiltered list from the intent; its element type follows action_status, so every read
	 * casts it.
	 */
	private List<?> mSearchs;
	/**
	 * Only one of these two match lists is filled, depending on action_status; both are cleared on
	 * each search.
	 */
	private List<PStudent> mSearchs_true = new ArrayList<PStudent>();
	private List<MailListBody> mSearchs_true_mail = new ArrayList<MailListBody>();
	/**
	 * Maps each filtered row position (0-based, in match order) to 0 for collapsed or 1 for
	 * expanded; the adapter receives this same map instance.
	 */
	private Map<Integer, Integer> index = new HashMap<Integer, Integer>();

	private SerachPeopleAdapter mAdapter;
	private ListView mListView;
	private EditText mEditText;
	private Button mButton;
	private TitleBarView titleBarView;
	private Context mContext;
	
	/**
	 * Positions that were once expanded; adaptation() resets each to 0 so that expanding one row
	 * clears the others in the adapter's map.
	 */
	private List<Integer> mSelectIndex = new ArrayList<Integer>();

	@Override
	protected void initVolley() {

	}

	@Override
	protected void initLayout() {
		mContext = this;
		setContentView(R.layout.activity_serach_people);

		titleBarView = setTitleBar(R.id.serach_people_titlebar,
				R.string.serach_title);
		titleBarView.setLeftIconClickListener(this);

		mListView = (ListView) findViewById(R.id.serach_people_listv);
		mEditText = (EditText) findViewById(R.id.serach_activity_people);
		mButton = (Button) findViewById(R.id.serach_people_acti_btn);
		mButton.setOnClickListener(this);
		mEditText.setFocusable(true);
		mEditText.setFocusableInTouchMode(true);
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Every edit re-runs the whole filter over mSearchs.
				updataItem(editable);

			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					final int position, long id) {
		        
				// Toggles the row's action panel directly on the tapped view so the change shows
				// at once; the adapter's map is updated below.
				final RelativeLayout seleCar = (RelativeLayout) itemView.findViewById(R.id.child_note_cons_rl2);
				int visibility = seleCar.getVisibility();
				if(visibility==View.INVISIBLE||visibility==View.GONE){
					seleCar.setVisibility(View.VISIBLE);
					LayoutAnimationController animationController = 
							AnimationUtil.getListAnim();
					seleCar.setLayoutAnimation(animationController);
				}else{
					seleCar.setVisibility(View.GONE);
				}
				// Collapsed row: all earlier expanded positions are reset, then this one is set to
				// 1 and remembered. Expanded row: all are reset and this one is set to 0. Example:
				// row 2 open, tap row 5 gives 2→0 and 5→1.
				if(mAdapter.index.get(position)==0){
					
					adaptation();
					mAdapter.index.put(position, 1);
					mSelectIndex.add(position);
				}else{
					adaptation();
					mAdapter.index.put(position, 0);
				}
				mAdapter.notifyDataSetChanged();
				
				ImageView mIcon = (ImageView) itemView.findViewById(R.id.constact_person_runimg);
				// Reads the panel's visibility after the toggle, so the icon animates one way when
				// the panel is now shown and the other way when it is hidden.
				int visibilityicon = seleCar.getVisibility();
		        if(visibilityicon==View.INVISIBLE||visibilityicon==View.GONE){
		        	mIcon.setAnimation(AnimationUtil.setIconAni(false));  
		        }else{
		        	mIcon.setAnimation(AnimationUtil.setIconAni(true));  
		        }
				
				
				RelativeLayout calls = (RelativeLayout) itemView.findViewById(R.id.child_note_cons_c_ll1);
				// These listeners are attached again on every row tap; each captures this position
				// and looks up the entry through the parent adapter.
				calls.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						String phoneNum = null;
						if(action_status){
							PStudent pStudent = (PStudent) parent.getItemAtPosition(position);
							phoneNum = pStudent.getContactsTel();
						}else{
							MailListBody mails = (MailListBody) parent.getItemAtPosition(position);
							// For mail-list entries, dialing prefers the cornet number when it is
							// non-empty and falls back to the mobile number; SMS below uses the
							// mobile number only.
							if(mails.getCornet()!=null&&!mails.getCornet().equals("")){
								phoneNum = mails.getCornet();
							}else{
								phoneNum = mails.getMobile();
							}
						}
						if(phoneNum==null||phoneNum.equals("")){
							ToastView.makeText(mContext, R.string.cannot_find_phoe);
							return;
						}
						// ACTION_DIAL opens the dialer with the number filled in and does not
						// place the call itself.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNum));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
				});
				
				RelativeLayout sendMsg = (RelativeLayout) itemView.findViewById(R.id.child_note_cons_c_ll2);
				sendMsg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						String phoneNum = null;
						if(action_status){
							PStudent pStudent = (PStudent) parent.getItemAtPosition(position);
							phoneNum = pStudent.getContactsTel();
						}else{
							MailListBody mails = (MailListBody) parent.getItemAtPosition(position);
							phoneNum = mails.getMobile();
						}
						if(phoneNum==null||phoneNum.equals("")){
							ToastView.makeText(mContext, R.string.cannot_find_phoe);
							return;
						}
						Intent intent_msg = new Intent();
						intent_msg.setAction(Intent.ACTION_SENDTO);  
						intent_msg.setData(Uri.parse("smsto:" + phoneNum));
						mContext.startActivity(intent_msg);
						
						
					}
				});
				

				RelativeLayout chatMsg = (RelativeLayout) itemView.findViewById(R.id.child_note_cons_c_ll3);
				chatMsg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						String from = null;
						String stuname = null;
						if(action_status){
							PStudent pStudent = (PStudent) parent.getItemAtPosition(position);
							if(pStudent.getMemberId()==null||pStudent.getMemberId().equals("")){
								ToastView.makeText(mContext, R.string.call_qq_msgs_nomember);
								return;
							}
							// The chat address is the id, "@" and the XMPP domain; an empty or
							// null id stops with a toast before this point.
							from = pStudent.getMemberId()+"@"+Globals.XMPP_DOMAIN;
							stuname = pStudent.getStudentName();
						}else{
							MailListBody mail = (MailListBody) parent.getItemAtPosition(position);
							if(mail.getId()==null||mail.getId().equals("")){
								ToastView.makeText(mContext, R.string.call_qq_msgs_teacher);
								return;
							}
							from = mail.getId()+"@"+Globals.XMPP_DOMAIN;
							stuname = mail.getName();
						}
						
						Intent intent_qq = new Intent(mContext,
								ChatActivity.class);
						intent_qq.putExtra("from", from);
						intent_qq.putExtra("stuName", stuname);
						mContext.startActivity(intent_qq);
					}
				});
				
			}
		});
		
		
	}
	

	@Override
	protected void getIntentParams() {
		// The "mserachBundle" extra must be present; both the mode flag and the list are read from
		// it.
		Bundle mBundle = getIntent().getBundleExtra("mserachBundle");
		action_status = mBundle.getBoolean("is_cons");
		if (action_status) {
			mSearchs = (List<PStudent>) mBundle.getSerializable("mserach");
		} else {
			mSearchs = (List<MailListBody>) mBundle.getSerializable("mserach");
		}
	}

	@Override
	protected void prepareData() {
		// The adapter gets the same list and map objects that updataItem later clears and refills.
		mAdapter = new SerachPeopleAdapter(this, action_status,
				mSearchs_true, mSearchs_true_mail, index);
		mListView.setAdapter(mAdapter);
	}

	private void updataItem(Editable editable) {
		mSearchs_true.clear();
		mSearchs_true_mail.clear();
		index.clear();
		// Starts at -1 so the first match gets key 0. Example: source items 3 and 7 match, giving
		// index {0:0, 1:0}.
		int mapindex = -1;
		// Empty text leaves both lists and the map empty, so the list shows nothing.
		if (!editable.toString().equals("")) {
			for (int i = 0; i < mSearchs.size(); i++) {
				if (action_status) {
					PStudent ps = (PStudent) mSearchs.get(i);
					if (ps.is_eques(editable.toString())) {
						mapindex++;
						mSearchs_true.add(ps);
						index.put(mapindex, 0);
					}
				} else {
					MailListBody ps = (MailListBody) mSearchs.get(i);
					if (ps.is_eques(editable.toString())) {
						mapindex++;
						mSearchs_true_mail.add(ps);
						index.put(mapindex, 0);
					}
				}
			}
		}

		if (action_status) {
			// Only the list for the current mode is passed; the other argument is null.
			mAdapter.notiful(mSearchs_true, null, index);
		} else {
			mAdapter.notiful(null, mSearchs_true_mail, index);
		}
	}
	
	/**
	 * Sets every remembered position back to 0 in the adapter's map; an empty list returns without
	 * changes.
	 */
	private void adaptation(){
		if(mSelectIndex!=null&&mSelectIndex.size()>0){
			for(int i=0;i<mSelectIndex.size();i++){
				mAdapter.index.put(mSelectIndex.get(i), 0);
			}
		}else{
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Gives the search field focus each time the screen resumes.
		mEditText.requestFocus();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {
		// Both the confirm button and the title-bar back icon just close the screen.
		switch (v.getId()) {
		case R.id.serach_people_acti_btn:
			finish();
			break;
		case R.id.ivBack_titlebar_layout:
			finish();
			break;

		default:
			break;
		}
	}
}
