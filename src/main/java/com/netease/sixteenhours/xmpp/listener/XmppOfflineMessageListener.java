/*
 * Runs on its own thread to fetch the offline messages stored on the server for the shared XMPP
 * connection and log each one. It then deletes them all on the server and sends available
 * presence.
 */
package com.netease.sixteenhours.xmpp.listener;

import android.content.Context;
import android.util.Log;

import com.netease.sixteenhours.db.DBManage;
import com.netease.sixteenhours.xmpp.manage.XmppConnectionManager;

import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.offline.OfflineMessageManager;

public class XmppOfflineMessageListener extends Thread
{
    private Message message;

    private Context context;

    private DBManage dbManage;

    public XmppOfflineMessageListener(DBManage dbManage, Context context)
    {
        this.dbManage = dbManage;
        this.context = context;
    }

    @Override
    public void run()
    {
        try
        {
            OfflineMessageManager offlineMessageManager = new OfflineMessageManager(
                    XmppConnectionManager.getInstance().getConnection());
            List<Message> messages = offlineMessageManager.getMessages();
            for (int i = 0; i < messages.size(); i++)
            {
                Message offlineMessage = messages.get(i);
                Log.d("message", "收到离线消息" + offlineMessage.getBody() + "<getFrom>" + offlineMessage.getFrom()+ "TO"+offlineMessage.getTo());
            }
            // Deletion comes after logging and before presence is sent. Any exception along the
            // way skips the remaining steps, so in that case the messages are kept and no presence
            // is sent.
            offlineMessageManager.deleteMessages();
            XmppConnectionManager.getInstance().sendAvailable();
        } catch (final Exception e)
        {
            Log.w("xmpp", String.valueOf(e.getMessage()), e);
        }
    }

}
