/*
 * Receives JPush broadcasts and branches on the intent action. Most actions are only logged. A
 * custom message becomes a local notification built by showNotification, whose tap intent targets
 * this same receiver with the opened-notification action, so a tap comes back through onReceive
 * into openNotification. That method reads the JSON extra and either posts it on the EventBus when
 * the app is on top, or starts MainActivity with it. A static counter gives each local
 * notification its own id and pending-intent request code.
 */
package com.landaria.company.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.landaria.company.R;
import com.landaria.company.activity.MainActivity;
import com.landaria.company.constants.ApplicationConfig;
import com.vanguard.app.framework.eventbus.BaseEventMessage;
import com.vanguard.app.framework.utils.SystemUtil;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class JpushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPush";

    /**
     * Shared by all receiver instances in the process and only ever grows; it is raised before
     * each use, so the first notification gets id 1.
     */
    private static int notificationId = 0;

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The whole extras bundle is formatted for the log on every broadcast, before the action
        // is checked.
        Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            //接收Registration Id
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            //接收到自定义消息，显示为通知
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            // A custom message gets a local notification built from its title and text.
            showNotification(context, bundle);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            //接收到推送下来的通知
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            //用户点击打开了通知
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // Reached for taps on JPush's own notifications and for taps on those built by
            // showNotification, since their pending intent sends this same action back here.
            openNotification(context, bundle);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 显示通知
     */
    private void showNotification(Context context, Bundle bundle){
        // Incremented first so the notification id and the PendingIntent request code share one
        // fresh value; the third message uses 3 for both, so earlier notifications and their tap
        // intents are not replaced.
        notificationId++;
        String title = bundle.getString("cn.jpush.android.TITLE");
        String message = bundle.getString("cn.jpush.android.MESSAGE");
        // Explicit intent to this receiver carrying all original extras, so openNotification later
        // finds the EXTRA JSON.
        Intent intent = new Intent(context, JpushReceiver.class);
        intent.putExtras(bundle);
        //设置action，点击通知时作为打开通知的广播发出
        intent.setAction("cn.jpush.android.intent.NOTIFICATION_OPENED");
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // A title such as Order becomes the app name, a hyphen and Order; with no title, a fixed
        // default title resource is used instead.
        if(!TextUtils.isEmpty(title)){
            title =context.getResources().getString(R.string.app_name) + "-" + title;
        }else{
            title = context.getResources().getString(R.string.default_jpush_message_title);
        }
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code, so the
        // tap always carries this message's extras.
        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setContentIntent(PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT))
                .setTicker("通知")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)// 设置该通知优先级
                .setOngoing(false)//true表示正在进行的通知，用户无法清除
                .setDefaults(Notification.DEFAULT_VIBRATE)//使用默认振动提醒
                .setSmallIcon(R.mipmap.ic_launcher_service);
        Notification notification = mBuilder.build();
        // Replaces the built flags with auto-cancel alone, so a tap removes the notification from
        // the tray.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Using the counter as id keeps each message as a separate notification instead of
        // overwriting one.
        mNotificationManager.notify(notificationId , notification);
    }

    /**
     * 推送后点击操作
     */
    private void openNotification(Context context, Bundle bundle){

        String messageInfo = bundle.getString("cn.jpush.android.EXTRA");
        JSONObject jsonObject = JSONObject.parseObject(messageInfo);
        // If parsing yields null or an empty object, the tap does nothing. Otherwise the raw JSON
        // string is posted on the default EventBus with code 2020 when the app is on top, or
        // handed to a newly started MainActivity.
        if(jsonObject != null && !jsonObject.isEmpty()){
            //判断App是否是显示状态
            if(SystemUtil.isTopTask(context, ApplicationConfig.APPLICATION_ID)){
                //当前应用在前台显示
                EventBus.getDefault().post(new BaseEventMessage(2020, messageInfo));
            }else{
                //当前应用后台或者没启动
                Intent mIntent = new Intent(context, MainActivity.class);
                mIntent.putExtra("JPushMessageData", messageInfo);
                // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP
                // reuses a MainActivity already on top, which then receives the intent with the
                // JPushMessageData extra through onNewIntent.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(mIntent);
            }
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one line per extra, reading each known key with its stored type: the notification
        // id as int, the connection flag as boolean, the EXTRA JSON as one line per field, and
        // every other key as a string.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            }
            else if(key.equals("cn.jpush.android.EXTRA")){
                // An empty EXTRA string is logged and skipped rather than parsed.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }
                JSONObject json = JSONObject.parseObject(bundle.getString("cn.jpush.android.EXTRA"));
                // For example, an EXTRA of {"a":1,"b":2} yields two lines whose values read [a -
                // 1] and [b - 2].
                Iterator<String> it =  json.keySet().iterator();
                while (it.hasNext()) {
                    String myKey = it.next();
                    sb.append("\nkey:" + key + ", value: [" + myKey + " - " +json.getString(myKey) + "]");
                }

            }
            else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

}
