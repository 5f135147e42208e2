/*
 * Stand-in for the Trackingio tracking SDK, which cannot be had here: it logs each call with
 * its arguments under the tag "Trackingio".
 */
package analytics;

import android.util.Log;

import java.util.Map;

public class TrackingioSdk {
    private static final String TAG = "Trackingio";

    public void loginSuccess(String accountId) {
        Log.i(TAG, "loginSuccess " + accountId);
    }

    public void onEvent(String eventId, Map<String, Object> params) {
        Log.i(TAG, "onEvent " + eventId + " " + params);
    }

    public void exitSdk() {
        Log.i(TAG, "exitSdk");
    }

    public void payment(String orderId, String paymentType, String currencyType, int amount) {
        Log.i(TAG, "payment " + orderId + " " + paymentType + " " + currencyType + " " + amount);
    }
}
