// Replacement of the vendor's server (see StubServer): coupons, gifts, promotion texts, recommend link.
package com.wellevex.stub;

import com.wellevex.stub.Model.Coupon;
import com.wellevex.stub.Model.Order;
import com.wellevex.stub.Model.User;
import com.wellevex.stub.StubServer.Fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.wellevex.stub.StubServer.SIGNED;
import static com.wellevex.stub.StubServer.USER;
import static com.wellevex.stub.StubServer.ok;
import static com.wellevex.stub.StubServer.m;

final class CouponRoutes {
	static void register(StubServer s) {
		final Model md = s.model();
		s.on(USER, "couponv2/couponscanpay", c -> {
			List<Coupon> found = new ArrayList<Coupon>();
			for (Coupon cp : md.coupons.values()) {
				if (md.usable(cp, c.user, c.s("parkcode"), c.i("purpose"), c.s("carno"), c.s("activityId"))) {
					found.add(cp);
				}
			}
			found.sort((a, b) -> b.money - a.money);
			List<Object> list = new ArrayList<Object>();
			for (Coupon cp : found) {
				list.add(json(md, cp));
			}
			return ok(list);
		});
		s.on(USER, "couponv2/couponsofuser", c -> {
			List<Coupon> mine = new ArrayList<Coupon>();
			for (Coupon cp : md.coupons.values()) {
				if (cp.owner == c.user.id) {
					mine.add(cp);
				}
			}
			Collections.reverse(mine);
			List<Object> page = new ArrayList<Object>();
			for (int i = Math.max(0, c.i("skip")); i < mine.size() && page.size() < c.i("take"); i++) {
				page.add(json(md, mine.get(i)));
				mine.get(i).viewed = true;
			}
			return ok(page);
		});
		s.on(SIGNED, "CouponV2/Description", c -> {
			for (Object[] d : Seed.DESCRIPTIONS) {
				if (d[0].equals(c.i("Type"))) {
					return ok(d[1]);
				}
			}
			return ok("");
		});
		s.on(USER, "couponv2/get", c -> {
			int type = c.i("type");
			User u = c.user;
			List<Object[]> campaign = new ArrayList<Object[]>();
			for (Object[] g : Seed.GIFTS) {
				if (g[0].equals(type)) {
					campaign.add(g);
				}
			}
			if (campaign.isEmpty()) {
				throw new Fail(-1106002);
			} else if (type == 1 || type == 2) {
				if (!u.gifts.add(type)) {
					throw new Fail(-1106001);
				}
			} else {
				Order o = md.orders.get(c.s("orderNo"));
				if (o == null || o.user != u.id || o.status != Model.PAID) {
					throw new Fail(-1106002);
				} else if (o.gifted) {
					throw new Fail(-1106001);
				}
				o.gifted = true;
			}
			List<Object> granted = new ArrayList<Object>();
			for (Object[] g : campaign) {
				granted.add(json(md, md.coupon(u, (String) g[2], (Integer) g[3], (String) g[6], (String) g[4], (Integer) g[5], null)));
			}
			md.notify(u, 801, "获得优惠券", "您获得了" + campaign.get(0)[1] + "，请到我的优惠券查看", "801");
			return ok(m("name", campaign.get(0)[1], "coupons", granted));
		});
		s.on(USER, "CouponV2/GetRecommendUrl", c -> ok(Seed.RECOMMEND_URL + c.user.id));
	}

	static Map<String, Object> json(Model md, Coupon c) {
		return m("couponid", c.id, "couponmoney", c.money, "parkname", "000000".equals(c.park) ? c.park : md.park(c.park).name,
				"starttime", Model.time(c.start), "expiretime", Model.time(c.expire), "state", md.couponState(c), "name", c.name,
				"lockbycarno", c.lock == null ? "" : c.lock, "viewed", c.viewed ? 1 : 0);
	}
}
