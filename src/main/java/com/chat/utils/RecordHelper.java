/*
 * A recording runs through startRecord, then timer ticks about once a second, then finishRecord,
 * which is called by the user or automatically. startRecord creates the file, starts the
 * Mp3Recorder, shows the popup and starts the timer. Each tick raises recordTime and posts RECORD
 * to the handler, which ends the recording once the count passes 120. finishRecord stops the
 * recorder, closes the popup, reports the count and path to the listener, then clears the timer
 * state so the next recording can start.
 */
package com.chat.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chat.main.R;
import com.mp3recorder.Mp3Recorder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton that drives MP3 recording, its popup and a one-second timer. The latest Activity passed
 * is kept and needs an R.id.chat_layout view to anchor the popup.
 */
public class RecordHelper {
	
	private static RecordHelper instance;
	private Activity activity;
	private Mp3Recorder mRecorder;
	private boolean isRecord = false;
	private PopupWindow recordPopWindow;
	private TextView recordTextView;
	private Timer timer;
	private TimerTask task;
	/**
	 * Tick count, written on the timer thread and read on the handler's thread; because the first
	 * tick fires at once, it is one more than the whole seconds elapsed.
	 */
	private volatile int recordTime;
	private String recordPath;

	private onRecordFinishListener listener;
	
	public final static int RECORD = 1;
	
	/**
	 * 每秒检查录制时长，超过上限自动保存
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case RECORD: {//累积录制的时间是否到达上限
					// The first tick sets the count to 1 at the start, so the tick at about 120 s
					// makes it 121 and the recording stops after roughly two minutes.
					if (recordTime > 120) {
						finishRecord();
						Toast.makeText(activity,"录音已经自动保存",100).show();
					}
				}
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private RecordHelper(Activity context){
		this.activity=context;
	}
	
	public static RecordHelper getInstance(Activity context){
		if(instance==null){
			instance=new RecordHelper(context);
		}
		// The Activity is replaced on each call so toasts and the popup use the latest screen.
		instance.activity=context;
		return instance;
	}
	
	public void startRecord(String filePath){
		try {
			if(filePath==null){
				Toast.makeText(activity, "录音保存路径有误", 100).show();
				return;
			}
			// A second start while recording is ignored, so the first file keeps recording.
			if(!isRecord){
				mRecorder=new Mp3Recorder();
				File file = new File(filePath);
				file.createNewFile();
				mRecorder.startRecording(filePath);
				isRecord=true;
				recordPath=filePath;
				showRecordPopWindow();
				startTimer(RECORD);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, such as a file that cannot be created, drops the recorder and clears
			// the flag so another attempt can start.
			stopRecorder();
			isRecord=false;
			Toast.makeText(activity, "录音无法打开，请检查权限", 100).show();
		}
	}
	
	public void finishRecord(){
		try {
			stopRecorder();
			closeRecordPopWindow();
			if (listener != null) {
				// The listener runs before stopTimer because stopTimer sets recordTime back to 0;
				// a 5.5 s recording reports 6.
				listener.recordFinish(
						recordTime, recordPath);
			}
			stopTimer();
			isRecord=false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private void stopRecorder(){
		try {
			if (mRecorder != null) {
				mRecorder.stopRecording();
				mRecorder=null;
			}
		} catch (Exception e) {
			// The recorder is dropped even if stopping throws, so a later start always builds a
			// new one.
			mRecorder=null;
			e.printStackTrace();
		}
	}
	
	private void closeRecordPopWindow() {
		if (recordPopWindow != null && recordPopWindow.isShowing()) {
			recordPopWindow.setFocusable(false);
			recordPopWindow.dismiss();
		}
		// Cleared even when it was not showing, so the next start builds a fresh popup.
		recordPopWindow = null;
	}
	
	private void showRecordPopWindow() throws Exception {
		// 弹出录制界面
		View mView = LayoutInflater.from(activity).inflate(
				R.layout.pub_popwindow_record, null);
		recordTextView = (TextView) mView
				.findViewById(R.id.public_popup_text);

		recordPopWindow = new PopupWindow(mView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		recordPopWindow.setBackgroundDrawable(new PaintDrawable());
		// Anchored centred on the Activity's R.id.chat_layout view; if that view is absent the
		// exception reaches startRecord, which undoes the start.
		recordPopWindow.showAtLocation(
				(View) activity.findViewById(R.id.chat_layout), Gravity.CENTER, 0,
				0);
		recordPopWindow.setFocusable(true);
	}

	

	private void startTimer(final int what) {
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// The identity check, under the same lock as stopTimer, keeps a tick that is
				// already running when the task is cancelled from adding to the count.
				synchronized (RecordHelper.this) {
					if (task != this) {
						return;
					}
					recordTime++;
				}
				// Posted to the handler so the limit check and any finish run on the handler's
				// thread rather than the timer thread.
				handler.sendEmptyMessage(what);
			}
		};
		// First run at once, then every 1000 ms.
		timer.schedule(task, 0, 1000);
	}
	
	private void stopTimer() {
		synchronized (this) {
			if (task != null) {
				task.cancel();
				task = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			recordTime = 0;
		}
	}
	
	/**
	 * 录音提示：保存时提示上滑可取消，否则提示松开将取消
	 * 
	 * @param isSave
	 */
	public void showRecordToast(boolean isSave) {
		// Skipped when no recording is active, since recordTextView is set only when the popup is
		// built.
		if (isRecord){
			if (isSave) {
				recordTextView.setText("手指上滑，取消保存");
				recordTextView.setBackgroundColor(activity.getResources().getColor(
						R.color.popwindow_bg));
			} else {
				recordTextView.setText("松开手指，取消保存");
				recordTextView.setBackgroundColor(Color.RED);
			}
		}
	}
	
	public void setOnRecordFinishListener(onRecordFinishListener listener) {
		this.listener = listener;
	}

	public interface onRecordFinishListener {
		/**
		 * 录制完成
		 * 
		 * @param time
		 *            时长，单位s
		 * @param path
		 *            录制内容文件路径
		 */
		public void recordFinish(int time, String path);
	}
	
}
