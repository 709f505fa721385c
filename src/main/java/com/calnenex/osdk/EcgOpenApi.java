/*
 * Acts as a process-wide entry point for an ECG SDK. initOsdk stores the app credentials, creates
 * the database, preference, server and device helpers, prepares the storage directory and logging,
 * and may restore or re-run a previous login. Login, register, send, query and reply check their
 * inputs on the caller's thread, run the server request on a new background thread, and post each
 * result back to the main looper through publicStaticHandle. The instance fields are null until
 * initOsdk has run, so the other methods need it first; finishSdk drops them again along with the
 * singleton. Login state lives both in checkLoginOk and in the stored preference login info, which
 * most flows read or clear together.
 */
package com.calnenex.osdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.calnenex.osdk.beans.CollectErr;
import com.calnenex.osdk.beans.LoginErr;
import com.calnenex.osdk.beans.QueryErr;
import com.calnenex.osdk.beans.Record;
import com.calnenex.osdk.beans.RegisterErr;
import com.calnenex.osdk.beans.RegisterInfo;
import com.calnenex.osdk.beans.ReplyErr;
import com.calnenex.osdk.beans.Report;
import com.calnenex.osdk.beans.SendErr;
import com.calnenex.osdk.beans.UserInfo;
import com.calnenex.osdk.db.DBApi;
import com.calnenex.osdk.network.service.control.OsdkServiceHelper;
import com.calnenex.osdk.network.service.request.LoginRequest;
import com.calnenex.osdk.network.service.request.QueryEcgRequest;
import com.calnenex.osdk.network.service.request.RegisterRequest;
import com.calnenex.osdk.network.service.request.ReplyEcgRequest;
import com.calnenex.osdk.network.service.request.SendEcgRequest;
import com.calnenex.osdk.network.service.result.BjResultParser;
import com.calnenex.osdk.network.service.result.LoginResult;
import com.calnenex.osdk.network.service.result.QueryEcgResult;
import com.calnenex.osdk.network.service.result.RegisterResult;
import com.calnenex.osdk.network.service.result.ReplyEcgResult;
import com.calnenex.osdk.network.service.result.SendEcgResult;
import com.calnenex.osdk.sdkUtils.EcgSdkHelper;
import com.calnenex.osdk.util.EcgLog;
import com.calnenex.osdk.util.EcgUtil;
import com.calnenex.osdk.util.FileLogUtil;
import com.calnenex.osdk.util.MD5Util;
import com.calnenex.osdk.util.SdkPreference;
import com.calnenex.osdk.util.StringUtil;
import com.valbedor.file.exception.UnknowFileException;
import com.valbedor.file.exception.UnsupportedVersionException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Singleton whose working fields are filled by the first initOsdk call and cleared by finishSdk;
 * getInstance creates a new instance after finishSdk has nulled mHelper.
 */
public class EcgOpenApi {
    /**
     * Passed to both EcgLog.initLog and FileLogUtil.initLog during initialisation.
     */
    public static final boolean DEBUG_LOG = false;
    public static final int SERVER_TYPE = 4;
    private final String TAG = "EcgOpenApi";
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile EcgOpenApi mHelper = null;
    /**
     * Static and shared across instances; startRecord overwrites it with the requested mode, and
     * it stays RECORD_MODE_30 until then.
     */
    private static EcgOpenApiHelper.RECORD_MODE record_mode = EcgOpenApiHelper.RECORD_MODE.RECORD_MODE_30;
    private Context appContext;
    private String appVersionName;
    private int appVersionCode;
    private String appId;
    private String appSecret;
    private String UserOrgName;
    private String appPackageId;
    /**
     * Storage root built by initDir; null before initialisation and again after finishSdk.
     */
    private static String rootDir = null;
    /**
     * Bound to the main looper, so every result produced on a background thread is delivered to
     * callbacks on the UI thread.
     */
    public static final Handler publicStaticHandle = new Handler(Looper.getMainLooper());

