/*
 * Lets a teacher compose and post a homework task: pick one of their subjects, choose target
 * classes, set begin and end dates, enter text and attach up to three images. Loading and posting
 * both run as messages on mHdl. Loading: prepareData sends LOAD_GRADE_COURSE, which fetches the
 * school's grade/subject configuration and then sends APP_NEXT, or it sends APP_NEXT directly;
 * APP_NEXT builds the subject list and class grid from the teacher's cached classes. Posting:
 * after confirmation, UPLOAD_IMG uploads images and chains to SEND_HOMEWORK, which joins the
 * selected classes into '#'-separated fields. mListpc, mlistcu, mcourseList and mcourseListSele
 * are shared by the handler, the dialogs and the grid adapter.
 */
package com.miritix.k12ter.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.CourseClassBody;
import com.miritix.k12.model.PClasses;
import com.miritix.k12.model.SubjectBody;
import com.miritix.k12ter.R;
import com.miritix.k12ter.adapter.CircleImgArrayAdapter;
import com.miritix.k12ter.adapter.TaskGrideAdapter;
import com.miritix.k12ter.custom.CustomGridView;
import com.miritix.k12ter.custom.DialogItem;
import com.miritix.k12ter.custom.DialogUtilPool;
import com.miritix.k12ter.custom.LodingDialog;
import com.miritix.k12ter.custom.TitleBarView;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.db.ContactPersonDao;
import com.miritix.k12ter.db.SchoolGradeCourseDao;
import com.miritix.k12ter.interfaces.DialogCallbackIf;
import com.miritix.k12ter.interfaces.DialogItemSelectCallback;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.interfaces.UploadFileCallBack;
import com.miritix.k12ter.manager.SubjectManager;
import com.miritix.k12ter.networks.HttpResponseCallBackError;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.DateUtil;
import com.miritix.k12ter.util.SharedPreferencesInfo;
import com.miritix.k12ter.util.UploadFileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PostOperationActivity extends BasicActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * ON_COURSE and ON_CLASS tell a DialogItem which list it shows, and they come back as
	 * statusCode, which each callback checks before acting.
	 */
	private final int ON_COURSE = 1001, ON_CLASS = 1002;
	/**
	 * Message codes for mHdl. Loading runs LOAD_GRADE_COURSE (when needed) and then APP_NEXT.
	 * Posting runs UPLOAD_IMG (only with images attached) and then SEND_HOMEWORK.
	 */
	private static final int LOAD_GRADE_COURSE = 1;
	private static final int APP_NEXT = 2;
	private static final int UPLOAD_IMG = 3;
	private static final int SEND_HOMEWORK = 4;

	private TitleBarView mBarView;
	private TextView mCourse, mBeginTime, addClass, mEndTime;// 科目、开始时间、添加班级按钮、结束时间
	private LinearLayout mLayout;
	private Button mBtn;
	private CustomGridView mGridView, mImgGridV;
	private TaskGrideAdapter mAdapter;
	private EditText mHomeWork; // 任务内容
	private RequestBody requestBody;
	private SchoolGradeCourseDao sgcDao;
	private String schoolId;
	/**
	 * sending is true from confirmation until a failure, so repeated taps on the post button
	 * cannot start a second post. teacherMain decides whether prepareData checks the grade
	 * configuration.
	 */
	private boolean teacherMain = false,sending=false;
	/**
	 * imgurl is set only by a successful upload and stays null when no image is attached. The
	 * value is sent as picUrl.
	 */
	private String subject,sgcCache,imgurl;// 任务科目\学习管理界面科目缓存\上传图片后的访问地址
	private SimpleDateFormat msdf;// 时间格式化
	private LodingDialog loadDialog;	
	private ImageView mAddImg;
	private Context context;
	/**
	 * maxImg caps how many local images can be attached; PHOTO_WALL_CODE is the request code
	 * matched in onActivityResult.
	 */
	private final int maxImg=3,PHOTO_WALL_CODE=1001;
	/**
	 * localImg is the list given to mImgArrayAdapter. It is only changed in place, each time
	 * followed by notifyDataSetChanged.
	 */
	private List<String> localImg=new ArrayList<>(),gradeSubjects;// 年级课程信息列表
	private CircleImgArrayAdapter mImgArrayAdapter;
	private Map<String, String> mapSubject = new HashMap<String, String>();// 科目编码与科目名称对照
	private DialogItem mDialogItem;// 选择对应网络请求数据视图
	private List<PClasses> mListpc = new ArrayList<PClasses>();// 班级实体
	private List<SubjectBody> mlistcu = new ArrayList<SubjectBody>();// 教师所教科目视图
	/**
	 * mcourseList holds every class offered for the current subject and feeds the add-class
	 * dialog. mcourseListSele is the chosen subset shown in mGridView and posted.
	 */
	private List<CourseClassBody> mcourseList = new ArrayList<CourseClassBody>(),
			mcourseListSele = new ArrayList<CourseClassBody>();// 科目班级
	private ContactPersonDao mDao;
	
	@Override
	protected void initVolley() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate; the handler cases use context and mDao, and prepareData
		// uses sgcDao.
		this.context = this;
		mDao = ContactPersonDao.getInstance(this);
		sgcDao = SchoolGradeCourseDao.getInstance(this);
		super.onCreate(savedInstanceState);
	}	

	@SuppressLint("HandlerLeak")
	private Handler mHdl = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_GRADE_COURSE:
				loadSchoolCourseConfigure();
				break;
			case APP_NEXT:
				// Loads the subject code-to-name map, then reads the teacher's class list from a
				// JSON cache keyed by teacher id. With no cache, mListpc stays empty and a toast
				// is shown.
				SubjectManager instance=SubjectManager.getInstance();
				instance.init(context);
				mapSubject = instance.getMapsSubject();
				String jsonData = mDao.getSafetyCache(SharedPreferencesInfo.getTagString(context, "teacherid"));
				if (jsonData != null && !jsonData.equals(""))
					mListpc = JSON.parseArray(jsonData, PClasses.class);
				if (mListpc != null && mListpc.size() > 0) {
					initTeacherCourse();
					// The first entry of mlistcu becomes the default subject; its order comes from
					// a HashSet, so it is not any particular subject.
					subject = mlistcu.get(0).getKcode();
					mCourse.setText(mapSubject.get(subject) == null ? "其它"
							: mapSubject.get(subject));
					setGridView(subject);
					// At first, every candidate class for the default subject is selected.
					mcourseListSele.addAll(mcourseList);
					mAdapter = new TaskGrideAdapter(context, mcourseListSele);
					mGridView.setAdapter(mAdapter);
					// The begin date defaults to today, formatted by msdf as yyyy-MM-dd.
					mBeginTime.setText(msdf.format(new Date()));
				}else{
					ToastView.makeText(context, "未找到所授课程信息");					
				}
				break;
			case UPLOAD_IMG:
				// Each returned URL is followed by '#', so [a, b] gives "a#b#"; trim removes only
				// whitespace, so the trailing '#' stays. On success the send step follows.
				Map<String, File> files = UploadFileUtil.markUploadFile(localImg);
				UploadFileUtil.uploadFile(context, files, new UploadFileCallBack<List<String>>() {
					@Override
					public void onSuccess(List<String> result) {
						StringBuffer buffer=new StringBuffer();
						for(String img:result){
							buffer.append(img);
							buffer.append("#");
						}
						imgurl = buffer.toString().trim();
						mHdl.sendEmptyMessage(SEND_HOMEWORK);
					}
					@Override
					public void onError() {
						ToastView.makeText(context, R.string.chat_img_upload_error);
						// The homework is not sent: the user may post again.
						if(loadDialog!=null && loadDialog.isShowing())
							loadDialog.dismiss();
						sending=false;
					}
				});
				break;
			case SEND_HOMEWORK:
				sendHomeWork();
				break;
			}
		}
	};

	@Override
	protected void initLayout() {
		setContentView(R.layout.activity_post_operation);
		mBarView=setTitleBar(R.id.post_opera_titlebar, R.string.post_operation_str);
		mBarView.setLeftIconClickListener(this);
		mCourse = (TextView) findViewById(R.id.posto_cname);
		mBeginTime = (TextView) findViewById(R.id.posto_begin_time);
		mEndTime = (TextView) findViewById(R.id.posto_end_time);
		mLayout = (LinearLayout) findViewById(R.id.rele_class_posto_ll1);
		mBtn = (Button) findViewById(R.id.post_operation_btn);
		mGridView = (CustomGridView) findViewById(R.id.post_ope_grid);
		mImgGridV = (CustomGridView) findViewById(R.id.send_hw_grid_imgs);
		addClass = (TextView) findViewById(R.id.posto_class_adds);
		mHomeWork = (EditText) findViewById(R.id.homework_content);
		mAddImg = (ImageView) findViewById(R.id.send_hws_adimg_btn);
		mBtn.setOnClickListener(this);
		mLayout.setOnClickListener(this);
		mGridView.setOnItemClickListener(this);
		addClass.setOnClickListener(this);
		mBeginTime.setOnClickListener(this);
		mEndTime.setOnClickListener(this);
		mAddImg.setOnClickListener(this);
		// Tapping an attached image's thumbnail removes it from localImg at that position.
		mImgGridV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int poi, long arg3) {
				localImg.remove(poi);
				mImgArrayAdapter.notifyDataSetChanged();
			}			
		});
	}

	@Override
	protected void getIntentParams() {}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void prepareData() {
		loadDialog=new LodingDialog(this);
		msdf = new SimpleDateFormat("yyyy-MM-dd");
		schoolId = SharedPreferencesInfo.getTagString(this, "schoolId");
		teacherMain = SharedPreferencesInfo.getTagBoolean(this, "current_teacher_ismain", false);
		mImgArrayAdapter=new CircleImgArrayAdapter(this, localImg, true);
		mImgGridV.setAdapter(mImgArrayAdapter);
		// Only a teacher flagged as main needs the grade configuration. If none is cached, it is
		// fetched first; the fetch sends APP_NEXT on both success and error.
		if (teacherMain) {
			sgcCache = sgcDao.getSchoolGradeCourse(schoolId);
			if (sgcCache == null) {
				mHdl.sendEmptyMessage(LOAD_GRADE_COURSE);
			} else {
				mHdl.sendEmptyMessage(APP_NEXT);
			}
		} else {
			mHdl.sendEmptyMessage(APP_NEXT);
		}
	}

	/*
	 * 根据科目编码得到班级
	 */
	private void setGridView(String subjects) {
		// Rebuilds mcourseList for one subject code. Each class taught in that subject is added.
		// Each class the teacher is main for, under another subject, is added once, unless an
		// entry already reports isExistence for its class name. Example: math picked, entries
		// A(math), A(english, main), B(english, main) give A and B.
		mcourseList.clear();
		for (PClasses pc : mListpc) {
			if (pc.getSubject().equals(subjects)) {
				CourseClassBody ccbody = new CourseClassBody(pc.getGrade(),
						pc.getGradeClass(), pc.getClassName());
				mcourseList.add(ccbody);
			} else {
				if (pc.getIsMain() != null 
						&& pc.getIsMain().equals("1")) {
					if (mcourseList != null && mcourseList.size() > 0) {
						// Added once, and only when no entry has that class yet.
						boolean exists = false;
						for (int i = 0; i < mcourseList.size(); i++) {
							if (mcourseList.get(i).isExistence(
									pc.getClassName())) {
								exists = true;
							}
						}
						if (!exists) {
							CourseClassBody ccbody = new CourseClassBody(
									pc.getGrade(), pc.getGradeClass(),
									pc.getClassName());
							mcourseList.add(ccbody);
						}
					} else {
						CourseClassBody ccbody = new CourseClassBody(
								pc.getGrade(), pc.getGradeClass(),
								pc.getClassName());
						mcourseList.add(ccbody);
					}
				}
			}

		}
	}

	/*
	 * 初始化教师所授科目，年级主任可得到所在年级的所有科目
	 */
	private void initTeacherCourse() {
		// Builds mlistcu from the subject of every class entry. For each class the teacher is main
		// for, it also adds every subject configured for that class's grade. The set merges
		// entries that SubjectBody's equals treats as the same.
		Set<SubjectBody> set=new HashSet<SubjectBody>();
		for(PClasses pc:mListpc){
			String subjectcode = pc.getSubject();// 班级里面保存科目编码
			// Class subjects take their name straight from mapSubject, which can be null; grade
			// subjects fall back to "其它".
			SubjectBody sbody=new SubjectBody(subjectcode, mapSubject.get(subjectcode));
			set.add(sbody);
			if (pc.getIsMain() != null && pc.getIsMain().equals("1")) {
				 // The configuration is read from the local store only when it is not already held
				 // in memory.
				 if(sgcCache==null || sgcCache.equals(""))
					 sgcCache = sgcDao.getSchoolGradeCourse(schoolId);
				 // 如果教师是年级主任查询出所选年级所有科目
				 String mainGrade=pc.getGrade();
				 gradeCourse(mainGrade,sgcCache);
				 if (gradeSubjects != null && gradeSubjects.size() > 0) {
					 for (String course : gradeSubjects) {
						 SubjectBody sbodytwo=new SubjectBody(course, mapSubject.get(course)==null?"其它":mapSubject.get(course));
						 set.add(sbodytwo);
					}	
				 }
			}
		}
		// Copies the set into mlistcu in the set's iteration order, which the subject dialog and
		// the default subject follow.
		Iterator<SubjectBody> iterator = set.iterator(); 
		while (iterator.hasNext()) {
			SubjectBody nextbody = iterator.next();
			mlistcu.add(nextbody);
		}
	}

	/*
	 * 根据年级拿到科目
	 */
	private void gradeCourse(String sGrade, String sgcCache) {
		// sgcCache is a JSON object keyed by grade whose values are arrays of subject codes, e.g.
		// {"g1":["s1","s2"]} with grade "g1" gives [s1, s2]. With a null cache, gradeSubjects keeps
		// whatever an earlier call left.
		if (sgcCache != null) {
			// A grade missing from the configuration yields a null gcjson, which is passed on to
			// parseArray as is.
			JSONObject json = JSON.parseObject(sgcCache);
			String gcjson = json.getString(sGrade);
			gradeSubjects = JSON.parseArray(gcjson, String.class);
		}
	}

	/*
	 * 科目、班级、时间、图片选择及发布
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rele_class_posto_ll1:
			// Subject picker. Choosing a different code rebuilds the candidate classes, resets the
			// selection to all of them and records the new subject; choosing the current one only
			// closes the dialog.
			mDialogItem = new DialogItem(this,ON_COURSE, mlistcu, new DialogItemSelectCallback() {
						@Override
						public void onCallBack(int statusCode, String kcode, CourseClassBody body) {
							mDialogItem.dismiss();
							if (statusCode == ON_COURSE&& (!kcode.equals(subject))) {
								mCourse.setText(mapSubject.get(kcode));
								setGridView(kcode);
								mcourseListSele.clear();
								mcourseListSele.addAll(mcourseList);
								mAdapter.notifyDataSetChanged();
								subject = kcode;
							}
						}
					});
			mDialogItem.show();
			mDialogItem.setCanceledOnTouchOutside(true);

			break;
		case R.id.posto_class_adds:
			// Class picker over all candidates; a class is added unless mcourseListSele already
			// contains an equal CourseClassBody.
			mDialogItem = new DialogItem(this,ON_CLASS, mcourseList, new DialogItemSelectCallback() {
						@Override
						public void onCallBack(int statusCode, String cname,
								CourseClassBody body) {
							mDialogItem.dismiss();
							if (statusCode == ON_CLASS&& !mcourseListSele.contains(body)) {
								mcourseListSele.add(body);
								mAdapter.notifyDataSetChanged();
							}
						}
					});
			mDialogItem.show();
			mDialogItem.setCanceledOnTouchOutside(true);
			break;
		case R.id.posto_begin_time:
			DateUtil.select_take_time(this, false, null, mBeginTime);
			break;
		case R.id.posto_end_time:
			// An end date can be picked only once a begin date exists, and the begin text is
			// passed to the date picker.
			String btime = mBeginTime.getText().toString();
			if (btime.equals("")) {
				ToastView.makeText(this, R.string.begin_time_null);
				return;
			}
			mEndTime.setTextColor(getResources().getColor(R.color.theme_color));
			DateUtil.select_take_time(this, true, btime, mEndTime);
			break;
		case R.id.send_hws_adimg_btn:
			Intent intent=new Intent(this, PhotoWallActivity.class);
			// optionalNum is the number of remaining slots: with 1 image attached, 3 - 1 = 2 is
			// passed as maxNum; with 3 attached it is 0 and the picker is not opened.
			int optionalNum;
			if(localImg!=null && localImg.size()>0)
				optionalNum=maxImg-localImg.size();
			else 
				optionalNum=maxImg;
			
			if(optionalNum==0){
				ToastView.makeText(this, R.string.callback_img_maxupload);
				return;
			}
			
			intent.putExtra("maxNum", optionalNum);
			startActivityForResult(intent, PHOTO_WALL_CODE);
			break;
		case R.id.post_operation_btn:
			// Checks run in this order: classes loaded, subject chosen, at least one class
			// selected, end date set (not empty and not the "请选择" placeholder), text or an image
			// present, text at most 230 characters.
			if (mListpc.size() == 0) {
				ToastView.makeText(this, R.string.not_found_coursealls);
				return;
			} else {
				if (subject == null || subject
						.equals("")) 
					return;
			}
			if (mcourseListSele.size() == 0) {
				ToastView.makeText(this, R.string.not_found_classesalls);
				return;
			}
			if (mEndTime.getText().toString().equals("")|| mEndTime.getText().toString().equals("请选择")) {
				ToastView.makeText(this, R.string.post_operation_please_endtimes);
				return;
			}
			
			String homeWork =mHomeWork.getText().toString();
			// With neither text nor images, the tap is ignored without a message.
			if(homeWork.equals("") && localImg.size()==0)
				return;
			
			if(!homeWork.equals("") && homeWork.length()>230){
				ToastView.makeText(this, R.string.class_notice_msg_count);
				return;
			}
			
			// sending is set only after the user confirms, so once a post is under way further
			// taps are ignored until it succeeds (the activity finishes) or fails.
			if(!sending){
				DialogCallbackIf callbackIf=new DialogCallbackIf() {
					@Override
					public void onConfirm() {
						loadDialog.setProgress("发布中  请稍后..");
						loadDialog.show();
						sending=true;
						if(localImg!=null && localImg.size()>0)
							mHdl.sendEmptyMessage(UPLOAD_IMG);
						else 
							mHdl.sendEmptyMessage(SEND_HOMEWORK);
					}
					@Override
					public void onCancel() {}
				};
				DialogUtilPool.AlertConfirmDialog(this, R.string.app_title_prompt, "你确定要发布吗？", callbackIf);
			}
			break;
		case R.id.ivBack_titlebar_layout:
			// The back icon reports is_add false, like the system back button.
			Intent result=new Intent();
			result.putExtra("is_add", false);
			setResult(Activity.RESULT_OK, result);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the request from the screen's current values. classIds comes from matching each
	 * selected class name against mListpc, and every PClasses entry with that name adds its id.
	 * Example: "A" with id 11 and "B" with id 12 give "11#12#". grade, gradeClass and classAlias
	 * each get one '#'-terminated item per selected class, in selection order.
	 */
	private void sendHomeWork() {
		String homeWork = mHomeWork.getText().toString();
		// Re-read from preferences into a local variable that hides the field of the same name.
		String schoolId = SharedPreferencesInfo.getTagString(this,"schoolId");
		String teacherId = SharedPreferencesInfo.getTagString(this,"teacherid");
		String startDate = mBeginTime.getText().toString();
		String endDate = mEndTime.getText().toString();
		String content = homeWork;
		String classIds = "", grade = "", gradeClass = "", classAlias = "";
		for (CourseClassBody courseClass : mcourseListSele) {
			String gradeCName = courseClass.getGradeCName();
			for (PClasses pclass : mListpc) {			
				if(pclass.getClassName().equals(gradeCName)){
					classIds += pclass.getSclassId();
					classIds += "#";
				}
			}
		}
		for (CourseClassBody ccbody : mcourseListSele) {
			grade += ccbody.getGrade();
			grade += "#";
			gradeClass += ccbody.getGradeClass();
			gradeClass += "#";
			classAlias += ccbody.getGradeCName();
			classAlias += "#";
		}
		requestBody = new RequestBody();
		requestBody.put("schoolId", schoolId);
		requestBody.put("teacherId", teacherId);
		requestBody.put("startDate", startDate);
		requestBody.put("endDate", endDate);
		requestBody.put("content", content);
		requestBody.put("classIds", classIds.trim());
		requestBody.put("grade", grade.trim());
		requestBody.put("gradeClass", gradeClass.trim());
		requestBody.put("classAlias", classAlias.trim());
		requestBody.put("subject", subject);
		requestBody.put("picUrl", imgurl);
		PostOperation(requestBody);
	}

	/**
	 * On success it dismisses the progress dialog, returns is_add true to the caller and finishes.
	 * On error it shows the server's message and clears sending so the user can post again.
	 */
	private void PostOperation(RequestBody requestBody) {
		WebServiceIf.post_operation(this, requestBody,new ResultInterface<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if(loadDialog!=null && loadDialog.isShowing())
					loadDialog.dismiss();
				ToastView.makeText(PostOperationActivity.this, R.string.replec_succ);
				Intent result=new Intent();
				result.putExtra("is_add", true);
				setResult(Activity.RESULT_OK, result);
				finish();
			}
			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				if(loadDialog!=null && loadDialog.isShowing())
					loadDialog.dismiss();
				// Not posted: the server's message is shown and the user may post again.
				HttpResponseCallBackError.doException(errorMsg, PostOperationActivity.this);
				sending=false;
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The result is set before the screen finishes, or the caller never gets it.
		Intent result=new Intent();
		result.putExtra("is_add", false);
		setResult(Activity.RESULT_OK, result);
		super.onBackPressed();
	}
	
	/**
	 * Tapping a selected class removes it. The last one cannot be removed, so the selection never
	 * drops from one entry to zero.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int arg2,
			long arg3) {
		if (mcourseListSele.size() == 1) {
			ToastView.makeText(this, R.string.class_onle_one);
			return;
		} else {
			CourseClassBody mBodys = (CourseClassBody) parent.getItemAtPosition(arg2);
			mcourseListSele.remove(mBodys);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Shows a progress dialog and requests the school's grade/subject configuration. A "result"
	 * other than null or "[]" is kept in sgcCache and saved locally. APP_NEXT follows on success
	 * and on error, so the screen still builds from whatever configuration is held.
	 */
	private void loadSchoolCourseConfigure(){
		loadDialog.setProgress("初始化中  请稍后..");
		loadDialog.show();		
		if(schoolId !=null && !schoolId.equals("")){
			RequestBody requestBody=new RequestBody();
			requestBody.put("schoolId", schoolId);
			WebServiceIf.getSchoolCourse(this, requestBody, new ResultInterface<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					if(loadDialog!=null && loadDialog.isShowing())
						loadDialog.dismiss();
					String data=response.getString("result");
					if(data!=null && !data.equals("[]")){
						sgcCache=data;
						sgcDao.saveSchoolGradeCourseCache(schoolId, data);
					}
					mHdl.sendEmptyMessage(APP_NEXT);
				}
				@Override
				public void onErrorResponse(JSONObject errorMsg) {
					HttpResponseCallBackError.doException(errorMsg,getApplicationContext());
					if(loadDialog!=null && loadDialog.isShowing())
						loadDialog.dismiss();
					mHdl.sendEmptyMessage(APP_NEXT);
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the request code and a non-null intent are checked, not resultCode. The chosen
		// paths are appended to localImg, and the picker's maxNum keeps the total within maxImg.
		if(requestCode==PHOTO_WALL_CODE && data!=null){
			ArrayList<String> seleImg = data.getStringArrayListExtra("seleImg");			
			localImg.addAll(seleImg);
			mImgArrayAdapter.notifyDataSetChanged();
		}
	}
	
}
