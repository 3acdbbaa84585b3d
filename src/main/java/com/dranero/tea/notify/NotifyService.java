/*
 * Runs a service that keeps a notification shown, reports liveness to the server every 3 minutes,
 * and schedules a daily broadcast to NotificationReceiver at 07:00 GMT+8. onCreate builds the
 * notification, starts the Timer and sets the alarm. onStartCommand promotes the service to
 * foreground on Android O and later and asks to be restarted if killed. onDestroy cancels the
 * timer. startFixedNotificationServiceFast is the static way to start it.
 */
package com.dranero.tea.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.dranero.tea.GameApplication;
import com.jixiang.module_base.manager.AppPageManager;
import com.jixiang.module_base.retrofit.RetrofitRequest;
import com.jixiang.module_base.retrofit.Subscriber;
import com.jixiang.module_base.utils.LogUtils;
import com.jixiang.module_base.utils.ScreenUtils;
import com.tencent.mmkv.MMKV;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class NotifyService extends Service {

    private NotifycationUtil notifycationUtil;
    private Notification notification;
    /**
     * False from onCreate until onDestroy, so other code can check whether the service is running.
     */
    public static boolean mDestroyed = true;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Action put on the daily alarm intent sent to NotificationReceiver.
     */
    public static String ACTION_ALARM_7 = "alarm_7_separate";

    @Override
    public void onCreate() {
        super.onCreate();
        mDestroyed = false;
        notifycationUtil = new NotifycationUtil(this);
        notification = notifycationUtil.showNotification(null);
        boolean firstOpen = MMKV.defaultMMKV().decodeBool("NotifyServiceFirstOpen", true);
        if (firstOpen) MMKV.defaultMMKV().encode("NotifyServiceFirstOpen",false);
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick posts a type-2 report, and calls isAppAlive only when AppPageManager
                // says no page is resumed.
                circleRequest();
                if (!AppPageManager.isResume()) {
                    ScreenUtils.isAppAlive(GameApplication.application, getPackageName());
                }
            }
        };
        // The first run is 180,000 ms (3 minutes) after creation, then every 180,000 ms.
        timer.schedule(timerTask, 60 * 3 * 1000L, 60 * 3 * 1000L);
        initAlarm7();
    }

    private void circleRequest() {
        Map<String, Object> params = new HashMap<>();
        params.put("type", 2);
        // The response is ignored; the report is fire-and-forget.
        RetrofitRequest.INSTANCE.sendPostRequest("/retention/live/report", params, new Subscriber<Object>() {
            @Override
            public void onResult(@Nullable Object data) {
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Builds the notification here if onCreate has not left one, because startForeground
            // below needs it.
            if (notifycationUtil== null) {
                notifycationUtil = new NotifycationUtil(this);
                notification = notifycationUtil.showNotification(null);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started with startForegroundService must call startForeground soon after,
            // or the system stops it with an error.
            startForeground(notifycationUtil.getNOTIFICATION_ID(), notification);
        }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mDestroyed = true;
        // Stops the 3-minute reports; the daily alarm stays registered with AlarmManager.
        timer.cancel();
        super.onDestroy();
        stopForeground(true);
        LogUtils.d("xxxxxx","onDestroy()");
    }

    public static void startFixedNotificationServiceFast(Context mContext) {
        Intent intent = new Intent(mContext, NotifyService.class);
        int version = Build.VERSION.SDK_INT;
        try {
            // Android O is where startForegroundService first exists. Any failure to start is
            // ignored.
            if (version < Build.VERSION_CODES.O) {
                mContext.startService(intent);
            } else {
                mContext.startForegroundService(intent);
            }
        } catch (Exception e) {

        }
    }

    public void initAlarm7() {
        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.setAction(ACTION_ALARM_7);
        // Request code 7 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 7, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      
        //开机后开始执行任务,每天7:00执行定时任务
        long startTime = SystemClock.elapsedRealtime();// 开机后的时间
        //设定第一次闹钟的启动时间
        long cRealTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        // The zone comes before the instant, so the fields set below are GMT+8 wall-clock values.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 7);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long selectTime = calendar.getTimeInMillis();

        // At 08:30 GMT+8, today's 07:00 has passed, so the target moves to tomorrow 07:00, 22.5
        // hours ahead. At 06:00 it stays today, 1 hour ahead.
        if (cRealTime > selectTime) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            selectTime = calendar.getTimeInMillis();
        }
        // Turns the wall-clock delay into the elapsed-realtime clock. Elapsed 1,000,000 ms plus a
        // 3,600,000 ms delay gives 4,600,000.
        long sTime = startTime + (selectTime - cRealTime);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (am != null) {
            // ELAPSED_REALTIME does not wake the device, and later repeats come every INTERVAL_DAY
            // of elapsed time after the first.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME, sTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

}
