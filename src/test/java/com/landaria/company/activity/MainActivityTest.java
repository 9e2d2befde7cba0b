/*
 * Robolectric tests that drive MainActivity through ActivityController. One test checks that the
 * launcher intent resolves to MainActivity and loads the root page. The other checks that a
 * payload from the starting intent waits until onPageFinished and that later EventBus posts and
 * new intents are forwarded at once. ShadowWebView records the last loaded URL and the last
 * evaluated script, and those are the values the tests assert on.
 */
package com.landaria.company.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.landaria.company.constants.ApplicationConfig;
import com.vanguard.app.framework.eventbus.BaseEventMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Relies on setContentView(webView) making the WebView the only child of the content frame.
     */
    private static WebView webViewOf(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void launchIntentOpensHomePage() {
        // Resolved through the manifest's launcher entry, so this also checks that MainActivity is
        // the launch target.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(ApplicationConfig.APPLICATION_ID);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();

        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("https://supplierapp.provider.example/#/login", shadowOf(webViewOf(controller.get())).getLastLoadedUrl());
        // destroy unregisters the activity from the default EventBus, which is shared by the whole
        // process and so by later tests.
        controller.destroy();
    }

    @Test
    public void pushDataReachesPageOnceItHasLoaded() {
        Intent start = new Intent(app, MainActivity.class).putExtra("JPushMessageData", "{\"orderId\":\"7\"}");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start).setup();
        WebView view = webViewOf(controller.get());
        ShadowWebView webView = shadowOf(view);

        // Null here shows the starting payload was queued, not evaluated, while the page had not
        // finished.
        assertNull(webView.getLastEvaluatedJavascript());
        // Calls the registered client directly to simulate the load finishing, which flushes the
        // queue.
        webView.getWebViewClient().onPageFinished(view, webView.getLastLoadedUrl());
        assertEquals("onJPushMessage({\"orderId\":\"7\"})", webView.getLastEvaluatedJavascript());

        EventBus.getDefault().post(new BaseEventMessage(2020, "{\"orderId\":\"8\"}"));
        assertEquals("onJPushMessage({\"orderId\":\"8\"})", webView.getLastEvaluatedJavascript());
        // Code 2021 is ignored, so the last script is still the one for orderId 8.
        EventBus.getDefault().post(new BaseEventMessage(2021, "{\"orderId\":\"9\"}"));
        assertEquals("onJPushMessage({\"orderId\":\"8\"})", webView.getLastEvaluatedJavascript());

        // newIntent goes through onNewIntent; because the page has already finished, the payload
        // is evaluated directly.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("JPushMessageData", "{\"orderId\":\"10\"}"));
        assertEquals("onJPushMessage({\"orderId\":\"10\"})", webView.getLastEvaluatedJavascript());
        controller.destroy();
    }
}
