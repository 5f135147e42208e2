/*
 * Stand-in for the TalkingData game analytics SDK, which cannot be had here: it logs each call with
 * its arguments under the tag "TalkingData".
 */
package analytics;

import android.util.Log;

import java.util.Map;

public class TalkingDataGameAnalyticsSdk {
    private static final String TAG = "TalkingData";

    public void setAccount(String accountId, int accountType, int level, String gameServer, String accountName, int age, int gender) {
        Log.i(TAG, "setAccount " + accountId + " " + accountType + " " + level + " " + gameServer + " " + accountName + " " + age + " " + gender);
    }

    public void onEvent(String eventId, Map<String, Object> params) {
        Log.i(TAG, "onEvent " + eventId + " " + params);
    }

    public void onChargeRequest(String orderId, String iapId, int amount, String currencyType, int virtualAmount, String paymentType) {
        Log.i(TAG, "onChargeRequest " + orderId + " " + iapId + " " + amount + " " + currencyType + " " + virtualAmount + " " + paymentType);
    }

    public void onChargeSuccess(String orderId) {
        Log.i(TAG, "onChargeSuccess " + orderId);
    }
}
