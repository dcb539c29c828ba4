/*
 * Runs in the background to fetch today's and tomorrow's programme lists through FilmTotaalUtils,
 * keep those that pass ProgrammeFilter, and schedule an alarm one hour before each matching
 * programme that is still ahead. Results arrive asynchronously in movieArrayReceived, which this
 * class receives as the adapter's app listener. A "Movies today" result resets the counters and
 * then requests tomorrow, so the counters run across both lists. When offline, getXML stores a
 * retry date; the nested NetworkStateReceiver later sees that date plus a live network, builds a
 * fresh instance and repeats the fetch. Notifications go to NotificationService on Oreo and later,
 * and are posted directly with LED, vibration and sound on older versions.
 */
package com.elvovia.background;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.elvovia.alarm.SampleAlarmNotificationReceiver;
import com.elvovia.custom.ImageLoader;
import com.elvovia.custom.Utils;
import com.elvovia.data.FilmTotaalAdapter;
import com.elvovia.data.FilmTotaalUtils;
import com.elvovia.data.ProgrammeFilter;
import com.elvovia.data.Storage;
import com.elvovia.listeners.Channel;
import com.elvovia.listeners.ConnectionListener;
import com.elvovia.listeners.MovieInfo;
import com.elvovia.listeners.MovieInfoListener;
import com.elvovia.listeners.Programme;
import com.elvovia.listeners.Recording;
import com.elvovia.moviestvnl.MainActivity;
import com.elvovia.moviestvnl.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;


/**
 * Acts as both an Android Service and the listener for adapter callbacks; instances made with the
 * Context constructor are not started by the system and route their system calls through the
 * context field.
 */
public class FilmTotaalService extends Service implements ConnectionListener, MovieInfoListener {

    private final String TAG = getClass().getName();
    private Context context;

    /**
     * Only save writes to this store; Storage works on the separate PREFS_NAME store, and
     * NOTIFICATION and RESULT are the action and extra key used by publishResults.
     */
    private static final String MyPREFERENCES = "FilmTotaalBackgroundStorage" ;
    private static final String NOTIFICATION = "FilmTotaalBackground";
    private static final String PREFS_NAME = "MyProgrammeFilters";
    private static final String RESULT = "result";

    private boolean initialRun = false;
    private ArrayList<String> filters = new ArrayList<String>();

    private boolean isRunning = false;
    private ArrayList<String> shownNotifications = new ArrayList<String>();
    private boolean isTestMode = false;
    /**
     * Set from Utils.isDeveloperPhone in the Context constructor; together with isTestMode it
     * enables the daily summary notifications.
     */
    private boolean showDayNotification = false; // view all today/tomorrow notifications
    private boolean writeSystemOutput = false;

    /**
     * Summary state shared by the today and tomorrow callbacks; it is reset only when a "Movies
     * today" result arrives, so tomorrow's pass adds to today's totalNotifications.
     */
    private String movieDataToday;
    private String movieDataTomorrow;
    private int totalNotifications;
    private int todayNotifications;
    private int tomorrowNotifications;

    public FilmTotaalService() {
    }

    /**
     * Registers this instance with FilmTotaalAdapter so movie results are delivered here, points
     * Storage at the PREFS_NAME preferences and reloads the saved filters.
     */
    public FilmTotaalService(Context context) {
        writeSystemOutput("new film service");
        this.context = context;

        FilmTotaalAdapter.setAppListener(this);

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        Storage.setSharedPreferences(prefs);
        Storage.initStorage();

        // load filters
        ProgrammeFilter.resetFilters();
        // Filters are cleared first so that building another instance does not add the stored
        // filters a second time.
        ArrayList<Programme> aProgrammes = Storage.getFilterData();
        for (int i = 0; i < aProgrammes.size(); i++) {
            ProgrammeFilter.addFilter(aProgrammes.get(i));
        }

        // The device ID is the MD5 of ANDROID_ID, upper-cased.
        Utils.setDeviceID(Utils.md5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase());

        showDayNotification = Utils.isDeveloperPhone();
    }

    public boolean isTestMode() {
        return isTestMode;
    }

