/*
 * Tests JPush broadcast handling end to end by sending broadcasts that match the manifest's
 * receiver. Custom messages must be logged under tag "JPush" and shown as notifications. Tapping a
 * notification while another app is on top must start MainActivity with the extra. Opening a
 * notification while this app is on top must reach the running MainActivity's page without
 * starting anything, and an empty extra must start nothing. The tests share helpers that send
 * broadcasts, read the shadow NotificationManager, and fake the running task that
 * getRunningTasks(1) reports.
 */
package com.landaria.company.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.landaria.company.activity.MainActivity;
import com.landaria.company.constants.ApplicationConfig;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {

    /**
     * Holds two fields so the log assertions can check that each key/value pair is printed.
     */
    private static final String EXTRA_JSON = "{\"orderId\":\"7\",\"type\":\"order\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends a broadcast as JPush does: the app id as category, through the manifest's receiver. */
    private void sendJpush(String action, String title, String extra) {
        Intent intent = new Intent(action).addCategory(ApplicationConfig.APPLICATION_ID)
                .putExtra("cn.jpush.android.TITLE", title)
                .putExtra("cn.jpush.android.MESSAGE", "Order 7 shipped")
                .putExtra("cn.jpush.android.EXTRA", extra);
        app.sendBroadcast(intent);
        // Idling the main looper runs the receiver and anything it posts before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        // Notifications come back in posting order, which the index-based checks below rely on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private void setTopActivityPackage(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, MainActivity.class.getName());
        // Replaces the whole task list, so getRunningTasks(1) returns only this task; only its
        // package name matters to isTopTask.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void customMessageIsLoggedAndShownAsNotification() {
        sendJpush("cn.jpush.android.intent.MESSAGE_RECEIVED", "New order", EXTRA_JSON);
        // The empty title exercises the fallback, where the notification title is
        // default_jpush_message_title rather than the app name joined to the title.
        sendJpush("cn.jpush.android.intent.MESSAGE_RECEIVED", "", "{\"orderId\":\"8\"}");

        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPush")) {
            // The messages are concatenated so that a match still succeeds when a field's line is
            // split across separate log calls.
            log.append(item.msg);
        }
        // Each EXTRA field is expected on its own line as "key - value" inside brackets.
        assertTrue(log.toString(), log.toString().contains("\nkey:cn.jpush.android.EXTRA, value: [orderId - 7]"));
        assertTrue(log.toString(), log.toString().contains("\nkey:cn.jpush.android.EXTRA, value: [type - order]"));

        List<Notification> shown = notifications();
        // Both messages produce notifications, in the order they were sent.
        assertEquals(2, shown.size());
        // With title "New order", the expected title is the app_name string followed by "-New
        // order".
        assertEquals(app.getString(com.landaria.company.R.string.app_name) + "-New order",
                shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Order 7 shipped", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(com.landaria.company.R.string.default_jpush_message_title),
                shown.get(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void tapOnNotificationStartsMainActivityWhenAppIsNotOnTop() throws Exception {
        setTopActivityPackage("com.other.app");
        sendJpush("cn.jpush.android.intent.MESSAGE_RECEIVED", "New order", EXTRA_JSON);

        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        // The tap is routed back to JpushReceiver, not straight to MainActivity, so the receiver
        // chooses what to start.
        assertEquals(JpushReceiver.class.getName(), tap.getComponent().getClassName());
        // send fires the PendingIntent; the idle that follows runs the resulting broadcast.
        notifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(EXTRA_JSON, started.getStringExtra("JPushMessageData"));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking with both flags checks that each is set and ignores any other flags.
        assertEquals(flags, started.getFlags() & flags);
    }

    @Test
    public void openedNotificationGoesToRunningMainActivityWhenAppIsOnTop() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        WebView view = (WebView) content.getChildAt(0);
        ShadowWebView webView = shadowOf(view);
        // The page is marked finished first so the payload is evaluated at once rather than
        // queued.
        webView.getWebViewClient().onPageFinished(view, webView.getLastLoadedUrl());
        setTopActivityPackage(ApplicationConfig.APPLICATION_ID);

        sendJpush("cn.jpush.android.intent.NOTIFICATION_OPENED", "New order", EXTRA_JSON);

        // No activity was started, so the script must have reached the running activity through
        // onEventMessage.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("onJPushMessage(" + EXTRA_JSON + ")", webView.getLastEvaluatedJavascript());
        controller.destroy();
    }

    @Test
    public void openedNotificationWithEmptyExtraStartsNothing() {
        // "{}" carries no fields, and nothing should start.
        sendJpush("cn.jpush.android.intent.NOTIFICATION_OPENED", "New order", "{}");

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
