/*
 * Polls for new notices on a background thread and turns each batch into stored rows, a broadcast
 * and a status-bar notification. run calls refresh every ten seconds, and refresh asks the public
 * notification API for system messages only when the device is online and the app reports a
 * logged-in user. Results come back as Handler messages, so saving and notifying run on the looper
 * of the thread that built this object, not on the polling thread. sendFirstMessage is a separate
 * static entry that seeds one welcome message when the current account has no stored system
 * messages.
 */
package com.wellevex.message;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.wellevex.R;
import com.wellevex.api.NA_PrivateNotificationApi;
import com.wellevex.api.NA_PublicNotificationApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.Account;
import com.wellevex.ui.activity.message.MessageActivity;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.NetWorkUtils;
import com.wellevex.utils.Timehelper;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 提醒线程
 */
public class MessageThread extends Thread {
    /**
     * Checked before each polling pass in run.
     */
    private boolean start = true;
    /**
     * Pause between polls in milliseconds: 10000 gives one request about every ten seconds, plus
     * the time refresh itself takes.
     */
    private final int WAIT = 10000;
    /**
     * These request codes double as Message.what values, so the handler can tell which API call a
     * reply belongs to.
     */
    private final int REQUEST_CODE_GET_USER_MESSAGES = 2;
    private final int REQUEST_CODE_GET_SYS_MESSAGES = 3;

    private Context context;

    /**
     * Created without an explicit looper, so it binds to the looper of the thread that constructs
     * MessageThread; that thread needs one, and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REQUEST_CODE_GET_USER_MESSAGES:
                case REQUEST_CODE_GET_SYS_MESSAGES: {
                    List<UserMessage> list = (List<UserMessage>) msg.obj;
                    // Null or empty lists are dropped here, so notifyNewMessage never gets an
                    // empty list and its list.get(0) always has an element.
                    if (list != null && list.size() != 0) {
                        saveMessageAndSendBroadCast(list);
                    }
                }
                break;
                default:
            }
        }
    };

    private NA_PrivateNotificationApi privateNotificationApi;
    private NA_PublicNotificationApi publicNotificationApi;


    private static final int notifiId = 11;

    public MessageThread(Context context) {
        this.context = context;
        // Both APIs get the same handler, so their replies all land in handleMessage; the
        // application context is cast to Application to match the API constructors.
        privateNotificationApi = new NA_PrivateNotificationApi(handler, (Application) context.getApplicationContext());
        publicNotificationApi = new NA_PublicNotificationApi(handler, (Application) context.getApplicationContext());

    }

    @Override
    public void run() {
        while (start) {
            refresh();
            try {
                sleep(WAIT);
            } catch (InterruptedException e) {
                AppLog.e(e.getMessage());
            }
        }
    }

    //请求消息接口
    private void refresh() {
        // With no network no request is sent; the next pass tries again after WAIT.
        if (!NetWorkUtils.isNetworkConnected(context))
            return;
        //已登录时请求系统公告
        if (((App) context.getApplicationContext()).isLogin()) {
            // Passes the system-message request code, one of the two values handleMessage accepts.
            publicNotificationApi.getMessage(REQUEST_CODE_GET_SYS_MESSAGES);
        }
    }

    //保存到本地数据库并发生广播提醒更新，并且产生通知
    private void saveMessageAndSendBroadCast(List<UserMessage> list) {

        // Every message is stamped with the current account's private key parsed as an int, so the
        // key must be numeric or parseInt throws before anything is saved.
        Account user = ((App) context.getApplicationContext()).getAccount();
        for (UserMessage userMessage : list) {
            userMessage.setUserid(Integer.parseInt(user.getPrivatekey()));
        }
        // Rows are saved before the broadcast so that receivers that reload from the database find
        // the new messages.
        DataSupport.saveAll(list);
        context.sendBroadcast(new Intent(Constants.BC_TYPE_NEW_MESSAGES));
        notifyNewMessage(list);
    }
    private void notifyNewMessage(List<UserMessage> list) {
        CharSequence tickerStr;
        CharSequence contentTitle;
        CharSequence content;

        // Several messages collapse into one summary notification whose ticker holds the count (3
        // messages put 3 in the text); a single message shows its own title and content, with
        // ticker title:content.
        if (list.size() > 1) {
            tickerStr = "您有" + String.valueOf(list.size()) + "条新消息！";
            contentTitle = "e泊温馨提示：";
            content = tickerStr;
        } else {
            UserMessage umessage = list.get(0);
            contentTitle = umessage.getTitle();
            content = umessage.getContent();
            tickerStr = contentTitle + ":" + content;
        }

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

        int icon = R.drawable.ic_toast;
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, tickerStr, when);


        Intent notificationIntent = new Intent(context.getApplicationContext(), MessageActivity.class);
        // Request code 0 and flags 0 each time, so every notification opens MessageActivity
        // through an equivalent PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerStr).setWhen(when)
                .setContentTitle(contentTitle).setContentText(content).setContentIntent(contentIntent).build();

        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Fixed id 1 means each new notification replaces the previous one instead of stacking.
        mNotificationManager.notify(1, notification);
    }

    //本地还没有系统消息时发送一条欢迎消息
    public static void sendFirstMessage(Context context) {
        Account user = ((App) context.getApplicationContext()).getAccount();
        if (user != null) {
            // Builds the clause type=0 and userid=? from MessageType.系统消息, with the private key
            // bound to the placeholder, so only this account's system messages are counted.
            List<UserMessage> messages = DataSupport
                    .where("type=" + MessageType.系统消息 + " and userid=?", user.getPrivatekey())
                    .find(UserMessage.class);
            if (messages == null || messages.size() == 0) {
                UserMessage userMessage = new UserMessage();
                userMessage.setSn(184);
                userMessage.setTitle("欢迎使用e泊");
                userMessage.setTime(Timehelper.GetCurrentDateTime());
                userMessage.setContent("热烈欢迎广大用户下载使用e泊，感谢广大用户对e泊的支持。");
                userMessage.setUrl("http://www.parking-app.example/info/20150508093111.htm");
                userMessage.setType(MessageType.系统消息 + "");
                userMessage.setUserid(Integer.parseInt(user.getPrivatekey()));
                // saveThrows raises an exception on failure, so the broadcast and notification
                // below happen only after a successful save.
                userMessage.saveThrows();
                context.sendBroadcast(new Intent(Constants.BC_TYPE_NEW_MESSAGES));

                CharSequence contentTitle = userMessage.getTitle();
                CharSequence content = userMessage.getContent();
                CharSequence tickerStr = "" + contentTitle + ":" + content;
                String ns = Context.NOTIFICATION_SERVICE;
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

                int icon = R.drawable.ic_toast;
                long when = System.currentTimeMillis();
                Notification notification = new Notification(icon, tickerStr, when);

                Intent notificationIntent = new Intent(context.getApplicationContext(), MessageActivity.class);
                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
                notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerStr).setWhen(when)
                        .setContentTitle(contentTitle).setContentText(content).setContentIntent(contentIntent).build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                // Same id 1 as notifyNewMessage, so the welcome notification and polled
                // notifications replace one another.
                mNotificationManager.notify(1, notification);
            }
        }
    }
}