    /**
     * System start path: it reloads Storage and the filters like the Context constructor, but does
     * not register the adapter listener or set the device ID.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        Utils.systemOutPrintln("oncreate film service");

        Storage.setSharedPreferences(getSharedPreferences(PREFS_NAME,0));
        Storage.initStorage();

        ProgrammeFilter.resetFilters();
        ArrayList<Programme> aProgrammes = Storage.getFilterData();
        for (int i = 0; i < aProgrammes.size(); i++) {
            ProgrammeFilter.addFilter(aProgrammes.get(i));
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * No work starts here; START_STICKY asks the system to recreate the service after it is
     * killed, and fetching begins only when a caller runs getXML or getXMLInBackground.
     */
    @Override
    public int onStartCommand(Intent intent, int flags , int startId) {
        Utils.systemOutPrintln("-------FILM TOTAAL SERVICE-------");
        Utils.debugMessage(TAG, "onStartCommand " );
        return Service.START_STICKY;
    }

    /**
     * commit writes synchronously and its boolean result is ignored.
     */
    private void save(String key, String status) {

        SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString(key, status);
        editor.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.debugMessage(TAG, "onDestroy service" );
        stopSelf();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    
    //
    // checks if connection has become available an runs retry events
    //
    protected void connectionUpdateReceived() {
        // show info on receiving of connection updates
        if (!isNetworkAvailable()) {
            // Offline: nothing happens, and the retry date stays set for the next connectivity
            // change.
            Utils.systemOutPrintln("No network available...");
        } else {
            Utils.systemOutPrintln("Network available!");
            // A null or empty retry date means no fetch is waiting; otherwise the pending fetch is
            // run again on a background thread.
            if ((Storage.getRetryDate() == null) || "".equals(Storage.getRetryDate())) {
                Utils.systemOutPrintln("No pending retry request");
            }
            else {
                Utils.systemOutPrintln("Retry request pending from "+Storage.getRetryDate());
                getXMLInBackground();
            }
        }
    }

    /**
     * On API 23 and later the active network must report Wi-Fi, cellular, Ethernet or Bluetooth
     * transport; older versions fall back to NetworkInfo.isConnected. Requires context to be set
     * by a constructor or onCreate.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities actNw = cm.getNetworkCapabilities(network);
            if (actNw != null) {
                isConnected = actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
            }
        }
        else {
            NetworkInfo nwInfo = cm.getActiveNetworkInfo();
            isConnected = nwInfo != null && nwInfo.isConnected();
        }
        Utils.systemOutPrintln("isConnected = " + isConnected);
        return isConnected;
    }

    /**
     * Returns at once; any exception from getXML is printed and dropped, and results come back
     * later through movieArrayReceived.
     */
    public void getXMLInBackground() {
        Utils.systemOutPrintln("--- getXMLInBackground ---");

        final Thread myThread = new Thread(new Runnable() {

            public void run() {
                try {
                    // Do something long
                    getXML();
                } catch (Exception ioe) {
                    ioe.printStackTrace();
                }

            }
        });
        myThread.start();
    }

    /**
     * Only the action value is put in the broadcast; the result string is not sent.
     */
    private void publishResults(String result, int action) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra(RESULT, action);
        sendBroadcast(intent);
    }

    /**
     * Offline, it stores the current date as the retry marker that connectionUpdateReceived and
     * NetworkStateReceiver check. Online, existing alarms are cancelled before the today request,
     * and movieArrayReceived then schedules them again from the fresh data.
     */
    public void getXML() throws Exception {
        Utils.debugMessage(TAG, "getXML" );

        if (!isNetworkAvailable()) {
            Utils.debugMessage(TAG, "No network available...Set retry:" + new Date());
            Storage.setRetryDate(""+new Date());
        }
        else {
            // check if there already is data
            if (Storage.isInitialised()) {
                // get data
                ArrayList<Programme> aProgrammes = Storage.getFilterData();

                // With no saved filters no programme can match, so it returns before cancelling
                // alarms or fetching; the retry date is left as it was.
                if (aProgrammes.size() == 0) {
                    Utils.debugMessage(TAG, "No filters found... ignoring getXML");
                    return;
                }
            }
            else {
                // Uninitialised storage only logs a message; the fetch still goes ahead.
                Utils.debugMessage(TAG, "Storage not initialised...!!");
            }

            Utils.debugMessage(TAG, "Clear previously created notification alarms" );

            SampleAlarmNotificationReceiver sampleAlarmReceiver = new SampleAlarmNotificationReceiver();
            sampleAlarmReceiver.cancelAlarm(context);

            writeSystemOutput("Getting data...");
            // The answer arrives as "Movies today" in movieArrayReceived, which in turn requests
            // tomorrow's list.
            FilmTotaalUtils.getMoviesToday();

            initialRun = false;

        }
    }

