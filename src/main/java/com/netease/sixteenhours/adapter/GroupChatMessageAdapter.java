/*
 * Turns a list of chat message entities into rows for a group chat list, using one of six row
 * layouts picked by message kind (voice, text, picture) and by whether the message is the user's
 * own. Voice rows get a click listener that plays through one MediaPlayer shared by all rows. They
 * show an animated icon while their uuid matches the playing uuid held by the hosting activity. If
 * the voice file is not yet local, the row starts a background download. The download callbacks
 * record success in the database and on the matching entity, then refresh the list, or clear the
 * entity's running flag on error so a later redraw can try again.
 */
package com.netease.sixteenhours.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterio.imagebrowse.activity.ImageBrowseActivity;
import com.talterio.imagebrowse.download.FileDownloadManage;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.activity.AgentChatActivity;
import com.netease.sixteenhours.activity.CustomerChatActivity;
import com.netease.sixteenhours.activity.DriverChatActivity;
import com.netease.sixteenhours.base.BaseActivity;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.file.FileManage;
import com.netease.sixteenhours.media.VoicePlayClickListener;
import com.netease.sixteenhours.utils.NetworkUtil;
import com.netease.sixteenhours.view.ProcessImageView;
import com.netease.sixteenhours.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GroupChatMessageAdapter extends BaseAdapter implements FileDownloadManage.OnDownloadFileListener{
	/**
	 * Replaced as a whole by updateListView and scanned by the download callbacks and the picture
	 * click handler, so entity state set here shows on the next redraw.
	 */
	private List<ChatMsgEntity> msgList; 
	
	private DBManage dbManage;

	private Activity activity;

	public ImageLoader mImageLoader;
	
	/**
	 * A single player handed to every voice row's click listener; stopMedia and releaseMediaPlayer
	 * act on this same instance.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	
	/**
	 * Stored as the row view's tag, so a recycled row reuses these lookups instead of calling
	 * findViewById again.
	 */
	class ViewHolderVoice{  
        ImageButton imageUnreadMessage;
        ProgressBar pb_sending;
        ImageView imageAudio;
        TextView textAudioTime;
        RelativeLayout relativeAudio;
        TextView name;
        RoundImageView headImg;
    }  
	
    class ViewHolderText {
        RoundImageView headImg;
        TextView name;
        TextView textContent;
    }
    
    class ViewHolderPicture {
        RoundImageView headImg;
        TextView name;
        ProcessImageView picContent;
    }
    
    /**
     * Used for picture message content, with default_16img for all three image states; avatars use
     * headOptions, which the caller supplies.
     */
    public DisplayImageOptions options;
	
	public DisplayImageOptions headOptions;
	
	public GroupChatMessageAdapter(List<ChatMsgEntity> msgList, Activity activity,  DBManage dbManage, ImageLoader imageLoader, DisplayImageOptions mOptions) {
		this.msgList = msgList;

		this.activity = activity;
		
		this.dbManage = dbManage;
		
		this.mImageLoader = imageLoader;
		
		this.headOptions = mOptions;
		
		options = BaseActivity.initImageOptions(R.drawable.default_16img, R.drawable.default_16img, R.drawable.default_16img);
		
		// When the caller passes no DBManage, the adapter creates its own, so downSuccess can
		// still record the download state.
		if(null == dbManage){
			this.dbManage = new DBManage(activity);
		}
	}

	@Override
	public int getCount() {
		return msgList.size();
	}

	/**
	 * Mapping: type "2" (voice) gives 0 for own and 1 for others, "0" (text) gives 2 or 3, "1"
	 * (picture) gives 4 or 5, and any other type is drawn as text (2 or 3). The initial 6 is
	 * always overwritten, which keeps results inside the 0..5 range that getViewTypeCount allows.
	 * Example: type "1" with isOwn "0" gives 5.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 6;
		ChatMsgEntity entity = msgList.get(position);
		if(entity.getType().equals("2")){//语音
			if(entity.getIsOwn().equals("1")){
				type = 0;
			}else{
				type = 1;
			}
		}else if(entity.getType().equals("0")){//文字
			if(entity.getIsOwn().equals("1")){
				type = 2;
			}else{
				type = 3;
			}
		}else if(entity.getType().equals("1")){//图片
			if(entity.getIsOwn().equals("1")){
				type = 4;
			}else{
				type = 5;
			}
		}else{
			type = entity.getIsOwn().equals("1") ? 2 : 3;
		}
		
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ChatMsgEntity msgentity = msgList.get(position);
		String isComMsg = msgentity.getIsOwn();
		
		ViewHolderVoice viewHolderVoice = null;  
		ViewHolderText viewHolderText = null;  
		ViewHolderPicture viewHolderPicture = null;  
		// The ListView only hands back a convertView that was built for the same view type, so the
		// tag cast in the else branch matches the holder made here.
		int itemViewType = getItemViewType(position);
		if (convertView == null) {  
			// Each type pair differs only by ownership, so own messages inflate the right-aligned
			// layout and others inflate the left-aligned one.
			if((itemViewType == 0)||(itemViewType == 1)){
				if (isComMsg.equals("1")) {
					convertView = activity.getLayoutInflater().inflate(R.layout.group_chat_voice_layout_right, null);
				} else {
					convertView = activity.getLayoutInflater().inflate(R.layout.group_chat_voice_layout_left, null);
				}
				
				viewHolderVoice = new ViewHolderVoice();  
				viewHolderVoice.imageUnreadMessage = (ImageButton) convertView.findViewById(R.id.group_imageUnreadMessage);
				viewHolderVoice.pb_sending = (ProgressBar) convertView.findViewById(R.id.group_pb_sending);
				viewHolderVoice.imageAudio = (ImageView) convertView.findViewById(R.id.group_imageAudio);
				viewHolderVoice.textAudioTime = (TextView) convertView.findViewById(R.id.group_textAudioTime);
				viewHolderVoice.relativeAudio = (RelativeLayout) convertView.findViewById(R.id.group_relativeAudio);
				viewHolderVoice.name = (TextView) convertView.findViewById(R.id.group_name_textview);
				viewHolderVoice.headImg = (RoundImageView) convertView.findViewById(R.id.group_roundImageView);
				convertView.setTag(viewHolderVoice); 
			}else if ((itemViewType == 2)||(itemViewType == 3)){
				if (isComMsg.equals("1")) {
					convertView = activity.getLayoutInflater().inflate(R.layout.group_chat_text_layout_right, null);
				} else {
					convertView = activity.getLayoutInflater().inflate(R.layout.group_chat_text_layout_left, null);
				}
				
				viewHolderText = new ViewHolderText(); 
				viewHolderText.headImg = (RoundImageView) convertView.findViewById(R.id.group_text_roundImageView);
				viewHolderText.name = (TextView) convertView.findViewById(R.id.group_text_name);
				viewHolderText.textContent = (TextView) convertView.findViewById(R.id.group_text_content);
				convertView.setTag(viewHolderText); 
			}else if ((itemViewType == 4)||(itemViewType == 5)){
				if (isComMsg.equals("1")) {
					convertView = activity.getLayoutInflater().inflate(R.layout.group_chat_pic_layout_right, null);
				} else {
					convertView = activity.getLayoutInflater().inflate(R.layout.group_chat_pic_layout_left, null);
				}
				
				viewHolderPicture = new ViewHolderPicture(); 
				viewHolderPicture.headImg = (RoundImageView) convertView.findViewById(R.id.group_pic_roundImageView);
				viewHolderPicture.name = (TextView) convertView.findViewById(R.id.group_pic_name);
				viewHolderPicture.picContent = (ProcessImageView) convertView.findViewById(R.id.group_pic_content);
				convertView.setTag(viewHolderPicture); 
			}
			
			
		} else {  
			if((itemViewType == 0)||(itemViewType == 1)){
				viewHolderVoice = (ViewHolderVoice) convertView.getTag();  
			}else if ((itemViewType == 2)||(itemViewType == 3)){
				viewHolderText = (ViewHolderText) convertView.getTag(); 
			}else if ((itemViewType == 4)||(itemViewType == 5)){
				viewHolderPicture = (ViewHolderPicture) convertView.getTag(); 
			}
		} 
		
		if((itemViewType == 0)||(itemViewType == 1)){
			handleVoiceMessage(msgentity, position, viewHolderVoice);
			
			// Own messages show a double quote followed by the duration, and others show the
			// duration followed by the quote, so the mark sits on the bubble's inner side.
			if (isComMsg.equals("1")) {
				viewHolderVoice.textAudioTime.setText("\"" + msgentity.getStrVoiceTime());
			} else {
				viewHolderVoice.textAudioTime.setText(msgentity.getStrVoiceTime()+"\"");
			}
			
			// The spinner stays visible until the entity is marked downloaded by downSuccess.
			if(msgentity.isDownload()){
				viewHolderVoice.pb_sending.setVisibility(View.GONE);
			}
			else{
				viewHolderVoice.pb_sending.setVisibility(View.VISIBLE);
				//下载文件
				if(!msgentity.isDownloadRun()&&NetworkUtil.isNetworkConnected(activity)){
					File voice = new File(msgentity.getStrSendVoiceURL());
					msgentity.setDownloadRun(true);
					FileDownloadManage fileDownloadManage = new FileDownloadManage(msgentity.getStrSendVoiceURL(),FileManage.getSDPath("voice")+voice.getName(), msgentity.getUuid());
					fileDownloadManage.setOnDownloadFileListener(this);
					fileDownloadManage.startDownload();
				}
			}
			viewHolderVoice.name.setText(msgentity.getStrName());
			// Avatar and picture URLs are built from a fixed host followed by the entity's
			// relative path.
			mImageLoader.displayImage("http://service.example:9527"+msgentity.getStrIcon(), viewHolderVoice.headImg, headOptions);
		}else if ((itemViewType == 2)||(itemViewType == 3)){
			viewHolderText.textContent.setText(msgentity.getStrContent());
			viewHolderText.name.setText(msgentity.getStrName());
			mImageLoader.displayImage("http://service.example:9527"+msgentity.getStrIcon(), viewHolderText.headImg, headOptions);
		}else if ((itemViewType == 4)||(itemViewType == 5)){
			mImageLoader.displayImage("http://service.example:9527"+msgentity.getStrPictureURL(), viewHolderPicture.picContent, options);
			viewHolderPicture.name.setText(msgentity.getStrName());
			mImageLoader.displayImage("http://service.example:9527"+msgentity.getStrIcon(), viewHolderPicture.headImg, headOptions);
			
			// Pictures are drawn fully loaded here, so the progress overlay is set to its end
			// value.
			viewHolderPicture.picContent.setProgress(100);

			// Collects the URLs of all picture messages in list order. selectPager becomes the
			// index of the last picture whose URL equals this one. Example: pictures A, B, C with
			// B tapped gives list size 2 at the match, so index 1. With no match the index stays
			// 0.
			viewHolderPicture.picContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View mV) {
					Intent intent = new Intent();
					intent.putExtra("selectPager", 0);
					intent.putExtra("objectName", "1");
					ArrayList<String> list=new ArrayList<String>();
					for(int i=0;i<msgList.size();i++){
						ChatMsgEntity mChatMsgEntity = msgList.get(i);
						if(mChatMsgEntity.getType().equals("1")){
							list.add("http://service.example:9527"+mChatMsgEntity.getStrPictureURL());
							if(mChatMsgEntity.getStrPictureURL().equals(msgentity.getStrPictureURL())){
								intent.putExtra("selectPager", list.size()-1);
							}
						}
					}
					intent.putStringArrayListExtra("imageList", list);
					intent.setClass(activity, ImageBrowseActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
				}
			});
		}
	return convertView;
	}
	
	
	/**
	 * A new listener is attached on every bind. An unread value of null or "2" hides the badge and
	 * "1" shows it. Any other value leaves whatever visibility the recycled view had.
	 */
	public void handleVoiceMessage(ChatMsgEntity chatMsgEntity, int position, ViewHolderVoice viewHolderAudio) {  
        viewHolderAudio.relativeAudio.setOnClickListener (new VoicePlayClickListener(viewHolderAudio.imageAudio, activity, chatMsgEntity, this, 
        		this.mMediaPlayer, this.dbManage, true));  
        
        if(null==chatMsgEntity.getReadVoice() || chatMsgEntity.getReadVoice().equals("2")){
        	viewHolderAudio.imageUnreadMessage.setVisibility(View.GONE);
        	}
        else if(chatMsgEntity.getReadVoice().equals("1")){
        	viewHolderAudio.imageUnreadMessage.setVisibility(View.VISIBLE);
        }
        
        
      //动画效果，　还在播放就一直显示
      String playUUID = null;
      // The playing uuid is read from the hosting chat activity, and the user type (0, 1 or 2)
      // decides which activity class to cast to. Any other user type leaves it null, which gives
      // the static icon.
      if(LoginAccount.getInstance().getUserType()==0){
    	  playUUID = ((CustomerChatActivity)activity).playMsgUUid;
      }else if(LoginAccount.getInstance().getUserType() ==1){
    	  playUUID = ((DriverChatActivity)activity).playMsgUUid;
      }else if( LoginAccount.getInstance().getUserType() ==2){
    	  playUUID = ((AgentChatActivity)activity).playMsgUUid;
      }
      
      String isComMsg = chatMsgEntity.getIsOwn();
      // The animation runs only when this row is the one playing and the static isPlaying flag is
      // set. Otherwise the row is reset to the static third-frame icon, which also clears a
      // recycled row's animation.
      if((playUUID!=null) 
    		  && (playUUID.equals(chatMsgEntity.getUuid()))
    		  && (VoicePlayClickListener.isPlaying)){
    		if (isComMsg.equals("1")) {
    			viewHolderAudio.imageAudio.setImageResource(R.anim.voice_to_icon);
    		} else {
    			viewHolderAudio.imageAudio.setImageResource(R.anim.voice_from_icon);
    		}
    		AnimationDrawable voiceAnimation = (AnimationDrawable)viewHolderAudio.imageAudio.getDrawable();  
    		voiceAnimation.start();  
      }else{
    	  if (isComMsg.equals("1")) {
      			viewHolderAudio.imageAudio.setImageResource(R.drawable.chatto_voice_playing_f3);
      		} else {
      			viewHolderAudio.imageAudio.setImageResource(R.drawable.chatfrom_voice_playing_f3);
      		}
      }
    	  
    }  
	
	/**
	 * Swaps the list reference, not its contents, and redraws, so later callbacks search the new
	 * list.
	 */
	public void updateListView(List<ChatMsgEntity> msgList) {
		this.msgList = msgList;
		notifyDataSetChanged();
	}
	
	/**
	 * The static flag is cleared first so rows redrawn afterwards show the static icon. Stop,
	 * reset and the redraw happen only if the player is actually playing.
	 */
	public void stopMedia(){
		VoicePlayClickListener.isPlaying = false;
		if (mMediaPlayer != null) {
			if(mMediaPlayer.isPlaying()){
            	mMediaPlayer.stop();
            	mMediaPlayer.reset();
            	notifyDataSetChanged();
            }
		}
	}
	/**
	 * After this call the field is null.
	 */
	public void releaseMediaPlayer(){
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying())
				mMediaPlayer.stop();
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
	}
	
	/**
	 * The state is saved under the group chat record table. After that, only the first entity with
	 * a matching uuid is marked downloaded, and the list is redrawn so its spinner hides.
	 */
	@Override
	public void downSuccess(String mUrl, String msgUUid) {
		int size =msgList.size();
		
		if(null == dbManage){
			Log.e("chat", "");
		}else{
			dbManage.updateFileDownloadState(msgUUid, DBManage.IM_GROUP_CHAT_RECORD_DB);
		}
		
		for(int i=0;i<msgList.size();i++){
			ChatMsgEntity msgEntity = msgList.get(i);
			if(msgEntity.getUuid().equals(msgUUid)){
				msgEntity.setDownload(true);
				notifyDataSetChanged();
				break;
			}
		}
		
	}
	/**
	 * Matches by voice URL rather than uuid and clears the running flag on every match. The next
	 * getView then retries the download if the network is connected.
	 */
	@Override
	public void downError(String mErrorMsg, String mUrl, String fUrl) {
		for(int i=0;i<msgList.size();i++){
			ChatMsgEntity msgEntity = msgList.get(i);
			if(mUrl != null && mUrl.equals(msgEntity.getStrSendVoiceURL())){
				msgEntity.setDownloadRun(false);
			}
		}
	}
	/**
	 * Progress and completion events are not used; downSuccess drives the row update.
	 */
	@Override
	public void downProgress(int mProgress) {
	}
	@Override
	public void downOver() {
	}
}
