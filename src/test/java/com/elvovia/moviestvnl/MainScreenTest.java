package com.elvovia.moviestvnl;

import static com.elvovia.moviestvnl.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.elvovia.components.Card;
import com.elvovia.components.Placeholder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
    }

    @Test
    public void listsTodayAndTomorrowInTheOrderOfTheApi() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NowLayout cards = activity.findViewById(R.id.NowLayout1);
        AppHost.idleUntil(() -> AppHost.bothDaysIn(cards));

        List<String> expected = new ArrayList<>();
        expected.add("Vandaag");
        expected.addAll(AppHost.titles(LocalDate.now()));
        expected.add("Morgen");
        expected.addAll(AppHost.titles(LocalDate.now().plusDays(1)));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            shown.add(card instanceof Placeholder || card instanceof Card ? text(card, R.id.actor) : "?");
        }
        assertEquals(expected, shown);
        Card first = (Card) cards.getChildAt(1);
        AppHost.idleUntil(() -> first.getPosterImageView().getDrawable() != null);
        assertNotNull(first.getPosterImageView().getDrawable());
    }
}
