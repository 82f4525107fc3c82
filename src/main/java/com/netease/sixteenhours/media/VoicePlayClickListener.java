/*
 * Handles a tap on a voice message row. It first marks an unread voice as read in the one-to-one
 * or group table. It then plays either the downloaded local copy or the remote URL through a
 * MediaPlayer passed in by the caller, while the row icon shows a looping animation. The static
 * isPlaying flag is shared by every instance, so a tap stops whatever is playing before the new
 * source starts. The chat activity's playMsgUUid is set on start and cleared in stopMedia, and
 * adapter refreshes let rows redraw to match.
 */
package com.netease.sixteenhours.media;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.activity.AgentChatActivity;
import com.netease.sixteenhours.activity.CustomerChatActivity;
import com.netease.sixteenhours.activity.DriverChatActivity;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.file.FileManage;
import com.netease.sixteenhours.utils.ToastUtils;

import java.io.File;

public class VoicePlayClickListener implements View.OnClickListener {
	private ChatMsgEntity chatMsgEntity;
	/**
	 * Shared by all listeners. onPrepared starts sound only while it is still true, so a stop
	 * during preparation keeps the clip silent.
	 */
	public static boolean isPlaying = false;
	private boolean isGroup=false;
	/**
	 * The player comes from the caller and is reset before each new source, so one player can
	 * serve many rows.
	 */
	private MediaPlayer mMediaPlayer = null;
	private ImageView voiceIconView;
	private BaseAdapter adapter;
	private Context context;
	private DBManage dbManage;

	private AnimationDrawable voiceAnimation;

	public VoicePlayClickListener(ImageView v, Context context,
			ChatMsgEntity chatMsgEntity, BaseAdapter adapter,
			MediaPlayer mediaplayer, DBManage dbManage, boolean isGroup) {
		this.voiceIconView = v;
		this.mMediaPlayer = mediaplayer;
		this.context = context;
		this.dbManage=dbManage;
		this.isGroup=isGroup;
		this.adapter = adapter;
		this.chatMsgEntity = chatMsgEntity;
	}

	@Override
	public void onClick(View v) {
		Log.w("nnn", "点击");
		// A value of "1" is written to the table chosen by isGroup and then set to "2", so later
		// taps skip the update. Null or any other value skips it.
		if (chatMsgEntity.getReadVoice() != null
				&& chatMsgEntity.getReadVoice().equals("1")) {
			if (isGroup){
				dbManage.updateChatVoiceUnreadMessage(chatMsgEntity.getUuid(),DBManage.IM_GROUP_CHAT_RECORD_DB);
			}else{
				dbManage.updateChatVoiceUnreadMessage(chatMsgEntity.getUuid(),DBManage.IM_CHAT_RECORD_DB);
			}
			chatMsgEntity.setReadVoice("2");
		}

		File file = new File(chatMsgEntity.getStrVoiceURL());
		// The local path is the voice folder plus the URL's file name, e.g. ".../a.amr" maps to
		// the voice folder path plus "a.amr". It is used only when the file exists and the entity
		// is flagged downloaded; otherwise the URL itself is the data source.
		File newFile = new File(FileManage.getSDPath("voice") + file.getName());
		if (newFile.exists() && chatMsgEntity.isDownload()) {
			playMusic(newFile.getPath(), chatMsgEntity, voiceIconView);
		} else {
			playMusic(chatMsgEntity.getStrVoiceURL(), chatMsgEntity, voiceIconView);
		}
	}

