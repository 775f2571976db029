// Replacement of the vendor's server (see StubServer): the facts the outside world supplies, loaded by Model.
package com.wellevex.stub;

final class Seed {
	/** code, name, city, address, lat, lng, parkid, parkowner, spaces, free minutes, yuan per started hour,
	 * daily cap, paysupports, monthly fee, VIP fee per month (0 = no VIP), VIP trial days, state (0 ok, 1 stopped,
	 * 2 offline, 3 no renewal), overtime text, offline map version ("" = none), map floors */
	static final Object[][] PARKS = {
			{"440300001", "福田中心停车场", "深圳", "深圳市福田区福华三路88号", 22.5410, 114.0580, 101, 1, 300, 15, 5, 40,
					"0,1,2,3", 300, 30, 7, 0, "超时按临停标准收费", "3", "B1,B2"},
			{"440300002", "南山科技园停车场", "深圳", "深圳市南山区科苑路15号", 22.5400, 113.9530, 102, 1, 120, 30, 4, 30,
					"1,2,3", 260, 0, 0, 0, "超时每小时4元", "1", "B1"},
			{"440100001", "天河城停车场", "广州", "广州市天河区天河路208号", 23.1320, 113.3230, 201, 2, 500, 10, 6, 60,
					"0,1,2,3,5", 350, 40, 7, 3, "超时每小时6元", "", ""},
			{"440300003", "罗湖口岸停车场", "深圳", "深圳市罗湖区人民南路2号", 22.5330, 114.1170, 103, 1, 200, 0, 10, 80,
					"1,2,3", 400, 0, 0, 2, "超时每小时10元", "", ""},
	};

	/** saleid, park, time slot text, yuan per month, overtime text, days until the offer ends, min months, max months, spaces */
	static final Object[][] SALES = {
			{"S1001", "440300001", "工作日 19:00-次日08:00", 150, "超时每小时5元", 90, 1, 6, 3},
			{"S1002", "440300002", "全天 00:00-24:00（周末）", 120, "超时每小时4元", 60, 1, 3, 2},
			{"S2001", "440100001", "工作日 08:00-18:00", 280, "超时每小时6元", 120, 3, 12, 5},
	};

	/** img, desc, transfertype, transfer (1 recharge, 2 balance, 3 monthly rent, or a link) */
	static final Object[][] BANNERS = {
			{"http://wx.vendor.example/static/banner/recharge.png", "充值有礼", 1, "1"},
			{"http://wx.vendor.example/static/banner/monthly.png", "月租车位", 1, "3"},
			{"http://wx.vendor.example/static/banner/guide.png", "停车指南", 2, "http://wx.vendor.example/index.php/Home/Guide/index"},
	};

	/** gift type, gift name, coupon name, yuan, purposes it pays for, valid days, park ("000000" = any) */
	static final Object[][] GIFTS = {
			{1, "新用户礼包", "新用户停车券", 5, "0", 30, "000000"},
			{1, "新用户礼包", "新用户月租券", 20, "2,5,51", 60, "000000"},
			{2, "找车奖励", "找车停车券", 2, "0", 15, "000000"},
			{3, "停车缴费返券", "停车返券", 3, "0", 30, "000000"},
			{14, "充值返券", "充值返券", 10, "0,2", 30, "000000"},
			{15, "车位租赁返券", "租赁续费券", 15, "5,51", 60, "000000"},
			{16, "月租续费返券", "月租续费券", 20, "2", 60, "000000"},
	};

	/** CouponV2/Description texts by type */
	static final Object[][] DESCRIPTIONS = {
			{14, "充值满100送10元停车券，满300送40元"},
			{17, "推荐好友注册并绑定车牌，双方各得5元停车券"},
	};

	/** activity id, name, price in yuan */
	static final Object[][] ACTIVITIES = {
			{"A1", "洗车套餐", 30},
			{"A2", "年检代办", 120},
	};

	/** The server's public notices so far end with the welcome notice, sn 184, which the app stores itself at a first log-in. */
	static final int WELCOME_NOTICE_SN = 184;

	/** title, content, url */
	static final String[][] NOTICES = {
			{"春节停车提示", "春节期间各停车场正常开放，请提前规划出行。", ""},
	};

	static final int VERSION_CODE = 30;
	static final String VERSION_NAME = "3.0.0";
	static final String VERSION_NOTES = "当前版本";
	static final int HTML_VERSION = 2;
	static final String HTML = "<html><body><h3>e泊车</h3></body></html>";
	static final String MAX_AUTOPAYMENT = "50";
	static final String RECOMMEND_URL = "http://wx.vendor.example/index.php/Home/Recommend/index/uid/";
	static final String UPLOAD_BASE = "http://Lpn.vendor.example/Upload/Files/";
	static final String APK_BASE = "http://update.example/apk/ebo_";
	static final String ALIPAY_PARTNER = "2088000000000001";
	static final String WX_APPID = "YOUR_WX_APP_ID";
	static final String WX_PARTNER = "1900000109";
	static final String BESTPAY_MERCHANT = "0200000001";
	static final String NOTIFY_BASE = "http://Lpn.vendor.example/payplatform/";
	static final String PAY_PAGES = "http://wx.vendor.example/index.php/Home/";
}
