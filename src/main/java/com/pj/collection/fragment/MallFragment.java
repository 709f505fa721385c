/*
 * Hosts a bundled mall page and answers its JavaScript bridge with a smaller set of actions than
 * the home fragment. loadUrl registers an AndroidtoJs bridge named native with mTestHandler, and
 * each message code either calls a page function back through evaluateJavascript, opens another
 * page in NewWebActivity, or switches HomeActivity's bottom tab.
 */
package com.pj.collection.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.pj.collection.activity.HomeActivity;
import com.pj.collection.activity.NewWebActivity;
import com.pj.collection.base.BaseFragment;
import com.pj.collection.navtojs.AndroidtoJs;
import com.pj.collection.navtojs.jsmodel.ActivityJump;
import com.pj.collection.navtojs.jsmodel.ResponseModel;
import com.tencent.smtt.sdk.ValueCallback;

public class MallFragment extends BaseFragment {
    public String mHomeUrl;
    public String title;
    /**
     * Static, so every instance shares it; initView overwrites it with this fragment's context.
     */
    public static Context context;

    private static final int SELECT_TAB = 1092;

    {
        mHomeUrl = "file:///android_asset/new/html/home/Mall.html";
    }

    public static MallFragment newInstance() {
        return new MallFragment();
    }

    @Override
    protected void initData() {
    }



    @Override
    public void loadUrl() {
        // Giving the bridge this fragment's handler routes the page's calls to mTestHandler; it is
        // registered before loadUrl so the page sees native while loading.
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
     * Valid JSON is re-serialized so objects and arrays reach the page as values; text that fails
     * to parse is sent as an escaped JSON string, and null as the literal null.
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
        // A null result becomes "null" via String.valueOf and then JSON null, so the callback
        // named by getFunction receives null.
        mWebView.evaluateJavascript("javascript:" + data.getFunction() + "(" + toJsValue(String.valueOf(data.getResult())) + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String returnByMethod) {

            }
        });
    }

    public void toJsNetFailure(ResponseModel data) {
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
        // The token is always quoted; a null token arrives as the string "null".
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
    public void PageAdjustment(ActivityJump activityJump) {
        Gson mGson = new Gson();
        String dataJson = mGson.toJson(activityJump.getData());
        String mHomeUrl = "file:///android_asset/" + activityJump.getUrl() + ".html";
        Intent intent = new Intent(mContext, NewWebActivity.class);
        intent.putExtra("url", mHomeUrl);
        intent.putExtra("title", activityJump.getTitle());
        intent.putExtra("data", dataJson);
        startActivityForResult(intent, 10020);
    }


    private void selectTab(String constants) {
        // Integer.valueOf throws on non-numeric text, and HomeActivity.instense must be set before
        // a tab message arrives.
        Integer integer = Integer.valueOf(constants);
        HomeActivity.instense.bottomNavigationBar.selectTab(integer);
    }
    //定义动作的类型
    private static final int TOJSNetSUCCESS = 305209347;//接口成功
    private static final int TOJSNETFAILURE = 305209348;//接口失败
    private static final int ACTIVITYJUMP = 305209345;//调转页面
    private static final int SENDTOKEN = 305209344;//发送TOKEN


    /**
     * Bound to the looper of the thread that creates the fragment; five codes are handled, so the
     * home fragment's update, base-info and video codes fall through with no action.
     */
    public Handler mTestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SENDTOKEN:
                    // A null obj throws here, and the other branches' casts throw
                    // ClassCastException if obj has another type.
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
                case SELECT_TAB:
                    String constants = ((String) msg.obj);
                    selectTab(constants);
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
