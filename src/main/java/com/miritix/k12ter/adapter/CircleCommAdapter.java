/*
 * Lists the comments under one circle post and decides what a tap on each comment does. Each row
 * shows the author's name, or "A 回复 B:" with the " 回复 " part in dark gray, followed by the comment
 * text. A tap on the current teacher's own comment asks before deleting it. A tap on someone
 * else's comment in the teacher's own circle offers delete or reply; any other tap replies
 * directly. Replying sends a "click_action" broadcast with the post and comment details. Deleting
 * removes the comment from the list at once, then calls the delete service.
 */
package com.miritix.k12ter.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miritix.k12.model.FriendDynaComments;
import com.miritix.k12.model.FriendDynamics;
import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.DialogUtilPool;
import com.miritix.k12ter.interfaces.DialogCallbackIf;
import com.miritix.k12ter.interfaces.ResultInterface;
import com.miritix.k12ter.networks.HttpResponseCallBackError;
import com.miritix.k12ter.networks.WebServiceIf;
import com.miritix.k12ter.networks.paramear.RequestBody;

import java.util.List;

/**
 * 家园圈评论
 */
public class CircleCommAdapter extends BaseAdapter{
	private Context mContext;
	
	/**
	 * Position of the post in the outer circle list, sent back in the reply broadcast so the
	 * receiver can find the row.
	 */
	private int pindex;
	
	private int itemViewtype;
	
	private String circleid;
	
	private String sclassid;
	
	/**
	 * Id of the current user, compared with each comment's author and with the circle owner to
	 * choose the tap action.
	 */
	private String teacherid;

	private String circleUserid; //圈子所有者

	/**
	 * The list passed in is kept as the same object, so removals here act on that list.
	 */
	private List<FriendDynaComments> list;
	
	/**
	 * Builds an adapter for this dynamic: each row of the circle list has its own comments,
	 * position and circle, and no screen is kept once it is gone.
	 */
	public static CircleCommAdapter getInstance(Context context, int position, int viewType, String teacher_id, FriendDynamics friendDynamics){
		return new CircleCommAdapter(context, position, viewType, teacher_id, 
					friendDynamics.getCircleId(), friendDynamics.getSclassId(), friendDynamics.getUserId(), friendDynamics.getComments());
	}
	
	public CircleCommAdapter(Context context, int position, int viewType, 
			String teacher_id, String circle_id, String sclass_id, String circle_userid, List<FriendDynaComments> commlist){
		mContext = context;
		teacherid = teacher_id;
		circleid = circle_id;
		sclassid = sclass_id;
		circleUserid = circle_userid;
		pindex = position;
		itemViewtype = viewType;
		list = commlist;
	}

	public void update(List<FriendDynaComments> mlist){
		list = mlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list gives zero rows, so getView is never asked for a row.
		return (list != null && list.size() > 0 ? list.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Returns null when there are no comments; the position itself is not range-checked.
		return (list != null && list.size() > 0 ? list.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int poi, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		
		FriendDynaComments friendDynaComments = this.list.get(poi);
		
		// A new row is inflated only when none is recycled; its views are cached in the tag, and
		// recycled rows get their text and listener replaced below.
		if(null == convertView){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.circlef_comm_item, null);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.circle_comm_lls);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.ccomm_user_item);
			viewHolder.userCommMsg = (TextView) convertView.findViewById(R.id.ccomm_user_msg_item);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if(friendDynaComments.byReplyIsExist()){
			String comm = friendDynaComments.getReplyName() + " 回复 " + friendDynaComments.getByReplyName() + ":";
			SpannableStringBuilder style = new SpannableStringBuilder(comm);
			ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.DKGRAY);
			// Grays only the text between the first and last space. For "Ann 回复 Bob:" the first
			// space is at 3 and the last at 6, so indices 4–6 cover "回复"; a name containing a
			// space would shift this range.
			style.setSpan(graySpan, comm.indexOf(" ")+1, comm.lastIndexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			viewHolder.userName.setText(style);
		}else{
			viewHolder.userName.setText(friendDynaComments.getReplyName()+":");
		}
		
		viewHolder.userCommMsg.setText(friendDynaComments.getContent());
		// A new listener is bound on every call, so a recycled row acts on the comment it now
		// shows, not the one it showed before.
		viewHolder.layout.setOnClickListener(new onclicks(friendDynaComments));
		
		return convertView;
	}
	