    /**
     * Requests both lists with no network check and no alarm cancel; if the today result arrives
     * as "Movies today", its handler asks for tomorrow a second time.
     */
    public void getXMLFromStorage() {
        FilmTotaalUtils.getMoviesToday();
        FilmTotaalUtils.getMoviesTomorrow();
    }



    private void newNotification(String title, String date, String broadcaster, boolean isTomorrow, int nr, String ID, String uniqueTag ) {
        Utils.systemOutPrintln("----> notification: '" + title + "' nr: "+nr);
        // Date and broadcaster are joined with a space; movieArrayReceived passes the full date
        // string and an empty broadcaster, so the text ends with a space.
        createNotification(title, date + " " + broadcaster, nr, ID, uniqueTag);
    }


    /**
     * Returns null when opening the stream fails, so callers must check for null.
     */
    public InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Duplicates are allowed; removeFilter drops only the first equal entry.
     */
    public void addFilter(String filter) {
        Utils.debugMessage(TAG, "new filter: '" + filter + "'");
        filters.add(filter);
    }

    public void removeFilter(String filter) {
        Utils.debugMessage(TAG, "remove filter: '" + filter + "'");
        filters.remove(filter);
    }

    @Override
    public void movieArrayReceived(Programme[] aMovies, String movieCategory, String ID) {

        writeSystemOutput(movieCategory + " movieArrayReceived...");

        Utils.systemOutPrintln("movieArrayReceived('"+movieCategory+"','"+ID+"').length:" + aMovies.length);
        Utils.debugMessage(TAG, "------------------------------------");

        if (movieCategory.equals("Movies today") ) {
            totalNotifications = 0;
            todayNotifications = 0;
            tomorrowNotifications = 0;
            movieDataToday = "";
        }
        else if (movieCategory.equals("Movies tomorrow") ) {
            // Only tomorrow's summary is cleared, so the counters carry over from the preceding
            // today pass.
            movieDataTomorrow = "";
        }


        Utils.systemOutPrintln("Applying filters: "+ProgrammeFilter.getFiltersLength());
        Utils.systemOutPrintln("Notification ID:"+ID);

        for (int i = 0; i < aMovies.length; i++ ) {
            if (ProgrammeFilter.isFiltered(aMovies[i])) {

                Utils.debugMessage(TAG,"-- *********** " + aMovies[i].title+" / "+aMovies[i].id+" *********** --");

                // The null id check comes before equals, so programmes with no id are skipped
                // without an exception.
                if ((movieCategory.equals("programme_notification")) && (aMovies[i].id != null)) {
                    if (aMovies[i].id.equals(ID)) {
                        // The tag is start plus "_" plus broadcaster, which keeps repeat showings
                        // of one title apart.
                        newNotification(aMovies[i].title, aMovies[i].startDateShort + " " + aMovies[i].startTime + " " + aMovies[i].broadcaster, "", false, i, ID, aMovies[i].start + "_" + aMovies[i].broadcaster);
                    }
                }
                else if ((movieCategory.equals("Movies tomorrow")) || (movieCategory.equals("Movies today")) ) {

                    writeSystemOutput("--"+aMovies[i].startTime+" "+aMovies[i].startDate+" "+aMovies[i].start);


                    // start holds ticks, which Utils turns into a Date.
                    Date movieDate = Utils.getDateFromTicks(""+aMovies[i].start);

                    Date d = new Date();
                    // The alarm is set 3,600,000 ms (one hour) before the start: a 20:30 programme
                    // gets a 19:30 alarm, and if it is already 19:45 the programme is skipped.
                    d.setTime(movieDate.getTime() - (60 * 60 * 1000));
                    if (d.after(new Date())) {


                        writeSystemOutput("--notificationTime: day="+d.getDate()+" h="+d.getHours()+" m="+d.getMinutes()+" notification-index:"+totalNotifications);

                        SampleAlarmNotificationReceiver sampleAlarmReceiver = new SampleAlarmNotificationReceiver();
                        // totalNotifications serves as the alarm index, so the alarms across today
                        // and tomorrow get 0, 1, 2 and so on in turn.
                        sampleAlarmReceiver.setAlarm(context, d, 0, aMovies[i].id, ""+aMovies[i].start, aMovies[i].broadcaster, totalNotifications);

                        // Key is id_start_broadcaster and the value is "title;date time
                        // broadcaster;poster;". With an empty poster the value ends ";;", and
                        // split drops the trailing empty fields, leaving two parts;
                        // showStartNotificationFor accepts both the two-part and three-part forms.
                        Storage.setMovieData(aMovies[i].id + "_" + aMovies[i].start + "_" + aMovies[i].broadcaster, aMovies[i].title+";"+aMovies[i].startDateShort + " " + aMovies[i].startTime+" "+aMovies[i].broadcaster+";"+aMovies[i].poster+";");

                        // The poster bitmap is stored in the cache now; an empty poster URL skips
                        // this.
                        if (!"".equals(aMovies[i].poster)) {
                            new ImageLoader(context, "ikbenservice").storeBitmapInCache(aMovies[i].poster);
                        }

                        totalNotifications++;

                        if (movieCategory.equals("Movies today")) {
                                todayNotifications++;
                                // Builds the summary text, e.g. "20:30 Title • 22:15 Other • ".
                                movieDataToday += (aMovies[i].startTime + " " + aMovies[i].title + " \u2022 ");
                            }
                            else {
                                tomorrowNotifications++;
                                movieDataTomorrow += (aMovies[i].startTime + " " + aMovies[i].title + " \u2022 ");
                            }

                    }
                    else {
                        writeSystemOutput("Date "+d.toLocaleString()+" has passed... don't add notification alarm..." + "(" + aMovies[i].title + " / " + aMovies[i].id + ")");
                    }
                }

            }
        }

        Utils.debugMessage(TAG, "------------------------------------");

        // Any processed result clears the retry marker, including a programme_notification result.
        Storage.deleteRetryDate();

        writeSystemOutput(movieCategory + " done!");

        // store current date for last update
        Storage.setDataProcessedDate();

        if (movieCategory.equals("Movies today")) {
            writeSystemOutput("----------------------------------------------------------------");
            // Tomorrow is requested only after today's counters are complete, because the tomorrow
            // pass keeps adding to them.
            FilmTotaalUtils.getMoviesTomorrow();
        }

        // testing: show notifications of today and tomorrow
        Date today = new Date();

        // Summary notifications appear only in test or developer mode; the count saved here is
        // what showStartNotificationFor counts down in test mode. Tags "0" and "1" keep the today
        // and tomorrow summaries apart.
        if ((isTestMode || showDayNotification) && (movieCategory.equals("Movies today"))) {
            if (todayNotifications > 0) {
                Storage.setNrOfNotifications(todayNotifications);
                createNotification("FILMS-OP-TV", "Alarms today: " + todayNotifications + "\n\n" + movieDataToday, 0, "0", "0");
            }
            else {
                createNotification("FILMS-OP-TV", "No alarms set for today", 0, "0", "0");
            }
        }

        if (movieCategory.equals("Movies today")) {
            writeSystemOutput("Alarms today: " + todayNotifications +" => '" + movieDataToday + "'");
        }

        if ((isTestMode || showDayNotification) && (movieCategory.equals("Movies tomorrow"))) {
            if (tomorrowNotifications > 0) {
                createNotification("TESTING FILMS-OP-TV", "Alarms tomorrow: " + tomorrowNotifications + "\n\n" + movieDataTomorrow, 0, "0", "1");
            }
            else {
                createNotification("TESTING FILMS-OP-TV", "No alarms set for tomorrow", 0, "0", "1");
            }
        }
        if (movieCategory.equals("Movies tomorrow")) {
            writeSystemOutput("Alarms tomorrow: "  + tomorrowNotifications +" => '" + movieDataTomorrow + "'");
        }
    }

