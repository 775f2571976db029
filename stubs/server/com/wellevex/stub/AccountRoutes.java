// Replacement of the vendor's server (see StubServer): SMS codes, log in, account, avatar and picture upload.
package com.wellevex.stub;

import com.wellevex.stub.Model.User;
import com.wellevex.stub.StubServer.Call;
import com.wellevex.stub.StubServer.Fail;

import static com.wellevex.stub.StubServer.PLAIN;
import static com.wellevex.stub.StubServer.SIGNED;
import static com.wellevex.stub.StubServer.USER;
import static com.wellevex.stub.StubServer.m;
import static com.wellevex.stub.StubServer.ok;

final class AccountRoutes {
	static void register(StubServer s) {
		final Model md = s.model();
		s.on(PLAIN, "Sms/Send", c -> {
			String mobile = mobile(c);
			String[] old = md.sms.get(mobile);
			if (old != null && md.now() - Long.parseLong(old[1]) < 60000) {
				throw new Fail(-1102006);
			}
			md.sms.put(mobile, new String[]{String.format("%04d", md.random.nextInt(10000)), String.valueOf(md.now()), ""});
			return m("state", 0);
		});
		s.on(SIGNED, "Sms/Validate", c -> {
			code(md, c, false);
			return m("state", 0);
		});
		s.on(PLAIN, "user/login", c -> {
			code(md, c, true);
			User u = md.user(c.s("mobile"));
			u.token = Long.toHexString(md.random.nextLong()) + Long.toHexString(md.random.nextLong());
			return ok(m("token", u.token, "privatekey", String.valueOf(u.id), "mobile", u.mobile, "nickname", u.nickname,
					"img", u.img, "realname", u.realname, "driverlicence", u.driverlicence, "sex", u.sex));
		});
		s.on(USER, "user/bindmobile", c -> {
			String mobile = mobile(c);
			User other = md.users.get(mobile);
			if (other != null) {
				throw new Fail(-1102004);
			}
			code(md, c, true);
			md.users.remove(c.user.mobile);
			c.user.mobile = mobile;
			c.user.token = null;
			md.users.put(mobile, c.user);
			return m("state", 0);
		});
		s.on(USER, "user/update", c -> {
			User u = c.user;
			u.sex = c.s("sex").isEmpty() ? u.sex : c.s("sex");
			u.realname = c.s("realname").isEmpty() ? u.realname : c.s("realname");
			u.driverlicence = c.s("driverlicence").isEmpty() ? u.driverlicence : c.s("driverlicence");
			u.nickname = c.s("nickname").isEmpty() ? u.nickname : c.s("nickname");
			return m("state", 0);
		});
		s.on(USER, "user/updatehead", c -> {
			if (c.s("head").isEmpty()) {
				throw new Fail(-1001003);
			}
			c.user.img = c.s("head");
			return ok(c.user.img);
		});
		s.on(PLAIN, "Upload/Image", c -> {
			if (c.body.length == 0) {
				throw new Fail(-1001003);
			}
			String name = (md.uploads.size() + 1) + ".jpg";
			md.uploads.put(name, c.body);
			return ok(Seed.UPLOAD_BASE + name);
		});
		s.on(PLAIN, "Upload/Files", c -> {
			byte[] data = md.uploads.get(c.path.substring(c.path.lastIndexOf('/') + 1));
			return data == null ? StubServer.raw(404, "text/plain", new byte[0]) : StubServer.raw(200, "image/jpeg", data);
		});
	}

	static String mobile(Call c) {
		if (!c.s("mobile").matches("1[1-9][0-9]{9}")) {
			throw new Fail(-1001013);
		}
		return c.s("mobile");
	}

	/** The code last sent to the mobile, unused and under 10 minutes old; consumed when asked. */
	static void code(Model md, Call c, boolean consume) {
		String[] sent = md.sms.get(mobile(c));
		if (sent == null || !sent[2].isEmpty() || md.now() - Long.parseLong(sent[1]) > 600000 || !sent[0].equals(c.s("vcode"))) {
			throw new Fail(-1102005);
		}
		if (consume) {
			sent[2] = "used";
		}
	}
}
