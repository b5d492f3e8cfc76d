/*
 * Binds a list of class-circle posts (FriendDynamics) to the rows of a RefreshListView, each row
 * showing author, head image, time, text, an optional image grid, the likers and a block of
 * comments. Rows come in two view types, text-only and with images, chosen from ImgType(); a new
 * row fills its ViewStub once with the image layout when needed. Like, comment and delete actions
 * first change the shared mList models, then either redraw the touched row in place through its
 * ViewHolder tag or call notifyDataSetChanged, and then send the matching web request. Writing a
 * new comment or reply is not done here: a "click_action" broadcast carries the post and comment
 * ids out.
 */
package com.miritix.k12ter.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.FriendDynaComments;
import com.miritix.k12.model.FriendDynamics;
import com.miritix.k12.model.LikeUser;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.activity.ImgPageActivity;
import com.miritix.k12ter.custom.DialogUtilPool;
import com.miritix.k12ter.custom.ExpandableTextView;
import com.miritix.k12ter.custom.MultiImageView;
import com.miritix.k12ter.custom.RefreshListView;
import com.miritix.k12ter.custom.RoundImageView;
import com.miritix.k12ter.interfaces.DialogCallbackIf;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.networks.HttpResponseCallBackError;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;
import com.miritix.k12ter.util.DateUtil;
import com.miritix.k12ter.util.SharedPreferencesInfo;
import com.miritix.k12ter.util.networkImgLoad.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("static-access")
public class CircleFriendsAdapter extends BaseAdapter{
	private Context mContext;
	private List<FriendDynamics> mList=new ArrayList<FriendDynamics>();
	//头像地址前缀
	private static String CF_HEAD=Globals.SERVER_URL;
	private ImageLoader mImageLoader;
	private RefreshListView mlistView;
	/**
	 * Read once in the constructor from shared preferences; they stand for the current user, who
	 * owns posts and comments whose user id matches and whose name is added on a like.
	 */
	private String teacherId,teacherName;
	
	
	public CircleFriendsAdapter(Context context, List<FriendDynamics> list,RefreshListView listView) {
		this.mContext=context;
		// The caller's list is kept by reference, so removals made here (deleting a post) change
		// that same list.
		this.mList=list;
		this.mlistView=listView;
		mImageLoader=ImageLoader.getInstance(3,ImageLoader.Type.LIFO);
		this.teacherId=SharedPreferencesInfo.getTagString(mContext, "teacherid");
		this.teacherName=SharedPreferencesInfo.getTagString(mContext, "teacher_name");
	}
	
