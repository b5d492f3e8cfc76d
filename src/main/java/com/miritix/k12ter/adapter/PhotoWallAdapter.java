/*
 * Backs a grid of local photo paths from which the user picks up to a limit, keeping the chosen
 * paths in selectPhotos and mirroring the count on a confirm button and counter label that the
 * caller passes in. updSelectPhoto toggles one path and refreshes the grid; while isLoadView is
 * false, getView only rebinds the row whose path was just tapped and leaves other rows untouched.
 * isRollStop and clearSelectedPhotos set isLoadView back to true so every row rebinds on its next
 * getView. Thumbnails come from ImageLocalLoader at a width of one third of the screen.
 */
package com.miritix.k12ter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.ToastView;
import com.miritix.k12ter.util.AppUtil;
import com.miritix.k12ter.util.LoadLocalImg.ImageLocalLoader;
import com.miritix.k12ter.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoWallAdapter extends BaseAdapter {
    /**
     * Path of the photo tapped last; while isLoadView is false, only the row with this path is
     * rebound.
     */
    private String clickPath;
    private Context mContext;
    private LayoutInflater mInflater;
    private Resources mResources;
    
    private Button btn_cfm;
    private TextView tv_count;
    
    /**
     * True means every row is rebound in getView; updSelectPhoto sets it false so a toggle rebinds
     * only the tapped row.
     */
    private boolean isLoadView;
    private int maxWidth;
    private List<String> mDatas;
    /**
     * The constructor always overwrites this default with the caller's limit.
     */
    private int maxPrintCount = 9;
    
    private ImageLocalLoader imgLoader = ImageLocalLoader.getInstance();

    private List<String> selectPhotos = new ArrayList<String>();
    
    public PhotoWallAdapter(Context context, List<String> datas, Button btnCfm
    		, TextView tvCount, int maxSelenum) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResources = context.getResources();
        
        mDatas = datas;
        
        btn_cfm = btnCfm;
        tv_count = tvCount;
        
        // Connection type 0 caps the count at 6, never above what the caller allows.
        maxPrintCount = maxSelenum;
        
        int conneType = AppUtil.getConnectedType(context);
        if(conneType == ConnectivityManager.TYPE_MOBILE){//数据连接，则最多选6张照片
        	maxPrintCount = Math.min(maxSelenum, 6);
        }
        
        isLoadView = true;
        
        // One third of the screen width, passed to the loader as the thumbnail width.
        maxWidth = ScreenUtils.getScreenWidth(context) / 3;
        
        // Runs once here so the button starts disabled and the counter reads zero selected before
        // any tap.
        updBottomView();
    }

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return mDatas != null ? mDatas.get(pos) : null;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	private class ViewHolder {
        ImageView iv_img;
        ImageView iv_select;
    }
	
	@SuppressLint("InflateParams")
    @Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		String filePath = mDatas.get(pos);
		
		ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_photo_wall, null);
            holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
            holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        
        // When neither condition holds, nothing is bound, and a recycled convertView keeps the
        // image and selection mark it showed before.
        if(filePath.equals(clickPath) || isLoadView){
        	
        	// The placeholder is set first so a recycled cell does not show an old thumbnail while
        	// the loader works.
        	holder.iv_img.setImageResource(R.drawable.empty_photo);
        	
        	imgLoader.loadImageView(filePath, holder.iv_img, maxWidth);
            
        	if (selectPhotos.contains(filePath)) {
        		// Selected photos are darkened with a translucent black filter and show the check
        		// mark.
        		holder.iv_img.setColorFilter(Color.parseColor("#77000000"));
        		holder.iv_select.setVisibility(View.VISIBLE);
            }else{
            	holder.iv_img.setColorFilter(null);
            	holder.iv_select.setVisibility(View.GONE);
            }
        }
		return convertView;
	}

	public List<String> getSelectedPhotos(){
		// Returns the live list, so changes made by the caller also change the adapter's
		// selection.
		return selectPhotos;
	}
	
	/**
	 * Only re-enables full rebinding; it does not call notifyDataSetChanged itself.
	 */
	public void isRollStop(){
		if(!isLoadView){
			isLoadView = true;
		}
	}
	/**
	 * With a limit of 6 and 6 already chosen, tapping a new photo only shows the limit toast and
	 * does not refresh, while tapping a chosen one removes it and refreshes.
	 */
	public void updSelectPhoto(int pos){
		isLoadView = false;
		clickPath = mDatas.get(pos);
		
		if (selectPhotos.contains(clickPath)){
			selectPhotos.remove(clickPath);
			notifyDataSetChanged();
        } else if(selectPhotos.size() < maxPrintCount){
        	selectPhotos.add(clickPath);
        	notifyDataSetChanged();
        } else {
            ToastView.makeText(mContext, String.format(mResources.getString(R.string.max_print_photo_count), maxPrintCount));
        }
		
		// Runs after all three branches, so the button state and counter always follow the current
		// selection size.
		updBottomView();
    }
	
	public void clearSelectedPhotos() {
		isLoadView = true;
		selectPhotos.clear();
		updBottomView();
		notifyDataSetChanged();
	}
	
	private void updBottomView(){
		if (selectPhotos.isEmpty()) {
			// An empty selection makes the confirm button unclickable and greys its text.
			btn_cfm.setClickable(false);
			btn_cfm.setTextColor(mResources.getColor(R.color.darkgray));
		}else{
			btn_cfm.setClickable(true);
			btn_cfm.setTextColor(mResources.getColor(R.drawable.btn_selector_white));
		}
		
		// Both numbers are passed as strings; with 2 chosen of 9 the format gets "2" and "9".
		tv_count.setText(String.format(mResources.getString(R.string.print_photo_selected), selectPhotos.size() + "",
				maxPrintCount+""));
	}
}
