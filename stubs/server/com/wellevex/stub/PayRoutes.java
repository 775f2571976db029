// Replacement of the vendor's server (see StubServer): parking orders, wallet payment, confirm/cancel,
// recharge, activity orders, order logs.
package com.wellevex.stub;

import com.wellevex.stub.Model.Coupon;
import com.wellevex.stub.Model.Deduction;
import com.wellevex.stub.Model.Entry;
import com.wellevex.stub.Model.Order;
import com.wellevex.stub.Model.Park;
import com.wellevex.stub.Model.User;
import com.wellevex.stub.StubServer.Call;
import com.wellevex.stub.StubServer.Fail;

import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static com.wellevex.stub.StubServer.USER;
import static com.wellevex.stub.StubServer.m;
import static com.wellevex.stub.StubServer.md5;
import static com.wellevex.stub.StubServer.ok;

final class PayRoutes {
	private static String alipayKey;

	static void register(StubServer s) {
		final Model md = s.model();
		s.on(USER, "orders/getProStopOrderNo", c -> {
			Entry e = CarRoutes.entry(md, c.s("carno"));
			Park p = md.park(e.park);
			int fee = md.fee(e);
			if (md.activeCard(e.carno, e.park) != null) {
				throw new Fail(-1199009);
			} else if (fee == 0) {
				throw new Fail(e.paidAt > 0 ? -1199005 : -1199004);
			}
			long left = fee * 100L;
			Deduction d = null;
			if (!c.s("deductionId").isEmpty()) {
				d = md.deductions.get(c.s("deductionId"));
				if (d == null || !CarRoutes.usable(md, d, c.user, p.code)) {
					throw new Fail(-1199012);
				}
				left -= d.type == 1 ? left : Math.round(d.money * 100);
			}
			Coupon cp = md.orderCoupon(c.user, c.s("couponid"), p.code, 0, e.carno, null);
			left = Math.max(0, left - (cp == null ? 0 : cp.money * 100L));
			Order o = create(md, c, 0, left, fee * 100L, p.pays, cp);
			o.carno = e.carno;
			o.park = p.code;
			o.entry = e.id;
			if (d != null) {
				o.deductionId = d.id;
				d.reserved = o.no;
			}
			return ok(reply(md, o));
		});
		s.on(USER, "coupon/lockcoupon", c -> {
			Coupon cp = md.coupons.get(c.s("couponid"));
			String carno = c.s("carno");
			if (cp == null || !md.usable(cp, c.user, c.s("parkcode"), 0, cp.lock == null ? carno : cp.lock, null)) {
				throw new Fail(-1106003);
			}
			for (Coupon other : md.coupons.values()) {
				if (carno.equals(other.lock) && !other.used) {
					other.lock = null;
				}
			}
			cp.lock = carno;
			return m("state", 0);
		});
		s.on(USER, "payplatform/ebopaycallback", c -> {
			Order o = mine(md, c);
			if (md.now() - o.time > 30 * 60000 && o.status == Model.PENDING) {
				md.cancel(o);
			}
			if (o.status != Model.PENDING) {
				throw new Fail(o.status == Model.PAID ? -1199005 : -1199003);
			}
			int was = o.paytype;
			o.paytype = 3;
			try {
				md.paid(o);
			} catch (Fail f) {
				o.paytype = was;
				throw f;
			}
			return m("state", 0);
		});
		s.on(USER, "orders/confirmOrderNo", c -> {
			Order o = mine(md, c);
			if (o.status == Model.CANCELLED) {
				throw new Fail(-1199003);
			}
			return m("state", 0);
		});
		s.on(USER, "orders/cancelOrderNo", c -> {
			Order o = mine(md, c);
			if (o.status == Model.PAID) {
				throw new Fail(-1199005);
			}
			md.cancel(o);
			return m("state", 0);
		});
		s.on(USER, "orders/getChargeOrderNo", c -> {
			User t = md.users.get(c.s("chargeusername"));
			double yuan = c.d("ordermoney");
			if (t == null) {
				throw new Fail(-1102007);
			} else if (yuan <= 0 || yuan != Math.floor(yuan)) {
				throw new Fail(-1001003);
			}
			Order o = create(md, c, 1, Math.round(yuan * 100), Math.round(yuan * 100), Arrays.asList(0, 1, 2, 5), null);
			o.mobile = t.mobile;
			return ok(reply(md, o));
		});
		s.on(USER, "orders/GetActivityOrderNo", c -> {
			String id = c.s("activityId");
			for (Object[] a : Seed.ACTIVITIES) {
				if (a[0].equals(id)) {
					Coupon cp = md.orderCoupon(c.user, c.s("couponid"), "", 7, "", id);
					long price = (Integer) a[2] * 100L;
					long left = Math.max(0, price - (cp == null ? 0 : cp.money * 100L));
					if (!c.p.has("ordermoney")) {
						c.p.addProperty("ordermoney", left / 100.0);
					}
					Order o = create(md, c, 7, left, price, Arrays.asList(1, 3), cp);
					o.activity = id;
					o.desc = (String) a[1];
					return ok(reply(md, o));
				}
			}
			throw new Fail(-1001006);
		});
		s.on(USER, "orders/getorderlogs", c -> {
			List<Object> list = new ArrayList<Object>();
			List<Order> all = new ArrayList<Order>(md.orders.values());
			Collections.reverse(all);
			boolean started = c.s("startOrderNo").isEmpty();
			int take = c.i("take");
			// type 2 lists refunds; this server never refunds, so only type 1 (trades) has entries
			for (Order o : all) {
				boolean income = o.purpose == 1 && c.user.mobile.equals(o.mobile);
				if (!"1".equals(c.s("type")) || o.status != Model.PAID || o.user != c.user.id && !income || list.size() >= take) {
					continue;
				}
				if (started) {
					list.add(m("orderno", o.no, "ordertime", Model.time(o.time), "description", o.desc, "ordermoney", o.cents / 100.0,
							"carno", o.carno, "paytype", new int[]{3, 1, 2, 0, 0, 11}[o.paytype], "isincome", income ? 1 : 2,
							"parkname", o.park.isEmpty() ? "" : md.parks.get(o.park).name, "rechargemobile", o.mobile == null ? "" : o.mobile,
							"purpose", o.purpose == 0 ? 4 : o.purpose == 1 ? 2 : o.purpose == 7 ? 0 : 1));
				}
				started |= o.no.equals(c.s("startOrderNo"));
			}
			return ok(list);
		});
	}

