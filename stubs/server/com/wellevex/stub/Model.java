// Replacement of the vendor's server (see StubServer): the one in-memory state every endpoint reads and writes.
// StubServer.model() gives it; the public methods below play the outside world.
package com.wellevex.stub;

import com.wellevex.stub.StubServer.Fail;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class Model {
	public static final int PENDING = 0, PAID = 1, CANCELLED = 2;

	public static class User {
		public int id;
		public String mobile, token, nickname = "", realname = "", driverlicence = "", sex = "", img = "", disarmTimes = "";
		public long cents;
		public final Set<Integer> gifts = new HashSet<Integer>();
		/** "class/key" -> {class, key, value} */
		public final Map<String, String[]> configs = new LinkedHashMap<String, String[]>();
		public final List<Msg> inbox = new ArrayList<Msg>();
	}

	public static class Plate {
		public String carno, brand = "", model = "", color = "", image = "";
		public int owner;
	}

	public static class Park {
		public String code, name, city, addr, overtime, mapVersion;
		public double lat, lng;
		public int parkid, parkowner, spaces, free, rate, cap, monthfee, vipfee, viptrial, state;
		public List<Integer> pays;
		public List<String> floors;
	}

	public static class Entry {
		public int id, paid, theft;
		public String carno, park, vcode = "";
		public long in, out, paidAt;
		public byte[] photo;
	}

	public static class Order {
		public String no, carno = "", park = "", couponId, deductionId, saleid, mobile, desc, activity;
		public int user, purpose, paytype, status, entry, months, vipMonths, card;
		public long cents, total, time;
		public boolean gifted;
	}

	public static class Coupon {
		public String id, name, park, activity, lock, reserved;
		public int owner, money;
		public List<Integer> purposes;
		public long start, expire;
		public boolean used, viewed;
	}

	public static class Deduction {
		public String id, name, park, reserved;
		public int owner, type;
		public double money;
		public long expire;
		public boolean used;
	}

	/** A monthly card: sort 0 full month (registered at the park office), 3 time-period (bought in the app). */
	public static class Card {
		public int id, user, sort;
		public String park, carno, mobile, saleid, spacedesc = "";
		public LocalDate till, viptill;
		public boolean tried;
		public final List<String> extra = new ArrayList<String>();
	}

	public static class Sale {
		public String id, park, desc, overtime;
		public int monthfee, minnum, maxnum, stock;
		public LocalDate deadline;
	}

	public static class Msg {
		public int sn, type;
		public String title, time, content, url;
		public boolean sent;
	}

	public static class Lock {
		public int shareid, owner;
		public String name, code, key;
		public final Set<Integer> grants = new HashSet<Integer>();
	}

	public static class Claim {
		public String carno, img;
		public int user;
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, String[]> sms = new HashMap<String, String[]>();
	public final Map<String, Plate> plates = new LinkedHashMap<String, Plate>();
	public final Map<String, Park> parks = new LinkedHashMap<String, Park>();
	public final Map<Integer, Entry> entries = new LinkedHashMap<Integer, Entry>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public final Map<String, Coupon> coupons = new LinkedHashMap<String, Coupon>();
	public final Map<String, Deduction> deductions = new LinkedHashMap<String, Deduction>();
	public final Map<Integer, Card> cards = new LinkedHashMap<Integer, Card>();
	public final Map<String, Sale> sales = new LinkedHashMap<String, Sale>();
	public final List<Msg> notices = new ArrayList<Msg>();
	public final List<Lock> locks = new ArrayList<Lock>();
	public final List<Claim> claims = new ArrayList<Claim>();
	public final List<Object[]> versions = new ArrayList<Object[]>();
	public final Map<String, Integer> advCounts = new HashMap<String, Integer>();
	public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final Random random = new Random();
	private long offset;
	private int seq = 1000;

	Model() {
		for (Object[] r : Seed.PARKS) {
			Park p = new Park();
			p.code = (String) r[0];
			p.name = (String) r[1];
			p.city = (String) r[2];
			p.addr = (String) r[3];
			p.lat = (Double) r[4];
			p.lng = (Double) r[5];
			p.parkid = (Integer) r[6];
			p.parkowner = (Integer) r[7];
			p.spaces = (Integer) r[8];
			p.free = (Integer) r[9];
			p.rate = (Integer) r[10];
			p.cap = (Integer) r[11];
			p.pays = ints((String) r[12]);
			p.monthfee = (Integer) r[13];
			p.vipfee = (Integer) r[14];
			p.viptrial = (Integer) r[15];
			p.state = (Integer) r[16];
			p.overtime = (String) r[17];
			p.mapVersion = (String) r[18];
			p.floors = ((String) r[19]).isEmpty() ? new ArrayList<String>() : Arrays.asList(((String) r[19]).split(","));
			parks.put(p.code, p);
		}
		for (Object[] r : Seed.SALES) {
			Sale s = new Sale();
			s.id = (String) r[0];
			s.park = (String) r[1];
			s.desc = (String) r[2];
			s.monthfee = (Integer) r[3];
			s.overtime = (String) r[4];
			s.deadline = today().plusDays((Integer) r[5]);
			s.minnum = (Integer) r[6];
			s.maxnum = (Integer) r[7];
			s.stock = (Integer) r[8];
			sales.put(s.id, s);
		}
		for (String[] n : Seed.NOTICES) {
			addPublicNotice(n[0], n[1], n[2]);
		}
		offerVersion(Seed.VERSION_CODE, Seed.VERSION_NAME, Seed.VERSION_NOTES);
	}

	// ---------------------------------------------------------------- the outside world (for tests)

	/** The SMS code last sent to this mobile, as the user would read it (null when none was sent). */
	public synchronized String smsCode(String mobile) {
		String[] s = sms.get(mobile);
		return s == null ? null : s[0];
	}

	/** The account of this mobile, opened when absent (as a first login would). */
	public synchronized User user(String mobile) {
		User u = users.get(mobile);
		if (u == null) {
			u = new User();
			u.id = 10001 + users.size();
			u.mobile = mobile;
			u.nickname = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
			users.put(mobile, u);
		}
		return u;
	}

	public synchronized void setBalance(String mobile, double yuan) {
		user(mobile).cents = Math.round(yuan * 100);
	}

	public synchronized double balance(String mobile) {
		return user(mobile).cents / 100.0;
	}

	/** The plates bound to this mobile's account. */
	public synchronized List<String> platesOf(String mobile) {
		return platesOf(user(mobile));
	}

	/** A plate registered by (another) user, e.g. to play a plate already taken. */
	public synchronized void bindPlate(String mobile, String carno) {
		Plate p = new Plate();
		p.carno = carno;
		p.owner = user(mobile).id;
		plates.put(carno, p);
	}

	/** A parking lock registered to this mobile's account (as its owner's app does), e.g. to play a lock already bound. */
	public synchronized Lock bindLock(String mobile, String name, String code) {
		Lock l = new Lock();
		l.shareid = locks.size() + 1;
		l.owner = user(mobile).id;
		l.name = name;
		l.code = code;
		l.key = StubServer.md5(code + l.shareid + random.nextInt()).substring(0, 16);
		locks.add(l);
		return l;
	}

	/** The gate lets a car in: an entry with its entrance photo, minutesAgo before the server's now. */
	public synchronized int enterPark(String carno, String parkcode, long minutesAgo) {
		if (!parks.containsKey(parkcode)) {
			throw new IllegalArgumentException("no park " + parkcode);
		}
		Entry e = new Entry();
		e.id = entries.size() + 1;
		e.carno = carno;
		e.park = parkcode;
		e.in = now() - minutesAgo * 60000;
		e.photo = Png.solid(64, 48, carno.hashCode() & 0xffffff);
		entries.put(e.id, e);
		User u = owner(carno);
		if (u != null) {
			notify(u, 103, "车辆入场", carno + "于" + time(e.in) + "进入" + parks.get(parkcode).name, "103");
		}
		return e.id;
	}

	/** The gate lets the car out; with auto-pay on and enough balance the fee is taken from the wallet. */
	public synchronized void exitPark(String carno) {
		Entry e = inside(carno);
		if (e == null) {
			return;
		}
		int fee = fee(e);
		e.out = now();
		User u = owner(carno);
		if (u == null) {
			return;
		}
		boolean auto = u.configs.containsKey("Notification/AutoPayment");
		if (fee == 0) {
			notify(u, 110, "车辆出场", carno + "已出场，无需缴费", "110");
		} else if (!auto) {
			notify(u, 106, "车辆出场", carno + "已出场，停车费" + fee + "元", "106");
		} else if (fee > Integer.parseInt(Seed.MAX_AUTOPAYMENT)) {
			notify(u, 109, "自动支付未执行", carno + "停车费" + fee + "元超过自动支付上限", "109");
		} else if (u.cents < fee * 100L) {
			notify(u, 108, "余额不足", carno + "停车费" + fee + "元，余额不足，请充值", "108");
		} else {
			u.cents -= fee * 100L;
			e.paid += fee;
			e.paidAt = now();
			Order o = order(u, 0, 3, fee * 100L, fee * 100L);
			o.carno = carno;
			o.park = e.park;
			o.entry = e.id;
			o.desc = "自动支付停车费";
			o.status = PAID;
			notify(u, 107, "自动支付成功", carno + "已出场，自动支付" + fee + "元", "107");
		}
	}

	/** Moves the server's clock forward. */
	public synchronized void passMinutes(long minutes) {
		offset += minutes * 60000;
	}

	public synchronized void addPublicNotice(String title, String content, String url) {
		Msg m = new Msg();
		m.sn = Seed.WELCOME_NOTICE_SN + notices.size() + 1;
		m.title = title;
		m.content = content;
		m.url = url == null ? "" : url;
		m.time = time(now());
		notices.add(m);
	}

	public synchronized void offerVersion(int code, String name, String notes) {
		versions.add(new Object[]{code, name, notes});
	}

	/** Every session ends (e.g. the server restarted): the next signed call answers -1102001. */
	public synchronized void forgetSessions() {
		for (User u : users.values()) {
			u.token = null;
		}
	}

	/** A full-month card registered at the park office for this mobile and plate, valid until tilldate (yyyy-MM-dd). */
	public synchronized Card addMonthlyCard(String mobile, String carno, String parkcode, String tilldate) {
		Card k = new Card();
		k.id = cards.size() + 1;
		k.user = user(mobile).id;
		k.mobile = mobile;
		k.park = parkcode;
		k.carno = carno;
		k.till = LocalDate.parse(tilldate);
		k.spacedesc = "A区" + (10 + k.id) + "号,";
		cards.put(k.id, k);
		return k;
	}

	/** A time-period card of this sale bought earlier by this mobile for the plate, valid until tilldate (yyyy-MM-dd). */
	public synchronized Card addTimeCard(String mobile, String carno, String saleid, String tilldate) {
		Card k = addMonthlyCard(mobile, carno, sales.get(saleid).park, tilldate);
		k.sort = 3;
		k.saleid = saleid;
		k.spacedesc = "";
		return k;
	}

	/** An activity page of this mobile creates the order for one of the activities (pages talk to the server themselves). */
	public synchronized Order activityOrder(String mobile, String activityId) {
		for (Object[] a : Seed.ACTIVITIES) {
			if (a[0].equals(activityId)) {
				Order o = order(user(mobile), 7, 3, (Integer) a[2] * 100L, (Integer) a[2] * 100L);
				o.activity = activityId;
				o.desc = (String) a[1];
				return o;
			}
		}
		throw new IllegalArgumentException("no activity " + activityId);
	}

	/** A deduction voucher (type 1 exempts the whole fee, type 0 takes money off) for one park. */
	public synchronized Deduction addDeduction(String mobile, String parkcode, String name, int type, double money, int days) {
		Deduction d = new Deduction();
		d.id = "D" + (deductions.size() + 1);
		d.owner = user(mobile).id;
		d.park = parkcode;
		d.name = name;
		d.type = type;
		d.money = money;
		d.expire = now() + days * 86400000L;
		deductions.put(d.id, d);
		return d;
	}

	public synchronized Coupon addCoupon(String mobile, String name, int money, String parkcode, String purposes, int days) {
		return coupon(user(mobile), name, money, parkcode, purposes, days, null);
	}

	/** The payment provider reports a third-party payment (notify_url): the order becomes paid. */
	public synchronized void notifyPaid(String orderno) {
		Order o = orders.get(orderno);
		if (o != null && o.status == PENDING) {
			paid(o);
		}
	}

	public synchronized Order order(String orderno) {
		return orders.get(orderno);
	}

	// ---------------------------------------------------------------- shared rules

	long now() {
		return System.currentTimeMillis() + offset;
	}

	LocalDate today() {
		return Instant.ofEpochMilli(now()).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static List<Integer> ints(String csv) {
		List<Integer> list = new ArrayList<Integer>();
		for (String s : csv.split(",")) {
			if (!s.trim().isEmpty()) {
				list.add(Integer.parseInt(s.trim()));
			}
		}
		return list;
	}

	User session(String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		for (User u : users.values()) {
			if (token.equals(u.token)) {
				return u;
			}
		}
		return null;
	}

	User byId(int id) {
		for (User u : users.values()) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	User owner(String carno) {
		Plate p = plates.get(carno);
		return p == null ? null : byId(p.owner);
	}

	List<String> platesOf(User u) {
		List<String> list = new ArrayList<String>();
		for (Plate p : plates.values()) {
			if (p.owner == u.id) {
				list.add(p.carno);
			}
		}
		return list;
	}

	Park park(String code) {
		Park p = parks.get(code);
		if (p == null) {
			throw new Fail(-1103002);
		}
		return p;
	}

	Entry inside(String carno) {
		Entry found = null;
		for (Entry e : entries.values()) {
			if (e.carno.equals(carno) && e.out == 0) {
				found = e;
			}
		}
		return found;
	}

	/** Tariff: free minutes, then rate per started hour, at most cap per 24 hours. */
	static int tariff(Park p, long from, long to) {
		long min = Math.max(0, (to - from) / 60000);
		if (min <= p.free) {
			return 0;
		}
		return (int) (min / 1440 * p.cap + Math.min(p.cap, (min % 1440 + 59) / 60 * p.rate));
	}

	/** What is still owed: nothing within 15 minutes of a payment, else the tariff so far minus what was paid. */
	int fee(Entry e) {
		if (e.paidAt > 0 && now() - e.paidAt < 15 * 60000) {
			return 0;
		}
		return Math.max(0, tariff(parks.get(e.park), e.in, e.out > 0 ? e.out : now()) - e.paid);
	}

	/** A card valid today that covers this plate at this park (its own plate or one authorized on it). */
	Card activeCard(String carno, String park) {
		for (Card k : cards.values()) {
			if (k.park.equals(park) && !k.till.isBefore(today())
					&& (Arrays.asList(k.carno.split(",")).contains(carno) || k.extra.contains(carno))) {
				return k;
			}
		}
		return null;
	}

	Card card(String carno, String park, int sort) {
		for (Card k : cards.values()) {
			if (k.carno.equals(carno) && k.park.equals(park) && (sort == 0) == (k.sort == 0)) {
				return k;
			}
		}
		return null;
	}

	boolean vip(Card k) {
		return k.viptill != null && !k.viptill.isBefore(today());
	}

	int couponState(Coupon c) {
		return c.used ? 3 : now() > c.expire ? 0 : now() < c.start ? 4 : c.lock != null ? 2 : 1;
	}

	boolean usable(Coupon c, User u, String park, int purpose, String carno, String activity) {
		int st = couponState(c);
		return c.owner == u.id && (st == 1 || st == 2 && c.lock.equals(carno)) && c.reserved == null
				&& ("000000".equals(c.park) || c.park.equals(park)) && c.purposes.contains(purpose)
				&& (c.activity == null || c.activity.equals(activity));
	}

	/** The coupon an order names, or -1106003 when it cannot pay for this order. */
	Coupon orderCoupon(User u, String id, String park, int purpose, String carno, String activity) {
		if (id == null || id.isEmpty()) {
			return null;
		}
		Coupon c = coupons.get(id);
		if (c == null || !usable(c, u, park, purpose, carno, activity)) {
			throw new Fail(-1106003);
		}
		return c;
	}

	Coupon coupon(User u, String name, int money, String park, String purposes, int days, String activity) {
		Coupon c = new Coupon();
		c.id = "C" + (coupons.size() + 1001);
		c.owner = u.id;
		c.name = name;
		c.money = money;
		c.park = park;
		c.purposes = ints(purposes);
		c.activity = activity;
		c.start = now();
		c.expire = now() + days * 86400000L;
		coupons.put(c.id, c);
		return c;
	}

	Order order(User u, int purpose, int paytype, long cents, long total) {
		Order o = new Order();
		o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now())) + (++seq);
		o.user = u.id;
		o.purpose = purpose;
		o.paytype = paytype;
		o.cents = cents;
		o.total = total;
		o.time = now();
		orders.put(o.no, o);
		return o;
	}

	void notify(User u, int type, String title, String content, String url) {
		Msg m = new Msg();
		m.sn = u.inbox.size() + 1;
		m.type = type;
		m.title = title;
		m.content = content;
		m.url = url;
		m.time = time(now());
		u.inbox.add(m);
	}

	/** An order becomes paid: coupon and voucher are spent and what was bought is delivered. */
	void paid(Order o) {
		User u = byId(o.user);
		if (o.purpose == 5 && sales.get(o.saleid).stock <= 0) {
			throw new Fail(-1101401);
		}
		if (o.paytype == 3) {
			if (u.cents < o.cents) {
				throw new Fail(-1105001);
			}
			u.cents -= o.cents;
		}
		o.status = PAID;
		if (o.couponId != null) {
			coupons.get(o.couponId).used = true;
			coupons.get(o.couponId).reserved = null;
		}
		if (o.deductionId != null) {
			deductions.get(o.deductionId).used = true;
		}
		String yuan = String.format("%.2f元", o.cents / 100.0);
		if (o.purpose == 0) {
			Entry e = entries.get(o.entry);
			e.paid += (int) (o.total / 100);
			e.paidAt = now();
			notify(u, 201, "停车缴费成功", o.carno + "在" + parks.get(o.park).name + "缴费" + yuan + "，请于15分钟内出场", "201");
		} else if (o.purpose == 1) {
			User t = users.get(o.mobile);
			t.cents += o.cents;
			notify(t, 204, "充值成功", "账户充值" + yuan, "204");
		} else if (o.purpose == 2) {
			Card k = cards.get(o.card);
			k.till = k.till.plusMonths(o.months);
			if (o.vipMonths > 0) {
				k.viptill = (vip(k) ? k.viptill : today()).plusMonths(o.vipMonths);
			}
			notify(u, 202, "月租续费成功", k.carno + "月租有效期至" + k.till, "202");
		} else if (o.purpose == 5) {
			Sale s = sales.get(o.saleid);
			s.stock--;
			Card k = new Card();
			k.id = cards.size() + 1;
			k.user = u.id;
			k.mobile = u.mobile;
			k.sort = 3;
			k.park = s.park;
			k.carno = o.carno;
			k.saleid = s.id;
			k.till = today().plusMonths(o.months);
			cards.put(k.id, k);
			notify(u, 202, "车位租赁成功", o.carno + "时段月租有效期至" + k.till, "202");
		} else if (o.purpose == 51) {
			Card k = cards.get(o.card);
			k.till = (k.till.isBefore(today()) ? today() : k.till).plusMonths(o.months);
			notify(u, 202, "时段月租续费成功", k.carno + "时段月租有效期至" + k.till, "202");
		}
	}

	/** Releases what a pending order reserved. */
	void cancel(Order o) {
		o.status = CANCELLED;
		if (o.couponId != null) {
			coupons.get(o.couponId).reserved = null;
		}
		if (o.deductionId != null) {
			deductions.get(o.deductionId).reserved = null;
		}
	}
}
