/*
 * Shared base for the app's HTTP API classes. Each subclass stores its request arguments, builds
 * the request in getData and handles the response in onSuccess. It then reports back by posting a
 * Message to the Handler given at construction. Results usually carry the caller's request code as
 * Message.what, while errors go out as Constants.GET_ERROR. A lazily built static table maps the
 * server's numeric state codes to Chinese messages, and getParams turns a parameter map into a
 * query string.
 */
package com.wellevex.api;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BaseApi implements GetDataListener {
    /**
     * Field names of the server's JSON envelope: an int status code, which subclasses treat as
     * success when it is 0, and the payload.
     */
    public static final String STATE = "state";
    public static final String RESULT = "result";
    protected Application context;
    protected Handler handler;
    /**
     * Shared by every instance and filled once on first use; the null check in initStateDesc is
     * what keeps it from being rebuilt.
     */
    protected static Map<Integer, String> stateDesc;
    public static final int PERSONAL_DETAIL_SEND_SUCCESS = 3;
    public BaseApi(Handler handler, Application application) {
        this.handler = handler;
        this.context = application;
        // Fills the state table up front, so subclasses can call getStateDesc without further
        // setup.
        initStateDesc();
    }

    /**
     * 获取返回状态描述，未定义的状态返回“操作失败”
     */
    public static String getStateDesc(int state) {
        initStateDesc();
        // A code missing from the table gives null, which TextUtils.isEmpty also catches; for
        // example, getStateDesc(-1199024) returns the fallback text.
        String desc = stateDesc.get(state);
        if (TextUtils.isEmpty(desc))
            desc = "操作失败";

        return desc;
    }

    /**
     * 初始化状态描述
     */
    protected static void initStateDesc() {
        // Only the first call builds the map, and later calls return at once. Several codes share
        // the same text, such as -1001010 and -1001011, and -1001016 and -1102005.
        if (stateDesc == null) {
            stateDesc = new HashMap<Integer, String>();

            stateDesc.put(-1, "未知错误");
            stateDesc.put(99, "特殊消息");

            stateDesc.put(-1001001, "系统错误");
            stateDesc.put(-1001002, "数据库错误");
            stateDesc.put(-1001003, "参数错误");
            stateDesc.put(-1001004, "非法字符");
            stateDesc.put(-1001005, "系统维护中");
            stateDesc.put(-1001006, "数据库不存在该基础数据");
            stateDesc.put(-1001007, "签名不正确");
            stateDesc.put(-1001008, "不支持此功能");
            stateDesc.put(-1001009, "次数用完：使用次数");
            stateDesc.put(-1001010, "配置错误");
            stateDesc.put(-1001011, "配置错误");
            stateDesc.put(-1001012, "字符串太长");
            stateDesc.put(-1001013, "手机号码错误");
            stateDesc.put(-1001014, "超时查询");
            stateDesc.put(-1001015, "停车场暂停服务");
            stateDesc.put(-1001016, "验证码错误");

            stateDesc.put(-1101401, "时段月租已售罄");

            stateDesc.put(-1102001, "用户会话异常");
            stateDesc.put(-1102002, "禁止登录");
            stateDesc.put(-1102003, "账号系统异常");
            stateDesc.put(-1102004, "账号已注册");
            stateDesc.put(-1102005, "验证码错误");
            stateDesc.put(-1102006, "验证码发送时间过短");
            stateDesc.put(-1102007, "账号不存在");
            stateDesc.put(-1102008, "密码错误");
            stateDesc.put(-1102009, "驾驶证错误");

            stateDesc.put(-1103001, "停车场注册失败");
            stateDesc.put(-1103002, "停车场不存在");
            stateDesc.put(-1103003, "停车场不支持支付请求");

            stateDesc.put(-1104001, "车辆未入场");
            stateDesc.put(-1104002, "车牌号已注册");
            stateDesc.put(-1104003, "提交成功，等待处理");
            stateDesc.put(-1104004, "用户没有登记或共享车牌");
            stateDesc.put(-1104005, "车牌已授权该用户");
            stateDesc.put(-1104006, "车牌绑定数量超过限制");

            stateDesc.put(-1105001, "余额不足");

            stateDesc.put(-1106001, "优惠券已领取");
            stateDesc.put(-1106002, "优惠券已领取完");
            stateDesc.put(-1106003, "优惠券已过期");

            stateDesc.put(-1108001, "未找到车位锁");
            stateDesc.put(-1108002, "车位锁已绑定");
            stateDesc.put(-1108003, "未找到用户");
            stateDesc.put(-1108004, "未找到绑定关系");
            stateDesc.put(-1108005, "车场离线");

            stateDesc.put(-1109001, "不能添加月租车");
            stateDesc.put(-1109002, "已经购买了全月租");
            stateDesc.put(-1199020, "非月租车绑定的手机号");
            stateDesc.put(-1109003, "暂不支持月租授权");



            stateDesc.put(-1110001, "车牌授权不合法");
            stateDesc.put(-1110002, "无入场记录");
            stateDesc.put(-1110003, "车辆已布防");
            stateDesc.put(-1110004, "停车场布/撤防失败");
            stateDesc.put(-1110005, "车辆未布防(撤防提示)");

            stateDesc.put(-1111001, "未找到该类型的版本");
            stateDesc.put(-1111002, "无需升级");

            stateDesc.put(-1112001, "短信发送失败");

            stateDesc.put(-1199001, "车牌号不能为空");
            stateDesc.put(-1199002, "无入场信息");
            stateDesc.put(-1199003, "定单已过期");
            stateDesc.put(-1199004, "不能缴费");
            stateDesc.put(-1199005, "已缴费");
            stateDesc.put(-1199006, "未获取到停车场基本信息");
            stateDesc.put(-1199007, "布防失败");
            stateDesc.put(-1199008, "撤防失败");
            stateDesc.put(-1199009, "月租车辆");
            stateDesc.put(-1199010, "未设置费率");
            stateDesc.put(-1199011, "非月租车牌");
            stateDesc.put(-1199012, "数据已变更");
            stateDesc.put(-1199013, "授权已更新");
            stateDesc.put(-1199014, "车牌已经是月租车");
            stateDesc.put(-1199015, "添加车牌失败");
            stateDesc.put(-1199016, "删除车牌失败");
            stateDesc.put(-1199017, "未找到车辆图片");

            stateDesc.put(-1199021,"非月租会员");
            stateDesc.put(-1199022,"月租会员已过期");

        }


    }

    /**
     * Empty by default; each subclass overrides it to issue its own request.
     */
    @Override
    public void getData() {

    }

    /**
     * 解析返回错误信息
     */
    @Override
    public void onError(Object result) {
        // A null error object is replaced by a generic network message, so the handler always
        // receives a non-null obj.
        if (result != null) {
            sendMessageError(result);
        } else {
            sendMessageError("网络异常，请稍后再试！");
        }
    }

    /**
     * No-op here, because each subclass parses its own response shape.
     */
    @Override
    public void onSuccess(Object result) {

    }

    /**
     * 失败消息推送
     */
    public void sendMessageError(Object result) {
        // Always uses Constants.GET_ERROR as what, whichever request failed, so the handler cannot
        // tell failing requests apart by what.
        Message msg = handler.obtainMessage();
        msg.what = Constants.GET_ERROR;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    /**
     * 成功消息推送
     */
    public void sendMessageSuccess(Object result) {
        // Tags the message with Constants.GET_SUCCESS rather than with a request code.
        Message msg = handler.obtainMessage();
        msg.what = Constants.GET_SUCCESS;
        msg.obj = result;
        handler.sendMessage(msg);
    }

    public void sendEmptyMessage(int msgWhat) {
        handler.sendEmptyMessage(msgWhat);
    }

    /**
     * @param status 返回状态
     * @param result
     */
    public void sendMessage(int status, Object result) {
        // Here status becomes Message.what, so subclasses pass their request code to route the
        // result to the matching branch of the handler.
        Message msg = handler.obtainMessage();
        msg.obj = result;
        msg.what = status;
        handler.sendMessage(msg);
    }


    /**
     * 将参数Map拼接为Get请求字符串。
     */
    public static String getParams(Map<String, Object> paramsToMap) {
        // Each entry is appended as key=value, with "?" before the first and "&" before the rest,
        // decided by whether anything has been written yet. For example, entries a=1 then b=x give
        // "?a=1&b=x". Order follows the map's iteration order, and values are appended through
        // toString without URL encoding. An empty map gives "", and a null key or value throws,
        // which is logged and also gives "".
        String paramToStr = "";
        try {
            Iterator<Map.Entry<String, Object>> iter = paramsToMap.entrySet()
                    .iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();

                if (!paramToStr.trim().equals("")) {
                    paramToStr += "&";
                } else {
                    paramToStr += "?";
                }

                paramToStr += entry.getKey().toString() + "=";
                paramToStr += entry.getValue().toString();
            }

            return paramToStr.trim();

        } catch (Exception e) {
            AppLog.e("BaseApi.GetParams:" + e.getMessage());
            return "";
        }
    }
}
