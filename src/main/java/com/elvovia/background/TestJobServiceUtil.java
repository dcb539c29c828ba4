/*
 * Schedules two background jobs with JobScheduler: a data refresh run by TestJobService and a
 * one-off start notification run by TestJobNotificationService. Both schedule only on API level 23
 * or higher and take their job id from the clock, so each call adds a new job instead of replacing
 * one with the same id. Emulators, detected from the build brand and device, drop the network
 * requirement and get a shorter deadline.
 */
package com.elvovia.background;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;

public class TestJobServiceUtil {
    private static boolean writeSystemOutput = false;

    public static void scheduleJob(Context context) {
        writeSystemOutput("TestJobServiceUtil -> scheduleJob");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Casting the millisecond clock to int keeps its low 32 bits; calls within the same
            // millisecond would reuse the id and replace the pending job.
            int jobId = (int) System.currentTimeMillis();
            ComponentName jobService =
                    new ComponentName(context, TestJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(jobId, jobService);
            builder.setMinimumLatency(10 * 1000);       // wait at least
            // 30 × 60 × 60 × 1000 ms is 30 hours, 108,000,000 ms, which still fits in an int.
            builder.setOverrideDeadline(30 * 60 * 60 * 1000); // maximum delay
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            if (isEmulator()) {
                writeSystemOutput(">>> EMULATOR <<<");
                writeSystemOutput("Setting network to NETWORK_TYPE_NONE");
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
                builder.setOverrideDeadline(30 * 1000); // maximum delay
            }

            JobScheduler scheduler = context.getSystemService(JobScheduler.class);
            // The result is only logged; a failed schedule is not retried.
            int scheduledStatus = scheduler.schedule(builder.build());

            if (scheduledStatus == JobScheduler.RESULT_SUCCESS) {
                writeSystemOutput("Job scheduled successfully");
            } else {
                writeSystemOutput("Job scheduling failed");
            }
        }else {
            System.err.println("This should not happen");
        }
    }

    public static void scheduleNotificationJob(Context context, Bundle extras) {
        writeSystemOutput("TestJobServiceUtil -> scheduleNotificationJob");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int jobId = (int) System.currentTimeMillis();
            ComponentName jobService =
                    new ComponentName(context, TestJobNotificationService.class);
            JobInfo.Builder builder = new JobInfo.Builder(jobId, jobService);
            // A 2 ms latency lets the job start almost at once.
            builder.setMinimumLatency(2 * 1L); // Scheduled for immediate launch.
            builder.setOverrideDeadline(30 * 1000); // Force launch after 30 seconds
            builder.setRequiresCharging(false);

            if (isEmulator()) {
                writeSystemOutput(">>> EMULATOR <<<");
                writeSystemOutput("Setting network to NETWORK_TYPE_NONE");
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
                builder.setOverrideDeadline(5 * 1000); // Force launch after 5 seconds
            }

            // JobInfo extras must be a PersistableBundle, so the three strings are copied from the
            // Bundle; a missing key stores null.
            PersistableBundle pb = new PersistableBundle();
            pb.putString("imdbid", extras.getString("imdbid"));
            pb.putString("starttime", extras.getString("starttime"));
            pb.putString("broadcaster", extras.getString("broadcaster"));
            builder.setExtras(pb);

            JobScheduler scheduler = context.getSystemService(JobScheduler.class);

            int scheduledStatus = scheduler.schedule(builder.build());

            if (scheduledStatus == JobScheduler.RESULT_SUCCESS) {
                writeSystemOutput("Job scheduled successfully");
            } else {
                writeSystemOutput("Job scheduling failed");
            }

        }else {
            System.err.println("This should not happen");
        }
    }

    protected static boolean isEmulator() {
        // True only when the brand starts with generic or google and the device name also starts
        // with generic.
        return (Build.BRAND.startsWith("generic") || Build.BRAND.startsWith("google"))
                && Build.DEVICE.startsWith("generic");
    }

    private static void writeSystemOutput(String msg){
        if( writeSystemOutput ){
            System.out.println(msg);
        }
    }
}
