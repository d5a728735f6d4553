/*
 * Shows a three-column grid of books that arrive one by one from a remote database and lets the
 * user download, open, favourite or inspect each one. onCreateView builds the list, starts the
 * database listener through loadData and wires the adapter's click callbacks to the private
 * helpers. A download runs DownloadFile, which writes the cover and the PDF under the app's media
 * folder on external storage and then records the book through insertBookDownloaded. The book
 * field is the state shared across that path: onDownloadClick sets it, and onPostExecute later
 * reads it to know which book to record.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;
import com.calnevia.islamlibkh.R;
import com.calnevia.islamlibkh.adapters.Online_Store_Adapter;
import com.calnevia.islamlibkh.ultils.Book;
import com.calnevia.islamlibkh.ultils.Config;
import com.calnevia.islamlibkh.ultils.MyDatabase;
import com.calnevia.islamlibkh.ultils.ViewHolderClickListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A grid of books read from the "books" node of Firebase Realtime Database. Covers and PDFs are
 * downloaded into Android/media/com.calnevia.islamlibkh/files, and downloads and favourites are
 * recorded in MyDatabase.
 */
public class Online_store_fm extends Fragment {

    private RecyclerView rvAllbook;
    private Online_Store_Adapter all_book_adapter;
    FirebaseDatabase database;
    DatabaseReference myRef;
    ChildEventListener listener;
    /**
     * One list instance is shared: the adapter is built on it and the database listener appends to
     * it, so each added book reaches the grid without copying.
     */
    private List<Book> bookList;
    LinearLayout loadingPanel;
    ProgressDialog progressDialog;
    /**
     * Set by onDownloadClick and read later by DownloadFile.onPostExecute, which records whichever
     * book this field holds when the download finishes.
     */
    Book book;
    ProgressBar pb;
    MyDatabase myDatabase;
    /**
     * Request code passed with the app-settings launch in goToSettings, so a result can be told
     * apart from other launches.
     */
    private static final int REQUEST_APP_SETTINGS = 168;
    /**
     * Checked only on API 23 to 29; on API 30 and up, onDownloadClick checks all-files access
     * instead.
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    public Online_store_fm() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_online_store_fm, container, false);
        // Initialized here, before getInstance below asks for the database at Config.FIREBASE_URL.
        FirebaseApp.initializeApp(view.getContext());
        bookList = new ArrayList<>();
        database = FirebaseDatabase.getInstance(Config.FIREBASE_URL);
        myRef = database.getReference("books");
        pb = view.findViewById(R.id.pbLoading);
        loadingPanel = view.findViewById(R.id.lineaLoading);
        // This registers a listener that touches rvAllbook and loadingPanel. Firebase delivers
        // its callbacks on the main thread after onCreateView returns, so those fields are
        // assigned by the time the first child arrives.
        loadData();
        myDatabase = new MyDatabase(getContext());

        rvAllbook = view.findViewById(R.id.my_recycler_view);
        // Fixed size lets the grid skip re-measuring itself when items are added, which happens
        // once per arriving book.
        rvAllbook.setHasFixedSize(true);
        all_book_adapter = new Online_Store_Adapter(bookList);

        // Three columns; a layout manager must be set before any adapter set by the listener can
        // lay items out.
        rvAllbook.setLayoutManager(new GridLayoutManager(container.getContext(), 3));
        // Setting the library's singleton a second time throws, so the empty catch keeps a
        // recreated view from failing.
        try {
            Picasso.setSingletonInstance(new
                    Picasso.Builder(view.getContext()).build());
        } catch (Exception e) {
        }

        all_book_adapter.setViewHolderClickListener(new ViewHolderClickListener() {
            @Override
            public void onDownloadClick(int position) {
                // Stored in the field rather than a local so that the download task's
                // onPostExecute can record this same book after the transfer.
                book = bookList.get(position);
                if (isNetworkAvailable()) {
                    // On API 30 and up, writing to the shared media path needs all-files access.
                    // Without it the user is sent to the settings screen and nothing downloads, so
                    // a second tap is needed after granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (!Environment.isExternalStorageManager()) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                            Uri uri = Uri.fromParts("package", Objects.requireNonNull(getContext()).getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        } else {
                            // Argument order is fixed by DownloadFile: cover URL, book id used as
                            // the file name, PDF URL.
                            new DownloadFile().execute(book.getImgUrl(), book.getBook_id(), book.getPdfUrl());
                        }
                    } else {
                        // API 23 to 29 need runtime storage grants; on API 22 and below they are
                        // granted at install, so the download starts directly.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && !hasPermissions(requiredPermissions)) {
                            Toast.makeText(getContext(), "Please grant all permissions", Toast.LENGTH_LONG).show();
                            dialogBoxPermission();
                        } else {
                            new DownloadFile().execute(book.getImgUrl(), book.getBook_id(), book.getPdfUrl());
                        }
                    }
                } else {
                    Toast.makeText(getContext(), "No nekwork connection", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onAddFavorite(int position) {
                Book newBook = bookList.get(position);
                insertBookFavorite(newBook);
            }

            @Override
            public void onDetail(int position) {
                Book newBook = bookList.get(position);
                showDetail(newBook);
            }

            @Override
            public void onViewsClick(int position) {
                // Extras are looked up by these exact strings on the receiving side, so renaming a
                // key here means renaming it where it is read.
                Intent intentOpenPdf = new Intent(getContext(), OpenBookActivity.class);
                Book newBook = bookList.get(position);
                intentOpenPdf.putExtra("bookId", newBook.getBook_id());
                intentOpenPdf.putExtra("bookName", newBook.getTitle_kh());
                intentOpenPdf.putExtra("bookNameAr", newBook.getTitle_ar());
                intentOpenPdf.putExtra("author", newBook.getAuthor());
                intentOpenPdf.putExtra("translater", newBook.getTranslater());
                intentOpenPdf.putExtra("publisher", newBook.getPublisher());
                intentOpenPdf.putExtra("getPublishing_date", newBook.getPublishing_date());
                intentOpenPdf.putExtra("description", newBook.getDescription());
                intentOpenPdf.putExtra("imageUrl", newBook.getImgUrl());
                intentOpenPdf.putExtra("pdfUrl", newBook.getPdfUrl());
                intentOpenPdf.putExtra("typeid", newBook.getType_id());
                getContext().startActivity(intentOpenPdf);
            }

            @Override
            public void onOpenClick(int position) {
                // Opens the local copy at books_file/<id>.pdf, so this only finds a file after a
                // successful download.
                Book newBook = bookList.get(position);
                openPDF(newBook.getBook_id());
            }
        });

        LinearLayout offlineInfo = view.findViewById(R.id.offlineInfo);
        ImageView imgOffline = view.findViewById(R.id.imgoffline);
        // The cast requires the fragment to be hosted by MainActivity; any other host throws
        // ClassCastException here.
        imgOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).refresh();
            }
        });

        // Connectivity is checked once, when the view is created; going online later only changes
        // this after the activity's refresh recreates the view.
        if (isNetworkAvailable()) {
            offlineInfo.setVisibility(View.GONE);
            loadingPanel.setVisibility(View.VISIBLE);
            rvAllbook.setVisibility(View.VISIBLE);

        } else {
            offlineInfo.setVisibility(View.VISIBLE);
            loadingPanel.setVisibility(View.GONE);
            rvAllbook.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * The listener added in onCreateView is removed with the view, so a page that is gone gets no
     * more books; a new view adds its own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // listener stays null until the background thread in loadData has registered it, so a view
        // destroyed before that point skips the removal.
        if (listener != null) {
            myRef.removeEventListener(listener);
        }
    }

    /**
     * fileName is used as given, with no extension added, and the file URI is sent only to one PDF
     * viewer package; if it is not installed, the user gets the install dialog instead.
     */
    private void openBook(String fileName) {
        String path = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.calnevia.islamlibkh/files/books_file/" + fileName;
        File file = new File(path);

        try {
            Intent intent = new Intent();

            if (isPackageInstalled("com.google.android.apps.pdfviewer", getContext().getPackageManager())) {
                intent.setPackage("com.google.android.apps.pdfviewer");
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                startActivity(intent);
            } else {
                dialogBoxInstallPdfView();
            }
        } catch (android.content.ActivityNotFoundException ex) {
            ex.printStackTrace();
            throw ex;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void openPDF(String bookId) {
        // The path is rebuilt from the book id the same way DownloadFile writes it:
        // books_file/<id>.pdf under external storage.
        File pdfFile = new File(Environment.getExternalStorageDirectory(), "/Android/media/com.calnevia.islamlibkh/files/books_file/" + bookId + ".pdf");
        Log.d("pdfFIle", pdfFile + "");
        // The authority must match a provider declared for packageName + ".provider", and the file
        // must lie inside that provider's configured paths, or getUriForFile throws.
        Uri path = FileProvider.getUriForFile(getActivity(), getContext().getPackageName() + ".provider", pdfFile);
        Log.d("pdfPath", path + "");
        // Below API 24 a plain file URI may be passed to another app. From API 24 the FileProvider
        // URI built above is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                path = Uri.fromFile(pdfFile);
                Log.d("pdfPath_24", path + "");
            } else {
                Log.d("pdfPath_25_29", path + "");
            }

        }
        Intent objIntent = new Intent(Intent.ACTION_VIEW);
        objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Putting the URI in ClipData as well as in the data lets the read and write grant flags
        // below carry over to the app that handles the intent.
        objIntent.setClipData(ClipData.newRawUri("", path));
        objIntent.setDataAndType(path, "application/pdf");
        objIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivity(objIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "There is no app to load corresponding PDF",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks the package up by name; a NameNotFoundException means it is absent, which maps to
     * false instead of an error.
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
     * Clearing first means a repeat call starts from an empty grid before the listener refills it
     * with every existing child.
     */
    private void loadData() {
        bookList.clear();
        pb.setVisibility(View.VISIBLE);
        // Only the registration and a one-second sleep run on this thread; the callbacks
        // themselves are delivered on the main thread, where touching views is allowed.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    listener = myRef.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {
                            Book book = snapshot.getValue(Book.class);
                            bookList.add(book);
                            // Setting the adapter again on every child makes the grid rebind the
                            // whole list, which picks up the book just appended.
                            rvAllbook.setAdapter(all_book_adapter);
                            // After the add the list holds at least one book, so the loading panel
                            // is hidden as soon as the first book arrives.
                            if (!bookList.isEmpty()) {
                                loadingPanel.setVisibility(View.GONE);
                            } else {
                                loadingPanel.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {

                        }

                        @Override
                        public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                        }

                        @Override
                        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildKey) {

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        });
        thread.start();
    }

