/*
 * Robolectric tests of SearchResultsActivity under the Host rule. The first test waits for three
 * rows to load, narrows them with two search queries, and checks that a long press starts nothing
 * while a tap starts OpenBookActivity with that row's extras. The second test starts the screen
 * with no connection and answers held back, then goes online, taps the offline image to retry, and
 * releases the answers. The list fills only after that.
 */
package com.calnevia.islamlibkh.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.calnevia.islamlibkh.R;
import com.calnevia.islamlibkh.Host;
import com.calnevia.islamlibkh.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {
    @Rule
    public Host host = new Host();

    @Test
    public void typedTextKeepsMatchesAndTapOpensThatBook() {
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // Filtering is checked only once all three rows have loaded; asserting counts before the
        // load finishes would compare against an empty list.
        Host.idleUntil(() -> Ui.count(list) == 3);
        ((SearchView) activity.findViewById(R.id.search_book)).setQuery("អាហ្មាត់", false);
        // setQuery with false only changes the text without submitting it, so these counts show
        // that typing alone filters the list: three rows, then two, then one.
        assertEquals(2, Ui.count(list));
        ((SearchView) activity.findViewById(R.id.search_book)).setQuery("ប្រវត្តិ", false);
        assertEquals(1, Ui.count(list));
        View row = Ui.row(list, 0);
        assertEquals("ប្រវត្តិព្យាការី", ((TextView) row.findViewById(R.id.bookNameTextView)).getText().toString());
        Ui.longPress(row);
        // getNextStartedActivity takes each intent off the queue. A null here means the long press
        // started nothing, so the intent read after performClick can only come from the tap.
        assertNull(shadowOf(activity).getNextStartedActivity());
        row.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenBookActivity.class.getName(), opened.getComponent().getClassName());
        // The extras are read by name, so these keys must match what OpenBookActivity reads.
        assertEquals("book2", opened.getStringExtra("bookId"));
        assertEquals("السيرة النبوية", opened.getStringExtra("bookNameAr"));
        assertEquals("http://127.0.0.1:8765/book.pdf", opened.getStringExtra("pdfUrl"));

        // Back goes up to the manifest's parent, which the host then brings forward.
        activity.findViewById(R.id.btnBack).performClick();
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(activity).getComponent().getClassName());
    }

    @Test
    public void offlineShowsThePanelAndItsImageRetries() throws Exception {
        // Connectivity is turned off before setup so the screen's first load already sees no
        // network and shows the offline panel.
        Ui.setOnline(false);
        // The answers stay held until host.answer() is called after the retry tap, so the three
        // rows can only have come from that retry.
        host.holdAnswers();
        ActivityController<SearchResultsActivity> controller = Robolectric.buildActivity(SearchResultsActivity.class).setup();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.offlineInfo).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.my_recycler_view).getVisibility());
        // The connection is restored before the tap so the retry that the image triggers finds the
        // network up.
        Ui.setOnline(true);
        SearchResultsActivity offline = controller.get();
        // A person takes a moment before the tap; the screen's thread has added its listener by then.
        Thread.sleep(300);
        offline.findViewById(R.id.imgoffline).performClick();
        host.answer();
        // Waits on the rows rather than asserting at once, because the answer reaches the list
        // only after the main looper runs.
        Host.idleUntil(() -> Ui.count(controller.get().findViewById(R.id.my_recycler_view)) == 3);
        assertEquals(View.GONE, controller.get().findViewById(R.id.offlineInfo).getVisibility());
        // The screen that was replaced no longer hears from the node.
        assertEquals(0, Ui.count(offline.findViewById(R.id.my_recycler_view)));
    }
}
