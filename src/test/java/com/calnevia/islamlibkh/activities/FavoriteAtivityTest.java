/*
 * Tests FavoriteAtivity reached as a person would reach it. Two store books are added to
 * favourites through their row popups, and the main menu's favourite item then starts the activity
 * from the intent MainActivity sent. The tests check the list, opening a book, and the row popup's
 * Remove, Detail, Download and Open items. They include the storage-permission prompt and a
 * download that fails because the server is stopped.
 */
package com.calnevia.islamlibkh.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnevia.islamlibkh.Host;
import com.calnevia.islamlibkh.R;
import com.calnevia.islamlibkh.Ui;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteAtivityTest {
    @Rule
    public Host host = new Host();
    /**
     * Set again in openFavourites before each test, so no test sees another's screen.
     */
    private FavoriteAtivity activity;
    private RecyclerView grid;

    /** The first two store books are made favourites, then the menu opens the favourites. */
    @Before
    public void openFavourites() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView store = Ui.store(main);
        // Only rows 0 and 1 become favourites, so the favourites grid must hold two books and not
        // three.
        for (int i = 0; i < 2; i++) {
            Ui.row(store, i).findViewById(R.id.actionItem).performClick();
            Ui.clickPopupItem("Add to favourite");
        }
        shadowOf(main).clickMenuItem(R.id.action_favorite);
        // The activity is built from the exact intent the menu handler started, extras included.
        activity = Robolectric.buildActivity(FavoriteAtivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        grid = activity.findViewById(R.id.my_recycler_view);
    }

    private String title(int position) {
        return ((TextView) Ui.row(grid, position).findViewById(R.id.tvTitle)).getText().toString();
    }

    /**
     * Taps the row's action button and returns the popup's item titles in menu order.
     */
    private List<String> popup(int position) {
        Ui.row(grid, position).findViewById(R.id.actionItem).performClick();
        return Ui.popupTitles();
    }

    @Test
    public void listsFavouritesOpensOneAndRemoveDropsIt() {
        assertEquals(2, Ui.count(grid));
        // Row 0 shows the same title as the store's first row.
        assertEquals("សៀវភៅសឡាត", title(0));
        Ui.row(grid, 1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenBookActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("book2", opened.getStringExtra("bookId"));
        // The favourite row passes the cover URL it holds, which points at Host's server.
        assertEquals("http://127.0.0.1:8765/cover.png", opened.getStringExtra("imageUrl"));

        // For a favourite that is not downloaded, the menu offers Download, Remove and Detail, and
        // no Add to favourite.
        assertEquals(List.of("Download", "Remove", "Detail"), popup(0));
        Ui.clickPopupItem("Remove");
        // Remove takes effect at once with no dialog, and book2's row moves up to position 0.
        assertEquals(1, Ui.count(grid));
        assertEquals("ប្រវត្តិព្យាការី", title(0));
        assertEquals(0, Ui.rows("book_favorite", "book1"));
    }

    @Test
    public void detailShowsTheBookInADialog() {
        // Opens the menu of the second favourite.
        popup(1);
        Ui.clickPopupItem("Detail");
        assertEquals("ប្រវត្តិព្យាការី", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bookNameTextView)).getText().toString());
        assertEquals("រៀបរៀងដោយ : អ៊ីបនូ ហ៊ីសហាម", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.authorText)).getText().toString());
    }

    @Test
    public void downloadNeedsStoragePermissionThenOpenSendsThePdf() {
        popup(0);
        Ui.clickPopupItem("Download");
        // With no storage permission the download does not start; a toast and a dialog appear
        // instead.
        assertEquals("Please grant all permissions", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Ui.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The dialog's positive button sends the person to the app's details page in settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Granting both storage permissions lets the next Download go through.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        popup(0);
        Ui.clickPopupItem("Download");
        Host.idleUntil(() -> Ui.rows("books_downloaded", "book1") == 1);
        assertTrue(Ui.download("books_file", "book1.pdf").exists());
        // Once the book is downloaded, the first menu item turns from Download to Open.
        assertEquals("Open", popup(0).get(0));
        Ui.clickPopupItem("Open");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        assertEquals("/external_files/Android/media/com.calnevia.islamlibkh/files/books_file/book1.pdf", view.getData().getPath());
        popup(0);
        // Open is run again as on an Android 10 device, and it must hand over the same URI.
        Ui.atSdk(29, () -> Ui.clickPopupItem("Open"));
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aDownloadThatFailsIsNotRecorded() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Stopping the server after the favourites are listed makes the download request fail.
        host.after();
        popup(0);
        Ui.clickPopupItem("Download");
        // The test waits for the dialog shown during the download to close, which marks the end of
        // the failed attempt.
        Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, Ui.rows("books_downloaded", "book1"));
        // With no row recorded, the menu still offers Download.
        assertEquals("Download", popup(0).get(0));
    }
}
