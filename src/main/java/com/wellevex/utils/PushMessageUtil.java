/*
 * Handles an incoming push message. A message with extras is saved as a UserMessage row through
 * LitePal, and a broadcast announces it. A vehicle-exit title also resets LocalStorage's search
 * mode to 0. A vehicle-entry title asks MapManageService for the map version of the park code in
 * the extras.
 */
package com.wellevex.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.wellevex.api.UpdateSystemInfoSendNumApi;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.message.UserMessage;
import com.wellevex.model.Account;
import com.wellevex.service.MapManageService;
import com.umeng.message.entity.UMessage;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class PushMessageUtil {

    public static void handleMessage(Context context, UMessage msg) {
        Map<String, String> extra = msg.extra;
        // Messages without extras are ignored entirely: they are neither stored nor broadcast.
        if (extra!=null) {
            saveMessageAndSendBroadCast(context, msg);
            if (msg.title.equals("车辆出场")) {
                LocalStorage.setSearchMode(context, 0);
            }
            //推送进场消息,保存地图离线资源
            if (msg.title.equals("车辆入场")) {
                String parkcode = extra.get("Parkcode");
                MapManageService service = MapManageService.getInstance(context);
                service.getMapVersion(parkcode);
            }
        }
    }

    private static void saveMessageAndSendBroadCast(Context context,
                                                    UMessage msg) {
        App app = (App) context.getApplicationContext();
        Account account = app.getAccount();
        JSONObject json = new JSONObject(msg.extra);
        UserMessage message = new UserMessage();
        message.setSn(json.optInt("SN"));
        // 如果是公共消息则根据user+sn删除，避免重复消息产生
        if (json.optInt("Type") == 0) {
            String condition = "userid=" + account.getPrivatekey()
                    + " and sn=" + json.optInt("SN");
            List<UserMessage> sysMessages = DataSupport.where(condition).find(
                    UserMessage.class);
            if (sysMessages != null && sysMessages.size() > 0) {
                sysMessages.get(0).delete();
            }
        }
        String url = json.optString("Url");
        if (url != null) {
            String token = UrlUtils.URLRequest(url).get("adv_token");
            // 推送过来的消息的token不为空，且为公共消息才去更新推送次数
            if (json.optInt("Type") == 0 && token!=null ){
                new UpdateSystemInfoSendNumApi(new Handler(), (Application) context.getApplicationContext()).update(token);
            }
        }
        message.setTitle(json.optString("Title"));
        message.setTime(json.optString("Time"));
        message.setType(json.optString("Type"));
        message.setUrl(json.optString("Url"));
        message.setContent(json.optString("Content"));
        // Integer.parseInt throws NumberFormatException if the account's private key is not
        // numeric; the exception propagates out of handleMessage before anything is saved.
        message.setUserid(Integer.parseInt(account.getPrivatekey()));
        message.setShow(1);// 1只显示对话框 2只显示红点和：新消息提醒 3对话框和红点和：新消息提醒都显示
        message.setViewed(0);
        // saveThrows raises an exception when the save fails, so the broadcast below is sent only
        // after the row is stored.
        message.saveThrows();
        Intent intent = new Intent(
                Constants.BC_TYPE_NEW_MESSAGES);
        context.sendBroadcast(intent);
    }
}
