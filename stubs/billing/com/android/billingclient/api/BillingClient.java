/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), which no registry here
 * serves, with only the members that this project calls. It answers like Play with nobody paying:
 * - the connection answers OK, asynchronously on the main thread;
 * - the purchase flow answers USER_CANCELED with no purchases, unless a test's own call to
 *   setPurchaseFlowAnswer sets another code: OK answers one Purchase of the SKU asked, any other
 *   code answers that code with no purchases;
 * - consuming a token that it issued answers OK, any other token ITEM_NOT_OWNED;
 * - a SKU query answers OK with a SkuDetails for each SKU asked;
 * - before the connection answers and after it ends, calls answer SERVICE_DISCONNECTED.
 * Every answer comes on the main thread and is logged.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BillingClient {

  public @interface BillingResponse {
    int SERVICE_DISCONNECTED = -1;
    int OK = 0;
    int USER_CANCELED = 1;
    int ERROR = 6;
    int ITEM_NOT_OWNED = 8;
  }

  public @interface SkuType {
    String INAPP = "inapp";
  }

  private static final String TAG = "BillingClient";

  private static int sPurchaseFlowAnswer = BillingResponse.USER_CANCELED;
  private static int sOrderCount = 0;

  private final Handler mMainHandler = new Handler(Looper.getMainLooper());
  private final PurchasesUpdatedListener mPurchasesUpdatedListener;
  private final Set<String> mIssuedTokens = new HashSet<>();
  private boolean mReady = false;

  /** For tests only: the code that the purchase flow answers from now on. */
  public static void setPurchaseFlowAnswer(@BillingResponse int responseCode) {
    sPurchaseFlowAnswer = responseCode;
  }

  private BillingClient(PurchasesUpdatedListener listener) {
    mPurchasesUpdatedListener = listener;
  }

  /**
   * The context is ignored here, while the real builder keeps it to bind to the Play billing
   * service.
   */
  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  public static final class Builder {
    private PurchasesUpdatedListener mListener;

    private Builder() {
    }

    public Builder setListener(PurchasesUpdatedListener listener) {
      mListener = listener;
      return this;
    }

    /**
     * A null listener is accepted here; the real builder's build throws IllegalArgumentException
     * without one.
     */
    public BillingClient build() {
      return new BillingClient(mListener);
    }
  }

  public void startConnection(final BillingClientStateListener listener) {
    mMainHandler.post(new Runnable() {
      @Override
      public void run() {
        mReady = true;
        Log.i(TAG, "Connection: answering " + BillingResponse.OK);
        listener.onBillingSetupFinished(BillingResponse.OK);
      }
    });
  }

  /**
   * Here ending only clears mReady; the real client also unbinds from the service.
   */
  public void endConnection() {
    mReady = false;
    Log.i(TAG, "Connection ended");
  }

  /**
   * No purchase screen is shown here; the real flow opens Play's purchase UI over the activity.
   */
  public int launchBillingFlow(Activity activity, BillingFlowParams params) {
    final int responseCode = mReady ? sPurchaseFlowAnswer : BillingResponse.SERVICE_DISCONNECTED;
    final List<Purchase> purchases = responseCode == BillingResponse.OK
        ? Collections.singletonList(issuePurchase(params.getSku())) : null;
    Log.i(TAG, "Purchase flow for " + params.getSku() + " (" + params.getSkuType() + "): answering " + responseCode);
    mMainHandler.post(new Runnable() {
      @Override
      public void run() {
        mPurchasesUpdatedListener.onPurchasesUpdated(responseCode, purchases);
      }
    });
    // launching the flow itself fails only without a connection
    return mReady ? BillingResponse.OK : responseCode;
  }

  private Purchase issuePurchase(String sku) {
    String token = UUID.randomUUID().toString();
    mIssuedTokens.add(token);
    return new Purchase("GPA.0000-0000-0000-" + (++sOrderCount), sku, token, System.currentTimeMillis());
  }

  public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
    final int responseCode = !mReady ? BillingResponse.SERVICE_DISCONNECTED
        : mIssuedTokens.remove(purchaseToken) ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
    Log.i(TAG, "Consume " + purchaseToken + ": answering " + responseCode);
    mMainHandler.post(new Runnable() {
      @Override
      public void run() {
        listener.onConsumeResponse(responseCode, purchaseToken);
      }
    });
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
    final int responseCode = mReady ? BillingResponse.OK : BillingResponse.SERVICE_DISCONNECTED;
    final List<SkuDetails> details = new ArrayList<>();
    for (String sku : mReady ? params.getSkusList() : Collections.<String>emptyList()) {
      details.add(new SkuDetails(sku, params.getSkuType()));
    }
    Log.i(TAG, "SKU query for " + params.getSkusList() + ": answering " + responseCode);
    mMainHandler.post(new Runnable() {
      @Override
      public void run() {
        listener.onSkuDetailsResponse(responseCode, details);
      }
    });
  }
}
