/*
 * Robolectric tests of the film rules in FilmTotaalUtils and of the private XML parser in
 * FilmTotaalAdapter, reached by reflection. Times are built as ticks relative to now, so the
 * minute counts asserted are those a live run would show. The stored today date in FilmTotaalUtils
 * is static state that these tests set and clear directly.
 */
package com.elvovia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvovia.custom.Utils;
import com.elvovia.listeners.Programme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FilmTotaalRulesTest {

    private static final long MINUTE = 60 * 1000;

    /** Ticks of a moment the given minutes (and 30 seconds more, away from a minute's edge) from now. */
    private static long ticksIn(long minutes) {
        // Moving 30 seconds past the minute keeps the rounded minute counts from flipping while
        // the test runs.
        return Utils.convertLongFromDate(new Date(new Date().getTime() + minutes * MINUTE + 30000));
    }

    @Test
    public void progressCountsMinutesOfARunningFilm() {
        // The extra 30 seconds of ticks cancels the offset, so the film started exactly 30 minutes
        // ago; it stops 90.5 minutes from now.
        long start = ticksIn(-30) - 30000 * Utils.TICKS_PER_MILLISECOND;
        long stop = ticksIn(90);
        // 120.5 minutes from start to stop is counted as 120.
        assertEquals(120, FilmTotaalUtils.getMovieTotalTime(start, stop));
        assertEquals(30, FilmTotaalUtils.getMovieCurrentProgress(start, stop));
        // While running, the label shows the minutes left: 90.5 gives "90m".
        assertEquals("90m", FilmTotaalUtils.getMovieProgressLabel(start, stop));
    }

    @Test
    public void labelCountsDownBeforeTheStartAndEndsAtZero() {
        // Before the start the label counts down to it, in hours and minutes with a trailing
        // space: 150 minutes gives "2u30m ".
        assertEquals("2u30m ", FilmTotaalUtils.getMovieProgressLabel(ticksIn(150), ticksIn(270)));
        assertEquals("45m ", FilmTotaalUtils.getMovieProgressLabel(ticksIn(45), ticksIn(165)));
        // From 180 minutes ahead only the hours show, without the space: 310 minutes gives "5u".
        assertEquals("3u", FilmTotaalUtils.getMovieProgressLabel(ticksIn(180), ticksIn(300)));
        assertEquals("5u", FilmTotaalUtils.getMovieProgressLabel(ticksIn(310), ticksIn(400)));
        // A finished film shows "0m", and its progress runs past its total length.
        assertEquals("0m", FilmTotaalUtils.getMovieProgressLabel(ticksIn(-200), ticksIn(-100)));
        assertTrue(FilmTotaalUtils.getMovieCurrentProgress(ticksIn(-200), ticksIn(-100))
                > FilmTotaalUtils.getMovieTotalTime(ticksIn(-200), ticksIn(-100)));
    }

    @Test
    public void todayIsOverAndExpiresWhenTheStoredDayDiffers() {
        // With no stored day, today counts as over and any day string as expired.
        FilmTotaalUtils.clearTodayId();
        assertTrue(FilmTotaalUtils.isTodayIsOver());
        assertTrue(FilmTotaalUtils.todayDateHasExpired(FilmTotaalUtils.getTodayString(0)));

        // The day is stored as the string getTodayString gives for offset 0.
        FilmTotaalUtils.todayDate = FilmTotaalUtils.getTodayString(0);
        assertFalse(FilmTotaalUtils.isTodayIsOver());
        assertFalse(FilmTotaalUtils.todayDateHasExpired(FilmTotaalUtils.getTodayString(0)));
        // Any stored day other than the one passed counts as expired, yesterday included; and
        // today is over when checked against tomorrow.
        assertTrue(FilmTotaalUtils.todayDateHasExpired(FilmTotaalUtils.getTodayString(-1)));
        assertTrue(FilmTotaalUtils.isTodayIsOver(FilmTotaalUtils.getTodayString(1)));
    }

    private static Programme[] parse(String xml) {
        // parseEPGRequest is private static, so it is called by name.
        return ReflectionHelpers.callStaticMethod(FilmTotaalAdapter.class, "parseEPGRequest",
                ClassParameter.from(String.class, xml));
    }

    @Test
    public void parserReadsEveryFieldOfAFilm() {
        // The title is escaped twice in the XML, the synopsis holds tags and a percent sign, lists
        // use ':' and a country holds a character reference.
        Programme[] films = parse("<filmsoptv><film><titel>Tom &amp;amp; Jerry</titel>"
                + "<synopsis>Een &lt;b&gt;test&lt;/b&gt; met 100% spanning</synopsis>"
                + "<cast>Anna Veld:Joris Maas</cast><regisseur>Lies de Wit:Sam Fields</regisseur>"
                + "<genre>Actie:Drama</genre><land>Nederland:Belgi&#235;</land><imdb_id>0103776</imdb_id>"
                + "<imdb_rating>7.5</imdb_rating><jaar>1999</jaar><cover>http://host/c.png</cover>"
                + "<zender>NPO 1</zender><starttijd>1700000000</starttijd><eindtijd>1700005400</eindtijd>"
                + "</film><film><titel>Tweede</titel><starttijd>1700000000</starttijd>"
                + "<eindtijd>1700000000</eindtijd></film></filmsoptv>");

        assertEquals(2, films.length);
        Programme film = films[0];
        // The second level of escaping is undone too, giving a plain "&".
        assertEquals("Tom & Jerry", film.title);
        // Tags are removed and "%" becomes " procent".
        assertEquals("Een test met 100 procent spanning", film.plot_simple);
        assertEquals("Anna Veld, Joris Maas", film.actors);
        assertEquals("Lies de Wit, Sam Fields", film.writers);
        assertEquals("Actie, Drama", film.genres);
        // ':'-separated values are joined with ", ".
        assertEquals("Nederland, België", film.country);
        assertEquals("0103776", film.id);
        assertEquals("7.5", film.movieRating);
        assertEquals("1999", film.year);
        assertEquals("http://host/c.png", film.poster);
        assertEquals("NPO 1", film.broadcaster);
        // starttijd counts seconds; 1700000000 becomes the ticks of that moment.
        assertEquals((long) Utils.convertLongFromDate(new Date(1700000000000L)), film.start);
        // eindtijd is 5400 seconds later, i.e. 90 minutes.
        assertEquals(90, FilmTotaalUtils.getMovieTotalTime(film));
        assertEquals("Tweede", films[1].title);
        // A field missing from the XML is read as an empty string.
        assertEquals("", films[1].actors);
    }

    @Test
    public void parserKeepsAFilmWhoseTimesAreEmptyOrNotANumber() {
        Programme[] films = parse("<filmsoptv><film><titel>Zonder tijd</titel><starttijd/>"
                + "<eindtijd>onbekend</eindtijd></film></filmsoptv>");

        assertEquals(1, films.length);
        assertEquals("Zonder tijd", films[0].title);
        // An empty start and a non-number end both become empty strings, and the film is still
        // kept.
        assertEquals("", films[0].startTime);
        assertEquals("", films[0].stopTime);
    }

    @Test
    public void parserGivesAnEmptyListForAnInvalidDocument() {
        assertEquals(0, parse("<filmsoptv><film>").length);
        // Unclosed XML and text that is not XML both give an empty array.
        assertEquals(0, parse("Service Unavailable").length);
    }
}
