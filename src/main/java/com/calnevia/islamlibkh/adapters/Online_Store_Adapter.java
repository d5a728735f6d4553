/*
 * Shows a list of books as rows with the Khmer title and a cover image loaded by Picasso, and
 * reports row taps and popup menu choices to a ViewHolderClickListener by adapter position. When a
 * row's action button is tapped, its holder queries the local books_downloaded and book_favorite
 * tables by book id. The results decide whether the popup offers Download or Open and whether Add
 * to favorite is shown. bookList must be set before the RecyclerView asks for the item count, and
 * the listener must be set before any tap.
 */
package com.calnevia.islamlibkh.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.calnevia.islamlibkh.R;
import com.calnevia.islamlibkh.ultils.Book;
import com.calnevia.islamlibkh.ultils.MyDatabase;
import com.calnevia.islamlibkh.ultils.ViewHolderClickListener;

import java.util.List;

public class Online_Store_Adapter extends RecyclerView.Adapter<Online_Store_Adapter.ViewHolder> {

    /**
     * Read by position both when binding and when the action button is tapped; the adapter keeps
     * the caller's list reference, so changes to it show only after the adapter is notified.
     */
    public List<Book> bookList;
    /**
     * Receives every row and menu event; while it is null, any tap throws NullPointerException.
     */
    public ViewHolderClickListener viewHolderClickListener;


    public void setViewHolderClickListener(ViewHolderClickListener viewHolderClickListener) {
        this.viewHolderClickListener = viewHolderClickListener;
    }

    public Online_Store_Adapter(List<Book> bookList) {
        this.bookList = bookList;
    }

    /**
     * Leaves bookList null, so getItemCount throws until bookList is assigned.
     */
    public Online_Store_Adapter() {
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_online_store, parent, false);
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Book book = bookList.get(position);
        holder.tvTitle.setText(book.getTitle_kh());

        String imgUrl = book.getImgUrl();

        // An empty string means no cover, and the not-found image replaces the cover a reused
        // holder showed. imgUrl must not be null because equals is called on it.
        if (!imgUrl.equals("")) {
            Log.d("linkimage", imgUrl);

            Picasso.get().load(imgUrl).into(holder.itemImage);

        } else {
            Picasso.get().load(R.drawable.imgnotfound).into(holder.itemImage);
        }

    }

    @Override
    public int getItemCount() {
        return bookList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public Cursor cursor;
        public Context context;
        public MyDatabase myDatabase;
        protected TextView tvTitle;
        protected ImageView itemImage;
        protected ImageButton actionItem;
        /**
         * Both are overwritten on each tap; the popup callback reads position later, when a menu
         * item is chosen.
         */
        int position;
        Book book;


        public ViewHolder(final View itemView, final Context context) {
            super(itemView);
            this.context = context;
            // Each holder opens its own helper, which is read only when the action button is
            // tapped.
            myDatabase = new MyDatabase(context);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            itemImage = itemView.findViewById(R.id.itemImage);
            actionItem = itemView.findViewById(R.id.actionItem);

            // The font is loaded once per holder creation, not on every bind.
            Typeface myTypeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/KhmerOS.ttf");
            tvTitle.setTypeface(myTypeface);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while adapter
                    // updates are pending, and that value goes to the listener as it is.
                    position = getAdapterPosition();
                    viewHolderClickListener.onViewsClick(position);
                }
            });

            actionItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    position = getAdapterPosition();
                    book = bookList.get(position);

                    PopupMenu dropDownMenu = new PopupMenu(context, view);
                    MenuInflater inflater = dropDownMenu.getMenuInflater();
                    inflater.inflate(R.menu.popup_item_download, dropDownMenu.getMenu());


                    // The id is bound to the ? placeholder of both queries below.
                    String[] selectionArgs = {book.getBook_id()};

                    SQLiteDatabase readableDatabase = myDatabase.getReadableDatabase();
                    // Any row with a matching book_id counts as downloaded.
                    cursor = readableDatabase.rawQuery("SELECT * FROM books_downloaded WHERE book_id = ?", selectionArgs);

                    MenuItem m_download = dropDownMenu.getMenu().findItem(R.id.m_download);

                    // Offer "Open" instead of "Download" when the book is already stored locally
                    if (isCursorEmpty(cursor)) {
                        m_download.setTitle("Download");
                    } else {
                        m_download.setTitle("Open");
                    }
                    cursor.close();
                    Cursor favoriteCursor = readableDatabase.rawQuery("SELECT * FROM book_favorite WHERE book_id = ?", selectionArgs);

                    MenuItem m_addtofavorite = dropDownMenu.getMenu().findItem(R.id.m_addtofavorite);
                    // Add to favorite is shown only when no book_favorite row exists for this id.
                    if (isCursorEmpty(favoriteCursor)) {
                        m_addtofavorite.setVisible(true);
                    } else {
                        m_addtofavorite.setVisible(false);
                    }
                    favoriteCursor.close();

                    dropDownMenu.show();
                    // The listener is attached after show, but item taps arrive later on the main
                    // thread, so it is in place in time.
                    dropDownMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()) {
                                case R.id.m_download:
                                    // The title set above picks the action, so these strings must
                                    // match "Download" and "Open" exactly, or neither callback
                                    // fires.
                                    if (menuItem.getTitle().equals("Download")) {
                                        viewHolderClickListener.onDownloadClick(position);
                                    } else if (menuItem.getTitle().equals("Open")) {
                                        viewHolderClickListener.onOpenClick(position);
                                    }
                                    break;
                                case R.id.m_addtofavorite:
                                    viewHolderClickListener.onAddFavorite(position);
                                    break;
                                case R.id.m_detail:
                                    viewHolderClickListener.onDetail(position);
                                    break;
                            }
                            // Returning true marks every choice as handled, including ids the
                            // switch does not cover.
                            return true;
                        }
                    });
                }
            });
        }

        /**
         * True when the cursor has no rows; moveToFirst returns false for zero rows and otherwise
         * also moves the cursor to its first row.
         */
        public boolean isCursorEmpty(Cursor cursor) {
            if (!cursor.moveToFirst() || cursor.getCount() == 0) {
                return true;
            }
            return false;
        }
    }
}
