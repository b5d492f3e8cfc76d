/*
 * Supplies banner views for an endless carousel from an array of relative image paths. getView
 * wraps each position onto the array and reuses a holder kept in the view's tag. It then loads the
 * server-prefixed path with Glide, or shows a fixed background for an empty entry.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.miritix.k12ter.Globals;
import com.miritix.k12ter.R;
import com.bumptech.glide.Glide;

/**
 * 描述：首页轮播图片适配器
 */
public class ImageAdapter extends BaseAdapter {
    private Context mContext;
    private String[] mDatas;
    private LayoutInflater mInflater;

    public ImageAdapter(Context c, String[] datas) {
        mContext = c;
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = datas;
    }

    /**
     * Only later getView calls read the replaced array.
     */
    public void update(String[] datas) {
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        // Reporting the largest int makes the carousel effectively endless.
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Maps the huge position back onto the array: with 3 entries, position 7 shows entry 1. An
        // empty array throws an ArithmeticException here.
        position = position % mDatas.length;
        String img = mDatas[position];
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_banner, null);
            holder.iv_imageView = (ImageView) convertView.findViewById(R.id.iv_imageView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (img != null && !img.equals("")) {
            // The last entry carries extra data after the "卍" separator
            if (position == (mDatas.length - 1)) {
                try {
                    // With no separator, indexOf gives -1 and substring throws. The catch then
                    // leaves the whole string as the path.
                    int spstr = img.indexOf("卍");
                    img = img.substring(0, spstr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The stored paths are relative, so the server address is put in front.
            img = Globals.SERVER_URL + img;
            Glide.with(mContext)
                    .load(img)
                    .centerCrop()
                    .placeholder(R.drawable.loading_before)
                    .crossFade()
                    .into(holder.iv_imageView);
        } else {
            // A null or empty entry shows the fixed background instead of loading an image, so a
            // recycled view drops the picture it showed before.
            Glide.clear(holder.iv_imageView);
            holder.iv_imageView.setImageDrawable(null);
            holder.iv_imageView.setBackgroundResource(R.drawable.top_bg);
        }
        return convertView;
    }

    /**
     * Caches the image view so a recycled row skips findViewById.
     */
    static class ViewHolder {
        ImageView iv_imageView;
    }
}
