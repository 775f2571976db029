/*
 * Static helpers that open app screens and web pages, each by building an Intent and passing it to
 * executeRedirect. Many of them first call isLogin, which reads the account held by the App
 * application object; without a signed-in account they open LoginActivity instead of the target.
 * Web pages open through toEboWebClientActivity behind a network check. Credentials reach a URL in
 * one of two ways: getWrapUrl adds them only for hosts accepted by isOwnHost, while several
 * methods append them directly to fixed Constants paths. redirectByMessage turns a push message's
 * transfer value into one of these navigations.
 */
package com.wellevex.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.hybrid.view.EboWebClientActivity;
import com.wellevex.model.Account;
import com.wellevex.model.GiftInfo;
import com.wellevex.model.MonthTimeForSale;
import com.wellevex.model.PayForParkingModel;
import com.wellevex.ui.activity.Account_ChargeMoneyActivity;
import com.wellevex.ui.activity.MainActivity;
import com.wellevex.ui.activity.ParkMap_MainActivity;
import com.wellevex.ui.activity.WAPActivity;
import com.wellevex.ui.activity.ble.Ble_AddActivity;
import com.wellevex.ui.activity.ble.LockerMainActivity;
import com.wellevex.ui.activity.message.MessageActivity;
import com.wellevex.ui.activity.message.Message_SettingActivity;
import com.wellevex.ui.activity.monthly.MonthlyTime_BuyActivity;
import com.wellevex.ui.activity.monthly.MonthlyTime_MainActivity;
import com.wellevex.ui.activity.monthly.Monthly_MainActivity;
import com.wellevex.ui.activity.monthly.Monthly_SettingActivity;
import com.wellevex.ui.activity.pay.Coupon_GiftActivity;
import com.wellevex.ui.activity.pay.Pay_ParkingActivity;
import com.wellevex.ui.activity.pay.Pay_PayWayActivity;
import com.wellevex.ui.activity.pay.Pay_SuccessActivity;
import com.wellevex.ui.activity.qrcode.QRcodeActivity;
import com.wellevex.ui.activity.search.LS_LocationActivity;
import com.wellevex.ui.activity.search.LS_SearchCarActivity;
import com.wellevex.ui.activity.search.Search_CarMainActivity;
import com.wellevex.ui.activity.search.Search_LocationMainActivity;
import com.wellevex.ui.activity.search.Search_LocationPhotoActivity;
import com.wellevex.ui.activity.sys.AntiTheft_IdentityActivity;
import com.wellevex.ui.activity.sys.AntiTheft_SettingActivity;
import com.wellevex.ui.activity.sys.LoginActivity;
import com.wellevex.ui.activity.sys.SplashActivity;
import com.wellevex.ui.activity.sys.VehicleNo_GetbackActivity;
import com.wellevex.ui.activity.sys.VehicleNo_GetbackMainActivity;
import com.wellevex.ui.activity.sys.WebBrower;
import com.wellevex.ui.activity.user.UserCenterActivity;
import com.wellevex.ui.activity.user.User_AddVehicleActivity;
import com.wellevex.ui.activity.user.User_ChangeMobileActivity;
import com.wellevex.ui.activity.user.User_ChangeVehicleInfoActivity;
import com.wellevex.ui.activity.user.User_CouponActivity;
import com.wellevex.ui.activity.user.User_InfoSettingActivity;
import com.wellevex.ui.activity.user.User_MapManagementActivity;
import com.wellevex.ui.activity.user.User_MyBalanceActivity;
import com.wellevex.ui.activity.user.User_RebindMobileActivity;
import com.wellevex.ui.activity.user.User_SettingActivity;
import com.wellevex.ui.activity.user.User_UserInfoActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has no fields. Any state its methods use lives in the App application object: the signed-in
 * account, and values stored by saveData.
 */
public class RedirectUtil {

