/*
 * Builds the rows of a two-person chat list from ChatMsgEntity objects and picks one of four
 * layouts by message type and owner. Text rows offer copy on long press through the host chat
 * activity. Voice rows start a download when the file is missing and bind a VoicePlayClickListener
 * that shares this adapter's MediaPlayer. They show the playing animation for the message whose
 * UUID the host activity records. downSuccess and downError update the entity flags and the
 * database, so the next bind shows the right state. The host must be the chat activity that
 * matches the logged-in user type, because it is cast by that type.
 */
package com.netease.sixteenhours.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterio.imagebrowse.download.FileDownloadManage;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.activity.AgentChatActivity;
import com.netease.sixteenhours.activity.CustomerChatActivity;
import com.netease.sixteenhours.activity.DriverChatActivity;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.file.FileManage;
import com.netease.sixteenhours.media.VoicePlayClickListener;
import com.netease.sixteenhours.utils.NetworkUtil;

import java.io.File;
import java.util.List;

/**
 * Adapter for the rows of a two-person chat: text ("0") and voice ("2"), each own (isOwn "1") or
 * the other side's. The rows carry no avatar. As a download listener it marks a voice message
 * downloaded when its file arrives.
 */
public class CustomerChatMessageAdapter extends BaseAdapter implements
		FileDownloadManage.OnDownloadFileListener {

	private List<ChatMsgEntity> msgList = null;
	private Activity activity = null;
	/**
	 * Passed to each voice listener and used by downSuccess to mark the stored record downloaded.
	 */
	private DBManage dbManage = null;

	/**
	 * One player is shared by every voice row's click listener; stopMedia and releaseMediaPlayer
	 * act on this same instance.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	/**
	 * ListView uses these values as indexes into its recycle pools, so they stay contiguous from 0
	 * and below getViewTypeCount().
	 */
	public interface IMsgViewType {
		int IMVT_MESSAGE_TEXT_FRIENDS = 0;        //对方的文字消息
		int IMVT_MESSAGE_TEXT_USER = 1;           //自己的文字消息
		int IMVT_MESSAGE_AUDIO_FRIENDS = 2;       //对方的语音消息
		int IMVT_MESSAGE_AUDIO_USER = 3;          //自己的语音消息
	}

	public CustomerChatMessageAdapter(List<ChatMsgEntity> msgList,
			Activity activity, DBManage dbManage) {
		this.msgList = msgList;
		this.activity = activity;
		this.dbManage = dbManage;
	}

	public void updateListView(List<ChatMsgEntity> msgList) {
		// Keeps the caller's list object, so later changes to it show after the next notify.
		this.msgList = msgList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Counts the shared list, so updateListView must be given a list before the view draws.
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Type "2" is voice; every other type is drawn as text. isOwn "1" means the current user's
	 * message.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = msgList.get(position);
		if (entity.getType().equals("2")) {
			if (entity.getIsOwn().equals("1")) {
				return IMsgViewType.IMVT_MESSAGE_AUDIO_USER;
			}
			return IMsgViewType.IMVT_MESSAGE_AUDIO_FRIENDS;
		}
		if (entity.getIsOwn().equals("1")) {
			return IMsgViewType.IMVT_MESSAGE_TEXT_USER;
		}
		return IMsgViewType.IMVT_MESSAGE_TEXT_FRIENDS;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChatMsgEntity entity = msgList.get(position);
		String isComMsg = entity.getIsOwn();
		// The type decides both the layout inflated here and which holder class a recycled row's
		// tag holds.
		int type = getItemViewType(position);
		ViewHolderText holderText = null;
		ViewHolderAudio holderAudio = null;

		if (convertView == null) {
			// Own messages use the right-side ("to") layouts and the other side's the left ("from").
			if (type == IMsgViewType.IMVT_MESSAGE_TEXT_USER
					|| type == IMsgViewType.IMVT_MESSAGE_TEXT_FRIENDS) {
				if (isComMsg.equals("1")) {
					convertView = activity.getLayoutInflater().inflate(R.layout.chat_text_to, null);
				} else {
					convertView = activity.getLayoutInflater().inflate(R.layout.chat_text_from, null);
				}
				holderText = new ViewHolderText();
				holderText.textContent = (TextView) convertView.findViewById(R.id.other_text_msg);
				convertView.setTag(holderText);
			} else {
				if (isComMsg.equals("1")) {
					convertView = activity.getLayoutInflater().inflate(R.layout.chat_audio__msg_right, null);
				} else {
					convertView = activity.getLayoutInflater().inflate(R.layout.chat_audio__msg_left, null);
				}
				holderAudio = new ViewHolderAudio();
				holderAudio.relativeAudio = (RelativeLayout) convertView.findViewById(R.id.relativeAudio);
				holderAudio.imageAudio = (ImageView) convertView.findViewById(R.id.imageAudio);
				holderAudio.textAudioTime = (TextView) convertView.findViewById(R.id.textAudioTime);
				holderAudio.pb_sending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holderAudio.imageUnreadMessage = (ImageView) convertView.findViewById(R.id.imageUnreadMessage);
				convertView.setTag(holderAudio);
			}
		} else {
			// A recycled row always has the same type, so its tag holds the matching holder.
			if (type == IMsgViewType.IMVT_MESSAGE_TEXT_USER
					|| type == IMsgViewType.IMVT_MESSAGE_TEXT_FRIENDS) {
				holderText = (ViewHolderText) convertView.getTag();
			} else {
				holderAudio = (ViewHolderAudio) convertView.getTag();
			}
		}

		if (holderText != null) {
			holderText.textContent.setText(entity.getStrContent());
			// 长按复制：客户和经纪人的聊天界面的对话框 position 1 把内容放到剪贴板
			holderText.textContent.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// User type 0 casts the host to CustomerChatActivity and type 2 to
					// AgentChatActivity. For other types false is returned, so the press is not
					// consumed.
					if (LoginAccount.getInstance().getUserType() == 0) {
						((CustomerChatActivity) activity).showDialog("是否复制该消息", "复制", "取消", 1, entity.getStrContent());
						return true;
					} else if (LoginAccount.getInstance().getUserType() == 2) {
						((AgentChatActivity) activity).showDialog("是否复制该消息", "复制", "取消", 1, entity.getStrContent());
						return true;
					}
					return false;
				}
			});
		} else {
			// The quote mark sits on the side facing the bubble: own "12, the other side's 12".
			if (isComMsg.equals("1")) {
				holderAudio.textAudioTime.setText("\"" + entity.getStrVoiceTime());
			} else {
				holderAudio.textAudioTime.setText(entity.getStrVoiceTime() + "\"");
			}

			if (entity.isDownload()) {
				holderAudio.pb_sending.setVisibility(View.GONE);
			} else {
				holderAudio.pb_sending.setVisibility(View.VISIBLE);
				// The flag is set before starting, so rebinding this row while scrolling does not
				// start a second download. With no network nothing starts and a later bind tries
				// again.
				if (!entity.isDownloadRun() && NetworkUtil.isNetworkConnected(activity)) { // 下载文件
					// The last part of the voice URL becomes the local file name in the voice
					// directory. The download is keyed by the message UUID, so the callbacks can
					// find the entity.
					File voice = new File(entity.getStrSendVoiceURL());
					entity.setDownloadRun(true);
					FileDownloadManage fileDownloadManage = new FileDownloadManage(
							entity.getStrSendVoiceURL(), FileManage.getSDPath("voice") + voice.getName(), entity.getUuid());
					fileDownloadManage.setOnDownloadFileListener(this);
					fileDownloadManage.startDownload();
				}
			}
			// Runs for every voice row, downloaded or not, so the listener and badge always match
			// the bound entity.
			handleVoiceMessage(entity, holderAudio);
		}
		return convertView;
	}

	/**
	 * Binds a voice row's play listener, unread badge and playing animation.
	 */
	private void handleVoiceMessage(ChatMsgEntity entity, ViewHolderAudio holderAudio) {
		// 二人对话，已读状态写入单聊记录表
		holderAudio.relativeAudio.setOnClickListener(new VoicePlayClickListener(holderAudio.imageAudio,
				activity, entity, this, mMediaPlayer, dbManage, false));

		// readVoice "1" shows the unread badge; null or any other value hides it.
		if (entity.getReadVoice() != null && entity.getReadVoice().equals("1")) {
			holderAudio.imageUnreadMessage.setVisibility(View.VISIBLE);
		} else {
			holderAudio.imageUnreadMessage.setVisibility(View.GONE);
		}

		// 当前正在播放的消息UUID，按用户类型从对应的聊天界面获取
		String playUUID = null;
		if (LoginAccount.getInstance().getUserType() == 0) {
			playUUID = ((CustomerChatActivity) activity).playMsgUUid;
		} else if (LoginAccount.getInstance().getUserType() == 1) {
			playUUID = ((DriverChatActivity) activity).playMsgUUid;
		} else if (LoginAccount.getInstance().getUserType() == 2) {
			playUUID = ((AgentChatActivity) activity).playMsgUUid;
		}

		String isComMsg = entity.getIsOwn();
		// isPlaying is a static flag on VoicePlayClickListener. The animation runs only when this
		// row's UUID is the one being played and playback is still on.
		if (playUUID != null && playUUID.equals(entity.getUuid()) && VoicePlayClickListener.isPlaying) {
			if (isComMsg.equals("1")) {
				holderAudio.imageAudio.setImageResource(R.anim.voice_to_icon);
			} else {
				holderAudio.imageAudio.setImageResource(R.anim.voice_from_icon);
			}
			// Taken from the view after setImageResource, so start acts on the animation the row
			// now shows.
			AnimationDrawable voiceAnimation = (AnimationDrawable) holderAudio.imageAudio.getDrawable();
			voiceAnimation.start();
		} else {
			// The still frame is set explicitly so a recycled row does not keep another message's
			// running animation.
			if (isComMsg.equals("1")) {
				holderAudio.imageAudio.setImageResource(R.drawable.chatto_voice_playing_f3);
			} else {
				holderAudio.imageAudio.setImageResource(R.drawable.chatfrom_voice_playing_f3);
			}
		}
	}

	/**
	 * notifyDataSetChanged at the end rebinds the visible rows, which with isPlaying false puts
	 * back their still icons.
	 */
	public void stopMedia() {
		// Cleared first so rows rebound after the stop show the still icon.
		VoicePlayClickListener.isPlaying = false;
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
			// reset returns the player to idle so the next voice click can reuse it.
			mMediaPlayer.reset();
		}
		notifyDataSetChanged();
	}

	public void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			// After release the player cannot be used again, so voice rows bound afterwards get a
			// null player.
			mMediaPlayer.release();
		}
		// After release the field is null; stopMedia checks for that.
		mMediaPlayer = null;
	}

	@Override
	public void downSuccess(String path, String msgUUid) {
		// 二人对话的语音记录在单聊记录表
		dbManage.updateFileDownloadState(msgUUid, DBManage.IM_CHAT_RECORD_DB);
		for (int i = 0; i < msgList.size(); i++) {
			ChatMsgEntity entity = msgList.get(i);
			// Stops at the first matching UUID; the list is redrawn only when a row actually
			// changed.
			if (entity.getUuid().equals(msgUUid)) {
				entity.setDownload(true);
				notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void downError(String errorMsg, String path, String msgUUid) {
		// Clearing the running flag lets a later bind of this row start the download again.
		for (int i = 0; i < msgList.size(); i++) {
			ChatMsgEntity entity = msgList.get(i);
			if (entity.getUuid().equals(msgUUid)) {
				entity.setDownloadRun(false);
				break;
			}
		}
	}

	/**
	 * Progress and completion need no UI change, since a row shows its spinner until downSuccess
	 * marks it downloaded.
	 */
	@Override
	public void downProgress(int progress) {
	}

	@Override
	public void downOver() {
	}

	private class ViewHolderText {
		TextView textContent;
	}

	private class ViewHolderAudio {
		RelativeLayout relativeAudio;
		ImageView imageAudio;
		TextView textAudioTime;
		ProgressBar pb_sending;
		ImageView imageUnreadMessage;
	}
}
