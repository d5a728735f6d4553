/*
 * Shows the rows of the books_downloaded table in a RecyclerView, through a cursor that the
 * fragment owns and passes to the adapter. A tap moves that cursor to the tapped position and
 * opens the PDF named by column 1 in another app through a view intent. A long tap asks for
 * confirmation, then deletes the row and its PDF and image files, and requeries so the list
 * updates. Both click handlers share the cursor, so adapter positions must match the current query
 * result.
 */
package com.calnevia.islamlibkh.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnevia.islamlibkh.R;
import com.calnevia.islamlibkh.adapters.Downloaded_Adapter;
import com.calnevia.islamlibkh.ultils.AdapterItemClickListener;
import com.calnevia.islamlibkh.ultils.MyDatabase;

import java.io.File;

public class Downloaded_fm extends Fragment {

    /**
     * Current query result; it is closed and replaced on every reload, and both click handlers
     * index it by adapter position.
     */
    private Cursor cursor;
    private MyDatabase myDatabase;
    private RecyclerView rvAllbook;

    private Downloaded_Adapter downloaded_adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_downloaded_fm, container, false);
        rvAllbook=v.findViewById(R.id.my_recycler_view);
        rvAllbook.setHasFixedSize(true);
        downloaded_adapter=new Downloaded_Adapter();
        rvAllbook.setAdapter(downloaded_adapter);
        rvAllbook.setLayoutManager(new LinearLayoutManager(getContext()));
        // The helper must exist before loadDataFromDb runs, since that method queries through it.
        myDatabase=new MyDatabase(getContext());
        loadDataFromDb();
        downloaded_adapter.setAdapterItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Column 1 holds the book name that also serves as the PDF's base name, so a name
                // "abc" opens books_file/abc.pdf.
                cursor.moveToPosition(position);
                openPDF(cursor.getString(1));
            }

            @Override
            public void onItemLongClick(int position) {
                dialogBox(position);
            }
        });
        return v;
    }

    private void openPDF(String book) {

        // The path is the external storage root plus a fixed media subfolder plus the name and
        // ".pdf".
        File pdfFIle= new File(Environment.getExternalStorageDirectory(),"/Android/media/com.calnevia.islamlibkh/files/books_file/"+ book+".pdf" );
        Log.d("pdfFIle", ""+pdfFIle);
        // The authority must match this package name plus ".provider", and the file must lie under
        // a path the provider exposes, or this call throws.
        Uri pdfPath = FileProvider.getUriForFile(getActivity(),getContext().getPackageName()+".provider",pdfFIle);

        Log.d("pdfPath", ""+pdfPath);
        // Below API 24 (N) a plain file Uri replaces the content Uri; from API 24 onward the
        // content Uri is kept.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                pdfPath = Uri.fromFile(pdfFIle);
                Log.d("pdfPath_24", ""+pdfPath);
            } else {
                Log.d("pdfPath_25_29", ""+pdfPath);
            }
        }
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Putting the Uri in ClipData as well as in the data field lets the grant flags below
        // reach it.
        intent.setClipData(ClipData.newRawUri("", pdfPath));

        intent.setDataAndType(pdfPath,"application/pdf");
        // These flags give the receiving viewer temporary access to the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(),"There is no app to load corresponding PDF",Toast.LENGTH_LONG).show();
        }
    }

    public void loadDataFromDb(){
        // The LIKE pattern "%" matches every non-null book_name_kh, so all downloaded rows are
        // listed.
        String search="%";
        // The old cursor is closed before the new one is handed to the adapter right after the
        // query.
        if (cursor != null) {
            cursor.close();
        }
        cursor = myDatabase.getReadableDatabase().rawQuery("SELECT * FROM books_downloaded WHERE book_name_kh LIKE ?",new String[]{search});
        downloaded_adapter.setCursor(cursor);
    }

    /**
     * Returns whether the package manager knows the package, treating the not-found exception as
     * false.
     */
    private boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void dialogBox(int postion){

        final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Delete");
        alert.setMessage("Are you want to delete this book?");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
              // The cursor is positioned only when Yes is tapped, using the position captured at
              // long-click time; column 0 is passed as the row id and column 1 as the file base
              // name.
              cursor.moveToPosition(postion);
                deleteBook(cursor.getString(0), cursor.getString(1));
                Toast.makeText(getContext(),"Book deleted.",Toast.LENGTH_SHORT).show();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                Toast.makeText(getContext(),"Delete book canceled.",Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Offers to open a fixed web address with a view intent; Cancel only shows a toast and closes
     * the dialog.
     */
    public void dialogBoxInstallPdfView(){
        final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
        alert.setTitle("Confirm");
        alert.setMessage("This Library need (Google Pdf Viewer app) Please Install it.");
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse( "https://play.google.com/store/apps/details?id=com.google.android.apps.pdfviewer&hl=en"));
                startActivity(i);
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                Toast.makeText(getContext(),"Install Google Pdf Viewer canceled.",Toast.LENGTH_SHORT).show();
                dialog.cancel();
            }
        });
        alert.show();
    }

    private void deleteBook(String id, String bookName){
        String sql="DELETE FROM books_downloaded WHERE  id=?";
        SQLiteDatabase db= myDatabase.getWritableDatabase();
        // The id is bound as a parameter; if no row matches, nothing is removed.
        db.execSQL(sql, new Object[]{id});
        String pdfFilePath = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.calnevia.islamlibkh/files/books_file/" + bookName + ".pdf";
        // Unlike the PDF path, the image path gets no extension appended to the book name.
        String pdfImagePath = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.calnevia.islamlibkh/files/books_image/" + bookName;
        File deletepdfFile = new File(pdfFilePath);
        File deletepdfImageFile = new File(pdfImagePath);
        // Whichever of the PDF and the image exists is removed; the database row is already gone
        // either way.
        if (deletepdfImageFile.exists() || deletepdfFile.exists()) {
            deletepdfFile.delete();
            deletepdfImageFile.delete();
        }
        // Requerying swaps the adapter's cursor so the deleted row leaves the list.
        loadDataFromDb();
    }
}
