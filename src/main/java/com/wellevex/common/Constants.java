/*
 * Holds the app's shared constants: broadcast action strings, storage paths, request and payment
 * type codes, configuration keys and service addresses. Most are final. The service address fields
 * are plain statics, and any value built from another is computed once, when the class is first
 * loaded.
 */
package com.wellevex.common;

import android.os.Environment;

import java.io.File;

/**
 * 常量
 */
public class Constants {

    // 广播类型

    // 有新的消息
    public static final String BC_TYPE_NEW_MESSAGES = "com.wellevex.newmessage";

    public static final String ACTION_CAR_STATUS = "com.wellevex.carlocation";
    public static final String INVALID_LOGIN_STATUS = "com.wellevex.invalidlogin";
    public static final String ACTION_WX_PAY = "com.wellevex.wxpay";
    public static final String ACTION_SHARE_SUCCESS = "com.wellevex.sharesuccess";
    /**
     * PayPresenter sends this after a reply to an account-balance payment and whenever it confirms
     * an order.
     */
    public static final String PAY_SUCCESS = "com.ebopark.paysuccess";


    //比例
    public static final int Proportion = 2;

    public static final String DIR = "wellevex";
    /**
     * Both paths are built once, at class load, from the external storage root. They give folders
     * named avatar and temp under the DIR folder.
     */
    public static final String CACHE_DIR = Environment.getExternalStorageDirectory() + File.separator + DIR + File.separator + "avatar";
    public static final String PIC_DIR = Environment.getExternalStorageDirectory() + File.separator + DIR + File.separator + "temp";
    public static final String FILENAME_AVATAR = "avatar";


    // 请求类型 最新还是搜索
    public static final int TYPE_NEW = 1;
    public static final int TYPE_SEARCH = 2;
    public static  final int TYPE_MONTH = 16;
    /**
     * TYPE_PARKING has the same value as TYPE_PAYFORLOT (3). The request types and the purpose
     * codes below overlap, so a value only means something together with the field it was read
     * from.
     */
    public static final int TYPE_PARKING = 3;
    public static final int TYPE_PAYFORPARKING=0;//支付车辆订单
    public static final int TYPE_PAYFORRECHARGE=1;
    public static final int TYPE_PAYFORMONTHLY=2;
    public static final int TYPE_PAYFORLOT=3;
    public static final int TYPE_PAYFORAUTO=4;
    public static final int TYPE_PAYFORMONTHTIME=5;
    public static final int TYPE_PAYFORMONTHTIMERENEW=51;
    public static final int TYPE_PAYFORAPPOINT=6;
    public static final int TYPE_PAYFORACTIVITY=7;
    public static final int TYPE_RECHARGE = 14;
    public static final int TYPE_MONTHTIME = 15;
    public static final int TYPE_RECOMMEND = 17;
    //支付方式
    public static final int PAY_BEST=5;
    /**
     * PayPresenter switches on these values. PAY_BEST is not one of its cases, so a pay command
     * with type 5 does nothing there.
     */
    public static final int PAY_EBO=3;//C端余额
    public static final int PAY_ALIPAY=2;//支付宝
    public static final int PAY_WEIXIN=1;//微信支付
    public static final int PAY_UNION=0;//银联支付


    // 设置车牌的类型 0为添加 1 为设置
    public static final int SETTING_VEHICLE = 1;

    // 请求数据状态信息
    public static final int GET_SUCCESS = 1;
    public static final int GET_ERROR = -1;
    // 区分请求的类型是以文字搜索还是自动识别为搜索
    public static final int SEARCH_CAR_BY_PHOTO = -1;
    // 友盟推送渠道ID
    public static final String CHANNEL_ID = "Umeng";

    // 配置文件
    public static final String CONFIG_VERIFINGCODE = "VerifingCode";
    public static final String CONFIG_AUTOPAYMENT = "AutoPayment";
    public static final String CONFIG_CLASSNAME_NOTIFICATION = "Notification";
    /**
     * PayPresenter passes this as the app id when it creates the WeChat API object.
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";


    /**
     * 服务器
     */
    public static final String VERSION_URL = "http://yy.vendor.example/index.php/Home/App/appUpdate";
    public static String ServiceURL = "http://Lpn.vendor.example/";
    /**
     * This is concatenated once at class load, so reassigning ServiceURL later does not change it.
     */
    public static String ServiceURL_MAP = ServiceURL + "Map/";
    public static String ANTI_THIEFT = "http://wx.vendor.example/index.php/App/AntiThieft/anti_list";
    /***
     * 优惠券支付URL
     */
    public static String CouponURL = "http://wx.vendor.example/park/offset/offset.html";
    /***
     * 停车费
     */
    public static String PARK_FEE_URL = "http://wx.vendor.example/app/android/park_fee.html";
    public static String FEED_BACK_URL = "http://yy.vendor.example/index.php/Home/FeedBack/index";
    public static String ADV_STATISTIC_URL = "http://yy.vendor.example/index.php/Home/";
    /**
     * 我的交易记录
     */
    public static String MY_ORDERS_LOG = "http://wx.vendor.example/index.php/App/TradingRecord/index";
    public static String MAP_PATH = "http://www.maphost.example:8052";

    // 车位共享
    public static String EBO_APP_SERVICE_URL = "http://app.union.vendor.example";
    /**
     * This is given to UPPayAssistEx.startPay as its mode argument.
     */
    public static final String UNION_TYPE = "00";

    /**
     * This holds the same string as VERSION_URL.
     */
    public static final String VersionUrl = "http://yy.vendor.example/index.php/Home/App/appUpdate";
    /**
     * 月租车特权列表
     */
    public static String PrivilegeUrl = "http://wx.vendor.example/index.php/Home/MonthlyCars/privilege";

    /**
     * PayPresenter builds its default payment callback page from this base.
     */
    public static String WX_URL = "http://wx.vendor.example";
}
