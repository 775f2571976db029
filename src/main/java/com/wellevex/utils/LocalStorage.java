/*
 * Wraps two SharedPreferences files behind static getter and setter pairs, each pair sharing one
 * key constant. getUserSharedPreferences returns the app-wide default preferences, which hold the
 * values tied to the current user, such as coupon counts, search mode, pay type and balance.
 * getSharedPreferences returns a separate private file named by APP_NAME, which holds location,
 * version code, system code, the park list and download ids. clear() empties only the default
 * file, so the accessor a pair uses decides whether its value survives a reset. Every write goes
 * through apply(), which updates the in-memory map at once and writes to disk in the background.
 */
package com.wellevex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * App 本地存储
 * 注意: 本地存储数据时, 需要判断数据是否需要和用户相关
 *  用户相关需要调用getUserSharedPreferences方法
 */
public class LocalStorage {
    public static final String APP_NAME = "ebopark";
    /**
     * Used as a prefix, not a whole key: the version name is appended, so "apk_reference" plus
     * "2.1" gives the key "apk_reference2.1", one stored download id per version.
     */
    public static final String APK_REFERENCE = "apk_reference";

    public static final String VERSION_CODE = "version_code";

    /**
     * Stores a string under any caller-chosen key in the user file. That file also holds the named
     * keys below, so an index equal to one of them, such as "balance", reads or overwrites that
     * value.
     */
    public static void setCache(Context context, String index, String value) {

        SharedPreferences sharedPreferences = getUserSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(index, value);
        edit.apply();
    }

    public static String getCache(Context context, String index) {
        SharedPreferences sharedPreferences = getUserSharedPreferences(context);
        // An absent key yields "", so callers cannot tell an unset value from a stored empty
        // string.
        return sharedPreferences.getString(index, "");
    }

    public static final String LOCATION_PHOTO = "location_photo";

    public static String locationPhoto(Context context) {
        SharedPreferences sharedPreferences = getUserSharedPreferences(context);
        return sharedPreferences.getString(LOCATION_PHOTO, "");
    }

    public static void setLocationPhoto(Context context, String locationPhoto){
        SharedPreferences sharedPreferences = getUserSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(LOCATION_PHOTO, locationPhoto);
        edit.apply();
    }

    public static final String SEARCH_MODE = "search_mode";

    /**
     * Returns 0 when unset; PushMessageUtil also writes 0 here when it receives a vehicle-exit
     * message.
     */
    public static int searchMode(Context context) {
        SharedPreferences sharedPreferences = getUserSharedPreferences(context);
        return sharedPreferences.getInt(SEARCH_MODE, 0);
    }

    public static void setSearchMode(Context context, int searchMode){
        SharedPreferences sharedPreferences = getUserSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(SEARCH_MODE, searchMode);
        edit.apply();
    }

    /**
     * 优惠券管理
     */
    public static final String COUPON_NEW = "coupon_new";
    public static final String COUPON_RECHARGE = "coupon_recharge";
    public static final String COUPON_SEARCH = "coupon_search";

    /**
     * The couponType argument is itself the key, expected to be COUPON_NEW, COUPON_RECHARGE or
     * COUPON_SEARCH, so each keeps its own count; couponType() reads it back with a default of 0.
     */
    public static void setCouponType(Context context, String couponType, int count) {
        SharedPreferences sharedPreferences = getUserSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(couponType, count);
        edit.apply();
    }

    public static int couponType(Context context, String couponType) {
        SharedPreferences sharedPreferences = getUserSharedPreferences(context);
        return sharedPreferences.getInt(couponType, 0);
    }

    /**
     * 车场列表暂时存在本地
     */
    public static final String PARK_LIST = "park_list";

