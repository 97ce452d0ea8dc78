/*
 * Reads one entry of the orders array into final fields. A missing required field throws
 * JSONException, which BillingService reports as failed verification.
 */
package code.softgames.battleofclans.payments;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order as the store reports it in its signed data
 */
public class PurchaseStateChange {

	public final String productId;
	public final String orderId;
	public final String notificationId;
	public final String developerPayload;
	public final PurchaseState purchaseState;
	public final long purchaseTime;

	PurchaseStateChange(JSONObject order) throws JSONException {
		productId = order.getString("productId");
		orderId = order.getString("orderId");
		// An absent optional field becomes null instead of failing the order.
		notificationId = order.optString("notificationId", null);
		developerPayload = order.optString("developerPayload", null);
		purchaseState = PurchaseState.valueOf(order.getInt("purchaseState"));
		purchaseTime = order.getLong("purchaseTime");
	}
}
