package code.softgames.battleofclans;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import code.softgames.battleofclans.payments.PurchaseObserver;
import code.softgames.battleofclans.payments.PurchaseResponse;
import code.softgames.battleofclans.payments.PurchaseState;
import code.softgames.battleofclans.payments.PurchaseStateChange;
import code.softgames.battleofclans.payments.ResponseCode;

/**
 * Routes billing callbacks to SoftgamesWebView. Success moves the purchase on, and every other
 * outcome ends it with goBack.
 */
final class WebViewPurchaseListener extends PurchaseObserver {
    final SoftgamesWebView view;

    public WebViewPurchaseListener(SoftgamesWebView view, Handler handler) {
        super(view, handler);
        this.view = view;
    }

    /**
     * This is called when we receive a response code to our
     * RequestPurchase request.
     *
     * @param purchaseResponse    the object containing product id
     * @param responseCode result of the purchase
     */
    @Override
    public final void onRequestPurchaseResponse(PurchaseResponse purchaseResponse, ResponseCode responseCode) {
        Log.d("SoftgamesWebView", "onRequestPurchaseResponse: " + purchaseResponse.productId + ": " + responseCode);
        // RESULT_OK only means the request reached the server. The purchase is completed later, in
        // onPurchaseStateChange.
        if(responseCode == ResponseCode.RESULT_OK) {
            Log.i("SoftgamesWebView","purchase was successfully sent to server");
            view.showWaitDialog();
        } else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
            Log.i("SoftgamesWebView", "user canceled purchase");
            view.goBack();
        } else {
            // Every other code, including unknown ones, ends the purchase the same way a user
            // cancel does.
            Log.i("SoftgamesWebView", "purchase failed: product");
            view.goBack();
        }
    }
    @Override
    public final void onRestoreTransactionsResponse(ResponseCode responseCode) {
        if (responseCode == ResponseCode.RESULT_OK) {
            Log.d("SoftgamesWebView", "completed RestoreTransactions request");
            // Remember in the shared preferences that the transactions were restored.
            SharedPreferences prefs = view.getPreferences(Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            // db_initialized is written only on RESULT_OK; an error leaves the stored value as it
            // was.
            edit.putBoolean("db_initialized", true);
            edit.commit();
        } else {
            Log.d("SoftgamesWebView", "RestoreTransactions error: " + responseCode);
        }
    }
    /**
     * This is called when Google play returns the data about the purchase.
     *
     * @param purchaseStateChange    data info
     * @param purchaseState purchase result
     * @param qty transaction quantity
     * @param requestId request id
     * @param signedData the signed data of the purchase, as the store sent it
     * @param signature the signature over the signed data
     */
    @Override
    public final void onPurchaseStateChange(PurchaseStateChange purchaseStateChange, PurchaseState purchaseState, int qty, int requestId, String signedData, String signature) {
        Log.i("SoftgamesWebView", "onPurchaseStateChange()"
                + " qty: " + qty
                + " state: " + purchaseStateChange.purchaseState
                + " notifID: " + purchaseStateChange.notificationId
                + " orderId: " + purchaseStateChange.orderId
                + " itemId: " + purchaseStateChange.productId
                + " time: " + purchaseStateChange.purchaseTime
                + " load: " + purchaseStateChange.developerPayload
        );
        // Only PURCHASED is acted on. Every other state is logged and then dropped.
        if (purchaseState == PurchaseState.PURCHASED) {
            view.toast.setText("Purchase successful");
            view.toast.show();
            // Cancel the timeout first, so PurchaseTimeoutTask cannot end a purchase that has just
            // succeeded.
            if (view.purchaseTimer != null) {
                view.purchaseTimer.cancel();
            }
            // Without a confirmUrl there is nothing to complete, so the purchase is only
            // ended.
            if (view.confirmUrl != null)
                view.postPurchase(view.confirmUrl, purchaseStateChange, qty, requestId, signedData, signature);
            else
                view.goBack();
        }
    }
    @Override
    public final void onVerificationResult(boolean supported) {
        // The progress is dismissed on either outcome; only a failed verification also shows a
        // toast.
        view.dismissWaitDialog();
        if( ! supported) {
            // the purchase could not be verified, so tell the user
            Toast.makeText(view, "Purchase verification failed!", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * This is called when we get a response as to whether google iap is supported
     *
     * @param supported supported billing status
     * @param type transaction type
     */
    @Override
    public final void onBillingSupported(boolean supported, String type) {
        Log.i("SoftgamesWebView","supported: "+supported);
        // A null type is treated as in-app. Any other type stops here without calling
        // restoreDatabase or showing a dialog.
        if (type != null && !type.equals("inapp")) {
            // cannot continue with this unsupported type.
            Toast.makeText(view, "Unsupported purchase type!", Toast.LENGTH_LONG).show();
        } else {
            if (supported) {
                SoftgamesWebView.restoreDatabase(view);
            } else {
                view.showDialog(2);
            }
        }
    }
}
