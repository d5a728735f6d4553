/*
 * Lists every book under the Firebase "books" node, filters the list as the user types, and opens
 * a detail screen for the tapped book. onCreate points the adapter at bookList, then loadData
 * registers a child listener that appends each arriving book to bookList. searchBook rebuilds
 * bookListSearch from bookList and hands it to the adapter, so after any search the rows on screen
 * come from bookListSearch. The click handler follows the same rule to map a position back to a
 * book. Loading starts whether or not a network is found; the network check only chooses which
 * panels show, and onDestroy detaches the listener.
 */
package com.calnevia.islamlibkh.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.calnevia.islamlibkh.R;
import com.calnevia.islamlibkh.adapters.Search_Adapter;
import com.calnevia.islamlibkh.ultils.AdapterItemClickListener;
import com.calnevia.islamlibkh.ultils.Book;
import com.calnevia.islamlibkh.ultils.Config;
import com.calnevia.islamlibkh.ultils.MyDatabase;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsActivity extends Activity {

    MyDatabase myDatabase;
    private RecyclerView rvAllbook;
    /**
     * Every book received from Firebase, in arrival order; the adapter starts out showing this
     * list.
     */
    private List<Book> bookList;
    /**
     * Matches from the latest search; empty before any search runs or when nothing matched.
     */
    private List<Book> bookListSearch;
    private Search_Adapter search_adapter;
    private SearchView searchView;

    FirebaseDatabase database;
    DatabaseReference myRef;
    /**
     * Kept so onDestroy can detach the same listener that loadData registered.
     */
    ChildEventListener listener;
    ProgressDialog progressDialog;
    ProgressBar pb;

    LinearLayout loadingPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_results);
        super.onResume();

        bookList = new ArrayList<>();
        bookListSearch = new ArrayList<>();

        database = FirebaseDatabase.getInstance(Config.FIREBASE_URL);
        myRef = database.getReference("books");

        rvAllbook = findViewById(R.id.my_recycler_view);
        rvAllbook.setHasFixedSize(true);
        //Setup Adapter
        search_adapter = new Search_Adapter(bookList);
        rvAllbook.setAdapter(search_adapter);
        //Setup LayoutManager
        rvAllbook.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        pb = findViewById(R.id.pbLoading);

        loadingPanel = findViewById(R.id.lineaLoading);
        //Each items Click Event
        search_adapter.setAdapterItemClickListener(new AdapterItemClickListener() {
            @Override
            public void onItemClick(int position) {

                Intent intent = new Intent(getApplicationContext(), OpenBookActivity.class);
                Book book;
                // Until a search has produced matches, the adapter still shows bookList, so
                // positions index it; otherwise they index bookListSearch, which the adapter was
                // switched to.
                if (bookListSearch.isEmpty()) {
                    book = bookList.get(position);
                } else {
                    book = bookListSearch.get(position);
                }
                // Each field travels as a string-keyed extra, so the opened screen must read these
                // exact keys, including "getPublishing_date" and "typeid".
                intent.putExtra("bookId", book.getBook_id());
                intent.putExtra("bookName", book.getTitle_kh());
                intent.putExtra("bookNameAr", book.getTitle_ar());
                intent.putExtra("author", book.getAuthor());
                intent.putExtra("translater", book.getTranslater());
                intent.putExtra("publisher", book.getPublisher());
                intent.putExtra("getPublishing_date", book.getPublishing_date());
                intent.putExtra("description", book.getDescription());
                intent.putExtra("imageUrl", book.getImgUrl());
                intent.putExtra("pdfUrl", book.getPdfUrl());
                intent.putExtra("typeid", book.getType_id());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(int position) {
            }
        });

        // Called before the network check, so the listener is registered even when offline.
        loadData();

        //Back Button

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes to the parent activity declared for this one in the manifest and finishes
                // this screen.
                NavUtils.navigateUpFromSameTask(SearchResultsActivity.this);
            }
        });

        //Reload Button

        LinearLayout offlineInfo = findViewById(R.id.offlineInfo);

        ImageView imgOffline = findViewById(R.id.imgoffline);
        imgOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Recreating reruns onCreate, which reloads the data and repeats the network
                // check; the old instance's onDestroy removes its listener.
                recreate();
            }
        });

        // Only visibility changes here: when offline, the list and loading panel hide and the
        // retry panel shows.
        if (isNetworkAvailable()) {
            offlineInfo.setVisibility(View.GONE);
            loadingPanel.setVisibility(View.VISIBLE);
            rvAllbook.setVisibility(View.VISIBLE);
        } else {
            offlineInfo.setVisibility(View.VISIBLE);
            loadingPanel.setVisibility(View.GONE);
            rvAllbook.setVisibility(View.GONE);
        }

        //Search View

        searchView = findViewById(R.id.search_book);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                searchBook(s); // For when user hits the "search" button
                return false;           // false if the SearchView should perform the default action of showing any suggestions if available, true if action was handled by the listener
            }

            @Override
            public boolean onQueryTextChange(String s) {
                Log.d("TextQuery :", s);
                // Every keystroke refilters the full list. Clearing the box passes "", which every
                // string contains, so all books match again.
                searchBook(s);// For when text changes
                return true;
            }
        });
    }

    /**
     * Rebuilds the matches from scratch on each call. A book matches when the key is a
     * case-sensitive substring of its id, Khmer title, Arabic title, author or translator; for key
     * "ab", an id "ab12" matches but "AB12" does not. Nothing is filtered until the first book has
     * arrived, and until then the adapter keeps showing bookList.
     */
    private void searchBook(String key) {
        bookListSearch.clear();

        if (!bookList.isEmpty()) {
            Log.d("Search1 :", key);
            // The adapter is switched to the match list before the loop, so a search with no
            // matches leaves an empty list on screen.
            search_adapter.setBookList(bookListSearch);

            for (Book book : bookList) {
                Log.d("Search2 :", book.getBook_id());
                if (book.getBook_id().contains(key) || book.getTitle_kh().contains(key) || book.getTitle_ar().contains(key)
                        || book.getAuthor().contains(key) || book.getTranslater().contains(key)) {
                    Log.d("Search3 Found :", book.getBook_id());
                    bookListSearch.add(book);
                    search_adapter.setBookList(bookListSearch);
                    rvAllbook.setAdapter(search_adapter);
                    search_adapter.notifyDataSetChanged();
                }
            }
        }
        // Runs even when bookList is empty, so the progress bar is hidden after any search.
        pb.setVisibility(View.INVISIBLE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Registers the Firebase child listener from a new thread and returns at once; books then
     * arrive through onChildAdded.
     */
    private void loadData() {
        bookList.clear();
        pb.setVisibility(View.VISIBLE);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // onChildAdded fires once for each existing child and again for each child
                    // added later, appending one Book each time.
                    listener = myRef.addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                            Book book = dataSnapshot.getValue(Book.class);
                            bookList.add(book);
                            // Re-attaching the adapter makes the list redraw with the book just
                            // appended.
                            rvAllbook.setAdapter(search_adapter);
                            // Hides the loading panel as soon as at least one book is in the list.
                            if (!bookList.isEmpty()) {
                                loadingPanel.setVisibility(View.GONE);
                            } else {
                                loadingPanel.setVisibility(View.VISIBLE);
                            }
                        }

                        // Changes, removals and moves are ignored, so bookList only grows until
                        // the screen is recreated.
                        @Override
                        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                        }

                        @Override
                        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                        }

                        @Override
                        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                    Thread.sleep(1500);
                } catch (Exception ex) {
                }
            }
        });
        t.start();
    }

    /**
     * The listener is removed so that a screen that is gone, after a retry for one, gets no more
     * books.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            myRef.removeEventListener(listener);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection; otherwise the connected state decides.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
