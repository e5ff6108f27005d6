/*
 * Does its network work on AsyncTask's background thread, so the request never blocks the main
 * thread. Each run reads the post-back URL from the manifest meta-data and sends one form-encoded
 * POST. The response code or any failure is only logged, so callers get no result back.
 */
package com.itechviet.itech;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts a finished payment (package name, type, SKU and price, form-encoded) to the URL that the
 * manifest's com.itechviet.itech.POSTBACK_URL meta-data gives.
 */
public class PostBackPaymentAsyncTask extends AsyncTask<Void, Void, Void> {

  private static final String TAG_POSTBACK = "PostBackPayment";
  private static final String META_POSTBACK_URL = "com.itechviet.itech.POSTBACK_URL";

  private final Context mContext;
  private final String mTypeSelect;
  private final String mSKU;
  private final String mPrice;

  public PostBackPaymentAsyncTask(Activity pActivity, String pTypeSelect, String pSKU, String pPrice) {
    // Only the application context is kept, so the task holds no reference to the activity while
    // the request runs.
    mContext = pActivity.getApplicationContext();
    mTypeSelect = pTypeSelect;
    mSKU = pSKU;
    mPrice = pPrice;
  }

  @Override
  protected Void doInBackground(Void... params) {
    HttpURLConnection connection = null;
    try {
      String packageName = mContext.getPackageName();
      ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      // If the manifest has no meta-data, metaData is null and this throws. If the key is missing,
      // new URL(null) throws MalformedURLException. Both end in the catch below.
      String postBackUrl = info.metaData.getString(META_POSTBACK_URL);
      // Each value is URL-encoded, and a null value makes URLEncoder throw, which is caught below.
      // Example: SKU android.test.purchased, type PAY_ITEMS and price 1.99 from package
      // com.lib.pay.paytech give
      // package_name=com.lib.pay.paytech&type_select=PAY_ITEMS&sku=android.test.purchased&price=1.99.
      byte[] body = ("package_name=" + URLEncoder.encode(packageName, "UTF-8")
          + "&type_select=" + URLEncoder.encode(mTypeSelect, "UTF-8")
          + "&sku=" + URLEncoder.encode(mSKU, "UTF-8")
          + "&price=" + URLEncoder.encode(mPrice, "UTF-8")).getBytes("UTF-8");
      connection = (HttpURLConnection) new URL(postBackUrl).openConnection();
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      OutputStream out = connection.getOutputStream();
      out.write(body);
      out.close();
      // Reading the response code waits for the server's reply. Any status, including an error
      // status, is only logged.
      Log.d(TAG_POSTBACK, "Post back " + mSKU + " : HTTP " + connection.getResponseCode());
    } catch (Exception e) {
      Log.e(TAG_POSTBACK, "Post back " + mSKU + " failed : " + e);
    } finally {
      // The connection is released whether the post succeeded or threw.
      if (connection != null) connection.disconnect();
    }
    return null;
  }
}
