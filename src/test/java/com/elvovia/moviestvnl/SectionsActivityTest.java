/*
 * Tests the detail pager SectionsActivity reached from main screen cards. setUp loads both days on
 * MainActivity. open clicks a card, starts the Intent it fires, and waits until the adapter lists
 * every film of both days. page takes the view of the current page. The tests cover which page
 * opens, what that page shows, the fallback for an id the listing lacks, which app each look-up
 * button targets, and the page's links into the filter screen.
 */
package com.elvovia.moviestvnl;

import static com.elvovia.moviestvnl.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.elvovia.components.Card;
import com.elvovia.data.ProgrammeFilter;
import com.elvovia.data.Storage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class SectionsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The loaded main screen cards, set anew for each test by setUp.
     */
    private NowLayout cards;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        cards = AppHost.startMain(new Intent(app, MainActivity.class)).findViewById(R.id.NowLayout1);
    }

    /** Clicks the card as a user does and starts the detail pager with the Intent it fires. */
    private ViewPager open(View card) {
        card.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(SectionsActivity.class.getName(), detail.getComponent().getClassName());
        // Robolectric only records started activities, so the detail Intent is started by hand.
        ViewPager pager = Robolectric.buildActivity(SectionsActivity.class, detail).setup().get().findViewById(R.id.pager);
        // Headers are not pages, so the count is today's and tomorrow's films, 7 + 7 = 14.
        int total = AppHost.titles(LocalDate.now()).size() + AppHost.titles(LocalDate.now().plusDays(1)).size();
        AppHost.idleUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == total);
        return pager;
    }

    private static View page(ViewPager pager) {
        // The adapter gives the fragment for the current position, and its view is the page shown.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    @Test
    public void clickingACardOpensThePagerOnThatFilmOfTomorrow() {
        // The children are the header, 7 cards, the header and 7 cards. Child count - 2 is then
        // tomorrow's sixth film, which the pager shows at 7 + 5 = 12.
        Card card = (Card) cards.getChildAt(cards.getChildCount() - 2);
        ViewPager pager = open(card);

        int today = AppHost.titles(LocalDate.now()).size();
        assertEquals(today + AppHost.titles(LocalDate.now().plusDays(1)).size() - 2, pager.getCurrentItem());
        View page = page(pager);
        assertEquals(card.getProgramme().title, text(page, R.id.titleText));
        assertEquals(card.getProgramme().plot_simple, text(page, R.id.statusText));
        // The page joins genres and actors with a bullet, as on the card. It upper-cases only the
        // genres.
        assertEquals(card.getProgramme().genres.replace(", ", " \u2022 ").toUpperCase(), text(page, R.id.textGenres));
        assertEquals(card.getProgramme().actors.replace(", ", " \u2022 "), text(page, R.id.smallText));
        assertEquals(View.VISIBLE, page.findViewById(R.id.smallTextLabel2).getVisibility());
        assertEquals(text(card, R.id.year), text(page, R.id.textYear));
        assertEquals(card.getProgramme().broadcaster, text(page, R.id.textBroadcaster));
        // The date line ends with the start and stop times.
        assertTrue(text(page, R.id.textDate).endsWith(card.getProgramme().startTime + "-" + card.getProgramme().stopTime));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ratingComp).getVisibility());
    }

    @Test
    public void anIdThatIsNoLongerListedShowsTheFirstFilm() {
        Card card = (Card) cards.getChildAt(1);
        // The tag is set to an id the listing lacks, so the pager must fall back to the first film
        // and say so in a toast.
        card.setTag("0000000_0");
        ViewPager pager = open(card);

        assertEquals("Geselecteerde film is niet meer beschikbaar, de eerste wordt getoond.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(AppHost.titles(LocalDate.now()).get(0), text(page(pager), R.id.titleText));
    }

    private void install(String pkg, String action, String scheme) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName activity = new ComponentName(pkg, pkg + ".Search");
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        pm.addIntentFilterForActivity(activity, filter);
    }

    private Intent click(View page, int button) {
        // Clearing first makes the returned Intent the one this click fired.
        shadowOf(app).clearNextStartedActivities();
        page.findViewById(button).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void lookUpsAskTheirAppFirstAndElseSearchTheWeb() {
        // With checks on, starting an Intent that no activity resolves throws, so each button must
        // choose an Intent that some app can handle.
        shadowOf(app).checkActivities(true);
        install("org.example.search", Intent.ACTION_WEB_SEARCH, null);
        Card card = AppHost.card(cards, "Operatie Nachtvlucht");
        View page = page(open(card));
        String title = card.getProgramme().title;
        // The IMDb address is built from "tt" followed by the programme id.
        String imdb = "http://m.imdb.com/title/tt" + card.getProgramme().id + "/";

        // With only a generic web search app present, all three buttons send ACTION_WEB_SEARCH
        // with no package. Their queries are the title, the IMDb address and "youtube " plus the
        // title.
        Intent google = click(page, R.id.button3);
        assertEquals(Intent.ACTION_WEB_SEARCH, google.getAction());
        assertEquals(null, google.getPackage());
        assertEquals(title, google.getStringExtra(SearchManager.QUERY));
        assertEquals(imdb, click(page, R.id.button4).getStringExtra(SearchManager.QUERY));
        assertEquals("youtube " + title, click(page, R.id.button5).getStringExtra(SearchManager.QUERY));

        // Once a browser and the Google search and YouTube apps are installed, each button targets
        // its own app. IMDb becomes a VIEW of the address.
        install("com.google.android.googlequicksearchbox", Intent.ACTION_WEB_SEARCH, null);
        install("org.example.browser", Intent.ACTION_VIEW, "http");
        install("com.google.android.youtube", Intent.ACTION_SEARCH, null);
        google = click(page, R.id.button3);
        assertEquals("com.google.android.googlequicksearchbox", google.getPackage());
        assertEquals(title, google.getStringExtra(SearchManager.QUERY));
        Intent view = click(page, R.id.button4);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(imdb, view.getDataString());
        Intent youtube = click(page, R.id.button5);
        assertEquals(Intent.ACTION_SEARCH, youtube.getAction());
        assertEquals("com.google.android.youtube", youtube.getPackage());
        assertEquals(title, youtube.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void aListOnThePageOpensAFilterThatMarksTheFilm() {
        Card card = AppHost.card(cards, "De Laatste Getuige");
        View page = page(open(card));

        // Clicking the genres opens the filter screen with the genre field filled in upper case
        // and joined by commas.
        page.findViewById(R.id.textGenres).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), intent.getComponent().getClassName());
        FilterActivity filters = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        assertEquals("DRAMA, MISDAAD", ((EditText) filters.findViewById(R.id.editTextGenre)).getText().toString());
        filters.findViewById(R.id.btnSaveFilter).performClick();

        assertEquals("DRAMA, MISDAAD", Storage.getFilterData().get(0).genres);
        // Matching ignores case, so the saved upper-case genres still mark the film.
        assertTrue(ProgrammeFilter.isFiltered(card.getProgramme()));

        // Clicking the actors starts an activity that gets the comma-joined actor list in the
        // "actors" extra.
        page.findViewById(R.id.smallText).performClick();
        assertEquals("Fenna Bos, Pieter Claes", shadowOf(app).getNextStartedActivity().getStringExtra("actors"));
    }
}
