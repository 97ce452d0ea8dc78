/*
 * Sends billing requests to the store and turns its answers into observer calls. Every request and
 * every answer runs as a task on one main-looper handler, so the nonce map, the nonce set and the
 * request counter are only touched from that thread. A purchase or restore request first stores a
 * random nonce. purchaseStateChanged accepts signed data only while its nonce is pending, removes
 * it, records the orders in PurchaseDb and tells whichever observer PurchaseObservers holds at
 * that moment. setContext must come first, because tasks are skipped while context is null.
 */
package code.softgames.battleofclans.payments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's client of the store's in-app billing. Requests go to the store on
 * the main thread, after the call that asks for them has returned; each answer
 * reaches the observer registered when it arrives, and none after unbind().
 */
public class BillingService implements MarketBillingService.Listener {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SecureRandom random = new SecureRandom();

	// nonces sent with purchase requests, each with its request id, and with restore requests
	private final Map<Long, Integer> purchaseNonces = new HashMap<Long, Integer>();
	private final Set<Long> restoreNonces = new HashSet<Long>();
	/**
	 * Pre-increment makes the first request id 1. purchaseStateChanged gives the id back to the
	 * observer along with the orders that answer that request.
	 */
	private int lastRequestId = 0;

	private Context context;
	private PurchaseDb purchaseDb;

	/**
	 * Each call opens a new PurchaseDb. Until the first call, every posted task is skipped because
	 * context is still null.
	 */
	public void setContext(Context context) {
		this.context = context;
		this.purchaseDb = new PurchaseDb(context);
	}

	public boolean checkBillingSupported(final String type) {
		return send(new Runnable() {
			public void run() {
				// The store's answer counts as supported only when it equals RESULT_OK's ordinal,
				// so any other code, known or not, reports false.
				boolean supported = MarketBillingService.checkBillingSupported(type) == ResponseCode.RESULT_OK.ordinal();
				PurchaseObserver observer = PurchaseObservers.current();
				if (observer != null) {
					observer.onBillingSupported(supported, type);
				}
			}
		});
	}

	public boolean requestPurchase(final String productId, String type, final String developerPayload) {
		return send(new Runnable() {
			public void run() {
				long nonce = random.nextLong();
				purchaseNonces.put(nonce, ++lastRequestId);
				int code = MarketBillingService.requestPurchase(productId, developerPayload, nonce, BillingService.this);
				PurchaseObserver observer = PurchaseObservers.current();
				if (observer != null) {
					observer.onRequestPurchaseResponse(new PurchaseResponse(productId), ResponseCode.valueOf(code));
				}
			}
		});
	}

	public boolean restoreTransactions() {
		return send(new Runnable() {
			public void run() {
				long nonce = random.nextLong();
				restoreNonces.add(nonce);
				final int code = MarketBillingService.restoreTransactions(nonce, BillingService.this);
				// answered after the purchases that the store reported are recorded
				post(new Runnable() {
					public void run() {
						PurchaseObserver observer = PurchaseObservers.current();
						if (observer != null) {
							observer.onRestoreTransactionsResponse(ResponseCode.valueOf(code));
						}
					}
				});
			}
		});
	}

	/**
	 * The store reports orders: record those that answer a request of ours
	 */
	@Override
	public void purchaseStateChanged(final String signedData, final String signature) {
		// Parsing waits its turn on the main thread like every other task, so it never overlaps
		// the nonce updates made by requests.
		post(new Runnable() {
			public void run() {
				PurchaseObserver observer = PurchaseObservers.current();
				try {
					JSONObject data = new JSONObject(signedData);
					long nonce = data.getLong("nonce");
					// Both removes take the nonce away. The same signed data delivered twice is
					// therefore accepted only once: the second time neither lookup matches, and
					// the observer hears false.
					boolean restore = restoreNonces.remove(nonce);
					Integer requestId = purchaseNonces.remove(nonce);
					if (!restore && observer != null) {
						observer.onVerificationResult(requestId != null);
					}
					// A nonce found in neither collection stops here with nothing recorded. For
					// example, data carrying nonce 42 that no request sent gives
					// onVerificationResult(false) and no row.
					if (!restore && requestId == null) {
						return;
					}
					JSONArray orders = data.getJSONArray("orders");
					for (int i = 0; i < orders.length(); i++) {
						PurchaseStateChange change = new PurchaseStateChange(orders.getJSONObject(i));
						// Each order is recorded before the observer hears of it, so the quantity
						// passed is the count including this order. Orders from a restore are
						// recorded without any observer call.
						int quantity = purchaseDb.recordPurchase(change);
						if (!restore && observer != null) {
							observer.onPurchaseStateChange(change, change.purchaseState, quantity, requestId,
									signedData, signature);
						}
					}
				} catch (JSONException e) {
					// A missing or wrongly typed field ends parsing, but orders already recorded
					// earlier in the loop stay recorded.
					if (observer != null) {
						observer.onVerificationResult(false);
					}
				}
			}
		});
	}

	/**
	 * Needs setContext first, because purchaseDb is created there. Tasks still queued find context
	 * null and do nothing.
	 */
	public void unbind() {
		context = null;
		purchaseDb.close();
	}

	/**
	 * Send a request if the store can be reached
	 */
	private boolean send(Runnable request) {
		// When the store can't be bound, nothing is queued and the caller gets false so it can
		// show its own message.
		if (!MarketBillingService.bind()) {
			return false;
		}
		post(request);
		return true;
	}

	private void post(final Runnable answer) {
		handler.post(new Runnable() {
			public void run() {
				// Context is checked when the task runs, not when it is posted, so unbind also
				// silences tasks queued before it.
				if (context != null) {
					answer.run();
				}
			}
		});
	}
}
