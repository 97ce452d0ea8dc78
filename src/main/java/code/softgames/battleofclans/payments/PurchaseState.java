/*
 * Maps the store's numeric state by position, so an out-of-range number throws. PurchaseDb stores
 * these ordinals, so the order of the constants must stay fixed.
 */
package code.softgames.battleofclans.payments;

/**
 * State of an order, in the order of the numbers the store reports
 */
public enum PurchaseState {
	PURCHASED, CANCELED, REFUNDED;

	public static PurchaseState valueOf(int state) {
		return values()[state];
	}
}
