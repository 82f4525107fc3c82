/*
 * A countdown driven by one Runnable on a main-looper Handler. start resets the remaining time and
 * posts the runnable. Each run reports a tick, subtracts the interval and posts itself again; once
 * the remaining time is zero or less, it calls onFinish once and stops. onCancel only removes the
 * pending post, so a cancelled timer reports no onFinish unless it is started again.
 */
package com.netease.sixteenhours.countDownTimer;

import android.os.Handler;
import android.os.Looper;

/**
 * 倒计时管理。Ticks run on the main looper, the first one posted rather than called from start(),
 * so a listener set right after start() still gets it. Each tick reports the whole seconds left,
 * N, N-1 ... 1, exactly once each; onFinish follows one interval after the tick that reports 1.
 */
public class CountDownTimerManage {

	private final long tag;
	private final long millisInFuture;
	private final long countDownInterval;
	private long millisLeft;
	private OnCountDownTimerListener onCountDownTimerListener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			if (millisLeft <= 0) {
				if (onCountDownTimerListener != null) {
					onCountDownTimerListener.onFinish(tag);
				}
				return;
			}
			// Example with millisInFuture 3725000: seconds is 3725, giving hour "01", minute 125 /
			// 60 = "02" and second "05".
			long seconds = millisLeft / 1000;
			if (onCountDownTimerListener != null) {
				onCountDownTimerListener.onCountDownTimerTick(seconds,
						format(seconds / 3600), format(seconds % 3600 / 60),
						format(seconds % 60), tag);
			}
			millisLeft -= countDownInterval;
			handler.postDelayed(this, countDownInterval);
		}
	};

	/**
	 * @param tag
	 *            回调时带回的标记
	 * @param millisInFuture
	 *            总时长(毫秒)
	 * @param countDownInterval
	 *            间隔(毫秒)
	 */
	public CountDownTimerManage(long tag, long millisInFuture,
			long countDownInterval) {
		this.tag = tag;
		this.millisInFuture = millisInFuture;
		this.countDownInterval = countDownInterval;
	}

	/**
	 * 开始倒计时
	 */
	public void start() {
		// Removing first means a second call to start leaves only one runnable posted, instead of
		// two ticking per interval.
		handler.removeCallbacks(tickRunnable);
		millisLeft = millisInFuture;
		handler.post(tickRunnable);
	}

	/**
	 * 取消倒计时,可重复调用
	 */
	public void onCancel() {
		handler.removeCallbacks(tickRunnable);
	}

	public void setOnCountDownTimerListener(
			OnCountDownTimerListener onCountDownTimerListener) {
		this.onCountDownTimerListener = onCountDownTimerListener;
	}

	/**
	 * Pads values below 10 to two digits. Values of 100 or more keep all their digits.
	 */
	private static String format(long value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}

	public interface OnCountDownTimerListener {
		/**
		 * 倒计时结束
		 */
		void onFinish(Long tag);

		/**
		 * 每次计时
		 * 
		 * @param millisUntilFinished
		 *            剩余整秒数
		 * @param hour
		 *            剩余时间的时
		 * @param minute
		 *            剩余时间的分
		 * @param second
		 *            剩余时间的秒
		 * @param tag
		 *            构造时传入的标记
		 */
		void onCountDownTimerTick(long millisUntilFinished, String hour,
				String minute, String second, Long tag);
	}
}
