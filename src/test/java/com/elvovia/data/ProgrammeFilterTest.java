/*
 * Checks ProgrammeFilter's matching against one fixed Programme. setUp clears the filter list and
 * fills the film's fields. Each check goes through only, which replaces the whole list with the
 * single filter that filter builds. The filter list is reached through static calls and outlives a
 * single check, so every case must start from resetFilters or earlier filters would still mark the
 * film.
 */
package com.elvovia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvovia.listeners.Programme;

import org.junit.Before;
import org.junit.Test;

public class ProgrammeFilterTest {

    private final Programme film = new Programme();

    @Before
    public void setUp() {
        ProgrammeFilter.resetFilters();
        film.setActors("Fenna Bos, Pieter Claes");
        film.setGenres("Drama, Misdaad");
        film.setWriters("Anouk Berg");
        film.setPlotSimple("Een getuige in een groot proces verdwijnt.");
        film.setRating("7.4");
    }

    /**
     * The director argument goes into writers, the same field the film's director sits in, so
     * "Berg" is compared with "Anouk Berg".
     */
    private static Programme filter(String actor, String genre, String director, String rating, String plot) {
        Programme p = new Programme();
        p.setActors(actor);
        p.setGenres(genre);
        p.setWriters(director);
        p.setRating(rating);
        p.setPlotSimple(plot);
        return p;
    }

    /**
     * Resetting first makes the result depend on this filter alone, not on filters added earlier
     * in the same test.
     */
    private boolean only(Programme filter) {
        ProgrammeFilter.resetFilters();
        ProgrammeFilter.addFilter(filter);
        return ProgrammeFilter.isFiltered(film);
    }

    @Test
    public void everyFieldTheFilterSetsMustMatchIgnoringCase() {
        // With no filter in the list the film is not marked.
        assertFalse(ProgrammeFilter.isFiltered(film));
        assertTrue(only(filter("pieter claes", "", "", "", "")));
        assertTrue(only(filter("", "DRAMA, MISDAAD", "", "", "")));
        // A part of a name is enough: "Berg" matches "Anouk Berg".
        assertTrue(only(filter("", "", "Berg", "", "")));
        // The plot words match in any order, but each must occur: "proces rechtbank" fails on the
        // missing "rechtbank".
        assertTrue(only(filter("", "", "", "", "proces getuige")));
        assertFalse(only(filter("", "", "", "", "proces rechtbank")));
        // A matching actor does not help when the genre also set by this filter differs.
        assertFalse(only(filter("Fenna Bos", "Komedie", "", "", "")));
        // Genres are compared as written, so the bullet-joined form does not match the
        // comma-joined one.
        assertFalse(only(filter("", "Drama \u2022 Misdaad", "", "", "")));
    }

    @Test
    public void ratingIsALowerBoundAndAFilmWithoutRatingPasses() {
        // The rating is a minimum that includes its bound: 7.4 passes 7.4, while 7.5 does not.
        assertTrue(only(filter("", "", "", "7.4", "")));
        assertFalse(only(filter("", "", "", "7.5", "")));
        film.setRating("");
        // A film with an empty rating passes even a minimum of 9.
        assertTrue(only(filter("", "", "", "9", "")));
    }

    @Test
    public void anyOfSeveralFiltersMarksAndDeleteTakesAOneBasedNumber() {
        ProgrammeFilter.addFilter(filter("Joris Maas", "", "", "", ""));
        ProgrammeFilter.addFilter(filter("", "Drama", "", "", ""));
        ProgrammeFilter.addFilter(filter("", "Western", "", "", ""));
        assertTrue(ProgrammeFilter.isFiltered(film));

        // The number is one-based, so 2 removes the "Drama" filter; the remaining "Joris Maas" and
        // "Western" filters do not match the film.
        ProgrammeFilter.deleteFilter(2);
        assertEquals(2, ProgrammeFilter.getFiltersLength());
        assertFalse(ProgrammeFilter.isFiltered(film));
    }
}
