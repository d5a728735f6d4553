/*
 * Follows one downloaded book through the downloads page of MainActivity. The third store book is
 * downloaded through OpenBookActivity while that page already exists, and selecting the page must
 * then show it. Tapping the row sends its PDF to a viewer, and a long press deletes the row and
 * its files only after the dialog is confirmed. Each step needs the state the one before it left,
 * so the asserts run in the order a person would act.
 */
package com.calnevia.islamlibkh.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calnevia.islamlibkh.Host;
import com.calnevia.islamlibkh.R;
import com.calnevia.islamlibkh.Ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Downloaded_fmTest {
    @Rule
    public Host host = new Host();

    @Test
    public void listsTheDownloadOpensItAndLongPressDeletesRowAndFiles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = Ui.grid(main, Downloaded_fm.class);
        // Nothing has been downloaded yet, so the page built at start-up has no rows.
        assertEquals(0, Ui.count(list));
        // The third store book is opened and downloaded, without its cover, while the downloads
        // page stands built.
        Ui.row(Ui.store(main), 2).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity().putExtra("imageUrl", "N");
        OpenBookActivity page = Robolectric.buildActivity(OpenBookActivity.class, opened).setup().get();
        page.findViewById(R.id.btnDownload).performClick();
        // The download runs in the background against Host's server, so the test waits for the
        // database row rather than for the screen.
        Host.idleUntil(() -> Ui.rows("books_downloaded", "book3") == 1);

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // Selecting page 1 runs MainActivity's page listener, which reloads the list; without that
        // listener the count would still be 0 here.
        assertEquals(1, Ui.count(list));
        assertEquals("គោលការណ៍ឥស្លាម", ((TextView) Ui.row(list, 0).findViewById(R.id.bookNameTextView)).getText().toString());
        assertEquals("រៀបរៀងដោយ : មូហាម៉ាត់ សាលេះ", ((TextView) Ui.row(list, 0).findViewById(R.id.authorText)).getText().toString());

        Ui.row(list, 0).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // The path is the FileProvider root "external_files" followed by the file's path under
        // external storage, the same file Ui.download names.
        assertEquals("/external_files/Android/media/com.calnevia.islamlibkh/files/books_file/book3.pdf", view.getData().getPath());
        // The tap is made again as on an Android 10 device, and it must hand over the same URI.
        Ui.atSdk(29, () -> Ui.row(list, 0).performClick());
        assertEquals(view.getData(), shadowOf(main).getNextStartedActivity().getData());

        Ui.longPress(Ui.row(list, 0));
        // A long press starts no activity and only asks for confirmation.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Answering no leaves the row in place.
        Ui.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, Ui.count(list));
        Ui.longPress(Ui.row(list, 0));
        Ui.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, Ui.count(list));
        assertEquals(0, Ui.rows("books_downloaded", "book3"));
        assertFalse(Ui.download("books_file", "book3.pdf").exists());
        // After a confirmed delete the row, the PDF and any cover file must all be gone.
        assertFalse(Ui.download("books_image", "book3").exists());
    }
}
