/*
 * Base class for whatever reacts to billing answers. BillingService calls these methods from tasks
 * on the main looper, and only on the instance PurchaseObservers holds at that moment. The
 * activity and handler are kept for subclasses.
 */
package code.softgames.battleofclans.payments;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the answers of the store, on the main thread, while it is
 * registered with PurchaseObservers
 */
public abstract class PurchaseObserver {

	protected final Activity activity;
	protected final Handler handler;

	public PurchaseObserver(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onRequestPurchaseResponse(PurchaseResponse purchaseResponse, ResponseCode responseCode);

	/**
	 * True only when the signed data's nonce matches a pending purchase request. False for an
	 * unknown nonce or for data that fails to parse.
	 */
	public abstract void onVerificationResult(boolean verified);

	/**
	 * A verified order, with the quantity now owned of its product, the id of
	 * the request, and the signed data and its signature as the store sent them
	 */
	public abstract void onPurchaseStateChange(PurchaseStateChange purchaseStateChange, PurchaseState purchaseState,
			int quantity, int requestId, String signedData, String signature);

	public abstract void onRestoreTransactionsResponse(ResponseCode responseCode);
}
