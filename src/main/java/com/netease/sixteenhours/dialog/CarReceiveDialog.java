package com.netease.sixteenhours.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.countDownTimer.CountDownTimerManage;
import com.netease.sixteenhours.dateUtil.DateUtil;
import com.netease.sixteenhours.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * Shows a caller's photo, phone number and name with a 16-second countdown. The listener receives
 * determine or cancel with the caller's map.
 */
public class CarReceiveDialog implements CountDownTimerManage.OnCountDownTimerListener {
	private Dialog loadingDialog;
	private CountDownTimerManage countDownTimerManage;
	private OnReceiveCallChangeListener onReceiveCallChangeListener;
	private long countDownTimerTag;
	private Map<String, String> map;
	public ImageLoader mImageLoader;
	public DisplayImageOptions options;

	public CarReceiveDialog(ImageLoader mImageLoader,
			DisplayImageOptions options) {
		this.mImageLoader = mImageLoader;
		this.options = options;
		// The creation time becomes this instance's timer tag, so onCountDownTimerTick can ignore
		// ticks from timers with other tags.
		countDownTimerTag = System.currentTimeMillis();
	}

	public void createReceiveCallCarDialog(Context context, boolean cancel,
			final Map<String, String> map) {
		// Dismisses the dialog from any earlier call. The map is kept in a field so the timeout
		// path can pass it to cancel.
		cancelDialog();
		this.map = map;
		LayoutInflater li = LayoutInflater.from(context);
		View v = li.inflate(R.layout.car_receive_dialog, null);
		RoundImageView roundImageView = (RoundImageView) v
				.findViewById(R.id.roundImageView1);
		TextView textName = (TextView) v.findViewById(R.id.textName);
		TextView textPhoneNum = (TextView) v.findViewById(R.id.textPhoneNum);
		TextView textTime = (TextView) v.findViewById(R.id.textTime);
		Button btnDetermine = (Button) v.findViewById(R.id.btnDetermine);
		Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
		// The head image path from the map is appended to the fixed media host.
		mImageLoader.displayImage("http://media.example:9527"
				+ map.get("HeadUrl"), roundImageView, options);
		loadingDialog = new Dialog(context, R.style.setting_dialog);
		loadingDialog.setCancelable(cancel);
		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		loadingDialog.show();
		// 16000 ms in 1000 ms steps, tagged with this instance's creation time.
		countDownTimerManage = new CountDownTimerManage(countDownTimerTag,
				16 * 1000, 1000);
		countDownTimerManage.start();
		countDownTimerManage.setOnCountDownTimerListener(this);
		textTime.setText(DateUtil.getHourAndMin(System.currentTimeMillis()));
		textPhoneNum.setText(map.get("TelePhone"));
		textName.setText(map.get("RealName"));
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Stop the countdown before reporting so a later tick cannot send a second cancel
				// after the user's choice.
				if (countDownTimerManage != null) {
					countDownTimerManage.onCancel();
				}
				if (onReceiveCallChangeListener != null) {
					onReceiveCallChangeListener.cancel(map);
				}
				cancelDialog();
			}
		});
		btnDetermine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (countDownTimerManage != null) {
					countDownTimerManage.onCancel();
				}
				if (onReceiveCallChangeListener != null) {
					onReceiveCallChangeListener.determine(map);
				}
				cancelDialog();
			}
		});
	}

	public void setOnReceiveCallChangeListener(
			OnReceiveCallChangeListener onReceiveCallChangeListener) {
		this.onReceiveCallChangeListener = onReceiveCallChangeListener;
	}

	public void cancelDialog() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Both callbacks receive the same map that was passed to createReceiveCallCarDialog.
	 */
	public interface OnReceiveCallChangeListener {
		public abstract void determine(Map<String, String> map);

		public abstract void cancel(Map<String, String> map);
	}

	/**
	 * Left empty. The timeout is handled in the tick that reports 1 remaining.
	 */
	@Override
	public void onFinish(Long sendInfoTag) {
	}

	@Override
	public void onCountDownTimerTick(long millisUntilFinished, String day,
			String hour, String minute, Long sendInfoTag) {
		Log.i("nnn", "滴答:" + millisUntilFinished);
		// the last tick of this dialog's own timer counts as a refusal
		if (sendInfoTag == countDownTimerTag && millisUntilFinished == 1) {
			if (onReceiveCallChangeListener != null) {
				onReceiveCallChangeListener.cancel(map);
			}
			cancelDialog();
		}
	}
}
