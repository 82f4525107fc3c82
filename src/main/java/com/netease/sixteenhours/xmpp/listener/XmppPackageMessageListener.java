/*
 * Handles incoming XMPP stanzas. Group chat messages are passed to a new thread that parses the
 * JSON body into a ChatMsgEntity, fills in receive-side fields, stores it through MessageUtil, and
 * then tells the app by broadcast, notification and sound. Normal messages are ignored. Messages
 * whose sender resource equals the logged-in phone number are skipped. Whether a stored message
 * counts as read, and which broadcast goes out, depend on the current group JID and page tag held
 * by SixteenHoursApplication.
 */
package com.netease.sixteenhours.xmpp.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.netease.sixteenhour.activity.R;
import com.netease.sixteenhours.account.LoginAccount;
import com.netease.sixteenhours.application.SixteenHoursApplication;
import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.entity.ChatMsgEntity;
import com.netease.sixteenhours.media.MediaPlayerUtils;
import com.netease.sixteenhours.notify.NotifyManage;
import com.netease.sixteenhours.utils.Utils;
import com.netease.sixteenhours.xmpp.utils.MessageUtil;

import java.util.UUID;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.json.JSONObject;

public class XmppPackageMessageListener implements PacketListener
{
    private Context context;
    
    private DBManage dbManage;
    
    /**
     * showVoice sets this false when a notification branch has already played the sound, and
     * resets it to true before returning, so each call plays the chime once.
     */
    private boolean voice_flag = true;
    
    public XmppPackageMessageListener(Context context, DBManage dbManage)
    {
        super();
        this.context = context;
        this.dbManage = dbManage;
    }
    
    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException
    {
        // Each group chat message gets its own thread, so this method returns at once and the
        // database and broadcast work runs off the listener's thread.
        if (packet instanceof Message)
        {
            Message msg = (Message)packet;
            if (msg.getType().equals(Message.Type.groupchat))
            {
                new SaveGroupChatMessage(msg).start();
            }
            else if (msg.getType().equals(Message.Type.normal))
            {
                
            }
        }
    }
    
    private class SaveGroupChatMessage extends Thread
    {
        Message msg;
        
        public SaveGroupChatMessage(Message message)
        {
            msg = message;
        }
        