	private void playMusic(String url, final ChatMsgEntity chatMsgEntity,
			ImageView voiceIconView) {
		try {
			AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// This is the current music-stream volume. At 0 a toast is shown, but playback still
			// goes ahead.
			int max = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (1 > max){
				ToastUtils.showToast("调大音量才可以听到声音哦~");
			}
			final String isComMsg = chatMsgEntity.getIsOwn();
			// Stops the previous clip and clears the playing uuid before the player is reset for
			// the new source.
			if (isPlaying)
				stopMedia(isComMsg, voiceIconView);

			// An own message ("1") uses the outgoing animation; any other value uses the incoming
			// one.
			if (isComMsg.equals("1")) {
				voiceIconView.setImageResource(R.anim.voice_to_icon);
			} else {
				voiceIconView.setImageResource(R.anim.voice_from_icon);
			}

			// The icon's drawable must be an AnimationDrawable, or the cast throws and the catch
			// below restores the still icon.
			voiceAnimation = (AnimationDrawable) voiceIconView.getDrawable();
			voiceAnimation.start();

			// reset returns a reused player to idle so setDataSource is accepted. prepareAsync
			// returns at once and playback starts when the source is ready.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					if (isPlaying) {
						mp.start();
					}
				}
			});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning true marks the error as handled, so MediaPlayer does not go on to
					// call the completion listener; the row is stopped and redrawn here instead.
					mp.reset();
					stopMedia(isComMsg, VoicePlayClickListener.this.voiceIconView);
					adapter.notifyDataSetChanged();
					return true;
				}
			});
			mMediaPlayer.prepareAsync();
			// Set after prepareAsync; the onPrepared check above reads this value.
			isPlaying = true;
			// The context must be the chat activity matching user type 0, 1 or 2, or the cast
			// throws and the catch below ends playback. Other types record no playing uuid.
			if (LoginAccount.getInstance().getUserType() == 0){
				((CustomerChatActivity) context).playMsgUUid=this.chatMsgEntity.getUuid();
			}else if (LoginAccount.getInstance().getUserType() == 1){
				((DriverChatActivity) context).playMsgUUid=this.chatMsgEntity.getUuid();
			}else if (LoginAccount.getInstance().getUserType() == 2){
				((AgentChatActivity) context).playMsgUUid=this.chatMsgEntity.getUuid();
			}
			// Completion resets the icon and the flag, then refreshes the list so the row drops
			// its playing state.
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.d("nnn","点击Completion");
							stopMedia(isComMsg, VoicePlayClickListener.this.voiceIconView);
							adapter.notifyDataSetChanged();
						}
					});
			// Redraws the rows so the one matching playMsgUUid can show as playing.
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			// Any failure, such as a bad source or a wrong context type, leaves the player idle,
			// the shared flag false and the icon on its still frame.
			System.out.println(e);
			isPlaying = false;
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
			}
			if (voiceAnimation != null) {
				voiceAnimation.stop();
			}
			if ("1".equals(chatMsgEntity.getIsOwn())) {
				voiceIconView.setImageResource(R.drawable.chatto_voice_playing_f3);
			} else {
				voiceIconView.setImageResource(R.drawable.chatfrom_voice_playing_f3);
			}
		}
	}

	/**
	 * Clears the playing uuid with the same user-type casts as playMusic. The player is stopped
	 * only if it is actually playing, and a clip still preparing is kept silent by isPlaying being
	 * false.
	 */
	public void stopMedia(String isComMsg, ImageView voiceIconView) {
		Log.w("nnn", "点击Playing");
		isPlaying = false;
		if (LoginAccount.getInstance().getUserType() == 0){
			((CustomerChatActivity) context).playMsgUUid=null;
		}else if (LoginAccount.getInstance().getUserType() == 1){
			((DriverChatActivity) context).playMsgUUid=null;
		}else if (LoginAccount.getInstance().getUserType() == 2){
			((AgentChatActivity) context).playMsgUUid=null;
		}
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		if (voiceAnimation != null) {
			voiceAnimation.stop();
		}

		// Restores the still frame matching the message direction, using the same "1" test as
		// playMusic.
		if (isComMsg.equals("1")) {
			voiceIconView.setImageResource(R.drawable.chatto_voice_playing_f3);
		} else {
			voiceIconView
					.setImageResource(R.drawable.chatfrom_voice_playing_f3);
		}
	}

}
