package com.elvovia.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvovia.background.TestJobServiceUtil;

import java.util.Date;

/**
 * Daily alarm that has the background check fetch the listings and set the notification alarms.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {

    /**
     * The first check runs a minute after the alarm is set, so filters saved now still get
     * today's notifications; after that it runs once a day.
     */
    private static final long FIRST_RUN_DELAY = 60 * 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The daily alarm only schedules the job. The fetch itself runs in the job.
        TestJobServiceUtil.scheduleJob(context);
    }

    public void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires even while the device sleeps. Because the PendingIntent is the same
        // each time, calling this again replaces the repeating alarm instead of adding a second
        // one.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, new Date().getTime() + FIRST_RUN_DELAY,
                AlarmManager.INTERVAL_DAY, getPendingIntent(context));
    }

    public void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getPendingIntent(context));
    }

    /**
     * cancelAlarm builds the same component and request code, which is how it finds the alarm set
     * here.
     */
    private PendingIntent getPendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, SampleAlarmReceiver.class),
                PendingIntent.FLAG_IMMUTABLE);
    }
}
