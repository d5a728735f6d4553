/*
 * Shows downloaded books from a SQLite cursor, one list row per cursor row, with each cover read
 * from a file on external storage. setCursor swaps in new data and refreshes the whole list; until
 * a cursor is set, the list is empty. onBindViewHolder moves the cursor to the row's position and
 * reads columns by index, so the query behind the cursor must keep its column order. Taps and long
 * presses report the row's adapter position to the AdapterItemClickListener, which has to be set
 * before the user touches a row.
 */
package com.calnevia.islamlibkh.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calnevia.islamlibkh.R;
import com.calnevia.islamlibkh.ultils.AdapterItemClickListener;
import com.calnevia.islamlibkh.ultils.ViewHolderClickListener;

public class Downloaded_Adapter extends RecyclerView.Adapter<Downloaded_Adapter.ViewHolder> {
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
     * Any previous cursor is replaced, not closed; notifyDataSetChanged rebinds all visible rows
     * against the new one.
     */
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Downloaded_Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflate the custom layout
        View view = inflater.inflate(R.layout.item_downloaded, parent, false);

        // Return a new holder instance
        return new ViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(@NonNull Downloaded_Adapter.ViewHolder holder, int position) {
        // Adapter positions map one to one onto cursor rows, so the cursor is moved before any
        // column is read. Column 1 names the cover file, column 2 is the title, and columns 4 to 7
        // fill the labelled fields. For example, a column 1 value of cover.jpg loads
        // books_image/cover.jpg under the app's media folder, and createFromPath returns null when
        // that file is missing, which leaves the image empty.
        Log.d("Database", "Position" + position);
        //Move cursor to position
        cursor.moveToPosition(position);
        //Folder of the book images
        String root = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.calnevia.islamlibkh/files/books_image/";
        //Join image file name with the folder
        String path = root + cursor.getString(1);
        //Load book image
        holder.imageView.setImageDrawable(Drawable.createFromPath(path));
        //Get data from the cursor
        // Each value gets a Khmer label. A null column would show as the text "null" after the
        // label.
        String author = "រៀបរៀងដោយ : " + cursor.getString(4);
        String translater = "អ្នកបកប្រែ : " + cursor.getString(5);
        String publisher = "គ្រឹស្ថានបោះពុម្ព : " + cursor.getString(6);
        String publish_date = "ចេញផ្សាយ : " + cursor.getString(7);
        // Logs the raw column values, without labels, each time a row is bound.
        Log.d("BookDownloaded:", cursor.getString(4) + "," + cursor.getString(5) + "," + cursor.getString(6) + "," + cursor.getString(7));
        //Set data to Object and view it
        holder.bookNameTextView.setText(cursor.getString(2));
        // Author, translator, publisher and date are shown with their Khmer labels; the title from
        // column 2 is shown without one.
        holder.authorTextView.setText(author);
        holder.translaterTextView.setText(translater);
        holder.publisherTextView.setText(publisher);
        holder.publishing_date.setText(publish_date);
    }

    @Override
    public int getItemCount() {
        // Zero rows until setCursor is first called.
        if (cursor == null)
            return 0;
        else
            return cursor.getCount();
    }

    /**
     * Holds one row's views; fonts and click handlers are set once here and reused whenever the
     * holder is rebound to another row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        //Our TextView
        public TextView bookNameTextView;
        public TextView authorTextView;
        public TextView translaterTextView;
        public TextView publisherTextView;
        public TextView publishing_date;
        public ImageView imageView;
        public Context context;
        /**
         * Position read at click time; getAdapterPosition gives RecyclerView.NO_POSITION (-1) if
         * the row is being removed.
         */
        int position;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;

            bookNameTextView = itemView.findViewById(R.id.bookNameTextView);
            authorTextView = itemView.findViewById(R.id.authorText);
            translaterTextView = itemView.findViewById(R.id.translaterTextView);
            publisherTextView = itemView.findViewById(R.id.publisherTextView);
            publishing_date = itemView.findViewById(R.id.publishing_date);
            imageView = itemView.findViewById(R.id.itemImage);

            //Handling Font
            Typeface KHMERB = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/KhmerOSb.ttf");
            // Each holder loads both fonts from assets when it is created: the bold face for the
            // title and the regular face for the other four fields.
            Typeface KHMER = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/KhmerOS.ttf");
            bookNameTextView.setTypeface(KHMERB);
            authorTextView.setTypeface(KHMER);
            translaterTextView.setTypeface(KHMER);
            publisherTextView.setTypeface(KHMER);
            publishing_date.setTypeface(KHMER);
            //Handling OnClick
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the row is bound, so
                    // it reflects any rows that have moved above it.
                    position = getAdapterPosition();
                    adapterItemClickListener.onItemClick(position);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    position = getAdapterPosition();
                    adapterItemClickListener.onItemLongClick(position);
                    // Returning true consumes the long press, so no normal click is delivered when
                    // the finger lifts.
                    return true;
                }
            });
        }
    }
}
