/*
 * Base for chat tabs that send either typed text or voice messages recorded while a button is held
 * down. Pressing the button starts a SoundMeter recording to a timestamped .amr file and starts a
 * 300 ms task that shows the current amplitude. Releasing it stops the recording and, when the
 * file is big enough, long enough and the network is up, posts the file to the server. The reply,
 * tagged 122, arrives in the handler, which passes the returned URL to fileSendSuccess. Subclasses
 * provide the start and stop audio hooks and the text and file send hooks, and must call
 * getChatImportView after their layout is set.
 */
package com.netease.sixteenhours.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.activity.MainActivity;
import com.netease.sixteenhours.dateUtil.DateUtil;
import com.netease.sixteenhours.file.FileManage;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.voice_rcd.SoundMeter;

import java.io.File;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public abstract class TabChatBaseActivity extends TabBaseActivity{

	/**
	 * Milliseconds between amplitude samples while a recording runs.
	 */
	private static final int POLL_INTERVAL = 300; 
	
	/**
	 * 录音boolean
	 */
	private boolean isAudioRecorder = false;
	
	/**
	 * 开始录音的时间，用于时间的对比
	 */
	private long startRecorderTime = 0;
	/**
	 * 结束录音的时间，用于时间的对比
	 */
	private long endRecorderTime = 0;

	public String playMsgUUid;
	
	protected File file;
	/**
	 * Set at release and read again when the upload reply arrives, so it always holds the length
	 * of the latest recording.
	 */
	private int audioRecordTime;
	
	/**
	 * 发送文字 or 语音
	 */
	protected CheckBox importSwicth;
	
	/**
	 * 发送文字消息view
	 */
	protected EditText editText;
	
	/**
	 * 发送文字消息按钮view
	 */
	protected Button btnSend;
	/**
	 * 录音按钮view
	 */
	protected Button btnTouchAudio;
	
	private View rcChat_popup;
	private ImageView volume;
	private ImageView chatting_mode_btn;
	protected ImageView imageGuide;
	
	/**
	 * 语音操作对象
	 */
	private SoundMeter mSensor;

	
	/**
	 * Called on press before recording begins, so subclasses can, for example, pause playback.
	 */
	protected abstract void startAudio();
	protected abstract void stopAudio();
	protected abstract void textSend(String text);
	protected abstract void fileSendSuccess(String url,String fileType,int recordTime);
	
	/**
	 * Creates the SoundMeter before any view or touch listener can call start or stop.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSensor = new SoundMeter();
	}
	
	@Override
	protected void onDestroy() {
		// Stops an active recording so the poll task stops posting and the meter is stopped before
		// the activity goes away.
		if(isAudioRecorder){
			isAudioRecorder = false;
			stop();
		}
		super.onDestroy();
	}
	
	protected void getChatImportView(){
		editText = (EditText)findViewById(R.id.editMessage);
		volume = (ImageView) this.findViewById(R.id.volume);
		rcChat_popup = this.findViewById(R.id.rcChat_popup);
		importSwicth = (CheckBox)findViewById(R.id.importSwicth);
		btnSend = (Button)findViewById(R.id.btnSend);
		imageGuide = (ImageView)findViewById(R.id.imageGuide);
		btnTouchAudio = (Button)findViewById(R.id.btnTouchAudio);
		btnSend.setOnClickListener(textClickListener);
		// Places the guide image one third of the way across the first MainActivity tab, for
		// example x 0 and width 180 give 60; the tab must already be laid out.
		int[] con = new int[2]; 
		MainActivity.radio_button1.getLocationOnScreen(con);
		imageGuide.setX(con[0] + MainActivity.radio_button1.getWidth()/3);
		btnTouchAudio.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){ 
					// Ignores repeated down events while already recording; the file name is the
					// current millis plus ".amr".
					if(!isAudioRecorder){
						startAudio();
						startRecorderTime = System.currentTimeMillis();
						isAudioRecorder = true;
						rcChat_popup.setVisibility(View.VISIBLE);
						String audioName = System.currentTimeMillis() + ".amr";
						start(audioName); 
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_MOVE){
					
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					if(isAudioRecorder){
						endRecorderTime = System.currentTimeMillis();
						isAudioRecorder = false;
						stop();
						stopAudio();
						rcChat_popup.setVisibility(View.GONE);
						// Files of 10 bytes or less are treated as empty recordings and deleted
						// without a message.
						if(file.length() > 10){
							if(NetworkUtil.isNetworkConnected(TabChatBaseActivity.this)){
								// Lengths below 1 from DateUtil.timeOrSecond count as too short,
								// so the file is deleted and a toast is shown.
								audioRecordTime = DateUtil.timeOrSecond(startRecorderTime, endRecorderTime);
								if(audioRecordTime >= 1){
									try {
										fileUPloading(file, "2");
									} catch (Exception e) {
										ToastUtils.showToast("语音发送失败!");
									}
								}else{
									file.delete();
									ToastUtils.showToast("录制时间长度不够!");
								}
							}else{
								ToastUtils.showToast(getString(R.string.netError));
							}
						}else{
							file.delete();	
						}
					}
				}
				// Returns false so the touch is not consumed and the button's own touch handling
				// still runs.
				return false;
			}
		});
		importSwicth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Users whose type is not 0 always stay in voice mode, whatever the check state;
				// for others, checked means text mode.
				if(LoginAccount.getInstance().getUserType() != 0){
					btnTouchAudio.setVisibility(View.VISIBLE);
					btnSend.setVisibility(View.GONE);
					editText.setVisibility(View.GONE);
				}else{
					if(isChecked){
						btnTouchAudio.setVisibility(View.GONE);
						editText.setVisibility(View.VISIBLE);
						btnSend.setVisibility(View.VISIBLE);
					}else{
						btnTouchAudio.setVisibility(View.VISIBLE);
						btnSend.setVisibility(View.GONE);
						editText.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	/**
	 * 文字发送监听器
	 */
	View.OnClickListener textClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			String text = editText.getText().toString();
			// Empty input is ignored; the field is cleared only after textSend has been given the
			// text.
			if(!text.equals("")){
				textSend(text);
				editText.getText().clear();
			}
		}
	};
	
	private void start(String name) {
		// file is set here before recording starts, which the release handler depends on when it
		// reads the file's length.
		file = new File(FileManage.getSDPath("voice")+name);
		mSensor.start(name);
		handler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Cancels the poll task before stopping the meter, then resets the volume image to its lowest
	 * level.
	 */
	private void stop() { 
		handler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}
	
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
        	updateDisplay(amp,volume);
        	// Schedules itself again, so it runs every 300 ms until stop removes it.
        	handler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};
	
	/**
	 * Truncates the amplitude and maps each pair of values to one image: 5.7 becomes 5 and shows
	 * amp3, and 12 or more, or any negative value, shows amp7.
	 */
	private void updateDisplay(double signalEMA,ImageView volume) {
		switch ((int) signalEMA) {
			case 0:
			case 1:
				volume.setImageResource(R.drawable.amp1);
				break;
			case 2:
			case 3:
				volume.setImageResource(R.drawable.amp2);
				break;
			case 4:
			case 5:
				volume.setImageResource(R.drawable.amp3);
				break;
			case 6:
			case 7:
				volume.setImageResource(R.drawable.amp4);
				break;
			case 8:
			case 9:
				volume.setImageResource(R.drawable.amp5);
				break;
			case 10:
			case 11:
				volume.setImageResource(R.drawable.amp6);
				break;
			default:
				volume.setImageResource(R.drawable.amp7);
				break;
		}
	}
	
	public void fileUPloading(File file,String type) throws Exception{
		AjaxParams params = new AjaxParams();
		params.put("Filestream", file);
		// Tag 122 marks this upload so the handler can tell its reply from other requests.
		HttpClientUtils.httpPostRequest("http://api.example:9527/APP16HourInterface.ashx",params,handler,TabChatBaseActivity.this, 122);
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BaseActivity.HTTP_REQ_RESULT:
				 {
					Bundle bundle = msg.getData();
					if(bundle != null){
						String state = bundle.getString("req_state");
						int tag = bundle.getInt("tagId");
						if(state.equals("success")){
							String res = bundle.getString("req_msg");
							// Parses the reply only when both the transport and the JSON report
							// success and the tag is 122.
							if(isSuccess(res) && tag == 122){
								try {
									JSONObject jsonObject = new JSONObject(res);
									JSONObject object = jsonObject.optJSONObject("data");
									String url = object.optString("ResultMsg");
									if(url != null){
										// Reports the uploaded file's URL from data.ResultMsg as
										// type "2", using the length of the latest recording.
										fileSendSuccess(url,"2",audioRecordTime);
									}
								} catch (Exception e) {
								}
							}
						}else{
							 // Any state other than success for this upload is shown to the user
							 // as a timeout.
							 if(tag == 122){
								 ToastUtils.showToast("请求超时!");
							 }
						}
					}
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}
