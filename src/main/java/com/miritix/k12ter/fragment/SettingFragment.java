/*
 * Teacher profile screen: shows the head image, name and class labels, opens the settings
 * sub-screens and handles logout. Changing the head image is a chain of activity results: the
 * picker dialog starts either the album or the camera, onActivityResult sends both sources to
 * ClipImageActivity under ON_CROP, and handleCrop scales and saves the crop, shows it and stores
 * its path in the image view's tag. uploadImg reads that tag, uploads the file, keeps the returned
 * server path in preferences, then saveImg posts it against the teacher id. The loading dialog
 * opened in uploadImg is closed only by the upload error callback or by saveImg's response. Logout
 * clears stored login keys and local tables, then exits through AppManager and opens
 * LoginActivity.
 */
package com.miritix.k12ter.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.CourseClassBody;
import com.miritix.k12.model.PClasses;
import com.miritix.k12.model.SubjectBody;
import com.miritix.k12ter.AppManager;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.activity.AboutWeActivity;
import com.miritix.k12ter.activity.AppSettingActivity;
import com.miritix.k12ter.activity.FeedbackActivity;
import com.miritix.k12ter.activity.LoginActivity;
import com.miritix.k12ter.activity.MsgHistroyActivity;
import com.miritix.k12ter.activity.PhotoWallActivity;
import com.miritix.k12ter.activity.SignActivity;
import com.miritix.k12ter.adapter.TeacherLabeiAdapter;
import com.miritix.k12ter.custom.CustomGridView;
import com.miritix.k12ter.custom.DialogItem;
import com.miritix.k12ter.custom.DialogUtilPool;
import com.miritix.k12ter.custom.LodingDialog;
import com.miritix.k12ter.custom.RoundImageView;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.db.ChatMsgDao;
import com.miritix.k12ter.db.ContactPersonDao;
import com.miritix.k12ter.db.HomeWorkCacheDao;
import com.miritix.k12ter.db.NoticeCacheDao;
import com.miritix.k12ter.db.SessionDao;
import com.miritix.k12ter.interfaces.DialogCallbackIf;
import com.miritix.k12ter.interfaces.DialogItemSelectCallback;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.interfaces.UploadFileCallBack;
import com.miritix.k12ter.networks.HttpResponseCallBackError;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.FileUtils;
import com.miritix.k12ter.util.LoadLocalImg.PhotoUtils;
import com.miritix.k12ter.util.SharedPreferencesInfo;
import com.miritix.k12ter.util.UploadFileUtil;
import com.miritix.k12ter.util.imgCorp.ClipImageActivity;
import com.miritix.k12ter.util.networkImgLoad.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面 设置 fragment
 * 
 */

public class SettingFragment extends BasicFragment implements OnClickListener {
	// 拍照//相册
	private static final int ON_ALBUME = 1001;
	/**
	 * Request codes for startActivityForResult; they are unrelated to the string ids "1001"/"1002"
	 * of the picker options, which are compared as text in onClick.
	 */
	private static final int ON_CROP = 1002;// 截图
	private static final int ON_USER_HEAD = 1003;
	private static final int ON_CAMEAR = 1004;
	private View mBaseView;
	private TitleBarView mTitleBarView;
	private RoundImageView mRoundImageView;
	private TextView tchname ,tchqm;
	private TextView friendmsg;
	private LinearLayout tchmsg, feedback, msgHistory,appSetting,aboutWe;
	/**
	 * Path of the cropped image; it is deleted once the upload finishes, whether it succeeds or
	 * fails.
	 */
	private String headTempFile;// 裁剪后的临时图片路径
	private File mTempDir;//判断当前头像保存地址路径是否存在
	private Context mContext;
	/**
	 * File name inside Globals.HEAD_SAVE_DIR where the camera writes its photo before cropping.
	 */
	private String headTemp = "crop_img.jpg";
	// 系统弹出框
	private DialogItem mDialogItem;
	/**
	 * Options for the head-image picker dialog, filled once in onCreate.
	 */
	private List<SubjectBody> mAction = new ArrayList<SubjectBody>();
	private Button mButton;
	/**
	 * Upload payload keyed "file"; each upload overwrites that single entry.
	 */
	private Map<String, File> files = new HashMap<String, File>();// 存储头像图片
	/**
	 * Server-side path returned by the upload, sent to the server again by saveImg.
	 */
	private String head;
	private ImageLoader finalImageLoader;
	private LodingDialog lodingDialog;
	private CustomGridView gridView;
	private TeacherLabeiAdapter labeiAdapter;
	private ContactPersonDao mCpDao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Done in onCreate rather than onCreateView, so the options are added once per fragment
		// instance and not again each time the view is rebuilt.
		initHeadAction();
		lodingDialog = new LodingDialog(getActivity());
		mCpDao = ContactPersonDao.getInstance(getActivity());
		finalImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		// Makes sure the head-image directory tree exists before any image is written under it.
		mTempDir = new File(Globals.HEAD_SAVE_DIR,"headTemp");
		if(!mTempDir.exists()){
			mTempDir.mkdirs();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		mBaseView = inflater.inflate(R.layout.fragment_mine, null);
		SetBarTintHeight(mBaseView.findViewById(R.id.title_bar),getActivity());
		init();
		return mBaseView;
	}