    /**
     * Only the cover decides the result. For example, fileName "b12" gives true when
     * books_image/b12 exists, the extension-less name that DownloadFile leaves the cover under.
     */
    public Boolean checkFileDownloaded(String fileName) {
        String imagePath = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.calnevia.islamlibkh/files/books_image/" + fileName;
        String pdfPath = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.calnevia.islamlibkh/files/books_file/" + fileName;
        File file = new File(imagePath);
        File file_pdf = new File(pdfPath);
        if (!file.exists()) {
            return false;
        } else {
            return true;
        }
    }

    private void insertBookDownloaded(Book book) {

        // Nine placeholders bind the nine array values below, in the same column order.
        final String INSERT_BOOK_DOWNLOADED = "INSERT INTO books_downloaded (book_id,book_name_kh,book_name_ar,author,translater,publisher,publishing_date,type,description) " +
                "Values (?, ?, ?, ?, ?, ?, ?, ?, ?)";

        try {
            // String.valueOf turns a null String field into the text "null" rather than SQL NULL.
            myDatabase.getWritableDatabase().execSQL(INSERT_BOOK_DOWNLOADED, new Object[]{
                    String.valueOf(book.getBook_id()), String.valueOf(book.getTitle_kh()), String.valueOf(book.getTitle_ar()),
                    String.valueOf(book.getAuthor()), String.valueOf(book.getTranslater()), String.valueOf(book.getPublisher()),
                    String.valueOf(book.getPublishing_date()), String.valueOf(book.getType_id()), String.valueOf(book.getDescription())});
            // Closing the helper after each insert means the next getWritableDatabase call reopens
            // the database.
            myDatabase.close();
        } catch (Exception e) {
            Log.d("Error:", e.getMessage());
        }
    }

