/*
 * Scheduled by TestJobServiceUtil.scheduleJob; each run builds a fresh FilmTotaalService from the
 * application context and reports completion in the same call.
 */
package com.elvovia.background;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Job that runs FilmTotaalService.getXMLInBackground and asks for a retry when no network is available
 * afterwards.
 */
public class TestJobService extends JobService {
    private static final String TAG = "TestJobService";
    private boolean writeSystemOutput = false;

    @Override
    public boolean onStartJob(JobParameters params) {
        writeSystemOutput( "TestJobService - onStartJob");
        FilmTotaalService fts = new FilmTotaalService(getApplicationContext());
        fts.getXMLInBackground();
        boolean jobNeedsReschedule = false;
        if( !fts.isNetworkAvailable() ) jobNeedsReschedule = true;
        jobFinished( params, jobNeedsReschedule );

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {

        // Returning true asks the scheduler to reschedule the job if the system stops it early.
        return true;
    }

    private void writeSystemOutput(String msg){
        if( writeSystemOutput ){
            System.out.println(msg);
        }
    }
}
