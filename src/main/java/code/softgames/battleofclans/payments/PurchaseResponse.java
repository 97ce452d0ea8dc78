/*
 * Carries the product id of a purchase request to onRequestPurchaseResponse.
 */
package code.softgames.battleofclans.payments;

/**
 * The product a purchase request was made for
 */
public class PurchaseResponse {

	public final String productId;

	public PurchaseResponse(String productId) {
		this.productId = productId;
	}
}