    /**
     * Each label is built by prefixing a fixed caption to the book's value; a null value shows as
     * the text "null" through string concatenation.
     */
    private void showDetail(Book book) {
        Dialog dialogDetail = new Dialog(getContext());
        dialogDetail.setContentView(R.layout.dialog_book_detail);
        dialogDetail.setTitle("Book Detail");
        dialogDetail.setCanceledOnTouchOutside(true);
        TextView bookNameTextView = dialogDetail.findViewById(R.id.bookNameTextView);
        TextView bookNameArTextView = dialogDetail.findViewById(R.id.bookNameArTextView);
        TextView authorText = dialogDetail.findViewById(R.id.authorText);
        TextView translaterTextView = dialogDetail.findViewById(R.id.translaterTextView);
        TextView publisherTextView = dialogDetail.findViewById(R.id.publisherTextView);
        TextView publishing_date = dialogDetail.findViewById(R.id.publishing_date);
        TextView descriptionText = dialogDetail.findViewById(R.id.descriptionText);
        // Both fonts are loaded from assets every time the dialog opens; the Arabic title keeps
        // the layout's default typeface.
        Typeface custom_font_b = Typeface.createFromAsset(getContext().getAssets(), "fonts/KhmerOSb.ttf");
        Typeface custom_font = Typeface.createFromAsset(getContext().getAssets(), "fonts/KhmerOS.ttf");
        bookNameTextView.setTypeface(custom_font_b);
        authorText.setTypeface(custom_font);
        translaterTextView.setTypeface(custom_font);
        publisherTextView.setTypeface(custom_font);
        publishing_date.setTypeface(custom_font);
        descriptionText.setTypeface(custom_font);

        String authorName = "រៀបរៀងដោយ : " + book.getAuthor();
        String translaterName = "អ្នកបកប្រែ : " + book.getTranslater();
        String publisherName = "គ្រឹស្ថានបោះពុម្ព : " + book.getPublisher();
        String publishing = "ចេញផ្សាយ : " + book.getPublishing_date();
        String description = "ពណ៌នា : " + book.getDescription();
        bookNameTextView.setText(book.getTitle_kh());
        bookNameArTextView.setText(book.getTitle_ar());
        authorText.setText(authorName);
        translaterTextView.setText(translaterName);
        publisherTextView.setText(publisherName);
        publishing_date.setText(publishing);
        descriptionText.setText(description);
        dialogDetail.show();
    }

