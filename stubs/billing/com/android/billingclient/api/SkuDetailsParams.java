/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient.api), which no registry here
 * serves: only the members that this project calls. See BillingClient.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

  private List<String> mSkusList;
  private String mSkuType;

  public static Builder newBuilder() {
    return new Builder();
  }

  public List<String> getSkusList() {
    return mSkusList;
  }

  public String getSkuType() {
    return mSkuType;
  }

  public static class Builder {
    private final SkuDetailsParams mParams = new SkuDetailsParams();

    public Builder setSkusList(List<String> skusList) {
      mParams.mSkusList = skusList;
      return this;
    }

    public Builder setType(@BillingClient.SkuType String type) {
      mParams.mSkuType = type;
      return this;
    }

    public SkuDetailsParams build() {
      return mParams;
    }
  }
}
