/*
 * Checks whether the server reports a newer version and, if so, shows a prompt. Confirming opens a
 * progress dialog and downloads the package on a background thread into a folder on external
 * storage, posting progress and the outcome back to the main thread through mHandler. The isCancel
 * flag is shared by the dialog's cancel callback, the download loop and the posted runnables, so a
 * cancelled download stops reading and none of its later results touch the dialog. On success the
 * file goes to the system installer. Declining, cancelling or failing ends in the caller's
 * stopDown.
 */
package com.miritix.k12ter.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.miritix.k12.model.LastVerInfo;
import com.miritix.k12ter.R;
import com.miritix.k12ter.custom.AlertUpdateDialog;
import com.miritix.k12ter.custom.DownLoadDialog;
import com.miritix.k12ter.interfaces.StopDownCallBack;
import com.miritix.k12ter.util.AppUtil;
import com.miritix.k12ter.util.LogCore;
import com.miritix.k12ter.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：服务器版本高于本机时弹出更新提示框（AlertUpdateDialog）；确认后下载升级包，
 * 下载框（DownLoadDialog）显示进度，下载完成后打开安装界面。稍后更新或取消下载时调用 StopDownCallBack.stopDown
 */
public class UpdateSoft {

	private static final String APK_NAME = "k12ter_update.apk";

	private Context mContext;
	private LastVerInfo mInfo;
	private StopDownCallBack mCallBack;
	private DownLoadDialog downLoadDialog;
	/**
	 * Volatile because the cancel callback writes it on the main thread while the download thread
	 * reads it in its loop.
	 */
	private volatile boolean isCancel = false;
	/**
	 * Bound to the main looper so runnables posted from the download thread update the dialog on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateSoft(Context context, LastVerInfo info, StopDownCallBack callBack) {
		mContext = context;
		mInfo = info;
		mCallBack = callBack;
	}

	/**
	 * 检查版本：有新版本时弹出更新提示框并返回 true，否则返回 false
	 */
	public boolean checkVersion() {
		// No prompt appears when the info is missing or the server's code is not greater than the
		// installed one; equal codes such as 12 and 12 return false.
		if (mInfo == null || mInfo.getVersionCode() <= AppUtil.getVersionCode(mContext)) {
			return false;
		}
		final AlertUpdateDialog alertDialog = new AlertUpdateDialog(mContext);
		alertDialog.setTitle(mContext.getString(R.string.dlog_title));
		alertDialog.setMessage(mContext.getString(R.string.dlog_message, mInfo.getVersion(), mInfo.getUpdateLog()));
		alertDialog.setPositiveOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				downLoad();
			}
		});
		alertDialog.setNegativeOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				mCallBack.stopDown();
			}
		});
		alertDialog.show();
		return true;
	}

	/**
	 * 显示下载框并在后台线程下载升级包
	 */
	private void downLoad() {
		// Reset before each attempt so that a download started after an earlier cancel is not
		// stopped at once.
		isCancel = false;
		downLoadDialog = new DownLoadDialog(mContext, new StopDownCallBack() {
			@Override
			public void stopDown() {
				isCancel = true;
				mCallBack.stopDown();
			}
		});
		downLoadDialog.setTitle(mContext.getString(R.string.downloading));
		downLoadDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File apk = download();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// After a cancel, the dialog's callback has already called stopDown, so
						// returning here prevents a second stopDown or an install.
						if (isCancel) {
							return;
						}
						downLoadDialog.dismiss();
						if (apk != null) {
							install(apk);
						} else {
							ToastUtil.showShortToast(mContext, "升级包下载失败");
							mCallBack.stopDown();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 下载升级包，进度交给下载框；失败或取消时返回 null
	 */
	private File download() {
		HttpURLConnection conn = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "k12ter");
			dir.mkdirs();
			File apk = new File(dir, APK_NAME);
			conn = (HttpURLConnection) new URL(mInfo.getUpdateUrl()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns null, which downLoad reports with the failure
			// toast.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// getContentLength returns -1 when the length is unknown, and the progress then stays
			// at 0.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[4096];
			int len, count = 0, lastProgress = -1;
			try {
				while (!isCancel && (len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					count += len;
					// The long multiply keeps count*100 from overflowing int for large files; 2048
					// of 8192 bytes gives 25.
					final int progress = total > 0 ? (int) (count * 100L / total) : 0;
					// A post is made only when the whole percent changes, not once per 4096-byte
					// read.
					if (progress != lastProgress) {
						lastProgress = progress;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (!isCancel) {
									downLoadDialog.updateProgress(progress);
								}
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// A cancel that stops the loop returns null even though a partial file was written.
			return isCancel ? null : apk;
		} catch (Exception e) {
			LogCore.printE("download update failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 打开安装界面
	 */
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Needed to start an activity from a Context that may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
