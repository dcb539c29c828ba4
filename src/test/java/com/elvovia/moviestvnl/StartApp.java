/*
 * Waits until either the error text shows, or both days' cards and every card poster are in. It
 * then prints the screen as text. The output holds any visible status lines and each day header,
 * tagged "[favorieten]" when its button shows. Each card adds its title, details, progress label,
 * poster size and visible marks.
 */
package com.elvovia.moviestvnl;

import static com.elvovia.moviestvnl.AppHost.text;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.elvovia.components.Card;
import com.elvovia.components.Placeholder;
import com.elvovia.data.FilmTotaalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, left out of the normal test run: plays the host's part (the film API
 * replacement on 127.0.0.1, a device id), starts MainActivity under Robolectric and prints the
 * main screen as text. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.prepare();
        // No Intent is given, so MainActivity starts without a title to scroll to.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NowLayout cards = activity.findViewById(R.id.NowLayout1);
        View error = activity.findViewById(R.id.textViewError);
        // && binds tighter than ||, so the wait ends on the error alone or on both days plus all
        // posters.
        AppHost.idleUntil(() -> error.getVisibility() == View.VISIBLE
                || AppHost.bothDaysIn(cards) && postersIn(cards));

        StringBuilder screen = new StringBuilder("\n==== " + activity.getString(R.string.app_name) + " ====\n");
        // The loading text and the error line are printed only while visible.
        for (int id : new int[] {R.id.textView1, R.id.textViewError}) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                screen.append(text(activity.getWindow().getDecorView(), id)).append('\n');
            }
        }
        for (int i = 0; i < cards.getChildCount(); i++) {
            View child = cards.getChildAt(i);
            if (child instanceof Placeholder) {
                screen.append("\n== ").append(text(child, R.id.actor)).append(" ==")
                        .append(visible(child, R.id.button) ? "  [favorieten]" : "").append('\n');
            } else if (child instanceof Card) {
                describe((Card) child, screen);
            }
        }
        System.out.println(screen);
    }

    private static void describe(Card card, StringBuilder screen) {
        screen.append("\n  ").append(text(card, R.id.actor))
                .append(card.getAlpha() < 1 ? "  (afgelopen)" : "").append('\n');
        screen.append("    ").append(text(card, R.id.year)).append("   ").append(text(card, R.id.genres));
        if (visible(card, R.id.textViewRating)) {
            screen.append("   IMDb ").append(text(card, R.id.textViewRating));
        }
        screen.append("\n    ").append(text(card, R.id.plot)).append('\n');
        screen.append("    ").append(text(card, R.id.start))
                .append("   ring: ").append(FilmTotaalUtils.getMovieProgressLabel(card.getProgramme()));
        Drawable poster = card.getPosterImageView().getDrawable();
        screen.append("   poster: ").append(poster == null ? "none"
                : poster.getIntrinsicWidth() + "x" + poster.getIntrinsicHeight());
        // marks and ids are parallel: the label at index i belongs to the view at ids[i], so both
        // arrays change together.
        String[] marks = {"favoriet", "kerst", "sprookje", "James Bond", "NL"};
        int[] ids = {R.id.imageViewFiltered, R.id.imageIconXmas, R.id.imageIconFairytale,
                R.id.imageIconJamesBond, R.id.imageIconNL};
        for (int i = 0; i < ids.length; i++) {
            if (visible(card, ids[i])) {
                screen.append("   [").append(marks[i]).append(']');
            }
        }
        screen.append('\n');
    }

    private static boolean postersIn(NowLayout cards) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (cards.getChildAt(i) instanceof Card
                    && ((Card) cards.getChildAt(i)).getPosterImageView().getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    private static boolean visible(View view, int id) {
        // The view must contain the id, since a missing view would fail on getVisibility.
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
