/*
 * Shows a paged list of notices for the teacher id kept in shared preferences, first from a JSON
 * string cached in NoticeCacheDao and then from the web service. prepareData fills mList from the
 * cache, binds the adapter to that same list and asks for page 1. Pull-to-refresh resets
 * currentPage to 1 and replaces the list, while load-more raises currentPage and appends to it.
 * mIsRefreshing and currentPage are set by those two listener callbacks and read later in the
 * async response. The title bar's right icon opens ClassNoticeActivity for a result, and a
 * returned "is_add" of true triggers a refresh.
 */
package com.miritix.k12ter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.NoticeBody;
import com.miritix.k12ter.R;
import com.miritix.k12ter.adapter.NoticeMainAdapter;
import com.miritix.k12ter.custom.RefreshListView;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.db.NoticeCacheDao;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.SharedPreferencesInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通知公告列表
 */
public class NoticeMainActivity extends BasicActivity implements View.OnClickListener, RefreshListView.IHListViewListener {


	private TitleBarView	mTitleBarView;
 	private RefreshListView mListView;

	private String mTeacherId ;
	private String mSchoolId ;
	private boolean teacherIsMain = false ;
	private NoticeCacheDao mNoticeCacheDao ;

	private NoticeMainAdapter mAdapter ;
	private List<NoticeBody> mList = new ArrayList<NoticeBody>();

	private final static int ADD_NOTICE_CODE = 1001 ;

	private int currentPage = 1 ;
	private boolean	mIsRefreshing = true ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so it is ready for prepareData, which reads the cache through
		// it.
		mNoticeCacheDao = NoticeCacheDao.getInstance(this) ;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVolley() {

	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_task);


		mTitleBarView = setTitleBar(R.id.homework_main_titlebar, R.string.notices_manager);//设置标题
		mTitleBarView.setLeftIconClickListener(this);
		mTitleBarView.setRightIconVisibility(true);
		mTitleBarView.setRightIconClickListener(this);

		mListView = (RefreshListView) findViewById(R.id.taskmain_list_item);
		mListView.setClickable(true);
		mListView.setPullLoadEnable(true);
		mListView.setHListViewListener(this);

	}

	@Override
	protected void getIntentParams() {

		mTeacherId = SharedPreferencesInfo.getTagString(this, "teacherid");
		mSchoolId = SharedPreferencesInfo.getTagString(this, "schoolId");
	}

	@Override
	protected void prepareData() {

		// Read once here and checked later when the add icon is tapped.
		teacherIsMain = SharedPreferencesInfo.getTagBoolean(this, "current_teacher_ismain", false) ;

		/*查询数据库，是否有缓存*/
		String  noticesCache = mNoticeCacheDao.getNoticeCache(mTeacherId) ;
		// An empty cached array "[]" or no cache leaves mList as the initial empty ArrayList.
		if(noticesCache != null && !noticesCache.equals("[]")){
			mList = JSON.parseArray(noticesCache, NoticeBody.class);
		}

		// mList must be replaced before the adapter is built, because AssembleList later changes
		// this same list object in place and only notifies the adapter.
		mAdapter = new NoticeMainAdapter(this , mList) ;
		mListView.setAdapter(mAdapter);

		loadData();
	}

	/**加载数据*/
	private void loadData() {

		RequestBody requestBody = new RequestBody() ;
		requestBody.put("teacherId", mTeacherId) ;
		requestBody.put("schoolId", mSchoolId) ;
		// Page number and a fixed page size of 15 are sent as strings, so after two load-mores
		// page 3 covers notices 31 to 45.
		Map<String, String> pager = requestBody.setPager(currentPage + "", 15 + "") ;/*分页条件*/
		requestBody.put("pager", pager);

		WebServiceIf.releasing_notices_main(this, requestBody, new ResultInterface<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Both indicators are stopped because this callback serves refresh and load-more
				// alike.
				mListView.stopLoadMore();
				mListView.stopRefresh();

				String data = response.getString("result");
				List<NoticeBody> list = JSON.parseArray(data, NoticeBody.class);

				//查询为空
				if((mIsRefreshing && list.size() == 0)){

					ToastView.makeText(NoticeMainActivity.this, R.string.none_message);

				}else if(!mIsRefreshing && list.size() == 0){

					// Undoes the increment from onLoadMore, so if page 2 comes back empty the page
					// drops to 1 and the next load-more asks for page 2 again.
					if(currentPage > 1){
						currentPage --;
					}

					ToastView.makeText(NoticeMainActivity.this, R.string.data_loding_down);

				}else{

					//如果是刷新，且存在数据，则缓存
					if (list.size() > 0 && mIsRefreshing) {
						// Only refreshed first pages with data are cached, as the raw result
						// string that prepareData parses back with JSON.parseArray.
						mNoticeCacheDao.saveNoticeCache(mTeacherId, data);
					}

					AssembleList(list);
				}

			}

			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				mListView.stopLoadMore();
				mListView.stopRefresh();
				// The failed page is asked for again by the next load-more.
				if(!mIsRefreshing && currentPage > 1){
					currentPage --;
				}
			}
		});
	}

	/**
	 * A refresh clears and refills the list, while a load-more appends and then jumps to the last
	 * visible row.
	 */
	private void AssembleList(List<NoticeBody> list) {

		if (mIsRefreshing)
			mList.clear();

		mList.addAll(list);

		mAdapter.notifyDataSetChanged();

		if (!mIsRefreshing)
			mListView.setSelection(mListView.getLastVisiblePosition());

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack_titlebar_layout:
			finish();
			break;
		case R.id.iv_titlebar_layout_right_imgs:
			
			/*如果老师不是主任老师，提示不可发布通告*/
			if(!teacherIsMain){
				
				ToastView.makeText(this, R.string.callback_teachmain_note);
				break;
			}
			
			Intent intent = new Intent(this , ClassNoticeActivity.class);
			startActivityForResult(intent,ADD_NOTICE_CODE);
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Returns before super when no Intent comes back, so a result without data never triggers
		// a refresh.
		if(data == null)return ;
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode){

		case ADD_NOTICE_CODE:
			// Defaults to true, so a returned Intent without the "is_add" extra still reloads the
			// list.
			boolean add_status = data.getBooleanExtra("is_add", true);

			//新增数据 重新加载数据
			if(add_status){
				onRefresh();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		mIsRefreshing = true ;

		currentPage = 1 ;
 		loadData();

	}

	@Override
	public void onLoadMore() {
		mIsRefreshing = false ;

		currentPage ++ ;

		loadData();
	}

}
