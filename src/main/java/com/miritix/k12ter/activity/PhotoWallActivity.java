/*
 * Lets the user pick local images album by album and returns their paths, up to the "maxNum"
 * extra, which defaults to 9. A ThreadPool worker reads the albums, puts the paths of album
 * crtCatalog into crtCatalogPhotos and posts LOAD_DATA to mHandler, which builds both adapters on
 * the thread that created the handler. With no albums it posts NO_RESOURSE instead, and the
 * activity shows a toast and finishes. The album list sits in a drawer at the start edge. Picking
 * a different album swaps the contents of crtCatalogPhotos in place and clears the selection. The
 * confirm button returns the selected paths under "seleImg" with RESULT_OK.
 */
package com.miritix.k12ter.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.miritix.k12.model.PhotoCatalogEntity;
import com.miritix.k12ter.R;
import com.miritix.k12ter.adapter.PhotoCatalogListAdapter;
import com.miritix.k12ter.adapter.PhotoWallAdapter;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.util.LoadLocalImg.PhotoUtils;
import com.miritix.k12ter.util.ThreadPool;

import java.util.ArrayList;
import java.util.List;

/** 本地相册 */
public class PhotoWallActivity extends BasicActivity implements View.OnClickListener {
	
	private static PhotoWallActivity instance ;
	
	/**
	 * Returns the static instance, creating one with new on the first call.
	 */
	public static PhotoWallActivity getInstance(){
		if(instance==null){
			instance = new PhotoWallActivity() ;
		}
		return instance ;
	}
	
	private static final int NO_RESOURSE = 1001;
	private static final int LOAD_DATA = 1000;
	private GridView gridView;
	private ListView listView;
	private DrawerLayout drawerlayout;
	private Button btn_album; //相册目录按钮
	private TextView tv_count; //勾选数量显示
	private Button btn_cfm; //确定选择操作按钮
	/**
	 * Starts at 0, so the first album is shown after loading.
	 */
	private int crtCatalog; //目前相册catalogs索引
	private int maxSeleNum; //最多勾选图片数

	private PhotoWallAdapter wallAdapter ;
	private PhotoCatalogListAdapter directAdapter ; 
	
	private List<PhotoCatalogEntity> catalogs; //相册列表数据源
	private List<String> crtCatalogPhotos = new ArrayList<String>();//当前相册图片数据源

	@Override
	protected void initVolley() {
		
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.frag_leyprint_photo_wall);
		TitleBarView bar = setTitleBar(R.id.localimg_title, R.string.sd_pic);
		bar.setLeftIconClickListener(this);

		drawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		listView = (ListView) findViewById(R.id.listView);
		gridView = (GridView) findViewById(R.id.gridView);
		tv_count = (TextView) findViewById(R.id.tv_count);
		
		btn_album = (Button) findViewById(R.id.btn_album);
		btn_album.setOnClickListener(this);
		btn_cfm = (Button) findViewById(R.id.btn_cfm);
		btn_cfm.setOnClickListener(this);
	}

	@Override
	protected void getIntentParams() {
		maxSeleNum = getIntent().getIntExtra("maxNum", 9);
	}

	@Override
	protected void prepareData() {
		startThread();
	}

	private void startThread() {
		ThreadPool.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				
				// catalogs is written on the worker thread, and the adapters that read it are only
				// built after the LOAD_DATA message arrives.
				catalogs = PhotoUtils.getPhotoCatalogs(PhotoWallActivity.this);
				
				if(catalogs!=null && catalogs.size()>0){
					
					// Fills the list object that initView later hands to PhotoWallAdapter, so the
					// adapter and this activity share it.
					crtCatalogPhotos.addAll(catalogs.get(crtCatalog).getAllPhotoPath());
					
					mHandler.sendEmptyMessage(LOAD_DATA);
					
				}else{
					
					mHandler.sendEmptyMessage(NO_RESOURSE);
					
				}
				
			}
		});
	}
	
	/**
	 * Created with the no-argument constructor while the activity is built, so its messages run on
	 * that thread's looper, where views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case LOAD_DATA:
				initView();
				
				break;
			case NO_RESOURSE:
				
				ToastView.makeText(PhotoWallActivity.this, R.string.photo_wall_notfound);
				
				finish();
				
				break;
			}
			
			
		}
	};
	
	private void initView() {
		//图片 适配器
		wallAdapter = new PhotoWallAdapter(this, crtCatalogPhotos, btn_cfm, tv_count, maxSeleNum);
		gridView.setAdapter(wallAdapter);

		//图片点击监听
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				wallAdapter.updSelectPhoto(position);
			}
		});

		//图片滚动监听
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				wallAdapter.isRollStop();
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }
		});

		//相册列表适配器
		directAdapter = new PhotoCatalogListAdapter(this, catalogs);
		listView.setAdapter(directAdapter);
		//相册列表动画设置
		listView.setLayoutAnimation(getListAnim());

		//相册列表监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Tapping the open album only closes the drawer. A different album replaces the
				// list contents in place, keeping the adapter's reference valid, and clears
				// earlier selections before closing the drawer.
				if(crtCatalog!=position){
					crtCatalog = position;
					
					crtCatalogPhotos.clear();
					crtCatalogPhotos.addAll(catalogs.get(position).getAllPhotoPath());
					
					wallAdapter.clearSelectedPhotos();
					
					togoSilding();
				}else{
					togoSilding();
				}
				
			}
		});


	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
		case R.id.ivBack_titlebar_layout:
			finish();
			break;
		case R.id.btn_album:
			togoSilding();
			break;
		case R.id.btn_cfm:
			//获得已选图片
			// Nothing is chosen yet while the albums are still being read (no adapter).
			List<String> selectedPhotos = wallAdapter == null ? null : wallAdapter.getSelectedPhotos();

			//返回图片路径
			if (selectedPhotos != null && selectedPhotos.size() > 0) {

				Intent intent = new Intent();
				// The cast needs getSelectedPhotos to return an actual ArrayList at runtime, or it
				// throws ClassCastException.
				intent.putStringArrayListExtra("seleImg", (ArrayList<String>) selectedPhotos);

				setResult(RESULT_OK, intent);

				finish();
			}
			break;

		}
	}

	/**相册侧栏开关*/
	private void togoSilding() {

		// isDrawerVisible is also true while the drawer is partly open, so a tap during a slide
		// closes it.
		if (drawerlayout.isDrawerVisible(Gravity.START))
			drawerlayout.closeDrawer(Gravity.START);
		else
			drawerlayout.openDrawer(Gravity.START);
	}

	/**目录侧栏动画*/
	private LayoutAnimationController getListAnim() {

		// Each album row fades from 0 to 1 alpha while sliding down from one row height above its
		// place, both over 200 ms with a shared interpolator.
		AnimationSet animation = new AnimationSet(true);

		Animation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(200);
		animation.addAnimation(alpha);

		Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, -1,Animation.RELATIVE_TO_SELF, 0);
		translate.setDuration(200);
		animation.addAnimation(translate);

		return new LayoutAnimationController(animation);
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
