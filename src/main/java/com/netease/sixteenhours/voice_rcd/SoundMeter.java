/*
 * start builds a MediaRecorder for AMR narrowband from the microphone and begins writing the named
 * file; stop ends and releases it; getAmplitude reads the level in between for the volume display.
 * Only one recorder exists at a time, and it is null between stop and the next start.
 */
package com.netease.sixteenhours.voice_rcd;

import android.media.MediaRecorder;
import android.util.Log;

import com.netease.sixteenhours.file.FileManage;

import java.io.IOException;

/**
 * 录音(AMR)与音量检测。The recording goes to FileManage.getSDPath("voice") + name, the file the
 * chat screen then uploads.
 */
public class SoundMeter {

	/** getMaxAmplitude 的换算比例, 0-32767 约对应 0-12 */
	private static final double AMPLITUDE_SCALE = 2700.0;

	private MediaRecorder mRecorder = null;

	/**
	 * 开始录音
	 * 
	 * @param name
	 *            文件名,如 "<毫秒>.amr"
	 */
	public void start(String name) {
		// start while already recording is ignored, so the first file keeps recording.
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			// MediaRecorder needs this order: source, then output format, then encoder and output
			// file, all before prepare.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(FileManage.getSDPath("voice") + name);
			try {
				mRecorder.prepare();
				mRecorder.start();
			} catch (IOException e) {
				// On failure the recorder stays assigned, so stop still releases it and a new
				// start is ignored until then.
				Log.e("SoundMeter", "录音失败:" + e.getMessage());
			} catch (IllegalStateException e) {
				Log.e("SoundMeter", "录音失败:" + e.getMessage());
			}
		}
	}

	/**
	 * 停止录音并释放
	 */
	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// A recording stopped before any audio was captured throws here; the caller drops
				// such a short file by its length.
				Log.e("SoundMeter", "停止录音失败:" + e.getMessage());
			}
			// release runs even when stop threw, so the recorder is always freed and start can
			// build a new one.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 当前音量
	 * 
	 * @return 最大振幅/2700,约 0-12
	 */
	public double getAmplitude() {
		if (mRecorder != null) {
			// getMaxAmplitude gives the peak since the previous call, so each poll reports the
			// level since the last one; for example, 13500 gives 5.0.
			return mRecorder.getMaxAmplitude() / AMPLITUDE_SCALE;
		}
		// 0 when not recording, so the display can poll at any time.
		return 0;
	}
}
