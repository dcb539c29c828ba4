/*
 * Checks that Storage keeps the filter list through a removal and reads it back after a commit.
 * The test points Storage at Robolectric's SharedPreferences before initStorage. It then compares
 * the filters by their five fields.
 */
package com.elvovia.data;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.elvovia.listeners.Programme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Joins the five fields with "|", so empty fields leave nothing between the bars, as in
     * "|Drama||7|".
     */
    private static List<String> summary(List<Programme> filters) {
        List<String> rows = new ArrayList<>();
        for (Programme p : filters) {
            rows.add(p.actors + "|" + p.genres + "|" + p.writers + "|" + p.movieRating + "|" + p.plot_simple);
        }
        return rows;
    }

    @Test
    public void filterListSurvivesRemovalAndACommitAndIsReadBack() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Storage.PREFS_NAME, 0);
        // Storage must have its preferences before initStorage reads from them.
        Storage.setSharedPreferences(prefs);
        Storage.initStorage();
        assertEquals(0, Storage.getFilterData().size());

        Storage.addFilter("Joris Maas", "", "", "", "");
        Storage.addFilter("", "Drama", "", "7", "");
        // The quotes in the name check that the stored form keeps them intact.
        Storage.addFilter("", "", "Jean \"JM\" Marais", "", "tuin");
        // Removal is one-based: 1 drops the first filter added, "Joris Maas".
        Storage.removeFilter(1);
        List<String> kept = List.of("|Drama||7|", "||Jean \"JM\" Marais||tuin");
        assertEquals(kept, summary(Storage.getFilterData()));

        Storage.commitStorage();
        // resetStorage empties only the in-memory list; the following initStorage must restore it
        // from what commitStorage wrote.
        Storage.resetStorage();
        assertEquals(0, Storage.getFilterData().size());
        Storage.initStorage();
        assertEquals(kept, summary(Storage.getFilterData()));
    }
}
