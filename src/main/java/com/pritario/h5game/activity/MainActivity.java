/*
 * Hosts the H5 game in a WebView, exposes BaseJsObject to the page, points the SDK helper
 * singletons at this activity, and turns EventBus events into page calls. onCreate wires
 * everything before the game URL loads. onDestroy undoes the wiring in the reverse direction. The
 * static instance is the current activity between those two calls.
 */
package com.pritario.h5game.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pritario.h5game.common.EventParam;
import com.pritario.h5game.sdk.DevInfo;
import com.pritario.h5game.sdk.LoginXJ;
import com.pritario.h5game.sdk.PurchaseXJ;
import com.pritario.h5game.webview.AndroidBug5497Workaround;
import com.pritario.h5game.webview.BaseJsObject;
import com.vellerel.h32.wanxin.BuildConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity {

    /** The name under which the page finds BaseJsObject: window.AndroidBridge. */
    public static final String JS_BRIDGE_NAME = "AndroidBridge";

    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to the activity being
     * destroyed.
     */
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // A WebView only exposes an added interface from the next page load on, so this has to
        // come before loadUrl at the end of onCreate.
        webView.addJavascriptInterface(new BaseJsObject(this, webView), JS_BRIDGE_NAME);
        setContentView(webView);

        LoginXJ.getInstance().setActivity(this);
        PurchaseXJ.getInstance().setActivity(this);
        DevInfo.getInstance().setActivity(this);
        // The SDK's account listener must be set before the page can ask for a login.
        LoginXJ.getInstance().loginCallback();
        AndroidBug5497Workaround.assistActivity(this);
        // Registered before the page loads, so page-driven results posted as events always find a
        // subscriber.
        EventBus.getDefault().register(this);

        webView.loadUrl(BuildConfig.URL);
    }

    /**
     * Relays each event to the page function named for its type, with the payload as text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventParam event) {
        String func;
        switch (event.getType()) {
            case ToJsLoginSucc: func = "onLoginSucc"; break;
            case ToJsLoginFail: func = "onLoginFail"; break;
            case ToJsLogout: func = "onLogout"; break;
            case ToJsIdentification: func = "onIdentification"; break;
            case ToJsPayResult: func = "onPayResult"; break;
            // Any type not listed above, including ones added later, ends up calling the page's
            // onExitGame.
            default: func = "onExitGame"; break;
        }
        // A null payload reaches the page as the text "null"; commonToCallJS quotes the text as a
        // JavaScript string, as in onPayResult("{\"result\":0}").
        LoginXJ.getInstance().commonToCallJS(func, String.valueOf(event.getArgs()));
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no event reaches this activity while its helpers are being torn
        // down.
        EventBus.getDefault().unregister(this);
        LoginXJ.getInstance().cleanup();
        PurchaseXJ.getInstance().cleanup();
        // A newer activity may already have replaced the instance; clearing only our own reference
        // keeps that newer one reachable.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
