/*
 * A single static slot: register replaces any earlier observer. BillingService reads the slot each
 * time an answer runs, so answers that arrive while it is null are dropped.
 */
package code.softgames.battleofclans.payments;

/**
 * Holds the observer that receives the answers of the store
 */
public final class PurchaseObservers {

	private static PurchaseObserver observer;

	public static void register(PurchaseObserver purchaseObserver) {
		observer = purchaseObserver;
	}

	public static void unregister() {
		observer = null;
	}

	static PurchaseObserver current() {
		return observer;
	}
}
