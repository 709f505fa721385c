/*
 * Bridges JavaScript running in a WebView to native code. Each @JavascriptInterface method either
 * reads a stored value, parses a JSON argument with Gson, or starts an asynchronous HTTP call
 * through NetUtils. It then hands the outcome to the owner's Handler as a Message whose what code
 * tells the kind of result. The Handler must be set with setmHandler before the page calls any
 * method, because every path ends in mHandler.sendMessage. Nothing is returned to JavaScript
 * directly; replies travel only through the Handler.
 */
package com.pj.collection.navtojs;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.pj.collection.common.UserInfoSP;
import com.pj.collection.navtojs.jsmodel.ActivityJump;
import com.pj.collection.navtojs.jsmodel.GetModel;
import com.pj.collection.navtojs.jsmodel.PostModel;
import com.pj.collection.navtojs.jsmodel.ResponseModel;
import com.pj.collection.utils.JsonUtils;
import com.pj.collection.utils.NetUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class BaseToJs {
  public void setmHandler(Handler mHandler) {
    this.mHandler = mHandler;
  }

  /**
   * Receives every result. JavaScript-interface methods run on a WebView background thread and
   * network callbacks on OkHttp threads, so posting here is how results reach the thread that owns
   * this Handler.
   */
  private Handler mHandler;
  public Activity activity = null;
  Context mContext;
  public BaseToJs(Context context) {
    mContext = context;
  }

  @JavascriptInterface
  public void GetToken(){
    // Sends the stored user's token under code 305209344; the receiver reads it from message.obj.
    Message message = new Message();
    message.obj = UserInfoSP.getUser(mContext).getToken();
    message.what = 305209344;
    mHandler.sendMessage(message);
  }

  @JavascriptInterface
  public void PageAdjustment(String strJson){
    Gson gson = new Gson();
    // Parses the page's JSON into an ActivityJump and forwards it under 305209345.
    // PageAdjustmentLast does the same under 305209346, so the receiver tells the two apart only
    // by the code.
    ActivityJump activityJump = gson.fromJson(strJson,ActivityJump.class);
    Message message = new Message();
    message.obj = activityJump;
    message.what = 305209345;
    mHandler.sendMessage(message);
  }
  @JavascriptInterface
  public void PageAdjustmentLast(String strJson){
    Gson gson = new Gson();
    ActivityJump activityJump = gson.fromJson(strJson,ActivityJump.class);
    Message message = new Message();
    message.obj = activityJump;
    message.what = 305209346;
    mHandler.sendMessage(message);
  }
  @JavascriptInterface
  public void SetRightBtn(String strJson) {
  }
  /**
   * @param strJson 请求参数json
   * @Description: post请求
   */
  @JavascriptInterface
  public void PostRequest(String strJson) {
    Gson gson = new Gson();
    final PostModel request = gson.fromJson(strJson, PostModel.class);
    // Serialises postdata back to JSON and has JsonUtils turn it into a Map, which becomes the
    // request parameters.
    Map params = JsonUtils.getMap(gson.toJson(request.getPostdata()));
    // The address is url and methodname joined with no separator, so url must end with the slash
    // that methodname lacks, e.g. a url ending in "/" plus "api/Android/GetAppMenus".
    NetUtils.getInstance().postDataAsynToNet(request.getUrl() + request.getMethodname(), params, new NetUtils.MyNetCall() {
      @Override
      public void success(Call call, Response response) throws IOException {
        // A response body can be read only once. The raw text is passed on unparsed under
        // 305209347, with refunction and function copied from the request so the receiver can
        // route it.
        String string = response.body().string();
        ResponseModel responseModel = new ResponseModel();
        responseModel.setRefunction(request.getRefunction());
        responseModel.setFunction(request.getFunction());
        responseModel.setResult(string);
        Message message = new Message();
        message.obj = responseModel;
        message.what = 305209347;
        mHandler.sendMessage(message);
      }

      @Override
      public void failed(Call call, IOException e) {
        // On failure no result text exists, so only refunction is carried, under 305209348.
        ResponseModel responseModel = new ResponseModel();
        responseModel.setRefunction(request.getRefunction());
        Message message = new Message();
        message.what = 305209348;
        message.obj = responseModel;
        mHandler.sendMessage(message);
      }
    });
  }

  @JavascriptInterface
  public void GetRequest(String strJson) {
    Gson gson = new Gson();
    // Same flow as PostRequest but with no body. A success carries function and the raw body under
    // 305209347.
    final GetModel request = gson.fromJson(strJson, GetModel.class);
    NetUtils.getInstance().getDataAsynFromNet(request.getUrl() + request.getMethodname(), new NetUtils.MyNetCall() {
      @Override
      public void success(Call call, Response response) throws IOException {
        String string = response.body().string();
        Message message = new Message();
        ResponseModel responseModel = new ResponseModel();
        responseModel.setFunction(request.getFunction());
        responseModel.setResult(string);
        message.obj = responseModel;
        message.what = 305209347;
        mHandler.sendMessage(message);
      }

      @Override
      public void failed(Call call, IOException e) {
        ResponseModel responseModel = new ResponseModel();
        responseModel.setRefunction(request.getRefunction());
        Message message = new Message();
        message.what = 305209348;
        message.obj = responseModel;
        mHandler.sendMessage(message);
      }
    });
  }

}
