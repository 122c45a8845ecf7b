/*
 * Starts MainActivity under Robolectric and checks it end to end: the application class, the
 * static instance, the WebView's settings, bridge object and first URL, one EventBus event turned
 * into a page call, and the instance cleared on destroy.
 */
package com.pritario.h5game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pritario.h5game.MainAplication;
import com.pritario.h5game.common.EventParam;
import com.pritario.h5game.webview.BaseJsObject;
import com.vellerel.h32.wanxin.BuildConfig;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsGameAndRelaysEventsToPage() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(activity.getApplication() instanceof MainAplication);
        assertSame(activity, MainActivity.getInstance());

        // setContentView was given the WebView itself, so it is the only child of the content
        // frame.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(BuildConfig.URL, shadow.getLastLoadedUrl());
        assertTrue(shadow.getJavascriptInterface(MainActivity.JS_BRIDGE_NAME) instanceof BaseJsObject);

        EventBus.getDefault().post(new EventParam(EventParam.EventType.ToJsPayResult, "{\"result\":0}"));
        // Runs any work queued on the main looper before the last URL is read, since the
        // subscriber uses the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // The JSON payload arrives as one quoted JavaScript string with its inner quotes escaped.
        assertEquals("javascript:onPayResult(\"{\\\"result\\\":0}\")", shadow.getLastLoadedUrl());

        controller.destroy();
        // Null after destroy because this activity was still the instance when it went away.
        assertNull(MainActivity.getInstance());
    }
}
