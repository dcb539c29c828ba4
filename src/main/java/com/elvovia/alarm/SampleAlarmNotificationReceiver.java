package com.elvovia.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elvovia.background.TestJobServiceUtil;

import java.util.Date;

/**
 * One alarm per notification index, fired an hour before a filtered film starts; it hands the
 * film's keys on to the notification job.
 */
public class SampleAlarmNotificationReceiver extends BroadcastReceiver {

    private static final String PREFS_NAME = "SampleAlarmNotificationReceiver";
    /**
     * One more than the highest index set since the last cancel, so cancelAlarm knows which
     * alarms exist.
     */
    private static final String ALARM_COUNT = "alarmCount";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extras carry the film's imdbid, starttime and broadcaster from setAlarm on to the
        // notification job.
        TestJobServiceUtil.scheduleNotificationJob(context, intent.getExtras());
    }

    /**
     * The index is the request code, so setting an index again replaces that alarm and its extras.
     */
    public void setAlarm(Context context, Date when, int alarmType, String imdbId, String startTicks,
            String broadcaster, int index) {
        Intent intent = new Intent(context, SampleAlarmNotificationReceiver.class);
        intent.putExtra("imdbid", imdbId);
        intent.putExtra("starttime", startTicks);
        intent.putExtra("broadcaster", broadcaster);
        // Alarms are told apart by the request code, so setting an index again makes
        // FLAG_UPDATE_CURRENT replace that alarm's extras. FLAG_IMMUTABLE is required for
        // PendingIntents on newer Android versions.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, index, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        getAlarmManager(context).setExact(alarmType, when.getTime(), pendingIntent);

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // The count only grows. For example, setting indexes 0, 1 and 2 gives 3, and setting index
        // 1 again leaves it at 3.
        if (index >= prefs.getInt(ALARM_COUNT, 0)) {
            prefs.edit().putInt(ALARM_COUNT, index + 1).commit();
        }
    }

    public void cancelAlarm(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        // PendingIntent matching ignores extras, so a bare intent with the same component and
        // request code finds each alarm.
        for (int i = 0; i < prefs.getInt(ALARM_COUNT, 0); i++) {
            getAlarmManager(context).cancel(PendingIntent.getBroadcast(context, i,
                    new Intent(context, SampleAlarmNotificationReceiver.class),
                    PendingIntent.FLAG_IMMUTABLE));
        }
        // After this, the next setAlarm starts counting from its own index.
        prefs.edit().putInt(ALARM_COUNT, 0).commit();
    }

    private AlarmManager getAlarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }
}
