/*
 * Plays raw sound resources through one process-wide player. play first stops and releases the
 * current sound, then creates a new player. A one-shot sound releases itself when it completes,
 * while a looping sound runs until stop is called. Every access to the player field, including the
 * one in the completion callback, holds the instance lock.
 */
package com.netease.sixteenhours.media;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 提示音播放(呼叫彩铃、新消息提示音)。One player for the whole app: a new sound stops the one
 * playing, and stop() is safe when nothing plays.
 */
public class MediaPlayerUtils {

	private static MediaPlayerUtils instance;
	private Context context;
	private MediaPlayer mediaPlayer;

	private MediaPlayerUtils(Context context) {
		// Keeps the application context, so the singleton does not keep an activity alive.
		this.context = context.getApplicationContext();
	}

	public static synchronized MediaPlayerUtils getInstance(Context context) {
		if (instance == null) {
			instance = new MediaPlayerUtils(context);
		}
		return instance;
	}

	/**
	 * 播放一次
	 * 
	 * @param resId
	 *            raw资源
	 */
	public void play(int resId) {
		play(resId, false);
	}

	/**
	 * 播放
	 * 
	 * @param resId
	 *            raw资源
	 * @param looping
	 *            是否循环播放,直到调用stop
	 */
	public synchronized void play(int resId, boolean looping) {
		stop();
		mediaPlayer = MediaPlayer.create(context, resId);
		// create returns null when the resource cannot be played.
		if (mediaPlayer == null) {
			return;
		}
		mediaPlayer.setLooping(looping);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				synchronized (MediaPlayerUtils.this) {
					// The field is cleared only while it still refers to this player, so a newer
					// sound started since then is left alone.
					if (mp == mediaPlayer) {
						mediaPlayer = null;
					}
					mp.release();
				}
			}
		});
		mediaPlayer.start();
	}

	/**
	 * 停止播放
	 */
	public synchronized void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