	/**
	 * 更新listview中的一个item的数据
	 * @param index
	 * @param commlist
	 */
	public void updateView(int index,List<FriendDynaComments> commlist){
		 FriendDynamics friendDynamics=mList.get(index);
		 friendDynamics.setComments(commlist);
		 StringBuilder circleComm=getCircleComm(commlist);
		 // The row view for a list index is found as index minus (first visible position minus 2);
		 // e.g. first visible 5 and index 4 give visiblePos 3 and offset 1, so child 1 is redrawn.
		 // A negative offset means the row is off screen and only the model is updated.
		 int visiblePos = mlistView.getFirstVisiblePosition()-2;
		 int offset=index-visiblePos;
		 if (offset<0) {
			return ;
		 }
		 
		 View itemView=mlistView.getChildAt(offset);
		 if(itemView!=null){
		    // The tag is the ViewHolder set in getView when the row was created.
		    ViewHolder textHolder = (ViewHolder) itemView.getTag();
		    textHolder.circleComm.setText(Html.fromHtml(circleComm.toString()));
		    textHolder.circleComm.setMovementMethod(LinkMovementMethod.getInstance());
		    // Must follow setText, because circleCommClick reads the text just set and swaps its
		    // links for clickable spans.
		    circleCommClick(textHolder, friendDynamics,index);
		 }
	}
   /**
    * 点赞或取消点赞
    * @param poi
    * @param itemViewType
    * @param friendDynamics
    */
	private void likeClick(int poi,int itemViewType,FriendDynamics friendDynamics){
		 // Toggles the like flag ("0" not liked, "1" liked) and the liker list on the model, then
		 // patches the visible row directly without notifyDataSetChanged. The like request is sent
		 // only after the row view is found; the unlike request is sent only when the offset is
		 // not negative and the row view exists.
		 if(friendDynamics.getIsLike().equals("0")){
			 mList.get(poi).setIsLike("1");
			 LikeUser likeUser=new LikeUser();
			 likeUser.setLikeName(teacherName);
			 likeUser.setUserId(teacherId);
			 friendDynamics.AddLike(likeUser);
			 int visiblePos = mlistView.getFirstVisiblePosition()-2;
			 int offset=poi-visiblePos;
			 if (offset<0) {
				return;
			 }
			 View itemView=mlistView.getChildAt(offset);
			 if(itemView!=null){
				 ViewHolder textHolder = (ViewHolder) itemView.getTag();
				 int visibility = textHolder.zambiaImgParent.getVisibility();
				 // A hidden liker layer means there were no likers before, so only the current
				 // user's name is shown; otherwise the full list from GetLikeUser is shown.
				 if(visibility == View.INVISIBLE || visibility == View.GONE){
						 textHolder.zambiaImgParent.setVisibility(View.VISIBLE);
						 textHolder.zambiaImgArray.setVisibility(View.VISIBLE);
						 textHolder.zambiaImgArray.setText(teacherName);
				 }else{
						String likeUserArray=friendDynamics.GetLikeUser();
			            textHolder.zambiaImgArray.setText(likeUserArray);
				 }
				textHolder.zambiaImgImg.setImageResource(R.drawable.bingos);
				likeCircle(teacherId,friendDynamics.getCircleId());
			 }
		 }else{
			 mList.get(poi).setIsLike("0");
			 friendDynamics.removeLike(teacherId);
			 // Taken after removeLike, so it tells whether any likers remain; if none, the liker
			 // layer is hidden.
			 boolean likesNull=friendDynamics.LikesNull();
			 int visiblePos = mlistView.getFirstVisiblePosition()-2;
			 int offset=poi-visiblePos;
			 if (offset<0) {
				 return;
			 }
			 View itemView=mlistView.getChildAt(offset);
			 if(itemView==null){
				 return;
			 }
			 ViewHolder textHolder = (ViewHolder) itemView.getTag();
			 if(likesNull){
				 textHolder.zambiaImgParent.setVisibility(View.GONE);
				 textHolder.zambiaImgArray.setVisibility(View.GONE);
			 }else{
				 String likeUserArray=friendDynamics.GetLikeUser();
				 textHolder.zambiaImgArray.setText(likeUserArray);
			 }
			 textHolder.zambiaImgImg.setImageResource(R.drawable.bingo);
			 removeLikeCircle(teacherId, friendDynamics.getCircleId());
		 }
	}
	
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the FriendDynamics at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    
	public interface IMsgViewType{
		int IMVT_CONTENT_MSG = 0;
		int IMVT_CONTENT_IMG_MSG = 1;
	}
	
	private static final int ITEM_VIEW_TYPE_COUNT = 2;
	
	 //获取view类型
	@Override
	public int getItemViewType(int position) {
		// Any ImgType other than 0 or 1 leaves the result at -1.
		int result=-1;
		FriendDynamics friendDynamics=mList.get(position);
		int imgType=friendDynamics.ImgType();
		switch(imgType){
		case 0:
			result=IMsgViewType.IMVT_CONTENT_MSG;
			break;
		case 1:
			result=IMsgViewType.IMVT_CONTENT_IMG_MSG;
			break;
		}
		return result;
	}
	
	//总的item种类
	@Override
	public int getViewTypeCount() {
		return ITEM_VIEW_TYPE_COUNT;
	}

