package com.brisania.widgets;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * 按住录音的按钮：按下时开始用 MediaRecorder 录制 AMR 语音，松开时结束。
 * 按下时回调 OnTouchRecordListener；录音不短于 MIN_INTERVAL_TIME 时通过
 * OnFinishedRecordListener 返回文件路径、时长（毫秒）和文件名，过短或失败时删除文件、不回调。
 */
public class BrisaniaAudioRecord extends Button {

	private static final String TAG = "BrisaniaAudioRecord";
	/** 最短录音时长（毫秒） */
	private static final int MIN_INTERVAL_TIME = 1000;

	private MediaRecorder recorder;
	private String mFileName;
	private String mFilePath;
	private long startTime;

	private OnFinishedRecordListener finishedListener;
	private OnTouchRecordListener touchListener;

	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String audioPath, long intervalTime, String audioName);
	}

	public interface OnTouchRecordListener {
		public void onTouchRecord();
	}

	public BrisaniaAudioRecord(Context context) {
		super(context);
		init();
	}

	public BrisaniaAudioRecord(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	public void setOnTouchRecordListener(OnTouchRecordListener listener) {
		touchListener = listener;
	}

	/**
	 * 复位为未录音状态（正在录制的内容会被丢弃）。
	 */
	public void init() {
		if (recorder != null) {
			cancelRecording();
		}
		setClickable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (touchListener != null) {
				touchListener.onTouchRecord();
			}
			startRecording();
			break;
		case MotionEvent.ACTION_UP:
			finishRecording();
			break;
		case MotionEvent.ACTION_CANCEL:
			cancelRecording();
			break;
		default:
			break;
		}
		super.onTouchEvent(event);
		return true;
	}

	private File getRecordDir() {
		File dir = getContext().getExternalFilesDir("audio");
		if (dir == null) {
			dir = new File(getContext().getCacheDir(), "audio");
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	private void startRecording() {
		mFileName = "Brisania_audio_" + System.currentTimeMillis() + ".amr";
		mFilePath = new File(getRecordDir(), mFileName).getAbsolutePath();
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mFilePath);
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "start recording failed", e);
			releaseRecorder();
			deleteFile();
				Toast.makeText(getContext(), "录音失败，请检查录音权限", Toast.LENGTH_SHORT).show();
		}
	}

	private void finishRecording() {
		if (recorder == null) {
			return;
		}
		long intervalTime = System.currentTimeMillis() - startTime;
		boolean ok = stopRecorder();
		if (!ok || intervalTime < MIN_INTERVAL_TIME) {
			deleteFile();
			Toast.makeText(getContext(), "时间太短", Toast.LENGTH_SHORT).show();
			return;
		}
		if (finishedListener != null) {
			finishedListener.onFinishedRecord(mFilePath, intervalTime, mFileName);
		}
	}

	private void cancelRecording() {
		stopRecorder();
		deleteFile();
	}

	/** 停止并释放录音器，返回是否正常停止 */
	private boolean stopRecorder() {
		if (recorder == null) {
			return false;
		}
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 录音时间过短时 stop 会抛出异常
			ok = false;
		}
		releaseRecorder();
		return ok;
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	private void deleteFile() {
		if (mFilePath != null) {
			File file = new File(mFilePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (recorder != null) {
			cancelRecording();
		}
		super.onDetachedFromWindow();
	}
}
