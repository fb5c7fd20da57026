/*
 * Posts status-bar notices through the application's NotificationManager, using
 * MyApplication.instance as context, so that instance must be set before any call. On Android 8.0
 * and later it registers a high-importance channel and then builds with Notification.Builder on
 * that channel. On older releases it builds with NotificationCompat instead. sendTopNotice chooses
 * the screen a tap opens: type 0 opens the chat screen with the AgentuserResp attached, and type 1
 * opens TempActivity. test always opens TempActivity and attaches no data. event_id serves as the
 * notification id, so posting again with an id replaces that notice.
 */
package com.pribevo.app.asiptest.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.pribevo.app.asiptest.activity.HomeActivity;
import com.pribevo.app.asiptest.activity.OnlineHelpChatActivity;
import com.pribevo.app.asiptest.activity.TempActivity;
import com.pribevo.app.asiptest.application.MyApplication;
import com.pribevo.app.asiptest.bean.resp.AgentuserResp;

import org.linphone.R;

public class NoticeTools {

    /**
     * 发送顶部消息
     * 默认传类型为0
     * @param :能用到的为$1的数据
     */
    public static void sendTopNotice(int event_id, String title, String content, int isSuscces, AgentuserResp $data) {
        // Type 0 means a tap opens OnlineHelpChatActivity carrying $data.
        sendTopNotice(event_id, title, content,isSuscces, $data,0);
    }
    /**
     *
     * @param :type=0进入webSocket聊天界面，type=1进入test页面
     * @param :能用到的为$1的数据
     */
    public static void sendTopNotice(int event_id, String title, String content, int isSuscces, AgentuserResp $data,int type) {
        // test uses the same channel id and name, so notices from both methods appear in one
        // channel.
        String CHANNEL_ID="aiagent_channel_id01";
        String CHANEL_NAME="aiagent_F_notice01";
        NotificationManager notificationManager = (NotificationManager) MyApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        //判断是否是8.0Android.os.Build.VERSION_CODES.O,8.0手机以上的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //这里可以把第二个参数CHANEL_NAME改为R.string.chanel_name
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    CHANEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            //这里把上面参数CHANEL_ID这个唯一标识传过去
            notificationManager.createNotificationChannel(notificationChannel);
            // intent is set only for type 0 or type 1.
            Intent intent=null;
            if(type==0) {
                intent = new Intent(MyApplication.instance, OnlineHelpChatActivity.class);
                // The extra key "AgentuserResp" is the name under which the receiving activity
                // must read the data back.
                intent.putExtra("AgentuserResp",$data);
            } else if(type==1){
                intent=new Intent(MyApplication.instance, TempActivity.class);
            }
            // The request code is the event id, so each notice keeps its own PendingIntent and
            // AgentuserResp extra; FLAG_UPDATE_CURRENT refreshes a notice shown again under its id.
            PendingIntent pendingIntent=PendingIntent.getActivity(MyApplication.instance,event_id,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            Intent XuanIntent=new Intent();
            XuanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            XuanIntent.setClass(MyApplication.instance, HomeActivity.class);
            //这里把上面参数CHANEL_ID这个唯一标识传过去
            Notification notification = new Notification.Builder(MyApplication.instance, CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setDefaults(8)
                .setPriority(Notification.PRIORITY_MIN)
                .build();
            // setAutoCancel on this path removes the notice from the bar once it is tapped.
            notificationManager.notify(event_id, notification);
        } else {
            // Before 8.0 no channel is created, and the notice is posted without one.
            NotificationManager manager = (NotificationManager) MyApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
            // This constructor takes no channel id, which channel-less posting on these releases
            // allows.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.instance);
            Intent intent=null;
            if(type==0){
                intent=new Intent(MyApplication.instance, OnlineHelpChatActivity.class);
                intent.putExtra("AgentuserResp",$data);
            }else if(type==1){
                intent=new Intent(MyApplication.instance, TempActivity.class);
            }
            // As on the newer path, event_id serves as the request code, so each notice keeps its
            // own AgentuserResp extra.
            PendingIntent pendingIntent=PendingIntent.getActivity(MyApplication.instance,event_id,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            // This builder does not set auto-cancel, so on older releases the notice stays after a
            // tap.
            builder.setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.mipmap.ic_launcher))    //设置大图标
                    .setWhen(System.currentTimeMillis());
            // event_id is the notification id here too: reusing an id replaces that notice.
            manager.notify(event_id, builder.build());
        }
    }

    /**
     * Follows the same two paths as sendTopNotice, but the tap target is fixed to TempActivity and
     * no extra is attached.
     */
    public static void test(int event_id, String title, String content) {
        String CHANNEL_ID="aiagent_channel_id01";
        String CHANEL_NAME="aiagent_F_notice01";
        NotificationManager notificationManager = (NotificationManager) MyApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        //判断是否是8.0Android.os.Build.VERSION_CODES.O,8.0手机以上的
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //这里可以把第二个参数CHANEL_NAME改为R.string.chanel_name
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    CHANEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            //这里把上面参数CHANEL_ID这个唯一标识传过去
            notificationManager.createNotificationChannel(notificationChannel);
            Intent intent=new Intent(MyApplication.instance, TempActivity.class);
            // Request code 0: these notices share one PendingIntent, which carries no data.
            PendingIntent pendingIntent=PendingIntent.getActivity(MyApplication.instance,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            Intent XuanIntent=new Intent();
            XuanIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            XuanIntent.setClass(MyApplication.instance, HomeActivity.class);
            //这里把上面参数CHANEL_ID这个唯一标识传过去
            Notification notification = new Notification.Builder(MyApplication.instance, CHANNEL_ID)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setColor(Color.parseColor("#FEDA26"))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setDefaults(8)
                    .setPriority(Notification.PRIORITY_MIN)
                    .build();
            // All these notices share one PendingIntent, but event_id still keeps them apart as
            // separate notices.
            notificationManager.notify(event_id, notification);
        } else {
            NotificationManager manager = (NotificationManager) MyApplication.instance.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(MyApplication.instance);
            Intent intent=new Intent(MyApplication.instance, TempActivity.class);
            // The older path also uses request code 0, so it shares the single PendingIntent with
            // no data.
            PendingIntent pendingIntent=PendingIntent.getActivity(MyApplication.instance,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentTitle(title)
                    .setContentText(content)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(MyApplication.instance.getResources(), R.mipmap.ic_launcher))    //设置大图标
                    .setWhen(System.currentTimeMillis());
            manager.notify(event_id, builder.build());
        }
    }

}
