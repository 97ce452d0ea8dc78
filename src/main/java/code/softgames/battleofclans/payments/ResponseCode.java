/*
 * Maps the store's result numbers by position, so BillingService compares against RESULT_OK's
 * ordinal, and any code outside 0 to 3 throws.
 */
package code.softgames.battleofclans.payments;

/**
 * Answers of the store to a request, in the order of their numbers
 */
public enum ResponseCode {
	RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE;

	public static ResponseCode valueOf(int code) {
		return values()[code];
	}
}
