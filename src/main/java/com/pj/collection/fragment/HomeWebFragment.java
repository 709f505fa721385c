/*
 * Hosts a bundled HTML home page and answers its JavaScript bridge. loadUrl registers an
 * AndroidtoJs object as native with mTestHandler, so requests from the page arrive as messages
 * whose what code picks a branch. Each branch calls a JavaScript function back through
 * evaluateJavascript, starts another activity, switches HomeActivity's bottom tab, or runs the
 * update check. The static context set in initView is shared with showUpdateData and its dialog
 * listeners, so initView must have run before an update message is handled.
 */
package com.pj.collection.fragment;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.pj.collection.activity.HomeActivity;
import com.pj.collection.activity.NewWebActivity;
import com.pj.collection.activity.VideoChatViewActivity;
import com.pj.collection.activity.WebActivity;
import com.pj.collection.base.BaseFragment;
import com.pj.collection.base.HaiBaoApplication;
import com.pj.collection.common.Constant;
import com.pj.collection.common.UserInfoSP;
import com.pj.collection.model.UpdateBean;
import com.pj.collection.navtojs.AndroidtoJs;
import com.pj.collection.navtojs.jsmodel.ActivityJump;
import com.pj.collection.navtojs.jsmodel.ResponseModel;
import com.pj.collection.service.DownloadService;
import com.pj.collection.utils.DialogUtils;
import com.pj.collection.utils.VersionUtils;
import com.tencent.smtt.sdk.ValueCallback;

public class HomeWebFragment extends BaseFragment {
    public String mHomeUrl;
    public String title;
    /**
     * Static, so the last instance to run initView sets it for all; showUpdateData and its dialog
     * listeners use it for system services, the progress dialog and the download service.
     */
    public static Context context;
    /**
     * Created only when the user accepts the update dialog; it cannot be dismissed by touching
     * outside or pressing back.
     */
    private ProgressDialog pd;

    {
        mHomeUrl = "file:///android_asset/html/home/main.html";
    }

    public static HomeWebFragment newInstance() {
        return new HomeWebFragment();
    }

    @Override
    protected void initData() {
    }


    @Override
    public void loadUrl() {
        // The bridge gets this fragment's handler so calls from the page come back as messages to
        // mTestHandler; it is added before loadUrl so the page can reach it as native while
        // loading.
        AndroidtoJs mAndroidtoJs = new AndroidtoJs(getActivity(), getActivity().getWindow());
        mAndroidtoJs.setmHandler(mTestHandler);
        mWebView.addJavascriptInterface(mAndroidtoJs, "native");

        mWebView.loadUrl(mHomeUrl);
    }

    @Override
    public void initView() {
        context = mContext;
    }

    @Override
    public void bindEvent() {

    }

    /**
     * Turns a string into a JavaScript argument: text Gson parses as JSON is re-serialized, so
     * objects and arrays reach the page as values; text that fails to parse is written as an
     * escaped JSON string; a null reference becomes the literal null.
     */
    private static String toJsValue(String raw) {
        if (raw == null) {
            return "null";
        }
        Gson gson = new Gson();
        try {
            return gson.toJson(new JsonParser().parse(raw));
        } catch (JsonParseException e) {
            return gson.toJson(raw);
        }
    }

