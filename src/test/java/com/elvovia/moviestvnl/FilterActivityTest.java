/*
 * Drives the filters screen through its UI. setUp resets the host and shows MainActivity with both
 * days' cards. openFilters follows the star button's Intent into a FilterActivity, and add opens a
 * new edit card at the end of its list. Each save must land in both Storage and ProgrammeFilter,
 * and each delete must leave both. The last test checks that a saved filter marks films on the
 * main screen after a pause and resume.
 */
package com.elvovia.moviestvnl;

import static com.elvovia.moviestvnl.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;

import com.elvovia.components.Filter;
import com.elvovia.components.Placeholder;
import com.elvovia.data.ProgrammeFilter;
import com.elvovia.data.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        // The controller is kept, not just the activity, so a test can pause and resume the main
        // screen.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // openFilters needs the "Vandaag" header at position 0, so the cards must be loaded first.
        AppHost.idleUntil(() -> AppHost.bothDaysIn(main.get().findViewById(R.id.NowLayout1)));
    }

    /** Opens the filters screen with the star button of the "Vandaag" card. */
    private NowLayout openFilters() {
        NowLayout cards = main.get().findViewById(R.id.NowLayout1);
        ((Placeholder) cards.getChildAt(0)).getButton().performClick();
        // Robolectric only records a started activity, so the Intent is taken and started by hand.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), intent.getComponent().getClassName());
        // The filter screen uses the id NowLayout1 for its own list. Child 0 there is the header
        // whose button adds a filter.
        return Robolectric.buildActivity(FilterActivity.class, intent).setup().get().findViewById(R.id.NowLayout1);
    }

    private static Filter add(NowLayout screen, int field, String value) {
        ((Placeholder) screen.getChildAt(0)).getButton().performClick();
        // A new filter card is appended last and opens in edit mode.
        Filter card = (Filter) screen.getChildAt(screen.getChildCount() - 1);
        assertEquals(View.VISIBLE, card.findViewById(R.id.editFilterContainer).getVisibility());
        ((EditText) card.findViewById(field)).setText(value);
        return card;
    }

    private static boolean explained(NowLayout screen) {
        // The header's information view shows while the list holds no filter card, either saved or
        // being edited.
        return screen.getChildAt(0).findViewById(R.id.information).getVisibility() == View.VISIBLE;
    }

    @Test
    public void savesCancelsAndDeletesFilters() {
        NowLayout screen = openFilters();
        assertEquals(1, screen.getChildCount());
        assertTrue(explained(screen));
        MultiAutoCompleteTextView genre = add(screen, R.id.editTextGenre, "").findViewById(R.id.editTextGenre);
        // The genre field offers 20 suggestions, with "Actie" first.
        assertEquals(20, genre.getAdapter().getCount());
        assertEquals("Actie", genre.getAdapter().getItem(0));
        assertFalse(explained(screen));
        // Saving a filter with no field set drops its card, and the explanation returns.
        genre.getRootView().findViewById(R.id.btnSaveFilter).performClick();
        assertEquals(1, screen.getChildCount());
        assertTrue(explained(screen));

        // Cancelling drops the card without saving.
        add(screen, R.id.editTextPlot, "kerst").findViewById(R.id.btnCancelFilter).performClick();
        assertEquals(1, screen.getChildCount());
        Filter actor = add(screen, R.id.editTextActor, "Joris Maas");
        actor.findViewById(R.id.btnSaveFilter).performClick();
        // After saving, the card switches to show mode with a labelled value.
        assertEquals(View.VISIBLE, actor.findViewById(R.id.showFilterContainer).getVisibility());
        assertEquals("Acteur/Actrice: Joris Maas", text(actor, R.id.actor));
        add(screen, R.id.editTextDirector, "Jean Marais").findViewById(R.id.btnSaveFilter).performClick();
        assertEquals(2, Storage.getFilterData().size());
        assertEquals(2, ProgrammeFilter.getFiltersLength());
        assertFalse(explained(screen));

        // The card's button deletes it, so the director filter moves up to position 1. Storage and
        // ProgrammeFilter each keep only that filter.
        actor.getButton().performClick();
        assertEquals(2, screen.getChildCount());
        assertEquals("Regisseur: Jean Marais", text(screen.getChildAt(1), R.id.director));
        assertEquals(1, ProgrammeFilter.getFiltersLength());
        assertEquals("Jean Marais", Storage.getFilterData().get(0).writers);

        NowLayout reopened = openFilters();
        // A freshly opened screen is rebuilt from Storage: the header plus the one saved filter.
        assertEquals(2, reopened.getChildCount());
        ((Filter) reopened.getChildAt(1)).getButton().performClick();
        // Deleting the last filter brings the explanation back. The next opening then shows no
        // filter card.
        assertTrue(explained(reopened));
        assertEquals(0, openFilters().getChildCount() - 1);
    }

    @Test
    public void aSavedFilterMarksItsFilmsOnTheMainScreen() {
        NowLayout screen = openFilters();
        add(screen, R.id.editTextPlot, "getuige").findViewById(R.id.btnSaveFilter).performClick();
        // Pausing and resuming makes MainActivity recheck the marks against the new filter.
        main.pause().resume();

        NowLayout cards = main.get().findViewById(R.id.NowLayout1);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Header views have no mark, so findViewById gives null for them and they are skipped.
            View mark = cards.getChildAt(i).findViewById(R.id.imageViewFiltered);
            if (mark != null) {
                // Only the card titled "De Laatste Getuige" is expected to carry the mark; every
                // other card must show it as INVISIBLE.
                boolean match = "De Laatste Getuige".equals(text(cards.getChildAt(i), R.id.actor));
                assertEquals(match ? View.VISIBLE : View.INVISIBLE, mark.getVisibility());
            }
        }
    }
}
