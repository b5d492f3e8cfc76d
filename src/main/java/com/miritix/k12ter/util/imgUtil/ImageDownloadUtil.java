/*
 * Downloads an image over HTTP, either saving it to a file or decoding it to a Bitmap scaled down
 * for a target ImageView. Both methods catch every exception, print it and return a failure value
 * (false or null), then close their streams.
 */
package com.miritix.k12ter.util.imgUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片
 */
public class ImageDownloadUtil {
	
	/**
	 * Copies the response body to the file in 512-byte chunks and returns true only after the full
	 * stream is written and flushed.
	 */
	public static boolean  downloadImgByUrl(String url,File file){
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			is=conn.getInputStream();
			fos= new FileOutputStream(file);
			byte[] buf =new byte[512];
			int len = 0;
			while((len=is.read(buf))!= -1){
				fos.write(buf, 0, len);
			}
			fos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}

		return false;
	}

	/**
	 * Reads the response twice: first for the picture's dimensions only, then for the pixels at
	 * the computed sample size.
	 */
	public static Bitmap  downloadImgByUrl(String urlPath,ImageView imageview){
		FileOutputStream fos = null;
		InputStream is = null;
		Bitmap bitmap=null;
		try {
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			is = new BufferedInputStream(conn.getInputStream());
			// Marks the stream start so the whole picture can be rewound after the size-only pass.
			is.mark(Integer.MAX_VALUE);
			BitmapFactory.Options options=new BitmapFactory.Options();
			// 先只解码尺寸，按控件大小计算采样率后再解码
			options.inJustDecodeBounds=true;
			BitmapFactory.decodeStream(is,null,options);
			ImageSizeUtil.ImageSize  imageViewSize=ImageSizeUtil.getImageViewSize(imageview);
			// The sample size is derived from the bounds just read and the view's size, so a
			// picture much larger than the view decodes at a reduced resolution.
			options.inSampleSize=ImageSizeUtil.caculateInSampleSize(options,imageViewSize.width,imageViewSize.height);
			options.inJustDecodeBounds=false;
			// Rewinds to the mark; without it the second decode would start where the bounds pass
			// stopped and produce no bitmap.
			is.reset();
			bitmap=BitmapFactory.decodeStream(is,null,options);
			// The connection is disconnected only on success; the error path just closes the
			// stream.
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}
	
}