    public void toJsNetSuccess(ResponseModel data) {
        // String.valueOf turns a null result into "null", which parses as JSON null, so the
        // callback named by getFunction then receives null.
        mWebView.evaluateJavascript("javascript:" + data.getFunction() + "(" + toJsValue(String.valueOf(data.getResult())) + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String returnByMethod) {


            }
        });
    }

    public void toJsNetFailure(ResponseModel data) {
        // The failure callback named by getRefunction is called with no arguments.
        mWebView.evaluateJavascript("javascript:" + data.getRefunction() + "()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String returnByMethod) {
            }
        });
    }

    /**
     * 向js推送数据 调用js函数pushData()
     */
    public void pushData(String data) {
        mWebView.evaluateJavascript("javascript:pushData(" + toJsValue(data) + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String returnByMethod) {
            }
        });
    }
    /**
     * javascript:sendToken(token)
     * 暴露sendToken(token)接口 向js发送token
     *
     * @param token
     */
    public void sendToken(String token) {
        // Unlike toJsValue, the token is always quoted as a JSON string; a null token arrives as
        // the string "null", not JavaScript null.
        mWebView.evaluateJavascript("javascript:sendToken(" + new Gson().toJson(String.valueOf(token)) + " )", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String returnByMethod) {
            }
        });
    }

    /**
     * 页面跳转
     *
     * @param activityJump
     */
    public void PageAdjustment(ActivityJump activityJump) {//无title跳NewWebActivity 否则跳WebActivity
        Gson mGson = new Gson();
        if ("".equals(activityJump.getTitle())) {//(url+data)
            String dataJson = mGson.toJson(activityJump.getData());
            String mHomeUrl = "file:///android_asset/" + activityJump.getUrl() + ".html";
            Intent intent = new Intent(mContext, NewWebActivity.class);
            intent.putExtra("url", mHomeUrl);
            intent.putExtra("title", activityJump.getTitle());
            intent.putExtra("data", dataJson);
            startActivityForResult(intent, 10020);
        } else {//(url+title+data)
            // In this branch getUrl goes unchanged into the url extra, and the asset path is built
            // from getData and sent as the data extra.
            String mHomeUrl = "file:///android_asset/" + activityJump.getData() + ".html";
            Intent intent = new Intent(mContext, WebActivity.class);
            intent.putExtra("url", activityJump.getUrl());
            intent.putExtra("title", activityJump.getTitle());
            intent.putExtra("data", mHomeUrl);
            startActivityForResult(intent, 10020);
        }
    }


    /**
     * 提供个人信息
     */
    public void GetBaseInfo() {

        Gson mGson = new Gson();
        // The user is serialized by Gson and spliced in unquoted, so BaseInfo receives an object
        // literal, or null when getUser returns null.
        String json = mGson.toJson(UserInfoSP.getUser(mContext));
        mWebView.evaluateJavascript("javascript:BaseInfo(" + json + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String returnByMethod) {

            }
        });
    }

    private void selectTab(String constants) {
        // Integer.valueOf throws NumberFormatException on non-numeric text, and
        // HomeActivity.instense must already be set.
        Integer integer = Integer.valueOf(constants);
        HomeActivity.instense.bottomNavigationBar.selectTab(integer);
    }

    /**
     * 视频通话
     */
    private void callVideo(String roomid) {
        Intent intent = new Intent(mContext, VideoChatViewActivity.class);
        intent.putExtra("roomid", roomid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 10003 is what onActivityResult matches to tell the page the call ended.
        startActivityForResult(intent, 10003);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10003 && data != null) {
            //挂断视频
            String time = data.getStringExtra("time");
            // The time extra is spliced in unquoted, so it must already be a valid JavaScript
            // expression such as a number; a missing extra yields hangVideo(null).
            mWebView.evaluateJavascript("javascript:hangVideo(" + time + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String returnByMethod) {

                }
            });
        }
    }



    //定义动作的类型
    private static final int SELECT_TAB = 1092;
    private static final int SHOW_UPDATE = 1096;//检查更新
    /**
     * These codes choose the branch in mTestHandler; a message with any other what value passes
     * through the switch with no action.
     */
    private static final int SENDTOKEN = 305209344;//发送TOKEN
    private static final int ACTIVITYJUMP = 305209345;//调转页面
    private static final int TOJSNetSUCCESS = 305209347;//接口成功
    private static final int TOJSNETFAILURE = 305209348;//接口失败
    private static final int GET_BASE_INFO = 305209378;
    private static final int CALL_VIDEO = 305209394;

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates this
     * fragment, so every branch, including evaluateJavascript and activity starts, runs on that
     * thread.
     */
    public Handler mTestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case SENDTOKEN:
                    // A null obj throws here; the other branches cast obj to the type their code
                    // implies and throw ClassCastException on a mismatch.
                    String s = msg.obj.toString();
                    sendToken(s);
                    break;
                case ACTIVITYJUMP:
                    ActivityJump data1 = (ActivityJump) msg.obj;
                    PageAdjustment(data1);
                    break;
                case TOJSNetSUCCESS:
                    ResponseModel data = (ResponseModel) msg.obj;
                    toJsNetSuccess(data);
                    break;
                case TOJSNETFAILURE:
                    ResponseModel data2 = (ResponseModel) msg.obj;
                    toJsNetFailure(data2);
                    break;
                case GET_BASE_INFO:
                    GetBaseInfo();
                    break;
                case SELECT_TAB:
                    String constants = ((String) msg.obj);
                    selectTab(constants);
                    break;
                case SHOW_UPDATE:
                    UpdateBean updateBean = (UpdateBean) msg.obj;
                    showUpdateData(updateBean);
                    break;
                case CALL_VIDEO:
                    String roomid = (String) msg.obj;
                    callVideo(roomid);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public  void showUpdateData(UpdateBean data) {
        String pathName = data.getDownloadurl();
        // Stored before the version check, so the shared download URL is updated even when no
        // dialog is shown.
        Constant.URL_APK_UPDATE = pathName;
        final String name = String.valueOf(VersionUtils.getVersionName(context));
        String appeditionsn = data.getAppeditionsn();
        int i = VersionUtils.compareVersion(name, appeditionsn);

        // Only a negative comparison result shows the dialog; zero or positive leaves the screen
        // as it is.
        if (i < 0) {
            if (data.getIsmandatory()) {
                //强制更新
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancelAll();
            }
            DialogUtils.showConfirmDialogNo(mContext, "版本更新", data.getComment(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Accepting clears notifications, shows the uncancellable progress
                            // dialog and starts DownloadService through the shared static context.
                            dialog.dismiss();
                            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            mNotificationManager.cancelAll();
                            pd = new ProgressDialog(context);
                            pd.setMessage("下载完成后请重新安装");
                            pd.setCanceledOnTouchOutside(false);
                            pd.setCancelable(false);
                            pd.show();
                            Intent intent = new Intent(context, DownloadService.class);
                            context.startService(intent);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Declining a mandatory update calls the exit methods of HomeActivity
                            // and the application; declining an optional one only dismisses the
                            // dialog.
                            if (data.getIsmandatory()) {
                                HomeActivity.instense.exit();
                                HaiBaoApplication.getInstance().exit();
                            }
                        }
                    }
            );
        }
    }
}
