/*
 * Static flags set by tests steer each call, while the sold list and the key last for the whole
 * process, so orders pile up across calls.
 */
package com.android.vending.billing;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's in-app billing service, which can't be had here.
 * It answers unpaid: a purchase request ends user-canceled, and it sells only
 * after a test's own call to setPaid(true). It reports what it sold as signed
 * data, a JSON of the nonce and the orders, with a signature over it made with
 * a key of its own. A restore reports what it sold in this run.
 */
public final class MarketBillingService {

	/**
	 * Receives the orders the store reports
	 */
	public interface Listener {
		void purchaseStateChanged(String signedData, String signature);
	}

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;

	private static boolean reachable = true;
	private static boolean supported = true;
	private static boolean paid = false;
	private static final JSONArray sold = new JSONArray();
	private static final byte[] key = new byte[32];

	static {
		new SecureRandom().nextBytes(key);
	}

	public static void setReachable(boolean value) {
		reachable = value;
	}

	public static void setSupported(boolean value) {
		supported = value;
	}

	public static void setPaid(boolean value) {
		paid = value;
	}

	public static boolean bind() {
		return reachable;
	}

	public static int checkBillingSupported(String type) {
		return supported ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	public static int requestPurchase(String productId, String developerPayload, long nonce, Listener listener) {
		if (!paid) {
			return RESULT_USER_CANCELED;
		}
		try {
			JSONObject order = new JSONObject().put("orderId", "order-" + (sold.length() + 1))
					.put("notificationId", "notification-" + (sold.length() + 1)).put("productId", productId)
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload);
			sold.put(order);
			// The listener is called synchronously, before requestPurchase returns, whereas Google
			// Play reports purchase state later through broadcast notifications.
			report(nonce, new JSONArray().put(order), listener);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return RESULT_OK;
	}

	public static int restoreTransactions(long nonce, Listener listener) {
		try {
			report(nonce, sold, listener);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return RESULT_OK;
	}

	private static void report(long nonce, JSONArray orders, Listener listener) throws Exception {
		String data = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		listener.purchaseStateChanged(data, Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP));
	}
}
