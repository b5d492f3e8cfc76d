/*
 * Renders one row per homework task. Each row shows a course icon looked up by course in a JSON
 * map, a title, begin, finish and creation dates, filtered content text, and the task's first
 * image as a thumbnail. Tapping the thumbnail opens ImgPageActivity with the full list of image
 * URLs, built by prefixing each stored path with the server URL. Dates are read and written with
 * one yyyy-MM-dd formatter. A ParseException stops filling the row at the failing step and is only
 * printed, so the remaining views keep what they showed before, which may be another task's values
 * on a recycled view.
 */
package com.miritix.k12ter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.TaskMainBody;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.activity.ImgPageActivity;
import com.miritix.k12ter.util.LoadLocalImg.PhotoUtils;
import com.miritix.k12ter.util.StringUtil;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeworkMainAdapter extends BaseAdapter{

	private Context context;
	private List<TaskMainBody> mList;
	/**
	 * One list is shared by all rows. It is cleared and refilled on each thumbnail tap just before
	 * being passed to the intent, so it always holds only the tapped task's URLs.
	 */
	private ArrayList<String> contentImg = new ArrayList<String>();
	/**
	 * Parsing and then formatting through this pattern turns each stored date string into its
	 * yyyy-MM-dd part. DateFormat.parse(String) ignores text after the matched prefix, so a
	 * trailing time of day is dropped.
	 */
	private SimpleDateFormat sdf;
	private JSONObject iconJSON;
	private StringUtil strUtil;
	
	@SuppressLint("SimpleDateFormat")
	public HomeworkMainAdapter(Context context, List<TaskMainBody> mList, JSONObject iconJSON) {
		super();
		this.context = context;
		this.mList = mList;
		this.iconJSON = iconJSON;
		this.sdf = new SimpleDateFormat("yyyy-MM-dd");
		strUtil = StringUtil.getInstance();
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is never asked for a position.
		return mList != null && mList.size() > 0  ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null && mList.size() > 0 ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.homework_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.imgv = (ImageView) convertView.findViewById(R.id.homework_curouse_img);
			viewHolder.classname = (TextView) convertView.findViewById(R.id.homework_classname);
			viewHolder.beginTime = (TextView) convertView.findViewById(R.id.remind_dateb);
			viewHolder.endTime = (TextView) convertView.findViewById(R.id.remind_datee);
			viewHolder.content = (TextView) convertView.findViewById(R.id.homework_content);
			viewHolder.createTime = (TextView) convertView.findViewById(R.id.homework_dates);
			viewHolder.imgrl = (RelativeLayout) convertView.findViewById(R.id.homework_content_img);
			viewHolder.homeimg = (ImageView) convertView.findViewById(R.id.homework_cont_imgs);
			viewHolder.imgcount = (LinearLayout) convertView.findViewById(R.id.homew_cont_img_count);
			viewHolder.imgcountNum = (TextView) convertView.findViewById(R.id.hw_count_img);
			convertView.setTag(viewHolder);
		}else
			viewHolder = (ViewHolder)convertView.getTag();
		final TaskMainBody taskMainBody = mList.get(position);
		if(taskMainBody != null){
			try {
				// fastjson's getString returns null when the course has no key. A null or empty
				// name falls back to the default drawable; otherwise PhotoUtils turns the name
				// into a resource id.
				String meunIcon = iconJSON.getString(taskMainBody.getCourse());
				if(meunIcon == null||meunIcon.equals(""))
					viewHolder.imgv.setImageResource(R.drawable.zuoye);
				else
					viewHolder.imgv.setImageResource(PhotoUtils.getIdByImageName(context, meunIcon));
				Date CreateData = sdf.parse(taskMainBody.getCreateData());
				// A task with no title is named after its creation date, formatted and followed by
				// " 作业".
				if(taskMainBody.getTitle() == null || taskMainBody.getTitle().equals(""))
				{
					String AutoGenerationName = sdf.format(CreateData) + " 作业";
					viewHolder.classname.setText(AutoGenerationName);
				}else
					viewHolder.classname.setText(taskMainBody.getTitle());
				// Begin and finish dates are parsed after the title is set, so a bad begin or
				// finish date still leaves the new title in place.
				Date BeginDate = sdf.parse(taskMainBody.getBeginDate());
				Date FinishDate = sdf.parse(taskMainBody.getFinishDate());
				viewHolder.beginTime.setText(sdf.format(BeginDate));
				viewHolder.endTime.setText(sdf.format(FinishDate));
				// The content is passed through ToDBC and then StringFilter, and is shown with a
				// leading tab.
				viewHolder.content.setText("\t" + strUtil.StringFilter(strUtil.ToDBC(taskMainBody.getContent())));
				viewHolder.createTime.setText(sdf.format(CreateData));
				if(taskMainBody.isImg()){
					viewHolder.imgrl.setVisibility(View.VISIBLE);
					final String[] img = taskMainBody.getImg();
					// The count badge appears only for two or more images. For example, 3 images
					// give the text "3张  >", while a single image hides the badge.
					if(img.length > 1){
						viewHolder.imgcount.setVisibility(View.VISIBLE);
						viewHolder.imgcountNum.setText(img.length +"张  >");
					}else
						viewHolder.imgcount.setVisibility(View.GONE);
					// Only the first image is used for the thumbnail. This relies on isImg() being
					// true only when getImg() has at least one element.
					String textimg = Globals.SERVER_URL + img[0];
					Glide.with(context).load(textimg).centerCrop().placeholder(R.drawable.loading_before).crossFade().into(viewHolder.homeimg);
					// A new listener is set on each bind so that it captures this row's final
					// taskMainBody rather than the task the recycled view showed before.
					viewHolder.homeimg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String[] img = taskMainBody.getImg();
							contentImg.clear();
							for(String strURL : img)
								contentImg.add(Globals.SERVER_URL + strURL);
							Intent intentImg = new Intent(context, ImgPageActivity.class);
							// "curenturl" carries the first image as the one to open on, and "url"
							// carries every image in stored order.
							intentImg.putExtra("curenturl", Globals.SERVER_URL + img[0]);
							intentImg.putStringArrayListExtra("url", contentImg);
							context.startActivity(intentImg);
						}
					});
				}else{
					// Both the image area and the count badge are hidden, so a recycled view that
					// showed images does not keep them.
					viewHolder.imgrl.setVisibility(View.GONE);
					viewHolder.imgcount.setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		ImageView imgv, homeimg;
		TextView classname, imgcountNum;
		TextView beginTime, endTime, createTime, content;
		RelativeLayout imgrl;
		LinearLayout imgcount;
	}
	
}
