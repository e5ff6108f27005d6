/*
 * Exercises the payment path under Robolectric. Tests launch RecordingActivity and tap its first
 * button, showBannerAds, which buys android.test.purchased as PAY_ITEMS at 1.99. They then run the
 * main looper so the billing client's posted answers arrive. Finally they assert on the recorded
 * IPayTech calls, the logs, the toasts and, for a paid purchase, the post-back caught by a local
 * HttpServer. The purchase flow answer is static in BillingClient, so tests that change it rely on
 * the @After method to restore USER_CANCELED.
 */
package com.lib.pay.paytech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PayTechTest {

  /** MainActivity as the app has it, with its IPayTech answers recorded. */
  public static class RecordingActivity extends MainActivity {
    /**
     * Record callbacks in arrival order. failed holds reason strings such as
     * "BillingResponse.USER_CANCELED" or "Error".
     */
    final List<String> paid = new ArrayList<>();
    final List<String> failed = new ArrayList<>();

    @Override public void onPaySuccess(String sSKUid) {
      paid.add(sSKUid);
    }

    @Override public void onPayFail(String sReason) {
      failed.add(sReason);
    }
  }

  @After
  public void answerPurchaseFlowAsPlayDoes() {
    // The answer is static and survives into the next test in the same JVM, so each test restores
    // the default here.
    BillingClient.setPurchaseFlowAnswer(BillingResponse.USER_CANCELED);
  }

  private static RecordingActivity launch() {
    // setup resumes the activity. idle then runs the connection answer that startConnection
    // posted, so billing is ready before any tap.
    RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
    idle();
    return activity;
  }

  private static void idle() {
    // Runs the tasks queued on the main looper, which is where the billing client delivers its
    // answers.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void tapShowBannerAds(MainActivity activity) {
    // Checking the text first makes a layout change fail here rather than tap the wrong button.
    Button button = (Button) activity.pLinearLayout.getChildAt(0);
    assertEquals("showBannerAds", button.getText().toString());
    button.performClick();
    idle();
  }

  private static boolean logged(String tag, String text) {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      // Matches a substring of any entry under the tag.
      if (item.msg.contains(text)) return true;
    }
    return false;
  }

  // Launch

  @Test
  public void launcherStartsMainActivityWhoseBillingConnects() {
    Context context = RuntimeEnvironment.getApplication();
    assertEquals(MainActivity.class.getName(), context.getPackageManager()
        .getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());

    // Only create runs and the looper is not idled, so the posted connection answer has not
    // arrived and the code is still -1.
    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
    ViewGroup screen = controller.get().pLinearLayout;
    assertEquals("showBannerAds", ((Button) screen.getChildAt(0)).getText().toString());
    assertEquals(-1, PayController.mBillingManager.getBillingClientResponseCode());
    idle();
    // After idle the connection answer has run and stored OK.
    assertEquals(BillingResponse.OK, PayController.mBillingManager.getBillingClientResponseCode());
  }

  // Buying an item, its result, and the post-back

  @Test
  public void paidPurchaseIsConsumedReportedAndPostedBack() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    URI postBackUrl = URI.create(context.getPackageManager()
        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
        .metaData.getString("com.itechviet.itech.POSTBACK_URL"));
    final BlockingQueue<String> received = new ArrayBlockingQueue<>(1);
    // Binds to the host and port of the manifest URL so the task's POST reaches this server. The
    // queue holds the single post-back expected.
    HttpServer receiver = HttpServer.create(new InetSocketAddress(postBackUrl.getHost(), postBackUrl.getPort()), 0);
    receiver.createContext(postBackUrl.getPath(), exchange -> {
      // The whole body is decoded at once. This works here because none of the values contain & or
      // =.
      received.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
          StandardCharsets.UTF_8));
      // A length of -1 sends the 200 status with no body.
      exchange.sendResponseHeaders(200, -1);
      exchange.close();
    });
    receiver.start();
    try {
      // Set before launch so the tap's purchase flow answers OK with one purchase.
      BillingClient.setPurchaseFlowAnswer(BillingResponse.OK);
      RecordingActivity activity = launch();
      tapShowBannerAds(activity);

      assertEquals(Arrays.asList("android.test.purchased"), activity.paid);
      assertTrue(activity.failed.isEmpty());
      // An OK consumption means the purchase's token was one the client had issued.
      assertTrue(logged("BillingManager", ", result: " + BillingResponse.OK));
      assertTrue(logged("PayController", "onConsumeFinished Ok"));
      // The post-back comes from a background thread, so the test waits up to 10 seconds on the
      // queue instead of idling the looper.
      String postBack = received.poll(10, TimeUnit.SECONDS);
      assertNotNull(postBack);
      assertEquals("package_name=com.lib.pay.paytech&type_select=PAY_ITEMS&sku=android.test.purchased&price=1.99",
          postBack);
    } finally {
      // Stopping in finally frees the port even when an assertion fails.
      receiver.stop(0);
    }
  }

  @Test
  public void cancelErrorAndNotReadyPurchasesFail() {
    RecordingActivity activity = launch();
    tapShowBannerAds(activity);
    // With the default answer, the cancellation reaches onPayFail as
    // "BillingResponse.USER_CANCELED".
    assertEquals(Arrays.asList("BillingResponse.USER_CANCELED"), activity.failed);

    BillingClient.setPurchaseFlowAnswer(BillingResponse.ERROR);
    tapShowBannerAds(activity);
    // An ERROR answer is reported as "Error", appended after the earlier failure.
    assertEquals(Arrays.asList("BillingResponse.USER_CANCELED", "Error"), activity.failed);
    assertTrue(activity.paid.isEmpty());

    // before the billing connection has answered
    RecordingActivity notReady = Robolectric.buildActivity(RecordingActivity.class).create().get();
    // Before the connection answers, showPurchase returns false and shows a toast, and onPayFail
    // is not called.
    assertFalse(PayController.showPurchase("android.test.purchased", "PAY_ITEMS", "1.99"));
    assertEquals("Show Purchase Fail !", ShadowToast.getTextOfLatestToast());
    assertTrue(notReady.failed.isEmpty());
  }

  // Listing SKUs

  @Test
  public void addSkuRowsShowsEachSkuFound() {
    launch();
    PayController.addSkuRows(Arrays.asList("android.test.purchased", "gold_100"));
    idle();
    // Exactly two toasts, one per SKU, because launching shows none.
    assertEquals(2, ShadowToast.shownToastCount());
    assertTrue(ShadowToast.showedToast("android.test.purchased"));
    assertTrue(ShadowToast.showedToast("gold_100"));
    assertTrue(logged("PayController", "List Sku: gold_100"));
  }

  // Shutting down

  @Test
  public void afterOnDestroyPurchasesAndQueriesFail() {
    RecordingActivity activity = launch();
    PayController.onDestroy();

    tapShowBannerAds(activity);
    // After onDestroy the tap still reaches onPayFail, with the same "Error" text as an ERROR
    // answer.
    assertEquals(Arrays.asList("Error"), activity.failed);

    PayController.addSkuRows(Arrays.asList("gold_100"));
    idle();
    assertTrue(logged("PayController", "Unsuccessful query"));
    // No toast appears because the failed query returns no SKU.
    assertEquals(0, ShadowToast.shownToastCount());
  }
}
