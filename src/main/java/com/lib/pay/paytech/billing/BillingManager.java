/*
 * Wraps one BillingClient for an activity. The constructor builds the client with this object as
 * its purchase listener and starts the connection at once. Every later result, whether setup,
 * purchases or consumption, is handed to the given BillingUpdatesListener.
 * mBillingClientResponseCode records the setup answer so callers can check readiness, but
 * purchase, consume and SKU calls go straight to the client without consulting it. destroy ends
 * the connection, and nothing here reconnects afterwards.
 */
package com.lib.pay.paytech.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/**
 * Handles all the interactions with the Play Store billing client for one activity.
 */
public class BillingManager implements PurchasesUpdatedListener {

  // A response code of -1 means the billing client has not answered the connection yet
  private static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

  private static final String TAG = "BillingManager";

  private final Activity mActivity;
  private final BillingUpdatesListener mBillingUpdatesListener;
  private final BillingClient mBillingClient;
  /**
   * Assigned only by the setup callback, including non-OK codes. It keeps its last value after a
   * disconnect or destroy.
   */
  private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

  /**
   * Listener to the updates that happen when purchases list was updated or consumption of the item was finished
   */
  public interface BillingUpdatesListener {
    void onBillingClientSetupFinished();

    void onConsumeFinished(String token, @BillingResponse int result);

    void onPurchasesUpdated(@BillingResponse int resultCode, List<Purchase> purchases);
  }

  public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
    mActivity = activity;
    mBillingUpdatesListener = updatesListener;
    // Registering this object routes every purchase result to onPurchasesUpdated below.
    mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();

    Log.d(TAG, "Starting setup.");
    mBillingClient.startConnection(new BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(@BillingResponse int billingResponseCode) {
        Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);
        mBillingClientResponseCode = billingResponseCode;
        // Only OK reaches the listener. Any other setup code is just stored, so the listener never
        // hears of a failed setup.
        if (billingResponseCode == BillingResponse.OK) {
          mBillingUpdatesListener.onBillingClientSetupFinished();
        }
      }

      @Override
      public void onBillingServiceDisconnected() {
        // Only logged: no reconnect is attempted and the stored response code is left as it was.
        Log.w(TAG, "Billing service disconnected.");
      }
    });
  }

  /**
   * Handle a callback that purchases were updated from the Billing library
   */
  @Override
  public void onPurchasesUpdated(@BillingResponse int resultCode, List<Purchase> purchases) {
    Log.d(TAG, "Purchases updated. Response code: " + resultCode);
    // The code and list are passed on unchanged, so the listener must check the code before
    // relying on the purchases.
    mBillingUpdatesListener.onPurchasesUpdated(resultCode, purchases);
  }

  /**
   * Start a purchase flow
   */
  public void initiatePurchaseFlow(String skuId, @SkuType String billingType) {
    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build();
    // This code only reports whether the flow could start and is just logged. The purchase's
    // outcome arrives later through onPurchasesUpdated.
    int responseCode = mBillingClient.launchBillingFlow(mActivity, purchaseParams);
    Log.d(TAG, "Launching purchase flow for " + skuId + ". Response code: " + responseCode);
  }

  public void consumeAsync(String purchaseToken) {
    mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
      @Override
      public void onConsumeResponse(@BillingResponse int responseCode, String token) {
        Log.d(TAG, "Consumption finished. Token: " + token + ", result: " + responseCode);
        // The token is passed back so the listener can tell which consumption finished.
        mBillingUpdatesListener.onConsumeFinished(token, responseCode);
      }
    });
  }

  public void querySkuDetailsAsync(@SkuType String itemType, List<String> skuList,
                                   SkuDetailsResponseListener listener) {
    SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
    // The given listener is called by the client directly, bypassing BillingUpdatesListener.
    mBillingClient.querySkuDetailsAsync(params, listener);
  }

  /**
   * Returns the value Billing client response code or BILLING_MANAGER_NOT_INITIALIZED if the
   * client connection response was not received yet.
   */
  public int getBillingClientResponseCode() {
    return mBillingClientResponseCode;
  }

  /**
   * Clear the resources
   */
  public void destroy() {
    Log.d(TAG, "Destroying the manager.");
    // Later purchase, consume and query calls on this manager still go to the ended client.
    mBillingClient.endConnection();
  }
}