    /**
     * compareAndSet on this flag makes initOsdk run its setup only once per instance.
     */
    private AtomicBoolean initOk = new AtomicBoolean(false);
    /**
     * True after a successful server login, or at start-up when stored credentials exist; cleared
     * on failed login or logout.
     */
    private AtomicBoolean checkLoginOk = new AtomicBoolean(false);
    /**
     * Set to true at the start of every login attempt, whether automatic or caller-driven.
     */
    private AtomicBoolean isCallLogin = new AtomicBoolean(false);

    private EcgOpenApiCallback.RecordCallback mRecordCallback;
    /**
     * These three helpers are obtained in initOsdk and set back to null by finishSdk.
     */
    private DBApi db = null;
    private SdkPreference mPreference;
    private OsdkServiceHelper mServiceHelper;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads from each creating one.
     */
    public static EcgOpenApi getInstance() {
        if (mHelper == null) {
            synchronized (EcgOpenApi.class) {
                if (mHelper == null) {
                    mHelper = new EcgOpenApi();
                }
            }

        }
        return mHelper;
    }

    private EcgOpenApi() {
    }

    /**
     * Returns false before initialisation, because appContext is still null then.
     */
    protected boolean isNetConnect() {
        Context context = getAppContext();
        if (null != context) {
            return Connectivities.isConnected(context);
        }
        return false;
    }

    // 只保留最近的365条记录，删除更早的记录
    private void checkSdcardSpace() {
        // Relies on ascending order, so the first size-365 entries are the oldest. With 370
        // records, total is 5, and indices 0 to 4 lose both their database row and their local
        // file. With 365 or fewer, nothing is removed.
        ArrayList<Record> allDate = db.getAllRecordByAsc();
        int total = allDate.size() - 365;
        if (total > 0) {
            for (int i = 0; i < total; i++) {
                Record mRecord = allDate.get(i);
                EcgUtil.delRecordOfDB(mRecord);
                EcgUtil.delRecordOfLocalFile(mRecord);
            }
        }
    }

