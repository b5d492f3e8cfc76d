package com.miritix.k12ter.manager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Singleton recorder writing headerless 16 kHz mono 16-bit PCM to a .raw file.
 * DataOutputStream.writeShort stores each sample big-endian.
 */
public class AudioManager {

	public static final int SAMPLE_RATE = 16000;
	private volatile boolean isPrepared = false;

	/**
	 * 录音文件存放目录
	 */
	private String mDirString;

	private AudioRecord mRecorder;
	/**
	 * 当前音频文件路径
	 */
	private String mCurrentFilePathString;

	private static AudioManager mInstance;

	public AudioStageListener mListener;
	private short[] mBuffer;
	private double volume;

	/**
	 * 单例
	 * 
	 * @return
	 */
	public static AudioManager getInstance(String dir) {
		// Only the first call sets the directory; dir on later calls is ignored.
		if (mInstance == null) {
			synchronized (AudioManager.class) {
				if (mInstance == null) {
					mInstance = new AudioManager(dir);
				}
			}
		}
		return mInstance;
	}

	private AudioManager(String dir) {
		mDirString = dir;
	}

	/**
	 * 录音准备完毕后的回调函数
	 */
	public interface AudioStageListener {

		void wellPrepared();
	}

	/**
	 * 设置准备完毕以后的回调函数
	 * 
	 * @param listener
	 */
	public void setOnAudioStageListener(AudioStageListener listener) {
		mListener = listener;
	}

	/**
	 * 准备录音
	 */
	public void prepareAudio() {
		try {
			// 设置文件目录,如果没有就创建它
			File dir = new File(mDirString);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// 通过uuid生成文件名
			String fileNameString = generalFileNameRaw();
			File file = new File(dir, fileNameString);

			mCurrentFilePathString = file.getAbsolutePath();
			int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

			// getMinBufferSize returns a byte count, and this array uses that count as a number of
			// shorts.
			mBuffer = new short[bufferSize];
			mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
					SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize);

			mRecorder.startRecording();

			// 开启一个线程去写buffer的数据
			startBufferedWrite(new File(mCurrentFilePathString));

			isPrepared = true;

			if (mListener != null) {
				mListener.wellPrepared();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			// The microphone could not start: free the recorder, so release() finds nothing to stop.
			if (mRecorder != null) {
				mRecorder.release();
				mRecorder = null;
			}
		}

	}

	/**
	 * 得到音量信息
	 * 
	 * @param maxLevel
	 * @return 音量等级
	 */
	public int getVoiceLevel(int maxLevel) {
		if (isPrepared) {
			try {
				// volume is the dB of the mean squared sample, and full-scale 16-bit is about 90.
				// For example, maxLevel 7 at 90 dB gives 7*90/180+1 = 4. Double math never throws
				// here. Silence counts as 0 dB, the lowest level.
				return (int) (maxLevel * volume / 180 + 1);
			} catch (Exception e) {
			}
		}
		return 1;
	}

	/**
	 * 录音线程
	 * 
	 * @param file
	 */
	private void startBufferedWrite(final File file) {
		// The thread keeps its own reference: release() may clear mRecorder while a read is under way.
		final AudioRecord recorder = mRecorder;
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataOutputStream writer = null;
				try {
					writer = new DataOutputStream(new BufferedOutputStream(
							new FileOutputStream(file)));
					// Runs until release clears isPrepared; the finally then flushes and closes
					// the file.
					while (isPrepared) {
						int readSize = recorder.read(mBuffer, 0,
								mBuffer.length);
						long v = 0;
						for (int i = 0; i < readSize; i++) {
							writer.writeShort(mBuffer[i]);
							// Each square fits in an int (at most 2^30), and the long sum avoids
							// overflow across a whole buffer.
							v += mBuffer[i] * mBuffer[i];
						}
						double mean = v / (double) readSize;
						volume = mean > 0 ? 10 * Math.log10(mean) : 0;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (writer != null) {
						try {
							writer.flush();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								writer.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

					}
				}
			}
		}).start();
	}

	/**
	 * 随机生成文件的名称
	 * 
	 * @return
	 */
	private String generalFileNameRaw() {
		return new StringBuilder(UUID.randomUUID().toString()).append(".raw")
				.toString();
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// The writer thread stops at its next check of isPrepared. Without a started recorder (a failed
		// prepareAudio, or an earlier release) there is nothing to stop.
		isPrepared = false;
		if (mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 取消录音并删除文件
	 */
	public void cancel() {
		release();
		if (mCurrentFilePathString != null) {
			File file = new File(mCurrentFilePathString);
			file.delete();
			mCurrentFilePathString = null;
		}
	}

	/**
	 * 获得当前音频文件路径
	 * 
	 * @return
	 */
	public String getCurrentFilePath() {
		return mCurrentFilePathString;
	}

}
