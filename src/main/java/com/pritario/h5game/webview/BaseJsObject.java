/*
 * Bridge object the game page calls from JavaScript; every @JavascriptInterface method is a JS
 * entry point. Most calls parse a JSON string if needed and forward it to the LoginXJ or
 * PurchaseXJ instance. Asynchronous results go back to the page through callJsCallback. That
 * method posts a javascript: URL on the main thread which calls window[callbackName] with an
 * escaped string. cachedDeviceId is shared by getDeviceIdAsync, getSDKInfo and getDeviceId, so the
 * synchronous getter returns whatever the last async call stored.
 */
package com.pritario.h5game.webview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.lingwan.baselibrary.interfaces.LWCallBackListener;
import com.pritario.h5game.MainAplication;
import com.pritario.h5game.activity.MainActivity;
import com.pritario.h5game.sdk.DevInfo;
import com.pritario.h5game.sdk.LoginXJ;
import com.pritario.h5game.sdk.PurchaseXJ;
import com.pritario.h5game.utils.NotchScreenUtil;
import com.vellerel.h32.wanxin.BuildConfig;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsObject {
    private static final String TAG = "BaseJsObject";
    /**
     * Context and WebView are held weakly so the bridge does not keep them alive; the getters
     * return null once either has been collected.
     */
    private WeakReference<Context> mContextRef;
    private WeakReference<WebView> webViewRef;
    /**
     * Main-looper handler. JS bridge methods run on a WebView background thread, and WebView calls
     * must be made on the UI thread.
     */
    private Handler mHandler;
    private int mobileNetworkSignal = 0;
    private final LoginXJ login = LoginXJ.getInstance();
    private final PurchaseXJ purchase = PurchaseXJ.getInstance();
    private String cachedDeviceId = null;

    public BaseJsObject(Context context, WebView webView) {
        this.mContextRef = new WeakReference<>(context);
        this.mHandler = new Handler(Looper.getMainLooper());
        this.webViewRef = new WeakReference<>(webView);
        // Gives the LoginXJ instance the same WebView so it can reach the page as well.
        this.login.setWebView(webView);
    }

    private Context getContext() {
        return mContextRef != null ? mContextRef.get() : null;
    }

    private WebView getWebView() {
        return webViewRef != null ? webViewRef.get() : null;
    }

    private void getMobileNetworkSignal() {

    }

    @JavascriptInterface
    public void loginSDK() {
        login.jsToLoginSDK();
    }

    @JavascriptInterface
    public void verifyUserInfo(String info) {
        try {
            // Malformed JSON is printed and dropped without calling LoginXJ; the JS caller gets no
            // error back.
            JSONObject jsonObject = new JSONObject(info);
            login.jsToVerifyUserInfo(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void subUserInfo(String info) {
        try {
            JSONObject jsonObject = new JSONObject(info);
            login.jsToSubUserInfo(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void logout() {
        login.jsToLogout();
    }

    @JavascriptInterface
    public void exitGame() {
        login.jsToExitGame();
    }

    /**
     * 异步获取 DeviceID（供 JS 使用）
     * 返回的 DeviceID 会通过 JS 回调返回，JS 需要用 window[callbackName] 接收
     */
    @JavascriptInterface
    public void getDeviceIdAsync(String callbackName) {
        // The callback always receives a string: a null id and any failure both become "". A
        // successful id is also cached for later synchronous getDeviceId calls.
        login.jsToGetDeviceId(new LWCallBackListener<String>() {
            @Override
            public void onSuccess(String deviceId) {
                cachedDeviceId = deviceId;
                callJsCallback(callbackName, deviceId == null ? "" : deviceId);
            }

            @Override
            public void onFailure(int code, String msg) {
                callJsCallback(callbackName, "");
            }
        });
    }

    /**
     * 获取 DeviceID（供 JS 使用）
     * 只返回已缓存的 DeviceID，没有缓存时返回空字符串
     * 如果要获取真实的 DeviceID，应该使用 getDeviceIdAsync(callbackName) 异步回调方式
     * 
     * @return 设备ID，没有缓存时返回空字符串
     */
    @JavascriptInterface
    public String getDeviceId() {
        // 先尝试获取缓存
        String deviceId = login.getCachedDeviceId();
        // A non-empty id from LoginXJ replaces the local cache, while null or empty keeps the old
        // value. Example: LoginXJ gives "" and the cache holds "abc", so "abc" is returned.
        if (deviceId != null && !deviceId.isEmpty()) {
            cachedDeviceId = deviceId;
        }
        return cachedDeviceId == null ? "" : cachedDeviceId;
    }

    /**
     * 获取 SDK 设备信息（供 JS 使用）
     * 返回的 JSON 对象会通过 JS 回调返回，JS 需要用 window[callbackName] 接收
     */
    @JavascriptInterface
    public void getSDKInfo(String callbackName) {
        // On success, optString("oaid") yields "" when the key is absent, so the cache can be
        // overwritten with an empty id. On failure, "{}" is sent so the page still receives
        // parseable JSON.
        login.jsToGetSDKInfo(new LWCallBackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject sdkInfo) {
                // 更新 deviceId
                cachedDeviceId = sdkInfo.optString("oaid");
                callJsCallback(callbackName, sdkInfo.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e(TAG, "getSDKInfo failed: " + msg);
                callJsCallback(callbackName, "{}");
            }
        });
    }
    
    /**
     * 调用 JavaScript 回调函数（在主线程中执行）
     * 如果 WebView 已释放，会安全地跳过执行
     */
    private void callJsCallback(String callbackName, String result) {
        // Does nothing if the WebView is gone or no callback name is given. The WebView is looked
        // up again inside the posted task because it may be collected between posting and running.
        WebView webView = getWebView();
        if (webView != null && callbackName != null && !callbackName.isEmpty()) {
            mHandler.post(() -> {
                WebView wv = getWebView();
                if (wv != null) {
                    // 转义字符串中的特殊字符
                    String escapedName = escapeJsString(callbackName);
                    String escapedResult = escapeJsString(result);
                    // Wraps the call so that a missing or non-function window entry is ignored.
                    // Example: name "cb" and result {"a":1} produce f('{\"a\":1}').
                    wv.loadUrl("javascript:(function(){var f=window['" + escapedName + "'];if(typeof f === 'function'){f('" + escapedResult + "');}})();");
                }
            });
        }
    }

    /**
     * Backslashes are doubled first so the backslashes added by later replacements are not doubled
     * again. Quotes, CR/LF and U+2028/U+2029 would otherwise end the single-quoted literal. "<"
     * and "%" are written as hex escapes, so neither appears raw in the URL text. A null value
     * throws, so callers pass non-null strings.
     */
    private static String escapeJsString(String value) {
        return value
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029")
            .replace("<", "\\x3c")
            .replace("%", "\\x25");
    }

    @JavascriptInterface
    public void switchAccount() {
        login.jsToSwitchAccount();
    }

    @JavascriptInterface
    public void dismissFloatView() {
        login.jsToDismissFloatView();
    }

    @JavascriptInterface
    public void switchRoles() {
        login.jsToSwitchRoles();
    }

    @JavascriptInterface
    public void backGameEntranceBefore() {
        login.jsToBackGameEntranceBefore();
    }

    @JavascriptInterface
    public void uploadEvent(String event) {
        try {
            JSONObject jsonObject = new JSONObject(event);
            login.jsToUploadEvent(jsonObject);
        } catch (JSONException e) {
            // Unlike the other parsers, this logs the parse failure with the exception rather than
            // printing a stack trace.
            Log.e(TAG, "uploadEvent parse error", e);
        }
    }

    @JavascriptInterface
    public void showRecharge(String info) {
        try {
            JSONObject orderInfo = new JSONObject(info);
            purchase.jsToShowRecharge(orderInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showVipWindow() {
        login.jsToShowVipWindow();
    }

    @JavascriptInterface
    public void saveData(String key, String value) {
        // Both the key and the value go straight to LoginXJ. getData returns nothing to JS
        // directly, so any result has to come from LoginXJ.
        login.jsToSaveData(key, value);
    }

    @JavascriptInterface
    public void getData(String key) {
        login.jsToGetData(key);
    }

    @JavascriptInterface
    public void initDevInfo() {
        Context context = getContext();
        // Skipped silently once the Context has been collected.
        if (context != null) {
            DevInfo.getInstance().initDevInfo(context);
        }
    }

    @JavascriptInterface
    public String getAgreement() {
        return login.jsToGetAgreement();
    }

    @JavascriptInterface
    public void showAgreementDialog() {

    }

    @JavascriptInterface
    public void startGameCenter() {

    }

    @JavascriptInterface
    public void extraChanged(int type, String title, Bundle extra) {

    }

    /**
     * Static helper not exposed to JS. Only ABSENT and UNKNOWN count as no SIM, so states such as
     * locked or ready count as present.
     */
    public static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        return simState != TelephonyManager.SIM_STATE_ABSENT
                && simState != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    @JavascriptInterface
    public boolean isWifi() {
        return false;
    }

    @JavascriptInterface
    public int getWifiLevel() {
        return 0;
    }

    @JavascriptInterface
    public int getBatteryLevel() {
        try {
            // Uses the application-wide context rather than the weak reference. Returns -1 for a
            // missing context or service, or for any exception; otherwise the capacity percentage.
            Context context = MainAplication.getContextObject();
            if (context == null) return -1;
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager == null) return -1;
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        } catch (Exception e) {
            return -1;
        }
    }



    @JavascriptInterface
    public int getMobileDbmLevel() {
        return mobileNetworkSignal;
    }

    @JavascriptInterface
    public int getSignalLevel() {
        // Picks the Wi-Fi level when isWifi is true and the mobile value otherwise. Since isWifi
        // returns false here, the result is mobileNetworkSignal.
        if (isWifi()) {
            return getWifiLevel();
        } else {
            return getMobileDbmLevel();
        }
    }

    @JavascriptInterface
    public void showTip(String msg) {

        login.jsToShowTip(msg);
    }

    @JavascriptInterface
    public void openUrl(String url) {
        Context context = getContext();
        if (context == null) return;
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is required when the Context is not an Activity. Failures such as no app
            // handling the URI are logged and not passed to JS.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openUrl error", e);
        }
    }

    @JavascriptInterface
    public void submitGiftCode(String code) {

    }

    @JavascriptInterface
    public int getNotchSize() {
        try {
            // Returns 0 when there is no MainActivity instance, no notch, or an Error from
            // NotchScreenUtil.
            MainActivity activity = MainActivity.getInstance();
            if (activity == null) return 0;
            if (!NotchScreenUtil.hasNotchInScreen(activity)) {
                return 0;
            }
            return NotchScreenUtil.getNotchSize(activity);
        } catch (Error e) {
            return 0;
        }
    }

    @JavascriptInterface
    public int getScreenRotation() {
        try {
            // Any Error from the rotation lookup yields 0 instead of propagating into the JS
            // bridge.
            return NotchScreenUtil.getScreenRotation();
        } catch (Error e) {
            return 0;
        }
    }

    @JavascriptInterface
    public void refreshGame(String gameId) {
        WebView webView = getWebView();
        if (webView != null) {
            // Reloads the fixed BuildConfig.URL on the main thread; gameId does not change what is
            // loaded.
            mHandler.post(() -> webView.loadUrl(BuildConfig.URL));
        }
    }

    @JavascriptInterface
    public boolean checkPermission(String type) {
        Context context = getContext();
        if (context == null) return false;
        // type must be a permission name string. The result is false when the Context is gone or
        // the permission is not granted.
        return ContextCompat.checkSelfPermission(context, type) == PackageManager.PERMISSION_GRANTED;
    }

    @JavascriptInterface
    public void setAntiAddictTimeLimited(long startNowTime, int reserveTime) {
        // Both values go to LoginXJ unchanged; no unit conversion or range check is done here.
        login.jsToSetAntiAddictTimeLimited(startNowTime, reserveTime);
    }

    @JavascriptInterface
    public void deleteAccount() {

    }

}