	@Override
	public boolean isEnabled(int position) {
		// Rows are never selectable as a whole; clicks are handled only by the listeners on their
		// child views.
		return false;
	}
	@Override
	public View getView(final int poi, View convertView, ViewGroup parent) {
		final int itemViewType=getItemViewType(poi);
		final ViewHolder viewHolder;
		// A new row is built for its view type; the image layout is inflated from the ViewStub
		// only for image posts, so imgarray stays null on text-only rows. A recycled convertView
		// is reused with its tagged holder.
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.circle_list_item,null);
			ViewStub viewstub=(ViewStub) convertView.findViewById(R.id.circlrTextOrImg);	
			switch (itemViewType) {
			case IMsgViewType.IMVT_CONTENT_IMG_MSG:
				viewstub.setLayoutResource(R.layout.circle_imgbody);
				viewstub.inflate();
				MultiImageView multiImageView = (MultiImageView) convertView.findViewById(R.id.multiImagView);
                if(multiImageView != null){
                	viewHolder.imgarray=multiImageView;
                }
				break;
			}
		    viewHolder.userHead=(RoundImageView) convertView.findViewById(R.id.cf_head_img_v1);
			viewHolder.userName=(TextView) convertView.findViewById(R.id.cf_teacher_names_v1);
			viewHolder.userMsg=(TextView) convertView.findViewById(R.id.cf_teacher_msg_v1);
			viewHolder.sendTime=(TextView) convertView.findViewById(R.id.cf_send_time_v1);
			viewHolder.textContent=(ExpandableTextView) convertView.findViewById(R.id.cf_content_text_v1);
			viewHolder.zambiaImgImg=(ImageView) convertView.findViewById(R.id.sf_bingo_v1);
			viewHolder.zambiaImg=(LinearLayout) convertView.findViewById(R.id.sf_bingo_comm_zan_v1);
			viewHolder.zambiaImgParent=(ImageView) convertView.findViewById(R.id.cf_zan_ll_v1);
	        viewHolder.zambiaImgArray=(TextView) convertView.findViewById(R.id.cf_zan_username_v1);
		    viewHolder.commImg=(LinearLayout) convertView.findViewById(R.id.sf_bingo_comm_v1);	
		    viewHolder.deleteLin=(LinearLayout) convertView.findViewById(R.id.sf_delete_comm_v1);
		    viewHolder.circleComm=(TextView) convertView.findViewById(R.id.circlef_comm_list_v1);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
	
		// Everything below rebinds on every call, since a recycled row still shows the previous
		// post's data.
		final FriendDynamics friendDynamics=mList.get(poi);
		boolean commIsNull=friendDynamics.CommIsNull();
		boolean likesIsNull=friendDynamics.LikesNull();
		String headIcon=friendDynamics.getCircleUserHead();
		switch (itemViewType) {
		 case IMsgViewType.IMVT_CONTENT_IMG_MSG:
			 final List<String> imgarrays=friendDynamics.getImgArray();
			 viewHolder.imgarray.setList(imgarrays);
			 viewHolder.imgarray.setOnItemClickListener(new MultiImageView.OnItemClickListener() {

				@Override
				public void onItemClick(View view, int position) {
                     // Posts marked local ignore image taps; otherwise the tapped URL and the
                     // whole URL list go to ImgPageActivity.
                     if(!friendDynamics.getIsLocal()){
                    	 Intent intentImg=new Intent(mContext,ImgPageActivity.class);
                    	 intentImg.putExtra("curenturl", imgarrays.get(position));
                    	 intentImg.putExtra("url",  (Serializable)imgarrays);
                    	 mContext.startActivity(intentImg); 
                     }
				}
			});
			 break;   
		}
		//评论
        if(!commIsNull){
        	// Comments are turned into HTML links and then into clickable spans; with no comments
        	// the text is cleared so a recycled row shows none.
        	viewHolder.circleComm.setText(Html.fromHtml(getCircleComm(friendDynamics.getComments()).toString()));
        	viewHolder.circleComm.setMovementMethod(LinkMovementMethod.getInstance());
        	circleCommClick(viewHolder,friendDynamics,poi);
        }else{
        	viewHolder.circleComm.setText("");
        }
        //点赞
        if(!likesIsNull){
		    String likeUserArray=friendDynamics.GetLikeUser();
		    viewHolder.zambiaImgArray.setText(likeUserArray);
		}
	
		// A missing or empty head path falls back to the teamail drawable; otherwise the path is
		// appended to the server URL prefix.
		if(headIcon!=null && !headIcon.equals("")){
		   mImageLoader.loadImage(CF_HEAD+headIcon, viewHolder.userHead,true);
		}else{
		   viewHolder.userHead.setImageResource(R.drawable.teamail);
		}

