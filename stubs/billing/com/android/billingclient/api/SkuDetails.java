/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), which no registry here
 * serves: only the members that this project calls. See BillingClient.
 */
package com.android.billingclient.api;

public class SkuDetails {

  private final String mSku;
  private final String mType;

  SkuDetails(String sku, String type) {
    mSku = sku;
    mType = type;
  }

  public String getSku() {
    return mSku;
  }

  @Override
  public String toString() {
    // Real SkuDetails JSON also carries price and title.
    return "SkuDetails: {\"productId\":\"" + mSku + "\",\"type\":\"" + mType + "\"}";
  }
}
