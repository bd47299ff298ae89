/*
 * At process start, sets up the image loader, configures the shared RequestManager's user-facing
 * error tips and then initializes it, and installs the crash handler.
 */
package com.bralatro.user;

import android.app.Application;

import com.charlie.lee.androidcommon.http.RequestManager;
import com.bralatro.user.imageloader.YwbImageLoader;

public class MyApplication extends Application {
  @Override
  public void onCreate() {
    YwbImageLoader.initImageLoader(this);
    initNetwork();
    CrashHandler crashHandler = CrashHandler.getInstance();
    crashHandler.init(this);
  }

  private void initNetwork() {
    RequestManager rm = RequestManager.getInstance();
    rm.setTipTimeout("连接超时");
    rm.setTipNoHostAddress("连接服务器失败");
    // This tip comes from a string resource; the other tips are fixed literals.
    rm.setTipNoConnector(getString(R.string.no_connector));
    rm.setTipNetworkError("网络异常，请稍后重试试");
    rm.setTipConnectServerException("连接服务器失败");
    rm.init(this);
  }
}
