package com.calnevia.islamlibkh;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.calnevia.islamlibkh.activities.MainActivity;
import com.calnevia.islamlibkh.activities.Online_store_fm;
import com.calnevia.islamlibkh.ultils.MyDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What a person does and sees on the screens: rows, popup menus, files, rows of book.db. */
public final class Ui {
    private Ui() {
    }

    public static RecyclerView grid(AppCompatActivity activity, Class<? extends Fragment> page) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.my_recycler_view);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** The store page of a started MainActivity, once the three books of stubs/ are in its grid. */
    public static RecyclerView store(MainActivity main) {
        RecyclerView grid = grid(main, Online_store_fm.class);
        Host.idleUntil(() -> count(grid) == 3);
        return grid;
    }

    public static int count(RecyclerView grid) {
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    /** The grid's row at the position, once a frame has laid it out. */
    public static View row(RecyclerView grid, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger held on the view past the long-press time, then lifted. */
    public static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the step as a device of that API level would, Android 10 say. */
    public static void atSdk(int sdk, Runnable step) {
        int real = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            step.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    /** Titles of the popup menu the row's action button opened last. */
    public static List<String> popupTitles() {
        ListView list = popupList();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
        }
        return titles;
    }

    public static void clickPopupItem(String title) {
        ListView list = popupList();
        list.performItemClick(null, popupTitles().indexOf(title), 0);
    }

    private static ListView popupList() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(content instanceof ListView)) {
            content = ((ViewGroup) content).getChildAt(0);
        }
        return (ListView) content;
    }

    /** Presses a button of the dialog shown last and lets its handler run. */
    public static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** books_image/<id> or books_file/<id>.pdf under the app's download folder. */
    public static File download(String folder, String name) {
        return new File(Environment.getExternalStorageDirectory(), "Android/media/com.calnevia.islamlibkh/files/" + folder + "/" + name);
    }

    public static int rows(String table, String bookId) {
        try (Cursor cursor = new MyDatabase(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT * FROM " + table + " WHERE book_id=?", new String[]{bookId})) {
            return cursor.getCount();
        }
    }
}
