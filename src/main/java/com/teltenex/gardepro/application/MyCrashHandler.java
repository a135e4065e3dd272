/*
 * Wraps the default uncaught-exception handler that exists when register is called: each uncaught
 * exception is logged, then handed to that earlier handler.
 */
package com.teltenex.gardepro.application;

import zuo.biao.library.util.Log;

public class MyCrashHandler implements Thread.UncaughtExceptionHandler{
  private Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
  public MyCrashHandler() {
    mUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
  }

  @Override
  public void uncaughtException(Thread t, Throwable e) {
    Log.e("zxy","myCrashHandler...");
    mUncaughtExceptionHandler.uncaughtException(t,e);
  }

  public static void register(){
    Thread.setDefaultUncaughtExceptionHandler(new MyCrashHandler());
  }
}
