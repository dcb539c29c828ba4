/*
 * Runs a scheduled job that posts a film start notification through FilmTotaalService when the
 * broadcast in the job's extras is still upcoming. The extras carry imdbid, starttime and
 * broadcaster, as TestJobServiceUtil.scheduleNotificationJob puts them there. The job finishes in
 * one pass and never asks to be rescheduled.
 */
package com.elvovia.background;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;

import com.elvovia.custom.Utils;

import java.util.Date;

public class TestJobNotificationService  extends JobService {
    private static final String TAG = "TestJobNotificationService";
    private boolean writeSystemOutput = false;

    @Override
    public boolean onStartJob(JobParameters params) {
        writeSystemOutput( "TestJobNotificationService - onStartJob");
        PersistableBundle pb = params.getExtras();
        writeSystemOutput( "TestJobNotificationService - pb.imdbid = " +pb.getString("imdbid"));
        writeSystemOutput( "TestJobNotificationService - pb.starttime = " +pb.getString("starttime"));

        Date now,
                startDate;
        now = new Date();
        startDate = Utils.getDateFromTicks(pb.getString("starttime"));
        // Moving now back 10 seconds lets a start up to 10 seconds in the past still count as
        // upcoming.
        now.setSeconds( now.getSeconds()-10 );
        writeSystemOutput( "now = "+now.toString() +" "+startDate.toString());
        if( now.before(startDate) ) {
            // Used only for logging; integer division truncates, so a start 90 seconds ahead gives
            // 1.
            long mins = (startDate.getTime() - now.getTime()) / (1000 * 60);
            writeSystemOutput("TestJobNotificationService - Movie starts in: " + mins + " minutes");
            FilmTotaalService fts = new FilmTotaalService(getApplicationContext());
            // The second argument joins the start ticks and the broadcaster with an underscore.
            fts.showStartNotificationFor(pb.getString("imdbid"),
                    pb.getString("starttime")+"_"+pb.getString("broadcaster"));

        } else {
            writeSystemOutput("TestJobNotificationService - Movie start time has already passed! Ignoring notification!");
        }

        // Work is done here. So don't reschedule!
        boolean jobNeedsReschedule = false;
        jobFinished( params, jobNeedsReschedule );

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to retry the job if it is stopped before it finishes.
        return true;
    }

    private void writeSystemOutput(String msg){
        if( writeSystemOutput ){
            System.out.println(msg);
        }
    }
}
