/*
 * Keeps one row per order reported by the store, keyed by its order id, and counts the purchased
 * rows of each product, both for BillingService and for the owned-items query.
 */
package code.softgames.battleofclans.payments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The orders of this device, kept in SQLite
 */
public class PurchaseDb {

	private final SQLiteOpenHelper helper;
	private final SQLiteDatabase db;
	/**
	 * The state column holds PurchaseState ordinals, so queries compare it with PURCHASED's
	 * ordinal passed as a string argument.
	 */
	private final String purchased = String.valueOf(PurchaseState.PURCHASED.ordinal());

	public PurchaseDb(Context context) {
		helper = new SQLiteOpenHelper(context, "purchase.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE purchases (order_id TEXT PRIMARY KEY, product_id TEXT,"
						+ " state INTEGER, purchase_time INTEGER, developer_payload TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// Opening here creates the file and the table on first use. The handle stays open until
		// close.
		db = helper.getWritableDatabase();
	}

	/**
	 * One row per owned product, its id in _id
	 */
	public Cursor queryAllPurchasedItems() {
		// Canceled and refunded rows are left out. The caller must close the cursor before calling
		// close.
		return db.rawQuery("SELECT product_id AS _id, COUNT(*) AS quantity FROM purchases"
				+ " WHERE state = ? GROUP BY product_id", new String[] { purchased });
	}

	/**
	 * Record the order, once, and return the quantity owned of its product
	 */
	int recordPurchase(PurchaseStateChange change) {
		ContentValues values = new ContentValues();
		values.put("order_id", change.orderId);
		values.put("product_id", change.productId);
		values.put("state", change.purchaseState.ordinal());
		values.put("purchase_time", change.purchaseTime);
		values.put("developer_payload", change.developerPayload);
		// replace overwrites any row with the same order id, so a later refund of an order changes
		// its state instead of adding a row. For example, two purchased gold orders, one of them
		// later refunded, give a count of 1.
		db.replace("purchases", null, values);
		return (int) DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM purchases WHERE product_id = ? AND state = ?",
				new String[] { change.productId, purchased });
	}

	public void close() {
		helper.close();
	}
}
