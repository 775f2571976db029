package com.wellevex.utils;

import android.content.Context;
import android.content.Intent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.wellevex.api.GetDataListener;
import com.wellevex.common.App;
import com.wellevex.common.Constants;
import com.wellevex.model.Account;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求（Volley 队列；HurlStack 经 HttpURLConnection 发出，所以 JDK 的 http 代理设置同样生效）。
 *
 * Every listener gets the raw response body as a String in onSuccess; transport failures and
 * non-2xx replies reach onError(null). A reply whose JSON "state" is -1102001 (用户会话异常) also
 * sends the broadcast Constants.INVALID_LOGIN_STATUS before the body goes to the listener.
 *
 * Signed calls (postJSONWithSign) post the JSON body with four more fields:
 *   "token"      the logged-in Account's token, "" when nobody is logged in
 *   "privatekey" the logged-in Account's privatekey, "" when nobody is logged in
 *   "timestamp"  System.currentTimeMillis() as a decimal string
 *   "sign"       lowercase hex MD5 of the UTF-8 bytes of token + privatekey + timestamp
 * The server recomputes sign from those three fields (-1001007 签名不正确 when it differs).
 * Without a body the four fields are the whole body.
 */
public class VolleyWrapper {
	private static final int SESSION_INVALID = -1102001;
	private static VolleyWrapper instance;

	private final RequestQueue queue;

	private VolleyWrapper() {
		queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		queue.start();
	}

	/**
	 * The queue needs no context (nothing is cached on disk), so context may be null.
	 */
	public static synchronized VolleyWrapper getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyWrapper();
		}
		return instance;
	}

	public void get(String url, GetDataListener listener) {
		add(new BodyRequest(Request.Method.GET, url, listener, null, null));
	}

	/**
	 * 表单提交（不签名）
	 */
	public void post(String url, GetDataListener listener, final Map<String, String> params) {
		add(new BodyRequest(Request.Method.POST, url, listener, null, null) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		});
	}

	/**
	 * JSON 提交（不签名）
	 */
	public void postJSON(String url, GetDataListener listener, JSONObject body) {
		add(new BodyRequest(Request.Method.POST, url, listener, "application/json; charset=utf-8",
				body == null ? "{}" : body.toString()));
	}

	public void postJSONWithSign(String url, GetDataListener listener) {
		postJSONWithSign(url, listener, null);
	}

	public void postJSONWithSign(String url, GetDataListener listener, JSONObject body) {
		try {
			JSONObject signed = body == null ? new JSONObject() : new JSONObject(body.toString());
			Account account = App.getInstance().getAccount();
			String token = account == null ? "" : account.getToken();
			String privatekey = account == null ? "" : account.getPrivatekey();
			String timestamp = String.valueOf(System.currentTimeMillis());
			signed.put("token", token);
			signed.put("privatekey", privatekey);
			signed.put("timestamp", timestamp);
			signed.put("sign", md5(token + privatekey + timestamp));
			postJSON(url, listener, signed);
		} catch (JSONException e) {
			AppLog.e(e);
			listener.onError(null);
		}
	}

	private void add(Request<String> request) {
		request.setShouldCache(false);
		// One attempt only: a repeated post could create a second order.
		request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
		queue.add(request);
	}

	private void checkSession(String body) {
		try {
			if (new JSONObject(body).optInt("state") == SESSION_INVALID) {
				App.getInstance().sendBroadcast(new Intent(Constants.INVALID_LOGIN_STATUS));
			}
		} catch (JSONException e) {
			// not a JSON object (e.g. an array or html): nothing to check
		}
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * String request with an optional raw body.
	 */
	private class BodyRequest extends StringRequest {
		private final String contentType;
		private final String body;

		BodyRequest(int method, String url, final GetDataListener listener, String contentType, String body) {
			super(method, url, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					checkSession(response);
					listener.onSuccess(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					AppLog.e(error);
					listener.onError(null);
				}
			});
			this.contentType = contentType;
			this.body = body;
		}

		@Override
		public String getBodyContentType() {
			return body != null ? contentType : super.getBodyContentType();
		}

		@Override
		public byte[] getBody() throws AuthFailureError {
			if (body == null) {
				return super.getBody();
			}
			try {
				return body.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				return null;
			}
		}
	}
}