    /**
     * Entry point for NetworkStateReceiver, which cannot reach the protected method from a fresh
     * instance any other way.
     */
    private void onReceiveStateChange() {
        connectionUpdateReceived();
    }


    /**
     * Being static, the system can create the receiver with the no-argument constructor; onReceive
     * replaces any listener set through the other constructor with a new service instance.
     */
    public static class NetworkStateReceiver extends BroadcastReceiver {
        public final String TAG = getClass().getName();
        private FilmTotaalService listener;
        private boolean writeSystemOutput = false;

        public NetworkStateReceiver() {
        }

        public NetworkStateReceiver(FilmTotaalService listener) {
            // Required: set callback
            setListener(listener);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            writeSystemOutput("FilmService: onReceive "+intent.getAction()+" -> online: "+isNetworkAvailable(context));
            Utils.debugMessage(TAG, "onReceive "+intent.getAction()+" -> online: " + isNetworkAvailable(context));

            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
            Storage.setSharedPreferences(prefs);
            Storage.initStorage();


            writeSystemOutput("FilmService: DataProcessedDate "+Storage.getDataProcessedDate());
            writeSystemOutput("FilmService: RetryDate "+Storage.getRetryDate());

            if (!((Storage.getRetryDate() == null) || "".equals(Storage.getRetryDate()))) {
                if (isNetworkAvailable(context)) {
                    listener = new FilmTotaalService(context);
                    listener.onReceiveStateChange();
                }
            }
        }

