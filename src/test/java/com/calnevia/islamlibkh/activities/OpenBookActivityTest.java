/*
 * Tests OpenBookActivity started from the intent the store sends when its first book is tapped. It
 * covers the fields shown, the Up button, and a download that writes the cover, the PDF and a
 * books_downloaded row. It also covers no network or a stopped server recording nothing, Open
 * handing the PDF to a viewer or showing a toast when none exists, the confirmed delete, and the
 * favourite toggle. Each test builds its own MainActivity to get that intent, so the extras are
 * exactly those the store puts in.
 */
package com.calnevia.islamlibkh.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;


import com.calnevia.islamlibkh.Host;
import com.calnevia.islamlibkh.R;
import com.calnevia.islamlibkh.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class OpenBookActivityTest {
    @Rule
    public Host host = new Host();

    /** The intent the store starts when its first book is tapped. */
    private Intent tappedInStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ui.store waits for the three books before the tap, and the tap makes the store start
        // OpenBookActivity; the next started activity is that intent.
        Ui.row(Ui.store(main), 0).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private OpenBookActivity open() {
        return Robolectric.buildActivity(OpenBookActivity.class, tappedInStore()).setup().get();
    }

    private Button button(OpenBookActivity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Downloads the book and returns once the download button reads Open, which is the point at
     * which the background download has finished.
     */
    private OpenBookActivity downloaded(Intent intent) {
        OpenBookActivity activity = Robolectric.buildActivity(OpenBookActivity.class, intent).setup().get();
        button(activity, R.id.btnDownload).performClick();
        Host.idleUntil(() -> button(activity, R.id.btnDownload).getText().equals("Open"));
        return activity;
    }

    @Test
    public void showsTheTappedBookAndUpGoesBack() {
        Intent intent = tappedInStore();
        OpenBookActivity activity = Robolectric.buildActivity(OpenBookActivity.class, intent).setup().get();
        assertEquals("សៀវភៅសឡាត", ((TextView) activity.findViewById(R.id.bookNameTextView)).getText().toString());
        assertEquals("រៀបរៀងដោយ : អ៊ីមាម អាល់ណាវាវី", ((TextView) activity.findViewById(R.id.authorText)).getText().toString());
        assertEquals("អ្នកបកប្រែ : អាហ្មាត់ យូសុះ", ((TextView) activity.findViewById(R.id.translaterTextView)).getText().toString());
        assertEquals("គ្រឹស្ថានបោះពុម្ព : មជ្ឈមណ្ឌលឥស្លាម", ((TextView) activity.findViewById(R.id.publisherTextView)).getText().toString());
        assertEquals("ចេញផ្សាយ : 2018", ((TextView) activity.findViewById(R.id.publishing_date)).getText().toString());
        assertEquals("ពត៌មាន : ការណែនាំអំពីសឡាត", ((TextView) activity.findViewById(R.id.descriptionText)).getText().toString());
        // The Up button finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        // Setting imageUrl to "N" on the same intent makes the screen show the imgnotfound
        // drawable in place of a cover.
        OpenBookActivity noCover = Robolectric.buildActivity(OpenBookActivity.class, intent.putExtra("imageUrl", "N")).setup().get();
        ImageView cover = noCover.findViewById(R.id.itemImage);
        assertEquals(R.drawable.imgnotfound, shadowOf(cover.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void downloadWritesCoverPdfAndRow() throws Exception {
        OpenBookActivity activity = open();
        // The delete button stays hidden until the book is downloaded.
        assertEquals(View.GONE, button(activity, R.id.btnDelete).getVisibility());
        button(activity, R.id.btnDownload).performClick();
        Host.idleUntil(() -> button(activity, R.id.btnDownload).getText().equals("Open"));
        assertEquals(View.VISIBLE, button(activity, R.id.btnDelete).getVisibility());
        // The saved files must match, byte for byte, the stubs files the server sent.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/cover.png")), Files.readAllBytes(Ui.download("books_image", "book1").toPath()));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/book.pdf")), Files.readAllBytes(Ui.download("books_file", "book1.pdf").toPath()));
        assertEquals(1, Ui.rows("books_downloaded", "book1"));
    }

    @Test
    public void noNetworkOrAFailedDownloadRecordsNothing() {
        OpenBookActivity activity = open();
        // With no active network, Download only shows a toast and starts nothing.
        Ui.setOnline(false);
        button(activity, R.id.btnDownload).performClick();
        assertEquals("No nekwork connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Ui.rows("books_downloaded", "book1"));

        Ui.setOnline(true);
        // Back online but with the server stopped, the download starts and then fails.
        host.after();
        button(activity, R.id.btnDownload).performClick();
        Host.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, Ui.rows("books_downloaded", "book1"));
        // A failed download leaves the button offering Download again.
        assertEquals("Download", button(activity, R.id.btnDownload).getText().toString());
    }

    @Test
    public void openSendsThePdfToAViewerOrToastsWithoutOne() {
        OpenBookActivity activity = downloaded(tappedInStore());
        button(activity, R.id.btnDownload).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The full content URI is built from the app's FileProvider authority, its
        // "external_files" root and the file's path under external storage.
        assertEquals(Uri.parse("content://com.calnevia.islamlibkh.provider/external_files/Android/media/com.calnevia.islamlibkh/files/books_file/book1.pdf"), view.getData());
        // Open is run again as on an Android 10 device, and it must hand over the same URI.
        Ui.atSdk(29, () -> button(activity, R.id.btnDownload).performClick());
        assertEquals(view.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // From here Robolectric fails any start of an activity that nothing resolves, as on a
        // device with no PDF viewer, and the app reports this with a toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        button(activity, R.id.btnDownload).performClick();
        assertEquals("There is no app to load corresponding PDF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteAsksFirstThenRemovesRowAndFiles() {
        OpenBookActivity activity = downloaded(tappedInStore());
        button(activity, R.id.btnDelete).performClick();
        // Answering no keeps the row and the PDF.
        Ui.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, Ui.rows("books_downloaded", "book1"));
        assertTrue(Ui.download("books_file", "book1.pdf").exists());

        button(activity, R.id.btnDelete).performClick();
        // After the confirmation, the row, the PDF and the cover all go.
        Ui.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Ui.rows("books_downloaded", "book1"));
        assertFalse(Ui.download("books_file", "book1.pdf").exists());
        assertFalse(Ui.download("books_image", "book1").exists());
        assertEquals("Download", button(activity, R.id.btnDownload).getText().toString());
        // The screen returns to its state before the download: Download is shown again and delete
        // is hidden.
        assertEquals(View.GONE, button(activity, R.id.btnDelete).getVisibility());
    }

    @Test
    public void deleteOfABookWithoutCoverStillRemovesItsPdf() {
        // The book is downloaded with no cover, so only the PDF exists.
        OpenBookActivity activity = downloaded(tappedInStore().putExtra("imageUrl", "N"));
        button(activity, R.id.btnDelete).performClick();
        // Delete must still remove the PDF when there is no cover file to remove.
        Ui.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(Ui.download("books_file", "book1.pdf").exists());
    }

    @Test
    public void favouriteButtonToggles() {
        OpenBookActivity activity = open();
        Button favorite = button(activity, R.id.btnAddFavorite);
        assertEquals("ADD TO FAVORITE", favorite.getText().toString());
        // Each press flips the label and adds or removes the book's single book_favorite row.
        favorite.performClick();
        assertEquals("REMOVE FROM FAVORITE", favorite.getText().toString());
        assertEquals(1, Ui.rows("book_favorite", "book1"));
        favorite.performClick();
        assertEquals("ADD TO FAVORITE", favorite.getText().toString());
        assertEquals(0, Ui.rows("book_favorite", "book1"));
    }
}
