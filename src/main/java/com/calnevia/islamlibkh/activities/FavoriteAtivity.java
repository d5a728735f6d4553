/*
 * Shows the rows of the book_favorite table in a two-column grid and handles taps that the adapter
 * passes back by position. A single Cursor field backs both the adapter and every tap handler, so
 * each handler moves it to the tapped position and reads columns by index. Deleting a row reloads
 * the cursor and closes the old one. Download taps check connectivity and, on API 23 and above,
 * storage permissions before running DownloadFile. DownloadFile saves the cover and the PDF under
 * the app's media folder on external storage and, when the PDF is written, copies the book's
 * metadata into books_downloaded. Open taps build a viewer intent for the saved PDF, and detail
 * taps show a dialog.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnevia.islamlibkh.R;
import com.calnevia.islamlibkh.adapters.Favorite_Adapter;
import com.calnevia.islamlibkh.ultils.Book;
import com.calnevia.islamlibkh.ultils.MyDatabase;
import com.calnevia.islamlibkh.ultils.ViewHolderClickListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FavoriteAtivity extends AppCompatActivity {
    MyDatabase myDatabase;
    private RecyclerView rvAllbook;
    private Favorite_Adapter favorite_adapter;
    /**
     * Holds the current query result for both the adapter and the click handlers. loadDataFromDb
     * closes the previous cursor when it replaces it.
     */
    private Cursor cursor;
    /**
     * Book picked by the most recent download tap. DownloadFile's onPostExecute reads this field
     * at the moment it finishes, not a value captured when the task started.
     */
    Book book;
    /**
     * Created in onPreExecute of each download and dismissed in onPostExecute.
     */
    ProgressDialog pd;
    /**
     * Both storage permissions must be granted before a download starts on API 23 and above;
     * hasPermissions checks them in this order.
     */
    private static final String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Request code passed with the app-settings intent from goToSettings.
     */
    private static final int REQUEST_APP_SETTINGS = 168;
    /**
     * Fills the grid before the click listener is set. Every handler reads from the cursor field,
     * so loadDataFromDb must have run before any tap arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_ativity);
        myDatabase=new MyDatabase(getApplicationContext());
        rvAllbook=findViewById(R.id.my_recycler_view);
        rvAllbook.setHasFixedSize(true);
        favorite_adapter=new Favorite_Adapter();
        rvAllbook.setAdapter(favorite_adapter);
        rvAllbook.setLayoutManager(new GridLayoutManager(getApplicationContext(),2));
        loadDataFromDb();
        favorite_adapter.setViewHolderClickListener(new ViewHolderClickListener() {
            @Override
            public void onDownloadClick(int position) {
                // The position comes from the adapter, which was handed this same cursor, so grid
                // item n is row n of the query. Column 0 is not read. Column 1 is the book id, 2
                // to 9 hold the metadata, and 10 and 11 hold the image and PDF URLs, which are
                // reordered here to fit the Book constructor's argument order.
                cursor.moveToPosition(position);
                String book_id = cursor.getString(1);
                String book_name_kh = cursor.getString(2);
                String book_name_ar = cursor.getString(3);
                String author =cursor.getString(4);
                String translater = cursor.getString(5);
                String publisher = cursor.getString(6);
                String publishing_date = cursor.getString(7);
                String imgUrl = cursor.getString(10);
                String pdfUrl = cursor.getString(11);
                String type = cursor.getString(8);
                String description = cursor.getString(9);
                book = new Book(book_id, book_name_kh, book_name_ar, author, translater, publisher, publishing_date, imgUrl, pdfUrl, type, description);
                if (isNetworkAvailable()) {
                    // An SDK above LOLLIPOP_MR1 means API 23 or later, where storage permissions
                    // are granted at runtime. Earlier versions grant them at install and skip this
                    // check.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !hasPermissions(requiredPermissions)) {
                        Toast.makeText(getApplicationContext(),"Please grant all permissions",Toast.LENGTH_LONG).show();
                        dialogBoxPermission();
                    } else {
                        // Argument order matters: DownloadFile reads index 0 as the image URL,
                        // index 1 as the id used in both file names, and index 2 as the PDF URL.
                        new DownloadFile().execute(book.getImgUrl(), book.getBook_id(),book.getPdfUrl());
                    }
                } else {
                    Toast.makeText(getApplicationContext(),"No nekwork connection",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAddFavorite(int position) {
                // Despite the handler's name, this removes the tapped book from book_favorite, and
                // deleteFavorite then reloads the cursor so the grid drops the item.
                cursor.moveToPosition(position);
                deleteFavorite(cursor.getString(1));
            }

            @Override
            public void onDetail(int position) {
                // Uses the same column mapping as the download handler and only shows the result
                // in a dialog; the database is not touched.
                cursor.moveToPosition(position);
                String book_id = cursor.getString(1);
                String book_name_kh = cursor.getString(2);
                String book_name_ar = cursor.getString(3);
                String author =cursor.getString(4);
                String translater = cursor.getString(5);
                String publisher = cursor.getString(6);
                String publishing_date = cursor.getString(7);
                String imgUrl = cursor.getString(10);
                String pdfUrl = cursor.getString(11);
                String type = cursor.getString(8);
                String description = cursor.getString(9);
                Book detailBook=new Book(book_id, book_name_kh, book_name_ar, author, translater, publisher, publishing_date, imgUrl, pdfUrl, type, description);
                showDetail(detailBook);
            }

            @Override
            public void onViewsClick(int position) {
                // Passes every field as a separate string extra, so any reader of this intent has
                // to use these exact keys, including getPublishing_date and typeid.
                Intent read_book_intent=new Intent(getApplicationContext(),OpenBookActivity.class);
                cursor.moveToPosition(position);
                String book_id = cursor.getString(1);
                String book_name_kh = cursor.getString(2);
                String book_name_ar = cursor.getString(3);
                String author =cursor.getString(4);
                String translater = cursor.getString(5);
                String publisher = cursor.getString(6);
                String publishing_date = cursor.getString(7);
                String imgUrl = cursor.getString(10);
                String pdfUrl = cursor.getString(11);
                String type = cursor.getString(8);
                String description = cursor.getString(9);
                read_book_intent.putExtra("bookId", book_id);
                read_book_intent.putExtra("bookName", book_name_kh);
                read_book_intent.putExtra("bookNameAr", book_name_ar);
                read_book_intent.putExtra("author", author);
                read_book_intent.putExtra("translater", translater);
                read_book_intent.putExtra("publisher", publisher);
                read_book_intent.putExtra("getPublishing_date", publishing_date);
                read_book_intent.putExtra("description", description);
                read_book_intent.putExtra("imageUrl", imgUrl);
                read_book_intent.putExtra("pdfUrl", pdfUrl);
                read_book_intent.putExtra("typeid", type);
                startActivity(read_book_intent);
            }

            @Override
            public void onOpenClick(int position) {
                cursor.moveToPosition(position);
                // Only the id is needed, because openPDF derives the file path from it.
                openPDF(cursor.getString(1));
            }
        });
    }

    /**
     * The pattern '%' matches any non-null book_name_kh, so this returns every favorite whose
     * Khmer title is set. A row with a NULL title makes LIKE yield NULL and is left out. The new
     * cursor is opened before the old one is closed, and the adapter is repointed at the same
     * object the handlers use.
     */
    private void loadDataFromDb() {
        String[] selectionArgs = new String[]{"%"};
        Cursor cursor=myDatabase.getReadableDatabase().rawQuery("SELECT * FROM book_favorite WHERE book_name_kh LIKE ?", selectionArgs);
        if (this.cursor != null) {
            this.cursor.close();
        }
        this.cursor = cursor;
        favorite_adapter.setCursor(this.cursor);
    }
    /**
     * moveToFirst returns false on an empty result, so the count test is reached only when a row
     * exists. As a side effect, the cursor is left on its first row.
     */
    public boolean isCursorEmpty(Cursor cursor) {
        if (!cursor.moveToFirst() || cursor.getCount() == 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Builds the path from the id alone, with no extension, and hands a file URI only to the
     * Google PDF viewer package. If that package is missing, it asks the user to install it
     * instead. Exceptions are printed and rethrown to the caller.
     */
    private void openBook(String book_id)
    {
        String pdfpath = Environment.getExternalStorageDirectory()
                .toString()+"/Android/media/com.calnevia.islamlibkh/files/books_file/"+book_id;
        File file = new File(pdfpath);
        try {
            Intent intent = new Intent();
            if (isPackageInstalled("com.google.android.apps.pdfviewer", getApplicationContext().getPackageManager()))
            {
                intent.setPackage("com.google.android.apps.pdfviewer");
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                startActivity(intent);
            }
            else
            {
                dialogBoxInstallPdfView();
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
    private void openPDF(String book_id) {
        // The path is the id plus .pdf under books_file, the same place DownloadFile writes the
        // PDF. No existence check is made, so a book that was never downloaded still produces an
        // intent.
        File outputFile = new File(Environment.getExternalStorageDirectory(),
                "/Android/media/com.calnevia.islamlibkh/files/books_file/"+book_id+".pdf");
        Log.d("pdfFIle", ""+outputFile );

        // getUriForFile throws IllegalArgumentException when the file lies outside the paths
        // configured for this provider authority, so that configuration has to cover books_file.
        Uri uriPath = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+ ".provider", outputFile);
        Log.d("pdfPath", ""+uriPath);
        // Below API 24 (N), the content URI is swapped for a plain file URI. From API 24 on, the
        // content URI is kept, because passing a file URI to another app raises
        // FileUriExposedException there for apps targeting 24 or higher.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            if (Build.VERSION.SDK_INT< Build.VERSION_CODES.N)
            {
                uriPath = Uri.fromFile(outputFile);
                Log.d("pdfPath_24", ""+uriPath);
            }else {
                Log.d("pdfPath_25_29", ""+uriPath);
            }
        }

        Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
        pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Putting the URI in ClipData as well as in the data field lets the grant flags below
        // apply to it; the empty label is never shown.
        pdfOpenintent.setClipData(ClipData.newRawUri("",uriPath));
        pdfOpenintent.setDataAndType(uriPath, "application/pdf");
        pdfOpenintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


        try {
            // If no installed app can view PDFs, startActivity throws, and the user gets a toast
            // instead of a crash.
            startActivity(pdfOpenintent);
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(this, "There is no app to load corresponding PDF", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * GET_ACTIVITIES only widens the info returned. The result depends solely on whether the
     * lookup throws NameNotFoundException.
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
     * The column list and the argument array must both stay at nine entries; the image and PDF
     * URLs are not stored. Any failure is logged and swallowed, so the caller cannot tell whether
     * the row was written. The helper is closed after a successful insert.
     */
    private void insertBookDownloaded(Book book){
        String sql="INSERT INTO books_downloaded (book_id,book_name_kh,book_name_ar,author,translater,publisher,publishing_date,type,description) " +
                "Values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
        Object[] args = new Object[]{book.getBook_id(),
                book.getTitle_kh(),
                book.getTitle_ar(),
                book.getAuthor(),
                book.getTranslater(),
                book.getPublisher(),
                book.getPublishing_date(),
                book.getType_id(),
                book.getDescription()};
        try {
            myDatabase.getWritableDatabase().execSQL(sql, args);
            myDatabase.close();
        } catch (Exception e) {
            Log.d("Error:", e.getMessage());
        }
    }
    /**
     * Deletes every row with that book_id, so duplicate favorites go together. The reload sits
     * inside the try, so a failed delete leaves the grid as it was.
     */
    private void deleteFavorite(String book_id_fav){
        try {
            String sql="DELETE FROM book_favorite WHERE  book_id=?";
            myDatabase.getWritableDatabase().execSQL(sql, new Object[]{book_id_fav});
            loadDataFromDb();
        } catch (Exception e) {
            Log.d("Error:", e.getMessage());
        }
    }
    /**
     * Counts as online only when an active network exists and reports itself connected; a null
     * active network returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager=(ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo=connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo!=null && activeNetworkInfo.isConnected();
    }
    /**
     * The positive button sends the user to the viewer's Play Store listing. If that intent cannot
     * start, the exception is swallowed and the dialog simply closes.
     */
    public void dialogBoxInstallPdfView(){
        AlertDialog.Builder alertDialog=new AlertDialog.Builder
                (FavoriteAtivity.this);
        alertDialog.setTitle("Confirm");
        alertDialog.setMessage("This Library need (Google Pdf Viewer app) Please Install it.");
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?" +
                            "id=com.google.android.apps.pdfviewer&hl=en"));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(),"Install Google Pdf Viewer canceled.",Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Builds a fresh dialog on each call and loads the Khmer fonts from assets every time. The
     * Arabic title keeps the layout's default typeface. Every field except the two titles gets a
     * fixed Khmer label prefix, and a null field shows as the text null because of string
     * concatenation.
     */
    private void showDetail(Book book){
        final Dialog dialog=new Dialog(FavoriteAtivity.this);
        dialog.setContentView(R.layout.dialog_book_detail);
        dialog.setTitle("Book Detail");
        dialog.setCanceledOnTouchOutside(true);
        TextView bookNameTextView=dialog.findViewById(R.id.bookNameTextView);
        TextView bookNameArTextView=dialog.findViewById(R.id.bookNameArTextView);
        TextView authorTextView=dialog.findViewById(R.id.authorText);
        TextView translaterTextView=dialog.findViewById(R.id.translaterTextView);
        TextView publisherTextView=dialog.findViewById(R.id.publisherTextView);
        TextView publishing_date=dialog.findViewById(R.id.publishing_date);
        TextView description_text=dialog.findViewById(R.id.descriptionText);
        Typeface type_bold = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/KhmerOSb.ttf");
        Typeface type_normal = Typeface.createFromAsset(getApplicationContext().getAssets(),"fonts/KhmerOS.ttf");
        bookNameTextView.setTypeface(type_bold);
        authorTextView.setTypeface(type_normal);
        translaterTextView.setTypeface(type_normal);
        publisherTextView.setTypeface(type_normal);
        publishing_date.setTypeface(type_normal);
        description_text.setTypeface(type_normal);
        String author="រៀបរៀងដោយ : "+ book.getAuthor();
        String translater="អ្នកបកប្រែ : "+book.getTranslater();
        String publisher="គ្រឹស្ថានបោះពុម្ព : "+book.getPublisher();
        String publishingDate="ចេញផ្សាយ : "+book.getPublishing_date();
        String description="ពណ៌នា : "+book.getDescription();

        bookNameTextView.setText(book.getTitle_kh());
        bookNameArTextView.setText(book.getTitle_ar());
        authorTextView.setText(author);
        translaterTextView.setText(translater);
        publisherTextView.setText(publisher);
        publishing_date.setText(publishingDate);
        description_text.setText(description);
        dialog.show();
    }
    /**
     * Fetches the cover image, then the PDF, one after the other on a background thread. A failure
     * in the image step is logged and the PDF step still runs; a failure in the PDF step records
     * nothing.
     */
    class DownloadFile extends AsyncTask<String, String, String> {
        /**
         * Runs on the UI thread before doInBackground. The dialog cannot be cancelled, so the user
         * waits until onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(FavoriteAtivity.this);
            pd.setMessage("Downloading file...");
            pd.setIndeterminate(false);
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
        }
        @Override
        protected String doInBackground(String... url) {
            // Shared by both copy loops as the byte count of the latest read.
            int count;
            try {
                URL downloadUrl=new URL(url[0]);
                URLConnection conection = downloadUrl.openConnection();
                conection.connect();
                // The image length is read here but not kept; only the PDF step uses the length.
                conection.getContentLength();
                InputStream input = new BufferedInputStream(downloadUrl.openStream(),8192);
                // The image goes to books_image, named by the book id from url[1].
                String pathFile = Environment.getExternalStorageDirectory() + "/Android/media/com.calnevia.islamlibkh/files/books_image";
                File imgFile = new File(pathFile);
                if (!imgFile.exists()){
                    new File(pathFile).mkdirs();
                }
                OutputStream output = new FileOutputStream(pathFile+"/"+url[1]+".png");
                File tempDown = new File(pathFile+"/"+url[1]+".png");
                File docfile = new File(pathFile+"/"+url[1]);
                tempDown.renameTo(docfile);

                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte[] data = new byte[1024];
                while ((count = input.read(data)) != -1){
                    output.write(data,0,count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.d("Error:", e.getMessage());
            }
            try {
                URL downloadUrl=new URL(url[2]);
                URLConnection conection = downloadUrl.openConnection();
                conection.connect();
                // Used below to turn the bytes copied so far into a percentage.
                int fileLength = conection.getContentLength();
                InputStream input = new BufferedInputStream(downloadUrl.openStream(),8192);
                String pathFile = Environment.getExternalStorageDirectory() + "/Android/media/com.calnevia.islamlibkh/files/books_file";
                File pdfFile = new File(pathFile);
                if (!pdfFile.exists()){
                    new File(pathFile).mkdirs();
                }
                OutputStream output = new FileOutputStream(pathFile+"/"+url[1]+".pdf");
                File tempDown = new File(pathFile+"/"+url[1]+".pdf");
                // the PDF keeps its .pdf name, which openPDF relies on
                tempDown.renameTo(tempDown);

                byte[] data = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1){
                    total += count;
                    // Worked example: with fileLength 4096, after the first 1024-byte read total
                    // is 1024 and the published string is 1024*100/4096 = 25. total is a long, so
                    // total*100 stays exact for large files before the cast to int.
                    publishProgress(""+(int)((total*100)/fileLength));
                    output.write(data,0,count);
                }
                output.flush();
                output.close();
                input.close();
                return tempDown.getPath();
            } catch (Exception e) {
                Log.d("Error:", e.getMessage());
            }
            // Null only when the PDF step failed, which onPostExecute tells from success.
            return null;
        }
        /**
         * Progress strings from doInBackground arrive here on the UI thread and are dropped, so
         * the dialog shows no percentage.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
        }
        /**
         * Runs on the UI thread. The insert is also skipped when pd is null, and any exception
         * from dismiss or from the insert is swallowed.
         */
        @Override
        protected void onPostExecute(String pdfPath) {
            super.onPostExecute(pdfPath);
            try {
                if (pd!=null) {
                    pd.dismiss();
                    // Runs only when the PDF was written.
                    if (pdfPath != null) {
                        insertBookDownloaded(book);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Only explains where to turn storage on. The Yes button opens the app's system settings page
     * rather than requesting the permissions in place.
     */
    public void dialogBoxPermission(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(FavoriteAtivity.this);
        alertDialog.setTitle("App Permission");
        alertDialog.setMessage("Go to Permission -> Storage turn on");

        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                goToSettings();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(),"Grant permissions canceled.",Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Stops at the first permission that is not granted. An empty argument list returns true.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),permission)  != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens this app's details page in system settings. FLAG_ACTIVITY_NEW_TASK starts it in its
     * own task, and REQUEST_APP_SETTINGS is sent as the request code.
     */
    private void goToSettings() {
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
    }
}
