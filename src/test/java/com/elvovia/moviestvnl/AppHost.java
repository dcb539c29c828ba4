package com.elvovia.moviestvnl;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.elvovia.components.Card;
import com.elvovia.components.Placeholder;
import com.elvovia.data.FilmTotaalUtils;
import com.elvovia.data.ProgrammeFilter;

import filmapi.FilmApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the tests and the launcher: the film API replacement, a device id
 * as a phone has one, and the main looper.
 */
public final class AppHost {

    /**
     * Static, so one server serves every test in the JVM.
     */
    private static FilmApiServer api;

    private AppHost() {
    }

    /**
     * Starts the API replacement once, points the app at it and clears the app's static state,
     * which Robolectric keeps from one test to the next.
     */
    public static FilmApiServer prepare() throws IOException {
        if (api == null) {
            api = FilmApiServer.start();
        }
        // Set again on every call, because a test may have pointed the app at another address.
        System.setProperty("filmtotaal.address", api.address());
        FilmTotaalUtils.clearCache();
        FilmTotaalUtils.clearTodayId();
        ProgrammeFilter.resetFilters();
        // A fixed id, so every run presents the same device.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2b9c0e7d1a3c48");
        return api;
    }

    /** Starts MainActivity as the launcher does and waits until both days' cards are in. */
    public static MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        NowLayout cards = main.findViewById(R.id.NowLayout1);
        idleUntil(() -> bothDaysIn(cards));
        return main;
    }

    /** The first card that shows the title. */
    public static Card card(NowLayout cards, String title) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            // The title is read from the view with id actor.
            if (cards.getChildAt(i) instanceof Card && title.equals(text(cards.getChildAt(i), R.id.actor))) {
                return (Card) cards.getChildAt(i);
            }
        }
        throw new AssertionError("no card for " + title);
    }

    /**
     * Runs the main looper, letting its clock move on 10 ms a round, until the condition holds,
     * for about 20 seconds at most.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // 2000 rounds of 10 ms give the 20 seconds. The real sleep lets work off the main thread,
        // such as the API calls, move on between rounds.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i == 2000) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, not a silent early return.
                throw new AssertionError(e);
            }
        }
    }

    /** True once the "Morgen" card, and with it all of tomorrow's cards, is on the screen. */
    public static boolean bothDaysIn(NowLayout cards) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (cards.getChildAt(i) instanceof Placeholder
                    && "Morgen".equals(text(cards.getChildAt(i), R.id.actor))) {
                return true;
            }
        }
        return false;
    }

    public static String text(android.view.View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /** The titles the replacement's listing gives for a day, in the order of their start. */
    public static List<String> titles(LocalDate day) {
        // getValue runs from Monday = 1 to Sunday = 7. A Monday lists "De Draak die Niet Durfde"
        // and "Moord in Mokum", and a Tuesday lists the other two. This must match the listing the
        // API replacement serves.
        boolean odd = day.getDayOfWeek().getValue() % 2 == 1;
        return List.of("De Zomer van Oma", "Sneeuw in de Stad",
                odd ? "De Draak die Niet Durfde" : "Het Verloren Kompas", "Amélies Tuin",
                "Operatie Nachtvlucht", odd ? "Moord in Mokum" : "Het Gouden Uur", "De Laatste Getuige");
    }
}
