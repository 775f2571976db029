// Replacement of the vendor's server (see StubServer): plates, parking fee, entrance photo, plate retrieval, anti-theft.
package com.wellevex.stub;

import com.wellevex.stub.Model.Card;
import com.wellevex.stub.Model.Claim;
import com.wellevex.stub.Model.Deduction;
import com.wellevex.stub.Model.Entry;
import com.wellevex.stub.Model.Park;
import com.wellevex.stub.Model.Plate;
import com.wellevex.stub.Model.User;
import com.wellevex.stub.StubServer.Call;
import com.wellevex.stub.StubServer.Fail;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static com.wellevex.stub.StubServer.USER;
import static com.wellevex.stub.StubServer.m;
import static com.wellevex.stub.StubServer.ok;

final class CarRoutes {
	static final String PLATE = "^[\\u4E00-\\u9FA5][\\dA-Z]{5}[\\dA-Z|学|领]{1}$";

	static void register(StubServer s) {
		final Model md = s.model();
		s.on(USER, "Car/GetBindCarNoInfo", c -> ok(md.platesOf(c.user)));
		s.on(USER, "Car/GetCarnos", c -> ok(m("ownerno", md.platesOf(c.user))));
		s.on(USER, "Car/RegeditCar", c -> {
			String carno = c.s("carno");
			Plate p = md.plates.get(carno);
			if (!carno.matches(PLATE)) {
				throw new Fail(-1001003, "车牌号格式不正确");
			} else if (p != null && p.owner == c.user.id) {
				throw new Fail(-1104005, "该车牌已在您的账号下");
			} else if (p != null) {
				throw new Fail(-1104002);
			} else if (md.platesOf(c.user).size() >= 5) {
				throw new Fail(-1104006, "车牌绑定数量超过限制");
			}
			md.bindPlate(c.user.mobile, carno);
			p = md.plates.get(carno);
			p.brand = c.s("carbrand");
			p.model = c.s("carmodel");
			p.color = c.s("color");
			return ok(m("msg", "添加成功"));
		});
		s.on(USER, "Car/UpdateCar", c -> {
			Plate p = mine(md, c, "carno");
			p.brand = c.s("carbrand").isEmpty() ? p.brand : c.s("carbrand");
			p.model = c.s("carmodel").isEmpty() ? p.model : c.s("carmodel");
			p.color = c.s("color").isEmpty() ? p.color : c.s("color");
			p.image = c.s("image").isEmpty() ? p.image : c.s("image");
			return ok(p.image);
		});
		s.on(USER, "payment/getProStop", c -> {
			Entry e = entry(md, c.s("carno"));
			Park p = md.parks.get(e.park);
			if (p.state == 2 || p.state == 1) {
				throw new Fail(p.state == 2 ? -1108005 : -1001015);
			}
			if (md.activeCard(e.carno, e.park) != null) {
				throw new Fail(-1199009);
			}
			List<Object> ds = new ArrayList<Object>();
			for (Deduction d : md.deductions.values()) {
				if (usable(md, d, c.user, p.code)) {
					ds.add(m("id", d.id, "name", d.name, "type", d.type, "money", d.money, "timeout", Model.time(d.expire)));
				}
			}
			return ok(m("money", md.fee(e), "moneytime", (md.now() - e.in) / 60000, "parkname", p.name, "parkcode", p.code,
					"vehicleno", e.carno, "entertime", Model.time(e.in), "exittime", Model.time(md.now()), "enablecoupon", 1,
					"paysupports", p.pays, "deductions", ds, "carinimgid", String.valueOf(e.id)));
		});
		s.on(USER, "Car/Image", c -> {
			Entry e = md.entries.get(c.i("ImageId"));
			if (e == null || !e.park.equals(c.s("ParkCode")) || e.photo == null) {
				throw new Fail(-1199017);
			}
			return ok(m("img", Base64.getEncoder().encodeToString(e.photo)));
		});
		s.on(USER, "Car/FindCar", c -> {
			Plate p = md.plates.get(c.s("carno"));
			if (c.s("imgurl").isEmpty()) {
				throw new Fail(-1001003);
			} else if (p == null) {
				throw new Fail(-1001006);
			} else if (p.owner == c.user.id) {
				throw new Fail(-1104005);
			}
			Claim cl = new Claim();
			cl.carno = p.carno;
			cl.img = c.s("imgurl");
			cl.user = c.user.id;
			md.claims.add(cl);
			md.notify(md.byId(p.owner), 601, "车牌找回提醒", "有用户申请找回您绑定的车牌" + p.carno + "，如有异议请联系客服", "601");
			return m("state", -1104003);
		});
		s.on(USER, "Antithief/EnableVerifingCode", c -> {
			Entry e = theft(md, c);
			Card k = md.activeCard(e.carno, e.park);
			if (k == null || k.viptill == null) {
				throw new Fail(-1199021);
			} else if (!md.vip(k)) {
				throw new Fail(-1199022);
			} else if (e.theft == 2) {
				throw new Fail(-1110003);
			} else if (md.parks.get(e.park).state != 0) {
				throw new Fail(-1110004);
			}
			e.theft = 2;
			e.vcode = String.format("%04d", md.random.nextInt(10000));
			return ok(theftInfo(e));
		});
		s.on(USER, "Antithief/DisableVerifingCode", c -> {
			Entry e = theft(md, c);
			if (e.theft != 2) {
				throw new Fail(-1110005);
			}
			e.theft = 3;
			e.vcode = "";
			return ok(theftInfo(e));
		});
		s.on(USER, "Antithief/SetDisableTimeForVerifyingCode", c -> {
			if (!c.s("time").matches("([01]\\d|2[0-3]):[0-5]\\d(,([01]\\d|2[0-3]):[0-5]\\d)*")) {
				throw new Fail(-1001003);
			}
			c.user.disarmTimes = c.s("time");
			return m("state", 0);
		});
	}

	static Plate mine(Model md, Call c, String key) {
		Plate p = md.plates.get(c.s(key));
		if (p == null || p.owner != c.user.id) {
			throw new Fail(-1104004);
		}
		return p;
	}

	static Entry entry(Model md, String carno) {
		if (carno.isEmpty()) {
			throw new Fail(-1199001);
		}
		Entry e = md.inside(carno);
		if (e == null) {
			throw new Fail(-1199002);
		}
		return e;
	}

	static boolean usable(Model md, Deduction d, User u, String park) {
		return d.owner == u.id && !d.used && d.reserved == null && d.expire > md.now() && d.park.equals(park);
	}

	static Entry theft(Model md, Call c) {
		Plate p = mine(md, c, "carno");
		Entry e = md.inside(p.carno);
		if (e == null) {
			throw new Fail(-1110002);
		}
		return e;
	}

	static Map<String, Object> theftInfo(Entry e) {
		return m("status", e.theft, "parkcode", e.park, "carno", e.carno, "entrancetime", Model.time(e.in), "verifyingcode", e.vcode);
	}
}