    /**
     * Kept in the APP_NAME file rather than the user file, so clear() does not remove it.
     */
    public static void setParkList(Context context, String parkList) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(PARK_LIST, parkList);
        edit.apply();
    }

    public static String parkList(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        // Returns the fixed placeholder text until a list has been stored.
        return sharedPreferences.getString(PARK_LIST, "环球中心停车场、德商国际停车场、棕北停车场....");
    }


    /**
     * 我的优惠券管理
     */
    public static final String COUPON_ACCOUNT = "coupon_account";

    public static void setCouponAccount(Context context, int couponAccount) {
        SharedPreferences sharedPreferences = getUserSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(COUPON_ACCOUNT, couponAccount);
        edit.apply();
    }

    public static int couponAccount(Context context) {
        SharedPreferences sharedPreferences = getUserSharedPreferences(context);
        return sharedPreferences.getInt(COUPON_ACCOUNT, 0);
    }

    /**
     * 地图相关
     */
    public static final String LOCATION_LAT = "location_lat";

    /**
     * SharedPreferences has no putDouble, so the value is stored as its string form (30.5 becomes
     * "30.5") and locationLat parses it back with Double.parseDouble.
     */
    public static void setLocationLat(Context context, double lat) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(LOCATION_LAT, lat + "");
        edit.apply();
    }

    public static double locationLat(Context context) {
        // Before any write, the default string is parsed and returned. A non-numeric string under
        // this key would make parseDouble throw NumberFormatException.
        return Double.parseDouble(getSharedPreferences(context).getString(LOCATION_LAT, "30.663456"));
    }

    public static final String LOCATION_LNG = "location_lng";

    public static void setLocationLng(Context context, double lng) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(LOCATION_LNG, lng + "");
        edit.apply();
    }

    public static double locationLng(Context context) {
        return Double.parseDouble(getSharedPreferences(context).getString(LOCATION_LNG, "104.072227"));
    }

    public static final String MONTHLY_NOTIFY = "monthly_notify";

    public static void setMonthlyNotify(Context context, int monthlyNotify) {
        SharedPreferences sharedPreferences = getUserSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(MONTHLY_NOTIFY, monthlyNotify);
        edit.apply();
    }

    public static int monthlyNotify(Context context) {
        // The default of -1 lets callers tell "never set" apart from any stored 0 or positive
        // value.
        return getUserSharedPreferences(context).getInt(MONTHLY_NOTIFY, -1);
    }

    /**
     * Read from the APP_NAME file, so this value survives clear(); it defaults to 0.
     */
    public static int versionCode(Context context) {
        return getSharedPreferences(context).getInt(VERSION_CODE, 0);
    }

    public static void setVersionCode(Context context, int versionCode) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(VERSION_CODE, versionCode);
        edit.apply();
    }

    public static final String PAYTYPE = "paytype";

    /**
     * 默认支付方式 1支付方式 0自由支付 2代缴费
     *
     * @return {@code '1' `0` `2`}
     */
    public static int payType(Context context) {
        // Returns 2 when the user has never chosen a pay type.
        return getUserSharedPreferences(context).getInt(PAYTYPE, 2);
    }

    public static void setPayType(Context context, int payType) {
        SharedPreferences sharedPreferences = getUserSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(PAYTYPE, payType);
        edit.apply();
    }


    public static final String BANNER_SIGN = "banner_sign";

    public static String bannerSign(Context context) {
        return getUserSharedPreferences(context).getString(BANNER_SIGN, "");
    }

    public static void setBannerSign(Context context, String sign) {
        SharedPreferences sharedPreferences = getUserSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(BANNER_SIGN, sign);
        edit.apply();
    }


    /**
     * 用户余额
     */
    public static final String BALANCE = "balance";

    /**
     * Stored as text because there is no double accessor; Double.toString and parseDouble
     * round-trip exactly, so 12.5 is written as "12.5" and read back as 12.5. It defaults to 0.0.
     */
    public static double balance(Context context) {
        return Double.parseDouble(getUserSharedPreferences(context).getString(BALANCE, "0.0"));
    }

    public static void setBalance(Context context, double balance) {
        SharedPreferences sharedPreferences = getUserSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(BALANCE, Double.toString(balance));
        edit.apply();
    }

    /**
     *  确认支付密码需要的appCode
     */
    public static final String SYSTEMCODE = "system_code";

    public static String systemCode(Context context) {
        // Returns "50" until another code has been stored; the value lives in the APP_NAME file
        // and is kept across clear().
        return getSharedPreferences(context).getString(SYSTEMCODE, "50");
    }

    public static void setSystemCode(Context context, String systemCode) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(SYSTEMCODE, systemCode);
        edit.apply();
    }


    public static final String MAIN_HTML_VERSION = "main_html_version";

    /**
     * 不需要和用户绑定的SharedPreferences
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        // MODE_PRIVATE limits the named file to this app. Every call with any Context resolves to
        // the same file.
        return context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 需要和用户相关联的
     */
    public static SharedPreferences getUserSharedPreferences(Context context) {
        // Resolved through the application context; the default preferences file is one file
        // shared across the whole app.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Records the DownloadManager id under the per-version key, so a later check for the same
     * version can find its download.
     */
    public static void setApkReferenceByVersionName(Context context,String versionname,long reference){
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(APK_REFERENCE+versionname, reference);
        edit.apply();
    }

    public static long getApkReferenceByVersionName(Context context,String versionname){
        SharedPreferences p = getSharedPreferences(context);
        // Returns 0 when no download has been recorded for this version name; NewVersionUtils
        // passes that id straight into a DownloadManager query.
        return p.getLong(APK_REFERENCE+versionname, 0);
    }


    /**
     * Clears only the user file. Values in the APP_NAME file (location, version code, system code,
     * park list, download ids) remain.
     */
    public static void clear(Context context) {
        SharedPreferences sharedPreferences = getUserSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        edit.apply();
    }

}
