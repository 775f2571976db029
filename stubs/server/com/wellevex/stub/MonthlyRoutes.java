// Replacement of the vendor's server (see StubServer): monthly cards (renewal, VIP, authorized plates) and
// time-period cards (offers, purchase, renewal).
package com.wellevex.stub;

import com.wellevex.stub.Model.Card;
import com.wellevex.stub.Model.Coupon;
import com.wellevex.stub.Model.Order;
import com.wellevex.stub.Model.Park;
import com.wellevex.stub.Model.Sale;
import com.wellevex.stub.StubServer.Call;
import com.wellevex.stub.StubServer.Fail;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.wellevex.stub.StubServer.SIGNED;
import static com.wellevex.stub.StubServer.USER;
import static com.wellevex.stub.StubServer.m;
import static com.wellevex.stub.StubServer.ok;

final class MonthlyRoutes {
	static void register(StubServer s) {
		final Model md = s.model();
		s.on(USER, "Monthly/GetMonthlyCars", c -> {
			List<String> mine = md.platesOf(c.user);
			List<Object> list = new ArrayList<Object>();
			for (Card k : md.cards.values()) {
				if (k.user == c.user.id || k.mobile.equals(c.user.mobile) || !java.util.Collections.disjoint(mine, Arrays.asList(k.carno.split(",")))) {
					Park p = md.parks.get(k.park);
					Sale sale = k.saleid == null ? null : md.sales.get(k.saleid);
					list.add(m("userid", k.user, "parkcode", p.code, "parkname", p.name, "parkcity", p.city, "carno", k.carno,
							"tilldate", k.till.toString(), "saleid", k.saleid == null ? "" : k.saleid, "monthlysort", k.sort, "state", p.state,
							"spacedesc", k.spacedesc, "monthlytimedesc", sale == null ? "" : sale.desc, "canrenew", open(md, sale) ? 1 : 0,
							"monthfee", String.valueOf(sale == null ? p.monthfee : sale.monthfee),
							"overtimefee", sale == null ? p.overtime : sale.overtime, "createdbyapp", k.extra));
				}
			}
			return ok(list);
		});
		s.on(USER, "payment/getMoneyForMonthlyFee", c -> {
			Card k = fullCard(md, c);
			Park p = md.parks.get(k.park);
			int months = c.i("renewalmonths"), vm = c.i("renewalmonthsvip");
			return ok(m("vehicleno", k.carno, "parkname", p.name, "parkcode", p.code, "tilldate", k.till.toString(),
					"money", String.valueOf(months * p.monthfee), "renewalmonths", months, "renewalmonthsvip", vm,
					"isvippark", p.vipfee > 0 ? 1 : 0, "isvip", md.vip(k) ? 1 : 0, "viptryout", k.tried, "isviptryout", k.tried,
					"viptilldate", (md.vip(k) ? k.viptill : md.today()).toString(), "vipmoney", vm * p.vipfee, "paysupports", p.pays));
		});
		s.on(USER, "Monthly/IsMonthlyCarBindMobile", c -> {
			Card k = fullCard(md, c);
			return m("state", k.mobile.equals(c.user.mobile) ? 0 : -1199020);
		});
		s.on(USER, "Monthly/AddMonthlyCarViaApp", c -> {
			Card k = null;
			for (Card x : md.cards.values()) {
				if (x.sort == 0 && x.park.equals(c.s("parkcode")) && String.valueOf(x.user).equals(c.s("userid"))
						&& (x.user == c.user.id || x.mobile.equals(c.user.mobile))) {
					k = x;
				}
			}
			String carno = c.s("carno");
			if (k == null) {
				throw new Fail(-1199011);
			} else if (md.parks.get(k.park).vipfee == 0) {
				throw new Fail(-1199024);
			} else if (!md.vip(k)) {
				throw new Fail(k.viptill == null ? -1199021 : -1199022);
			} else if (c.i("OperationType") == 0) {
				if (!k.extra.remove(carno)) {
					throw new Fail(-1199016);
				}
			} else if (k.extra.contains(carno)) {
				throw new Fail(-1104005);
			} else if (!carno.matches(CarRoutes.PLATE)) {
				throw new Fail(-1199015);
			} else if (md.activeCard(carno, k.park) != null) {
				throw new Fail(-1199014);
			} else {
				k.extra.add(carno);
			}
			return m("state", 0);
		});
		s.on(USER, "orders/getmonthlyfeeorderno", c -> {
			Card k = fullCard(md, c);
			Park p = md.parks.get(k.park);
			int months = c.i("renewalmonths"), vm = c.i("renewalmonthsvip");
			if (p.state != 0) {
				throw new Fail(-1199004);
			} else if (months < 0 || vm < 0 || months + vm == 0 || vm > 0 && p.vipfee == 0) {
				throw new Fail(-1001003);
			}
			long price = (months * p.monthfee + vm * p.vipfee) * 100L;
			Coupon cp = md.orderCoupon(c.user, c.s("couponId"), p.code, 2, k.carno, null);
			Order o = PayRoutes.create(md, c, 2, Math.max(0, price - (cp == null ? 0 : cp.money * 100L)), price, p.pays, cp);
			o.card = k.id;
			o.months = months;
			o.vipMonths = vm;
			o.carno = k.carno;
			o.park = p.code;
			return ok(PayRoutes.reply(md, o));
		});
		s.on(USER, "Monthly/VipTryOut", c -> {
			Card k = fullCard(md, c);
			Park p = md.parks.get(k.park);
			if (p.vipfee == 0 || p.viptrial == 0) {
				throw new Fail(-1001008);
			} else if (k.tried) {
				throw new Fail(-1001009);
			}
			k.tried = true;
			k.viptill = (md.vip(k) ? k.viptill : md.today()).plusDays(p.viptrial);
			return ok(String.valueOf(p.viptrial));
		});
		s.on(SIGNED, "Monthly/GetMonthlyTimeForSaleV2Home", c -> sales(md, c, true));
		s.on(SIGNED, "Monthly/GetMonthlyTimeForSaleV2", c -> sales(md, c, false));
		s.on(SIGNED, "Monthly/GetMonthlyTimeDetail", c -> {
			Sale sale = md.sales.get(c.s("saleid"));
			if (sale == null) {
				throw new Fail(-1103002);
			} else if (!open(md, sale) || sale.stock <= 0) {
				throw new Fail(-1101401);
			}
			return ok(detail(md, sale, md.today()));
		});
		s.on(USER, "payment/GetMoneyForMonthlyRenew", c -> {
			Card k = timeCard(md, c);
			return ok(detail(md, md.sales.get(k.saleid), k.till.isBefore(md.today()) ? md.today() : k.till));
		});
		s.on(USER, "Monthly/IsCarOk", c -> {
			CarRoutes.mine(md, c, "carno");
			Sale sale = md.sales.get(c.s("saleid"));
			if (sale == null) {
				throw new Fail(-1103002);
			}
			return m("state", md.activeCard(c.s("carno"), sale.park) == null ? 0 : -1199014);
		});
		s.on(USER, "orders/GetMonthlyTimeFeeOrderNo", c -> {
			Sale sale = md.sales.get(c.s("saleid"));
			int months = c.i("renewalmonths");
			if (sale == null) {
				throw new Fail(-1103002);
			} else if (!open(md, sale) || sale.stock <= 0) {
				throw new Fail(-1101401);
			} else if (months < sale.minnum || months > sale.maxnum) {
				throw new Fail(-1001003);
			}
			Set<String> plates = new LinkedHashSet<String>(Arrays.asList(c.s("carno").split(",")));
			for (String carno : plates) {
				if (!md.platesOf(c.user).contains(carno)) {
					throw new Fail(-1104004);
				} else if (md.activeCard(carno, sale.park) != null) {
					throw new Fail(-1199014);
				}
			}
			Park p = md.parks.get(sale.park);
			long price = sale.monthfee * months * 100L;
			Coupon cp = md.orderCoupon(c.user, c.s("couponId"), p.code, 5, "", null);
			Order o = PayRoutes.create(md, c, 5, Math.max(0, price - (cp == null ? 0 : cp.money * 100L)), price, p.pays, cp);
			o.saleid = sale.id;
			o.months = months;
			o.carno = String.join(",", plates);
			o.park = p.code;
			return ok(PayRoutes.reply(md, o));
		});
		s.on(USER, "orders/getMonthlyTimeRenewOrderNo", c -> {
			Card k = timeCard(md, c);
			Sale sale = md.sales.get(k.saleid);
			int months = c.i("renewalmonths");
			if (months < 1 || months > sale.maxnum) {
				throw new Fail(-1001003);
			}
			long price = sale.monthfee * months * 100L;
			Coupon cp = md.orderCoupon(c.user, c.s("couponId"), k.park, 5, "", null);
			Order o = PayRoutes.create(md, c, 51, Math.max(0, price - (cp == null ? 0 : cp.money * 100L)), price,
					md.parks.get(k.park).pays, cp);
			o.card = k.id;
			o.saleid = sale.id;
			o.months = months;
			o.carno = k.carno;
			o.park = k.park;
			return ok(PayRoutes.reply(md, o));
		});
		s.on(SIGNED, "Monthly/GetCanRenewParksHome", c -> renewParks(md, c, true));
		s.on(SIGNED, "Monthly/GetCanRenewParks", c -> renewParks(md, c, false));
	}

