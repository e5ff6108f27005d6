/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), which no registry here
 * serves: only the members that this project calls. See BillingClient.
 */
package com.android.billingclient.api;

public class Purchase {

  private final String mOrderId;
  private final String mSku;
  private final String mPurchaseToken;
  private final long mPurchaseTime;

  /**
   * The real Purchase is parsed from JSON and a signature, not these fields.
   */
  Purchase(String orderId, String sku, String purchaseToken, long purchaseTime) {
    mOrderId = orderId;
    mSku = sku;
    mPurchaseToken = purchaseToken;
    mPurchaseTime = purchaseTime;
  }

  public String getOrderId() {
    return mOrderId;
  }

  public String getSku() {
    return mSku;
  }

  public String getPurchaseToken() {
    return mPurchaseToken;
  }

  public long getPurchaseTime() {
    return mPurchaseTime;
  }
}
