package com.pj.collection.navtojs;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.pj.collection.common.UserInfoSP;

/**
 * The "native" object the pages call: BaseToJs's calls plus the ones whose messages the tab
 * fragments handle, and the page's hand-over of the signed-in user.
 */
public class AndroidtoJs extends BaseToJs {
  private Handler mHandler;

  public AndroidtoJs(Activity activity, Window window) {
    super(activity);
    this.activity = activity;
  }

  @Override
  public void setmHandler(Handler mHandler) {
    super.setmHandler(mHandler);
    this.mHandler = mHandler;
  }

  /**
   * @param strJson the signed-in user as JSON, kept for GetToken and GetBaseInfo
   */
  @JavascriptInterface
  public void SetUserInfo(String strJson) {
    UserInfoSP.saveUser(mContext, strJson);
  }

  @JavascriptInterface
  public void GetBaseInfo() {
    send(305209378, null);
  }

  /**
   * @param index the tab's position, as text
   */
  @JavascriptInterface
  public void SelectTab(String index) {
    send(1092, index);
  }

  @JavascriptInterface
  public void CallVideo(String roomid) {
    send(305209394, roomid);
  }

  private void send(int what, Object obj) {
    Message message = new Message();
    message.obj = obj;
    message.what = what;
    mHandler.sendMessage(message);
  }
}