	static Card fullCard(Model md, Call c) {
		Card k = md.card(c.s("carno"), c.s("parkcode"), 0);
		if (k == null || md.parks.get(k.park).monthfee <= 0) {
			throw new Fail(-1199011);
		}
		return k;
	}

	static Card timeCard(Model md, Call c) {
		for (Card k : md.cards.values()) {
			if (k.sort > 2 && k.carno.equals(c.s("carno")) && k.saleid.equals(c.s("saleid"))) {
				if (!open(md, md.sales.get(k.saleid))) {
					throw new Fail(-1199004);
				}
				return k;
			}
		}
		throw new Fail(-1199011);
	}

	static boolean open(Model md, Sale s) {
		return s != null && !s.deadline.isBefore(md.today());
	}

	static Map<String, Object> detail(Model md, Sale s, LocalDate start) {
		Park p = md.parks.get(s.park);
		return m("saleid", s.id, "parkcode", p.code, "parkname", p.name, "parkaddr", p.addr, "lat", String.valueOf(p.lat),
				"lng", String.valueOf(p.lng), "desc", s.desc, "overtimefee", s.overtime, "monthfee", s.monthfee,
				"now", start.toString(), "deadline", s.deadline.toString(), "minnum", s.minnum, "maxnum", s.maxnum, "paysupports", p.pays);
	}