    private void insertBookFavorite(Book book) {

        // Eleven columns: the nine recorded for downloads plus both URLs, so a favourite can be
        // shown and downloaded later without the remote list.
        final String INSERT_BOOK_FAVORITE = "INSERT INTO book_favorite (book_id,book_name_kh,book_name_ar,author,translater,publisher,publishing_date,type,description,imgUrl,pdfUrl) " +
                "Values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        try {
            // Whether favouriting the same book twice adds a second row depends on the table's
            // constraints; a rejected insert is only logged.
            myDatabase.getWritableDatabase().execSQL(INSERT_BOOK_FAVORITE, new Object[]{
                    String.valueOf(book.getBook_id()), String.valueOf(book.getTitle_kh()), String.valueOf(book.getTitle_ar()),
                    String.valueOf(book.getAuthor()), String.valueOf(book.getTranslater()), String.valueOf(book.getPublisher()),
                    String.valueOf(book.getPublishing_date()), String.valueOf(book.getType_id()), String.valueOf(book.getDescription()),
                    String.valueOf(book.getImgUrl()), String.valueOf(book.getPdfUrl())});
            myDatabase.close();
        } catch (Exception e) {
            Log.d("Error:", e.getMessage());
        }
    }

    //dialog box install PdfView
    public void dialogBoxInstallPdfView() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("Confirm");
        alertDialogBuilder.setMessage("This Library need (Google Pdf Viewer app) Please Install it.");
        // Yes opens the viewer's store page through ACTION_VIEW; Cancel only shows a toast and
        // closes the dialog.
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.pdfviewer&hl=en"));
                startActivity(intent);
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(getContext(), "Install Google Pdf Viewer canceled.", Toast.LENGTH_SHORT).show();
                dialogInterface.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Returns false when there is no active network or it is not yet connected; onCreateView and
     * onDownloadClick both gate on this.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Downloads the cover and then the PDF on a background thread. Each step has its own try, so a
     * failed cover download still lets the PDF step run, and onPostExecute records the book only
     * when the PDF was written.
     */
    class DownloadFile extends AsyncTask<String, Integer, Long> {
        /**
         * Built when the task is constructed, so the task has to be created while the fragment
         * still has a context.
         */
        ProgressDialog mProgressDialog = new ProgressDialog(getContext());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancellable, with a 0 to 100 scale, so the user waits for both transfers; the
            // same dialog is reused, and its bar restarts from zero for the PDF.
            mProgressDialog.setMessage("Downloading file...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.show();
        }

        @Override
        protected Long doInBackground(String... bookInfo) {

            int count;
            try {
                URL url = new URL(bookInfo[0]);
                // The content length comes from this connection, while the bytes are read through
                // a separate stream opened by openStream.
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lengthOfFile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);


                String PATH = Environment.getExternalStorageDirectory() + "/Android/media/com.calnevia.islamlibkh/files/books_image";

                if (!new File(PATH).exists()) {
                    // mkdirs creates every missing parent of the media path as well as the final
                    // folder.
                    new File(PATH).mkdirs();
                }

                //create file with name and get download pass
                OutputStream output = new FileOutputStream(PATH + "/" + bookInfo[1] + ".png");


                // On Android an open stream keeps writing to a file after it is renamed, so the
                // cover ends up under the bare book id, the name checkFileDownloaded looks for.
                new File(PATH + "/" + bookInfo[1] + ".png").renameTo(new File(PATH + "/" + bookInfo[1]));

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    //This will update the progress dialog with how much has been downloaded
                    mProgressDialog.setProgress((int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }

                //These last 3 lines will clean up resources we no longer need
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.d("Error:", e.getMessage());
            }

            try {
                URL url = new URL(bookInfo[2]);
                URLConnection conexion = url.openConnection();
                conexion.connect();
                int lengthOfFile = conexion.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                String PATH = Environment.getExternalStorageDirectory() + "/Android/media/com.calnevia.islamlibkh/files/books_file";

                if (!new File(PATH).exists()) {
                    new File(PATH).mkdirs();
                }

                //create file with name and get download pass
                OutputStream output = new FileOutputStream(PATH + "/" + bookInfo[1] + ".pdf");

                // The PDF keeps its .pdf name, matching the path openPDF rebuilds from the book
                // id.
                File file = new File(PATH + "/" + bookInfo[1] + ".pdf");
                file.renameTo(file);

                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    //This will update the progress dialog with how much has been downloaded
                    mProgressDialog.setProgress((int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }

                //These last 3 lines will clean up resources we no longer need
                output.flush();
                output.close();
                input.close();
                // The PDF byte count; an empty PDF still returns 0 rather than null, so it is
                // recorded as downloaded.
                return total;
            } catch (Exception e) {
                Log.d("Error:", e.getMessage());
            }
            // Null when the PDF step failed, so onPostExecute records nothing.
            return null;
        }

        /**
         * Sets the bar and, once it reaches the maximum of 100, closes the dialog and shows a
         * completion toast.
         */
        protected void onProgressUpdate(Integer... values) {
            mProgressDialog.setProgress(values[0]);
            if (mProgressDialog.getProgress() == mProgressDialog.getMax()) {
                mProgressDialog.dismiss();
                Toast.makeText(getContext(), "File Downloaded", Toast.LENGTH_SHORT).show();
            }
        }

        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // Dismissing here closes the dialog whether or not either step succeeded.
            mProgressDialog.dismiss();
            // The downloaded row is inserted after the dialog closes, once the PDF was written.
            if (result != null) {
                insertBookDownloaded(book);
            }
        }
    }
    //Permissions
    public void dialogBoxPermission() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("App Permission Required");
        alertDialogBuilder.setMessage("To use this feature, you need to enable Storage permission. Go to Settings -> Permissions -> Storage and turn it on.");
        // The positive button leads to the app's settings page, where the storage permission can
        // be switched on by hand.
        alertDialogBuilder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                goToSettings();

            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Toast.makeText(getContext(), "Grant permissions canceled.", Toast.LENGTH_SHORT).show();
                dialogInterface.cancel();
            }
        });
        alertDialogBuilder.show();
    }

    /**
     * Stops at the first permission not granted; with no permissions passed, the loop does not run
     * and the result is true.
     */
    public boolean hasPermissions(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void goToSettings() {
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
                .parse("package:" + getContext().getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK opens the settings page as its own task, and the result comes
        // back under REQUEST_APP_SETTINGS.
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
    }
}
