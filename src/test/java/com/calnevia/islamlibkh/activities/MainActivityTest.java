/*
 * Tests MainActivity against Host's local server. It checks that there are two pages, that the
 * store lists the three books in order, and that the store stays up with an empty grid when the
 * server is stopped. It also checks the two menu items, and the offline image that rebuilds the
 * store once the network returns and the held server answers.
 */
package com.calnevia.islamlibkh.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calnevia.islamlibkh.R;
import com.calnevia.islamlibkh.Host;
import com.calnevia.islamlibkh.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public Host host = new Host();

    @Test
    public void startsWithStoreAndDownloadsFilledFromTheNode() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Ui.grid throws if no downloads page fragment exists, so this line checks that the second
        // page was also built at start-up.
        Ui.grid(activity, Downloaded_fm.class);
        RecyclerView grid = Ui.store(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            titles.add(((TextView) Ui.row(grid, i).findViewById(R.id.tvTitle)).getText().toString());
        }
        // Rows 0 to 2 must show these titles in grid order.
        assertEquals(List.of("សៀវភៅសឡាត", "ប្រវត្តិព្យាការី", "គោលការណ៍ឥស្លាម"), titles);
    }

    @Test
    public void storeStaysUpWithNoBooksWhenTheServerIsDown() {
        // The server is stopped before start-up, so the store's read of the node fails.
        host.after();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SystemClock.sleep(1000);
        // With a condition that already holds, idleUntil does no waiting and only idles the main
        // looper once, which runs whatever the failed read posted.
        Host.idleUntil(() -> true);
        // A failed read must neither close the activity nor fill the grid.
        assertFalse(activity.isFinishing());
        assertEquals(0, Ui.count(Ui.grid(activity, Online_store_fm.class)));
    }

    @Test
    public void menuItemsStartSearchAndFavourites() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertEquals(SearchResultsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        assertEquals(FavoriteAtivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineImageLoadsTheStoreAgain() throws Exception {
        // Offline with the server held, the store shows offlineInfo, and no request gets an answer
        // until answer() is called.
        Ui.setOnline(false);
        host.holdAnswers();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View store = controller.get().findViewById(R.id.offlineInfo);
        assertEquals(View.VISIBLE, store.getVisibility());
        Ui.setOnline(true);
        // Keeps the first store grid, so the test can check later that the replaced page stays
        // empty.
        RecyclerView offline = Ui.grid(controller.get(), Online_store_fm.class);
        // A person takes a moment before the tap; the screen's thread has added its listener by then.
        Thread.sleep(300);
        // The tap calls MainActivity.refresh, which recreates the activity and with it the store.
        controller.get().findViewById(R.id.imgoffline).performClick();
        // Releases every held request, those of the first store and of the recreated one alike.
        host.answer();
        Host.idleUntil(() -> Ui.count(Ui.grid(controller.get(), Online_store_fm.class)) == 3);
        // Once the books arrive, the recreated store hides its offline notice.
        assertEquals(View.GONE, controller.get().findViewById(R.id.offlineInfo).getVisibility());
        // The page that was replaced no longer hears from the node.
        assertEquals(0, Ui.count(offline));
    }
}
