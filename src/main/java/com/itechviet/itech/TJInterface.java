/*
 * Declares a success callback carrying an integer placement, and a failure callback.
 */
package com.itechviet.itech;

public interface TJInterface {

  void onSuccess(int tjcPlacement);

  void onFail();
}