        public void setListener(FilmTotaalService listener) {
            Utils.debugMessage(TAG, "setListener");

            this.listener = listener;
        }


        /**
         * Uses the same transport rule as the service's own check, with the context passed in,
         * since this static class has no service context.
         */
        private boolean isNetworkAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isConnected = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                if (network == null) {
                    return false;
                }
                NetworkCapabilities actNw = cm.getNetworkCapabilities(network);
                if (actNw != null) {
                    isConnected = actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            || actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
                }
            }
            else {
                NetworkInfo nwInfo = cm.getActiveNetworkInfo();
                isConnected = nwInfo != null && nwInfo.isConnected();
            }
            return isConnected;
        }


        private void writeSystemOutput(String text) {
            if (writeSystemOutput)
                System.out.println(text);
        }
    }


    /**
     * Always posts without an image.
     */
    public void createNotification(String title, String text, int nr, String ID, String uniqueTag) {
        String imgUrl = "";
        showNotification(title, text, imgUrl, nr, ID, uniqueTag);
    }

    public void showNotification(String title, String text, String imgUrl, int nr, String ID, String uniqueTag) {

        // The millisecond clock cut to int is used both as the PendingIntent request code and the
        // notify ID, so notifications in different milliseconds do not replace each other.
        int requestID = (int) System.currentTimeMillis();
        Utils.systemOutPrintln("requestID=" + requestID);
        // No initial delay, then three 50 ms pulses separated by 100 ms pauses; -1 below means the
        // pattern does not repeat.
        long[] mVibratePattern = new long[]{0, 50, 100, 50, 100, 50, 100};

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("title", title);
        // Using the title as the action makes intents with different titles distinct;
        // FLAG_IMMUTABLE sets the mutability that Android 12 and later require.
        intent.setAction(title);
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, requestID, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)

                        .setContentTitle(title)
                        .setSmallIcon(R.drawable.ic_movie_white_24dp)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentText(text)
                        .setContentIntent(notifyPendingIntent);


        // SYSTEM NOTIFICATION
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // On API 26 and later the whole notification, with image, ID and tag, is handed to
        // NotificationService; the builder is used only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new NotificationService(context).createNotification(title, text, imgUrl, nr, ID, uniqueTag);

        } else {

            writeSystemOutput("Default notification mechanism [" + title + "]");
            Notification notification = mBuilder.build();
            // Auto-cancel removes the notification when the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // led-color
            notification.ledARGB = 0xff0000ff;
            // The LED blinks on for 500 ms and off for 1500 ms.
            notification.ledOnMS = 500;
            notification.ledOffMS = 1500;

            notification.defaults |= Notification.DEFAULT_SOUND;

            Vibrator vibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(mVibratePattern, -1);

            // A ringtone failure is logged and does not stop the notification being posted.
            try {
                Uri noti = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, noti);
                r.play();
            } catch (Exception e) {
                Utils.debugMessage(TAG,"Error:"+e.getLocalizedMessage());
            }

            writeSystemOutput("createNotification >> notify(" + requestID + ")");
            notificationManager.notify(requestID, notification);

        }

    }



    /**
     * Plays the app's raw alert1 sound through an android.resource URI; errors are printed and
     * ignored.
     */
    public void playNotificationSound() {
        try {
            Uri notification = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alert1);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the alarm notification from the entry that movieArrayReceived saved under
     * eventID_tsString, so tsString must carry the start_broadcaster part of that key. Both a
     * two-part and a three-part entry are accepted; any other count, such as a title that contains
     * ';', gives an empty title and the entry is ignored.
     */
    public void showStartNotificationFor(String eventID, String tsString) {
        writeSystemOutput("showStartNotificationFor('"+eventID+"','"+tsString+"')");

        String movieData = Storage.getMovieData(eventID+"_"+tsString);

        writeSystemOutput("moviedata '"+eventID+"_"+tsString+"' loaded: '"+movieData+"'");

        String title;
        String text;
        String img = "";
        String [] aParts = movieData.split(";");
        if (aParts.length == 2) {
            title = aParts[0];
            text = aParts[1];
        }
        else if (aParts.length == 3) {
            title = aParts[0];
            text = aParts[1];
            img = aParts[2];
        }
        else {
            title="";
            text="";
        }

        if (!title.equals("")) {

            Utils.systemOutPrintln("Showing '" + eventID + "_" + tsString + "'.");

            if (isTestMode()) {
                // Test mode counts down the stored total, e.g. 3 becomes 2, and reports "Done for
                // today!" when it reaches 0.
                int remaining = Storage.getNrOfNotifications()-1;
                Storage.setNrOfNotifications(remaining);
                createNotification("TESTING FILMS-OP-TV", "Showing '" + eventID + "_" + tsString + "'. Remaining notifications today: "+remaining, 0, "", "");

                if (remaining == 0) {
                    createNotification("TESTING FILMS-OP-TV", "Done for today!", 0, "", "");
                }
            }
            showNotification(title, text, img, 0, eventID, tsString);
        }
        else {
            Utils.systemOutPrintln(">>> WRONG FORMAT! IGNORING THIS NOTIFICATION! <<<<");
            if (isTestMode) {
                createNotification("TESTING FILMS-OP-TV", "WRONG FORMAT! IGNORING THIS NOTIFICATION! >> '" + eventID + "_" + tsString + "'", 0, "", "");
            }
        }

        // delete from storage
        Storage.deleteMovieData(eventID+"_"+tsString);

    }

    public void showDummyNotification(String name) {
        // The ID comes from the current time and the tag is fixed.
        createNotification(name, "this is a dummy notification", 0, ""+(int) System.currentTimeMillis(), "POSTFIX_12345");
    }


    /**
     * The remaining interface callbacks are empty; of the implemented callbacks, only
     * movieArrayReceived acts on results.
     */
    @Override
    public void loginRequest(Boolean hasInternet) {

    }

    @Override
    public void channelArrayReceived(Channel[] aChannels) {

    }

    @Override
    public void setRecordingRequest(Boolean requestSuccesfull, int index) {

    }

    @Override
    public void recordingsArrayReceived(Recording[] aRecordings) {

    }

    @Override
    public void connectionIOException(String message) {

    }

    @Override
    public void movieIOException(String message) {

    }

    @Override
    public void movieNotFoundException(String message) {

    }

    @Override
    public void movieInformationReceived(MovieInfo info) {

    }

    @Override
    public void movieReceived(Programme aMovie, String movieCategory) {

    }

    @Override
    public void movieJSONException(String message) {

    }


    /**
     * Prints only when the writeSystemOutput flag is set; it starts as false.
     */
    private void writeSystemOutput(String text) {
        if (writeSystemOutput)
            System.out.println(text);
    }
}