	class onclicks implements android.view.View.OnClickListener {
		private FriendDynaComments friendDynaComments;
		
		public onclicks(FriendDynaComments friendDynaComment){
			this.friendDynaComments = friendDynaComment;
		}

		@Override
		public void onClick(View arg0) {
			final String commentId = friendDynaComments.getCommentId();

			// The teacher's own comment can only be deleted, never replied to.
			if(friendDynaComments.getReplyUserId().equals(CircleCommAdapter.this.teacherid)){
				deleteCircleCommDialog(friendDynaComments, commentId);
			}else{
				// Only the circle owner may delete other people's comments; everyone else can only
				// reply.
				if(CircleCommAdapter.this.circleUserid.equals(CircleCommAdapter.this.teacherid)){
					DialogCallbackIf dialogCallback = new DialogCallbackIf(){
						
						@Override
						public void onConfirm() {
							replyComms(commentId, friendDynaComments);
						}

						@Override
						public void onCancel() {
							// Same order as the delete dialog: the row disappears before the
							// server is asked to delete.
							list.remove(friendDynaComments);
							notifyDataSetChanged();
							deleteCircleComm(commentId);
						}
					};
					// onConfirm replies and onCancel deletes, so the cancel path of this dialog
					// carries the delete action.
					DialogUtilPool.AlertConfirmDialog(mContext, R.string.app_title_prompt, R.string.circle_sure_comm_callback, 
							"删除评论", "回复评论", dialogCallback);
				}else{
					replyComms(commentId, friendDynaComments);
				}
			}
		}
	}
	
	private void replyComms(String commentId, FriendDynaComments friendDynaComments){
		// The action string and extra keys must match whatever receiver listens for
		// "click_action"; "poi" and "itemtype" let it locate the post row.
		Intent intent = new Intent("click_action");
		intent.putExtra("poi", pindex);
		intent.putExtra("circleid", circleid);
		intent.putExtra("sclassid", sclassid);
		intent.putExtra("itemtype", itemViewtype);
		intent.putExtra("replyid", commentId);
		intent.putExtra("byReplayRole", friendDynaComments.getReplayRole());
		intent.putExtra("byReplyName", friendDynaComments.getReplyName());
		intent.putExtra("byReplyUserId", friendDynaComments.getReplyUserId());
		mContext.sendBroadcast(intent);
	}
	
	/**
     * 删除家园圈评论
     */
    private void deleteCircleCommDialog(final FriendDynaComments fdcomm, final String commentId){
    	DialogCallbackIf callbackIf = new DialogCallbackIf(){
    		@Override
    		public void onConfirm() {
				list.remove(fdcomm);
				notifyDataSetChanged();
    			deleteCircleComm(commentId);
    		}
    		@Override
    		public void onCancel() {
    			
    		}
    	};
        DialogUtilPool.AlertConfirmDialog(this.mContext, R.string.app_title_prompt, R.string.circle_dlete_sure_comm, callbackIf);
    }
    
    private void deleteCircleComm(String commentId){
		final RequestBody requestBody = new RequestBody();
		// The server identifies the comment to delete by the "id" key.
		requestBody.put("id", commentId);
		// The comment is already removed locally; a failure is shown to the user.
		WebServiceIf.deleteComments(mContext, requestBody, new ResultInterface<JSONObject>() {
			@Override
			public void onErrorResponse(JSONObject errorMsg) {
				HttpResponseCallBackError.doException(errorMsg, mContext);
			}
			@Override
			public void onResponse(JSONObject response) {
			}
		});
    }
	
	class ViewHolder{
		LinearLayout layout;
		TextView userName;
		TextView userCommMsg;
	}

}
