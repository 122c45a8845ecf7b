/*
 * Bridges calls from the JavaScript page to the native SDK and sends results back, either through
 * EventBus events or by loading a javascript: URL into the WebView. Login results reach this class
 * only through the account listener registered in loginCallback; jsToLoginSDK just starts the SDK
 * login on the UI thread. On success the response becomes a UserInfo, SDK device info is fetched
 * through jsToGetSDKInfo, and loginSucc posts a ToJsLoginSucc event. The user and deviceId fields
 * are shared by login, logout, exit and device lookups. setActivity and setWebView must be called
 * first, since most methods return silently when the activity is gone.
 */
package com.pritario.h5game.sdk;

import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.lingwan.baselibrary.interfaces.LWCallBackListener;
import com.lingwan.lssuedsdk.bean.params.GameRoleParams;
import com.pritario.h5game.activity.MainActivity;
import com.pritario.h5game.common.EventParam;
import com.pritario.h5game.utils.Utils;
import com.wx.fx.core.WXinSDK;
import com.wx.fx.core.interfaces.CallBackListener;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginXJ {

    /**
     * volatile keeps the double-checked locking in getInstance correct across threads.
     */
    private static volatile LoginXJ ins = null;
    private static final String TAG = "LoginXJ";
    /**
     * Both references are weak so this process-wide singleton does not leak the activity or
     * WebView; cleanup drops them.
     */
    private WeakReference<MainActivity> activityRef = null;
    private WeakReference<WebView> webViewRef = null;
    private final WXinSDK sdk = WXinSDK.getInstance();
    /**
     * Set by a successful login or by jsToVerifyUserInfo, read by logout and exit for the userId,
     * and cleared by cleanup.
     */
    private UserInfo user;
    /**
     * Last oaid read from SDK info; cleanup does not reset it, so getCachedDeviceId keeps
     * returning it afterwards.
     */
    private String deviceId;
    /**
     * Every reported game event carries all of these keys; any key absent from the JS data is sent
     * as an empty string.
     */
    private static final String[] GAME_BEHAVIOR_EVENT_KEYS = new String[]{
            "event_name",
            "server_id",
            "server_name",
            "role_id",
            "role_name",
            "role_level",
            "money_num",
            "role_create_time",
            "vip",
            "power",
            "party_id",
            "party_name",
            "party_master_id",
            "party_master_name",
            "tp"
    };

    private LoginXJ(){
    }

    public static LoginXJ getInstance(){
        if (ins == null) {
            synchronized (LoginXJ.class) {
                if (ins == null) {
                    ins = new LoginXJ();
                }
            }
        }
        return ins;
    }

    private MainActivity getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }
    private WebView getWebView() {
        return webViewRef != null ? webViewRef.get() : null;
    }

    public void setActivity(MainActivity activity){
        activityRef = new WeakReference<>(activity);
    }
    public void setWebView(WebView webView){
        webViewRef = new WeakReference<>(webView);
    }

    /**
     * Invokes the global JS function Func with data as one string argument: JSONObject.quote
     * escapes quotes and backslashes, so data a"b yields javascript:onGetData("a\"b"), and null
     * data becomes the text "null". Func is inserted as is and must be a valid JS function
     * reference; callers such as jsToGetData post this to the UI thread.
     */
    public void commonToCallJS(String Func,String data){
        WebView webView = getWebView();
        if (webView != null) {
            // 将数据作为转义后的JS字符串字面量传入
            webView.loadUrl("javascript:" + Func + "(" + JSONObject.quote(String.valueOf(data)) + ")");
        }
    }

    public void jsToLoginSDK(){
        Log.e(TAG,"PHP开始调用登陆SDK");

        MainActivity activity = getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // The SDK gets no direct callback here; its result arrives through the listener set in
        // loginCallback.
        activity.runOnUiThread(
                () -> sdk.login(activity, null)
        );
    }

    /**
     * Must run after setActivity, otherwise it returns without registering and no login result is
     * ever handled.
     */
    public void loginCallback(){
        MainActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        sdk.setAccountCallBackLister(activity, new CallBackListener<Object>() {
            @Override
            public void onSuccess(Object params) {
                try {

                    JSONObject jsonObject = new JSONObject(params.toString());
                    // optString returns "" for an absent key, so a missing is_bind_ID_card does
                    // not enter the real-name branch.
                    String isRealName = jsonObject.optString("is_bind_ID_card");
                    String isAdult = jsonObject.optString("is_adult");
                    // 0为未进行实名
                    if("0".equals(isRealName)){
                        //没有实名，就调用实名接口
                        MainActivity ac = getActivity();
                        if (ac != null && !ac.isDestroyed()) {
                            // Registering this listener does not block the flow; login success is
                            // still reported below in the same call.
                            sdk.setRealNameCallbackListener(ac, new LWCallBackListener<Object>() {
                                @Override
                                public void onSuccess(Object params) {
                                }

                                @Override
                                public void onFailure(int code, String message) {
                                }
                            });

                        }

                    }

                    // A fresh UserInfo replaces any earlier one, so userId, userName and token
                    // stored by a previous jsToVerifyUserInfo are dropped.
                    user = new UserInfo();
                    String authorizeCode = jsonObject.optString("authorize_code");
                    // NO_WRAP keeps the Base64 text on one line with no trailing newline, e.g.
                    // "abc" becomes "YWJj"; if encoding throws, the raw code is sent instead.
                    try {
                        // 将 authorize_code 编码为 Base64 字符串
                        user.code = Base64.encodeToString(
                                authorizeCode.getBytes(StandardCharsets.UTF_8),
                                Base64.NO_WRAP
                        );
                    } catch (Exception e) {
                        // 如果编码失败，使用原始值
                        user.code = authorizeCode;
                    }
                    user.xx_game_id = jsonObject.optString("xx_game_id");
                    user.channel = jsonObject.optString("channel");
                    user.ext_info = jsonObject.optString("ext_info");
                    user.xx_game_secret = jsonObject.optString("xx_game_secret");
                    user.is_adult = isAdult;
                    getDeviceIdAndLoginSucc(user);
                } catch (JSONException e) {
                    Log.e(TAG, "parse error", e);
                }
            }

            @Override
            public void onFailure(int error, String message) {
                // 通知JS登录失败
                loginFail();
            }
        });
    }

    /**
     * Reports success whether or not the device lookup works; on lookup failure loginSucc sends an
     * empty device_id and an empty device_info object.
     */
    private void getDeviceIdAndLoginSucc(UserInfo user){
        if (user == null) {
            return;
        }
        jsToGetSDKInfo(new LWCallBackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject sdkInfo) {
                user.deviceId = sdkInfo.optString("oaid");
                user.deviceInfo = sdkInfo.toString();
                // Mirrors updateUserSdkInfo, which already ran inside jsToGetSDKInfo, so the
                // cached id and this user stay in step even if the field user was replaced
                // meanwhile.
                deviceId = user.deviceId;
                loginSucc(user);
            }

            @Override
            public void onFailure(int code, String msg) {
                loginSucc(user);
            }
        });
    }

    /**
     * Builds the success payload with result 1; device_info is sent as a nested object when
     * deviceInfo parses as JSON, as plain text when it does not, and as {} when it is null or
     * empty.
     */
    public void loginSucc(UserInfo user){
        JSONObject json = new JSONObject();
        try {
            json.put("result", 1);
            json.put("channel", user.channel);
            json.put("ext_info", user.ext_info);
            json.put("authorize_code", user.code);
            json.put("device_id", user.deviceId != null ? user.deviceId : "");
            if (user.deviceInfo != null && !user.deviceInfo.isEmpty()) {
                try {
                    json.put("device_info", new JSONObject(user.deviceInfo));
                } catch (JSONException e) {
                    json.put("device_info", user.deviceInfo);
                }
            } else {
                json.put("device_info", new JSONObject());
            }
            // The JSON is the event's only payload slot; EventBus delivers it to whatever
            // subscriber handles ToJsLoginSucc.
            EventBus.getDefault().post(new EventParam(EventParam.EventType.ToJsLoginSucc, json));
        } catch (JSONException e) {
            Log.e(TAG, "loginSucc error", e);
        }
    }

    /**
     * Only result 0 is sent; the SDK error code and message are not forwarded to JS.
     */
    public void loginFail(){
        JSONObject json = new JSONObject();
        try {
            json.put("result", 0);
            EventBus.getDefault().post(new EventParam(EventParam.EventType.ToJsLoginFail, json));
        } catch (JSONException e) {
            Log.e(TAG, "loginFail error", e);
        }
    }

    public void jsToLogout(){

        MainActivity activity = getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        // The event is posted from the UI thread; userId is "" when no user is known, and the
        // stored user is kept.
        activity.runOnUiThread(()->{
            JSONObject json = new JSONObject();
            try {
                json.put("result", 1);
                json.put("userId", user != null ? user.userId : "");
                EventBus.getDefault().post(new EventParam(EventParam.EventType.ToJsLogout, json));
            } catch (JSONException e) {
                Log.e(TAG, "jsToLogout error", e);
            }
        });
    }

    public void jsToExitGame() {
        MainActivity activity = getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            // Checked again because the activity can start finishing between posting and running
            // this block.
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("result", 1);
                json.put("userId", user != null ? user.userId : "");
                // Posted before sdk.exit so the JS side gets the exit notice before the SDK exit
                // call runs.
                EventBus.getDefault().post(new EventParam(EventParam.EventType.ToJsExitGame, json));
                sdk.exit(activity);
            } catch (JSONException e) {
                Log.e(TAG, "jsToExitGame error", e);
            }
        });
    }

    /**
     * Like the next three wrappers, this calls the SDK on the caller's thread and only skips a
     * destroyed activity, not one that is finishing.
     */
    public void jsToSwitchAccount(){
        MainActivity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        sdk.switchAccount(activity);
    }

    public void jsToDismissFloatView(){
        MainActivity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        sdk.dismissFloatView(activity);
    }

    public void jsToSwitchRoles() {

        MainActivity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        sdk.switchRoles(activity);
    }

    public void jsToShowVipWindow() {

        MainActivity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        sdk.showVipWindow(activity);
    }

    /**
     * Needs no activity; PurchaseXJ also calls this right after starting a payment.
     */
    public void jsToBackGameEntranceBefore() {
        sdk.onBackGameEntranceBefore();
    }

    public void jsToSaveData(String key, String value) {
        MainActivity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // Silently dropped when no live activity is set.
        Utils.saveData(activity,key, value);
    }

    public void jsToGetData(String key) {
        MainActivity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        // The value is not returned: it is delivered asynchronously by calling the JS function
        // onGetData with it.
        activity.runOnUiThread(() -> commonToCallJS("onGetData", Utils.getData(activity,key)));
    }

    /**
     * Maps JS keys onto role parameters; absent numbers become 0 and absent strings "" through the
     * opt getters. Several names differ: guild feeds the union name, server_online the server
     * creation time and recharge the total recharge.
     */
    public void jsToSubUserInfo(JSONObject jsonObj){
        MainActivity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        //设置GameRoleParams参数
        GameRoleParams params = new GameRoleParams();

        params.setReportType(jsonObj.optInt("type")); //角色信息上报类型
        params.setRoleId(jsonObj.optString("roleId")); //角色id
        params.setRoleName(jsonObj.optString("roleName"));  //角色名称
        params.setRoleLevel(jsonObj.optString("roleLevel"));  //角色等级
        params.setRoleUnionName(jsonObj.optString("guild"));  //帮派名称
        params.setServerId(jsonObj.optString("serverId"));  //服务器ID
        params.setServerName(jsonObj.optString("serverName")); //服务器名称
        params.setServerCreatedTime(jsonObj.optString("server_online")); // 服务器创建时间
        params.setRoleCreateTime(jsonObj.optLong("createTime")); //角色创建时间
        params.setRoleVipLevel(jsonObj.optString("vipLevel"));  //角色vip等级
        params.setRoleUpLevelTime(jsonObj.optLong("levelUpTime"));  //角色升级时间
        params.setRoleBalance(jsonObj.optInt("balance")); //角色余额
        params.setTotal_recharge(jsonObj.optInt("recharge")); //总充值金额
        params.setProfessionName(jsonObj.optString("professionName")); //职业名称
        params.setProfessionId(jsonObj.optString("professionId")); //职业id
        sdk.submitRoleInfo(activity,params);

    }

    public void jsToUploadEvent(JSONObject eventData) {
        if (eventData == null) {
            return;
        }
        try {
            // Fields wrapped under nameValuePairs are unwrapped; if that value is not an object,
            // the error is logged and the outer object is used as is.
            eventData = eventData.has("nameValuePairs") ?
                eventData.getJSONObject("nameValuePairs") : eventData;
        } catch (JSONException e) {
            Log.e(TAG, "jsToUploadEvent unwrap error", e);
        }

        // Built before any thread hop, so the runnable only reads an already finished map.
        final Map<String, Object> attributes = buildGameBehaviorEventAttributes(eventData);

        MainActivity activity = getActivity();
        Runnable reportGameBehaviorEvent = () -> {
            try {
                sdk.reportGameBehaviorEvent(attributes);
            } catch (Exception e) {
                Log.e(TAG, "jsToUploadEvent error", e);
            }
        };

        // Reported on the UI thread when a live activity exists, otherwise immediately on the
        // calling thread, so events are not lost without an activity.
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(reportGameBehaviorEvent);
        } else {
            reportGameBehaviorEvent.run();
        }
    }

    public void jsToShowTip(String str){
        MainActivity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // Toasts must be shown from the UI thread, hence the post.
        activity.runOnUiThread(
                () -> Toast.makeText(activity, str, Toast.LENGTH_LONG).show()
        );
    }

    /**
     * Narrows the SDK info to its oaid, which is "" when the key is absent.
     */
    public void jsToGetDeviceId(LWCallBackListener<String> callbackListener){
        if (callbackListener == null) {
            return;
        }
        jsToGetSDKInfo(new LWCallBackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject sdkInfo) {
                callbackListener.onSuccess(sdkInfo.optString("oaid"));
            }

            @Override
            public void onFailure(int code, String msg) {
                callbackListener.onFailure(code, msg);
            }
        });
    }

    /**
     * Fails synchronously with code -1 when no usable activity is set. On success it parses the
     * info, refreshes deviceId and user, then hands the JSON on; parse errors, and also an
     * exception thrown by the listener's own onSuccess, are turned into onFailure(-1, message).
     */
    public void jsToGetSDKInfo(LWCallBackListener<JSONObject> callbackListener) {
        if (callbackListener == null) {
            return;
        }

        MainActivity activity = getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            callbackListener.onFailure(-1, "Activity not available");
            return;
        }

        sdk.getSDKInfo(activity, new LWCallBackListener<Object>() {
            @Override
            public void onSuccess(Object sdkInfo) {
                try {
                    JSONObject sdkInfoJson = parseSdkInfo(sdkInfo);
                    updateUserSdkInfo(sdkInfoJson);
                    callbackListener.onSuccess(sdkInfoJson);
                } catch (Exception e) {
                    callbackListener.onFailure(-1, e.getMessage());
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                callbackListener.onFailure(code, msg);
            }
        });
    }

    public String getCachedDeviceId() {
        // Returns "" rather than null before any lookup has run.
        return deviceId == null ? "" : deviceId;
    }

    /**
     * A JSONObject passes through unchanged; null, blank text or "null" in any case become {} (a
     * null object turns into "null" through String.valueOf); other text must be valid JSON or
     * JSONException is thrown.
     */
    private JSONObject parseSdkInfo(Object sdkInfo) throws JSONException {
        if (sdkInfo instanceof JSONObject) {
            return (JSONObject) sdkInfo;
        }
        String sdkInfoText = String.valueOf(sdkInfo);
        if (sdkInfoText.trim().isEmpty() ||
                "null".equalsIgnoreCase(sdkInfoText.trim())) {
            return new JSONObject();
        }
        return new JSONObject(sdkInfoText);
    }

    private void updateUserSdkInfo(JSONObject sdkInfo) {
        if (sdkInfo == null) {
            return;
        }
        // Updated even without a logged-in user so the cached id is available early; a missing
        // oaid overwrites it with "".
        deviceId = sdkInfo.optString("oaid");
        if (user == null) {
            return;
        }

        user.deviceInfo = sdkInfo.toString();
        user.deviceId = deviceId;
        // Reads androidId first and falls back to the lower-case androidid key, then to "".
        user.androidId = sdkInfo.optString("androidId", sdkInfo.optString("androidid"));
        user.imei = sdkInfo.optString("imei");
        user.deviceType = sdkInfo.optString("deviceType");
        user.osVersion = sdkInfo.optString("osVersion");
        user.network = sdkInfo.optString("network");
        user.operator = sdkInfo.optString("op");
    }

    private Map<String, Object> buildGameBehaviorEventAttributes(JSONObject eventData) {
        Map<String, Object> attributes = new HashMap<>();
        for (String key : GAME_BEHAVIOR_EVENT_KEYS) {
            attributes.put(key, getJsonStringOrEmpty(eventData, key));
        }
        return attributes;
    }

    /**
     * Missing keys and JSON null both give ""; other values are stringified, so 12 becomes "12"
     * and true becomes "true".
     */
    private String getJsonStringOrEmpty(JSONObject eventData, String key) {
        if (eventData == null || key == null || !eventData.has(key) || eventData.isNull(key)) {
            return "";
        }
        Object value = eventData.opt(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Shows the float view, unwraps nameValuePairs (a non-object value there throws
     * JSONException), stores the ids and token, creating a UserInfo if none exists yet, then
     * passes the whole unwrapped JSON text to the SDK.
     */
    public void jsToVerifyUserInfo(JSONObject userInfo) throws JSONException {
        MainActivity activity = getActivity();
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        sdk.showFloatView(activity);
        if (userInfo.has("nameValuePairs")) {
            userInfo = userInfo.getJSONObject("nameValuePairs");
        }
        if (user == null) {
            user = new UserInfo();
        }
        user.userId = userInfo.optString("user_id", "");
        user.userName = userInfo.optString("user_name", "");
        user.token = userInfo.optString("access_token", "");
        sdk.initUserInfo(activity, userInfo.toString());
    }

    /**
     * After this, activity-dependent methods return early until setActivity and setWebView are
     * called again; deviceId is deliberately kept.
     */
    public void cleanup() {
        activityRef = null;
        webViewRef = null;
        user = null;
    }

    public String jsToGetAgreement(){
        return "";
    }

    public void jsToSetAntiAddictTimeLimited(Long timeLimited, int dayStartHour) {
    }

}
