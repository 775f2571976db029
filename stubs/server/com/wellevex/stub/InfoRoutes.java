// Replacement of the vendor's server (see StubServer): wallet balance, settings, messages, parking locks,
// maps and offline maps, banners, version check, home html.
package com.wellevex.stub;

import com.wellevex.stub.Model.Entry;
import com.wellevex.stub.Model.Lock;
import com.wellevex.stub.Model.Msg;
import com.wellevex.stub.Model.Park;
import com.wellevex.stub.Model.User;
import com.wellevex.stub.StubServer.Fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static com.wellevex.stub.StubServer.PLAIN;
import static com.wellevex.stub.StubServer.SIGNED;
import static com.wellevex.stub.StubServer.USER;
import static com.wellevex.stub.StubServer.m;
import static com.wellevex.stub.StubServer.ok;

final class InfoRoutes {
	static void register(StubServer s) {
		final Model md = s.model();
		s.on(USER, "wallet/balance", c -> ok(m("balancemoney", c.user.cents / 100.0)));
		s.on(USER, "AppConfig/GetConfigInfo", c -> {
			List<Object> list = new ArrayList<Object>();
			for (String[] v : c.user.configs.values()) {
				list.add(m("class", v[0], "key", v[1], "value", v[2]));
			}
			return ok(list);
		});
		// Value 0 keeps a Notification/<Key> entry, 1 removes it (AutoPayment and MonthlyFeeNotify send 0 for on,
		// the notify switches 1 for on; every screen reads the entry that way).
		s.on(USER, "AppConfig/SetSwitchInfo", c -> {
			String key = c.s("Key");
			if (key.isEmpty() || c.i("Value") != 0 && c.i("Value") != 1) {
				throw new Fail(-1001003);
			} else if (c.i("Value") == 0) {
				c.user.configs.put("Notification/" + key, new String[]{"Notification", key, "0"});
			} else {
				c.user.configs.remove("Notification/" + key);
			}
			return m("state", 0);
		});
		s.on(USER, "AppConfig/SetConfigInfo", c -> {
			if (c.s("classname").isEmpty() || c.s("Key").isEmpty()) {
				throw new Fail(-1001003);
			}
			c.user.configs.put(c.s("classname") + "/" + c.s("Key"), new String[]{c.s("classname"), c.s("Key"), c.s("Value")});
			return m("state", 0);
		});
		s.on(SIGNED, "SysItemCode/Get", c -> ok(m("maxautopayment", Seed.MAX_AUTOPAYMENT)));
		s.on(USER, "Notification/PublicNotification", c -> {
			List<Object> list = new ArrayList<Object>();
			for (Msg n : md.notices) {
				if (n.sn > c.i("sn")) {
					list.add(m("snse", n.sn, "title", n.title, "time", n.time, "content", n.content, "url", n.url, "viewed", true));
				}
			}
			return ok(list);
		});
		s.on(USER, "Notification/PrivateNotification", c -> {
			List<Object> list = new ArrayList<Object>();
			for (Msg n : c.user.inbox) {
				if (!n.sent) {
					n.sent = true;
					list.add(m("sn", n.sn, "title", n.title, "time", n.time, "type", String.valueOf(n.type), "url", n.url,
							"content", n.content, "viewed", 0, "userid", c.user.id));
				}
			}
			return ok(list);
		});
		s.on(PLAIN, "index.php/Home/AdvStatistics/updateSystemInfoSendNum", c -> {
			md.advCounts.merge(c.s("token"), 1, Integer::sum);
			return m("state", 0);
		});
		s.on(USER, "ParkLock/GetParkLockInfos", c -> {
			List<Object> list = new ArrayList<Object>();
			for (Lock l : md.locks) {
				if (l.owner == c.user.id || l.grants.contains(c.user.id)) {
					User o = md.byId(l.owner);
					list.add(m("shareid", l.shareid, "encrpty", l.key, "owner", o.mobile, "ownernick", o.nickname, "lockname", l.code));
				}
			}
			return ok(list);
		});
		s.on(USER, "ParkLock/RegisterParkLock", c -> {
			if (c.s("lockname").isEmpty() || c.s("lockrandomcode").isEmpty()) {
				throw new Fail(-1001003);
			}
			for (Lock l : md.locks) {
				if (l.code.equals(c.s("lockrandomcode"))) {
					throw new Fail(-1108002);
				}
			}
			Lock l = md.bindLock(c.user.mobile, c.s("lockname"), c.s("lockrandomcode"));
			return ok(m("shareid", l.shareid, "encrpty", l.key));
		});
		s.on(USER, "ParkLock/GrantParkLock", c -> {
			Lock lock = null;
			for (Lock l : md.locks) {
				if (l.shareid == c.i("shareid") && l.owner == c.user.id) {
					lock = l;
				}
			}
			User friend = md.users.get(c.s("grantname"));
			if (lock == null) {
				throw new Fail(-1108001);
			} else if (friend == null) {
				throw new Fail(-1108003);
			} else if (c.i("operation") == 1) {
				lock.grants.add(friend.id);
			} else if (!lock.grants.remove(friend.id)) {
				throw new Fail(-1108004);
			}
			return ok(m("nickname", friend.nickname, "username", friend.mobile));
		});
		s.on(SIGNED, "Map/GetMapBase", c -> {
			List<Object> list = new ArrayList<Object>();
			for (Park p : md.parks.values()) {
				if (MonthlyRoutes.dist(p, c.d("lat"), c.d("lng")) <= c.d("scale") && (c.i("parktype") == 0 || p.state == 0)) {
					list.add(m("parkid", p.parkid, "parkowner", p.parkowner, "parkcode", p.code, "parkname", p.name, "lat", p.lat, "lng", p.lng));
				}
			}
			return ok(list);
		});
		s.on(SIGNED, "Map/GetMapDetail", c -> {
			for (Park p : md.parks.values()) {
				if (p.parkid == c.i("parkid") && p.parkowner == c.i("parkowner")) {
					int inside = 0;
					for (Entry e : md.entries.values()) {
						inside += e.park.equals(p.code) && e.out == 0 ? 1 : 0;
					}
					return ok(m("parkcode", p.code, "parkname", p.name, "parkadr", p.addr, "freespace", Math.max(0, p.spaces - inside),
							"totalspace", p.spaces, "lat", p.lat, "lng", p.lng));
				}
			}
			throw new Fail(-1103002);
		});
		s.on(SIGNED, "Map/GetPoi", c -> {
			Park p = md.park(c.s("parkcode"));
			return ok(m("parkadr", p.addr, "lat", p.lat, "lng", p.lng));
		});
		// The fee page a park's fee screen opens (Constants.PARK_FEE_URL?parkcode=..&parkowner=..): its tariff.
		s.on(PLAIN, "app/android/park_fee.html", c -> {
			Park p = md.park(c.s("parkcode"));
			String html = "<html><body><h3>" + p.name + "</h3><p>" + (p.free > 0 ? "免费停车" + p.free + "分钟，超出后" : "")
					+ "每小时" + p.rate + "元，不足1小时按1小时计，每24小时最高" + p.cap + "元。</p></body></html>";
			return StubServer.raw(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		});
		s.on(SIGNED, "Banner/GetBanner", c -> {
			List<Object> list = new ArrayList<Object>();
			for (Object[] b : Seed.BANNERS) {
				list.add(m("img", b[0], "desc", b[1], "transfertype", b[2], "transfer", b[3]));
			}
			return ok(m("bannersign", StubServer.md5(StubServer.GSON.toJson(list)).substring(0, 8), "banners", list));
		});
		s.on(PLAIN, "index.php/Home/App/appUpdate", c -> {
			Object[] v = md.versions.get(0);
			for (Object[] x : md.versions) {
				v = (Integer) x[0] > (Integer) v[0] ? x : v;
			}
			return m("state", 0, "data", m("versioncode", v[0], "versionname", v[1], "url", Seed.APK_BASE + v[1] + ".apk", "content", v[2]));
		});
		s.on(PLAIN, "ebo/Html/main", c -> c.i("version") < Seed.HTML_VERSION
				? m("status", 1, "data", m("html", Seed.HTML, "version", String.valueOf(Seed.HTML_VERSION))) : m("status", 0));
		s.on(PLAIN, "Service/GetOfflineMapVersion", c -> {
			Park p = md.parks.get(c.s("parkCode"));
			boolean has = p != null && !p.mapVersion.isEmpty();
			return m("parkcode", c.s("parkCode"), "parkname", p == null ? "" : p.name, "version", has ? p.mapVersion : "", "errorcode", has ? 0 : 1);
		});
		s.on(PLAIN, "Service/GetOfflineMap", c -> {
			Park p = md.parks.get(c.s("parkCode"));
			if (p == null || p.mapVersion.isEmpty() || !p.mapVersion.equals(c.s("version"))) {
				return StubServer.raw(404, "text/plain", new byte[0]);
			}
			return StubServer.raw(200, "application/octet-stream", floors(p));
		});
	}

	/** Offline map file: int floor count, then per floor its UTF name, int picture length and the picture. */
	static byte[] floors(Park p) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.writeInt(p.floors.size());
			for (int i = 0; i < p.floors.size(); i++) {
				byte[] png = Png.solid(320, 240, 0x3060a0 + i * 0x202020);
				d.writeUTF(p.floors.get(i));
				d.writeInt(png.length);
				d.write(png);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
