/*
 * Binds a list of NoticeBody items to notice_listitem rows for a list view, reusing rows through a
 * ViewHolder stored as the view tag. getView picks a school or class icon from the notice type and
 * parses the create date with one yyyy-MM-dd formatter; the date feeds both the fallback title and
 * the date label. When a notice has images, the row shows only the first one, loaded with Glide
 * from Globals.SERVER_URL plus its path, and a tap opens ImgPageActivity with every image URL. The
 * list given to the constructor is kept by reference, so later changes to it appear after
 * notifyDataSetChanged.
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

import com.miritix.k12.model.NoticeBody;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.activity.ImgPageActivity;
import com.miritix.k12ter.util.StringUtil;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeMainAdapter extends BaseAdapter {
	
	private Context context;
	private List<NoticeBody> mList;
	/**
	 * One formatter both parses and formats the date. SimpleDateFormat.parse(String) may stop
	 * before the end of the text, so a value that starts with year-month-day still parses and is
	 * shown in the zero-padded yyyy-MM-dd form.
	 */
	private SimpleDateFormat sdf;
	private StringUtil strUtil;
	/**
	 * One list shared by every row's click listener; each tap clears and refills it before
	 * starting the activity, so it only ever holds the URLs of the notice tapped last.
	 */
	private ArrayList<String> contentImg=new ArrayList<String>();
	
	@SuppressLint("SimpleDateFormat") public NoticeMainAdapter(Context context, List<NoticeBody> mListNotice) {
		this.context = context;
		this.mList = mListNotice;
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		strUtil=StringUtil.getInstance();
	}
	
	@Override
	public int getCount() {
	    // A null or empty list both report zero rows, so getView is never asked for a row.
	    if (mList != null && mList.size() > 0) {
	        return mList.size();
	    }
	    return 0;
	}
	
	@Override
	public Object getItem(int position) {
	    if (mList != null && mList.size() > 0) {
	        // Out-of-range positions still throw from List.get; only the null or empty list gives
	        // null.
	        return mList.get(position);
	    }
	    return null;
	}

	@Override
	public long getItemId(int position) {
	    // Every row reports id 0, so ids cannot tell rows apart.
	    return 0;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.notice_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.imgv = (ImageView) view.findViewById(R.id.notice_curouse_img);
			viewHolder.noticename = (TextView) view.findViewById(R.id.notice_names);
			viewHolder.content = (TextView) view.findViewById(R.id.notice_content);
			viewHolder.createTime = (TextView) view.findViewById(R.id.notice_dateb);
			viewHolder.imgrl = (RelativeLayout) view.findViewById(R.id.note_content_img);
			viewHolder.homeimg = (ImageView) view.findViewById(R.id.note_cont_imgs);
			viewHolder.imgcount = (LinearLayout) view.findViewById(R.id.note_cont_img_count);
			viewHolder.imgcountNum = (TextView) view.findViewById(R.id.note_count_img);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final NoticeBody noticeBody = mList.get(position);

		// A null element returns the view as it is, so a recycled row keeps the previous notice's
		// content.
		if (null == noticeBody) {
			return view;
		}

		// Only the exact type "not_02" gets the school icon; any other value gets the class icon.
		if(noticeBody.getNoticeType().equals("not_02")){
			viewHolder.imgv.setImageResource(R.drawable.schoolicon);
		}else{
			viewHolder.imgv.setImageResource(R.drawable.classicon);
		}
		
		try {
			// Everything after the parse, including the title, content, date and image section,
			// runs only when parsing succeeds; on ParseException the stack trace is printed and
			// those fields keep what the recycled view last showed.
			Date CreateData = sdf.parse(noticeBody.getCreateData());
			
			// A null or empty title falls back to the formatted date followed by " 通知".
			if(noticeBody.getTitle()!=null&&!noticeBody.getTitle().equals("")){
				viewHolder.noticename.setText(noticeBody.getTitle());
			}else{
				viewHolder.noticename.setText(sdf.format(CreateData) + " 通知");
			}
			
			// Content goes through ToDBC and then StringFilter, and is shown with a leading tab.
			viewHolder.content.setText("\t"+strUtil.StringFilter(strUtil.ToDBC(noticeBody.getContent())));
			viewHolder.createTime.setText(sdf.format(CreateData));
			
			if (noticeBody.isImg()) {
				//显示图片
				viewHolder.imgrl.setVisibility(View.VISIBLE);
				String[] img = noticeBody.getImg();
				if (img.length > 1) {
					viewHolder.imgcount.setVisibility(View.VISIBLE);
					// The badge shows only for two or more images; with 3 images it reads "3张  >".
					viewHolder.imgcountNum.setText(img.length + "张  >");
				} else {
					viewHolder.imgcount.setVisibility(View.GONE);
				}
				String textimg = Globals.SERVER_URL + img[0];
				Glide.with(context)
						.load(textimg)
						.centerCrop()
						.placeholder(R.drawable.loading_before)
						.crossFade()
						.into(viewHolder.homeimg);
				viewHolder.homeimg.setOnClickListener(new View.OnClickListener() {//查看大图
							@Override
							public void onClick(View arg0) {
								// The images are read again from the captured notice at tap time;
								// the first URL goes in as "curenturl" and the full list as "url".
								String[] img = noticeBody.getImg();
								contentImg.clear();
								for (String strURL : img) {
									contentImg.add(Globals.SERVER_URL + strURL);
								}
								Intent intentImg = new Intent(context, ImgPageActivity.class);
								intentImg.putExtra("curenturl", Globals.SERVER_URL + img[0]);
								intentImg.putStringArrayListExtra("url", contentImg);
								context.startActivity(intentImg);
							}
				});
			} else {
				// Both the image block and the count badge are hidden, so a recycled row that
				// showed images does not carry them over.
				viewHolder.imgrl.setVisibility(View.GONE);
				viewHolder.imgcount.setVisibility(View.GONE);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return view;
	}

	class ViewHolder {
		TextView noticename;
		TextView content;
		ImageView imgv;
		TextView createTime;
		RelativeLayout imgrl;
		ImageView homeimg;
		LinearLayout imgcount;
		TextView imgcountNum;
	}

}
