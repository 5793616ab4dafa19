/*
 * Click handler for one voice bubble that plays its local file with MediaPlayer and animates the
 * bubble icon. The static listener, isPlaying and currentPath are shared by all instances, so at
 * most one clip plays at a time. Clicking the playing bubble stops it, and clicking another bubble
 * stops the old clip through its own instance before starting the new one.
 */
package com.chat.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.chat.main.R;
import com.chat.model.PushMessage;

/**
 * 本地语音播放监听
 */
public class RecordPlayListener implements View.OnClickListener {

	private boolean isSend;
	private ImageView imageView;
	private AnimationDrawable animation;
	private PushMessage pushMsg;
	private Context context;
	private MediaPlayer mPlayer;
	public static RecordPlayListener listener;
	public static boolean isPlaying = false;

	private static String currentPath;
	private BaseAdapter adapter;

	public RecordPlayListener(Context context, ImageView imageView,
			boolean isSend, PushMessage pushMsg, BaseAdapter adapter) {
		this.context = context;
		this.imageView = imageView;
		this.isSend = isSend;
		this.pushMsg = pushMsg;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View arg0) {
		String path = pushMsg.getData().getLocalPath();
		if (isPlaying) {
			// The same path means a second click on the playing bubble, which acts as stop.
			if (TextUtils.equals(currentPath, path)) {
				listener.stopMPlayer();
				return;
			} else {
				listener.stopMPlayer();
			}
		}
		playLocalRecord(path);
	}

	public void playLocalRecord(String path) {
		try {
			// MediaPlayer.create returns null when the file cannot be opened, so the next line
			// throws and the toast is shown.
			mPlayer = MediaPlayer.create(context, Uri.parse(path));
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// When the clip ends on its own, the icon and player are reset the same way as
					// a manual stop.
					stopMPlayer();
				}
			});
			currentPath = path;
			isPlaying = true;
			listener = this;
			mPlayer.start();
			showAnim();
		} catch (Exception e) {
			Toast.makeText(context, "文件或音频出现问题", 100).show();
			e.printStackTrace();
		}
	}

	private void showAnim() {
		if (isSend) {
			imageView.setImageResource(R.anim.voice_to_icon);
		} else {
			imageView.setImageResource(R.anim.voice_from_icon);
		}
		animation = (AnimationDrawable) imageView.getDrawable();
		animation.start();
	}

	public void stopMPlayer() {
		try {
			animation.stop();
			if (isSend) {
				imageView.setImageResource(R.drawable.chatto_voice_playing);
			} else {
				imageView.setImageResource(R.drawable.chatfrom_voice_playing);
			}
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.reset();
			mPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleared in finally so the shared flag drops even if the animation or player calls
			// throw.
			mPlayer = null;
			isPlaying = false;
		}
	}

}
