/*
 * Shows one book whose details arrive as intent extras, and lets the user download its cover image
 * and PDF to external storage, open the PDF in another app, delete the local copy, and add or
 * remove it as a favorite. Two SQLite tables hold the state: a books_downloaded row means the
 * files were fetched, and a book_favorite row means the book is a favorite. The download and
 * favorite buttons carry that state in their labels, and each click handler branches on the label
 * text rather than on the database. titleButtonDownload and titleButtonFavorite re-query the
 * tables after every insert or delete to relabel the buttons. A download runs on a background task
 * that writes the image, then the PDF, and only then inserts the downloaded row, which turns the
 * button into "Open".
 */
package com.calnevia.islamlibkh.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.calnevia.islamlibkh.R;
import com.calnevia.islamlibkh.adapters.Favorite_Adapter;
import com.calnevia.islamlibkh.ultils.Book;
import com.calnevia.islamlibkh.ultils.MyDatabase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Every database call, file write and button relabel is made from this activity, while only the
 * two transfers inside DownloadFile run off the UI thread.
 */
public class OpenBookActivity extends AppCompatActivity {
    /**
     * Created only by onCreateDialog for progress_bar_type; the download itself uses the separate
     * pd dialog.
     */
    private ProgressDialog pDialog;
    public ImageView imageView;
    public Button btnDownload, btnDelete, btnFavorite;
    /**
     * Id that onCreateDialog matches to build its horizontal progress dialog.
     */
    public final static int progress_bar_type = 0;
    String imgUrl;
    String pdfUrl;
    /**
     * Set in DownloadFile.onPreExecute and dismissed in onPostExecute, so it lives on the activity
     * where both callbacks can reach it.
     */
    ProgressDialog pd;
    /**
     * These book fields are filled once from the intent extras in onCreate and reused to build the
     * Book passed to both insert methods.
     */
    String book_id;
    String title_kh;
    String title_ar;
    String author;
    String translater;
    String publisher;
    String publishing_date;
    String type_id;
    String description;
    MyDatabase myDatabase;

