/*
 * Supplies a grid of image views from a list of image URLs, each loaded with Glide, center-cropped
 * over a placeholder. The list can be swapped later through update, which redraws the grid.
 */
package com.miritix.k12ter.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miritix.k12ter.R;
import com.miritix.k12ter.activity.ImgPageActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CircleImgArrayAdapter extends BaseAdapter {

	private List<String> list;
	private Context mContext;
	private ArrayList<String> allimg=new ArrayList<String>();
	private boolean isLocalImage=false;
	/**
	 * commImglist is kept by reference, not copied.
	 */
	public CircleImgArrayAdapter(Context context,List<String> commImglist,boolean isLocalImg) {
		this.mContext=context;
		this.list=commImglist;
		this.isLocalImage=isLocalImg;
		
	}
	/**
	 * Builds an adapter for the calling screen, with its own context, list and isLocalImg; no
	 * screen is kept once it is gone.
	 */
	public static CircleImgArrayAdapter getInstance(Context context,List<String> commImglist,boolean isLocalImg){
		return new CircleImgArrayAdapter(context, commImglist,isLocalImg);
	}
	
	/**
	 * The new list replaces the old one and the grid is redrawn.
	 */
	public void update(List<String> imgArray){
		this.list=imgArray;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null or empty list gives zero items, so getView is not called for it.
		return (list==null || list.size()<=0)?0:list.size();
	}

	@Override
	public Object getItem(int poistion) {
    return (list==null || list.size()<=0)?null:list.get(poistion);
	}
	@Override
	public long getItemId(int position) {
		// Every item has id 0.
		return 0;
	}

	@Override
	public View getView( int poi, View convertView, ViewGroup parent) {
		
		 String imgUrl=list.get(poi);
		 final ViewHolder viewHolder;
		 if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.circlef_imgs_wall_item, null);
			viewHolder=new ViewHolder();
			//图片
			viewHolder.commImg=(ImageView) convertView.findViewById(R.id.circle_iv_img);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Glide cancels any earlier load on a recycled ImageView before loading this URL.
		Glide.with(mContext).load(imgUrl).centerCrop().placeholder(R.drawable.loading_before).crossFade().into(viewHolder.commImg);
		return convertView;
	}
	
	class ViewHolder{	
		ImageView commImg;
	}

    /**
     * Opens ImgPageActivity with the clicked URL as "curenturl" and the allimg list as "url".
     */
    class onClicks implements View.OnClickListener{
	    String imgs;
	    int position;
	public onClicks(int position,String imgurl) {
		this.position=position;
		this.imgs=imgurl;
	}
	@Override
	public void onClick(View v) {
	    Intent intentImg=new Intent(mContext,ImgPageActivity.class);
	    intentImg.putExtra("curenturl", imgs);
	    intentImg.putStringArrayListExtra("url", allimg);
		mContext.startActivity(intentImg);
	}
    } 
}
