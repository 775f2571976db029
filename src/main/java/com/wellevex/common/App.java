/*
 * Application singleton shared across the app. It holds the logged-in Account cached from LitePal,
 * starts the location service and the push handler, runs background work on a cached thread pool,
 * tracks open activities through weak references, and keeps a small in-memory key-value map. Login
 * drives the message thread: it starts at launch when an account is already stored, or later in
 * setAccount. getInstance returns null until onCreate has run.
 */
package com.wellevex.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.wellevex.message.MessageThread;
import com.wellevex.model.Account;
import com.wellevex.service.LocationService;
import com.wellevex.ui.activity.MainActivity;
import com.wellevex.utils.LocalStorage;
import com.wellevex.utils.PushMessageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.LitePal;
import org.litepal.crud.DataSupport;

/**
 * 应用：登录账号、后台线程、打开的界面和少量共享数据
 */
public class App extends Application {
	/**
	 * Set in onCreate and never cleared.
	 */
	private static App instance;

	// 建议应用中只初始化1个location实例
	public LocationService locationService;

	/**
	 * Cached copy of the single stored Account row. It is null until first read and after logout.
	 */
	private Account account;
	/**
	 * Held only in memory: it resets to false on logout and is not restored after a restart.
	 */
	private boolean autoPay;
	/**
	 * Created at most once per process. logout leaves it running.
	 */
	private MessageThread messageThread;
	/**
	 * Creates threads on demand and reuses idle ones, so tasks passed to execute never wait behind
	 * each other.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Weak references let finished activities be garbage-collected. Dead entries are pruned in
	 * addActivity and close.
	 */
	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();
	/**
	 * A plain HashMap that putData and getData access without locking.
	 */
	private final Map<String, Object> data = new HashMap<String, Object>();

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so code run later in onCreate can already reach getInstance.
		instance = this;
		// LitePal has to be initialized before isLogin below reads the Account table.
		LitePal.initialize(this);
		locationService = new LocationService(getApplicationContext());
		// 推送消息保存到本地并广播
		PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler() {
			@Override
			public void handleMessage(Context context, UMessage msg) {
				PushMessageUtil.handleMessage(context, msg);
			}
		});
		// With an account already stored, the message thread starts at launch instead of waiting
		// for setAccount.
		if (isLogin()) {
			startMessageThread();
		}
	}

	/**
	 * The thread's notification APIs keep the account they were built with, so it is started once
	 * someone is logged in; its constructor needs this (main) Looper thread.
	 */
	private void startMessageThread() {
		if (messageThread == null) {
			messageThread = new MessageThread(this);
			messageThread.start();
		}
	}

	/**
	 * 当前登录账号，未登录时为 null。The same instance is returned until logout, so edits made on
	 * it are seen everywhere.
	 */
	public synchronized Account getAccount() {
		// Loads lazily from the database. While no row exists the field stays null, and each call
		// queries again.
		if (account == null) {
			account = DataSupport.findFirst(Account.class);
		}
		return account;
	}

	/**
	 * 登录成功后保存账号
	 */
	public synchronized void setAccount(Account account) {
		// Deleting first keeps at most one Account row. If saveThrows fails, the old rows are
		// already gone, the field is unchanged and no thread starts.
		DataSupport.deleteAll(Account.class);
		account.saveThrows();
		this.account = account;
		startMessageThread();
		MessageThread.sendFirstMessage(this);
	}

	public boolean isLogin() {
		Account account = getAccount();
		// Being logged in requires a stored account with a non-empty privatekey.
		return account != null && !account.getPrivatekey().equals("");
	}

	/**
	 * 退出登录。Safe to call more than once (every started screen calls it on an invalid login).
	 */
	public synchronized void logout() {
		DataSupport.deleteAll(Account.class);
		account = null;
		// Clears the in-memory auto-pay flag together with the stored data, so the next user does
		// not inherit it.
		autoPay = false;
		LocalStorage.clear(this);
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}

	public void addActivity(Activity activity) {
		synchronized (activities) {
			// Dead references are pruned before each add, so the list does not grow with collected
			// activities.
			Iterator<WeakReference<Activity>> it = activities.iterator();
			while (it.hasNext()) {
				if (it.next().get() == null) {
					it.remove();
				}
			}
			activities.add(new WeakReference<Activity>(activity));
		}
	}

	/**
	 * 关闭打开的界面，回到首页（MainActivity 保留）
	 */
	public void close() {
		synchronized (activities) {
			Iterator<WeakReference<Activity>> it = activities.iterator();
			while (it.hasNext()) {
				Activity activity = it.next().get();
				// Activities that are already collected or finishing are only dropped from the
				// list. MainActivity is never finished here and stays tracked.
				if (activity == null || activity.isFinishing()) {
					it.remove();
				} else if (!(activity instanceof MainActivity)) {
					activity.finish();
					it.remove();
				}
			}
		}
	}

	public boolean isAutoPay() {
		return autoPay;
	}

	public void setAutoPay(boolean autoPay) {
		this.autoPay = autoPay;
	}

	public void putData(String key, Object value) {
		data.put(key, value);
	}

	public Object getData(String key) {
		return data.get(key);
	}
}
