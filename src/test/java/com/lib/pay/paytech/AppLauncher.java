/*
 * Runs the launch intent's activity through Robolectric's lifecycle and drives the main looper by
 * hand. settle drains queued tasks, printNewToast reports each new toast once, and buttons walks
 * the view tree. Taps and settling alternate, so each tap's posted answers and toasts are printed
 * before the next tap.
 */
package com.lib.pay.paytech;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android's launcher would, with Robolectric as the Android host: not a test (surefire's
 * includes leave it out), it is what the README's start command runs. It prints the screen's buttons, taps
 * each button named in -Dtap (comma-separated), prints the toasts shown and the log, and destroys the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

  @Test
  public void launch() throws Exception {
    // Sends android.util.Log output to standard output, interleaved with the printed lines.
    ShadowLog.stream = System.out;
    Context context = RuntimeEnvironment.getApplication();
    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> activityClass =
        Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
    System.out.println("Launching " + activityClass.getName());
    // setup() runs create, start and resume, so the screen exists before any tap.
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launchIntent).setup();
    settle();

    View content = controller.get().findViewById(android.R.id.content);
    for (Button button : buttons(content)) {
      System.out.println("Screen shows button: " + button.getText());
    }
    // With no property the split gives one empty name, which the check below skips. For example,
    // -Dtap=showBannerAds taps every button with that text.
    for (String name : System.getProperty("tap", "").split(",")) {
      if (name.isEmpty()) continue;
      // The buttons are collected again for each name, so views added by an earlier tap are found.
      // Every button with matching text is tapped.
      for (Button button : buttons(content)) {
        if (name.contentEquals(button.getText())) {
          System.out.println("Tapping: " + name);
          button.performClick();
          // Checking right after the click catches a toast shown synchronously by the click
          // itself.
          printNewToast();
          settle();
        }
      }
    }
    controller.pause().stop().destroy();
    System.out.println("Activity destroyed");
  }

  /**
   * Counts the toasts already printed, so comparing it with ShadowToast's count prints each new
   * toast once.
   */
  private static int sToastsPrinted = 0;

  private static void printNewToast() {
    if (ShadowToast.shownToastCount() > sToastsPrinted) {
      sToastsPrinted = ShadowToast.shownToastCount();
      System.out.println("Toast shown: " + ShadowToast.getTextOfLatestToast());
    }
  }

  /** Runs what the main thread has queued, task by task, giving background work a moment to post its results. */
  private static void settle() throws InterruptedException {
    // Five rounds with 100 ms pauses give work on other threads about half a second to post
    // results back to the main looper.
    for (int i = 0; i < 5; i++) {
      while (!shadowOf(Looper.getMainLooper()).isIdle()) {
        shadowOf(Looper.getMainLooper()).runOneTask();
        printNewToast();
      }
      Thread.sleep(100);
    }
  }

  private static List<Button> buttons(View view) {
    List<Button> found = new ArrayList<>();
    // Walks the tree depth-first in child order, so buttons are returned in layout order.
    if (view instanceof Button) {
      found.add((Button) view);
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        found.addAll(buttons(((ViewGroup) view).getChildAt(i)));
      }
    }
    return found;
  }
}
