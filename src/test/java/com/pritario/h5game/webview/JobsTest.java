/*
 * Each test gets a fresh activity from start and the bridge object that the activity registered.
 * The log is then cleared, so only the test's own SDK calls are seen. stop resets WXinSDK's static
 * account and destroys the activity. The helpers read results back: pageCall and lastUrl idle the
 * main looper first, windowCallback builds the exact URL expected for a named window callback,
 * sdkLog lists WXinSDK's log lines, reportedEvent parses the first of them, and oaid reads the id
 * that WXinSDK saved. The LoginXJ singleton outlives each activity, so some tests reset its state
 * by reflection or cleanup.
 */
package com.pritario.h5game.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.util.Base64;
import android.view.Surface;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.lingwan.baselibrary.interfaces.LWCallBackListener;
import com.pritario.h5game.activity.MainActivity;
import com.pritario.h5game.sdk.DevInfo;
import com.pritario.h5game.sdk.LoginXJ;
import com.pritario.h5game.sdk.UserInfo;
import com.vellerel.h32.wanxin.BuildConfig;
import com.wx.fx.core.WXinSDK;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each job of shared/JOBS.md run as the page runs it: MainActivity started, its bridge called,
 * and the page call, the SDK stand-in's log, the Toast or the Intent read back. Then the rules
 * that the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Bound ID card "1" means login sets no real-name listener; loginFailureAndRealNamePrompt
     * swaps it to "0" to get one.
     */
    private static final String ACCOUNT = "{\"is_bind_ID_card\":\"1\",\"is_adult\":\"1\",\"authorize_code\":\"code-1\","
            + "\"channel\":\"ch\",\"ext_info\":\"ext\",\"xx_game_id\":\"30\"}";

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;
    private BaseJsObject bridge;

    @Before
    public void start() {
        // The account is static and would otherwise leak from a test that stopped before its stop
        // ran.
        WXinSDK.setAccount(null);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        bridge = (BaseJsObject) shadowOf(webView).getJavascriptInterface(MainActivity.JS_BRIDGE_NAME);
        // Drops the lines that onCreate logged (the account listener), so tests can compare whole
        // logs.
        ShadowLog.clear();
    }

    @After
    public void stop() {
        WXinSDK.setAccount(null);
        controller.destroy();
    }

    /** The text argument of the last `javascript:func("...")` call loaded into the page. */
    private String pageCall(String func) throws JSONException {
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:" + func + "(";
        assertTrue(url, url.startsWith(prefix));
        // The text between the parentheses is a JSON string literal; wrapping it in brackets lets
        // JSONArray unescape it. For javascript:onGetData("12") the cut leaves "12" with quotes, [
        // "12" ] parses, and getString(0) gives 12.
        return new JSONArray("[" + url.substring(prefix.length(), url.length() - 1) + "]").getString(0);
    }

    /** The page's window[name] callback call for an argument written as in JavaScript source. */
    private String windowCallback(String name, String jsArgument) {
        // Name and argument sit inside single-quoted JavaScript strings, so callers pass them
        // already escaped, as the escaping test does.
        return "javascript:(function(){var f=window['" + name + "'];if(typeof f === 'function'){f('"
                + jsArgument + "');}})();";
    }

    private String lastUrl() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private List<String> sdkLog() {
        List<String> lines = new ArrayList<>();
        // Only lines under WXinSDK's tag count; other Android logging is ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXinSDK")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The attributes of the first behaviour event that the SDK stand-in logged. */
    private JSONObject reportedEvent() throws JSONException {
        // Takes the first line only, so a test using this makes no other SDK call after start.
        String line = sdkLog().get(0);
        assertTrue(line, line.startsWith("reportGameBehaviorEvent "));
        return new JSONObject(line.substring("reportGameBehaviorEvent ".length()));
    }

    private String oaid() {
        // WXinSDK's own preferences file; null until its getSDKInfo has run once.
        return activity.getSharedPreferences("WXinSDK", Context.MODE_PRIVATE).getString("oaid", null);
    }

    // ---- jobs 1 to 15 ----

    @Test
    public void loginSendsSuccessWithCodeAndDeviceToPage() throws Exception {
        // WXinSDK answers the login with whatever account is set at the time of the call.
        WXinSDK.setAccount(ACCOUNT);
        bridge.loginSDK();
        JSONObject json = new JSONObject(pageCall("onLoginSucc"));
        assertEquals(1, json.getInt("result"));
        assertEquals("ch", json.getString("channel"));
        assertEquals("ext", json.getString("ext_info"));
        // authorize_code reaches the page as Base64 of the code's UTF-8 bytes, without line
        // breaks.
        assertEquals(Base64.encodeToString("code-1".getBytes("UTF-8"), Base64.NO_WRAP), json.getString("authorize_code"));
        // device_id and device_info.oaid both come from the SDK info's oaid.
        assertEquals(oaid(), json.getString("device_id"));
        assertEquals(oaid(), json.getJSONObject("device_info").getString("oaid"));
        assertFalse(sdkLog().toString().contains("setRealNameCallbackListener"));
    }

    @Test
    public void verifyUserInfoShowsFloatViewAndHandsJsonToSdk() {
        bridge.verifyUserInfo("{\"user_id\":\"u1\",\"user_name\":\"n\",\"access_token\":\"t\"}");
        // Text that isn't JSON logs nothing at all: neither showFloatView nor initUserInfo appear
        // a second time.
        bridge.verifyUserInfo("not json");
        assertEquals("[showFloatView, initUserInfo {\"user_id\":\"u1\",\"user_name\":\"n\",\"access_token\":\"t\"}]",
                sdkLog().toString());
    }

    @Test
    public void subUserInfoMapsRoleToSdk() {
        bridge.subUserInfo("{\"type\":2,\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"9\",\"guild\":\"G\","
                + "\"serverId\":\"s1\",\"serverName\":\"S One\",\"server_online\":\"100\",\"createTime\":1700000000,"
                + "\"vipLevel\":\"3\",\"levelUpTime\":1700000100,\"balance\":50,\"recharge\":600,"
                + "\"professionName\":\"Mage\",\"professionId\":\"p7\"}");
        // Some keys change names on the way: guild becomes roleUnionName, server_online becomes
        // serverCreatedTime and recharge becomes total_recharge.
        assertEquals("[submitRoleInfo GameRoleParams{reportType=2, roleId=r1, roleName=Hero, roleLevel=9, "
                + "roleUnionName=G, serverId=s1, serverName=S One, serverCreatedTime=100, roleCreateTime=1700000000, "
                + "roleVipLevel=3, roleUpLevelTime=1700000100, roleBalance=50, total_recharge=600, "
                + "professionName=Mage, professionId=p7}]", sdkLog().toString());
    }

    @Test
    public void logoutSendsResultWithEmptyUserIdBeforeAnyUser() throws Exception {
        bridge.logout();
        // No user has been verified yet, so userId is empty text rather than missing.
        assertEquals("{\"result\":1,\"userId\":\"\"}", pageCall("onLogout"));
    }

    @Test
    public void exitGameTellsPageThenSdkFinishesActivity() throws Exception {
        bridge.exitGame();
        // The page is told first, then WXinSDK's exit finishes the activity.
        assertEquals("{\"result\":1,\"userId\":\"\"}", pageCall("onExitGame"));
        assertTrue(sdkLog().contains("exit"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceIdAndSdkInfoReachPageCallbacks() throws Exception {
        Field cache = LoginXJ.class.getDeclaredField("deviceId");
        cache.setAccessible(true);
        // Clears LoginXJ's cached device id, which would otherwise carry over from earlier tests.
        cache.set(LoginXJ.getInstance(), null);
        assertEquals("", bridge.getDeviceId());

        bridge.getDeviceIdAsync("gotId");
        assertEquals(windowCallback("gotId", oaid()), lastUrl());
        // The async fetch fills the cache, so the plain getter now returns the same oaid.
        assertEquals(oaid(), bridge.getDeviceId());

        bridge.getSDKInfo("gotInfo");
        String url = lastUrl();
        assertTrue(url, url.startsWith("javascript:(function(){var f=window['gotInfo'];"));
        // The SDK info goes to the callback as JSON text inside a JavaScript string, so its quotes
        // show up escaped in the URL; the model comes from deviceType.
        assertTrue(url, url.contains("\\\"oaid\\\":\\\"" + oaid() + "\\\"") && url.contains(Build.MODEL));
    }

    @Test
    public void accountUiCallsReachSdk() {
        bridge.switchAccount();
        bridge.dismissFloatView();
        bridge.switchRoles();
        bridge.showVipWindow();
        bridge.backGameEntranceBefore();
        // The log keeps call order; backGameEntranceBefore reaches the SDK as
        // onBackGameEntranceBefore.
        assertEquals("[switchAccount, dismissFloatView, switchRoles, showVipWindow, onBackGameEntranceBefore]",
                sdkLog().toString());
    }

    @Test
    public void uploadEventSendsAllKeysToSdk() throws Exception {
        bridge.uploadEvent("{\"event_name\":\"level_up\",\"role_level\":10,\"vip\":\"2\"}");
        JSONObject sent = reportedEvent();
        // The page sent three keys but 15 are reported: the others are filled with "", and numbers
        // become text, as role_level 10 becomes "10".
        assertEquals(15, sent.length());
        assertEquals("level_up", sent.getString("event_name"));
        assertEquals("10", sent.getString("role_level"));
        assertEquals("2", sent.getString("vip"));
        assertEquals("", sent.getString("party_master_name"));
    }

    @Test
    public void rechargeSendsOrderToSdkThenBacksToEntrance() {
        bridge.showRecharge("{\"orderId\":\"o1\",\"serverId\":\"s1\",\"serverName\":\"S\",\"roleId\":\"r1\",\"token\":\"t\","
                + "\"roleLevel\":\"9\",\"vipLevel\":\"3\",\"roleName\":\"Hero\",\"amount\":600,\"rate\":10,"
                + "\"goodsDesc\":\"60 gems\",\"goodsId\":\"g1\",\"goodsName\":\"Gems\",\"extension\":\"x\","
                + "\"payNotifyUrl\":\"https://pay.example/notify\"}");
        // The SDK log is read only after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        // productNumber is 1 though the page sent none; WXinSDK answers unpaid, which is followed
        // by onBackGameEntranceBefore.
        assertEquals("[pay PayParams{gorder=o1, serverID=s1, serverName=S, roleID=r1, accessToken=t, roleLevel=9, "
                + "roleVipLevel=3, roleName=Hero, money=600, rate=10, productDesc=60 gems, productId=g1, "
                + "productName=Gems, productNumber=1, extension=x, notifyUrl=https://pay.example/notify}, "
                + "onBackGameEntranceBefore]", sdkLog().toString());
    }

    @Test
    public void savedDataComesBackToPage() throws Exception {
        bridge.getData("level");
        // Nothing is stored yet, so the page gets "", the Utils.getData default.
        assertEquals("", pageCall("onGetData"));
        bridge.saveData("level", "12");
        bridge.getData("level");
        assertEquals("12", pageCall("onGetData"));
    }

    @Test
    public void deviceStatusReadsTheDevice() {
        BatteryManager battery = (BatteryManager) activity.getApplication().getSystemService(Context.BATTERY_SERVICE);
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 42);
        assertEquals(42, bridge.getBatteryLevel());
        // The test display has no cutout, so the notch size is 0.
        assertEquals(0, bridge.getNotchSize());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // Rotation is read from the default display through the application context, so the
        // shadow's setting shows through.
        assertEquals(Surface.ROTATION_90, bridge.getScreenRotation());
        assertFalse(bridge.checkPermission(Manifest.permission.CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(bridge.checkPermission(Manifest.permission.CAMERA));
        assertEquals(0, bridge.getSignalLevel());
        // Only has to run without throwing.
        bridge.initDevInfo();
    }

    @Test
    public void showTipShowsLongToast() {
        bridge.showTip("Saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void openUrlStartsViewIntentInNewTask() {
        bridge.openUrl("https://example.org/news");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/news", intent.getDataString());
        // The flag lets the view activity start in a task of its own.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void refreshGameLoadsGameUrlAgain() {
        // Loads another page first, so the last URL proves refreshGame reloaded the game URL.
        webView.loadUrl("about:blank");
        bridge.refreshGame("30");
        assertEquals(BuildConfig.URL, lastUrl());
    }

    @Test
    public void devInfoGivesDeviceFacts() {
        DevInfo devInfo = DevInfo.getInstance();
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            // Kolkata is a fixed five and a half hours ahead, giving GMT+05:30; the finally
            // restores the zone for the other tests.
            assertEquals("GMT+05:30", DevInfo.getCurrentTimeZone());
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals(Build.VERSION.RELEASE, devInfo.getSystemVersion());
        assertEquals(Build.MODEL, devInfo.getSystemModel());
        assertEquals(Build.BRAND, devInfo.getDeviceBrand());
        assertFalse(devInfo.getSystemLanguage().isEmpty());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void loginFailureAndRealNamePrompt() throws Exception {
        bridge.loginSDK();
        // With no account set WXinSDK answers failure, and the page gets result 0.
        assertEquals("{\"result\":0}", pageCall("onLoginFail"));

        WXinSDK.setAccount(ACCOUNT.replace("\"is_bind_ID_card\":\"1\"", "\"is_bind_ID_card\":\"0\""));
        bridge.loginSDK();
        // An unbound ID card still logs in, but adds the real-name listener.
        assertEquals(1, new JSONObject(pageCall("onLoginSucc")).getInt("result"));
        assertTrue(sdkLog().toString().contains("setRealNameCallbackListener"));
    }

    @Test
    public void loginSuccSendsDeviceInfoAsObjectRawTextOrEmpty() throws Exception {
        UserInfo user = new UserInfo();
        user.deviceInfo = "{\"oaid\":\"x\"}";
        LoginXJ.getInstance().loginSucc(user);
        // deviceInfo that parses as JSON is sent as a nested object.
        assertEquals("x", new JSONObject(pageCall("onLoginSucc")).getJSONObject("device_info").getString("oaid"));
        user.deviceInfo = "plain";
        LoginXJ.getInstance().loginSucc(user);
        // Text that isn't JSON is sent as is.
        assertEquals("plain", new JSONObject(pageCall("onLoginSucc")).getString("device_info"));
        user.deviceInfo = null;
        LoginXJ.getInstance().loginSucc(user);
        JSONObject json = new JSONObject(pageCall("onLoginSucc"));
        // A null deviceInfo becomes an empty object, and a null deviceId becomes "".
        assertEquals(0, json.getJSONObject("device_info").length());
        assertEquals("", json.getString("device_id"));
    }

    @Test
    public void sdkInfoParseAndFailures() throws Exception {
        Method parse = LoginXJ.class.getDeclaredMethod("parseSdkInfo", Object.class);
        parse.setAccessible(true);
        // Blank or null SDK info gives an empty object rather than an error.
        assertEquals(0, ((JSONObject) parse.invoke(LoginXJ.getInstance(), " ")).length());
        assertEquals(0, ((JSONObject) parse.invoke(LoginXJ.getInstance(), (Object) null)).length());
        try {
            parse.invoke(LoginXJ.getInstance(), "not json");
            throw new AssertionError("bad SDK info parsed");
        } catch (InvocationTargetException e) {
            // Reflection wraps the JSONException of bad text in InvocationTargetException.
            assertTrue(e.getCause() instanceof JSONException);
        }

        List<Integer> failures = new ArrayList<>();
        LoginXJ.getInstance().jsToGetSDKInfo(new LWCallBackListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject info) {
                throw new IllegalStateException("listener broke");
            }

            @Override
            public void onFailure(int code, String msg) {
                failures.add(code);
            }
        });
        // An exception thrown by onSuccess is turned into one onFailure with code -1.
        assertEquals("[-1]", failures.toString());

        LoginXJ.getInstance().cleanup();
        bridge.getSDKInfo("gotInfo");
        // After cleanup the page callback still runs, with an empty object.
        assertEquals(windowCallback("gotInfo", "{}"), lastUrl());
    }

    @Test
    public void uploadEventUnwrapsNameValuePairsAndBlanksNulls() throws Exception {
        // The page's nameValuePairs wrapper is unwrapped, and a null value becomes "".
        bridge.uploadEvent("{\"nameValuePairs\":{\"event_name\":\"pay\",\"role_id\":null}}");
        JSONObject sent = reportedEvent();
        assertEquals("pay", sent.getString("event_name"));
        assertEquals("", sent.getString("role_id"));
        assertFalse(sent.has("nameValuePairs"));
    }

    @Test
    public void jsCallbackEscapesTextSoPageGetsItExactly() throws Exception {
        activity.getSharedPreferences("WXinSDK", Context.MODE_PRIVATE).edit()
                .putString("oaid", "it's \"a\"\n<b>\\100%").commit();
        bridge.getDeviceIdAsync("cb'x");
        // ' becomes \', " becomes \", a newline becomes \n, < becomes \x3c, a backslash is doubled
        // and % becomes \x25; the callback name is escaped the same way.
        assertEquals(windowCallback("cb\\'x", "it\\'s \\\"a\\\"\\n\\x3cb>\\\\100\\x25"), lastUrl());
    }

    @Test
    public void gmtOffsetStrings() {
        // -19800000 ms is minus five and a half hours, so -05:30 with the GMT prefix.
        assertEquals("GMT-05:30", DevInfo.createGmtOffsetString(true, true, -19800000));
        // 28800000 ms is eight hours; false, false leaves out the GMT prefix and the colon.
        assertEquals("+0800", DevInfo.createGmtOffsetString(false, false, 28800000));
    }

    @Test
    public void verifyUserInfoUnwrapsNameValuePairsForLogout() throws Exception {
        bridge.verifyUserInfo("{\"nameValuePairs\":{\"user_id\":\"u7\",\"user_name\":\"n\"}}");
        assertTrue(sdkLog().contains("initUserInfo {\"user_id\":\"u7\",\"user_name\":\"n\"}"));
        bridge.logout();
        // logout takes the user id from the user that was verified after the wrapper was removed.
        assertEquals("u7", new JSONObject(pageCall("onLogout")).getString("userId"));
    }
}