    private Cursor cursor1;
    Cursor cursor;
    /**
     * Request code sent with the app-settings screen opened by goToSettings below Android 11.
     */
    private final static int REQUEST_APP_SETTINGS = 168;
    private Toolbar toolbar;
    public TextView bookNameTextView;
    public TextView authorTextView;
    public TextView translaterTextView;
    public TextView publisherTextView;
    public TextView publishing_dateTextView;
    public TextView descriptionTextView;
    /**
     * Checked only on API 23 to 29, right before a download starts.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private RecyclerView rvAllbook;
    private Favorite_Adapter favorite_adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_book);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Book");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Non-null because setSupportActionBar has just installed the toolbar; the up arrow
        // enabled here is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);

        bookNameTextView = findViewById(R.id.bookNameTextView);
        authorTextView = findViewById(R.id.authorText);
        translaterTextView = findViewById(R.id.translaterTextView);
        publisherTextView = findViewById(R.id.publisherTextView);
        publishing_dateTextView = findViewById(R.id.publishing_date);
        descriptionTextView = findViewById(R.id.descriptionText);
        imageView = findViewById(R.id.itemImage);
        final ScrollView scrollview = findViewById(R.id.scrollView);
        // Posting defers the scroll until after layout, so the page opens at the top once its text
        // has been measured.
        scrollview.post(new Runnable() {
            public void run() {
                scrollview.fullScroll(ScrollView.FOCUS_UP);
            }
        });

        Typeface titleTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KHMERMEF2.ttf");
        Typeface textTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/KhmerOS.ttf");
        bookNameTextView.setTypeface(titleTypeface);
        authorTextView.setTypeface(textTypeface);
        translaterTextView.setTypeface(textTypeface);
        publisherTextView.setTypeface(textTypeface);
        publishing_dateTextView.setTypeface(textTypeface);
        descriptionTextView.setTypeface(textTypeface);
        btnDownload = findViewById(R.id.btnDownload);
        btnDelete = findViewById(R.id.btnDelete);
        btnDelete.setText("Delete");
        btnDelete.setTextColor(Color.RED);

        // Keys must match what the launching screen puts in; a missing extra yields null, and a
        // missing imageUrl makes the equals call below throw.
        book_id = getIntent().getStringExtra("bookId");
        pdfUrl = getIntent().getStringExtra("pdfUrl");
        imgUrl = getIntent().getStringExtra("imageUrl");
        title_kh = getIntent().getStringExtra("bookName");
        title_ar = getIntent().getStringExtra("bookNameAr");
        author = getIntent().getStringExtra("author");
        translater = getIntent().getStringExtra("translater");
        publisher = getIntent().getStringExtra("publisher");
        publishing_date = getIntent().getStringExtra("getPublishing_date");
        type_id = getIntent().getStringExtra("typeid");
        description = getIntent().getStringExtra("description");

        bookNameTextView.setText(title_kh);
        // String concatenation prints a null field as the word "null" after the label.
        authorTextView.setText("រៀបរៀងដោយ : " + author);
        translaterTextView.setText("អ្នកបកប្រែ : " + translater);
        publisherTextView.setText("គ្រឹស្ថានបោះពុម្ព : " + publisher);
        publishing_dateTextView.setText("ចេញផ្សាយ : " + publishing_date);
        descriptionTextView.setText("ពត៌មាន : " + description);
        // "N" marks a book with no cover, which gets the bundled placeholder; any other value is
        // loaded asynchronously by Picasso.
        if (imgUrl.equals("N")) {
            imageView.setImageResource(R.drawable.imgnotfound);
        } else {
            Picasso.get().load(imgUrl).into(imageView);
        }

        myDatabase = new MyDatabase(getApplicationContext());
        // Must run before any click is handled: it sets the Download/Open label the listener
        // branches on and positions the cursor that openPDF reads.
        titleButtonDownload(book_id);


        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox(book_id);
            }
        });


        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Open" means a books_downloaded row was found for this id; "Download" means none
                // was.
                if (btnDownload.getText().equals("Open")) {
                    openPDF();
                } else if (btnDownload.getText().equals("Download")) {
                    if (isNetworkAvailable()) {
                        // From API 30 no storage permission is checked here; API 23 to 29 need
                        // both runtime permissions, and 22 and below grant them at install time.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // Argument order is image URL, book id, PDF URL, matching aurl[0],
                            // aurl[1] and aurl[2] in doInBackground.
                            new DownloadFile().execute(imgUrl, book_id, pdfUrl);
                        } else {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !hasPermissions(requiredPermissions)) {
                                Toast.makeText(getApplicationContext(), "Please grant all permissions", Toast.LENGTH_LONG).show();
                                dialogBoxPermission();
                            } else {
                                new DownloadFile().execute(imgUrl, book_id, pdfUrl);
                            }
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "No nekwork connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        btnFavorite = findViewById(R.id.btnAddFavorite);
        titleButtonFavorite(book_id);
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Label set by titleButtonFavorite, so it reflects whether a book_favorite row
                // existed at the last query.
                if (btnFavorite.getText().equals("ADD TO FAVORITE")) {

                    Book book = new Book(
                            book_id,
                            title_kh,
                            title_ar,
                            author,
                            translater,
                            publisher,
                            publishing_date,
                            imgUrl,
                            pdfUrl,
                            type_id,
                            description
                    );
                    // On success the insert re-queries and flips the label to "REMOVE FROM
                    // FAVORITE"; on failure the label stays.
                    insertBookFavorite(book);

                } else if (btnFavorite.getText().equals("REMOVE FROM FAVORITE")) {

                    deleteFavorite(book_id);
                }
            }
        });

    }

    /**
     * Relabels the download button and shows the Delete button only while a books_downloaded row
     * exists for the id.
     */
    private void titleButtonDownload(String book_id) {
        // The cursor is kept in a field rather than a local because openPDF reads the current row
        // from it. Each call closes it and replaces it with a fresh query.
        if (cursor != null) {
            cursor.close();
        }
        cursor = myDatabase.getReadableDatabase()
                .rawQuery("SELECT * FROM books_downloaded WHERE book_id=?", new String[]{book_id});
        // For example, a fresh book with no row gives "Download" with Delete hidden; after a
        // successful download the same query finds one row and gives "Open".
        if (isCursorEmpty(cursor)) {
            btnDownload.setText("Download");
            btnDelete.setVisibility(View.GONE);
        } else {
            btnDownload.setText("Open");

            btnDelete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the download query, this cursor is local and closed here, since nothing reads it
     * afterward.
     */
    private void titleButtonFavorite(String book_id) {

        Cursor cursor = myDatabase.getReadableDatabase()
                .rawQuery("SELECT * FROM book_favorite WHERE book_id=?", new String[]{book_id});
        if (isCursorEmpty(cursor)) {
            btnFavorite.setText("ADD TO FAVORITE");
        } else {
            btnFavorite.setText("REMOVE FROM FAVORITE");

        }
        cursor.close();
    }

    public boolean isCursorEmpty(Cursor cursor) {
        // moveToFirst is called first, so besides answering, this leaves a non-empty cursor on its
        // first row; openPDF depends on that position.
        return !((cursor.moveToFirst()) && (cursor.getCount() != 0));
    }

    private void openBook() {
        // Builds the same books_file path as openPDF from the cursor's second column.
        String pdfPath = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.calnevia.islamlibkh/files/books_file/" + cursor.getString(1) + ".pdf";
        File pdfFile = new File(pdfPath);

    }

    private void openPDF() {

        // Column index 1 of the row that titleButtonDownload positioned supplies the file name,
        // joined with ".pdf" under the books_file folder that DownloadFile writes to.
        File file = new File(Environment.getExternalStorageDirectory(), "/Android/media/com.calnevia.islamlibkh/files/books_file/" + cursor.getString(1) + ".pdf");
        Log.d("pdfFIle", file + "");

        // The authority is the package name plus ".provider", so a FileProvider registered under
        // that exact name is required.
        Uri path = FileProvider.getUriForFile(OpenBookActivity.this, getApplicationContext().getPackageName() + ".provider", file);

        Log.d("pdfPath", path + "");

        // Below API 24 a plain file URI is passed. From 24 the FileProvider URI from above is
        // kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                path = Uri.fromFile(file);
                Log.d("pdfPath_24", path + "");
            } else {
                Log.d("pdfPath_25_29", path + "");
            }
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Putting the URI in the clip data as well lets the grant flags below reach the receiving
        // app along with the data URI.
        intent.setClipData(ClipData.newRawUri("", path));
        intent.setDataAndType(path, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // With no app registered for application/pdf, the user gets a toast instead of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There is no app to load corresponding PDF", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true when the package manager finds the named package and false when the lookup
     * throws NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when either an image or a PDF exists with exactly fileName; the PDF check adds no
     * extension, so a caller must pass the ".pdf" suffix to match what DownloadFile saves.
     */
    public Boolean checkFileDownloaded(String fileName) {
        String imagePath = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.calnevia.islamlibkh/files/books_image/" + fileName;
        String pdfPath = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.calnevia.islamlibkh/files/books_file/" + fileName;
        File imageFile = new File(imagePath);
        File pdfFile = new File(pdfPath);
        if (imageFile.exists() || pdfFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores only the book metadata, without either URL; the files themselves are located by book
     * id on disk.
     */
    private void insertBookDownloaded(Book book) {
        String sql = "INSERT INTO books_downloaded (book_id,book_name_kh,book_name_ar,author,translater,publisher,publishing_date,type,description) Values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try {
            // values are bound as text, so quotes in book data are stored as typed
            myDatabase.getWritableDatabase().execSQL(sql, new Object[]{
                    String.valueOf(book.getBook_id()), String.valueOf(book.getTitle_kh()), String.valueOf(book.getTitle_ar()),
                    String.valueOf(book.getAuthor()), String.valueOf(book.getTranslater()), String.valueOf(book.getPublisher()),
                    String.valueOf(book.getPublishing_date()), String.valueOf(book.getType_id()), String.valueOf(book.getDescription())});
            myDatabase.close();
            // Re-querying after the insert switches the button to "Open" and re-positions the
            // cursor that openPDF reads.
            titleButtonDownload(book_id);

        } catch (Exception e) {
            // On any failure the label is left as it was, so the button still reads "Download".
            Log.d("Error:", e.getMessage());
        }

    }

    /**
     * Unlike the downloaded table, favorites also keep both URLs.
     */
    private void insertBookFavorite(Book book) {
        String sql = "INSERT INTO book_favorite (book_id,book_name_kh,book_name_ar,author,translater,publisher,publishing_date,type,description,imgUrl,pdfUrl) Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        try {
            myDatabase.getWritableDatabase().execSQL(sql, new Object[]{
                    String.valueOf(book.getBook_id()), String.valueOf(book.getTitle_kh()), String.valueOf(book.getTitle_ar()),
                    String.valueOf(book.getAuthor()), String.valueOf(book.getTranslater()), String.valueOf(book.getPublisher()),
                    String.valueOf(book.getPublishing_date()), String.valueOf(book.getType_id()), String.valueOf(book.getDescription()),
                    String.valueOf(book.getImgUrl()), String.valueOf(book.getPdfUrl())});
            myDatabase.close();
            titleButtonFavorite(book_id);

        } catch (Exception e) {
            Log.d("Error:", e.getMessage());
        }
    }

    /**
     * Removes every favorite row with this id, then re-queries so the button reads "ADD TO
     * FAVORITE" again.
     */
    private void deleteFavorite(String book_id) {
        try {
            String sql = "DELETE FROM book_favorite WHERE  book_id=? ";
            myDatabase.getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(book_id)});
            myDatabase.close();
            titleButtonFavorite(book_id);
        } catch (Exception e) {
            Log.d("Error:", e.getMessage());
        }
    }

    /**
     * Deletes the downloaded row, the PDF named id plus ".pdf", and the image named by the id
     * alone, which is the name DownloadFile leaves it under.
     */
    private void deleteBook(String book_id) {
        try {
            String sql = "DELETE FROM books_downloaded WHERE  book_id=? ";
            myDatabase.getWritableDatabase().execSQL(sql, new Object[]{String.valueOf(book_id)});

            String pdfPath = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.calnevia.islamlibkh/files/books_file/" + book_id + ".pdf";
            String imagePath = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.calnevia.islamlibkh/files/books_image/" + book_id;
            File pdfFile = new File(pdfPath);
            File imageFile = new File(imagePath);
            // If either file exists both deletes are attempted; delete on a missing file just
            // returns false.
            if (imageFile.exists() || pdfFile.exists()) {
                pdfFile.delete();
                imageFile.delete();
            }
            myDatabase.close();
        } catch (Exception e) {
            Log.d("Error:", e.getMessage());
        }
        // Placed outside the try so the buttons are relabeled even when the delete threw.
        titleButtonDownload(book_id);

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network, as in airplane mode, counts as offline.
        return (activeNetwork != null) && (activeNetwork.isConnected());
    }

    /**
     * Only the progress_bar_type id builds a dialog; any other id returns null.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Downloading file...");
                pDialog.setIndeterminate(false);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(false);
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    /**
     * Confirmation before deletion; the "Book deleted." toast appears whatever deleteBook's
     * outcome.
     */
    public void dialogBox(final String book_id) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OpenBookActivity.this);
        alertDialogBuilder.setTitle("Delete");
        alertDialogBuilder.setMessage("Are you want to Delete this book?")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        deleteBook(book_id);
                        Toast.makeText(getApplicationContext(), "Book deleted.", Toast.LENGTH_SHORT).show();
                    }

                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(getApplicationContext(), "Book cancel delete.", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * "YES" opens a store listing by URL; any failure to start that activity is swallowed
     * silently.
     */
    public void dialogBoxInstallPdfView() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OpenBookActivity.this);
        alertDialogBuilder.setTitle("Confirm");
        alertDialogBuilder.setMessage("This Library need (Google Pdf Viewer app) Please Install it.")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.pdfviewer&hl=en"));
                            startActivity(intent);
                        } catch (Exception e) {
                        }
                    }

                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(getApplicationContext(), "Install Google Pdf Viewer canceled.", Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Non-static inner task, so it reads and writes the activity's fields directly; its three
     * string parameters are image URL, id and PDF URL, and its result is the saved PDF's path.
     */
    class DownloadFile extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in the activity field so onPostExecute can dismiss it.
            pd = new ProgressDialog(OpenBookActivity.this);

            pd.setMessage("Downloading file...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();

        }

        @Override
        protected String doInBackground(String... aurl) {

            // Image and PDF are fetched in separate try blocks, so a failed image only logs and
            // the PDF is still attempted.
            try {
                //Imgae
                URL u = new URL(aurl[0]);
                URLConnection conn = u.openConnection();
                conn.connect();
                int lenghtOfFile = conn.getContentLength();
                // The bytes come from a second connection opened by openStream; conn is used only
                // for the length.
                InputStream is = new BufferedInputStream(u.openStream(), 8192);

                String sdCardRoot = Environment.getExternalStorageDirectory() + "/Android/media/com.calnevia.islamlibkh/files/books_image";

                File dirRoot = new File(sdCardRoot);
                // mkdirs creates every missing folder along the path in one call.
                if (!dirRoot.exists()) {
                    dirRoot.mkdirs();
                }

                OutputStream os = new FileOutputStream(sdCardRoot + "/" + aurl[1] + ".png");
                File newFile = new File(sdCardRoot + "/" + aurl[1] + ".png");
                // On Android's file system the open stream keeps writing to the renamed file, so
                // the image ends up named by the book id with no extension.
                newFile.renameTo(new File(sdCardRoot + "/" + aurl[1]));

                byte data[] = new byte[1024];

                int count;
                while ((count = is.read(data)) != -1) {
                    os.write(data, 0, count);
                }
                os.flush();
                os.close();
                is.close();

            } catch (Exception e) {
                Log.d("Error:", e.getMessage());
            }
            try {

                //PDF
                URL u = new URL(aurl[2]);
                URLConnection conn = u.openConnection();
                conn.connect();
                // Used below as the 100 percent mark; a server that sends no length reports -1
                // here.
                int lenghtOfFile = conn.getContentLength();
                InputStream is = new BufferedInputStream(u.openStream(), 8192);

                String sdCardRoot = Environment.getExternalStorageDirectory() + "/Android/media/com.calnevia.islamlibkh/files/books_file";

                File dirRoot = new File(sdCardRoot);
                if (!dirRoot.exists()) {
                    dirRoot.mkdirs();
                }

                OutputStream os = new FileOutputStream(sdCardRoot + "/" + aurl[1] + ".pdf");
                File newFile = new File(sdCardRoot + "/" + aurl[1] + ".pdf");
                newFile.renameTo(newFile);

                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while ((count = is.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    os.write(data, 0, count);
                }

                os.flush();
                os.close();
                is.close();
                // Returned only when the whole PDF was written; any exception skips this and falls
                // through to the null return.
                return newFile.getPath();
            } catch (Exception e) {
                Log.d("Error:", e.getMessage());
            }
            // The result is the PDF's path, or null when the PDF transfer failed.
            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }

        /**
         * Runs on the UI thread once both transfers have finished. Dismissing the dialog and, when
         * the PDF was written, the books_downloaded row happen here, which also switches the
         * button to "Open".
         */
        @Override
        protected void onPostExecute(String pdfPath) {
            super.onPostExecute(pdfPath);
            try {
                // pd is always set by onPreExecute, so this branch runs whenever the task
                // finishes.
                if (pd != null) {
                    pd.dismiss();
                    Book book = new Book(
                            book_id,
                            title_kh,
                            title_ar,
                            author,
                            translater,
                            publisher,
                            publishing_date,
                            imgUrl,
                            pdfUrl,
                            type_id,
                            description
                    );
                    if (pdfPath != null) {
                        insertBookDownloaded(book);
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * this event will enable the back
     * function to the button on press
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated; the toolbar only shows the up arrow.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here, including the Home/Up button.
        int id = item.getItemId();

        // android.R.id.home is the up arrow enabled in onCreate, and it behaves like the back
        // button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shown on API 23 to 29 when a storage permission is missing; "Go to Settings" hands off to
     * goToSettings.
     */
    public void dialogBoxPermission() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle("App Permission Required");
        builder.setMessage("To use this feature, you need to enable Storage permission. Go to Settings -> Permissions -> Storage and turn it on.");
        builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToSettings();
            }
        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(getApplicationContext(), " Grant permissions canceled.", Toast.LENGTH_SHORT).show();
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Stops at the first permission not granted; an empty list returns true.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    private void goToSettings() {
        // On API 30 and up it opens the all-files-access screen, and only when that access is not
        // already granted; otherwise it does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Log.d("MYTAG", "ANDROID R");
            if (!Environment.isExternalStorageManager()) {
                Intent getpermission = new Intent();
                getpermission.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                getpermission.setData(uri);
                startActivity(getpermission);
            }
        } else {
            //below android 11
            Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
            myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
            myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
        }
    }
}
