/*
 * Shows search results as contact rows drawn either from a PStudent list or from a MailListBody
 * list, the choice made once by action_flag in the constructor. notiful replaces both lists and
 * the index map and then refreshes, but action_flag cannot change afterward. getCount, getItem and
 * getView all read only the list that action_flag selects. Each row's tabcar section is hidden or
 * shown from the index map entry for its position, and student avatars load through the network
 * ImageLoader.
 */
package com.miritix.k12ter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.k12.model.MailListBody;
import com.miritix.k12.model.PStudent;
import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.RoundImageView;
import com.miritix.k12ter.util.networkImgLoad.ImageLoader;

import java.util.List;
import java.util.Map;

public class SerachPeopleAdapter  extends BaseAdapter{
	
	private Context context;
	private boolean action_flag;
	private List<PStudent> mlist;
	private List<MailListBody> mlist_mail;
	/**
	 * Keyed by row position; getView unboxes the value, so every shown position needs an entry or
	 * a NullPointerException follows.
	 */
	public Map<Integer, Integer> index;
	private ImageLoader mImageLoader;
	
	public SerachPeopleAdapter(Context context,boolean action_flag,List<PStudent> mSearchs_true,List<MailListBody> mSearchs_true_mail,Map<Integer, Integer> index){
		this.context = context;
		this.action_flag=action_flag;
        this.mlist=mSearchs_true;
        this.mlist_mail=mSearchs_true_mail;
        this.index=index;
        // The loader instance is fetched with the arguments 3 and Type.LIFO.
        this.mImageLoader= ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
	}
	
	/**
	 * Replaces the references held by the adapter rather than copying them, then asks the list to
	 * redraw.
	 */
	public void notiful(List<PStudent> mlist,List<MailListBody> mlist_mail,Map<Integer, Integer> index){
		this.mlist=mlist;
		this.mlist_mail=mlist_mail;
		this.index=index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Only the list chosen by action_flag is counted; the other list is ignored, and null or
		// empty gives zero.
		if (action_flag) {
            if (mlist != null && mlist.size() > 0) {
                return mlist.size();
            }
            return 0;
        } else {
            if (mlist_mail != null && mlist_mail.size() > 0) {
                return mlist_mail.size();
            }
            return 0;
        }
	}

	@Override
	public Object getItem(int position) {
		if (action_flag) {
            if (mlist != null && mlist.size() > 0) {
                return mlist.get(position);
            }
            return null;
        } else {
            if (mlist_mail != null && mlist_mail.size() > 0) {
                return mlist_mail.get(position);
            }
            return null;
        }
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ChildHolder holder = null;
		if (null == view) {
			view = LayoutInflater.from(context).inflate(R.layout.fragment_constact_child, null);
			holder = new ChildHolder();
			holder.nameView = (TextView) view
					.findViewById(R.id.contact_list_item_name);
			holder.feelView = (TextView) view
					.findViewById(R.id.cpntact_list_item_state);
			holder.iconView = (RoundImageView) view.findViewById(R.id.icon);
			holder.tabcar=(RelativeLayout)view.findViewById(R.id.child_note_cons_rl2);
			view.setTag(holder);
		} else {
			holder = (ChildHolder) view.getTag();
		}
		
		if (action_flag) {
			PStudent child = mlist.get(position);
			String memberHead=child.getMemberHead();
			// With neither member id nor head path the default h001 icon is used; a head path
			// loads from SERVER_URL plus that path; an id without a head path gets alluserhead.
			if(TextUtils.isEmpty(child.getMemberId())&&TextUtils.isEmpty(memberHead)){
				holder.iconView.setImageResource(R.drawable.h001);
			}else{
				if(!TextUtils.isEmpty(memberHead)){
					mImageLoader.loadImage(Globals.SERVER_URL+memberHead, holder.iconView,true);
				}else{
					holder.iconView.setImageResource(R.drawable.alluserhead);
				}
			}
			holder.nameView.setText(child.getStudentName());
		} else {
			MailListBody mailListBody=mlist_mail.get(position);
			holder.nameView.setText(mailListBody.getName());
			// Mail rows always show the teamail icon and only the name.
			holder.iconView.setImageResource(R.drawable.teamail);
		}
		// An entry of 0 hides the tabcar section; any other value shows it.
		if(index.get(position)==0){
			holder.tabcar.setVisibility(View.GONE);
		}else{
			holder.tabcar.setVisibility(View.VISIBLE);
		}
		// Every row gets the same fixed slogan text in the state field.
		holder.feelView.setText("星河学堂  智慧互联");

		return view;
	}

	class ChildHolder {
		TextView nameView;
		TextView feelView;
		RoundImageView iconView;
		RelativeLayout tabcar;
	}

}