    /**
     * @param context 上下文
     * @param url     连接
     * @desc 跳转到EboWebClientActivity页面
     */
    public static void toEboWebClientActivity(Context context, String url) {
        // The page opens only when the network check returns true; otherwise no activity is
        // started and the URL is dropped. The receiving page reads the address from the "url"
        // extra.
        if (NetWorkUtils.isNetWorkConnectedWithTips(context)) {
            Intent intent = new Intent(context, EboWebClientActivity.class);
            intent.putExtra("url", url);
            executeRedirect(context, intent);
        }
    }

    /**
     * @param context 上下文
     * @param url     连接
     * @desc 跳转到WapActivity页面
     */
    public static void toWapActivity(Context context, String url) {
        // Uses the same network gate as toEboWebClientActivity but targets WAPActivity. The URL is
        // passed exactly as given, with no credentials added.
        if (NetWorkUtils.isNetWorkConnectedWithTips(context)) {
            Intent intent = new Intent(context, WAPActivity.class);
            intent.putExtra("url", url);
            executeRedirect(context, intent);
        }
    }

    /**
     * 车辆寻车
     *
     * @param context
     */
    public static void toLS_SearchCarActivity(Context context) {
        // This is the login guard that recurs in this class. Without a signed-in account (see
        // isLogin) the login screen opens in place of the target, and nothing here records the
        // target so it could be opened after login.
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, LS_SearchCarActivity.class));
        }
    }

    /**
     * 车辆定位
     *
     * @param context
     */
    public static void toLocationMainActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, Search_LocationMainActivity.class));
        }
    }

    /**
     * 车辆照片定位
     *
     * @param context
     */
    public static void toPhotoActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, Search_LocationPhotoActivity.class));
        }
    }

    /**
     * 车辆描述定位
     *
     * @param context
     */
    public static void toLS_LocationActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, LS_LocationActivity.class));
        }
    }


    /**
     * 车辆寻车主页
     *
     * @param context
     */
    public static void redirectToSearchCarMainActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, Search_CarMainActivity.class));
        }
    }

    /**
     * 跳转到网页
     *
     * @param context
     * @param title
     * @param content
     */
    public static void redirectToWebBrower(Context context, String title, String content) {
        if (content.indexOf("Recommend") != -1 && !isLogin(context)) {// 推荐有惊喜
            redirectToLoginActivity(context);
        } else if (content.indexOf("Recommend") == -1) {
            // This path goes through toEboWebClientActivity, so the network check applies. The URL
            // gains credentials only if getWrapUrl's login and host conditions hold.
            toEboWebClientActivity(context, getWrapUrl(context, content));
        } else {
            // This branch is reached only with "Recommend" present and a login. It starts
            // WebBrower directly with "title" and "url" extras and skips the network check used by
            // the other branch.
            Intent intent = new Intent(context, WebBrower.class);
            intent.putExtra("title", title);
            intent.putExtra("url", getWrapUrl(context, content));
            executeRedirect(context, intent);
        }
    }

    /**
     * 已登录且为本站链接时在链接后附加用户参数
     *
     * @param context
     * @param url
     * @return
     */
    public static String getWrapUrl(Context context, String url) {
        // Credentials are appended only when the user is logged in and the link's host is one of
        // the app's own page hosts. Any other link is returned unchanged, so account data is never
        // added to outside links.
        if (RedirectUtil.isLogin(context) && isOwnHost(url)) {
            Account account = ((App) context.getApplicationContext())
                    .getAccount();
            url = url + (url.indexOf("?") != -1 ? "&" : "?") + "token=" + account.getToken() + "&privatekey="
                    + account.getPrivatekey() + "&mobile="
                    + account.getMobile();
        }
        return url;
    }

    /**
     * Whether the link is a page of the app's own hosts (those of its configured page addresses);
     * credentials go to, and the pages' JS bridges answer, only these. A null URL, or one with no
     * host such as a relative path, never counts as own host.
     */
    public static boolean isOwnHost(String url) {
        if (url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        // The whole host is compared, ignoring case, with the host parsed from each of the three
        // Constants addresses; these are parsed again on every call. "Sub.Host" matches a constant
        // host "sub.host", but a subdomain of an own host does not match.
        return host.equalsIgnoreCase(Uri.parse(Constants.WX_URL).getHost())
                || host.equalsIgnoreCase(Uri.parse(Constants.MY_ORDERS_LOG).getHost())
                || host.equalsIgnoreCase(Uri.parse(Constants.FEED_BACK_URL).getHost());
    }

    /**
     * 跳转到二维码界面
     *
     * @param context
     */
    public static void redirectToQRcodeActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, QRcodeActivity.class);
            executeRedirect(context, intent);
        }
    }


    /**
     * 跳转到余额界面
     *
     * @param context
     */
    public static void redirectToUser_MyBalanceActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, User_MyBalanceActivity.class));
        }
    }


    /**
     * 跳转到自动支付界面
     *
     * @param context
     */
    public static void redirectToUser_AutoPayActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            // The credential query is built by hand rather than through getWrapUrl, with token,
            // privatekey and mobile in that order. The page then opens through
            // toEboWebClientActivity and its network check.
            Account account = ((App) context.getApplicationContext()).getAccount();
            String url = Constants.WX_URL + "/index.php/Home/PersonalCenter/autopay";
            url = url + "?token=" + account.getToken() + "&privatekey=" + account.getPrivatekey() + "&mobile=" + account.getMobile();
            toEboWebClientActivity(context, url);
        }
    }



    /**
     * 跳转到优惠券列表
     *
     * @param context
     */
    public static void redirectToUser_CouponActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, User_CouponActivity.class));
        }
    }

    /**
     * 跳转延时主页
     *
     * @param context
     */
    public static void redirectToSplashActivity(Context context) {
        // Has no login check and no extras, so it can be called before anyone signs in.
        executeRedirect(context, new Intent(context, SplashActivity.class));
    }

    /**
     * 跳转到包月停车设置
     *
     * @param context
     */
    public static void redirectToMonthly_SettingActivity(Context context) {
        executeRedirect(context, new Intent(context, Monthly_SettingActivity.class));
    }

    /**
     * 跳转到修改车辆的界面
     *
     * @param context
     * @param vehicleNo
     */
    public static void redirectToUser_ChangeVehicleInfoActivity(Context context, String vehicleNo) {
        Intent intent = new Intent(context, User_ChangeVehicleInfoActivity.class);
        // The extra key is "vechilceno". The receiving activity must read exactly this spelling.
        intent.putExtra("vechilceno", vehicleNo);
        executeRedirect(context, intent);
    }

    /**
     * 跳转到修改绑定手机号界面
     *
     * @param context
     */
    public static void redirectToUser_RebindMobileActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, User_RebindMobileActivity.class));
        }
    }

    /**
     * 跳转到消息设置
     *
     * @param context
     */
    public static void redirectToMessage_SettingActivity(Context context) {
        executeRedirect(context, new Intent(context, Message_SettingActivity.class));
    }

    /**
     * 跳转到消息
     *
     * @param context
     */
    public static void redirectToMessageActivity(Context context) {
        // The try block covers the login check and the start. Any exception from either is logged
        // through AppLog, and no screen opens.
        try {
            if (!isLogin(context)) {
                redirectToLoginActivity(context);
            } else {
                executeRedirect(context, new Intent(context, MessageActivity.class));
            }
        } catch (Exception ex) {
            AppLog.e(ex.getMessage());
        }

    }

    /**
     * 跳转到我的包月主页面
     *
     * @param context
     */
    public static void redirectToMonthly_MainActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, Monthly_MainActivity.class));
        }
    }

    /**
     * 跳转到停车缴费主界面
     *
     * @param context
     */
    public static void redirectToPayActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, Pay_ParkingActivity.class));
        }
    }


    /**
     * 跳转到停车缴费主界面
     *
     * @param context
     * @param index   下标
     */
    public static void redirectToPayActivity(Context context, int index) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, Pay_ParkingActivity.class);
            // Same target as the one-argument overload; "index" tells Pay_ParkingActivity which
            // position to use.
            intent.putExtra("index", index);
            executeRedirect(context, intent);
        }
    }

    /**
     * 跳转到我的设置界面
     *
     * @param context
     */
    public static void redirectToUser_SettingActivity(Context context) {
        executeRedirect(context, new Intent(context, User_SettingActivity.class));
    }

    /**
     * 跳转到我的订单页面
     *
     * @param context
     */
    public static void redirectToAccount_MainActivity(Context context) {
        // The login check and account come from App.getInstance() rather than from
        // isLogin(context). The test applied is therefore App's own isLogin, not the private-key
        // check below.
        if (!App.getInstance().isLogin()) {
            redirectToLoginActivity(context);
        } else {
            Account account = App.getInstance().getAccount();
            // Credentials are appended with a fixed "?" after MY_ORDERS_LOG. For example, the
            // result is MY_ORDERS_LOG + "?token=T&privatekey=K&mobile=M".
            String orderUrl = Constants.MY_ORDERS_LOG + "?token=" + account.getToken() + "&privatekey="
                    + account.getPrivatekey() + "&mobile="
                    + account.getMobile();
            toEboWebClientActivity(context, orderUrl);
        }
    }

    /**
     * 跳转到取回车辆主页面
     *
     * @param context
     * @param carNo
     */
    public static void redirectToVehicleNo_GetbackMainActivity(Context context, String carNo) {
        Intent in = new Intent(context, VehicleNo_GetbackMainActivity.class);
        in.putExtra("vehicleNo", carNo);
        executeRedirect(context, in);
    }

    /**
     * 跳转到取回车辆界面
     *
     * @param context
     * @param carNo
     */
    public static void redirectToVehicleNo_GetbackActivity(Context context, String carNo) {
        Intent in = new Intent(context, VehicleNo_GetbackActivity.class);
        in.putExtra("vehicleNo", carNo);
        executeRedirect(context, in);
    }

    /**
     * 跳转到我的界面的添加车辆
     *
     * @param context
     * @param listItem
     */
    public static void redirectToUser_AddVehicleActivity(Context context, ArrayList<HashMap<String, Object>> listItem) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Account account = App.getInstance().getAccount();
            // The addCarno page receives token and privatekey but not mobile, unlike the order and
            // anti-theft pages.
            String url = Constants.WX_URL + "/index.php/Home/Account/addCarno?token=" + account.getToken() +
                    "&privatekey=" + account.getPrivatekey();
            toEboWebClientActivity(context, url);

        }
    }

    /**
     * 跳转到停车缴费界面的添加车辆
     *
     * @param context
     * @param listItem
     */
    public static void redirectToPay_AddVehicleActivity(Context context, ArrayList<HashMap<String, Object>> listItem) {
        Intent in = new Intent(context, User_AddVehicleActivity.class);
        // The list goes into App under the key "data" rather than into the Intent, so
        // User_AddVehicleActivity must read it from App. A later saveData call with "data"
        // replaces it.
        saveData(context, "data", listItem);
        executeRedirect(context, in);
    }

    /**
     * 跳转到车辆管理（未登录时先登录）
     *
     * @param context
     */
    public static void redirectToLoginWithNoPwd_AddVehicleActivity(Context context) {
        // Delegates unchanged to redirectToUser_CarManagementActivity, including its login guard.
        redirectToUser_CarManagementActivity(context);
    }

    /**
     * 保存数据
     *
     * @param context
     * @param key
     * @param value
     */
    private static void saveData(Context context, String key, Object value) {
        // The context's application must be App, or the cast throws ClassCastException. Keeping
        // the value on the application object avoids putting it in an Intent, so it need not be
        // Parcelable or Serializable.
        App app = (App) context.getApplicationContext();
        app.putData(key, value);
    }

    /**
     * 跳转车辆管理主页面
     *
     * @param context
     */
    public static void redirectToUser_CarManagementActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Account account = App.getInstance().getAccount();
            // Like addCarno, the CarMs page receives token and privatekey only.
            String url = Constants.WX_URL + "/index.php/App/CarMs/index?token=" + account.getToken() +
                    "&privatekey=" + account.getPrivatekey();
            toEboWebClientActivity(context, url);

        }
    }

    /**
     * 跳转到我的地图管理主页面
     *
     * @param context
     */
    public static void redirectToUser_MapManagementActivity(Context context) {
        executeRedirect(context, new Intent(context, User_MapManagementActivity.class));
    }

    /**
     * 跳转到支付方式界面
     *
     * @param context
     * @param model
     * @param type
     */
    public static void redirectToPay_PaywayActivity(Context context, PayForParkingModel model, int type) {
        Intent in = new Intent(context, Pay_PayWayActivity.class);
        // This putExtra overload compiles only for a Parcelable or Serializable model, so
        // PayForParkingModel must be one of them. "type" travels next to it as an int.
        in.putExtra("obj", model);
        in.putExtra("type", type);
        executeRedirect(context, in);
    }

    /**
     * 跳转到充值主页面
     *
     * @param context
     */
    public static void redirectToAccount_ChargeMoneyActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, Account_ChargeMoneyActivity.class));
        }
    }

    /**
     * 跳转到更改绑定手机号码
     *
     * @param context
     */
    public static void redirectToUser_ChangeMobileActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, User_ChangeMobileActivity.class));
        }
    }

    /**
     * 跳转到用户信息
     *
     * @param context
     */
    public static void redirectToUser_UserinfoActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, User_UserInfoActivity.class));
        }
    }


    /**
     * 跳转到用户中心
     *
     * @param context
     */
    public static void redirectToUserCenterActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, UserCenterActivity.class));
        }
    }

    /**
     * 跳转到防盗设置
     *
     * @param context
     */
    public static void redirectToAntiTheftSettingActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, AntiTheft_SettingActivity.class));
        }
    }

    /**
     * 跳转到防盗列表
     *
     * @param context
     */
    public static void redirectToAntiTheftActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            App app = (App) context.getApplicationContext();
            Account account = app.getAccount();
            // Credentials are appended to the anti-theft list path with the same fixed "?" pattern
            // as the auto-pay and order pages.
            String url = Constants.WX_URL + "/index.php/App/AntiThieft/anti_list?token=" + account.getToken() + "&privatekey=" + account.getPrivatekey() + "&mobile=" + account.getMobile();
            toEboWebClientActivity(context, url);
        }
    }

    /**
     * 跳转到添加蓝牙锁
     *
     * @param context
     */
    public static void redirectToLockerAddActivity(Context context) {

        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, Ble_AddActivity.class));
        }
    }


    /**
     * 跳转到地图找车
     *
     * @param context
     */
    public static void redirectToMainParkActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, ParkMap_MainActivity.class));
        }
    }

    /**
     * 跳转到蓝牙防盗
     *
     * @param context
     */
    public static void redirectToLockerMainActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, LockerMainActivity.class));
        }
    }

    /**
     * 跳到领取礼物页面
     *
     * @param context
     */
    public static void redirectToGiftActivity(Context context, GiftInfo giftInfo) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, Coupon_GiftActivity.class);
            // GiftInfo travels as the "giftInfo" extra, so it must be Parcelable or Serializable
            // for this overload.
            intent.putExtra("giftInfo", giftInfo);
            executeRedirect(context, intent);
        }
    }

    /**
     * Starts MainActivity with no login check, extras or flags.
     */
    public static void redirectToMainActivity(Context context) {
        executeRedirect(context, new Intent(context, MainActivity.class));
    }

    /**
     * Every login guard in this class falls back to this method. It opens LoginActivity with no
     * extras, so the screen gets no hint of the originally requested target.
     */
    public static void redirectToLoginActivity(Context context) {
        executeRedirect(context, new Intent(context, LoginActivity.class));
    }

    /**
     * 跳转到防盗身份设置页面
     *
     * @param context context
     */
    public static void redirectToIdentityActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, AntiTheft_IdentityActivity.class));
        }
    }

    /**
     * 跳转到包月首页
     *
     * @param context context
     */
    public static void redirectToMonthRent_MainActivity(Context context) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            executeRedirect(context, new Intent(context, MonthlyTime_MainActivity.class));
        }
    }


    /**
     * 跳转到包时购买页面
     *
     * @param context context
     */
    public static void redirectToMonthRent_BuyActivity(Context context, MonthTimeForSale.MonthlyTimeInfo info) {
        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            Intent intent = new Intent(context, MonthlyTime_BuyActivity.class);
            intent.putExtra("info", info);
            executeRedirect(context, intent);
        }
    }

    /**
     * 跳转到缴费成功
     *
     * @param context
     * @param bundle  传递到下个界面的值
     */
    public static void redirectToPaySuccessActivity(Context context, Bundle bundle) {

        if (!isLogin(context)) {
            redirectToLoginActivity(context);
        } else {
            // Uses redirect with the Bundle instead of executeRedirect, so the caller's Bundle
            // entries become the Intent's extras.
            redirect(context, Pay_SuccessActivity.class, bundle);
        }
    }

    /**
     * 执行跳转事件，context上下文，intent跳转意图
     *
     * @param context
     * @param intent
     */
    public static void executeRedirect(Context context, Intent intent) {
        // Adds no flags and changes nothing: the Intent starts exactly as the caller built it,
        // from the caller's context.
        context.startActivity(intent);
    }

    /**
     * 跳转到特定的界面
     */
    public static void redirect(Context context, Class cls) {
        // Takes a raw Class and starts it with no extras.
        context.startActivity(new Intent(context, cls));
    }

    /**
     * 跳转到特定的界面
     */
    public static void redirect(Context context, Class cls, Bundle bundle) {
        Intent in = new Intent(context, cls);
        // putExtras copies every entry of the bundle into the Intent's extras, so the target reads
        // them with the bundle's own keys.
        in.putExtras(bundle);
        context.startActivity(in);
    }

    /**
     * 是否登陆过
     */
    public static boolean isLogin(Context context) {
        // The application must be App. A missing account counts as not logged in.
        Account account = ((App) context.getApplicationContext())
                .getAccount();
        if (account == null) {
            return false;
        }
        // Logged in means a private key that is not equal to "". For example, an account whose
        // getPrivatekey returns "" yields false, and any non-empty key yields true.
        return account.getPrivatekey().equals("") ? false : true;
    }

    /**
     * 信息设置界面跳转到相关的设置页面
     */
    public static void redirectToInfoSettingActivity(Context context, int type, String title, String oldValue, String hint) {
        // oldValue is stored under the key "content", not "oldValue". User_InfoSettingActivity
        // must read it with that key.
        Bundle bd = new Bundle();
        bd.putInt("type", type);
        bd.putString("title", title);
        bd.putString("content", oldValue);
        bd.putString("hint", hint);

        redirect(context, User_InfoSettingActivity.class, bd);
    }

    /**
     * 有消息推送的情况下进行跳转
     *
     * @param transfer
     * @param context
     */
    public static void redirectByMessage(Context context, String title, String transfer) {
        try {
            // transfer must be a decimal integer string for the switch: 1 opens charging, 2
            // balance, 3 the monthly-time main page.
            switch (Integer.parseInt(transfer)) {
                case 1: // 充值
                    RedirectUtil.redirectToAccount_ChargeMoneyActivity(context);
                    break;
                case 2: // 余额
                    RedirectUtil.redirectToUser_MyBalanceActivity(context);
                    break;
                case 3: // 包月租车
                    RedirectUtil.redirectToMonthRent_MainActivity(context);
                    break;
                // Any other number, such as 0 or 4, does nothing.
                default:
                    break;
            }
        } catch (Exception ex) {
            // 非数字时按链接处理
            if (transfer.startsWith("http://") || transfer.startsWith("https://")) {
                // This is reached on NumberFormatException and also when a case above throws. A
                // numeric transfer never starts with "http", so such errors are silently dropped.
                // Only http or https strings open, through redirectToWebBrower, so its "Recommend"
                // login rule applies.
                RedirectUtil.redirectToWebBrower(context, title, transfer);
            }
        }
    }
}
