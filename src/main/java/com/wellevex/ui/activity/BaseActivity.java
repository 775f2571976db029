/*
 * Base activity for the app's screens: on create it stores itself as mContext, notifies the push
 * agent and registers with App. While started, it listens for the invalid-login broadcast, logs
 * out, and outside MainActivity sends the user to the login screen. It also supplies a
 * space-blocking input filter, Zhuge and Umeng event helpers that subclasses call with fixed event
 * ids and counter maps, and a getResources override that resets the configuration to defaults.
 */
package com.wellevex.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;

import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.utils.AppLog;
import com.wellevex.utils.RedirectUtil;
import com.wellevex.utils.ToastUtils;
import com.wellevex.view.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate; the Umeng senders and the login redirect pass it as their context.
     */
    protected FragmentActivity mContext;
    protected CustomProgressDialog dialog = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        PushAgent.getInstance(this).onAppStart();
        App.getInstance().addActivity(this);
    }

    /**
     * Adds the terminal key to the given map, so a caller's non-null map is changed and a null map
     * is replaced by a new one. Any exception from building the JSON or tracking is logged and not
     * rethrown.
     */
    protected void zhuge(String eventName, Map<String, String> params)
    {
        try {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("终端", "android");
            JSONObject eventObject = new JSONObject(params);
            ZhugeSDK.getInstance().track(getApplicationContext(), eventName, eventObject);
        } catch (Exception e) {
            AppLog.e(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the pair must stay balanced; an activity
        // reacts to an expired login only while it is started.
        IntentFilter intentFilter = new IntentFilter(Constants.INVALID_LOGIN_STATUS);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        unregisterReceiver(receiver);
        super.onStop();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each started BaseActivity registers its own receiver, so each one that receives this
            // calls logout; only screens other than MainActivity show the toast, open the login
            // screen and finish.
            if (intent.getAction().equals(Constants.INVALID_LOGIN_STATUS)) {
                App.getInstance().logout();
                if (!(BaseActivity.this instanceof MainActivity)) {
                    ToastUtils.showWithShortTime("登录失效，请重新登录", context);
                    RedirectUtil.redirectToLoginActivity(mContext);
                    finish();
                }
            }
        }
    };

    /**
     * Subclasses can add this to an EditText's filters: when the inserted source equals a single
     * space it is replaced by an empty string, while returning null keeps any other input
     * unchanged.
     */
    protected InputFilter filter = new InputFilter() {

        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            return source.equals(" ") ? "" : null;
        }
    };


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume with the application context, ahead of any zhuge() calls made after
        // resuming.
        ZhugeSDK.getInstance().init(getApplicationContext());
    }

    /**
     * 短信验证码点击事件
     *
     * @param mobile 手机号码
     */
    public void onSmsEvent(String mobile, int count) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("手机号", mobile);
        // The count travels as a string next to the phone number under the __ct__ key.
        m.put("__ct__", String.valueOf(count));
        MobclickAgent.onEvent(this, "sms_send", m);
    }

    /**
     * 运营 标点及搜索行为统计 页面
     *
     * @param page
     */
    public void onSC_MarkerAndSearchEvent(String page) {
        Map<String, String> m = new HashMap<>();
        m.put("页面", page);
        m.put("使用次数", "1");
        MobclickAgent.onEvent(mContext, "sc_mark_spot", m);
    }

    /**
     * 运营 扫码记录页面浏览
     */
    public void onSC_SweepRecordPageView() {
        // Each page helper builds a map with a page name and a counter of "1", then hands it to a
        // private sender that chooses the Umeng event id.
        Map<String, String> m = new HashMap<>();
        m.put("页面", "扫码记录");
        m.put("曝光次数", "1");
        onSweepRecordEvent(m);
    }

    /**
     * 运营 扫码记录页面 手工录入点击
     */
    public void onSC_SweepRecordModify() {
        Map<String, String> m = new HashMap<>();
        m.put("页面", "扫码记录");
        m.put("点击修改次数", "1");
        onSweepRecordEvent(m);
    }

    /**
     * 运营 扫码记录页面 找车点击
     */
    public void onSC_SweepRecordFind() {
        Map<String, String> m = new HashMap<>();
        m.put("页面", "扫码记录");
        m.put("点击找车次数", "1");
        onSweepRecordEvent(m);
    }

    /**
     * 运营 扫码记录页面 完成找车点击
     */
    public void onSC_SweepRecordFindFinish() {
        Map<String, String> m = new HashMap<>();
        m.put("页面", "扫码记录");
        m.put("点击完成找车次数", "1");
        onSweepRecordEvent(m);
    }

    /**
     * 运营 扫码记录页面 下载微地图次数
     */
    public void onSC_SweepRecordDownLoadMap() {
        Map<String, String> m = new HashMap<>();
        m.put("页面", "扫码记录");
        m.put("下载微地图点击次数", "1");
        onSweepRecordEvent(m);
    }

    /**
     * OA 拍照记录页面浏览
     */
    public void onSC_TakePicturesPageView() {
        Map<String, String> m = new HashMap<>();
        m.put("页面", "拍照记录");
        m.put("浏览次数", "1");
        onTakePicturesEvent(m);
    }

    /**
     * OA 拍照记录页面 拍照点击
     */
    public void onSC_TakePicturesClick() {
        Map<String, String> m = new HashMap<>();
        m.put("页面", "拍照记录");
        m.put("拍照点击次数", "1");
        onTakePicturesEvent(m);
    }

    /**
     * OA 拍照记录页面 重拍点击
     */
    public void onSC_TakePicturesRe() {
        Map<String, String> m = new HashMap<>();
        m.put("页面", "拍照记录");
        m.put("重拍点击次数", "1");
        onTakePicturesEvent(m);
    }

    /**
     * OA 拍照记录页面 完成找车点击
     */
    public void onSC_TakePicturesFinish() {
        Map<String, String> m = new HashMap<>();
        m.put("页面", "拍照记录");
        m.put("完成找车点击次数", "1");
        onTakePicturesEvent(m);
    }

    /**
     * OA 扫码
     */
    public void onSC_SysClick() {
        // onSC_SysClick, onSC_SysLight, onSC_SysDeduction and onSC_SysStore share the
        // common_qrcode event id and differ only in their counter key.
        Map<String, String> m = new HashMap<>();
        m.put("扫一扫点击次数", "1");
        onSysEvent(m);
    }

    /**
     * OA 开灯
     */
    public void onSC_SysLight() {
        Map<String, String> m = new HashMap<>();
        m.put("点击开灯次数", "1");
        onSysEvent(m);
    }

    /**
     * OA 抵扣
     */
    public void onSC_SysDeduction() {
        Map<String, String> m = new HashMap<>();
        m.put("抵扣次数", "1");
        onSysEvent(m);
    }

    /**
     * OA 优惠券 新优惠券
     */
    public void onCP_New() {
        // The coupon and map helpers send a bare event id with no attribute map.
        MobclickAgent.onEvent(this, "coupon_new");
    }

    /**
     * OA 优惠券 找车优惠券
     */
    public void onCP_Search() {
        MobclickAgent.onEvent(this, "coupon_finish");
    }

    /**
     * OA 优惠券 邀请有礼
     */
    public void onCP_Share() {
        MobclickAgent.onEvent(this, "coupon_share");
    }

    /**
     * OA 优惠券 我的优惠券
     */
    public void onCP_CouponList() {
        MobclickAgent.onEvent(this, "my_coupon");
    }

    /**
     * OA 地图 页面
     */
    public void onNavi_main() {
        MobclickAgent.onEvent(this, "map_main");
    }

    /**
     * OA 地图 图钉
     */
    public void onNavi_icon() {
        // Unlike its neighbours, this helper uses the Chinese label itself as the event id.
        MobclickAgent.onEvent(this, "图钉点击次数");
    }

    /**
     * OA 地图 路况
     */
    public void onNavi_road() {
        MobclickAgent.onEvent(this, "map_road");
    }

    /**
     * OA 地图 停车场详情
     */
    public void onNavi_park_detail() {
        MobclickAgent.onEvent(this, "map_park_detail");
    }

    /**
     * OA 地图 导航
     */
    public void onNavi_navi() {
        MobclickAgent.onEvent(this, "map_navi");
    }

    /**
     * OA 地图 停车计费
     */
    public void onNavi_fee() {
        MobclickAgent.onEvent(this, "map_park_fee");
    }

    /**
     * OA 地图 下载微地图
     */
    public void onNavi_map_down() {
        MobclickAgent.onEvent(this, "map_down_map");
    }

    /**
     * OA 地图 微地图
     */
    public void onNavi_map() {
        MobclickAgent.onEvent(this, "map_show_map");
    }

    /**
     * OA 储值
     */
    public void onSC_SysStore() {
        Map<String, String> m = new HashMap<>();
        m.put("储值次数", "1");
        onSysEvent(m);
    }

    /**
     * These private senders are where the grouped event ids are set, so changing an id here
     * changes it for every helper routed through that sender.
     */
    private void onSysEvent(Map<String, String> m) {
        MobclickAgent.onEvent(mContext, "common_qrcode", m);
    }

    private void onTakePicturesEvent(Map<String, String> m) {
        MobclickAgent.onEvent(mContext, "sc_take_pictures_record", m);
    }

    private void onSweepRecordEvent(Map<String, String> m) {
        MobclickAgent.onEvent(mContext, "sc_scan_recoder", m);
    }

    /**
     * @param millis 查询时间  (毫秒)
     */
    public void onSearchCar(long millis) {
        Map<String, String> m = new HashMap<>();
        // The duration is stored as its decimal string; 250 becomes "250".
        m.put("算法所花时间(毫秒)", ""+millis);
        onSearchingRoute(m);
    }

    private void onSearchingRoute(Map<String, String> m) {
        MobclickAgent.onEvent(mContext, "timeforsearchingroute", m);
    }

    @Override
    public Resources getResources()
    {
        // Each call replaces the current configuration with the defaults from setToDefaults, such
        // as a font scale of 1, so the system font size does not reach this activity's resources.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
