package com.elvovia.data;

import com.elvovia.custom.Utils;
import com.elvovia.listeners.ConnectionListener;
import com.elvovia.listeners.Programme;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FilmTotaalUtils {

    public static final String TAG = "FilmTotaalUtils";

    public static final String REQUEST_ID_TODAY          = "Movies today";
    public static final String REQUEST_ID_TOMORROW       = "Movies tomorrow";

    /**
     * Date string of the last today request, in dd-MM-yyyy form; empty until the first request or
     * after clearTodayId.
     */
    public static String todayDate = "";

    /**
     * Clear the cache
     */
    public static void clearCache() {
        FilmTotaalAdapter.clearCache();
    }

    /**
     * Request for the movies for today with the given request id
     * @param requestId
     * @param channelId
     */
    public static void getMoviesToday(String requestId, String channelId) {
        String vandaag = getTodayString(0);
        Utils.debugMessage(TAG, "Vandaag: " + vandaag);
        FilmTotaalAdapter.getMovies(vandaag, requestId, channelId);
        // Stored after the request is issued; isTodayIsOver and todayDateHasExpired compare
        // against this value.
        todayDate = vandaag;
    }

    /**
     * Request for the movies for today
     */
    public static void getMoviesToday() {
        getMoviesToday(REQUEST_ID_TODAY, "");
    }

    /**
     * Request for the movies for tomorrow
     */
    public static void getMoviesTomorrow() {
        String morgen = getTodayString(1);
        Utils.debugMessage(TAG, "Morgen: " + morgen);
        FilmTotaalAdapter.getMovies(morgen, REQUEST_ID_TOMORROW, "");
    }

    /**
     * Initialize the movie adapter
     * @param appListener (activity implementing the ConnectionInterface)
     */
    public static void initMovieAdapter(ConnectionListener appListener) {
        // init the movie adapter
        FilmTotaalAdapter.setAppListener(appListener);
        Utils.debugMessage(TAG, "initMovieAdapter done");
    }

    /**
     * Removal method for activities going out of scope
     * @param appListener (activity implementing the ConnectionInterface)
     */
    public static void removeListener(ConnectionListener appListener) {
        FilmTotaalAdapter.removeListener(appListener);
    }

    /**
     * return today's date or the date plusDays days from now
     * @param plusDays
     */
    public static String getTodayString(int plusDays) {

        Calendar morgen = Calendar.getInstance();

        // add calendar days to today, so a day of 23 or 25 hours still gives the right date
        morgen.add(Calendar.DATE, plusDays);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");

        return formatter.format(morgen.getTime());
    }

    /**
     * get the total time of this movie in minutes
     * @param programme
     */
    public static int getMovieTotalTime(Programme programme) {
        return getMovieTotalTime(programme.start, programme.stop);
    }

    /**
     * get the current time progress in minutes
     * @param programme
     */
    public static int getMovieCurrentProgress(Programme programme) {
        return getMovieCurrentProgress(programme.start, programme.stop);
    }

    /**
     * get the progress in minutes in a nice label
     * @param programme
     */
    public static String getMovieProgressLabel(Programme programme) {
        return getMovieProgressLabel(programme.start, programme.stop);
    }

    /**
     * get the total time of this movie in minutes
     * @param start
     * @param stop
     */
    public static int getMovieTotalTime(long start, long stop) {

        Date movieStartTime = Utils.getDateFromTicks(start + "");
        Date movieStopTime  = Utils.getDateFromTicks(stop  + "");

        return (int) ((movieStopTime.getTime() - movieStartTime.getTime()) / 1000 / 60);
    }

    /**
     * get the current time progress in minutes
     * @param start
     * @param stop
     */
    public static int getMovieCurrentProgress(long start, long stop) {

        Date currentTime = new Date();
        Date movieStartTime = Utils.getDateFromTicks(start + "");
        Date movieStopTime  = Utils.getDateFromTicks(stop + "");
        int totalTimeMinutes = (int) ((movieStopTime.getTime() - movieStartTime.getTime()) / 1000 / 60);
        // Remaining time goes negative once the stop time has passed, so the result then exceeds
        // the total; before the start it exceeds the total the other way, making the difference
        // negative.
        int remainingTimeMinutes = (int) ((movieStopTime.getTime() - currentTime.getTime()) / 1000 / 60);
        // Progress is total minus remaining: a 120 minute film with 30 minutes left gives 90. Both
        // divisions truncate toward zero, so the value can be off by one minute.
        return totalTimeMinutes - remainingTimeMinutes;
    }


    /**
     * get the progress in minutes in a nice label
     * @param start
     * @param stop
     */
    public static String getMovieProgressLabel(long start, long stop) {

        String label = "";
        Date currentTime = new Date();
        Date movieStartTime = Utils.getDateFromTicks(start  + "");
        int totalTimeMinutes = getMovieTotalTime(start, stop);
        int movieCurrentProgress = getMovieCurrentProgress(start, stop);

        // show remaining minutes if the movie is running
        if (movieCurrentProgress > 0 && movieCurrentProgress < totalTimeMinutes +1) {
            label = (totalTimeMinutes - movieCurrentProgress) + "m";

        } else if (movieCurrentProgress < 0 ) {
            // show countdown if movie NOT started yet

            int numberOfSeconds = (int) ((movieStartTime.getTime() - currentTime.getTime()) / 1000);
            // Whole hours until the start, truncated; 5,000 seconds gives 1 hour and 23 minutes.
            int aantalUren = numberOfSeconds / 60 / 60;
            int aantalMinuten =  (numberOfSeconds - (aantalUren * 60 * 60)) / 60;

            String minuut = "" + aantalMinuten + "m ";
            if (aantalMinuten == 1) {
                minuut = aantalMinuten + "m ";
            } else if (aantalMinuten == 0) {
                minuut = "";
            }

            String uur = "" + aantalUren + "u";
            if (aantalUren == 0) {
                uur = "";
            } else if (aantalUren > 4) {
                minuut = "";
            }

            label =  uur + minuut;

        } else {
            label = "0m";
        }



        return label;
    }

    /**
     * check if today is over
     */
    public static boolean isTodayIsOver() {
        return isTodayIsOver(todayDate);
    }

    /**
     * check if today is over
     * @param todayString
     */
    public static boolean isTodayIsOver(String todayString) {
        String currentToday = getTodayString(0);
        // Compares dd-MM-yyyy strings, so the day rolls over at local midnight; an empty stored
        // date always counts as over.
        boolean value = !todayString.equals(currentToday);
        Utils.debugMessage(TAG, "isTodayIsOver [date='" + todayString + "' todayString='" + currentToday + "'] --> " + value);
        return value;
    }

    /**
     * clear the todayId
     */
    public static void clearTodayId() {
        todayDate = "";
    }


    /**
     * check if the movie data version differs from the one this MovieData object is created for
     * @param todayDateIdentifier
     * @return true if expired
     */
    public static boolean todayDateHasExpired(String todayDateIdentifier) {
        // True for any identifier other than the last requested today date, including when
        // todayDate has been cleared to empty.
        boolean value = !todayDate.equals(todayDateIdentifier);
        Utils.debugMessage(TAG, "todayDateHasExpired [todayDate='" + todayDate + "' todayDateIdentifier='" + todayDateIdentifier + "'] --> " + value);
        return value;
    }

    /**
     * return the updating status of the todayDate
     */
    public static boolean inProgress() {
        return FilmTotaalAdapter.inProgress();
    }
}
