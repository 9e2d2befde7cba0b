/*
 * Hosts one WebView with JavaScript enabled and passes push payloads to the loaded page by calling
 * its onJPushMessage function with the raw JSON. Payloads come in two ways: as the
 * "JPushMessageData" extra of the starting or new intent, and as EventBus messages with code 2020.
 * Both ways go through sendToPage, which holds payloads in pendingMessages until the WebViewClient
 * reports that the page has finished loading, then sends them in arrival order. The EventBus
 * registration lasts from onCreate to onDestroy.
 */
package com.landaria.company.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaria.company.constants.Constant;
import com.vanguard.app.framework.eventbus.BaseEventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {

    /**
     * 页面中接收推送数据的函数，参数为推送EXTRA的JSON
     */
    private static final String PAGE_PUSH_FUNCTION = "onJPushMessage";

    private WebView webView;

    /**
     * Set only by onPageFinished and never reset, so after the first finished load every payload
     * is evaluated at once.
     */
    private boolean pageFinished = false;

    //页面加载完成前收到的推送数据
    private final List<String> pendingMessages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This must be set before the loop, because sendToPage checks it; if it were still
                // false, each message would be added back to the list being iterated.
                pageFinished = true;
                for (String message : pendingMessages) {
                    sendToPage(message);
                }
                // The list is cleared only after the whole flush, so a later load that finishes
                // again replays nothing.
                pendingMessages.clear();
            }
        });
        setContentView(webView);
        webView.loadUrl(Constant.getRootPageUrl());
        EventBus.getDefault().register(this);
        // The page is still loading at this point, so a payload from the starting intent is queued
        // rather than evaluated.
        handlePushIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlePushIntent(intent);
    }

    /**
     * 应用在前台时，JpushReceiver通过EventBus发送的推送数据
     */
    @Subscribe
    public void onEventMessage(BaseEventMessage message) {
        // Messages with any other code are ignored.
        if (message.getCode() == 2020) {
            sendToPage(message.getData());
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void handlePushIntent(Intent intent) {
        String messageData = intent.getStringExtra("JPushMessageData");
        if (messageData != null) {
            sendToPage(messageData);
        }
    }

    private void sendToPage(String messageData) {
        if (pageFinished) {
            // The payload is inserted unquoted, so it must be a valid JavaScript expression. For
            // example, {"orderId":"7"} becomes onJPushMessage({"orderId":"7"}). The result
            // callback is null, so the return value is dropped.
            webView.evaluateJavascript(PAGE_PUSH_FUNCTION + "(" + messageData + ")", null);
        } else {
            pendingMessages.add(messageData);
        }
    }
}