	private void init() {
		mTitleBarView = (TitleBarView) mBaseView.findViewById(R.id.title_bar);
		mTitleBarView.setLeftIconVisibility(false);
		mTitleBarView.setRightIconVisibility(false);
		mTitleBarView.setTitle(R.string.user_center_title);

		mRoundImageView = (RoundImageView) mBaseView.findViewById(R.id.teach_head_img);
		tchname = (TextView) mBaseView.findViewById(R.id.user_center_techname);
		tchqm =(TextView) mBaseView.findViewById(R.id.user_center_techmsg);
		gridView = (CustomGridView) mBaseView.findViewById(R.id.teacher_labei_grid);
		tchmsg = (LinearLayout) mBaseView.findViewById(R.id.uc_teach_msg_ll1);// 个性签名
		feedback = (LinearLayout) mBaseView.findViewById(R.id.uc_teach_msg_ll3);// 意见反馈
		msgHistory = (LinearLayout) mBaseView.findViewById(R.id.uc_teach_msg_ll5);// 消息记录
		appSetting = (LinearLayout) mBaseView.findViewById(R.id.uc_teach_msg_ll7);// 设置
		aboutWe = (LinearLayout) mBaseView.findViewById(R.id.uc_teach_msg_ll9);// 关于我们
		mButton = (Button) mBaseView.findViewById(R.id.app_safe_out);

		mRoundImageView.setOnClickListener(this);
		tchmsg.setOnClickListener(this);
		feedback.setOnClickListener(this);
		msgHistory.setOnClickListener(this);
		appSetting.setOnClickListener(this);
		aboutWe.setOnClickListener(this);

		mButton.setOnClickListener(this);
		prepareData();
	}
	
	private void prepareData(){
		String headImg = SharedPreferencesInfo.getTagString(getActivity(), "teacher_head_img");
		// The stored value is a server-relative path; for "/upload/a.jpg" the loaded URL is
		// Globals.SERVER_URL + "/upload/a.jpg". A null or empty value leaves the view's default
		// image.
		if (headImg != null && !headImg.equals("")) {
			headImg = Globals.SERVER_URL + headImg;
			finalImageLoader.loadImage(headImg, mRoundImageView, true);
		}
		setTeacherLabei();
	}
	
