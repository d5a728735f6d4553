/*
 * Shows favorite books from a SQLite cursor as a title and a cover loaded from a URL, and gives
 * each row a menu button. Opening the menu looks up the row's book_id (column 1) in the
 * books_downloaded table and labels the download item "Download" or "Open" from the result. The
 * chosen item, and a tap on the row itself, are reported with the row position to the
 * ViewHolderClickListener, which must be set before the user touches a row. setCursor swaps the
 * data and refreshes the list; with no cursor, the list is empty.
 */
package com.calnevia.islamlibkh.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.calnevia.islamlibkh.R;
import com.calnevia.islamlibkh.ultils.AdapterItemClickListener;
import com.calnevia.islamlibkh.ultils.MyDatabase;
import com.calnevia.islamlibkh.ultils.ViewHolderClickListener;

public class Favorite_Adapter extends RecyclerView.Adapter<Favorite_Adapter.ViewHolder> {
    public Cursor cursor;
    AdapterItemClickListener adapterItemClickListener;
    ViewHolderClickListener viewHolderClickListener;

    public void setViewHolderClickListener(ViewHolderClickListener viewHolderClickListener) {
        this.viewHolderClickListener = viewHolderClickListener;
    }

    public void setAdapterItemClickListener(AdapterItemClickListener adapterItemClickListener) {
        this.adapterItemClickListener = adapterItemClickListener;
    }

    /**
     * The previous cursor is replaced without being closed, and all visible rows are rebound.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Favorite_Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View view = inflater.inflate(R.layout.item_favorite, parent, false);

        // Return a new holder instance
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull Favorite_Adapter.ViewHolder holder, int position) {
        // Rows map one to one onto cursor rows. Column 2 is the title and column 10 the cover URL,
        // where the value "N" marks a book with no image and shows the built-in placeholder
        // instead.
        Log.d("Database", "Position" + position);
        //Move cursor
        cursor.moveToPosition(position);
        // Set item views based on your views and data model
        holder.tvTitle.setText(cursor.getString(2));
        String imgURL = cursor.getString(10);
        if (imgURL.equals("N")) {
            holder.itemImage.setImageResource(R.drawable.imgnotfound);
        } else {
            // Picasso fetches the image and sets it into the row's ImageView when it arrives.
            Picasso.get().load(imgURL).into(holder.itemImage);
        }
    }

    @Override
    public int getItemCount() {
        if (cursor == null)
            return 0;
        else
            return cursor.getCount();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        //Our TextView
        protected TextView tvTitle;
        protected ImageView itemImage;
        protected ImageButton actionItem;
        public Context context;
        int position;
        /**
         * Each holder opens its own MyDatabase helper, used for the downloaded lookup when the
         * menu opens.
         */
        public MyDatabase myDatabase;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            myDatabase = new MyDatabase(context);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            itemImage = itemView.findViewById(R.id.itemImage);
            actionItem = itemView.findViewById(R.id.actionItem);
            //Handling Font
            Typeface KHMER = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/KhmerOS.ttf");
            tvTitle.setTypeface(KHMER);
            //Handling OnClick
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    position = getAdapterPosition();
                    // A tap anywhere on the row except the menu button, which handles its own
                    // clicks, reports onViewsClick.
                    viewHolderClickListener.onViewsClick(position);
                }
            });

            actionItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared cursor is moved to this row so that column 1 gives its book_id
                    // for the lookup.
                    position = getAdapterPosition();
                    cursor.moveToPosition(position);
                    PopupMenu popup = new PopupMenu(context, v);
                    popup.getMenuInflater().inflate(R.menu.popup_item_download, popup.getMenu());
                    String[] selectionArgs = {cursor.getString(1)};

                    SQLiteDatabase db = myDatabase.getReadableDatabase();
                    // The ? placeholder binds book_id as a query argument; any matching row means
                    // the book has already been downloaded.
                    Cursor downloadedCursor = db.rawQuery("SELECT * FROM books_downloaded WHERE book_id = ?", selectionArgs);
                    MenuItem downloadItem = popup.getMenu().findItem(R.id.m_download);
                    MenuItem favoriteItem = popup.getMenu().findItem(R.id.m_addtofavorite);
                    // The favorite item reads "Remove" here, yet choosing it still calls
                    // onAddFavorite.
                    favoriteItem.setTitle("Remove");
                    if (isCursorEmpty(downloadedCursor)) {
                        downloadItem.setTitle("Download");
                    } else {
                        downloadItem.setTitle("Open");
                    }
                    // The lookup cursor is closed once the label is set, before the menu is shown.
                    downloadedCursor.close();
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.m_download:
                                    // The action is chosen by label, so these strings must stay
                                    // equal to the titles set above. For a book with a row in
                                    // books_downloaded, the title is "Open" and onOpenClick runs.
                                    if (item.getTitle().equals("Download")) {
                                        viewHolderClickListener.onDownloadClick(position);
                                    } else if (item.getTitle().equals("Open")) {
                                        viewHolderClickListener.onOpenClick(position);
                                    }
                                    break;
                                case R.id.m_detail:
                                    // position is the holder field captured when the menu opened,
                                    // not read again here.
                                    viewHolderClickListener.onDetail(position);
                                    break;
                                case R.id.m_addtofavorite:
                                    viewHolderClickListener.onAddFavorite(position);
                                    break;
                            }
                            // Every item, including one not matched above, counts as handled.
                            return true;
                        }
                    });
                }
            });
        }

        /**
         * moveToFirst returns false when there are no rows, so this is true for a lookup with no
         * match; it also moves the cursor to its first row.
         */
        public boolean isCursorEmpty(Cursor cursor) {
            return !cursor.moveToFirst() || cursor.getCount() == 0;
        }
    }
}