		viewHolder.textContent.setText(friendDynamics.getContent()==null?"":friendDynamics.getContent());
		viewHolder.userName.setText(friendDynamics.getUserName());
		viewHolder.sendTime.setText(DateUtil.setCircleTime(friendDynamics.getCreateDate()));
		// New listeners are set on every bind so they carry this row's current position and post.
		viewHolder.deleteLin.setOnClickListener(new onClicks(1,poi,friendDynamics));
		viewHolder.commImg.setOnClickListener(new onClicks(2,poi,friendDynamics));
		viewHolder.zambiaImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!friendDynamics.getIsLocal()){
					// The post is looked up in mList again at click time, by the position captured
					// at bind time.
					likeClick(poi,itemViewType,mList.get(poi));
				}
			}
		});
		
		if(friendDynamics.getUserId().equals(teacherId)){
			viewHolder.deleteLin.setVisibility(View.VISIBLE);
		}else{
			viewHolder.deleteLin.setVisibility(View.GONE);
		}
		
		// Liker layer and name list are shown only when the post has likers.
		if(!likesIsNull){
			viewHolder.zambiaImgParent.setVisibility(View.VISIBLE);
			viewHolder.zambiaImgArray.setVisibility(View.VISIBLE);
		}else{
			viewHolder.zambiaImgParent.setVisibility(View.GONE);
		    viewHolder.zambiaImgArray.setVisibility(View.GONE);
		}
		
		if(friendDynamics.getIsLike().equals("0")){
			viewHolder.zambiaImgImg.setImageResource(R.drawable.bingo);
		}else{
			viewHolder.zambiaImgImg.setImageResource(R.drawable.bingos);  
		}
		return convertView;
	}

    //评论点击事件
	private void circleCommClick(ViewHolder viewHolder,final FriendDynamics friendDynamics,final int position) {
		// Takes the text already set on circleComm, copies it without spans and puts a
		// ClickableSpan over each URLSpan range. The cast to Spannable relies on that text having
		// been set from Html.fromHtml with LinkMovementMethod just before.
		final List<FriendDynaComments> commArray=friendDynamics.getComments();
		CharSequence text = viewHolder.circleComm.getText();  
		int ends=text.length();
		Spannable spannable = (Spannable)text;
		URLSpan[] urlspan = spannable.getSpans(0, ends, URLSpan.class); //  	可以响应所有的URLSpan 
		SpannableStringBuilder stylesBuilder = new SpannableStringBuilder(text);
		stylesBuilder.clearSpans();
	    for(final URLSpan url : urlspan){
	    	stylesBuilder.setSpan(new ClickableSpan() {
			    @Override
			    public void onClick(View widget) {
			    	// The href written by getCircleComm is the comment's index in the list, so
			    	// both links of one comment open the same comment.
			    	int clickCommIndex=Integer.parseInt(url.getURL());
			    	FriendDynaComments comms=commArray.get(clickCommIndex);
			    	//是否是自己发的评论
			    	if(comms.getReplyUserId().equals(teacherId)){
			    		deleteCircleCommDialog(commArray,comms);
			    	}else{   //对方发的评论
			    		if(friendDynamics.getUserId().equals(teacherId)){   //是否是自己发的圈子信息
			    			commentsOrDelete(friendDynamics,position,commArray,comms);
			    		}else{
			    			replyComms(friendDynamics,comms,position);
			    		}
			    	}
			 }
			 @Override
			 public void updateDrawState(TextPaint ds) {
						// Link text is drawn in the text_bg color without underline, so comments
						// do not look like web links.
						ds.setColor(mContext.getResources().getColor(R.color.text_bg));
						ds.setUnderlineText(false);//设置超链接文本无下划线
				}
		    	}, spannable.getSpanStart(url),spannable.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    }
	    viewHolder.circleComm.setText(stylesBuilder);
		
	}

    /**
     * 删除，回复评论
     * @param friendDynamics
     * @param position
     * @param commArray
     * @param comms
     */
	private void commentsOrDelete(final FriendDynamics friendDynamics,final int position,final List<FriendDynaComments> commArray,final FriendDynaComments comms) {
		  // onConfirm replies to the comment and onCancel deletes it; the button texts are passed
		  // to the dialog below.
		  DialogCallbackIf callbackIf=new DialogCallbackIf() {
				
				@Override
				public void onConfirm() {
					replyComms(friendDynamics,comms,position);
				}
				@Override
				public void onCancel() {
					// The comment is removed locally and the list redrawn before the server
					// request. A failure is shown to the user.
					commArray.remove(comms);
					notifyDataSetChanged();
					deleteCircleComm(comms.getCommentId());
				}
			 };
	       //提示信息
	     DialogUtilPool.AlertConfirmDialog(mContext, R.string.app_title_prompt,R.string.circle_sure_comm_callback,"删除评论","回复评论",callbackIf);
	     
	}

	/**
	 * 发送广播进行评论
	 * @param friendDynamics
	 * @param friendDynaComments
	 * @param pindex
	 */
	private void replyComms(FriendDynamics friendDynamics,FriendDynaComments friendDynaComments,int pindex) {
		// The extras name the list position, circle, class and the comment being replied to with
		// its author's role, name and id.
		Intent intent=new Intent("click_action");
		intent.putExtra("poi", pindex);
		intent.putExtra("circleid", friendDynamics.getCircleId());
		intent.putExtra("sclassid", friendDynamics.getSclassId());
		intent.putExtra("replyid", friendDynaComments.getCommentId());
		intent.putExtra("byReplayRole", friendDynaComments.getReplayRole());
		intent.putExtra("byReplyName", friendDynaComments.getReplyName());
		intent.putExtra("byReplyUserId", friendDynaComments.getReplyUserId());
		mContext.sendBroadcast(intent);
	}

	/**
	 * 删除当前用户评论
	 * @param commlist
	 * @param comm
	 */
	private void deleteCircleCommDialog(final List<FriendDynaComments> commlist,final FriendDynaComments comm){
		 DialogCallbackIf callbackIf=new DialogCallbackIf() {
				
				@Override
				public void onConfirm() {
					// The comment is removed locally and the list redrawn before the server
					// request. A failure is shown to the user.
					commlist.remove(comm);
					notifyDataSetChanged();
					deleteCircleComm(comm.getCommentId());
			    }
				@Override
				public void onCancel() {
				}
			 };
	       //提示信息
	     DialogUtilPool.AlertConfirmDialog(mContext, R.string.app_title_prompt,R.string.circle_dlete_sure_comm,callbackIf);
	}
	/**
	 * 删除评论
	 */
	private void deleteCircleComm(String commentId){
    	// A success response is ignored; an error is passed to HttpResponseCallBackError with the
    	// context.
    	RequestBody requestBody=new RequestBody();
    	requestBody.put("id", commentId);
    	WebServiceIf.deleteComments(mContext, requestBody, new ResultInterface<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
			}
			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				HttpResponseCallBackError.doException(errorMsg, mContext);
			}
		});
		
	}
	/**
	 * 删除动态
	 */
	private void deleteDynamic(String circleId){
		// Called after the post has already been removed from mList; only errors are reported.
		RequestBody requestBody=new RequestBody();
		requestBody.put("id", circleId);
		WebServiceIf.deleteCircleTrends(mContext, requestBody, new ResultInterface<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
			}
			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				HttpResponseCallBackError.doException(errorMsg, mContext);
			}
		});
	}

    //点赞
	private void likeCircle(String teacherId, String circleId) {
		RequestBody bodyReq=new RequestBody();
		bodyReq.put("userId", teacherId);
		bodyReq.put("circleId", circleId);
		bodyReq.put("publishRole", "01");
		// Both callbacks are empty, so the local like state stays as set in likeClick whatever the
		// server answers.
		WebServiceIf.TrendsCircleLike(mContext, bodyReq, new ResultInterface<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				
			}
			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				
			}
		});
		
	}

	//去掉点赞
	private void removeLikeCircle(String teacherId, String CircleId){
        RequestBody bodyReq=new RequestBody();
		bodyReq.put("userId", teacherId);
		bodyReq.put("circleId", CircleId);
        // Both callbacks are empty, so the local unlike stays as set in likeClick whatever the
        // server answers.
        WebServiceIf.removeCircleLike(mContext, bodyReq, new ResultInterface<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
			}
			@Override
			public void onErrorResponse(JSONObject errorMsg) {
			}
		});
		
	}
	
    /**
     * 获取评论
     * @param commlist
     * @return
     */
	public StringBuilder getCircleComm(List<FriendDynaComments> commlist) {
		// Builds one HTML block for all comments, and each link's href is the comment's index,
		// read back in circleCommClick. For index 1, where A replies to B with "hi", the output is
		// A<a href='1'> 回复  </a>B:&nbsp;<a href='1'>hi </a><br><br>. Both links carry the same
		// index. An empty list gives an empty string.
		StringBuilder actionText=new StringBuilder();
		int index=-1;
		for(FriendDynaComments comment:commlist){
			++index;
			// A comment that replies to someone shows as "A 回复 B:", a plain comment as "A:".
			if(comment.byReplyIsExist()){
			   actionText.append(htmlText(comment.getReplyName()));
			   actionText.append("<a href='" + index    
		               + "'> 回复  " + "</a>"); 
			   actionText.append(htmlText(comment.getByReplyName())+":");
			}else{
				actionText.append(htmlText(comment.getReplyName())+":");
			}
		    actionText.append("&nbsp;");
		    actionText.append("<a href='" + index    
	               + "'>" + htmlText(comment.getContent()) +" " + "</a>"); 
	        actionText.append("<br>");
	        actionText.append("<br>");
		}
		return actionText;
	}

	/**
	 * Null becomes the text "null" before HTML escaping; e.g. "a<b" becomes "a&lt;b", so user text
	 * cannot add tags or links.
	 */
	private static String htmlText(String value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}


	/**
	 * Holds the views of one row, found once when the row is created and stored as its tag.
	 */
	static class ViewHolder{
		/**
		 * 头像
		 */
		RoundImageView userHead;
		/**
		 * 用户名
		 */
		TextView userName;
		/**
		 * 用户称呼
		 */
		TextView userMsg;
		/**
		 * 发表时间
		 */
		TextView sendTime;
		/**正文**/
		ExpandableTextView textContent;
		/**
		 * 右边的点赞图片
		 */
		ImageView zambiaImgImg;

		/**
		 * 点赞人列表的层
		 */
		ImageView zambiaImgParent;
		/**
		 * 点赞人列表
		 */
		TextView zambiaImgArray;
		/**
		 * 右边的点赞按钮
		 */
		LinearLayout zambiaImg;
		
		
		/**
		 * 评论
		 */
		TextView circleComm;
		/**
		 * 评论图片
		 */
		LinearLayout commImg;
	
		/**
		 * Delete button for the post, shown only when the post's user id equals the current
		 * teacher id.
		 */
		LinearLayout deleteLin;
		/***
		 *图片内容
		 */
		MultiImageView imgarray;
		/**
		 * 是否点赞
		 */
		boolean clike=false;
	}
	
	/**
	 * Click handler for the delete button (code 1) and the comment button (code 2). Local posts
	 * ignore both.
	 */
	class onClicks implements View.OnClickListener{
		private int code;
		private FriendDynamics friendDynamics;
		private int poistion;
		public onClicks(int statusCode,int poi,FriendDynamics friendDynamics){
			this.friendDynamics=friendDynamics;
			this.code=statusCode;
			this.poistion=poi;
		}
		@Override
		public void onClick(View v) {
			switch (code) {
			case 1:   //删除
				if(friendDynamics.getIsLocal()){
		    		return;
				}
				 DialogCallbackIf callbackIf=new DialogCallbackIf() {
					
					@Override
					public void onConfirm() {
						// Removes by the position captured at bind time, then redraws the list and
						// deletes the post on the server.
						mList.remove(poistion);
					    notifyDataSetChanged();
					    deleteDynamic(friendDynamics.getCircleId());
				    }
					@Override
					public void onCancel() {
					}
				 };
			       //提示信息
	         DialogUtilPool.AlertConfirmDialog(mContext, R.string.app_title_prompt,R.string.circle_dlete_sure,callbackIf);
		     break;
		     case 2:   //评论图片
		    	 if(friendDynamics.getIsLocal()){
		    		 return;
				 }
		    	 // Same broadcast as replyComms but without reply extras, for a new comment on the
		    	 // post itself.
		    	 Intent intent=new Intent("click_action");
		    	 intent.putExtra("circleid", friendDynamics.getCircleId());
		    	 intent.putExtra("sclassid", friendDynamics.getSclassId());
		    	 intent.putExtra("poi", poistion);
		    	 mContext.sendBroadcast(intent);
		    	 break;
		    }
	  }
 	}
}
