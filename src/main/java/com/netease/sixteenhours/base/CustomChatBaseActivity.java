package com.netease.sixteenhours.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.activity.MainActivity;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.dateUtil.DateUtil;
import com.netease.sixteenhours.dialog.ImageSelectDialog;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.entity.GroupLine;
import com.netease.sixteenhours.file.FileManage;
import com.netease.sixteenhours.http.HttpUtils;
import com.netease.sixteenhours.httpReq.HttpClientUtils;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.utils.ToastUtils;
import com.netease.sixteenhours.view.ResizeLayout;
import com.netease.sixteenhours.voice_rcd.SoundMeter;
import com.netease.sixteenhours.xmpp.utils.MessageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

import org.jivesoftware.smack.chat.Chat;
import org.json.JSONObject;

/**
 * Tab页聊天界面(客户、宇航员、经纪人)的基类: the text / voice / picture input bar of
 * chat_base_voice_and_text, voice recording and upload, group picture upload, location messages
 * and the group button in the title.
 */
public abstract class CustomChatBaseActivity extends TabBaseActivity{

	private static final int POLL_INTERVAL = 300; 
	
	/**
	 * 语音上传的tag
	 */
	private static final int UPLOAD_VOICE = 122;
	/**
	 * 群聊图片上传的tag
	 */
	private static final int UPLOAD_PICTURE = 123;
	
	private static final int REQUEST_GALLERY = 1;
	private static final int REQUEST_CAMERA = 2;
	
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
	
	/**
	 * The last recording; the subclasses rename it to the uploaded name in fileSendSuccess.
	 */
	protected File file;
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
	/**
	 * 发送图片按钮view,只在群聊时显示
	 */
	protected View sendPic;
	/**
	 * 监听软键盘弹出/收起的布局
	 */
	protected ResizeLayout relativeChat;
	
	private View rcChat_popup;
	private ImageView volume;
	private ImageView imageGuide;
	
