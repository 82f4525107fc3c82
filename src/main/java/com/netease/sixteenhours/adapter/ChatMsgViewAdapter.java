/*
 * Binds a list of chat message entities to list rows, choosing one of six row layouts from each
 * message's type code and whose message it is. getItemViewType maps an entity to a view type, and
 * getView inflates or reuses the matching holder and fills it. Voice rows also go through
 * handleVoiceMessage, which sets click handling, the unread marker and the play animation. Voice
 * files not yet downloaded are fetched by FileDownloadManage with this adapter as listener, and
 * downSuccess and downError update the matching entity by UUID. One MediaPlayer is shared by every
 * voice row's click listener until releaseMediaPlayer frees it.
 */
package com.netease.sixteenhours.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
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

public class ChatMsgViewAdapter extends BaseAdapter implements
		FileDownloadManage.OnDownloadFileListener {

	/**
	 * Message entities in display order; updateListView replaces the reference rather than
	 * copying, so the caller's list is the one shown.
	 */
	private List<ChatMsgEntity> list = null;
	private DBManage dbManage = null;
	private Activity activity = null;
	private ImageLoader mImageLoader = null;
	/**
	 * Display options for avatar images; picture content uses imageOptions instead.
	 */
	private DisplayImageOptions options = null;
	private DisplayImageOptions imageOptions = null;
	/**
	 * A single player handed to every VoicePlayClickListener, so all voice rows play through the
	 * same instance; stopMedia resets it and releaseMediaPlayer frees it and sets the field to
	 * null.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	
	/**
	 * Values 0 to 5 double as ListView recycling indexes, so they must stay below the count
	 * returned by getViewTypeCount.
	 */
	public interface IMsgViewType {
		int IMVT_MESSAGE_TEXT_FRIENDS = 0;        //朋友的文字消息
		int IMVT_MESSAGE_TEXT_USER = 1;           //自己的文字消息
		int IMVT_MESSAGE_AUDIO_FRIENDS = 2;       //朋友的语音消息
		int IMVT_MESSAGE_AUDIO_USER = 3;          //自己的语音消息
		int IMVT_MESSAGE_FILE_IMAGE_FRIENDS= 4;   //朋友的图片消息
		int IMVT_MESSAGE_FILE_IMAGE_USER = 5;     //自己的图片消息
	}

	/**
	 * Leaves the list null; updateListView must supply one before the list view asks for getCount.
	 */
	public ChatMsgViewAdapter() {
	}

	public ChatMsgViewAdapter(List<ChatMsgEntity> msgList,
			Activity activityFrom, ImageLoader imageLoader,
			DisplayImageOptions curOptions, DBManage dbManage) {
		super();

		this.list = msgList;
		this.dbManage = dbManage;
		this.activity = activityFrom;
		this.mImageLoader = imageLoader;
		this.options = curOptions;

		// Chat pictures get their own options, built with default_16img for all three drawable
		// arguments.
		imageOptions = BaseActivity.initImageOptions(
				R.drawable.default_16img, R.drawable.default_16img,
				R.drawable.default_16img);
	}

	public void updateListView(List<ChatMsgEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Type code "0" is text, "1" a picture and "2" voice, and isOwn "1" marks the user's own
	 * message. For example, type "2" with isOwn "0" gives 2 (IMVT_MESSAGE_AUDIO_FRIENDS). Any
	 * other type code falls back to IMVT_MESSAGE_TEXT_USER and is drawn as text.
	 */
	public int getItemViewType(int position) {
		ChatMsgEntity entity = list.get(position);
		int type = IMsgViewType.IMVT_MESSAGE_TEXT_USER;
		if (entity.getType().equals("0")) {
			if (entity.getIsOwn().equals("1")) {
				type = IMsgViewType.IMVT_MESSAGE_TEXT_USER;
			} else {
				type = IMsgViewType.IMVT_MESSAGE_TEXT_FRIENDS;
			}
		} else if (entity.getType().equals("1")) {
			if (entity.getIsOwn().equals("1")) {
				type = IMsgViewType.IMVT_MESSAGE_FILE_IMAGE_USER;
			} else {
				type = IMsgViewType.IMVT_MESSAGE_FILE_IMAGE_FRIENDS;
			}
		} else if (entity.getType().equals("2")) {
			if (entity.getIsOwn().equals("1")) {
				type = IMsgViewType.IMVT_MESSAGE_AUDIO_USER;
			} else {
				type = IMsgViewType.IMVT_MESSAGE_AUDIO_FRIENDS;
			}
		}
		return type;
	}

	/**
	 * Must match the six IMsgViewType values, or the list view can hand back a recycled row of the
	 * wrong layout.
	 */
	public int getViewTypeCount() {
		return 6;
	}

	public View getView(int position, View convertView,ViewGroup parent) {
		final ChatMsgEntity entity = list.get(position);
		String isComMsg = entity.getIsOwn();
		ViewHolderText holderText = null;
		ViewHolderAudio holderAudio = null;
		ViewHolderImage holderImage = null;
		int type = getItemViewType(position);
		// A fresh row is inflated from the left or right layout by isOwn, and its child views are
		// looked up once and kept in a holder set as the tag.
		if (convertView == null) {
			if ((type == IMsgViewType.IMVT_MESSAGE_TEXT_USER)
					|| (type == IMsgViewType.IMVT_MESSAGE_TEXT_FRIENDS)) {
				holderText = new ViewHolderText();
				if (isComMsg.equals("1")) {
					convertView = activity.getLayoutInflater().inflate(
							R.layout.group_chat_text_layout_right, null);
				} else {
					convertView = activity.getLayoutInflater().inflate(
							R.layout.group_chat_text_layout_left, null);
				}
				holderText.groupTextContent = (TextView) convertView
						.findViewById(R.id.group_text_content);
				holderText.groupTextName = (TextView) convertView
						.findViewById(R.id.group_text_name);
				holderText.groupRoundImage = (RoundImageView) convertView
						.findViewById(R.id.group_text_roundImageView);
				convertView.setTag(holderText);
			} else if ((type == IMsgViewType.IMVT_MESSAGE_FILE_IMAGE_USER)
					|| (type == IMsgViewType.IMVT_MESSAGE_FILE_IMAGE_FRIENDS)) {
				holderImage = new ViewHolderImage();
				if (isComMsg.equals("1")) { // 自己
					convertView = activity.getLayoutInflater().inflate(
							R.layout.group_chat_pic_layout_right, null);
				} else { // 朋友
					convertView = activity.getLayoutInflater().inflate(
							R.layout.group_chat_pic_layout_left, null);
				}

				holderImage.groupRoundImage = (RoundImageView) convertView
						.findViewById(R.id.group_pic_roundImageView);
				holderImage.groupTextName = (TextView) convertView
						.findViewById(R.id.group_pic_name);
				holderImage.mImageView = (ProcessImageView) convertView
						.findViewById(R.id.group_pic_content);
				convertView.setTag(holderImage);

			} else if ((type == IMsgViewType.IMVT_MESSAGE_AUDIO_FRIENDS)
					|| (type == IMsgViewType.IMVT_MESSAGE_AUDIO_USER)) {
				holderAudio = new ViewHolderAudio();
				if (isComMsg.equals("1")) {
					convertView = activity.getLayoutInflater().inflate(
							R.layout.group_chat_voice_layout_right, null);
				} else { // 朋友
					convertView = activity.getLayoutInflater().inflate(
							R.layout.group_chat_voice_layout_left, null);
				}
				holderAudio.imageUnreadMessage = (ImageButton) convertView
						.findViewById(R.id.group_imageUnreadMessage);
				holderAudio.groupImageAudio = (ImageView) convertView
						.findViewById(R.id.group_imageAudio);
				holderAudio.groupTextAudioTime = (TextView) convertView
						.findViewById(R.id.group_textAudioTime);
				holderAudio.groupTextName = (TextView) convertView
						.findViewById(R.id.group_name_textview);
				holderAudio.groupRoundImage = (RoundImageView) convertView
						.findViewById(R.id.group_roundImageView);
				holderAudio.groupProgressBar = (ProgressBar) convertView
						.findViewById(R.id.group_pb_sending);
				holderAudio.groupAudioRelative = (RelativeLayout) convertView
						.findViewById(R.id.group_relativeAudio);
				convertView.setTag(holderAudio);
			}
		} else {
			// The list view only passes back a row built for the same view type, so the tag is the
			// holder class created for that type above.
			if ((type == IMsgViewType.IMVT_MESSAGE_TEXT_USER)
					|| (type == IMsgViewType.IMVT_MESSAGE_TEXT_FRIENDS)) {
				holderText = (ViewHolderText) convertView.getTag();
			} else if ((type == IMsgViewType.IMVT_MESSAGE_FILE_IMAGE_USER)
					|| (type == IMsgViewType.IMVT_MESSAGE_FILE_IMAGE_FRIENDS)) {
				holderImage = (ViewHolderImage) convertView.getTag();
			} else if ((type == IMsgViewType.IMVT_MESSAGE_AUDIO_FRIENDS)
					|| (type == IMsgViewType.IMVT_MESSAGE_AUDIO_USER)) {
				holderAudio = (ViewHolderAudio) convertView.getTag();
			}
		}
		if ((type == IMsgViewType.IMVT_MESSAGE_TEXT_USER)
				|| (type == IMsgViewType.IMVT_MESSAGE_TEXT_FRIENDS)) {
			holderText.groupTextContent.setText(entity.getStrContent());
			holderText.groupTextName.setText(entity.getStrName());
			// Icon paths are relative and get the fixed file server prefix prepended.
			mImageLoader.displayImage("http://files.example:9527" + entity.getStrIcon(),
					holderText.groupRoundImage, options);
		} else if ((type == IMsgViewType.IMVT_MESSAGE_FILE_IMAGE_USER)
				|| (type == IMsgViewType.IMVT_MESSAGE_FILE_IMAGE_FRIENDS)) {
			holderImage.groupTextName.setText(entity.getStrName());
			// 头像
			mImageLoader.displayImage("http://files.example:9527" + entity.getStrIcon(),
					holderImage.groupRoundImage, options);
			// 下载的服务器数据
			mImageLoader.displayImage("http://files.example:9527" + entity.getStrPictureURL(),
					holderImage.mImageView, imageOptions);

			holderImage.mImageView.setProgress(100);
			// The listener is replaced on every bind, so a recycled row opens the picture of the
			// message it now shows. ImageBrowseActivity gets a one-item list holding the full
			// picture URL and starts on page 0.
			holderImage.mImageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("objectName", "1");
					
					ArrayList<String> temp_array = new ArrayList<String>();
					temp_array.add("http://files.example:9527" + entity.getStrPictureURL());
					intent.putStringArrayListExtra("imageList", temp_array);
					
					intent.setClass(activity, ImageBrowseActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("selectPager", 0);
					activity.startActivity(intent);
				}
			});
		} else if ((type == IMsgViewType.IMVT_MESSAGE_AUDIO_FRIENDS)
				|| (type == IMsgViewType.IMVT_MESSAGE_AUDIO_USER)) {
			holderAudio.groupTextName.setText(entity.getStrName());
			String url = entity.getStrIcon();
			// Null or empty icon paths show the default avatar without a network load.
			if (url == null || url.equals("")) {
				holderAudio.groupRoundImage
						.setImageResource(R.drawable.default_16img);
			} else {
				// Paths that already carry the server prefix are used as they are, so the prefix
				// is not added twice.
				if (url.startsWith("http://files.example:9527")) {
					mImageLoader.displayImage(entity.getStrIcon(),
							holderAudio.groupRoundImage, options);
				} else {
					mImageLoader.displayImage("http://files.example:9527" + entity.getStrIcon(),
							holderAudio.groupRoundImage, options);
				}
			}
			// Own messages put the quote mark before the duration and others after it, so a
			// duration of "5" reads "5 with the mark first on the right and 5" on the left.
			if (isComMsg.equals("1")) {
				holderAudio.groupTextAudioTime.setText("\""	+ entity.getStrVoiceTime());
			} else {
				holderAudio.groupTextAudioTime.setText(entity.getStrVoiceTime() + "\"");
			}

			// The spinner stays visible until the voice file is marked downloaded.
			if (entity.isDownload()) {
				holderAudio.groupProgressBar.setVisibility(View.GONE);
			} else {
				holderAudio.groupProgressBar.setVisibility(View.VISIBLE);
				// The running flag is set before the download starts, so the repeated binds that
				// happen while scrolling do not start a second download of the same file.
				if (!entity.isDownloadRun()) { // 下载任务不在执行中
					// With no network nothing starts and the flag stays false, so a later bind
					// tries again.
					if (NetworkUtil.isNetworkConnected(activity)) { // 网络连接没有断开
						// File is used only to take the last path segment of the voice URL, which
						// becomes the file name inside the local voice folder.
						File file = new File(entity.getStrSendVoiceURL());
						entity.setDownloadRun(true); // 设置下载的任务执行
						FileDownloadManage manage = new FileDownloadManage(
								entity.getStrSendVoiceURL(), FileManage
										.getSDPath("voice")
										+ file.getName(), entity.getUuid());
						manage.setOnDownloadFileListener(this);
						manage.startDownload();
					}
				}
			}
			
			handleVoiceMessage(entity, position, holderAudio);
		}
		return convertView;
	}

	/**
	 * The static playing flag is cleared first, so the redraw below shows every voice row with its
	 * static icon. Stop and reset return the shared player to its idle state, ready for the next
	 * clip.
	 */
	public void stopMedia() {
		VoicePlayClickListener.isPlaying = false;
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			mMediaPlayer.reset();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * After this the player field is null and the player cannot be used again.
	 */
	public void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
		}
		mMediaPlayer = null;
	}

	/**
	 * The stored record for this UUID is marked downloaded in the group chat table, then the first
	 * matching entity is flagged and the list redrawn so its spinner hides.
	 */
	public void downSuccess(String path, String msgUUid) {
		dbManage.updateFileDownloadState(msgUUid, DBManage.IM_GROUP_CHAT_RECORD_DB);
		for (int i = 0; i < list.size(); i++) {
			ChatMsgEntity entity = list.get(i);
			if (entity.getUuid().equals(msgUUid)) {
				entity.setDownload(true);
				notifyDataSetChanged();
				break;
			}
		}
	}
	/**
	 * No redraw happens here, so the spinner stays visible until the row is bound again.
	 */
	public void downError(String errorMsg, String path, String msgUUid) {
		// Clearing the running flag lets a later bind of the row start the download again.
		for (int i = 0; i < list.size(); i++) {
			ChatMsgEntity entity = list.get(i);
			if (entity.getUuid().equals(msgUUid)) {
				entity.setDownloadRun(false);
				break;
			}
		}
	}
	/**
	 * Left empty; rows change state only through downSuccess and downError.
	 */
	public void downProgress(int progress) {
		
	}
	
	public void downOver() {
		
	}
	
	/**
	 * One holder class per layout family caches the child views so findViewById runs only when a
	 * row is inflated.
	 */
	private class ViewHolderText {
		TextView groupTextContent;
		TextView groupTextName;
		RoundImageView groupRoundImage;
	}

	private class ViewHolderAudio {
		ImageButton imageUnreadMessage;
		ImageView groupImageAudio;
		TextView groupTextAudioTime;
		TextView groupTextName;
		RoundImageView groupRoundImage;
		ProgressBar groupProgressBar;
		RelativeLayout groupAudioRelative;
	}

	private class ViewHolderImage {
		TextView groupTextName;
		RoundImageView groupRoundImage;
		ProcessImageView mImageView;
	}

	/**
	 * Called on every bind of a voice row, so the click listener, marker and icon are all set
	 * again for whichever message the recycled row now shows.
	 */
	public void handleVoiceMessage(ChatMsgEntity msgEntity,int position,ViewHolderAudio holderAudio) {
		
		// 点击播放，改变状态
		holderAudio.groupAudioRelative.setOnClickListener(new VoicePlayClickListener(holderAudio.groupImageAudio, activity, msgEntity, this, mMediaPlayer, dbManage, true));

		// readVoice "1" shows the unread marker, while null or "2" hides it; any other value
		// leaves the marker as the recycled row had it.
		if (msgEntity.getReadVoice() != null && ! msgEntity.getReadVoice().equals("2")) {
			if (msgEntity.getReadVoice().equals("1")) {// 未读状态
				holderAudio.imageUnreadMessage.setVisibility(View.VISIBLE);
			}
		} else {
			holderAudio.imageUnreadMessage.setVisibility(View.GONE);
		}
		
		// 当前正在播放的消息UUID，按用户类型从对应的聊天界面获取
		String playUUID = null;
		// The host activity is cast by user type (0 customer, 1 driver, 2 agent), so it must be
		// that chat activity. Any other user type leaves playUUID null and draws the static icon.
		if (LoginAccount.getInstance().getUserType() == 0) {
			playUUID = ((CustomerChatActivity) activity).playMsgUUid;
		} else if (LoginAccount.getInstance().getUserType() == 1) {
			playUUID = ((DriverChatActivity) activity).playMsgUUid;
		} else if (LoginAccount.getInstance().getUserType() == 2) {
			playUUID = ((AgentChatActivity) activity).playMsgUUid;
		}
		
		String isComMsg = msgEntity.getIsOwn();
		// Only the row whose UUID matches the one being played, and only while the static playing
		// flag is set, shows the animation. Every other row is reset to the static frame, since a
		// recycled view may still carry another row's animation.
		if (playUUID != null && playUUID.equals(msgEntity.getUuid()) && VoicePlayClickListener.isPlaying) {
			if (isComMsg.equals("1")) {
				holderAudio.groupImageAudio.setImageResource(R.anim.voice_to_icon);
			} else {
				holderAudio.groupImageAudio.setImageResource(R.anim.voice_from_icon);
			}
			// Setting an animation-list resource yields an AnimationDrawable that does not run
			// until start is called.
			AnimationDrawable voiceAnimation = (AnimationDrawable) holderAudio.groupImageAudio.getDrawable();
			voiceAnimation.start();
		} else {
			if (isComMsg.equals("1")) {
				holderAudio.groupImageAudio.setImageResource(R.drawable.chatto_voice_playing_f3);
			} else {
				holderAudio.groupImageAudio.setImageResource(R.drawable.chatfrom_voice_playing_f3);
			}
		}
	}
}
