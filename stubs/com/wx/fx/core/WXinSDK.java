// Stand-in for the game-channel SDK (sign-in, billing, reports), which can't be had here. Every
// call writes one log line under the tag WXinSDK with its name and arguments. Login answers the
// account listener with the account that only a test's own call sets, failing while there is
// none; pay always answers unpaid; getSDKInfo reads its facts from the device.
package com.wx.fx.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lingwan.baselibrary.interfaces.LWCallBackListener;
import com.lingwan.lssuedsdk.bean.params.GameRoleParams;
import com.lingwan.lssuedsdk.bean.params.PayParams;
import com.wx.fx.core.interfaces.CallBackListener;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WXinSDK {

    private static final String TAG = "WXinSDK";
    private static volatile WXinSDK ins = null;
    private static String account = null;
    private CallBackListener<Object> accountListener;

    private WXinSDK() {
    }

    public static WXinSDK getInstance() {
        if (ins == null) {
            synchronized (WXinSDK.class) {
                if (ins == null) {
                    ins = new WXinSDK();
                }
            }
        }
        return ins;
    }

    /** For tests only: the account JSON that the next logins answer, null for none. */
    public static void setAccount(String accountJson) {
        account = accountJson;
    }

    public void setAccountCallBackLister(Activity activity, CallBackListener<Object> listener) {
        Log.i(TAG, "setAccountCallBackLister " + listener);
        accountListener = listener;
    }

    public void login(Activity activity, Object extra) {
        Log.i(TAG, "login " + extra);
        if (accountListener == null) {
            return;
        }
        if (account == null) {
            accountListener.onFailure(-1, "no account");
        } else {
            accountListener.onSuccess(account);
        }
    }

    public void setRealNameCallbackListener(Activity activity, LWCallBackListener<Object> listener) {
        Log.i(TAG, "setRealNameCallbackListener " + listener);
    }

    public void getSDKInfo(Activity activity, LWCallBackListener<Object> listener) {
        Log.i(TAG, "getSDKInfo " + listener);
        SharedPreferences prefs = activity.getSharedPreferences(TAG, Activity.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        try {
            JSONObject info = new JSONObject();
            info.put("oaid", oaid);
            info.put("androidId", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
            info.put("deviceType", Build.MODEL);
            info.put("osVersion", Build.VERSION.RELEASE);
            listener.onSuccess(info);
        } catch (JSONException e) {
            listener.onFailure(-1, e.getMessage());
        }
    }

    public void pay(Activity activity, PayParams params, LWCallBackListener<Object> listener) {
        Log.i(TAG, "pay " + params);
        listener.onFailure(-1, "unpaid");
    }

    public void exit(Activity activity) {
        Log.i(TAG, "exit");
        activity.finish();
    }

    public void switchAccount(Activity activity) {
        Log.i(TAG, "switchAccount");
    }

    public void dismissFloatView(Activity activity) {
        Log.i(TAG, "dismissFloatView");
    }

    public void showFloatView(Activity activity) {
        Log.i(TAG, "showFloatView");
    }

    public void switchRoles(Activity activity) {
        Log.i(TAG, "switchRoles");
    }

    public void showVipWindow(Activity activity) {
        Log.i(TAG, "showVipWindow");
    }

    public void onBackGameEntranceBefore() {
        Log.i(TAG, "onBackGameEntranceBefore");
    }

    public void initUserInfo(Activity activity, String userInfo) {
        Log.i(TAG, "initUserInfo " + userInfo);
    }

    public void submitRoleInfo(Activity activity, GameRoleParams params) {
        Log.i(TAG, "submitRoleInfo " + params);
    }

    public void reportGameBehaviorEvent(Map<String, Object> attributes) {
        Log.i(TAG, "reportGameBehaviorEvent " + new JSONObject(attributes));
    }
}
