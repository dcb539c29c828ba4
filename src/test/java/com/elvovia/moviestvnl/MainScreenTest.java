/*
 * Checks MainActivity against the film API replacement set up by AppHost. The tests cover the
 * two-day card list and each card's details, and the message shown when nothing answers at the API
 * address. They also cover scrolling to a title given by an Intent, what resume does on the same
 * day and on a new day, the storage permission flow, and when the review panel appears. Each test
 * starts from AppHost.prepare, because the app's cache, filters and API address otherwise carry
 * over between tests under Robolectric.
 */
package com.elvovia.moviestvnl;

import static com.elvovia.moviestvnl.AppHost.card;
import static com.elvovia.moviestvnl.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.elvovia.components.Card;
import com.elvovia.components.Placeholder;
import com.elvovia.custom.ImageLoader;
import com.elvovia.data.FilmTotaalUtils;
import com.elvovia.data.ProgrammeFilter;
import com.elvovia.data.Storage;
import com.elvovia.listeners.Programme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Tests copy this Intent before adding extras, so the shared launch Intent never carries a
     * title.
     */
    private final Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @Test
    public void listsTodayAndTomorrowWithWhatEachCardShows() {
        MainActivity main = AppHost.startMain(launch);
        NowLayout cards = main.findViewById(R.id.NowLayout1);
        // The first child of the content view is the activity's root layout. Its progress bar and
        // loading text must be gone once the cards are in.
        ViewGroup screen = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < screen.getChildCount(); i++) {
            int id = screen.getChildAt(i).getId();
            if (id == R.id.progressBar1 || id == R.id.textView1) {
                assertEquals("the loading message is gone", View.GONE, screen.getChildAt(i).getVisibility());
            }
        }

        // The expected order is the "Vandaag" header, today's titles, the "Morgen" header, then
        // tomorrow's titles.
        List<String> expected = new ArrayList<>();
        expected.add("Vandaag");
        expected.addAll(AppHost.titles(LocalDate.now()));
        expected.add("Morgen");
        expected.addAll(AppHost.titles(LocalDate.now().plusDays(1)));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            // Any other kind of child is recorded as "?", so an unexpected view makes the list
            // comparison fail.
            shown.add(card instanceof Placeholder || card instanceof Card ? text(card, R.id.actor) : "?");
            if (card instanceof Card) {
                Programme film = ((Card) card).getProgramme();
                // A film counts as ended when its current progress exceeds its total time. Ended
                // cards are dimmed to 0.6 alpha and the rest stay at 1.
                boolean ended = FilmTotaalUtils.getMovieCurrentProgress(film) > FilmTotaalUtils.getMovieTotalTime(film);
                assertEquals(film.title, ended ? 0.6f : 1f, card.getAlpha(), 0.01f);
            }
        }
        assertEquals(expected, shown);

        Card bond = card(cards, "Operatie Nachtvlucht");
        assertEquals("2008, Verenigd Koninkrijk, Verenigde Staten", text(bond, R.id.year));
        // Card genres are upper-cased and joined with a bullet.
        assertEquals("ACTIE \u2022 THRILLER", text(bond, R.id.genres));
        assertEquals("7.9", text(bond, R.id.textViewRating));
        // The start line reads as a weekday ending in "dag", the time range, then the broadcaster.
        assertTrue(text(bond, R.id.start).matches("[A-Z][a-z]+dag 20:30-22:40, Veronica"));
        assertEquals(View.VISIBLE, bond.findViewById(R.id.imageIconJamesBond).getVisibility());
        assertEquals(View.GONE, bond.findViewById(R.id.imageIconXmas).getVisibility());
        assertEquals(View.VISIBLE, card(cards, "Sneeuw in de Stad").findViewById(R.id.imageIconXmas).getVisibility());
        // The test expects this film's rating view to be GONE, not just empty.
        assertEquals(View.GONE, card(cards, "Amélies Tuin").findViewById(R.id.textViewRating).getVisibility());
        // Posters load after the cards, so the test waits for this one.
        AppHost.idleUntil(() -> bond.getPosterImageView().getDrawable() != null);
    }

    @Test
    public void showsTheConnectionMessageWhenTheApiCannotBeReached() throws Exception {
        // Port 0 takes a free port. Closing the socket at once leaves nothing listening there, so
        // the app's request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("filmtotaal.address", "http://127.0.0.1:" + closed.getLocalPort());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        View error = main.findViewById(R.id.textViewError);
        AppHost.idleUntil(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(main.getString(R.string.check_connection), text(main.getWindow().getDecorView(), R.id.textView1));
        // The error view shows the exception, prefixed "Exception: ".
        assertTrue(text(error, R.id.textViewError).startsWith("Exception: "));
    }

    @Test
    public void scrollsToTheTitleOfTheIntentAndOfANewIntent() {
        // Index 2 of tomorrow's list is a film far enough down the screen to need scrolling.
        String title = AppHost.titles(LocalDate.now().plusDays(1)).get(2);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(launch).putExtra("title", title)).setup();
        NowLayout cards = controller.get().findViewById(R.id.NowLayout1);
        ScrollView scroll = controller.get().findViewById(R.id.scrollView2);
        // Scrolling happens only after the cards are placed, so both conditions are awaited.
        AppHost.idleUntil(() -> AppHost.bothDaysIn(cards) && scroll.getScrollY() > 0);
        // The scroll stops 10 px above the card's top.
        assertEquals(card(cards, title).getTop() - 10, scroll.getScrollY());

        String other = "De Laatste Getuige";
        // newIntent on the running activity must scroll again to the new title.
        controller.newIntent(new Intent(launch).putExtra("title", other));
        AppHost.idleUntil(() -> scroll.getScrollY() == card(cards, other).getTop() - 10);
    }

    @Test
    public void resumeKeepsTheCardsOnTheSameDayAndReloadsOnANewDay() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        NowLayout cards = controller.get().findViewById(R.id.NowLayout1);
        AppHost.idleUntil(() -> AppHost.bothDaysIn(cards));
        Card getuige = card(cards, "De Laatste Getuige");
        // The mark starts INVISIBLE, not GONE, so it keeps its space on the card.
        assertEquals(View.INVISIBLE, getuige.findViewById(R.id.imageViewFiltered).getVisibility());

        Programme filter = new Programme();
        filter.setPlotSimple("getuige");
        // A filter added straight to ProgrammeFilter, without Storage, is enough for resume to
        // mark the film.
        ProgrammeFilter.addFilter(filter);
        controller.pause().resume();
        // On the same day, resume keeps the very same card views and only updates their marks.
        assertSame(getuige, card(cards, "De Laatste Getuige"));
        assertEquals(View.VISIBLE, getuige.findViewById(R.id.imageViewFiltered).getVisibility());
        assertEquals(View.INVISIBLE, card(cards, "De Zomer van Oma").findViewById(R.id.imageViewFiltered).getVisibility());

        // A past date makes resume treat today as a new day. The list is then rebuilt with new
        // cards, and todayDate is set to the current day.
        FilmTotaalUtils.todayDate = "01-01-2000";
        controller.pause().resume();
        AppHost.idleUntil(() -> AppHost.bothDaysIn(cards));
        assertNotSame(getuige, card(cards, "De Laatste Getuige"));
        assertEquals(FilmTotaalUtils.getTodayString(0), FilmTotaalUtils.todayDate);
    }

    @Test
    public void asksForStorageOnceAndReloadsThePostersWhenGranted() {
        MainActivity main = AppHost.startMain(launch);
        // The first start asks for WRITE_EXTERNAL_STORAGE.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        // Request code 1 with a denial shows the explaining toast and records the permission as
        // not granted.
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Films op TV heeft toegang nodig om de filmposters weer te kunnen geven.",
                ShadowToast.getTextOfLatestToast());
        assertFalse(Storage.isPermissionGranted("WRITE_EXTERNAL_STORAGE"));

        Card card = card(main.findViewById(R.id.NowLayout1), "De Zomer van Oma");
        // The poster is cleared so that the reload after the grant can be seen.
        card.getPosterImageView().setImageDrawable(null);
        ImageLoader before = main.imageLoader;
        main.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(Storage.isPermissionGranted("WRITE_EXTERNAL_STORAGE"));
        // A grant swaps in a new ImageLoader, which draws the posters again.
        assertNotSame(before, main.imageLoader);
        AppHost.idleUntil(() -> card.getPosterImageView().getDrawable() != null);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity again = Robolectric.buildActivity(MainActivity.class, launch).create().get();
        // create alone is enough here, since the request would come at creation. With the
        // permission already granted, none is made.
        assertEquals(null, shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void requestsTheReviewOnceAWeekAfterAnUpdateOnly() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(MainActivity.PREFS_NAME, 0);
        // A first start records "2.0.1" as the initially installed version, and no review panel is
        // shown.
        Robolectric.buildActivity(MainActivity.class, launch).create();
        assertEquals("2.0.1", Storage.getInitialInstalledAppVersion());
        assertFalse(Storage.isReviewPanelPresented());

        // One day in milliseconds: 86,400,000.
        long day = 24 * 60 * 60 * 1000L;
        // Installed at 2.0 and first used at 2.0.1 six days ago: too early for the panel.
        prefs.edit().putString("initialAppVersion", "2.0")
                .putString("FirstTimeUse_2.0.1", "" + (new Date().getTime() - 6 * day)).commit();
        Robolectric.buildActivity(MainActivity.class, launch).create();
        assertFalse(Storage.isReviewPanelPresented());

        // Seven days and one minute after the first use at 2.0.1 the panel is shown, and the
        // first-use entry stays stored.
        prefs.edit().putString("FirstTimeUse_2.0.1", "" + (new Date().getTime() - 7 * day - 60000)).commit();
        Robolectric.buildActivity(MainActivity.class, launch).create();
        assertTrue(Storage.isReviewPanelPresented());
        assertNotNull(prefs.getString("FirstTimeUse_2.0.1", null));
    }
}