    /**
     * If the package lookup fails, the version code and name keep their defaults, 0 and null.
     */
    private void initAppInfo() {
        try {
            PackageInfo mPackageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            appVersionCode = mPackageInfo.versionCode;
            appVersionName = mPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when every required permission is declared, and also when the package lookup
     * itself fails. Otherwise it returns the message for the first missing permission, in the
     * fixed order checked below. Either of two spellings of the mount permission is accepted.
     */
    protected static String checkPermissions(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        String[] mPermissions = packageInfo.requestedPermissions;
        if (null == mPermissions) {
            return "initOsdk fail: not register Permissions!";
        }
        List<String> deinePermissionsList = new ArrayList<String>();
        for (String permission : mPermissions) {
            deinePermissionsList.add(permission);
        }
        if (!deinePermissionsList.contains("android.permission.ACCESS_NETWORK_STATE")) {
            return "initOsdk fail: not register android.permission.ACCESS_NETWORK_STATE";
        }
        if (!deinePermissionsList.contains("android.permission.ACCESS_WIFI_STATE")) {
            return "initOsdk fail: not register android.permission.ACCESS_WIFI_STATE";
        }
        if (!deinePermissionsList.contains("android.permission.INTERNET")) {
            return "initOsdk fail: not register android.permission.INTERNET";
        }
        if (!deinePermissionsList.contains("android.permission.MOUNT_UNMOUNT_FILESYSTEMS")
                && !deinePermissionsList.contains("android.permission.MOUNT_UNMOUT_FILESYSTEMS")) {
            return "initOsdk fail: not register android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
        }
        if (!deinePermissionsList.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
            return "initOsdk fail: not register android.permission.WRITE_EXTERNAL_STORAGE";
        }
        return null;
    }

    /**
     * Only the first call does anything; later calls are ignored even if they pass different
     * credentials. The application context is kept rather than the given one, so no Activity is
     * held by the singleton.
     */
    protected void initOsdk(Context context, String appId, String appSecret) {
        if (initOk.compareAndSet(false, true)) {
            this.appContext = context.getApplicationContext();
            this.appId = appId;
            this.appSecret = appSecret;
            appPackageId = appContext.getPackageName();
            // 数据库连接对象
            db = DBApi.getInstance();
            // Preference控制对象
            mPreference = SdkPreference.getInstance(appContext);
            // 服务器连接对象
            mServiceHelper = OsdkServiceHelper.getInstance();
            // SDK连接对象
            EcgSdkHelper.initSdkHelper(appContext);
            // Runs last because initOther reads mPreference and appPackageId, which are set above.
            initOther();
        }
    }

    /**
     * Order matters: initDir must set rootDir before the file log path is built from it.
     * checkLoginOk is set from the stored credentials alone, with no server check. Pending uploads
     * are checked before the automatic login starts.
     */
    private void initOther() {
        // 初始化目录
        initDir();

        EcgLog.initLog(DEBUG_LOG);
        FileLogUtil.initLog(rootDir + "/file_log", true, DEBUG_LOG);
        // 版本信息
        initAppInfo();
        // 获取上次登陆的信息
        UserInfo loginUserInfo = mPreference.getLoginUserInfo();
        if (!emptyString(loginUserInfo.userName) && !emptyString(loginUserInfo.password)) {
            checkLoginOk.set(true);
        }

        // 重传文件检测
        RecordUploadTask.getInstance().checkNoUploadRecord();

        // 自动登录
        autoLogin();

    }

    /**
     * Uses the stored user name and password, and stays silent when either is missing or
     * auto-login is off.
     */
    private void autoLogin() {
        if (mPreference.isAutoLogin()) {
            UserInfo loginUserInfo = mPreference.getLoginUserInfo();
            if (emptyString(loginUserInfo.userName) || emptyString(loginUserInfo.password)) {
                return;
            }
            login(loginUserInfo.userName, loginUserInfo.password);
        }
    }

    protected boolean isAutoLogin() {
        return mPreference.isAutoLogin();
    }

    protected void setAutoLogin(boolean isAutoLogin) {
        mPreference.setAutoLogin(isAutoLogin);
    }

    /**
     * Kept here so startRecord can report failures, and also handed to EcgSdkHelper, which reports
     * recording events.
     */
    protected void setRecordCallback(EcgOpenApiCallback.RecordCallback mCallback) {
        this.mRecordCallback = mCallback;
        EcgSdkHelper.setRecordCallback(mCallback);
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Drops all references and the singleton. The next getInstance returns a fresh instance whose
     * initOk is false, so initOsdk can run again; record_mode is not reset.
     */
    protected void finishSdk() {
        appContext = null;
        mHelper = null;
        appPackageId = null;
        appSecret = null;
        appId = null;
        mRecordCallback = null;
        db = null;
        mPreference = null;
        mServiceHelper = null;
        rootDir = null;
    }

    protected void setDemoSourseInAssets(String fileSourseName) throws UnknowFileException, UnsupportedVersionException, IOException {
        EcgSdkHelper.getSdkHelper().setDemoSourseInAssets(fileSourseName);
    }

    /**
     * Reflects only the local flag, so it can be true from stored credentials before any server
     * confirmation.
     */
    protected boolean hasLogin() {
        return checkLoginOk.get();
    }

    /**
     * Automatic path: noBox is true, so results go to an EcgLoginBroadcast instead of a caller
     * callback.
     */
    private void login(String userName, String password) {
        login(userName, password, null, true);
    }

    /**
     * Caller path: noBox is false, so every outcome, including an offline one, reaches mCallback.
     */
    protected void login(String userName, String password, EcgOpenApiCallback.LoginCallback mCallback) {
        login(userName, password, mCallback, false);
    }

    /**
     * Checks run in this order. Empty credentials or a null callback clear the stored login and
     * report 10002 when a callback exists. Next, a call before initialisation reports 10001. With
     * noBox the callback is always replaced, so it is never null there.
     */
    private void login(String userName, String password, EcgOpenApiCallback.LoginCallback mCallback, boolean noBox) {
        isCallLogin.set(true);
        if (noBox) {
            mCallback = new EcgLoginBroadcast(appContext);
        }
        if (emptyString(userName) || emptyString(password) || mCallback == null) {
            checkLoginOk.set(false);
            mPreference.clearLoginInfo();
            if (mCallback != null) {
                mCallback.loginFailed(new LoginErr(10002));
            }
            return;
        } else if (!initOk.get()) {
            mCallback.loginFailed(new LoginErr(10001));
            return;
        }
        // Offline, the automatic path reports success only when checkLastLoginUser accepts the
        // stored user, and otherwise stays silent; a caller instead gets 10008.
        if (isNetConnect()) {
            realLogin(userName, password, mCallback, noBox);
        } else {
            if (noBox) {
                if (checkLastLoginUser(userName))
                    mCallback.loginOk();
            } else {
                mCallback.loginFailed(new LoginErr(10008));
            }
        }
    }

    /**
     * The password is hashed with MD5 before it is sent. With HTTP 200 and an OK result, the
     * token, user id and state are stored. With HTTP 200 and a rejection, the stored login is
     * cleared. A non-200 status or an exception leaves the stored login in place: the automatic
     * path falls back to the last-user check, and a caller gets 10007 or 10008 respectively.
     */
    private void realLogin(final String userName, final String password, final EcgOpenApiCallback.LoginCallback mCallback, final boolean noBox) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                final LoginRequest request = new LoginRequest();
                request.set(userName, com.calnenex.osdk.util.MD5Util.getMD5(password), appId, appSecret,
                        appPackageId);
                final LoginResult result = new LoginResult(new BjResultParser());
                try {
                    mServiceHelper.LogServer(request, result);
                    if (result.httpCode() == 200) {
                        if (result.isOk()) {
                            checkLoginOk.set(true);
                            mPreference.setLoginInfo(userName, password, result.token, result.user_id,
                                    result.user_state);
                            postLoginOk(mCallback);
                        } else {
                            checkLoginOk.set(false);
                            mPreference.clearLoginInfo();
                            postLoginFailed(mCallback, result.getErr());
                        }
                    } else {
                        if (noBox) {
                            if (checkLastLoginUser(userName))
                                postLoginOk(mCallback);
                        } else {
                            postLoginFailed(mCallback, new LoginErr(10007));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (noBox) {
                        if (checkLastLoginUser(userName))
                            postLoginOk(mCallback);
                    } else {
                        postLoginFailed(mCallback, new LoginErr(10008));
                    }
                }
            }
        }).start();
    }

    /**
     * Posts to the main looper so loginOk runs on the UI thread and not on the request thread.
     */
    private void postLoginOk(final EcgOpenApiCallback.LoginCallback cb) {
        publicStaticHandle.post(new Runnable() {

            @Override
            public void run() {
                cb.loginOk();
            }
        });
    }

    /**
     * Same main-thread hand-off for failures; err is captured before posting.
     */
    private void postLoginFailed(final EcgOpenApiCallback.LoginCallback cb, final LoginErr err) {
        publicStaticHandle.post(new Runnable() {

            @Override
            public void run() {
                cb.loginFailed(err);
            }
        });
    }

    /**
     * Offline acceptance needs only the same user name and a stored userState of "1"; the password
     * is not compared.
     */
    private boolean checkLastLoginUser(String userName) {
        UserInfo userInfo = mPreference.getLoginUserInfo();
        return userName.equals(userInfo.userName) && "1".equals(userInfo.userState);
    }

    /**
     * compareAndSet clears the stored login only when the user was logged in, so a repeated logout
     * does nothing.
     */
    protected void loginOut() {
        if (checkLoginOk.compareAndSet(true, false)) {
            mPreference.clearLoginInfo();
        }
    }

    /**
     * Proceeds only when checkParams returns 30010; any other value, or a null info, is reported
     * as 10002. Init and network checks come after the parameter check.
     */
    protected void registerUser(RegisterInfo info, EcgOpenApiCallback.RegisterCallback mCallback) {
        if (null == info || info.checkParams() != 30010) {
            if (mCallback == null) {
                Log.e("registerUser", "RegisterCallback is null");
            } else {
                mCallback.registerFailed(new RegisterErr(10002));
            }
            return;
        }

        if (!initOk.get()) {
            mCallback.registerFailed(new RegisterErr(10001));
            return;
        } else if (!isNetConnect()) {
            mCallback.registerFailed(new RegisterErr(10008));
            return;
        }

        realRegisterUser(info, mCallback);
    }

    /**
     * Modifies the caller's RegisterInfo: a null phone becomes an empty string, and any other
     * phone goes through StringUtil.cutPhoneNum. Unlike login, the HTTP code is not checked here;
     * isOk alone decides between registerOk and registerFailed, and an exception gives 10008.
     */
    private void realRegisterUser(final RegisterInfo info, final EcgOpenApiCallback.RegisterCallback mCallback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (info.phone == null) {
                    info.phone = "";
                } else {
                    info.phone = StringUtil.cutPhoneNum(info.phone);
                }

                final RegisterResult registerResult = new RegisterResult(new BjResultParser());
                RegisterRequest mRequest = new RegisterRequest();
                // 注记：年龄用 info.age+"" 转型为String类型
                mRequest.set(appId, appSecret, appPackageId, info.userName, MD5Util.getMD5(info.password), info.sex, info.age + "",
                        info.phone, info.email);
                try {
                    mServiceHelper.RegisterServer(mRequest, registerResult);
                    if (registerResult.isOk()) {
                        publicStaticHandle.post(new Runnable() {

                            @Override
                            public void run() {
                                mCallback.registerOk();
                            }
                        });

                    } else {
                        publicStaticHandle.post(new Runnable() {

                            @Override
                            public void run() {
                                mCallback.registerFailed(registerResult.getErr());
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    publicStaticHandle.post(new Runnable() {

                        @Override
                        public void run() {
                            mCallback.registerFailed(new RegisterErr(10008));
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Valid only when stored login info exists and its userState is exactly "1".
     */
    private boolean isLoginUserValid() {
        UserInfo userInfo = mPreference.getLoginUserInfo();
        return (userInfo != null) && ("1".equals(userInfo.userState));
    }

    /**
     * Failures found before the thread starts go to mCallback on the caller's thread, while
     * network outcomes are posted to the main thread. The record file starts with a start-time
     * line and a sample-rate line, and each later line counts as one sample. At most 61 seconds of
     * samples are allowed: at rate 250, maxSize is 15250.
     */
    protected void sendEcg(final String record, final String deviceSN, final boolean isTestReport,
                           final String userName, final String userAge, final String userSex, final String callbackUrl,
                           final EcgOpenApiCallback.SendCallback mCallback) {
        if (mCallback == null) {
            Log.e("sendEcg", "SendCallback is null");
            return;
        } else if (!isNetConnect()) {
            mCallback.sendFailed(new SendErr(10008));
            return;
        }

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userAge) || TextUtils.isEmpty(userSex)) {
            mCallback.sendFailed(new SendErr(50001));
            return;
        } else if (TextUtils.isEmpty(record) || !new File(record).exists()) {
            mCallback.sendFailed(new SendErr(50002));
            return;
        }
        BufferedReader bf = null;
        try {
            FileReader fr = new FileReader(record);
            bf = new BufferedReader(fr);
            // Parsing the start time and converting it back to a string checks and normalises it.
            // A missing line gives readLine null, which the parse also rejects with
            // NumberFormatException, reported as 50005.
            final String startTime = String.valueOf(Long.parseLong(bf.readLine()));
            int rate = Integer.parseInt(bf.readLine());
            int maxSize = 61 * rate;
            String str;
            int count = 0;
            // Counting stops at maxSize+1, so an oversized file is not read to the end just to be
            // rejected.
            while ((str = bf.readLine()) != null) {
                count++;
                if (count > maxSize) {
                    break;
                }
            }
            // Closed early, before the upload thread starts; closing it again in finally has no
            // further effect.
            bf.close();
            if (count > maxSize) {
                mCallback.sendFailed(new SendErr(50006));
                return;
            }
            final File ecgFile = new File(record);
            // Duration in whole seconds, truncated: 7499 samples at rate 250 give "29". A rate of
            // 0 with no samples divides by zero here, and the ArithmeticException is reported as
            // 10011.
            final String fileTimeLong = String.valueOf(count / rate);
            // MD5 of the whole file is sent with the request, and an empty digest stops the send
            // with 50004.
            final String fileMd5 = MD5Util.getFileMD5String(ecgFile);
            if (TextUtils.isEmpty(fileMd5)) {
                mCallback.sendFailed(new SendErr(50004));
                return;
            }
            Runnable mRun = new Runnable() {

                @Override
                public void run() {
                    SendEcgResult result = new SendEcgResult(new BjResultParser());
                    SendEcgRequest request = new SendEcgRequest();
                    request.file = ecgFile;
                    // The user id comes from the stored login info; whether the user is logged in
                    // is not checked in this method.
                    request.set(mPreference.getLoginUserId(), startTime, fileTimeLong, fileMd5, deviceSN, isTestReport,
                            userName, userAge, userSex, callbackUrl);
                    try {
                        mServiceHelper.sendEcg(request, result);
                        // With HTTP 200, three outcomes count as delivered through sendOk, each
                        // with its own report status: isOk gives 50011, server code 919 gives
                        // 50012, and 915 gives 50013. Any other code goes to sendFailed with the
                        // server's error. A non-200 status gives 10007, and an exception gives
                        // 10008.
                        if (result.httpCode() == 200) {
                            final Report report = new Report();
                            report.setReportId(result.getReportId());
                            report.setReplyTime(result.getReplyTime());
                            report.setReplyContent(result.getReplyContent());
                            if (result.isOk()) {
                                report.setReportStatus(50011);
                                publicStaticHandle.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        mCallback.sendOk(report);
                                    }
                                });
                            } else if (result.getCode() == 919) {
                                report.setReportStatus(50012);
                                publicStaticHandle.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        mCallback.sendOk(report);
                                    }
                                });
                            } else if (result.getCode() == 915) {
                                report.setReportStatus(50013);
                                publicStaticHandle.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        mCallback.sendOk(report);
                                    }
                                });
                            } else {
                                publicStaticHandle.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        mCallback.sendFailed(result.getErr());
                                    }
                                });
                            }
                        } else {
                            publicStaticHandle.post(new Runnable() {

                                @Override
                                public void run() {
                                    mCallback.sendFailed(new SendErr(10007));
                                }
                            });
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        publicStaticHandle.post(new Runnable() {

                            @Override
                            public void run() {
                                mCallback.sendFailed(new SendErr(10008));
                            }
                        });
                    }
                }
            };
            new Thread(mRun).start();
        } catch (FileNotFoundException e) {
            mCallback.sendFailed(new SendErr(50002));
        } catch (IOException e) {
            mCallback.sendFailed(new SendErr(50003));
        } catch (NumberFormatException e) {
            mCallback.sendFailed(new SendErr(50005));
        } catch (Exception e) {
            mCallback.sendFailed(new SendErr(10011));
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the callback, then the network, then the report id, and stops at the first problem
     * before any thread is started.
     */
    protected void queryEcg(final String reportId, final EcgOpenApiCallback.QueryCallback mCallback) {
        if (mCallback == null) {
            Log.e("queryEcg", "QueryCallback is null");
            return;
        } else if (!isNetConnect()) {
            mCallback.queryFailed(new QueryErr(10008));
            return;
        } else if (TextUtils.isEmpty(reportId)) {
            mCallback.queryFailed(new QueryErr(60001));
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                final QueryEcgRequest mRequest = new QueryEcgRequest();
                final QueryEcgResult result = new QueryEcgResult(new BjResultParser());
                mRequest.set(reportId);
                try {
                    mServiceHelper.queryEcg(mRequest, result);
                    if (result.httpCode() == 200) {
                        if (result.isOk()) {
                            final Report report = new Report();
                            report.setReportId(result.getReportId());
                            report.setReplyTime(result.getReplyTime());
                            report.setReplyContent(result.getReplyContent());
                            // Server status 1, 2 and 3 map to 60003, 60004 and 60005; any other
                            // value leaves the report status at whatever Report holds by default,
                            // and queryOk is still called.
                            switch (result.getReportStatus()) {
                                case 1:
                                    report.setReportStatus(60003);
                                    break;
                                case 2:
                                    report.setReportStatus(60004);
                                    break;
                                case 3:
                                    report.setReportStatus(60005);
                                    break;
                                default:
                                    break;
                            }

                            publicStaticHandle.post(new Runnable() {

                                @Override
                                public void run() {
                                    mCallback.queryOk(report);
                                }
                            });
                        } else {
                            publicStaticHandle.post(new Runnable() {

                                @Override
                                public void run() {
                                    mCallback.queryFailed(result.getErr());
                                }
                            });
                        }
                    } else {
                        publicStaticHandle.post(new Runnable() {

                            @Override
                            public void run() {
                                mCallback.queryFailed(new QueryErr(10007));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    publicStaticHandle.post(new Runnable() {

                        @Override
                        public void run() {
                            mCallback.queryFailed(new QueryErr(10008));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Validation order: callback, network, report id (70001), then reply content (70002).
     */
    protected void replyEcg(final String reportId, final String replyContent, final EcgOpenApiCallback.ReplyCallback mCallback) {
        if (mCallback == null) {
            Log.e("replyEcg", "ReplyCallback is null");
            return;
        } else if (!isNetConnect()) {
            mCallback.replyFailed(new ReplyErr(10008));
            return;
        } else if (TextUtils.isEmpty(reportId)) {
            mCallback.replyFailed(new ReplyErr(70001));
            return;
        } else if (TextUtils.isEmpty(replyContent)) {
            mCallback.replyFailed(new ReplyErr(70002));
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                final ReplyEcgRequest mRequest = new ReplyEcgRequest();
                final ReplyEcgResult result = new ReplyEcgResult(new BjResultParser());
                mRequest.set(reportId, replyContent);
                try {
                    mServiceHelper.replyEcg(mRequest, result);
                    if (result.httpCode() == 200) {
                        final Report report = new Report();
                        report.setReportId(result.getReportId());
                        report.setReplyTime(result.getReplyTime());
                        report.setReplyContent(result.getReplyContent());
                        // isOk gives status 70005, and server code 918 gives 70006; both are
                        // reported through replyOk, and any other code goes to replyFailed.
                        if (result.isOk()) {
                            report.setReportStatus(70005);
                            publicStaticHandle.post(new Runnable() {

                                @Override
                                public void run() {
                                    mCallback.replyOk(report);
                                }
                            });
                        } else if (result.getCode() == 918) {
                            report.setReportStatus(70006);
                            publicStaticHandle.post(new Runnable() {

                                @Override
                                public void run() {
                                    mCallback.replyOk(report);
                                }
                            });
                        } else {
                            publicStaticHandle.post(new Runnable() {

                                @Override
                                public void run() {
                                    mCallback.replyFailed(result.getErr());
                                }
                            });
                        }
                    } else {
                        publicStaticHandle.post(new Runnable() {

                            @Override
                            public void run() {
                                mCallback.replyFailed(new ReplyErr(10007));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    publicStaticHandle.post(new Runnable() {

                        @Override
                        public void run() {
                            mCallback.replyFailed(new ReplyErr(10008));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * setRecordCallback must have been called first, or the request is only logged. The checks
     * then run in order: init (10001), device connected (20003), ECG data flowing (20004), and no
     * recording already running (20005).
     */
    protected void startRecord(EcgOpenApiHelper.RECORD_MODE mode) {
        if (mRecordCallback == null) {
            Log.e("startRecord", "RecordCallback is null");
            FileLogUtil.error(TAG, "RecordCallback is null");
            return;
        } else if (!initOk.get()) {
            mRecordCallback.startFailed(new CollectErr(10001));
            return;
        } else if (!EcgSdkHelper.isConnected()) {
            mRecordCallback.startFailed(new CollectErr(20003));
            FileLogUtil.error(TAG,"记录失败：没有设备连接!");
            return;
        } else if (!EcgSdkHelper.isEcgDataRunning()) {
            mRecordCallback.startFailed(new CollectErr(20004));
            FileLogUtil.error(TAG,"记录失败：心电图数据可能还没有出来!");
            return;
        } else if (EcgSdkHelper.isCollection()) {
            mRecordCallback.startFailed(new CollectErr(20005));
            FileLogUtil.error(TAG,"记录失败：已经存在记录在运行!");
            return;
        }
        // Old records are pruned before the new recording starts, so storage stays near the
        // 365-record limit.
        checkSdcardSpace();
        EcgOpenApi.record_mode = mode;
        EcgSdkHelper.startRecord();
    }

    public static String getRootDir() {
        return rootDir;
    }

    /**
     * Uses the external storage root when it is mounted and the app cache directory otherwise,
     * then appends a fixed subpath and the package name, so each host app gets its own folder.
     */
    private void initDir() {
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            rootDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            rootDir = appContext.getCacheDir().getAbsolutePath();
        }
        rootDir += "/mhealth365/osdk/" + appPackageId;
        createFileDir(rootDir);
    }

    /**
     * The result of mkdirs is not checked, so a directory that cannot be created goes unreported
     * here.
     */
    private void createFileDir(String path) {
        File mFile = new File(path);
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
    }

    private boolean emptyString(String name) {
        return TextUtils.isEmpty(name);
    }

    /**
     * Deletes the contents of a directory depth-first before the directory itself. It returns true
     * whenever the file existed, even if a delete call failed, and false only when the file did
     * not exist.
     */
    private boolean deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                if (null != files && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        deleteFile(files[i]);
                    }
                }
            }
            file.delete();
            return true;
        } else {
            return false;
        }
    }

    /**
     * -1 marks that no previous RR interval has been seen yet.
     */
    private float lastRR = -1;

    // RR间期相对上一次的变化百分比
    protected int rrIndicator(int currentRR) {
        // The first call returns 0 because there is nothing to compare against yet.
        int rate = 0;
        if (lastRR != -1) {
            // Float arithmetic avoids integer truncation before rounding: with lastRR 800 and
            // currentRR 880, (80/800)*100 gives 10. With currentRR 760 it gives -5.
            rate = Math.round((currentRR - lastRR) / lastRR * 100);
        }
        // Stored even on the first call, so each result compares against the value given on the
        // previous call.
        lastRR = currentRR;
        return rate;
    }

    protected String getAppId() {
        return appId;
    }

    protected String getAppSecret() {
        return appSecret;
    }

    protected String getAppPackageId() {
        return appPackageId;
    }

    /**
     * Returns the mode given to the most recent successful startRecord, or RECORD_MODE_30 if none
     * has run.
     */
    public static EcgOpenApiHelper.RECORD_MODE getRecord_mode() {
        return record_mode;
    }


}