        @Override
        public void run()
        {
            try
            {
                String body = msg.getBody();
                if (body != null)
                {
                    String telePhone = msg.getFrom().split("/")[1];
                    String jid = msg.getFrom().split("@")[0];
                    msg.removeBody(body);
                    
                    Log.i("groupMsg", jid + "<>" + body);
                    
                    if (!LoginAccount.getInstance().getTelePhone().equals(telePhone))
                    {
                        // isJson only checks that the body parses as a JSON object, and fastjson
                        // then maps it onto ChatMsgEntity.
                        if (body != null && !body.equals("") && isJson(body))
                        {
                            ChatMsgEntity chatMsgEntity = JSON.parseObject(body, ChatMsgEntity.class);
                            if (chatMsgEntity != null)
                            {
                                // These fields are set locally rather than taken from the sender:
                                // a fresh UUID, the receive time in milliseconds as a string,
                                // isOwn "2", and the stanza type name.
                                chatMsgEntity.setUnread("1");
                                chatMsgEntity.setUuid(UUID.randomUUID().toString());
                                chatMsgEntity.setIsOwn("2");//非自己
                                chatMsgEntity.setStrTime(String.valueOf((System.currentTimeMillis())));
                                chatMsgEntity.setMsgType(msg.getType().name());
                                
                                // Types "0" and "1" need no extra fields. For type "2", the name
                                // sent in the body becomes a full .amr URL in both voice fields,
                                // download state is cleared, and the voice is marked unheard.
                                if (chatMsgEntity.getType().equals("0") || chatMsgEntity.getType().equals("1"))
                                {
                                    
                                }
                                else if (chatMsgEntity.getType().equals("2"))
                                {
                                    // The voice URL must be set first, because the next line
                                    // overwrites the send URL it is built from.
                                    chatMsgEntity.setStrVoiceURL("http://voice.example:9527/DialogueVoice/"
                                            + chatMsgEntity.getStrSendVoiceURL() + ".amr");
                                    chatMsgEntity.setStrSendVoiceURL("http://voice.example:9527/DialogueVoice/"
                                            + chatMsgEntity.getStrSendVoiceURL() + ".amr");
                                    chatMsgEntity.setDownload(false);
                                    chatMsgEntity.setDownloadRun(false);
                                    chatMsgEntity.setReadVoice("1");// 未读标志
                                }
                                
                                // A message for the group currently open is stored as read ("2")
                                // when the page tag is 2 and as unread otherwise, with history "2"
                                // either way. The full entity is then broadcast within the app's
                                // package under "groupChatData".
                                if (jid.equals(SixteenHoursApplication.getInstance().getCurGroupChatJid()))
                                {
                                    if (SixteenHoursApplication.getInstance().getPageTag() != 2)
                                    {
                                        chatMsgEntity.setUnread("1");
                                        chatMsgEntity.setHistory("2");
                                    }
                                    else
                                    {
                                        chatMsgEntity.setUnread("2");
                                        chatMsgEntity.setHistory("2");
                                    }
                                    
                                    //加入到数据库
                                    MessageUtil.insertGroupMessage(chatMsgEntity, dbManage);
                                    
                                    Intent intent = new Intent("action.xmpp.group.message");
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("groupChatData", chatMsgEntity);
                                    intent.putExtras(bundle);
                                    intent.setPackage(context.getPackageName());
                                    context.sendBroadcast(intent);
                                    
                                    //是否播放音乐
                                    showVoice(chatMsgEntity);
                                }
                                else
                                {
                                    // A message for any other group is always stored unread, and
                                    // only a bare new-message broadcast is sent, after the sound.
                                    chatMsgEntity.setUnread("1");
                                    chatMsgEntity.setHistory("2");
                                    MessageUtil.insertGroupMessage(chatMsgEntity, dbManage);
                                    
                                    //是否播放音乐
                                    showVoice(chatMsgEntity);
                                    
                                    Intent intent = new Intent("action.xmpp.group.new.message");
                                    context.sendBroadcast(intent);
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // Any failure, including a split or parse error, is only logged, and the remaining
                // steps for that message are skipped.
                Log.i("groupMsg", "群消息出错" + e);
            }
        }
    }
    
    /**
     * Returns true only when org.json can parse the whole string as an object. Arrays and other
     * values give false.
     */
    public boolean isJson(String con)
    {
        try
        {
            new JSONObject(con);
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }
    
    public void showVoice(ChatMsgEntity chatMsgEntity)
    {
        // The sound plays exactly once per call. The two notify branches play it and clear
        // voice_flag so the later check skips it; otherwise the later check plays it.
        PowerManager mmManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        
        //应用未在栈顶，表示没有弹出，或弹出还未显示
        if (!Utils.isTopPackage(context))
        {
            // A notification is posted only when the app is not on top or the screen is off.
            NotifyManage.getInstance(context).groupMessageNotify(chatMsgEntity);
            
            //播放声音
            MediaPlayerUtils.getInstance(context).play(R.raw.chat_info);
            voice_flag = false;
        }
        else if (!mmManager.isScreenOn())
        {
            NotifyManage.getInstance(context).groupMessageNotify(chatMsgEntity);
            
            //播放声音
            MediaPlayerUtils.getInstance(context).play(R.raw.chat_info);
            voice_flag = false;
        }
        if (voice_flag)
        {
            //播放声音
            MediaPlayerUtils.getInstance(context).play(R.raw.chat_info);
        }
        voice_flag = true;
        
        // The unread-count broadcast is sent for every page tag except 2, whether or not the
        // message came from the current group.
        if (SixteenHoursApplication.getInstance().getPageTag() != 2)
        {
            Intent unIntent = new Intent("action.update.unread.message");
            context.sendBroadcast(unIntent);
        }
    }
}