	/** Open offers with stock, in the asked (or, for home, the nearest) city, by price or distance (by price when the
	 * phone has no position, as the app then labels the list), paged. */
	static Object sales(Model md, Call c, boolean home) {
		List<Sale> list = new ArrayList<Sale>();
		for (Sale s : md.sales.values()) {
			if (open(md, s) && s.stock > 0) {
				list.add(s);
			}
		}
		boolean located = !c.s("lat").isEmpty() && !c.s("lng").isEmpty();
		Comparator<Sale> near = Comparator.comparingDouble(s -> dist(md.parks.get(s.park), c.d("lat"), c.d("lng")));
		if (c.i("orderby") == 1 || !located) {
			list.sort(Comparator.comparingInt(s -> s.monthfee));
		} else {
			list.sort(near);
		}
		Set<String> cities = new LinkedHashSet<String>();
		for (Sale s : list) {
			cities.add(md.parks.get(s.park).city);
		}
		String city = c.s("city");
		if (home && !c.p.has("city") && located && !list.isEmpty()) {
			city = md.parks.get(list.stream().min(near).get().park).city;
		}
		List<Object> page = new ArrayList<Object>();
		int skip = c.i("skip");
		for (Sale s : list) {
			Park p = md.parks.get(s.park);
			if ((city.isEmpty() || city.equals(p.city)) && skip-- <= 0 && page.size() < (c.p.has("take") ? c.i("take") : 10)) {
				page.add(m("saleid", s.id, "parkname", p.name, "parkaddr", p.addr, "desc", s.desc, "monthfee", s.monthfee,
						"lat", String.valueOf(p.lat), "lng", String.valueOf(p.lng), "parkcode", p.code, "city", p.city));
			}
		}
		return ok(home ? m("defaultcity", city, "cities", cities, "parks", page) : page);
	}

	static Object renewParks(Model md, Call c, boolean home) {
		Set<String> cities = new LinkedHashSet<String>();
		List<Object> page = new ArrayList<Object>();
		int skip = c.i("skip");
		for (Park p : md.parks.values()) {
			if (p.monthfee > 0 && p.state == 0) {
				cities.add(p.city);
				if ((c.s("city").isEmpty() || c.s("city").equals(p.city)) && skip-- <= 0 && page.size() < (c.p.has("take") ? c.i("take") : 10)) {
					page.add(m("parkname", p.name, "parkaddr", p.addr, "parkcode", p.code, "city", p.city, "monthfee", p.monthfee));
				}
			}
		}
		return ok(home ? m("defaultcity", c.s("city"), "cities", cities, "parks", page) : page);
	}

	/** Metres between a park and a point (flat-earth approximation, fine for a city). */
	static double dist(Park p, double lat, double lng) {
		double dx = (p.lng - lng) * Math.cos(Math.toRadians(lat)) * 111320, dy = (p.lat - lat) * 110540;
		return Math.sqrt(dx * dx + dy * dy);
	}
}