	private void setTeacherLabei(){
		// Reads the cached JSON class list for the logged-in teacher id and turns it into grid
		// labels.
		String cache = mCpDao.getSafetyCache(SharedPreferencesInfo.getTagString(getActivity(), "teacherid"));
		List<PClasses> mListpc = JSON.parseArray(cache, PClasses.class);
		List<String> labei = new ArrayList<String>();
		// 没有缓存时不添加标签
		if (mListpc != null) {
			// Each class adds two cells in order, its name and then its isMain value, so two
			// cached classes give the grid four entries.
			for ( PClasses pclass : mListpc) {
				labei.add(pclass.getClassName());
				labei.add(pclass.getIsMain());
			}
		}
		// With no parsable cache the adapter gets an empty list and the grid shows nothing.
		labeiAdapter = new TeacherLabeiAdapter(mContext,labei);
		gridView.setAdapter(labeiAdapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-read on every onStart so a name saved elsewhere shows when the user returns.
		tchname.setText(SharedPreferencesInfo.getTagString(mContext, "teacher_name"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.teach_head_img:
			mDialogItem = new DialogItem(getActivity(),
					ON_USER_HEAD, mAction,
					new DialogItemSelectCallback() {
						@Override
						public void onCallBack(int status_code, String status_name, 
								CourseClassBody mbody) {
							// The match is on status_name, the string id given to each SubjectBody
							// in initHeadAction; status_code is ignored.
							if (status_name.equals("1001")) {
								Intent intent = new Intent(getActivity(),PhotoWallActivity.class);
								// Limits the album picker to one image, which is why
								// onActivityResult reads only the first returned path.
								intent.putExtra("maxNum", 1);
								startActivityForResult(intent, ON_ALBUME);
								mDialogItem.dismiss();
							} else if (status_name.equals("1002")) {// 拍照
								startCapture();
								mDialogItem.dismiss();
							}
						}
			});
			mDialogItem.show();
			mDialogItem.setCanceledOnTouchOutside(true);
			break;
		case R.id.uc_teach_msg_ll1:// 个性签名
			Intent intent = new Intent(mContext, SignActivity.class);
			startActivity(intent);
			break;
		case R.id.uc_teach_msg_ll3://意见反馈
			Intent mIntent = new Intent(mContext, FeedbackActivity.class);
			startActivity(mIntent);
			break;
		case R.id.uc_teach_msg_ll5:// 消息历史记录
			Intent historyIntent = new Intent(mContext, MsgHistroyActivity.class);
			startActivity(historyIntent);
			break;
		case R.id.uc_teach_msg_ll7: // 设置
			Intent appset = new Intent(mContext, AppSettingActivity.class);
			startActivity(appset);
			break;
		case R.id.uc_teach_msg_ll9: // 关于我们
			Intent aboutWeIntent = new Intent(mContext, AboutWeActivity.class);
			startActivity(aboutWeIntent);
			break;
		case R.id.app_safe_out://退出
			DialogCallbackIf callbackIf = new DialogCallbackIf() {
				@Override
				public void onConfirm() {
					loginOut();
				}
				@Override
				public void onCancel() {}
			};
			// Only onConfirm acts; cancelling leaves the user logged in.
			DialogUtilPool.AlertConfirmDialog(mContext, R.string.app_title_prompt, R.string.app_title_sure_exit, callbackIf);
			break;
		}

	}
	
	private void startCapture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size photo to this file instead of returning it in the result
		// intent, which is why the ON_CAMEAR branch checks only the result code.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Globals.HEAD_SAVE_DIR, headTemp)));
		startActivityForResult(intent, ON_CAMEAR);
	}
	private void loginOut() {
		SessionDao sessionDao = new SessionDao(getActivity());
		ChatMsgDao chatMsgDao =new ChatMsgDao(getActivity());
		ContactPersonDao contactPersonDao = new ContactPersonDao(getActivity());
		NoticeCacheDao noticeCacheDao = NoticeCacheDao.getInstance(getActivity());
		HomeWorkCacheDao homeWorkCacheDao = HomeWorkCacheDao.getInstance(getActivity());
		// 退出
		SharedPreferencesInfo.saveTagInt(mContext, "login_status", 0);
		SharedPreferencesInfo.removeData(mContext, "lkass_account");
		SharedPreferencesInfo.removeData(mContext, "lkass_phone_num");
		SharedPreferencesInfo.removeData(mContext, "validId");
		SharedPreferencesInfo.removeData(mContext, "id");
		SharedPreferencesInfo.removeData(mContext, "teacherid");
		SharedPreferencesInfo.removeData(mContext, "username");
		SharedPreferencesInfo.removeData(mContext, "pwd");
		SharedPreferencesInfo.removeData(mContext, "schoolId");
		SharedPreferencesInfo.removeData(mContext, "teacher_name");
		SharedPreferencesInfo.removeData(mContext, "login_status");
		SharedPreferencesInfo.removeData(mContext, "elegant_appearance");
		sessionDao.deleteTableData();
		chatMsgDao.deleteTableData();
		contactPersonDao.clearCache();
		noticeCacheDao.clearCache();
		homeWorkCacheDao.clearCache();
		AppManager.getInstance().exit();
		// 跳转到登录页
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		super.onActivityResult(requestCode, resultCode, result);
		if (requestCode == ON_ALBUME) {
			// A null result, for example when the picker is backed out of, is ignored.
			if (result != null) {
				List<String> filePaths = result.getStringArrayListExtra("seleImg");
				// Only the first selected path is used, matching the maxNum of 1 set when the
				// picker was opened.
				String imgfile = filePaths.get(0);
				Intent intent = new Intent(getActivity(), ClipImageActivity.class);
				intent.putExtra("path", imgfile);
				startActivityForResult(intent, ON_CROP);
			}
		} else if (requestCode == ON_CROP) { // 截图回调
			if (result != null) {
				String path = result.getStringExtra("crop_image");
				// Kept so delteTempHeadFile can remove the crop once the upload ends; handleCrop
				// still decides by resultCode whether the crop is used.
				headTempFile = path;
				handleCrop(resultCode, path);
			}
		} else if (requestCode == ON_CAMEAR && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(getActivity(), ClipImageActivity.class);
			// Sends the photo written by startCapture to the same crop step the album path uses.
			intent.putExtra("path", Globals.HEAD_SAVE_DIR + headTemp);
			startActivityForResult(intent, ON_CROP);
		}
	}

	private void handleCrop(int resultCode, String path) {
		if (resultCode == Activity.RESULT_OK) {
			try {
				// The scaled bitmap is written out as a PNG with 70 passed to saveToLocalPNG; the
				// saved path is both displayed and put in the view's tag, which is how uploadImg
				// learns which file to send.
				Bitmap bitmap = PhotoUtils.revitionImageSize(path);
				// A null bitmap stops the flow quietly, with no toast and no upload.
				if (bitmap != null) {
					String saveToLocalPNG = PhotoUtils.saveToLocalPNG(bitmap, 70);
					finalImageLoader.loadImage(saveToLocalPNG, mRoundImageView, false);
					mRoundImageView.setTag(saveToLocalPNG);
					uploadImg();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ToastView.makeText(getActivity(), R.string.crop__error_cut);
			} catch (IOException e) {
				e.printStackTrace();
				ToastView.makeText(getActivity(), R.string.crop__error_cut);
			}
		} else {
			ToastView.makeText(getActivity(), R.string.crop__error_cut);
		}
	}
	
	private void uploadImg() {
		// With no tag there is no cropped file to send, so nothing is uploaded and no dialog is
		// shown.
		if (mRoundImageView.getTag() != null) {
			File headFile = new File(mRoundImageView.getTag().toString());
			files.put("file", headFile);
			lodingDialog.setProgress("上传头像中请稍后..");
			lodingDialog.show();
			UploadFileUtil.uploadFile(mContext, files,
					new UploadFileCallBack<List<String>>() {
						@Override
						public void onSuccess(List<String> list) {
							// The first entry of the reply is taken as the server path of the new
							// image; saving it in preferences lets prepareData load it next time.
							head = list.get(0);
							SharedPreferencesInfo.saveTagString(mContext, 
									"teacher_head_img",head);
							// The loading dialog stays open through saveImg and is closed in its
							// callbacks.
							saveImg();
							delteTempHeadFile();
						}

						@Override
						public void onError() {
							// On upload failure the dialog is closed here, because saveImg never
							// runs.
							ToastView.makeText(mContext, R.string.chat_img_upload_error);
							if (lodingDialog != null && lodingDialog.isShowing()) {
								lodingDialog.dismiss();
							}
							delteTempHeadFile();
						}
					});
		}
	}

	private void saveImg() {
		RequestBody requestBody = new RequestBody();
		// Links the uploaded image path to the teacher's record on the server.
		requestBody.put("teacherId", SharedPreferencesInfo.getTagString(getActivity(), 
				"teacherid"));
		requestBody.put("head", head);
		WebServiceIf.saveHead(getActivity(), requestBody,
				new ResultInterface<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (lodingDialog != null
								&& lodingDialog.isShowing())
							lodingDialog.dismiss();
					}
					@Override
					public void onErrorResponse(JSONObject errorMsg) {
						if (lodingDialog != null
								&& lodingDialog.isShowing())
							lodingDialog.dismiss();
						// Error details are passed to the shared HTTP error handler after the
						// dialog closes.
						HttpResponseCallBackError.doException(errorMsg, mContext);
					}
				});
	}

	private void initHeadAction() {
		SubjectBody mActionAlbum = new SubjectBody("1001", "从相册上传");
		SubjectBody mActionCamera = new SubjectBody("1002", "拍照");
		// Camera is added before album, so the list holds the options in that order.
		mAction.add(mActionCamera);
		mAction.add(mActionAlbum);
	}
	
	private void delteTempHeadFile(){
		// Only the cropped file is removed; a null or empty path, as when no crop has run, skips
		// the delete.
		if(headTempFile!=null&&!headTempFile.equals("")){
			FileUtils.deleteFile(headTempFile);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
