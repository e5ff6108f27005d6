/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), which no registry here
 * serves: only the members that this project calls. See BillingClient.
 */
package com.android.billingclient.api;

public class BillingFlowParams {

  private String mSku;
  private String mSkuType;

  public static Builder newBuilder() {
    return new Builder();
  }

  public String getSku() {
    return mSku;
  }

  public String getSkuType() {
    return mSkuType;
  }

  public static class Builder {
    private final BillingFlowParams mParams = new BillingFlowParams();

    public Builder setSku(String sku) {
      mParams.mSku = sku;
      return this;
    }

    public Builder setType(@BillingClient.SkuType String type) {
      mParams.mSkuType = type;
      return this;
    }

    public BillingFlowParams build() {
      return mParams;
    }
  }
}
