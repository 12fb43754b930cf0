/*
 * Selects the tab at index 2, lets 200 ms of looper time pass, and checks that the jokes list
 * shows exactly the five bundled titles. It then taps the fourth row and checks that the joke
 * screen started from that tap shows the row's title and text.
 */
package com.welriren.hamronepaliradio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.welriren.hamronepaliradio.activities.ActivityJokesVies;
import com.welriren.hamronepaliradio.fragments.FragmentJokes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Job 6: the Jokes tab and a joke's own screen. */
@RunWith(RobolectricTestRunner.class)
public class JokesTabTest extends AppTestSupport {

    @Test
    public void listsBundledJokesAndOpensTheTappedOne() {
        launch(false);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
        idle(Duration.ofMillis(200));
        RecyclerView jokes = tabFragment(FragmentJokes.class).getView().findViewById(R.id.recJokes);
        List<String> titles = rowTexts(jokes, R.id.jokes_title);
        // Titles are compared as a set, so row order does not matter. The size check that follows
        // rules out duplicates, which the set would hide.
        assertEquals(new HashSet<>(Arrays.asList("The Radio Tower", "Momo Math", "Mountain Manners", "The Quiet Listener",
                "Tea Time")), new HashSet<>(titles));
        assertEquals(5, titles.size());

        // The row's text is read before the tap, so the joke screen is checked against what the
        // list actually showed. titles.get(3) pairs with row 3 because rowTexts lists rows in
        // order.
        String text = ((TextView) row(jokes, 3).findViewById(R.id.jokes_txt)).getText().toString();
        // The row's MaterialRippleLayout hands its click listener to its child, which the tap reaches.
        ((ViewGroup) row(jokes, 3)).getChildAt(0).performClick();
        // The tap only records an intent. Starting ActivityJokesVies from that intent checks that
        // its extras carry the right title and text.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityJokesVies joke = started(ActivityJokesVies.class, intent);
        assertEquals(titles.get(3), ((TextView) joke.findViewById(R.id.jokes_view_title)).getText().toString());
        assertEquals(text, ((TextView) joke.findViewById(R.id.jokes_view_text)).getText().toString());
    }
}
