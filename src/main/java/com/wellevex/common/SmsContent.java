/*
 * Receives incoming-SMS broadcasts and rebuilds each message from its raw PDUs. For any body that
 * contains a fixed marker text, it pulls out a four-digit code and passes it, with the sender, to
 * SmsCompleteManager.Instance. Any exception while the broadcast is handled is swallowed.
 */
package com.wellevex.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.wellevex.utils.SMSCompletedEventArgs;
import com.wellevex.utils.SmsCompleteManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信广播接收器
 */
public class SmsContent extends BroadcastReceiver {

    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    public static final String TAG = "SMSReceiver";

    private String verifyCode = "";

    /**
     * 重写onReceive方法，获得感兴趣的短信内容并进行操作
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // One try covers the whole loop. A failure on one message, such as a body with no
        // four-digit run, also drops every message after it.
        try {
            if (intent.getAction().equals(SMS_RECEIVED_ACTION)) {
                SmsMessage[] messages = getMessagesFromIntent(intent);
                for (SmsMessage sms : messages) {
                    String body = sms.getDisplayMessageBody();
                    String sender = sms.getOriginatingAddress();
                    // 进行识别短信并计算出验证码
                    if (body.contains("e泊车")) {
                        String code = getValidateCode(body);
                        SMSCompletedEventArgs args = new SMSCompletedEventArgs(this,
                                sender, code);
                        SmsCompleteManager.Instance.OnCompleting(args);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * 使用正则表达式取短信中第一组四位数字作验证码；没有时 group 抛出异常，这条短信被略过
     */
    private String getValidateCode(String body) {
        // The lookarounds demand exactly four digits standing alone. In a body holding 123456 and
        // later 4821, only 4821 matches.
        String regEx = "(?<![0-9])[0-9]{4}(?![0-9])";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(body);
        m.find();
        return m.group();
    }

    /**
     * 接收短信所带的参数内容
     */
    public final SmsMessage[] getMessagesFromIntent(Intent intent) {
        SmsMessage retMsgs[] = null;
        try {
            // The pdus extra carries one raw byte array per message part. If the extra is absent,
            // messages is null and the catch returns an empty array.
            Object messages[] = (Object[]) intent.getSerializableExtra("pdus");
            byte[][] pduObjs = new byte[messages.length][];
            for (int i = 0; i < messages.length; i++) {
                pduObjs[i] = (byte[]) messages[i];
            }
            byte[][] pdus = new byte[pduObjs.length][];
            int pduCount = pdus.length;
            retMsgs = new SmsMessage[pduCount];
            for (int i = 0; i < pduCount; i++) {
                pdus[i] = pduObjs[i];
                retMsgs[i] = SmsMessage.createFromPdu(pdus[i]);
            }
        } catch (Exception e) {
            // An empty array makes the caller's loop do nothing.
            retMsgs = new SmsMessage[0];
        }
        return retMsgs;
    }
}