	/**
	 * 语音操作对象
	 */
	private SoundMeter mSensor;

	
	protected abstract void startAudio();
	protected abstract void stopAudio();
	protected abstract void textSend(String text);
	protected abstract void fileSendSuccess(String url,String fileType,int recordTime);
	/**
	 * 图片上传成功后发送, fileType "1" 图片
	 */
	protected abstract void sendPicture(String url,String fileType);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSensor = new SoundMeter();
	}
	
	/**
	 * 把聊天界面传递过来的组件获取. Needs the content view set first.
	 */
	protected void getChatImportView(){
		editText = (EditText)findViewById(R.id.editMessage);
		volume = (ImageView) this.findViewById(R.id.volume);
		rcChat_popup = this.findViewById(R.id.rcChat_popup);
		importSwicth = (CheckBox)findViewById(R.id.importSwicth);
		btnSend = (Button)findViewById(R.id.btnSend);
		imageGuide = (ImageView)findViewById(R.id.imageGuide);
		btnTouchAudio = (Button)findViewById(R.id.btnTouchAudio);
		sendPic = findViewById(R.id.sendPic);
		// The root of the customer and driver chat layouts; the broker layout has its own.
		relativeChat = (ResizeLayout)findViewById(R.id.driver_chat_layout);
		btnSend.setOnClickListener(textClickListener);
		sendPic.setOnClickListener(picClickListener);
		int[] con = new int[2]; 
		MainActivity.radio_button1.getLocationOnScreen(con);
		imageGuide.setX(con[0] + MainActivity.radio_button1.getWidth()/3);
		btnTouchAudio.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){ 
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
						// 10 bytes or less is no recording and is dropped silently
						if(file.length() > 10){
							if(NetworkUtil.isNetworkConnected(CustomChatBaseActivity.this)){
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
				return false;
			}
		});
		importSwicth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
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
			if(!text.equals("")){
				textSend(text);
				editText.getText().clear();
			}
		}
	};
	
	/**
	 * 图片发送监听器: 相册(button1) 或 拍照(button2)
	 */
	View.OnClickListener picClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ImageSelectDialog imageSelectDialog = new ImageSelectDialog(sendPic, CustomChatBaseActivity.this);
			imageSelectDialog.setOnPopopWindowListener(new ImageSelectDialog.OnPopopWindowListener() {
				@Override
				public void button1Click() {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_GALLERY);
				}

				@Override
				public void button2Click() {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, REQUEST_CAMERA);
				}

				@Override
				public void dismiss() {
				}
			});
			imageSelectDialog.showPopupWindow();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK || data == null){
			return;
		}
		// The chosen picture is written to the image directory first, then uploaded.
		File picFile = new File(FileManage.getSDPath("image") + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(picFile);
			if(requestCode == REQUEST_GALLERY){
				InputStream in = getContentResolver().openInputStream(data.getData());
				byte[] buffer = new byte[4096];
				int len;
				while((len = in.read(buffer)) != -1){
					out.write(buffer, 0, len);
				}
				in.close();
			}else if(requestCode == REQUEST_CAMERA){
				// Without an output uri the camera returns its picture as the "data" bitmap.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			}
			out.close();
		} catch (Exception e) {
			ToastUtils.showToast("读取图片失败");
			return;
		}
		if(NetworkUtil.isNetworkConnected(this)){
			AjaxParams params = new AjaxParams();
			try {
				params.put("Filestream", picFile);
			} catch (Exception e) {
				ToastUtils.showToast("图片发送失败!");
				return;
			}
			HttpClientUtils.httpPostRequest(HttpUtils.UPLOAD_GROUP_CHAT, params, handler, this, UPLOAD_PICTURE);
		}else{
			ToastUtils.showToast(getString(R.string.netError));
		}
	}
	
	/**
	 * 发送消息(位置消息 type "3"): sent only, never stored or shown.
	 */
	protected void sendChatMessage(Chat chat, String type, String latitude, String longitude){
		ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
		chatMsgEntity.setLatitude(latitude);
		chatMsgEntity.setLongitude(longitude);
		chatMsgEntity.setType(type);
		chatMsgEntity.setStrIcon(LoginAccount.getInstance().getHeadUrl());
		chatMsgEntity.setStrName(LoginAccount.getInstance().getRealName());
		MessageUtil.sendMessage(chat, JSON.toJSONString(chatMsgEntity));
	}
	
	/**
	 * 展示群列表未读消息总数(标题栏群按钮上): the stored unread group messages plus the counts kept
	 * in the driver chat map while the chat window is hidden, for every group of the user.
	 */
	protected void setTextGroupMoreUnreadMsgNum(){
		int total = 0;
		Map<String,String> driverChatMap = SixteenHoursApplication.getInstance().getDriverChatMap();
		List<GroupLine> mLines = loginAccount.getmLines();
		for(int i = 0; i < mLines.size(); i++){
			String jid = mLines.get(i).getGroupLineJid();
			total += Integer.parseInt(dbManage.queryGroupChatUnreadMsg(jid));
			String num = driverChatMap.get(jid);
			if(num != null && !num.equals("")){
				total += Integer.parseInt(num);
			}
		}
		if(total > 0){
			if(total >= 100){
				textGroupMoreUnreadMsg.setText("···");
			}else{
				textGroupMoreUnreadMsg.setText(total + "");
			}
			textGroupMoreUnreadMsg.setVisibility(View.VISIBLE);
		}else{
			textGroupMoreUnreadMsg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 群列表变化后更新标题栏群按钮: shown only when the user has groups.
	 */
	protected void updateGroupIcon(){
		List<GroupLine> mLines = loginAccount.getmLines();
		if(mLines != null && mLines.size() > 0){
			imageButton1.setVisibility(View.VISIBLE);
		}else{
			imageButton1.setVisibility(View.GONE);
		}
	}
	
	private void start(String name) {
		file = new File(FileManage.getSDPath("voice")+name);
		mSensor.start(name);
		handler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stop() { 
		handler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.amp1);
	}
	
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
        	updateDisplay(amp,volume);
        	handler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};
	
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
		HttpClientUtils.httpPostRequest("http://api.example:9527/APP16HourInterface.ashx",params,handler,CustomChatBaseActivity.this, UPLOAD_VOICE);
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
							// data.ResultMsg is the stored voice name or the stored picture path
							if(isSuccess(res) && (tag == UPLOAD_VOICE || tag == UPLOAD_PICTURE)){
								try {
									JSONObject jsonObject = new JSONObject(res);
									JSONObject object = jsonObject.optJSONObject("data");
									String url = object.optString("ResultMsg");
									if(url != null){
										if(tag == UPLOAD_VOICE){
											fileSendSuccess(url,"2",audioRecordTime);
										}else{
											sendPicture(url,"1");
										}
									}
								} catch (Exception e) {
								}
							}
						}else{
							 if(tag == UPLOAD_VOICE || tag == UPLOAD_PICTURE){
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