	/** A pending order after checking the client's amount and pay way; its coupon is reserved for it. */
	static Order create(Model md, Call c, int purpose, long cents, long total, List<Integer> pays, Coupon cp) {
		int pt = c.i("paymenttype");
		if (Math.round(c.d("ordermoney") * 100) != cents) {
			throw new Fail(-1199012);
		} else if (!pays.contains(pt) && !(cents == 0 && pt == 3) || purpose == 1 && pt == 3) {
			throw new Fail(-1103003);
		}
		Order o = md.order(c.user, purpose, pt, cents, total);
		o.desc = c.s("orderdesc");
		if (cp != null) {
			o.couponId = cp.id;
			cp.reserved = o.no;
		}
		return o;
	}

	static Order mine(Model md, Call c) {
		Order o = md.orders.get(c.s("orderno"));
		if (o == null || o.user != c.user.id) {
			throw new Fail(-1199003);
		}
		return o;
	}

	static Map<String, Object> reply(Model md, Order o) {
		return m("orderno", o.no, "ordermoney", String.format("%.2f", o.cents / 100.0), "description", o.desc, "extre", extre(md, o));
	}

	/** What the app hands to the pay way's SDK (wallet needs nothing). */
	static Object extre(Model md, Order o) {
		String stamp = String.valueOf(o.time / 1000);
		switch (o.paytype) {
			case 0:
				return m("tn", "TN" + o.no);
			case 1:
				return m("appId", Seed.WX_APPID, "partnerid", Seed.WX_PARTNER, "prepayid", "wx" + o.no, "nonceStr", md5(o.no).substring(0, 16),
						"timeStamp", stamp, "package", "Sign=WXPay", "paySign", md5(o.no + stamp).toUpperCase());
			case 2:
				return m("partner", Seed.ALIPAY_PARTNER, "privatekey", alipayKey(), "sign_type", "RSA",
						"notify_url", Seed.NOTIFY_BASE + "alipaynotify", "service", "mobile.securitypay.pay",
						"payment_type", "1", "_input_charset", "utf-8", "it_b_pay", "30m");
			case 5:
				String amount = String.valueOf(o.cents);
				return StubServer.GSON.toJson(m("payweburl", Seed.PAY_PAGES + "Pay/bestpay", "postData",
						m("MERCHANTID", Seed.BESTPAY_MERCHANT, "SUBMERCHANTID", "", "ORDERSEQ", o.no, "ORDERREQTRANSEQ", o.no + "01",
								"ORDERDATE", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.time)), "ORDERAMOUNT", amount,
								"PRODUCTAMOUNT", amount, "ATTACHAMOUNT", "0", "CURTYPE", "RMB", "ENCODETYPE", "1",
								"MERCHANTURL", Seed.NOTIFY_BASE + "bestpaynotify", "BACKMERCHANTURL", Seed.PAY_PAGES + "Order/activitySuccess", "BUSICODE", "0001", "PRODUCTID", "04",
								"TMNUM", md.byId(o.user).mobile, "CUSTOMERID", String.valueOf(o.user), "PRODUCTDESC", o.desc,
								"MAC", md5(o.no + amount).toUpperCase(), "DIVDETAILS", "", "PEDCNT", "", "CLIENTIP", "",
								"TIMESTAMP", stamp)));
			default:
				return "";
		}
	}

	/** An RSA private key (PKCS#8, Base64) encrypted with AES/ECB/PKCS5Padding under the partner id, as the app expects. */
	static synchronized String alipayKey() {
		if (alipayKey == null) {
			try {
				KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
				gen.initialize(1024);
				String pkcs8 = Base64.getEncoder().encodeToString(gen.generateKeyPair().getPrivate().getEncoded());
				Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
				aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Seed.ALIPAY_PARTNER.getBytes("UTF-8"), "AES"));
				alipayKey = Base64.getEncoder().encodeToString(aes.doFinal(pkcs8.getBytes("UTF-8")));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return alipayKey;
	}
}
