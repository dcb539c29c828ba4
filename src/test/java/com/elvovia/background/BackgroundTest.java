/*
 * Robolectric tests that play the device through the whole background flow: the daily alarm
 * schedules the fetch job, and the fetch sets one alarm per matching film an hour before its
 * start. Each of those alarms schedules the notification job, which posts the film from its stored
 * movie data and poster. setUp gives every test the same shared state: Storage on the app's
 * preferences with one saved filter, posters served under the address from AppHost.prepare(), and
 * a Wi-Fi network. Alarms and jobs are read back through the Robolectric shadows rather than
 * waited for, and AppHost.idleUntil lets the background work finish before asserting.
 */
package com.elvovia.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.elvovia.alarm.SampleAlarmNotificationReceiver;
import com.elvovia.alarm.SampleAlarmReceiver;
import com.elvovia.custom.FileCache;
import com.elvovia.custom.Utils;
import com.elvovia.data.ProgrammeFilter;
import com.elvovia.data.Storage;
import com.elvovia.listeners.Programme;
import com.elvovia.moviestvnl.AppHost;
import com.elvovia.moviestvnl.MainActivity;
import com.elvovia.moviestvnl.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);
    private final ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    private String covers;

    @Before
    public void setUp() throws Exception {
        // Posters are fetched from here over HTTP, so FileCache file names follow from these urls.
        covers = AppHost.prepare().address() + "/covers/";
        Storage.setSharedPreferences(app.getSharedPreferences(Storage.PREFS_NAME, 0));
        Storage.initStorage();
        // The one filter the fetch matches films against; the skip test shows a film whose plot
        // contains "De getuige" matches and one without a plot does not.
        Storage.addFilter("", "", "", "", "getuige");
        Storage.commitStorage();
        // Tests start online; the offline test switches this off to force the retry path.
        online(true);
    }

    /** The device's network: Wi-Fi, or one that reaches nothing. */
    private void online(boolean online) {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        if (online) {
            // Without a transport the capabilities describe a network that reaches nothing, which
            // the fetch treats as offline.
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        }
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    private List<ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ScheduledAlarm> found = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Matches on the receiver class the alarm's saved broadcast intent targets, so daily
            // and notification alarms can be counted apart.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }

    /** Plays the device: the alarm is due, so its broadcast goes out; returns the job it scheduled. */
    private JobInfo fire(ScheduledAlarm alarm) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        // Clearing first makes the single pending job awaited below the one this broadcast
        // scheduled, not one left from earlier.
        jobs.cancelAll();
        shadowOf(alarms).fireAlarm(alarm);
        AppHost.idleUntil(() -> jobs.getAllPendingJobs().size() == 1);
        return jobs.getAllPendingJobs().get(0);
    }

    private static JobParameters params(JobInfo job) {
        return new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false,
                null, null, null);
    }

    /** Plays the device: runs the scheduled fetch job. */
    private TestJobService runFetchJob(JobInfo job) {
        // Guards that the daily alarm led to the fetch service before its job is run by hand.
        assertEquals(TestJobService.class.getName(), job.getService().getClassName());
        TestJobService service = Robolectric.buildService(TestJobService.class).create().get();
        // Called directly with the job's id and extras, since Robolectric does not run scheduled
        // jobs itself.
        service.onStartJob(params(job));
        return service;
    }

    private static long ticks(LocalDate day, int hour, int minute) {
        // Wall-clock time in the system zone turned into ticks, the form the app stores start
        // times in.
        return Utils.convertLongFromDate(Date.from(day.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant()));
    }

    /** "De Laatste Getuige" starts every day at 22:45; it gets an alarm where 21:45 is still ahead. */
    private int expectedNotifications() {
        long todayAlarm = Utils.getDateFromTicks("" + ticks(LocalDate.now(), 22, 45)).getTime() - 3600 * 1000;
        // E.g. at 20:00 the 21:45 alarm is still ahead, so today's and tomorrow's showing both get
        // one (2); at 22:00 only tomorrow's does (1).
        return todayAlarm > new Date().getTime() ? 2 : 1;
    }

    private void awaitFetch() {
        long start = ticks(LocalDate.now().plusDays(1), 22, 45);
        // Done when all notification alarms are set, the poster is on disk and tomorrow's movie
        // data, keyed imdb id, start ticks and broadcaster, holds more than the "???" it has when
        // unset.
        AppHost.idleUntil(() -> alarmsFor(SampleAlarmNotificationReceiver.class).size() == expectedNotifications()
                && new FileCache(app).getFile(covers + "blue.png").exists()
                && !"???".equals(Storage.getMovieData("1000009_" + start + "_NPO 1")));
    }

    @Test
    public void dailyCheckSetsAnAlarmAnHourBeforeEachMatchingFilm() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Leaving the main screen with a filter saved sets the daily alarm, checked below to
        // repeat once a day.
        main.pause().stop();
        List<ScheduledAlarm> daily = alarmsFor(SampleAlarmReceiver.class);
        assertEquals(1, daily.size());
        assertEquals(AlarmManager.INTERVAL_DAY, daily.get(0).interval);

        runFetchJob(fire(daily.get(0)));
        awaitFetch();
        long start = ticks(LocalDate.now().plusDays(1), 22, 45);
        // Tomorrow's alarm is taken as the last one set.
        ScheduledAlarm tomorrow = alarmsFor(SampleAlarmNotificationReceiver.class).get(expectedNotifications() - 1);
        // The notification alarm fires exactly one hour (3600 * 1000 ms) before the film's start.
        assertEquals(Utils.getDateFromTicks("" + start).getTime() - 3600 * 1000, tomorrow.triggerAtTime);
        Intent extras = shadowOf(tomorrow.operation).getSavedIntent();
        assertEquals("1000009", extras.getStringExtra("imdbid"));
        assertEquals("" + start, extras.getStringExtra("starttime"));
        assertEquals("NPO 1", extras.getStringExtra("broadcaster"));
        assertTrue(Storage.getMovieData("1000009_" + start + "_NPO 1")
                .matches("De Laatste Getuige;[A-Z][a-z]+dag 22:45 NPO 1;" + covers + "blue.png;"));

        ProgrammeFilter.resetFilters();
        // With no filters left, leaving the main screen again cancels the daily alarm.
        main.restart().resume().pause().stop();
        assertEquals(0, alarmsFor(SampleAlarmReceiver.class).size());
    }

    @Test
    public void fetchSkipsMatchingFilmsThatStartWithinTheHour() {
        FilmTotaalService service = new FilmTotaalService(app);
        Programme soon = new Programme();
        Programme later = new Programme();
        for (Programme film : new Programme[] {soon, later}) {
            film.setPlotSimple("De getuige");
            film.setId(film == soon ? "1" : "2");
        }
        long now = new Date().getTime();
        // Starts in 50 minutes, so its alarm time would already be 10 minutes past and no alarm is
        // set for it.
        soon.setStartTime("" + Utils.convertLongFromDate(new Date(now + 50 * 60 * 1000)));
        // Starts in 70 minutes: its alarm is 10 minutes ahead and is the only one set.
        later.setStartTime("" + Utils.convertLongFromDate(new Date(now + 70 * 60 * 1000)));
        Programme other = new Programme();
        // Same start as the later film but no plot, so the filter does not match it.
        other.setStartTime(later.start + "");

        service.movieArrayReceived(new Programme[] {soon, later, other}, "Movies tomorrow", "");
        List<ScheduledAlarm> set = alarmsFor(SampleAlarmNotificationReceiver.class);
        assertEquals(1, set.size());
        assertEquals("2", shadowOf(set.get(0).operation).getSavedIntent().getStringExtra("imdbid"));
    }

    private List<Notification> notifyAt(String start, String movieData) {
        Storage.setMovieData("1000009_" + start + "_NPO 1", movieData);
        // Alarm type 0 is AlarmManager.RTC_WAKEUP; due now, with request code 0, so fire can take
        // the first notification alarm.
        new SampleAlarmNotificationReceiver().setAlarm(app, new Date(), 0, "1000009", start, "NPO 1", 0);
        JobInfo job = fire(alarmsFor(SampleAlarmNotificationReceiver.class).get(0));
        assertEquals(TestJobNotificationService.class.getName(), job.getService().getClassName());
        Robolectric.buildService(TestJobNotificationService.class).create().get().onStartJob(params(job));
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void aDueAlarmNotifiesTheFilmWithItsPosterAndOpensTheMainScreen() throws Exception {
        String start = "" + ticks(LocalDate.now().plusDays(1), 22, 45);
        List<Notification> posted = notifyAt(start, "De Laatste Getuige;Maandag 22:45 NPO 1;" + covers + "blue.png;");

        assertEquals(1, posted.size());
        // Once the notification is posted the movie data is reset to "???".
        assertEquals("???", Storage.getMovieData("1000009_" + start + "_NPO 1"));
        Notification notification = posted.get(0);
        assertEquals("fot_channel_id", notification.getChannelId());
        assertEquals("De Laatste Getuige", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Maandag 22:45 NPO 1", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The poster is the big picture, so it must be readable from the file cache when the job
        // runs.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(R.drawable.ic_movie_white_24dp, notification.getSmallIcon().getResId());

        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping opens the main screen with the film's title as an extra.
        assertEquals("De Laatste Getuige", tap.getStringExtra("title"));
    }

    @Test
    public void noNotificationForAPassedStartOrDataInTheWrongForm() {
        String passed = "" + Utils.convertLongFromDate(new Date(new Date().getTime() - 60 * 1000));
        // A start a minute in the past posts nothing, even with data in the right form.
        assertEquals(0, notifyAt(passed, "De Laatste Getuige;Maandag 22:45 NPO 1;;").size());
        // cancelAlarm clears every index up to the stored count, here index 0.
        new SampleAlarmNotificationReceiver().cancelAlarm(app);
        assertEquals(0, alarmsFor(SampleAlarmNotificationReceiver.class).size());

        String start = "" + ticks(LocalDate.now().plusDays(1), 22, 45);
        assertEquals(0, notifyAt(start, "De Laatste Getuige").size());
        // Data without the ;-separated fields posts nothing and is still reset.
        assertEquals("???", Storage.getMovieData("1000009_" + start + "_NPO 1"));
    }

    @Test
    public void offlineFetchIsRetriedWhenTheNetworkReturns() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        int[] rounds = {0};
        // Thirty idle rounds with no retry date stored: the network broadcast alone must not start
        // a fetch.
        AppHost.idleUntil(() -> ++rounds[0] > 30);
        assertEquals(0, alarmsFor(SampleAlarmNotificationReceiver.class).size());

        online(false);
        new SampleAlarmReceiver().setAlarm(app);
        TestJobService job = runFetchJob(fire(alarmsFor(SampleAlarmReceiver.class).get(0)));
        // Offline, the fetch job asks the scheduler to run it again and stores a retry date.
        assertTrue(shadowOf(job).getIsRescheduleNeeded());
        AppHost.idleUntil(() -> !"".equals(Storage.getRetryDate()));
        assertEquals(0, alarmsFor(SampleAlarmNotificationReceiver.class).size());

        online(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitFetch();
        // The fetch done after the network returns clears the retry date again.
        AppHost.idleUntil(() -> "".equals(Storage.getRetryDate()));
    }

    @Test
    public void bootStartsTheServiceWhichLoadsTheSavedFilters() {
        // Filters are cleared in memory only; the saved one must come back from Storage when the
        // service starts.
        ProgrammeFilter.resetFilters();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idleUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FilmTotaalService.class.getName(), start.getComponent().getClassName());

        Robolectric.buildService(FilmTotaalService.class, start).create().startCommand(0, 1);
        // The boot-started service reloads the one saved filter; an empty Programme has no plot,
        // so it does not match it.
        assertEquals(1, ProgrammeFilter.getFiltersLength());
        assertFalse(ProgrammeFilter.isFiltered(new Programme()));
    }
}
