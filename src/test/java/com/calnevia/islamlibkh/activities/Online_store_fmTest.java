/*
 * Tests the popup menu of the store rows as MainActivity shows them. Download first sends the
 * person to the all-files-access settings page, and downloads only once that app op is allowed. It
 * then writes the cover, the PDF and a books_downloaded row, after which Open hands the PDF to a
 * viewer. Further tests cover a failed download, a row rebound to a book without a cover, the Add
 * to favourite item hiding itself, and the Detail dialog.
 */
package com.calnevia.islamlibkh.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnevia.islamlibkh.Host;
import com.calnevia.islamlibkh.R;
import com.calnevia.islamlibkh.Ui;
import com.calnevia.islamlibkh.adapters.Online_Store_Adapter;
import com.calnevia.islamlibkh.ultils.Book;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

/** The store rows' popup menu, as MainActivity hosts the store. */
@RunWith(RobolectricTestRunner.class)
public class Online_store_fmTest {
    @Rule
    public Host host = new Host();
    private MainActivity activity;
    /**
     * Set in showStore before each test.
     */
    private RecyclerView grid;

    @Before
    public void showStore() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ui.store waits until all three books are in the grid, so every test starts with rows to
        // tap.
        grid = Ui.store(activity);
    }

    private List<String> popupOfFirstBook() {
        Ui.row(grid, 0).findViewById(R.id.actionItem).performClick();
        return Ui.popupTitles();
    }

    /** Sets the app's all-files access, as the user does on the settings page. */
    private void allFilesAccess(int mode) {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // The mode is set for the app's own uid and package name, the pair that identifies this
        // app to AppOpsManager.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, activity.getApplicationInfo().uid, activity.getPackageName(), mode);
    }

    @Test
    public void downloadNeedsAllFilesAccessThenOpenSendsThePdf() {
        ShadowEnvironment.addExternalDir("emulated");
        // MODE_ERRORED denies all-files access, so Download must open settings instead of
        // downloading.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        assertEquals(List.of("Download", "Add to favourite", "Detail"), popupOfFirstBook());
        Ui.clickPopupItem("Download");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        // The data is a package: URI naming this app, so the settings page opens on the app's own
        // entry.
        assertEquals(Uri.parse("package:com.calnevia.islamlibkh"), settings.getData());
        // Denied access records nothing.
        assertEquals(0, Ui.rows("books_downloaded", "book1"));

        // Once access is allowed, the same menu item goes on to download.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        popupOfFirstBook();
        Ui.clickPopupItem("Download");
        Host.idleUntil(() -> Ui.rows("books_downloaded", "book1") == 1);
        // The cover is saved under books_image with the bare book id as its name, and the PDF
        // under books_file as the id plus ".pdf".
        assertTrue(Ui.download("books_image", "book1").exists());
        assertTrue(Ui.download("books_file", "book1.pdf").exists());

        assertEquals("Open", popupOfFirstBook().get(0));
        Ui.clickPopupItem("Open");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The URI path is the FileProvider root "external_files" followed by the file's path under
        // external storage.
        assertEquals("/external_files/Android/media/com.calnevia.islamlibkh/files/books_file/book1.pdf", view.getData().getPath());
        popupOfFirstBook();
        // Open is run again as on an Android 10 device, and it must hand over the same URI.
        Ui.atSdk(29, () -> Ui.clickPopupItem("Open"));
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aDownloadThatFailsIsNotRecorded() {
        ShadowEnvironment.addExternalDir("emulated");
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // The server is stopped only after the store has loaded, so the row exists but its
        // download fails.
        host.after();
        popupOfFirstBook();
        Ui.clickPopupItem("Download");
        Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, Ui.rows("books_downloaded", "book1"));
        // No row was recorded, so Open is not offered.
        assertEquals("Download", popupOfFirstBook().get(0));
    }

    @Test
    public void aRowBoundAgainToABookWithoutCoverDropsTheOldCover() {
        ImageView cover = Ui.row(grid, 0).findViewById(R.id.itemImage);
        // Waits for Picasso to put row 0's cover in place, so there is an old drawable to compare
        // against.
        Host.idleUntil(() -> cover.getDrawable() != null);
        Drawable old = cover.getDrawable();
        Online_Store_Adapter adapter = (Online_Store_Adapter) grid.getAdapter();
        // The new book has only an id and a title; every other field, the cover's among them, is
        // empty.
        adapter.bookList.add(new Book("book4", "សៀវភៅ", "", "", "", "", "", "", "", "", ""));
        // Binds row 0's holder to position 3, the new book, as RecyclerView does when it reuses a
        // row.
        adapter.onBindViewHolder((Online_Store_Adapter.ViewHolder) grid.findViewHolderForAdapterPosition(0), 3);
        Host.idleUntil(() -> true);
        // The row must not keep showing the previous book's cover.
        assertNotSame(old, cover.getDrawable());
    }

    @Test
    public void addToFavouriteIsHiddenOnceTheBookIsAFavourite() {
        popupOfFirstBook();
        Ui.clickPopupItem("Add to favourite");
        // Adding writes exactly one book_favorite row for the book.
        assertEquals(1, Ui.rows("book_favorite", "book1"));
        // A book already in favourites no longer offers the item.
        assertFalse(popupOfFirstBook().contains("Add to favourite"));
    }

    @Test
    public void detailShowsTheBookInADialog() {
        popupOfFirstBook();
        Ui.clickPopupItem("Detail");
        // Reads the Arabic title and the description shown by the dialog opened last.
        assertEquals("كتاب الصلاة", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bookNameArTextView)).getText().toString());
        assertEquals("ពណ៌នា : ការណែនាំអំពីសឡាត", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.descriptionText)).getText().toString());
    }
}
