/*
 * Shows a teacher's homework list: the cached first page is parsed from the local database and
 * handed to the adapter, then the server is queried page by page with the teacher and school ids
 * read from shared preferences. onRefresh and onLoadMore only set mIsRefreshing and currentPage
 * before calling loadData. The response callback reads both fields to decide whether to replace,
 * append, cache or roll the page back. Returning from PostOperationActivity with a new homework
 * triggers a refresh.
 */
package com.miritix.k12ter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.TaskMainBody;
import com.miritix.k12ter.R;
import com.miritix.k12ter.adapter.HomeworkMainAdapter;
import com.miritix.k12ter.custom.RefreshListView;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.db.HomeWorkCacheDao;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.manager.SubjectManager;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.SharedPreferencesInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 作业列表：先显示本地缓存，再分页（每页15条）向服务器查询；标题栏右侧图标进入发布作业。
 */
public class HomeworkMainActivity extends BasicActivity implements View.OnClickListener, RefreshListView.IHListViewListener {

	private TitleBarView mTitleBarView;
	private RefreshListView mListView;

	private String mTeacherId;
	private String mSchoolId;
	private HomeWorkCacheDao mHomeWorkCacheDao;

	private HomeworkMainAdapter mAdapter;
	/**
	 * Once the adapter exists this list is only cleared and appended to, never reassigned, because
	 * AssembleList changes it and then calls notifyDataSetChanged on the adapter.
	 */
	private List<TaskMainBody> mList = new ArrayList<TaskMainBody>();

	private final static int ADD_HOMEWORK_CODE = 1001;

	/**
	 * One-based page number. onLoadMore raises it before the request, and the callbacks lower it
	 * again when that page brings nothing.
	 */
	private int currentPage = 1;
	/**
	 * Starts true, so the first load from prepareData acts like a pull-to-refresh: it replaces the
	 * cached rows and rewrites the cache.
	 */
	private boolean mIsRefreshing = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// prepareData 在 super.onCreate 中执行，缓存 DAO 需先就绪
		mHomeWorkCacheDao = HomeWorkCacheDao.getInstance(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVolley() {

	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_task);

		mTitleBarView = setTitleBar(R.id.homework_main_titlebar, R.string.homework_manager);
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
		/*查询数据库，是否有缓存*/
		String homeworkCache = mHomeWorkCacheDao.getHomeWorkCache(mTeacherId);
		// An empty cached array is skipped, which leaves mList as the empty list it was created
		// with.
		if (homeworkCache != null && !homeworkCache.equals("[]")) {
			mList = JSON.parseArray(homeworkCache, TaskMainBody.class);
		}

		// 科目编码 -> 图标名
		JSONObject iconJSON = SubjectManager.getInstance().initParseForSQL(this);
		mAdapter = new HomeworkMainAdapter(this, mList, iconJSON);
		mListView.setAdapter(mAdapter);

		loadData();
	}

	/**加载数据*/
	private void loadData() {
		RequestBody requestBody = new RequestBody();
		requestBody.put("teacherId", mTeacherId);
		requestBody.put("schoolId", mSchoolId);
		// The page size is fixed at 15 and both values are sent as strings. For example, the third
		// load-more asks for page 4 of 15 rows.
		Map<String, String> pager = requestBody.setPager(currentPage + "", 15 + "");/*分页条件*/
		requestBody.put("pager", pager);

		WebServiceIf.post_operation_main(this, requestBody, new ResultInterface<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Both indicators are stopped because the same request serves refresh and
				// load-more.
				mListView.stopLoadMore();
				mListView.stopRefresh();

				String data = response.getString("result");
				List<TaskMainBody> list = JSON.parseArray(data, TaskMainBody.class);

				// An empty refresh keeps whatever rows are already shown and only shows a toast.
				if (mIsRefreshing && list.size() == 0) {
					ToastView.makeText(HomeworkMainActivity.this, R.string.none_message);
				} else if (!mIsRefreshing && list.size() == 0) {
					// 已无更多数据，页码回退
					if (currentPage > 1) {
						// For example, a load-more that asked for page 3 and got nothing sets
						// currentPage back to 2, so the next pull asks for page 3 again.
						currentPage--;
					}
					ToastView.makeText(HomeworkMainActivity.this, R.string.data_loding_down);
				} else {
					// 刷新得到的第一页缓存起来
					if (mIsRefreshing) {
						// The raw result string is stored, which is the JSON array that
						// prepareData parses next time. Only page 1 from a refresh is stored, so
						// the cache holds at most 15 rows.
						mHomeWorkCacheDao.saveHomeWorkCache(mTeacherId, data);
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

	private void AssembleList(List<TaskMainBody> list) {
		// A refresh drops the old rows before adding page 1; a load-more appends below them.
		if (mIsRefreshing)
			mList.clear();
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
		// After appending, the list stays at the row that was last visible, so new rows appear
		// below it instead of the list jumping back to the top.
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
			Intent intent = new Intent(this, PostOperationActivity.class);
			startActivityForResult(intent, ADD_HOMEWORK_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a returned intent whose is_add extra is true refreshes the list; a null intent
		// changes nothing.
		if (requestCode == ADD_HOMEWORK_CODE && data != null && data.getBooleanExtra("is_add", false)) {
			//新增数据 重新加载数据
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 makes the next response replace the list and rewrite the cache.
		mIsRefreshing = true;
		currentPage = 1;
		loadData();
	}

	@Override
	public void onLoadMore() {
		mIsRefreshing = false;
		// The page is raised before the request; the callbacks lower it again if the page is empty
		// or the request fails.
		currentPage++;
		loadData();
	}
}
